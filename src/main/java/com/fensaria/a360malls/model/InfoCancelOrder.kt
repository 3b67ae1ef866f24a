/*
 * Cancel-order payload mapped by Gson, holding user and order IDs, a numeric reason code, free
 * text and a list of InfoCancel items.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoCancelOrder(
    @SerializedName("user_id") val userID: Int? = null,
    @SerializedName("order_id") val orderID: Int? = null,
    @SerializedName("reason") val reason: Int? = null,
    @SerializedName("additonal_info") val additionalInfo: String? = null,
    @SerializedName("items") val infoCancelList: List<InfoCancel>? = null
)
