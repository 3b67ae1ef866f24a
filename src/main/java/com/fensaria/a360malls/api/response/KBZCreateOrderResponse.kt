/*
 * Wraps the KBZ create-order reply, whose payload sits under the capitalized "Response" key.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoKBZCreateOrder

class KBZCreateOrderResponse {
    @SerializedName("Response")
    val infoKBZCreateOrder: InfoKBZCreateOrder? = null
}
