/*
 * Models a reply listing InfoMain items from "data_list" plus an "app_version" string; the
 * "status" key fills the mutable result property, which defaults to 0.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoMain

data class ProductListResponse(
    @SerializedName("status") var result: Int = 0,
    @SerializedName("message") val message: String = "No Job Description List",
    @SerializedName("date") val date: String? = null,
    @SerializedName("data_list") val infoProductList: MutableList<InfoMain>? = null,
    @SerializedName("app_version") val appVersion: String? = null
)
