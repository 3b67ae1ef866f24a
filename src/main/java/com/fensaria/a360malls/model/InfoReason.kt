/*
 * A reason read by Gson whose toString returns only its name, which is empty when absent.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoReason(
    @SerializedName("id")
    val reasonID: Int? = null,
    @SerializedName("name")
    val name: String = ""
) {
    override fun toString(): String {
        return name
    }
}
