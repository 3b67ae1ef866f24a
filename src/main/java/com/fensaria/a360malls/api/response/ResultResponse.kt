/*
 * Gives Gson one reply shape for payloads that may carry any subset of these keys, so each
 * property a reply omits keeps its null or false default.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoNotification
import com.fensaria.a360malls.model.InfoSearchProduct

/**
 * Several names differ from their keys: "title" fills messageTitle, "coupon_discount" fills
 * couponAmount, "closed_message" fills description, and "data" fills infoNotification. isOpen and
 * outOfStock are non-null, so a reply that lacks them reads as false.
 */
data class ResultResponse(
    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("title")
    val messageTitle: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("order_id")
    val orderID: Int? = null,

    @SerializedName("otp")
    val otp: String? = null,

    @SerializedName("coupon_id")
    val couponID: Int? = null,

    @SerializedName("coupon_discount")
    val couponAmount: Double? = null,

    @SerializedName("user")
    val infoUser: InfoMemberUser? = null,

    @SerializedName("version")
    val version: String? = null,

    @SerializedName("is_open")
    val isOpen: Boolean = false,

    @SerializedName("closed_message")
    val description: String? = null,

    @SerializedName("order_no")
    val orderNo: String? = null,

    @SerializedName("out_of_stock")
    val outOfStock: Boolean = false,

    @SerializedName("data")
    val infoNotification: InfoNotification? = null,
    
    @SerializedName("search_product_list")
    val infoProductList: List<InfoSearchProduct>? = null

)
