/*
 * Models the login JSON reply: a status defaulting to 0, a message, and the user read from "user".
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoMemberUser

data class LoginResponse(
   @SerializedName("status") val status: Int = 0,
   @SerializedName("message") val message: String? = null,
   @SerializedName("user") val infoUser: InfoMemberUser? = null
)
