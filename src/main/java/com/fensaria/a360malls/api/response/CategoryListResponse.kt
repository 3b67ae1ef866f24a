/*
 * Gson model for a category list reply, pairing an optional message with the parsed categories.
 */
package com.fensaria.a360malls.api.response

import com.google.gson.annotations.SerializedName
import com.fensaria.a360malls.model.InfoCategory

data class CategoryListResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("categories") val infoCategoryList: List<InfoCategory>? = null
)
