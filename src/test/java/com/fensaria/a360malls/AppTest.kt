package com.fensaria.a360malls

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.storage.AppDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.paperdb.Paper
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
        val gateway = TestGateway()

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

        private var phones = 0

        /** The one-time code of the stand-in server's latest SMS. */
        fun lastCode() = server.shop.smsLog.last().filter { it.isDigit() }

        /** A user registered on the stand-in server (by phone, or by the email given) and logged in on the device. */
        fun loggedInUser(email: String? = null): InfoMemberUser {
            val phone = email ?: ("0977700" + (phones++).toString().padStart(4, '0'))
            val by = if (email == null) "phone" else "email"
            server.shop.handle("get-otp-code", StubServer.Request().apply {
                fields.putAll(mapOf("name" to "Aye Aye", "phone" to phone, "register_by" to by, "status" to "register"))
            })
            val code = lastCode()
            val reply = server.shop.handle("user-register", StubServer.Request().apply {
                fields.putAll(mapOf("phone" to phone, "register_by" to by, "password" to "secret1", "status" to "register", "otp" to code))
            }) as JsonObject
            val user = Gson().fromJson(reply.get("user"), InfoMemberUser::class.java)
            Paper.book().write("mall_user", user)
            return user
        }

        /** An order placed on the server for the user, as the checkout screen sends it; its id and number. */
        fun placeOrder(user: InfoMemberUser, payment: String, vararg rows: InfoOrderEntity, state: String = "1"): Pair<Int, String> {
            val order = InfoCheckOutOrder(user.userID, "09444444444", user.userName, state, 1, "No. 5, Pyay Road", "home",
                payment, "1500", "0", "12000", "13500", "", "", 0, 0, rows.map { InfoProductOrder(it) }, 1, orderType = 0)
            val reply = server.shop.handle("checkout-orders", StubServer.Request().apply {
                json = Gson().toJsonTree(order).asJsonObject
            }) as JsonObject
            return reply.get("order_id").asInt to reply.get("order_no").asString
        }

        /** A cart row as the app stores it. */
        fun cartRow(productId: Int, barcode: Int, price: Int, stock: Int, qty: Int, counting: Boolean = false,
                    foc: Boolean = false, fresh: Boolean = false, size: String = "") = InfoOrderEntity(
            null, productId, "Product $productId", "http://127.0.0.1:8089/images/p$productId.png", barcode, stock, qty,
            price, 0, if (size.isEmpty()) 0 else 1, "", size, false, fresh, counting, foc, "12/01/2026 10:00:00")

        fun addToCart(vararg rows: InfoOrderEntity) {
            val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).orderEntityDao()
            rows.forEach { dao.insert(it) }
        }

        /** The message of the alert on screen, if one shows. */
        fun alertMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

        /** Presses a button of the alert on screen. */
        fun pressAlertButton(which: Int) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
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
