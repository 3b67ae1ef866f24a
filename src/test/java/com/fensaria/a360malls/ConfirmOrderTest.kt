/*
 * Exercises the confirm-order screen, which opens for an order the stub server already holds and
 * pays for it by that order's method. Each test places a one-rice order, launches the screen with
 * that order's id and number, and waits for its layout before acting. Bank transfers need a
 * pay-slip photo, picked through a chooser dialog and an activity result. The wallet method needs
 * its app installed and then depends on the shared gateway's paid flag, which the after-hook
 * clears. Outcomes are read from toasts, alerts, the order's server status and the activity
 * started next.
 */
package com.fensaria.a360malls

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.checkout.availableproduct.AvailableProductUatActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.google.gson.JsonObject
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val rice = cartRow(101, 5001, 12000, 20, 1, counting = true)
    private lateinit var user: InfoMemberUser

    @Before
    fun user() {
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
        user = loggedInUser()
    }

    /**
     * The wallet test sets the gateway to paid; clearing it after every test keeps the next one
     * starting from an unpaid gateway.
     */
    @After
    fun unpaid() {
        gateway.paid = false
    }

    /**
     * fromHistory goes straight into the launcher intent and changes what back does, as the QR
     * test shows.
     */
    private fun confirm(payment: String, fromHistory: Boolean = false): AvailableProductUatActivity {
        val (id, number) = placeOrder(user, payment, rice)
        val screen = Robolectric.buildActivity(AvailableProductUatActivity::class.java,
            AvailableProductUatActivity.getLauncherIntent(app, id, fromHistory, number, 0)).setup().get()
        waitFor("order detail") { screen.findViewById<View>(R.id.layParent).visibility == View.VISIBLE }
        settle()
        return screen
    }

    /**
     * Reads element 0 of the user's server history. Each test that calls this has placed a single
     * order.
     */
    private fun order(): JsonObject = (server.shop.handle("get-orders-history", StubServer.Request().apply {
        fields["user_id"] = user.userID.toString()
    }) as JsonObject).getAsJsonArray("orders")[0].asJsonObject

    private fun Activity.submit() = findViewById<Button>(R.id.btnOrderSubmit).performClick()

    @Test
    fun bankTransferSendsThePaySlipPhoto() {
        val screen = confirm("AYA Mobile Banking")
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recCategory).adapter!!.itemCount)
        // 13,500 is the rice's 12,000 plus a 1,500 fee.
        assertEquals("13,500 Ks", screen.findViewById<TextView>(R.id.tvTotal).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.radAyaMb).isChecked)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layAyaMB).visibility)

        // Back without a slip is refused with a toast, and the screen stays open when it was not
        // opened from history.
        screen.onBackPressed()
        assertEquals("Please upload pay slip!", lastToast())
        assertFalse(screen.isFinishing)
        screen.submit()
        assertEquals("Click Pay Slip button,Please take one photo!!", lastToast())

        // A real 800x600 PNG is written so the stored slip has measurable size; the check below
        // wants more than 100 bytes.
        val photo = File(app.cacheDir, "slip.png")
        photo.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        screen.findViewById<View>(R.id.btnUploadSlip).performClick()
        settle()
        // The upload button shows a list dialog. Item 0 leads to an activity started for a result,
        // which is answered with the file's URI as if a picker returned it.
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        choices.performItemClick(choices.adapter.getView(0, null, choices), 0, 0)
        settle()
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        screen.submit()
        waitFor("slip sent") { alertMessage()?.contains("We received the payment") == true }
        assertEquals("Confirming", order().get("order_status").asString)
        // The stub server stores the slip under the order id with a .jpg name.
        val slip = server.shop.slip(order().get("id").asInt.toString() + ".jpg")
        assertTrue(slip != null && slip.size > 100)
        pressAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachScreenShowsTheOrderOfItsOwnIntent() {
        // Two orders are placed and a launcher intent is built for each, but only the first is
        // launched. The screen must show the first order's method, not values left behind by
        // building the later intent.
        val (id, number) = placeOrder(user, "AYA Mobile Banking", rice)
        val first = AvailableProductUatActivity.getLauncherIntent(app, id, false, number, 0)
        val (other, otherNumber) = placeOrder(user, "CB Pay", rice)
        AvailableProductUatActivity.getLauncherIntent(app, other, true, otherNumber, 0)
        val screen = Robolectric.buildActivity(AvailableProductUatActivity::class.java, first).setup().get()
        waitFor("order detail") { screen.findViewById<View>(R.id.layParent).visibility == View.VISIBLE }
        assertTrue(screen.findViewById<RadioButton>(R.id.radAyaMb).isChecked)
    }

    @Test
    fun aMethodWithNoChoiceOnScreenAsksForOne() {
        // This order's method has no choice on the screen, so submitting asks the user to choose
        // one.
        val screen = confirm("MPU")
        screen.submit()
        assertEquals("Please choose a payment method.", lastToast())
    }

    @Test
    fun fromHistoryBackLeavesAndTheQrImageIsSaved() {
        // External storage is marked mounted so that saving the QR image can write its file.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val screen = confirm("CB Pay", fromHistory = true)
        screen.findViewById<View>(R.id.tvCBSaveImage).performClick()
        assertEquals("Image is saved successfully!", lastToast())
        assertTrue(File(android.os.Environment.getExternalStorageDirectory(), "360MallsIgs/CBPayQR.jpg").length() > 0)
        // Opened from history, back finishes the screen even without a slip.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun kbzPayWaitsUntilTheGatewaySaysPaid() {
        val screen = confirm("KBZPay")
        // The wallet method swaps the submit label and hides the slip area.
        assertEquals(app.getString(R.string.kpz_payment_now), screen.findViewById<Button>(R.id.btnOrderSubmit).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.laySlip).visibility)
        // With no wallet app installed, submitting only shows the toast and starts nothing.
        screen.submit()
        waitFor("no KBZPay app") { lastToast() == "Please install KBZPay version 2 or later to pay." }
        assertNull(shadowOf(screen).nextStartedActivityForResult)

        // Installing the package with a version of 2 or later lets the next submit hand off. The
        // handed-off order info carries a prepay_id field.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.kbzbank.kpaycustomer.uat"
            versionName = "3.2.0"
        })
        screen.submit()
        var handOff: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("KBZPay app") { handOff = shadowOf(screen).nextStartedActivityForResult; handOff != null }
        assertTrue(handOff!!.intent.getStringExtra("EXTRA_ORDER_INFO")!!.contains("prepay_id="))
        // A successful return while the gateway still reports unpaid leaves the order waiting and
        // shows the waiting alert.
        shadowOf(screen).receiveResult(handOff!!.intent, Activity.RESULT_OK, Intent())
        waitFor("waiting") { alertMessage() == "Order payment is waiting." }
        assertEquals("Payment Waiting", order().get("order_status").asString)

        // Once the gateway reports paid, the same round trip moves the order to Confirming and
        // empties the local cart.
        gateway.paid = true
        screen.submit()
        waitFor("KBZPay app again") { handOff = shadowOf(screen).nextStartedActivityForResult; handOff != null }
        shadowOf(screen).receiveResult(handOff!!.intent, Activity.RESULT_OK, Intent())
        waitFor("paid") { alertMessage()?.contains("We received the payment") == true }
        assertEquals("Confirming", order().get("order_status").asString)
        assertTrue(AppDatabase.getDatabase(app).orderEntityDao().getAll().isEmpty())
    }
}
