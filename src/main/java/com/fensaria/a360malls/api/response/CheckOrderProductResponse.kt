/*
 * Gson model for an order stock check reply, splitting ordered products into in-stock and
 * out-of-stock lists beside status, order type and FOC fields.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoProductOrder

/**
 * All fields are nullable with null defaults, so keys missing from the JSON stay null.
 */
data class CheckOrderProductResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("erke_foc_getting_rate") val erkeFocRate: Int? = null,
    @SerializedName("erke_foc_discount") val erkeFocDiscount: Int? = null,
    @SerializedName("instockitems") val inStockProduct: List<InfoProductOrder>? = null,
    @SerializedName("outofstockitems") val outOfStockProduct: List<InfoProductOrder>? = null,
    @SerializedName("order_type") val orderType: Int? = null,
    @SerializedName("is_need_foc") val isNeedfoc: Boolean? = null
)
