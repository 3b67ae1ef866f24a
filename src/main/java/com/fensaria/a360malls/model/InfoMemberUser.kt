/*
 * Holds a member profile parsed from JSON, mapping keys like id, name, user_img and phone onto
 * renamed properties; each field defaults to null when its key is absent.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoMemberUser(
    @SerializedName("id")
    val userID : Int? = null,
    @SerializedName("name")
    val userName : String? = null,
    @SerializedName("user_img")
    val userImg : String? = null,
    @SerializedName("email")
    val email : String? = null,
    @SerializedName("phone")
    val phoneNo : String? = null,
    @SerializedName("address")
    val address : String? = null,
    @SerializedName("register_by")
    val registerBy : String? = null
)
