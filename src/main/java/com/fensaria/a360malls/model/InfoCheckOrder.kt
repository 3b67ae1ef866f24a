/*
 * Order-check payload mapped by Gson, carrying a merchant order ID, a merchant code and an app ID,
 * all nullable strings.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

class InfoCheckOrder(
    @SerializedName("merch_order_id") val merchOrderID: String? = null,
    @SerializedName("merch_code") val merchCode: String? = null,
    @SerializedName("appid") val appID: String? = null
)
