/*
 * Gson model for a checkout region reply, carrying the states and cities lists, the user's recent
 * checkout info, and status, date and message fields.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoDTownship
import com.fensaria.a360malls.model.InfoDivision
import com.fensaria.a360malls.model.InfoRecentCheckOut

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent JSON keys keep
 * their null defaults.
 */
data class CheckOutRegionResponse(
    @SerializedName("status") val status: Int? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("is_member_code_apply") val isMemberCodeApply: Int? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("order_info_msg") val orderMsg: String? = null,
    @SerializedName("states") val infoDivisionList: List<InfoDivision>? = null,
    @SerializedName("cities") val infoDTownshipList: List<InfoDTownship>? = null,
    @SerializedName("userinfo") val infoRecentCheckOut: InfoRecentCheckOut? = null
)
