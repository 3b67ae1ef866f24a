/*
 * Adds an indeterminate ProgressBar, centred over the activity's content view, when constructed.
 * show and hide only switch its visibility.
 */
package com.fensaria.a360malls.util

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner laid over the activity's content, hidden until show().
 */
class ProgressBarHandler(context: Context) {
    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
    }

    init {
        // The context must be an Activity, or the cast throws. Each new handler adds another bar
        // to the same content view.
        val content = (context as Activity).findViewById<ViewGroup>(android.R.id.content)
        content.addView(progressBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun show() {
        progressBar.visibility = View.VISIBLE
    }

    fun hide() {
        progressBar.visibility = View.GONE
    }
}
