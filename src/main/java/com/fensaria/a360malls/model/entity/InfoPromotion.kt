/*
 * Gson model of a promotion, where each JSON key maps to a nullable field that stays null when the
 * key is absent.
 */
package com.fensaria.a360malls.model.entity

import com.google.gson.annotations.SerializedName

data class InfoPromotion(
    @SerializedName("id")
    val promotionID: Int?=null,
    @SerializedName("name")
    val promotionName: String?=null,
    @SerializedName("promo_link")
    val promoLink: String?=null,
    @SerializedName("type")
    val type: String?=null
)
