/*
 * One order line that Gson serializes under the snake_case keys given in its annotations.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.entity.InfoOrderEntity

data class InfoProductOrder(
    @SerializedName("product_id")
    val productID: Int?,
    @SerializedName("barcode_id")
    var barcodeID: Int,
    @SerializedName("order_qty")
    var orderQuality: Int,
    @SerializedName("sale_price")
    var salePrice: Int = 0,
    @SerializedName("is_erke_foc")
    var isErkeFoc: Boolean = false
) {
    /**
     * Copies four fields from a stored InfoOrderEntity; salePrice is not taken from it and stays
     * at its default of 0.
     */
    constructor(info: InfoOrderEntity) : this(
        productID = info.productID,
        barcodeID = info.barcodeID,
        orderQuality = info.orderQuality,
        isErkeFoc = info.isErkeFoc
    )
}
