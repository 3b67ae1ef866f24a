/*
 * Holds two boolean flags, both false by default, with no JSON key mapping.
 */
package com.fensaria.a360malls.model

data class InfoItemFoc(val isReadyCheck: Boolean = false, val isItemFoc: Boolean = false)
