/*
 * Holds one line item of an order as Gson reads it from the JSON keys named in each
 * SerializedName. Every JSON-backed field is nullable and defaults to null, and price, quantity
 * and subtotal come in as strings, not numbers.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin adds a no-arg constructor. isSelected has no
 * SerializedName, so under Gson's default naming it maps to a JSON key isSelected, and as a var it
 * can be changed after parsing.
 */
data class InfoOrderHistoryDetail(
        @SerializedName("detail_id")
        val detailID: Int? = null,
        @SerializedName("sku_image")
        val imageUrl: String? = null,
        @SerializedName("product_name")
        val productName: String? = null,
        @SerializedName("size")
        val productSize: String? = null,
        @SerializedName("product_weight")
        val productWeight: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("original_price")
        val originalPrice: String? = null,
        @SerializedName("sales_price")
        val salesPrice: String? = null,
        @SerializedName("quantity")
        val orderQty: String? = null,
        @SerializedName("subtotal")
        val subTotal: String? = null,
        @SerializedName("is_soldout_item")
        val isSoldOutItem: Boolean? = null,
        @SerializedName("is_return_item")
        val isReturnItem: Boolean? = null,
        @SerializedName("color")
        val color: String? = null,
        @SerializedName("is_cancel")
        val isCancelProduct: Boolean? = null,
        @SerializedName("erke_foc")
        val erkeFoc: String? = null,
        var isSelected: Boolean = false
)
