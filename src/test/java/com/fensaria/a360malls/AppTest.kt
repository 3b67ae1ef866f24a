package com.fensaria.a360malls

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.storage.AppDatabase
import io.paperdb.Paper
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.KbzGateway
import stubserver.StubServer
import java.nio.file.Path
import java.time.Duration

/**
 * Runs the stand-in server on the port the app's settings name, and gives each test a fresh
 * database and Paper book.
 */
abstract class AppTest {
    companion object {
        lateinit var server: StubServer
        var gateway: KbzGateway = KbzGateway()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer(StubServer.DEFAULT_PORT, Path.of("stubs/server/data"), gateway).start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }

        /** Lets queued work and a frame or two of layout run on the main looper. */
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        /** The row at the position, laid out. */
        fun RecyclerView.itemAt(position: Int): View {
            scrollToPosition(position)
            settle()
            return findViewHolderForAdapterPosition(position)!!.itemView
        }

        /** Fingers dragged up the list until its end shows, as a user scrolls down. */
        fun RecyclerView.scrollToEnd() {
            do dragUp() while (canScrollVertically(1))
        }

        private fun RecyclerView.dragUp() {
            val x = width / 2f
            val time = android.os.SystemClock.uptimeMillis()
            val steps = listOf(height * 0.8f, height * 0.6f, height * 0.4f, height * 0.2f)
            dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, steps[0], 0))
            steps.forEachIndexed { i, y ->
                dispatchTouchEvent(MotionEvent.obtain(time, time + 100L * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0))
            }
            dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, steps.last(), 0))
            settle()
        }

        /** The text of the latest toast. */
        fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

        /** Runs the main looper until the condition holds, as the app's network answers arrive. */
        fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(20)
            }
            throw AssertionError("Timed out waiting for $what")
        }
    }

    @Before
    fun freshStorage() {
        resetDatabase()
        Paper.book().destroy()
    }

    @After
    fun closeDatabase() {
        resetDatabase()
    }

    private fun resetDatabase() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
