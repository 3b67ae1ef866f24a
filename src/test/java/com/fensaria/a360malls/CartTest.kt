package com.fensaria.a360malls

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.checkout.CheckOutActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.product.ProductActivity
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

@RunWith(RobolectricTestRunner::class)
class CartTest : AppTest() {
    /**
     * These are getters, not stored values. AppTest closes the database and clears its singleton
     * around every test, so a DAO captured once would point at a closed instance. Each access asks
     * getDatabase again.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getDatabase(app).orderEntityDao()
    /**
     * Rice is a counting item at 12,000 with 2 of its 20 units in the cart. chipsFree is a free
     * item and tomatoes a fresh item. Each test gets its own copies because JUnit builds a new
     * instance per test.
     */
    private val rice = cartRow(101, 5001, 12000, 20, 2, counting = true)
    private val chipsFree = cartRow(103, 5003, 1500, 30, 1, foc = true)
    private val tomatoes = cartRow(104, 5004, 3000, 10, 1, fresh = true)

    @Before
    fun storeAddressAndLanguage() {
        Paper.book().write("mall_address", InfoAddress("Yangon", "Kamayut", 1))
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
    }

    /**
     * Returns the started activity together with the RecyclerView that holds the cart rows, found
     * under the id recCategory.
     */
    private fun openCart(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.getLauncherIntent(app, 2)).setup().get()
        settle()
        return main to main.findViewById(R.id.recCategory)
    }

    /** Taps CHECK OUT as a finger does, so a button made unclickable ignores it. */
    private fun checkout(main: Activity) {
        val button = main.findViewById<Button>(R.id.btnCheckout)
        // Both events share one down time. Coordinates are local to the button, so (1, 1) falls
        // inside it once it is laid out.
        val time = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The UP follows 50 ms later, well under the long-press timeout, so the view treats the
        // pair as a tap. performClick would reach the listener even when the button is not
        // clickable.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle()
    }

    @Test
    fun cartShowsTheRowsAndKeepsQuantitiesWithinStock() {
        // The size-L row is built with stock 2 and quantity 2, so it already sits at its limit.
        addToCart(rice, chipsFree, tomatoes, cartRow(105, 5014, 8000, 2, 2, size = "L"))
        val (main, rows) = openCart()
        assertEquals(4, rows.adapter!!.itemCount)
        assertEquals("41,500 Ks", main.findViewById<TextView>(R.id.tvTotal).text.toString())
        val riceRow = rows.itemAt(0)
        assertEquals("24,000 Ks", riceRow.findViewById<TextView>(R.id.productTotal).text.toString())
        assertEquals("Buy Item", riceRow.findViewById<TextView>(R.id.tvErkeByItem).text.toString())
        assertEquals("Foc Item", rows.itemAt(1).findViewById<TextView>(R.id.tvErkeByItem).text.toString())
        assertEquals("Size : L", rows.itemAt(3).findViewById<TextView>(R.id.tvSize).text.toString())

        // Plus on the row at its stock limit is refused with a toast.
        rows.itemAt(3).findViewById<View>(R.id.imgPlus).performClick()
        assertEquals("Out limits stock !", lastToast())
        // Plus on rice moves it from 2 to 3 units in the table, and the footer rises by one unit
        // price: 41,500 + 12,000 = 53,500.
        rows.itemAt(0).findViewById<View>(R.id.imgPlus).performClick()
        settle()
        assertEquals(3, dao.getAll().first { it.barcodeID == 5001 }.orderQuality)
        assertEquals("53,500 Ks", main.findViewById<TextView>(R.id.tvTotal).text.toString())
        val chipsRow = rows.itemAt(1)
        // chipsFree holds a single unit, so minus is refused rather than taking it to zero.
        chipsRow.findViewById<View>(R.id.imgMinus).performClick()
        assertEquals("At least One Order!", lastToast())
    }

    @Test
    fun deletingACountingItemBelowTwoRemovesTheFreeItems() {
        // The cart holds two counting rows of one unit each plus one free row. Deleting rice after
        // confirming the alert leaves only barcode 5007, so the free chips row goes with it and
        // the adapter shrinks to one.
        addToCart(rice.copy(orderQuality = 1), cartRow(108, 5007, 2500, 25, 1, counting = true), chipsFree)
        val (_, rows) = openCart()
        rows.itemAt(0).findViewById<View>(R.id.imgDeleteOrder).performClick()
        pressAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Items deleted!", lastToast())
        assertEquals(listOf(5007), dao.getAll().map { it.barcodeID })
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun checkoutNeedsItemsAndALogin() {
        val (main, _) = openCart()
        checkout(main)
        assertEquals("Cart List is Empty!!", lastToast())
        addToCart(rice)
        checkout(main)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        checkout(main)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun checkRemovesOutOfStockRowsAndEmptiesTheCart() {
        // The row's own stock of 5 covers its one unit, yet the out-of-stock alert appears only
        // after an asynchronous step, hence waitFor. Confirming it empties both the table and the
        // list.
        loggedInUser()
        addToCart(cartRow(106, 5005, 2000, 5, 1))
        val (main, rows) = openCart()
        checkout(main)
        waitFor("out of stock") { alertMessage() == "Out of Stock ...!" }
        pressAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dao.getAll().isEmpty())
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun earnedFreeItemOffersAChoice() {
        // Rice at 2 units earns the offer. By the time the alert shows, Paper's mall_foc already
        // holds InfoItemFoc(true, true), and the negative button starts ProductActivity.
        loggedInUser()
        addToCart(rice)
        val (main, _) = openCart()
        checkout(main)
        waitFor("offer") { alertMessage()?.startsWith("You have earned a free item!") == true }
        assertEquals(InfoItemFoc(true, true), Paper.book().read<InfoItemFoc>("mall_foc"))
        pressAlertButton(DialogInterface.BUTTON_NEGATIVE)
        val offer = shadowOf(main).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, offer.component!!.className)

        // The offer intent is launched by hand because Robolectric records started activities
        // without running them. Adding the first product of its one section stores barcode 5003
        // flagged as free.
        val list = Robolectric.buildActivity(ProductActivity::class.java, offer).setup().get()
        val parent = list.findViewById<RecyclerView>(R.id.recParent)
        waitFor("offer list") { parent.adapter!!.itemCount == 1 }
        parent.itemAt(0).findViewById<RecyclerView>(R.id.recChildProduct).itemAt(0).findViewById<View>(R.id.addCart).performClick()
        settle()
        assertEquals(listOf(5003 to true), dao.getAll().filter { it.barcodeID == 5003 }.map { it.barcodeID to it.isErkeFoc })

        // A new MainActivity reads the updated cart, and this time checkout goes through to
        // CheckOutActivity.
        val (cart, _) = openCart()
        checkout(cart)
        var next: android.content.Intent? = null
        // Polls inside the loop because the start happens only once the network reply is handled.
        // Each poll consumes what it finds, so the intent is kept in next.
        waitFor("checkout") { next = shadowOf(cart).nextStartedActivity; next != null }
        assertEquals(CheckOutActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun mixingFreshAndOtherFoodIsRefused() {
        // A fresh row next to a non-fresh one makes checkout show the refusal alert instead of
        // moving on.
        loggedInUser()
        addToCart(rice, tomatoes)
        val (main, _) = openCart()
        checkout(main)
        waitFor("refusal") { alertMessage() == "Fresh food is ordered on its own. Please order it separately." }
    }
}
