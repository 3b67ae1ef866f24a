/*
 * Category record mapped by Gson from the id, category_name, icon and type keys into nullable
 * properties.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoCategory(
    @SerializedName("id") val categoryID: Int? = null,
    @SerializedName("category_name") val categoryNameEng: String? = null,
    @SerializedName("icon") val imgCategory: String? = null,
    @SerializedName("type") val type: String? = null
)
