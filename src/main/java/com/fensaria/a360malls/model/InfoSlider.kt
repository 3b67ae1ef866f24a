/*
 * Holds one slider entry parsed by Gson from JSON, with every field nullable so that absent keys
 * simply stay null.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoSlider(
    @field:SerializedName("slide_image")
    val imgSlideUrl: String? = null,

    @field:SerializedName("api_name")
    val apiName: String? = null,

    @field:SerializedName("type")
    val type: String? = null,

    @field:SerializedName("id")
    val id: Int? = null
)
