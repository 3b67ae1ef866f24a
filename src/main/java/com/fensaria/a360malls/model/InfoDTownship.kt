/*
 * Gson model of a township with a delivery fee that may be null and a cash-on-delivery flag that
 * defaults to false.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoDTownship(@SerializedName("id") var townshipID: Int = 0,
                         @SerializedName("state_id") var divisionID: String = "",
                         @SerializedName("city_name") var townshipName: String = "",
                         @SerializedName("delivery_fee") var deliveryFee: Int? = null,
                         @SerializedName("is_cod") var isCashOnDelivery: Boolean = false,
                         @SerializedName("delivery_fee_schedule_id") val deliveryFeeScheduleID: Int? = null) {

    /**
     * Returns only the name, so any list that renders items through toString shows just the
     * township name.
     */
    override fun toString(): String {
        return townshipName
    }
}
