package com.fensaria.a360malls.util

import android.widget.Toast
import com.fensaria.a360malls.base.App360Malls

/**
 * Shows the message as a short toast through the application context.
 */
fun showToastMessage(message: String?) {
    Toast.makeText(App360Malls.context, message, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastMessageOf")
fun String?.showToastMessage() = showToastMessage(this)
