/*
 * Holds a Gson-parsed reply with the ordering time and a list of delivery periods.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoPeriod

/**
 * status is non-null and stays 0 when the key is absent, while the period list comes from
 * "delivery_time_list".
 */
data class TimeListResponse(
    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("ordering_time")
    val orderingTime: String? = null,

    @SerializedName("delivery_time_list")
    val infoTimeList: List<InfoPeriod>? = null

)
