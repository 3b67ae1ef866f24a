/*
 * Gson model of a member card read from PascalCase JSON keys; the discount rate defaults to 0.0,
 * and memberCardType is nullable but defaults to 0.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoErkeMember(@SerializedName("ID") var cardID: String = "",
                          @SerializedName("MemberCardNo") var memberCardNo: String = "",
                          @SerializedName("MemberCardType") var memberCardType: Int? = 0,
                          @SerializedName("MemberCardDiscount") var memberDiscountRate: Double = 0.0,
                          @SerializedName("MemberName") var memberName: String = "")
