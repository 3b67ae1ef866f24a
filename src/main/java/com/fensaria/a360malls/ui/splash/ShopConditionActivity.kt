package com.fensaria.a360malls.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.fensaria.a360malls.R

class ShopConditionActivity : AppCompatActivity() {

    companion object {
        /**
         * The message travels through this static field and the Intent's extras, which onCreate
         * reads back so a restored screen shows it too.
         */
        private var MESSAGE = ""
        fun getLauncherIntent(context: Context, message: String): Intent {
            val intent = Intent(context, ShopConditionActivity::class.java).putExtra("message", message)
            this.MESSAGE = message
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_condition)
        MESSAGE = intent.getStringExtra("message") ?: MESSAGE
        supportActionBar!!.hide()
        initialize()
    }

    private fun initialize() {
        // The stored message is loaded as a URL, so the caller's text must be a loadable address.
        findViewById<WebView>(R.id.webVShopStatus).loadUrl(MESSAGE)
    }
}
