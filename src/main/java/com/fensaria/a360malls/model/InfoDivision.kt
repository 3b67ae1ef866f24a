/*
 * Gson model of a state whose toString returns only its name, for display in lists.
 */
package com.fensaria.a360malls.model

import com.google.gson.annotations.SerializedName

data class InfoDivision(@SerializedName("id") var divisionID: String = "",
                        @SerializedName("state_name") var divisionName: String = "") {

    override fun toString(): String {
        return divisionName
    }
}
