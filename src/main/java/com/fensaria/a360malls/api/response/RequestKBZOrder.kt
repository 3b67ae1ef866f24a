/*
 * Wraps an InfoKBZOrder under the JSON key "Request" for Gson.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoKBZOrder

data class RequestKBZOrder (

    @SerializedName("Request")
    val infoKBZOrder : InfoKBZOrder? = null
)
