/*
 * Models the JSON reply for one product read from "product"; message falls back to "No Job
 * Description List" when not supplied.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoProduct

data class ProductDetailResponse(
    @SerializedName("message") val message: String = "No Job Description List",
    @SerializedName("date") val date: String? = null,
    @SerializedName("product") val infoProduct: InfoProduct? = null
)
