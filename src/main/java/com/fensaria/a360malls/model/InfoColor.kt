/*
 * Maps a colour option's id, SKU name and SKU image from JSON keys; each may be null.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoColor(
    @SerializedName("id") val colorID: Int? = null,
    @SerializedName("sku_name") val skuName: String? = null,
    @SerializedName("sku_image") val skuImage: String? = null
)
