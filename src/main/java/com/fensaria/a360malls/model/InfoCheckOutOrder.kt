/*
 * Holds the fields of a checkout order as an immutable value that Gson maps to and from JSON.
 * Every property is nullable and defaults to null, so callers can set only the fields they have.
 * @SerializedName ties each Kotlin property to a snake_case JSON key. Product lines nest as a list
 * of InfoProductOrder, which Gson converts with that class's own mapping.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

/**
 * Some JSON keys differ in wording from their properties: state_id is read into divisionID and
 * city_id into townshipID. A property can be renamed without affecting the JSON, but editing a key
 * string changes it. Amount types are mixed: most are String, while couponDiscount and
 * erkeMemberDiscountAmount are Int and erkePercentRate is Double.
 */
data class InfoCheckOutOrder(
    @SerializedName("user_id") val userID: Int? = null,
    @SerializedName("otherphone") val phone: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("state_id") val divisionID: String? = null,
    @SerializedName("city_id") val townshipID: Int? = null,
    @SerializedName("detail_address") val detailAddress: String? = null,
    @SerializedName("address_type") val addressType: String? = null,
    @SerializedName("payment_type") val paymentMethod: String? = null,
    @SerializedName("deliveryfee") val deliveryFee: String? = null,
    @SerializedName("mpu_charge") val mpuCharges: String? = null,
    @SerializedName("subtotal") val subTotal: String? = null,
    @SerializedName("total_amount") val totalAmount: String? = null,
    @SerializedName("notes") val note: String? = null,
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("coupon_discount") val couponDiscount: Int? = null,
    @SerializedName("coupon_id") val couponID: Int? = null,
    @SerializedName("products") val infoProductList: List<InfoProductOrder>? = null,
    @SerializedName("delivery_fee_schedule_id") val deliveryFeeScheduleID: Int? = null,
    @SerializedName(value = "is_ready_foc_checking") val isReadyCheck: Boolean? = null,
    @SerializedName(value = "erke_member_id") val erkeMemberID: String? = null,
    @SerializedName(value = "erke_member_name") val erkeMemberName: String? = null,
    @SerializedName(value = "erke_member_card_no") val erkeMemberCardNo: String? = null,
    @SerializedName(value = "erke_member_discount_rate") val erkeMemberDiscountRate: String? = null,
    @SerializedName(value = "erke_member_discount_amount") val erkeMemberDiscountAmount: Int? = null,
    @SerializedName(value = "erke_foc_discount") val erkeFocDiscount: String? = null,
    @SerializedName(value = "erke_foc_rate") val erkeFocRate: String? = null,
    @SerializedName(value = "erke_percent_rate") val erkePercentRate: Double? = null,
    @SerializedName(value = "order_type") val orderType: Int? = null
)
