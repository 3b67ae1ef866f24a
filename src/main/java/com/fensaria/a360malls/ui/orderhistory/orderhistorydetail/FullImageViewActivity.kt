/*
 * Shows one image full-screen in a zoomable PhotoView under the title "Pay Slip Image", loaded by
 * Glide with a fallback drawable on error. The URL reaches the activity through a companion field
 * rather than the intent, so getLauncherIntent must run before the activity is created; the up
 * arrow just goes back.
 */
package com.fensaria.a360malls.ui.orderhistory.orderhistorydetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.fensaria.a360malls.R

class FullImageViewActivity : AppCompatActivity() {

    companion object {
        private var IMAGEURL = ""
        fun getLauncherIntent(context: Context, imgUrl: String): Intent {
            // The returned intent carries no extra; onCreate reads this field, so the last URL
            // passed in is the one shown.
            IMAGEURL = imgUrl
            return Intent(context, FullImageViewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_view)

        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.title = "Pay Slip Image"

        Glide.with(this)
                .load(IMAGEURL)
                .error(R.drawable.no_image)
                .into(findViewById<PhotoView>(R.id.imgSlip))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
