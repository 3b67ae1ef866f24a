/*
 * Address details from a recent checkout, read by Gson; every field is nullable and defaults to
 * null, so a missing JSON key leaves it null.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoRecentCheckOut(
    @SerializedName("state_id")
    val regionID: String? = null,
    @SerializedName("city_id")
    val cityID: Int? = null,
    @SerializedName("address_type")
    val addressType: String? = null,
    @SerializedName("detail_address")
    val detailAddress: String? = null,
    @SerializedName("otherphone")
    val additional_phone: String? = null
)
