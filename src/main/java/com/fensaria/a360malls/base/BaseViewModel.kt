/*
 * Base view model that exposes one shared lateinit Context to subclasses.
 */
package com.fensaria.a360malls.base

import android.content.Context

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    companion object {
        lateinit var context: Context
    }
}
