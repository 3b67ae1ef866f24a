/*
 * Process-wide mutable settings; locale supplies the API locale query defaults.
 */
package com.fensaria.a360malls.common

object Global {
    var locale: String = "my"
    var noncestr: String = ""
    var token: String = "my"
}
