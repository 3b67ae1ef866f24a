/*
 * One product search result read by Gson, with the product and category names each held in an EN
 * and an MM form; every field is nullable.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoSearchProduct(
    @SerializedName("id")
    val productID: Int? = null,
    @SerializedName("sku_image")
    val skuImage: String? = null,
    @SerializedName("product_name_en")
    val productNameEN: String? = null,
    @SerializedName("product_name_mm")
    val productNameMM: String? = null,
    @SerializedName("category_name_en")
    val categoryNameEN: String? = null,
    @SerializedName("category_name_mm")
    val categoryNameMM: String? = null
)
