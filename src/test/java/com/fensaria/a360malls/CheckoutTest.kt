/*
 * Drives the checkout screen under Robolectric against the stub server. Each test logs a user in,
 * puts one 12,000 Ks counting rice row in the cart and opens the screen. It waits for the delivery
 * block, picks a state and township by spinner index, and reads the fee, discounts and total back
 * from the labels. Coupon and member codes go through the same field-plus-button helper, and
 * refusals are read from the last toast. A submitted order is checked twice: the local cart table
 * must be empty, and the newest server history entry must carry the chosen payment type and
 * status.
 */
package com.fensaria.a360malls

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.checkout.CheckOutActivity
import com.fensaria.a360malls.ui.checkout.availableproduct.AvailableProductUatActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.google.gson.JsonObject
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

@RunWith(RobolectricTestRunner::class)
class CheckoutTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it is evaluated on each access and every assertion queries the cart table as it
     * stands at that moment.
     */
    private val dao get() = AppDatabase.getDatabase(app).orderEntityDao()
    /**
     * Shared cart row: price 12,000, quantity 1, flagged counting. Every expected subtotal below
     * starts from this 12,000.
     */
    private val rice = cartRow(101, 5001, 12000, 20, 1, counting = true)
    private lateinit var user: InfoMemberUser

    @Before
    fun userAndCart() {
        // The language entry is written before any screen opens, because the expected texts below
        // are the English strings.
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
        user = loggedInUser()
        addToCart(rice)
    }

    /**
     * Defaults to the screen's own launcher intent; the free-item test passes the intent the main
     * screen started instead. A visible layParent marks the delivery data as loaded, and settle is
     * called before the caller touches the spinners.
     */
    private fun openCheckout(intent: Intent = CheckOutActivity.getLauncherIntent(app)): CheckOutActivity {
        val screen = Robolectric.buildActivity(CheckOutActivity::class.java, intent).setup().get()
        waitFor("delivery info") { screen.findViewById<View>(R.id.layParent).visibility == View.VISIBLE }
        settle()
        return screen
    }

    private fun CheckOutActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types a code into the field and presses the button beside it. */
    private fun CheckOutActivity.enterCode(field: Int, button: Int, code: String) {
        findViewById<EditText>(field).setText(code)
        findViewById<View>(button).performClick()
    }

    /**
     * The township index is applied only after the state choice has settled, since the township
     * spinner is read against whatever list is showing at that moment.
     */
    private fun CheckOutActivity.chooseTownship(state: Int, township: Int) {
        findViewById<Spinner>(R.id.spnDivision).setSelection(state)
        settle()
        findViewById<Spinner>(R.id.spnDTownship).setSelection(township)
        settle()
    }

    /**
     * Fills the two fields that submit requires (the first test shows the errors when they are
     * blank) and checks the payment radio before pressing submit.
     */
    private fun CheckOutActivity.submit(payment: Int) {
        findViewById<EditText>(R.id.edtAddress).setText("No. 5, Pyay Road")
        findViewById<EditText>(R.id.edtAddPhoneNo).setText("09444444444")
        findViewById<RadioButton>(payment).isChecked = true
        findViewById<Button>(R.id.btnOrderSubmit).performClick()
    }

    /**
     * Asks the stub shop directly for this user's history and takes element 0 as the order just
     * placed. The tests rely on that entry being the latest one.
     */
    private fun lastOrder(): JsonObject = (server.shop.handle("get-orders-history", StubServer.Request().apply {
        fields["user_id"] = user.userID.toString()
    }) as JsonObject).getAsJsonArray("orders")[0].asJsonObject

    @Test
    fun townshipSetsTheFeeAndCashOnDelivery() {
        val screen = openCheckout()
        assertEquals(":  Aye Aye", screen.text(R.id.tvUserName))
        assertEquals("12,000 Ks", screen.text(R.id.tvSubtotalAmount))
        // State 0, township 1 sets a 2,000 fee, so the total is 12,000 + 2,000 = 14,000, and cash
        // on delivery is offered.
        screen.chooseTownship(0, 1)
        assertEquals("2,000 Ks", screen.text(R.id.tvDeliveryFee))
        assertEquals("14,000 Ks", screen.text(R.id.tvTotal))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.radBCashOnDelivery).visibility)
        // State 1, township 0 raises the fee to 3,500 and hides cash on delivery, leaving the
        // wallet radio checked.
        screen.chooseTownship(1, 0)
        assertEquals("3,500 Ks", screen.text(R.id.tvDeliveryFee))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.radBCashOnDelivery).visibility)
        assertTrue(screen.findViewById<RadioButton>(R.id.radBKbzPay).isChecked)

        // Submitting with address and phone still empty sets an error on each field instead of
        // placing an order.
        screen.findViewById<Button>(R.id.btnOrderSubmit).performClick()
        assertEquals("Detail address field is required.", screen.findViewById<EditText>(R.id.edtAddress).error.toString())
        assertEquals("Additional Phone field is required.", screen.findViewById<EditText>(R.id.edtAddPhoneNo).error.toString())
    }

    @Test
    fun useMyInfoFillsTheLastOrdersAddress() {
        // An earlier order gives the use-my-info box a previous address to copy; the box is
        // asserted visible right after.
        placeOrder(user, "Cash on Delivery", rice)
        val screen = openCheckout()
        val useMine = screen.findViewById<android.widget.CheckBox>(R.id.cbUseMyInfo)
        assertEquals(View.VISIBLE, useMine.visibility)
        // Another township is chosen first, so the box is seen to overwrite it: the copied order's
        // township comes back with its 1,500 fee.
        screen.chooseTownship(1, 0)
        useMine.isChecked = true
        settle()
        assertEquals("No. 5, Pyay Road", screen.findViewById<EditText>(R.id.edtAddress).text.toString())
        assertEquals("09444444444", screen.findViewById<EditText>(R.id.edtAddPhoneNo).text.toString())
        assertEquals("Kamayut", screen.findViewById<Spinner>(R.id.spnDTownship).selectedItem.toString())
        assertEquals("1,500 Ks", screen.text(R.id.tvDeliveryFee))
        // Choosing the office option clears the copied address again.
        screen.findViewById<RadioButton>(R.id.radBOffice).isChecked = true
        assertEquals("", screen.findViewById<EditText>(R.id.edtAddress).text.toString())
    }

    @Test
    fun useMyInfoWithAStateNoLongerListedKeepsTheChosenOne() {
        // The earlier order names state 99, which no spinner entry matches. The address is still
        // copied, but the state and township picked here stay, so the fee remains 3,500.
        placeOrder(user, "Cash on Delivery", rice, state = "99")
        val screen = openCheckout()
        screen.chooseTownship(1, 0)
        screen.findViewById<android.widget.CheckBox>(R.id.cbUseMyInfo).isChecked = true
        settle()
        assertEquals("No. 5, Pyay Road", screen.findViewById<EditText>(R.id.edtAddress).text.toString())
        assertEquals("3,500 Ks", screen.text(R.id.tvDeliveryFee))
    }

    @Test
    fun couponLowersTheTotalOrShowsWhyNot() {
        val screen = openCheckout()
        // State 0, township 0 has a 1,500 fee, so the base total is 12,000 + 1,500 = 13,500.
        screen.chooseTownship(0, 0)
        screen.findViewById<View>(R.id.btnApplyCoupon).performClick()
        assertEquals("Coupon field is required.", screen.findViewById<EditText>(R.id.edtCouponCode).error.toString())
        screen.enterCode(R.id.edtCouponCode, R.id.btnApplyCoupon, "OLDYEAR")
        waitFor("refusal") { lastToast() == "The coupon code OLDYEAR is not valid." }
        screen.enterCode(R.id.edtCouponCode, R.id.btnApplyCoupon, "NEWYEAR")
        // Accepted code: 13,500 − 1,000 = 12,500.
        waitFor("coupon") { screen.text(R.id.tvCouponAmount) == "1,000 Ks" }
        assertEquals("12,500 Ks", screen.text(R.id.tvTotal))
        // A refused code after an accepted one resets the coupon to 0 instead of keeping the
        // earlier discount, so the total returns to 13,500.
        screen.enterCode(R.id.edtCouponCode, R.id.btnApplyCoupon, "OLDYEAR")
        waitFor("refusal") { lastToast() == "The coupon code OLDYEAR is not valid." }
        assertEquals("0 Ks", screen.text(R.id.tvCouponAmount))
        assertEquals("13,500 Ks", screen.text(R.id.tvTotal))
    }

    @Test
    fun freeItemUnderTheCapTakesOffItsOwnPrice() {
        // Adds a 2,500 counting row and a 1,500 free row to the rice: subtotal 12,000 + 2,500 +
        // 1,500 = 16,000. With the 1,500 fee the total would be 17,500. It stays 16,000 because
        // the free row's own 1,500 is taken off.
        addToCart(cartRow(108, 5007, 2500, 25, 1, counting = true), cartRow(103, 5003, 1500, 30, 1, foc = true))
        // Checkout is reached through the main screen opened at index 2, so the test opens the
        // intent that screen starts rather than the plain launcher intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getLauncherIntent(app, 2)).setup().get()
        settle()
        main.findViewById<Button>(R.id.btnCheckout).performClick()
        var next: Intent? = null
        waitFor("checkout") { next = shadowOf(main).nextStartedActivity; next != null }
        val screen = openCheckout(next!!)
        screen.chooseTownship(0, 0)
        assertEquals("16,000 Ks", screen.text(R.id.tvSubtotalAmount))
        assertEquals("16,000 Ks", screen.text(R.id.tvTotal))
    }

    @Test
    fun memberCardGivesItsDiscountOnCountingItems() {
        // Adds two non-counting rows at 1,500 each: subtotal 12,000 + 3,000 = 15,000.
        addToCart(cartRow(103, 5003, 1500, 30, 2))
        val screen = openCheckout()
        screen.chooseTownship(0, 0)
        screen.findViewById<View>(R.id.btnErkeMember).performClick()
        assertEquals("ERKE Member Code is required.", screen.findViewById<EditText>(R.id.edtErkeCode).error.toString())
        screen.enterCode(R.id.edtErkeCode, R.id.btnErkeMember, "ERKE9999")
        waitFor("unknown card") { lastToast() == "No member with card number ERKE9999." }
        screen.enterCode(R.id.edtErkeCode, R.id.btnErkeMember, "ERKE1002")
        // The 1,200 discount equals a tenth of the counting rice's 12,000 alone. The total is
        // 15,000 + 1,500 − 1,200 = 15,300.
        waitFor("discount") { screen.text(R.id.tvErkeMemberAmount) == "1,200 Ks" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layMemberDiscount).visibility)
        assertEquals("15,300 Ks", screen.text(R.id.tvTotal))
    }

    @Test
    fun cashOnDeliveryOrderEmptiesTheCartAndGoesHome() {
        val screen = openCheckout()
        screen.chooseTownship(0, 0)
        screen.submit(R.id.radBCashOnDelivery)
        // 13,500 is the rice plus the 1,500 fee. The cart table is already empty once the alert
        // shows.
        waitFor("order placed") { alertMessage()?.contains("Please pay 13,500 Ks on delivery.") == true }
        assertTrue(dao.getAll().isEmpty())
        val order = lastOrder()
        assertEquals("Cash on Delivery", order.get("payment_type").asString)
        assertEquals("Pending", order.get("order_status").asString)
        // Confirming the alert leaves for the main screen.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun kbzPayOrderGoesToConfirmOrder() {
        val screen = openCheckout()
        screen.chooseTownship(0, 0)
        // The wallet payment hands off to the confirm-order screen instead of showing an alert.
        // The cart is emptied here as well, and the order is left waiting for payment.
        screen.submit(R.id.radBKbzPay)
        var next: android.content.Intent? = null
        waitFor("confirm order") { next = shadowOf(screen).nextStartedActivity; next != null }
        assertEquals(AvailableProductUatActivity::class.java.name, next!!.component!!.className)
        assertTrue(dao.getAll().isEmpty())
        assertEquals("KBZPay", lastOrder().get("payment_type").asString)
        assertEquals("Payment Waiting", lastOrder().get("order_status").asString)
    }
}
