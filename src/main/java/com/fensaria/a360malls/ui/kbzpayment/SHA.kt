package com.fensaria.a360malls.ui.kbzpayment

import java.security.MessageDigest

object SHA {
    /**
     * SHA-256 of the UTF-8 text, as upper-case hex.
     */
    @JvmStatic
    fun getSHA256Str(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
}
