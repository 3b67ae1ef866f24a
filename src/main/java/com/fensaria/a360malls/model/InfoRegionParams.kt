/*
 * Holds a message and a date string, both empty by default.
 */
package com.fensaria.a360malls.model

data class InfoRegionParams(
    var message: String = "",
    var date: String = ""
)
