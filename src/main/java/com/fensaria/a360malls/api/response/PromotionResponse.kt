/*
 * Holds a Gson-parsed reply that carries a status, a message and a list of promotions.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.entity.InfoPromotion

/**
 * The JSON key "data" fills infoPromotionList, which stays null when absent.
 */
data class PromotionResponse (

    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("data")
    val infoPromotionList: List<InfoPromotion>? = null

)
