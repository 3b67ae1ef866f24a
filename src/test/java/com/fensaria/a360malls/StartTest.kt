package com.fensaria.a360malls

import android.Manifest
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun splashReachesHomeWithTheServersSections() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val started = shadowOf(splash).let { shadow ->
            var next: android.content.Intent? = null
            waitFor("MainActivity") { next = shadow.nextStartedActivity; next != null }
            next!!
        }
        assertEquals(MainActivity::class.java.name, started.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val sections = main.findViewById<RecyclerView>(R.id.rec_parent)
        waitFor("home sections") { sections.adapter!!.itemCount == 5 }
    }
}
