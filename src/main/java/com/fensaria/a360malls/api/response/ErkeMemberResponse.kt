/*
 * Gson model for a member lookup reply holding status, message and member data, where a reply
 * lacking status leaves it at 0.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoErkeMember

data class ErkeMemberResponse(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("message") val message: String? = null,
    @SerializedName("MemberData") val infoErkeMember: InfoErkeMember? = null,
)
