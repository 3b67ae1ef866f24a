/*
 * Gson-mapped wrapper holding one nullable ID read from the id key.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoCanByCity(
    @SerializedName("id") val canByCityID: Int? = null
)
