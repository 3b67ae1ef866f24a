/*
 * Mutable holder for a division name, a township name and a city ID.
 */
package com.fensaria.a360malls.model

data class InfoAddress(
    var divisionName: String = "",
    var townshipName: String = "",
    var cityID: Int = 0
)
