/*
 * Holds one order summary as Gson reads it from the JSON keys named in each SerializedName; every
 * field is nullable with a default, so a key missing from the JSON leaves null, or false for
 * isCancel.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoOrderHistory(
        @SerializedName("id")
        val orderID: Int? = null,
        @SerializedName("slip")
        val slipNo: String? = null,
        @SerializedName("order_date")
        val orderDate: String? = null,
        @SerializedName("total_amount_txt")
        val totalAmount: String? = null,
        @SerializedName("payment_type")
        val paymentMethod: String? = null,
        @SerializedName("order_status")
        val orderStatus: String? = null,
        @SerializedName("order_type")
        val orderType: Int? = null,
        @SerializedName("is_cancel")
        val isCancel: Boolean? = false)
