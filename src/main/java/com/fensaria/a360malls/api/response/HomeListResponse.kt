/*
 * Models a JSON reply with a message, a date string and three lists: items from "data_list",
 * InfoDivision entries from "states" and InfoDTownship entries from "cities", so property names
 * differ from keys.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoDTownship
import com.fensaria.a360malls.model.InfoDivision
import com.fensaria.a360malls.model.InfoMain

data class HomeListResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("data_list") val infoMainList: MutableList<InfoMain>? = null,
    @SerializedName("states") val infoDivisionList: MutableList<InfoDivision>? = null,
    @SerializedName("cities") val infoDTownshipList: MutableList<InfoDTownship>? = null
)
