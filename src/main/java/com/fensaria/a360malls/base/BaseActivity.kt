/*
 * Base activity that applies the language setting to each activity's context and starts the Sunmi
 * printer service during onCreate.
 */
package com.fensaria.a360malls.base

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.fensaria.a360malls.util.applyLanguage
import com.fensaria.a360malls.util.language
import com.fensaria.a360malls.util.SunmiPrintHelper

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseActivity"
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(applyLanguage(base, language))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // init runs before super.onCreate, so the printer service is requested before the
        // framework restores state.
        init()
        super.onCreate(savedInstanceState)
    }

    private fun init(){
        //Sunmi Print
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this)
    }
}
