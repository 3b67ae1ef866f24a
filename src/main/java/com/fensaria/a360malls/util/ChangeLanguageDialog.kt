/*
 * Shows an alert listing Myanmar and English. Tapping one closes the dialog and passes that label,
 * not a locale code, to the listener.
 */
package com.fensaria.a360malls.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Offers the app's languages; the chosen label goes to the listener.
 */
class ChangeLanguageDialog(private val context: Context, private val listener: OnLanguageListener) {

    fun interface OnLanguageListener {
        fun onLanguageSelected(language: String)
    }

    private val languages = arrayOf("Myanmar", "English")

    fun showDialog() {
        AlertDialog.Builder(context)
            .setTitle("Choose Language")
            .setItems(languages) { dialog, which ->
                dialog.dismiss()
                // which is the index of the tapped label in languages.
                listener.onLanguageSelected(languages[which])
            }
            .show()
    }
}
