/*
 * Covers the main screen's home list against the stub server. It waits for all five sections,
 * answers the location dialog by state and township index, and then checks each section's
 * contents. The chosen township is stored in Paper under mall_address and decides which product
 * rows can be added. Quick-add buttons on a product row write to the Room cart table and update
 * the count badges. A final test stops the server to check the error path.
 */
package com.fensaria.a360malls

import android.widget.Spinner
import android.widget.TextView
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.dialog.ChooseLocationDialog
import com.fensaria.a360malls.ui.main.MainActivity
import com.smarteist.autoimageslider.SliderView
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * Five sections mean every home call has answered; settle runs before the caller looks for the
     * location dialog.
     */
    private fun openHome(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.getLauncherIntent(RuntimeEnvironment.getApplication())).setup().get()
        val sections = main.findViewById<RecyclerView>(R.id.rec_parent)
        waitFor("home sections") { sections.adapter!!.itemCount == 5 }
        settle()
        return main to sections
    }

    /**
     * Works on the latest dialog, so it must be called while the location dialog is the newest one
     * shown. The township is set after the state has settled, and the choice takes effect only
     * when the choose card is clicked.
     */
    private fun chooseLocation(state: Int, township: Int) {
        val dialog = ShadowDialog.getLatestDialog() as ChooseLocationDialog
        dialog.findViewById<Spinner>(R.id.spnDivision).setSelection(state)
        settle()
        dialog.findViewById<Spinner>(R.id.spnDTownship).setSelection(township)
        settle()
        dialog.findViewById<CardView>(R.id.cvChoose).performClick()
        settle()
    }

    private val dao get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).orderEntityDao()

    @Test
    fun homeShowsEverySectionAndAsksForTheLocation() {
        val (main, sections) = openHome()
        assertTrue(ShadowDialog.getLatestDialog() is ChooseLocationDialog)
        chooseLocation(0, 1)
        // State 0, township 1 is stored with township id 2.
        assertEquals(InfoAddress("Yangon", "Sanchaung", 2), Paper.book().read<InfoAddress>("mall_address"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imgLocation).visibility)

        // Section order is slider, categories, the titled product row with a more link, a second
        // category list, then featured items.
        assertEquals(1, sections.itemAt(0).findViewById<SliderView>(R.id.imageSlider).childCount)
        assertEquals(4, sections.itemAt(1).findViewById<RecyclerView>(R.id.recCategory).adapter!!.itemCount)
        val combined = sections.itemAt(2)
        assertEquals("Best Sellers", combined.findViewById<TextView>(R.id.tvChildTitle).text.toString())
        assertEquals(View.VISIBLE, combined.findViewById<View>(R.id.tvProductMore).visibility)
        assertEquals(5, combined.findViewById<RecyclerView>(R.id.rv_child).adapter!!.itemCount)
        assertEquals(4, sections.itemAt(3).findViewById<RecyclerView>(R.id.recCategory).adapter!!.itemCount)
        assertEquals(3, sections.itemAt(4).findViewById<RecyclerView>(R.id.recFeatured).adapter!!.itemCount)
    }

    @Test
    fun quickAddFollowsTheTapsInRoomAndTheBadge() {
        val (main, sections) = openHome()
        chooseLocation(0, 0)
        val rice = sections.itemAt(2).findViewById<RecyclerView>(R.id.rv_child).itemAt(0)
        // One add and two pluses give quantity 3 in the single cart row for barcode 5001, and both
        // count labels show 3.
        rice.findViewById<View>(R.id.addCart).performClick()
        rice.findViewById<View>(R.id.imgPlus).performClick()
        rice.findViewById<View>(R.id.imgPlus).performClick()
        settle()
        assertEquals(listOf(5001 to 3), dao.getAll().map { it.barcodeID to it.orderQuality })
        assertEquals("3", main.findViewById<TextView>(R.id.tvOrderCount).text.toString())
        assertEquals("3", main.findViewById<TextView>(R.id.badge).text.toString())

        // Each minus lowers the stored quantity at once. At zero the row is deleted and the add
        // button returns.
        rice.findViewById<View>(R.id.imgMinus).performClick()
        assertEquals(listOf(5001 to 2), dao.getAll().map { it.barcodeID to it.orderQuality })
        rice.findViewById<View>(R.id.imgMinus).performClick()
        rice.findViewById<View>(R.id.imgMinus).performClick()
        settle()
        assertTrue(dao.getAll().isEmpty())
        assertEquals(View.VISIBLE, rice.findViewById<View>(R.id.addCart).visibility)
        // Minus with nothing in the cart is refused with a toast.
        rice.findViewById<View>(R.id.imgMinus).performClick()
        assertEquals("No item Order!", lastToast())
    }

    @Test
    fun townshipAndRefillingDecideWhatCanBeAdded() {
        val (_, sections) = openHome()
        // In state 1, township 0 the third product has no add handler, and the fourth shows
        // Refilling and has no handler either.
        chooseLocation(1, 0)
        val list = sections.itemAt(2).findViewById<RecyclerView>(R.id.rv_child)
        val tomatoes = list.itemAt(2)
        assertFalse(tomatoes.findViewById<View>(R.id.addCart).hasOnClickListeners())
        val soap = list.itemAt(3)
        assertEquals("Refilling", soap.findViewById<TextView>(R.id.addCart).text.toString())
        assertFalse(soap.findViewById<View>(R.id.addCart).hasOnClickListeners())

        sections.itemAt(0)
        (sections.context as MainActivity).findViewById<View>(R.id.imgLocation).performClick()
        chooseLocation(0, 0)
        val tomatoesHere = sections.itemAt(2).findViewById<RecyclerView>(R.id.rv_child).itemAt(2)
        tomatoesHere.findViewById<View>(R.id.addCart).performClick()
        tomatoesHere.findViewById<View>(R.id.imgPlus).performClick()
        tomatoesHere.findViewById<View>(R.id.imgMinus).performClick()
        settle()
        assertEquals(listOf(5004 to 1), dao.getAll().map { it.barcodeID to it.orderQuality })
    }

    @Test
    fun aFailedHomeCallShowsItsError() {
        // With the server stopped the home call fails to connect: a toast reports it and the list
        // stays empty.
        server.stop()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java,
                MainActivity.getLauncherIntent(RuntimeEnvironment.getApplication())).setup().get()
            waitFor("error") { lastToast()?.contains("Failed to connect") == true }
            assertEquals(0, main.findViewById<RecyclerView>(R.id.rec_parent).adapter!!.itemCount)
        } finally {
            // Restarted in finally so the server runs again even when an assertion above fails.
            startServer()
        }
    }
}
