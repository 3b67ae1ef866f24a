/*
 * Plain holder pairing an Int icon and label text with an Int background colour.
 */
package com.fensaria.a360malls.model

data class InfoCategoryMainItem(
    var icon: Int = 0,
    var text: String = "",
    val bgColor: Int = 0
)
