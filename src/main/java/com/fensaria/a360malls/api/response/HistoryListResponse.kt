/*
 * Models the order-list JSON reply; the "orders" key fills the list, which may be null, and status
 * defaults to 0.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoOrderHistory

data class HistoryListResponse(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("message") val message: String? = null,
    @SerializedName("orders") val infoOrderHistory: MutableList<InfoOrderHistory>? = null
)
