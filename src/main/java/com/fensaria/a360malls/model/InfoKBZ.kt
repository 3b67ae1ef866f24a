/*
 * Gson model of a merchant payment order in which every field, the amount included, is a nullable
 * String under a snake_case key; as a plain class it has no data-class equals, copy or toString.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

class InfoKBZ(
    @SerializedName("merch_order_id") val merchOrderID: String? = null,
    @SerializedName("merch_code") val merchCode: String? = null,
    @SerializedName("appid") val appID: String? = null,
    @SerializedName("trade_type") val tradeType: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("total_amount") val totalAmount: String? = null,
    @SerializedName("trans_currency") val transCurrency: String? = null,
    @SerializedName("timeout_express") val timeoutExpress: String? = null,
    @SerializedName("callback_info") val callbackInfo: String? = null
)
