/*
 * Tests the order history list, the order detail screen, cancellation and receipt printing, using
 * orders placed directly on the stub server. History is opened with a status filter (empty for
 * all, cancel for cancelled), and its rows open either the confirm screen or the detail screen
 * depending on the order's status. The detail screen is launched with an order id, a flag, the
 * user id, a status and a date, and is ready once its order block shows. Results are read back
 * through the shop's handlers (order status, product stock, stored slips) and from the printer's
 * list of printed lines.
 */
package com.fensaria.a360malls

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.ui.checkout.availableproduct.AvailableProductUatActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.orderhistory.OrderHistoryListActivity
import com.fensaria.a360malls.ui.orderhistory.orderhistorydetail.FullImageViewActivity
import com.fensaria.a360malls.ui.orderhistory.orderhistorydetail.OrderHistoryDetailActivity
import com.google.gson.JsonObject
import com.sunmi.printer.ReceiptPrinter
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class OrdersTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Two bags of rice at 12,000 each; cancelling this row returns 2 to stock.
     */
    private val rice = cartRow(101, 5001, 12000, 20, 2, counting = true)
    private val tea = cartRow(108, 5007, 2500, 25, 1, counting = true)
    private lateinit var user: InfoMemberUser

    @Before
    fun english() {
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
    }

    /**
     * Returns right after setup; callers wait on the adapter count themselves, because the rows
     * arrive later.
     */
    private fun history(status: String = ""): Pair<OrderHistoryListActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(OrderHistoryListActivity::class.java,
            OrderHistoryListActivity.getLauncherIntent(app, status, "Orders")).setup().get()
        return screen to screen.findViewById(R.id.recCategory)
    }

    /**
     * The order block becoming visible marks the detail load, and settle follows before the caller
     * reads the screen.
     */
    private fun detail(intent: Intent): OrderHistoryDetailActivity {
        val screen = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, intent).setup().get()
        waitFor("order detail") { screen.findViewById<View>(R.id.layOrderInfo).visibility == View.VISIBLE }
        settle()
        return screen
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    /** The rice's stock on the server. */
    private fun riceStock() = (server.shop.handle("get-product-detail", StubServer.Request().apply {
        fields["id"] = "101"
    }) as JsonObject).getAsJsonObject("product").get("quantity").asInt

    @Test
    fun historyListsTheOrdersAndOpensEachByStatus() {
        // Opened with no user logged in, history sends the user to the login screen.
        val (loggedOut, _) = history()
        assertEquals(LoginActivity::class.java.name, started(loggedOut).component!!.className)

        user = loggedInUser()
        val (_, number) = placeOrder(user, "Cash on Delivery", rice)
        placeOrder(user, "KBZPay", tea)
        val (screen, rows) = history()
        // Row 0 is the second order placed, the wallet one, so the newest is listed first; its
        // status text is blue.
        waitFor("orders") { rows.adapter!!.itemCount == 2 }
        val waiting = rows.itemAt(0)
        assertEquals("Payment Waiting", waiting.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(Color.parseColor("#0053ab"), waiting.findViewById<TextView>(R.id.tvStatus).currentTextColor)
        val pending = rows.itemAt(1)
        // The pending cash order shows its voucher number and its amount in MMK.
        assertEquals("Voucher No $number", pending.findViewById<TextView>(R.id.tvSlipNo).text.toString())
        assertEquals("13,500 MMK", pending.findViewById<TextView>(R.id.tvTotalAmount).text.toString())
        // The waiting order opens the confirm screen to finish paying, while the pending one opens
        // the detail screen.
        waiting.performClick()
        assertEquals(AvailableProductUatActivity::class.java.name, started(screen).component!!.className)
        pending.performClick()
        assertEquals(OrderHistoryDetailActivity::class.java.name, started(screen).component!!.className)

        // A filter that matches no orders ends in a toast.
        history("cancel")
        waitFor("no cancelled orders") { lastToast() == "No cancelled orders." }
    }

    @Test
    fun detailShowsItemsTotalsAndThePaySlip() {
        user = loggedInUser()
        val (id, number) = placeOrder(user, "AYA Mobile Banking", rice, tea)
        // A 64-byte slip (bytes 0 to 63) is uploaded directly to the server, so the detail screen
        // has one to show and its size can be checked exactly.
        server.shop.handle("upload-payslip", StubServer.Request().apply {
            fields.putAll(mapOf("order_id" to id.toString(), "payment_type" to "AYA Mobile Banking",
                "payslip_image" to Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() })))
        })
        // The cancel status sets the title and hides the cancel controls.
        val screen = detail(OrderHistoryDetailActivity.getLauncherIntent(app, id, false, user.userID!!, "cancel", "2026-12-18 09:30:00"))
        assertEquals("Order Detail (Cancellation) ", screen.supportActionBar!!.title.toString())
        assertEquals(number, screen.text(R.id.tvOrderNo))
        assertEquals("13,500 Ks", screen.text(R.id.tvTotal))
        val items = screen.findViewById<RecyclerView>(R.id.rec_view)
        assertEquals(2, items.adapter!!.itemCount)
        // The rice row shows unit price times quantity: 12,000 * 2 = 24,000.
        assertEquals("Ks 12,000 * 2", items.itemAt(0).findViewById<TextView>(R.id.productTotal).text.toString())
        assertEquals("24,000 Ks", items.itemAt(0).findViewById<TextView>(R.id.subTotal).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layOrderCancel).visibility)

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layPaySlip).visibility)
        // Tapping the slip starts the full image screen, which is then set up from that started
        // intent.
        screen.findViewById<View>(R.id.imgPlaySlip).performClick()
        val full = started(screen)
        assertEquals(FullImageViewActivity::class.java.name, full.component!!.className)
        Robolectric.buildActivity(FullImageViewActivity::class.java, full).setup()
        assertTrue(server.shop.slip("$id.jpg")!!.size == 64)
    }

    @Test
    fun cancellingTickedItemsReturnsTheirStock() {
        user = loggedInUser()
        val (id, _) = placeOrder(user, "Cash on Delivery", rice, tea)
        // The rice stock is read before cancelling so it can be compared afterwards.
        val before = riceStock()
        val (list, rows) = history()
        waitFor("orders") { rows.adapter!!.itemCount == 1 }
        rows.itemAt(0).performClick()
        val screen = detail(started(list))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layOrderCancel).visibility)
        val reasons = screen.findViewById<Spinner>(R.id.spnReason)
        assertEquals(3, reasons.adapter.count)
        // The reason spinner has three entries; the last is chosen and a note is added.
        reasons.setSelection(2)
        settle()
        screen.findViewById<EditText>(R.id.edtDetailNote).setText("Too slow")
        // Only row 0, the rice with quantity 2, is ticked, so stock rises by exactly 2 and the
        // toast counts one item.
        screen.findViewById<RecyclerView>(R.id.rec_view).itemAt(0).findViewById<CheckBox>(R.id.chOrder).isChecked = true
        screen.findViewById<View>(R.id.btnConfirmCancel).performClick()
        waitFor("cancelled") { screen.isFinishing }
        assertTrue(lastToast()!!.startsWith("1 item(s) of order"))
        assertEquals(before + 2, riceStock())

        val (_, cancelled) = history("cancel")
        waitFor("cancelled orders") { cancelled.adapter!!.itemCount == 1 }
        // The remaining item is cancelled with check all, after which the whole order's status is
        // Cancel.
        val again = detail(OrderHistoryDetailActivity.getLauncherIntent(app, id, true, user.userID!!, "cancel", "2026-12-18 09:30:00"))
        again.findViewById<View>(R.id.btnCheckAll).performClick()
        again.findViewById<View>(R.id.btnConfirmCancel).performClick()
        waitFor("all cancelled") { again.isFinishing }
        val order = (server.shop.handle("get-orders-history", StubServer.Request().apply {
            fields["user_id"] = user.userID.toString()
        }) as JsonObject).getAsJsonArray("orders")[0].asJsonObject
        assertEquals("Cancel", order.get("order_status").asString)
    }

    @Test
    fun printingPutsTheReceiptOnThePrinter() {
        user = loggedInUser()
        val (id, number) = placeOrder(user, "Cash on Delivery", rice, tea)
        // The main screen is set up at index 3 first, and the printer's buffer is cleared so that
        // printed holds only this receipt.
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.getLauncherIntent(app, 3)).setup()
        ReceiptPrinter.connect().clear()
        val screen = detail(OrderHistoryDetailActivity.getLauncherIntent(app, id, false, user.userID!!, "", "2026-12-18 09:30:00"))
        screen.findViewById<View>(R.id.btnPrintVoucher).performClick()
        // Each line is 32 characters, with labels padded to 16 and values to 16. The date is
        // printed with slashes and without seconds. Item rows use fixed columns, so 12,000 and
        // 24,000 run together, and four empty lines end the printout.
        assertEquals(listOf(
            "Date            2026/12/18 09:30",
            "Invoice No      " + number.padEnd(16),
            "Sub Total       12,000 Ks       ",
            "Delivery Fee    1,500 Ks        ",
            "MPU Charges     0 Ks            ",
            "Coupon Discount 0 Ks            ",
            "Total Amount    13,500 Ks       ",
            "--------------------------------",
            "Item         Qty  Price Amount  ",
            "--------------------------------",
            "Jasmine Rice  2   12,00024,000  ",
            "Green Tea     1   2,500 2,500   ",
            "", "", "", ""
        ), ReceiptPrinter.connect().printed)
    }
}
