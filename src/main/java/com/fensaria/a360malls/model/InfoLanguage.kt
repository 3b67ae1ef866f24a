/*
 * Keeps the chosen language name with its locale code, defaulting to Myanmar and my.
 */
package com.fensaria.a360malls.model

data class InfoLanguage(
    var currentLanguage: String = "Myanmar",
    var locale: String = "my"
)
