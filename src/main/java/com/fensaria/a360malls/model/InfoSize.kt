/*
 * One size entry read by Gson; colorID is filled from the sku_id key, and only quantity can be
 * changed after construction.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoSize(
    @SerializedName("id")
    val sizeID: Int? = null,
    @SerializedName("sku_id")
    val colorID: Int? = null,
    @SerializedName("pd_size")
    val sizeName: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("quantity")
    var quantity: Int? = null
)
