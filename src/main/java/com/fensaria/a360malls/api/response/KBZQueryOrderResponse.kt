/*
 * Wraps the KBZ order-query reply, reading its payload from the capitalized "Response" key.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoKBZQueryOrder

class KBZQueryOrderResponse {
    @SerializedName("Response")
    val infoKBZQueryOrder: InfoKBZQueryOrder? = null
}
