/*
 * Hides the soft keyboard through the window token of the fragment's view.
 */
package com.fensaria.a360malls.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Hides the soft keyboard from the fragment's view.
 */
fun hideKeyboard(fragment: Fragment) {
    // A fragment has no view before its view is created or after it is destroyed, and then nothing
    // is hidden.
    val view = fragment.view ?: return
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}
