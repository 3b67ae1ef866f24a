/*
 * Request body for a coupon check: Gson writes each nullable field under its snake_case key, and
 * sends products as a list of InfoCoupon.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoCouponSubmit(@SerializedName("user_id") val userID: Int? = null,
                            @SerializedName("subtotal") val subTotal: Int? = null,
                            @SerializedName("coupon_code") val couponCode: String? = null,
                            @SerializedName("products") val infoProductList: List<InfoCoupon>? = null)
