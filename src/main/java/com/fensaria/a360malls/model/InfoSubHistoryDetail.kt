/*
 * Carries the order-level detail of one history record as Gson reads it from JSON, with every
 * money value kept as a string, so any sum or comparison needs parsing by the caller first.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoSubHistoryDetail(
    @field:SerializedName("order_id")
    val orderID: Int? = null,

    @field:SerializedName("slip")
    val slip: String? = null,

    @field:SerializedName("subtotal")
    val subTotal: String? = null,

    @field:SerializedName("deliveryfee")
    val deliveryFee: String? = null,

    @field:SerializedName("mpu_charge")
    val mpuCharges: String? = null,

    @field:SerializedName("special_amount")
    val specialAmount: String? = null,

    @field:SerializedName("cash_back")
    val cashBack: String? = null,

    @field:SerializedName("coupon_discount")
    val couponDiscount: String? = null,

    @field:SerializedName("totalamount")
    val totalAmount: String? = null,

    @field:SerializedName("payment_type")
    val paymentMethod: String? = null,

    @field:SerializedName("payslip_image")
    val payslipImage: String? = null,

    @field:SerializedName("notes")
    val notes: String? = null,

    @field:SerializedName("admin_notes")
    val adminNotes: String? = null,

    @field:SerializedName("location")
    val location: String? = null,

    @field:SerializedName("detail_address")
    val detailAddress: String? = null,

    @field:SerializedName("erke_member_discount_amount")
    val erkeMemberDiscountAmount: String? = null,

    @field:SerializedName("erke_foc_discount")
    val erkeFocDiscount: String? = null,

    @field:SerializedName("delivery_time")
    val deliveryDate: String? = null
)
