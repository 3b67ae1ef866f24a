package com.fensaria.a360malls

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.ui.productdetail.ProductDetailActivity
import com.fensaria.a360malls.ui.search.SearchActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import io.paperdb.Paper
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogueTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun storeAddressAndLanguage() {
        Paper.book().write("mall_address", InfoAddress("Yangon", "Kamayut", 1))
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
    }

    /**
     * Opens MainActivity, switches the bottom navigation to the given item, and waits until the
     * named list has rows, since its contents come from the server.
     */
    private fun tab(item: Int, list: Int): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getLauncherIntent(app)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        settle()
        val rows = main.findViewById<RecyclerView>(list)
        waitFor("tab list") { rows.adapter!!.itemCount > 0 }
        return main to rows
    }

    /**
     * Each call pops the next recorded intent, so a second call after a single start fails.
     */
    private fun started(from: android.app.Activity): Intent = shadowOf(from).nextStartedActivity

    /**
     * Waiting on the outer list only proves the sections exist. The extra settle lets their inner
     * product lists lay out.
     */
    private fun productList(intent: Intent): ProductActivity {
        val screen = Robolectric.buildActivity(ProductActivity::class.java, intent).setup().get()
        waitFor("product list") { screen.findViewById<RecyclerView>(R.id.recParent).adapter!!.itemCount > 0 }
        settle()
        return screen
    }

    /**
     * Each outer row is one section, and its products sit in its own nested recChildProduct list.
     */
    private fun ProductActivity.products(section: Int) =
        findViewById<RecyclerView>(R.id.recParent).itemAt(section).findViewById<RecyclerView>(R.id.recChildProduct)

    @Test
    fun categoryTabOpensTheCategorysProducts() {
        val (main, rows) = tab(R.id.item_category, R.id.recCategory)
        // Four categories load. The third row opens a list whose section 1 holds the single Cotton
        // T-Shirt product.
        assertEquals(4, rows.adapter!!.itemCount)
        rows.itemAt(2).performClick()
        val list = productList(started(main))
        assertEquals(1, list.products(1).adapter!!.itemCount)
        assertEquals("Cotton T-Shirt", list.products(1).itemAt(0).findViewById<TextView>(R.id.product_name).text.toString())
    }

    @Test
    fun promotionTabOpensThePromotionsProducts() {
        val (main, rows) = tab(R.id.item_promotion, R.id.recPromotion)
        assertEquals("Year End Sale", rows.itemAt(0).findViewById<TextView>(R.id.tvPromotionName).text.toString())
        // Tapping the first promotion starts a ProductActivity whose first section shows three
        // products.
        rows.itemAt(0).performClick()
        assertEquals(3, productList(started(main)).products(0).adapter!!.itemCount)
    }

    @Test
    fun searchFiltersAsTypedAndOpensDetailOrList() {
        val search = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.getLauncherIntent(app)).setup().get()
        val field = search.findViewById<EditText>(R.id.searchView)
        val rows = search.findViewById<RecyclerView>(R.id.rec_view)
        // Filtering needs infoProductList, so typing must wait until the server's list has
        // arrived.
        waitFor("search list") { search.infoProductList != null }
        // Counts are checked with no settle in between, so filtering happens during setText
        // itself. A query in Myanmar script also matches one row.
        field.setText("rice")
        assertEquals(1, rows.adapter!!.itemCount)
        field.setText("ဆန်")
        assertEquals(1, rows.adapter!!.itemCount)
        rows.itemAt(0).performClick()
        assertEquals(ProductDetailActivity::class.java.name, started(search).component!!.className)

        // A single letter matches five products. The search action then opens the ProductActivity
        // list rather than a detail screen, and imgClear empties both the field and the list.
        field.setText("t")
        assertEquals(5, rows.adapter!!.itemCount)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(ProductActivity::class.java.name, started(search).component!!.className)
        search.findViewById<View>(R.id.imgClear).performClick()
        assertEquals(0, rows.adapter!!.itemCount)
        assertEquals("", field.text.toString())
    }

    @Test
    fun aBlankFirstSearchKeepsTheProductsForTheNext() {
        val search = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.getLauncherIntent(app)).setup().get()
        val field = search.findViewById<EditText>(R.id.searchView)
        waitFor("search list") { search.infoProductList != null }
        // A blank query must not replace the loaded products, or the following "rice" search would
        // find nothing.
        field.setText(" ")
        field.setText("rice")
        assertEquals(1, search.findViewById<RecyclerView>(R.id.rec_view).adapter!!.itemCount)
    }

    @Test
    fun searchWithoutTheProductNamesStillSendsTheTypedWords() {
        // With the server down, the product names never load, as the connection toast shows. The
        // search action must still pass the typed text as the search_key extra, and finally
        // restarts the shared server.
        server.stop()
        try {
            val search = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.getLauncherIntent(app)).setup().get()
            waitFor("error") { lastToast()?.contains("Failed to connect") == true }
            val field = search.findViewById<EditText>(R.id.searchView)
            field.setText("rice")
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            assertEquals("rice", started(search).getStringExtra("search_key"))
        } finally {
            startServer()
        }
    }

    /** Runs the body against a server whose T-shirt category holds 35 more products. */
    private fun withManyShirts(body: (restart: () -> Unit) -> Unit) {
        // The copy lives in a temporary directory. shop.json gains 35 products with ids 900 to 934
        // in category 3, subcategory 31, each with one size of 5 units. members.json and
        // placeholder.png are copied alongside it.
        val dir = Files.createTempDirectory("shop")
        val data = JsonParser().parse(Files.readString(Path.of("stubs/server/data/shop.json"))).asJsonObject
        repeat(35) { i ->
            data.getAsJsonArray("products").add(JsonParser().parse("""{"id": ${900 + i}, "name": "Shirt $i",
                "name_mm": "Shirt $i", "category": 3, "subcategory": 31, "brand": "Yoyo", "price": 1000,
                "original_price": 1000, "direct_add": 1, "sizes": [{"id": ${9000 + i}, "color": 0, "size": "",
                "barcode": "99$i", "quantity": 5}]}"""))
        }
        Files.writeString(dir.resolve("shop.json"), data.toString())
        for (file in listOf("members.json", "placeholder.png")) Files.copy(Path.of("stubs/server/data", file), dir.resolve(file))
        // This server, and the one built by restart, is created without the gateway.
        server.stop()
        server = StubServer(StubServer.DEFAULT_PORT, dir).start()
        try {
            // restart assigns to the shared server field, so finally stops whichever instance is
            // current before startServer brings back the default data.
            body { server = StubServer(StubServer.DEFAULT_PORT, dir).start() }
        } finally {
            server.stop()
            startServer()
        }
    }

    @Test
    fun productListPagesAtTheBottomUntilAShortPage() = withManyShirts { restart ->
        val list = productList(ProductActivity.getLauncherIntent(app, 3, "Fashion", "category"))
        val parent = list.findViewById<RecyclerView>(R.id.recParent)
        assertEquals(30, list.products(1).adapter!!.itemCount)
        // With the server stopped, reaching the end makes a page request that fails with the
        // connection toast. After restart and a toast reset, the same scroll must retry and add
        // the second section.
        server.stop()
        parent.scrollToEnd()
        waitFor("failed page") { lastToast()?.contains("Failed to connect") == true }
        restart()
        ShadowToast.reset()
        parent.scrollToEnd()
        waitFor("second page") { parent.adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.layTop).visibility)
        assertEquals(6, list.products(2).adapter!!.itemCount)
        // The 6-product page is shorter than 30, so scrolling again must ask for nothing. After
        // the wait the section count is still 3 and no toast has shown.
        parent.scrollToEnd()
        Thread.sleep(300)
        settle()
        assertEquals(3, parent.adapter!!.itemCount)
        assertEquals(null, lastToast())
    }

    @Test
    fun eachListShowsTheCategoryOfItsOwnIntent() {
        val fashion = ProductActivity.getLauncherIntent(app, 3, "Fashion", "category")
        // The Grocery intent is built but never started. The Fashion list must still show Cotton
        // T-Shirt, so building a launcher intent must not change what an earlier intent carries.
        ProductActivity.getLauncherIntent(app, 1, "Grocery", "category")
        val list = productList(fashion)
        assertEquals("Cotton T-Shirt", list.products(1).itemAt(0).findViewById<TextView>(R.id.product_name).text.toString())
    }

    @Test
    fun subcategoryReloadsInPlaceAndTheMenuLeaves() {
        val list = productList(ProductActivity.getLauncherIntent(app, 1, "Grocery", "category"))
        val parent = list.findViewById<RecyclerView>(R.id.recParent)
        // Tapping the second entry in the first section's recCategory list reloads the same screen
        // down to one section, whose first two products are checked in order.
        parent.itemAt(0).findViewById<RecyclerView>(R.id.recCategory).itemAt(1).performClick()
        waitFor("subcategory") { parent.adapter!!.itemCount == 1 }
        val names = (0 until 2).map { list.products(0).itemAt(it).findViewById<TextView>(R.id.product_name).text.toString() }
        assertEquals(listOf("Potato Chips", "Green Tea"), names)

        // imgStore and the account menu item each leave by starting MainActivity. Each started
        // call reads one intent.
        list.findViewById<View>(R.id.imgStore).performClick()
        val cart = started(list)
        assertEquals(MainActivity::class.java.name, cart.component!!.className)
        shadowOf(list).clickMenuItem(R.id.account)
        assertEquals(MainActivity::class.java.name, started(list).component!!.className)
    }

    @Test
    fun emptyResultShowsTheServersMessage() {
        // A search for zzz finds nothing. The screen shows the message as a toast while its list
        // stays empty.
        val screen = Robolectric.buildActivity(ProductActivity::class.java,
            ProductActivity.getLauncherIntent(app, 0, "zzz", "search", 0, "zzz")).setup().get()
        waitFor("message") { lastToast() == "No products found." }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.recParent).adapter!!.itemCount)
    }

    private fun detail(intent: Intent): ProductDetailActivity {
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // Waits for the product name because the detail arrives from the server. settle then lays
        // out the color and size lists.
        waitFor("detail") { detail.findViewById<TextView>(R.id.tvProductName).text.isNotEmpty() }
        settle()
        return detail
    }

    @Test
    fun anEmptySizeNoLongerLooksRefillingAfterAFullOne() {
        // An order for 3 units of barcode 5012 in size L is placed before the screen opens. Size 1
        // then shows Refilling, and switching to size 0 must restore Add To Cart rather than keep
        // the earlier label.
        placeOrder(loggedInUser(), "Cash on Delivery", cartRow(105, 5012, 8000, 3, 3, size = "L"))
        val shirt = ProductDetailActivity.getLauncherIntent(app, 105)
        // This intent is built and not started. The detail must still show product 105.
        ProductDetailActivity.getLauncherIntent(app, 101)
        val detail = detail(shirt)
        assertEquals("Cotton T-Shirt", detail.findViewById<TextView>(R.id.tvProductName).text.toString())
        val sizes = detail.findViewById<RecyclerView>(R.id.recSize)
        sizes.itemAt(1).performClick()
        assertEquals("Refilling", detail.findViewById<TextView>(R.id.addCart).text.toString())
        sizes.itemAt(0).performClick()
        assertEquals("Add To Cart", detail.findViewById<TextView>(R.id.addCart).text.toString())
    }

    @Test
    fun aFreeItemGoesInTheCartOnce() {
        // With mall_foc marking a free item, two taps on addCart must leave a single row of one
        // unit flagged as free.
        Paper.book().write("mall_foc", InfoItemFoc(isItemFoc = true))
        val detail = detail(ProductDetailActivity.getLauncherIntent(app, 103))
        detail.findViewById<View>(R.id.addCart).performClick()
        detail.findViewById<View>(R.id.addCart).performClick()
        val rows = AppDatabase.getDatabase(app).orderEntityDao().getAll()
        assertEquals(listOf(Triple(5003, 1, true)), rows.map { Triple(it.barcodeID, it.orderQuality, it.isErkeFoc) })
    }

    @Test
    fun productDetailAddsTheChosenSizeWithinItsStock() {
        val detail = detail(ProductDetailActivity.getLauncherIntent(app, 105))
        val original = detail.findViewById<TextView>(R.id.tvOriginalPrice)
        // A visible original price drawn with the strike-through flag sits beside the 8,000 Ks
        // current price.
        assertEquals(View.VISIBLE, original.visibility)
        assertTrue(original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("8,000 Ks", detail.findViewById<TextView>(R.id.tvCurrentPrice).text.toString())

        val colors = detail.findViewById<RecyclerView>(R.id.recColor)
        val sizes = detail.findViewById<RecyclerView>(R.id.recSize)
        assertEquals(2, colors.adapter!!.itemCount)
        // After the second color and second size are chosen, quantity starts at 1 and minus is
        // refused. The first plus raises it to 2, and the second is refused with Refilling.
        // addCart therefore stores barcode 5014 with 2 units in size L, and the order count shows
        // 2.
        colors.itemAt(1).performClick()
        sizes.itemAt(1).performClick()
        detail.findViewById<View>(R.id.imgMinus).performClick()
        assertEquals("At least One Order!", lastToast())
        detail.findViewById<View>(R.id.imgPlus).performClick()
        detail.findViewById<View>(R.id.imgPlus).performClick()
        assertEquals("Refilling", lastToast())
        detail.findViewById<View>(R.id.addCart).performClick()
        assertEquals("Product add success!!", lastToast())
        val rows = AppDatabase.getDatabase(app).orderEntityDao().getAll()
        assertEquals(listOf(Triple(5014, 2, "L")), rows.map { Triple(it.barcodeID, it.orderQuality, it.size) })
        assertEquals("2", detail.findViewById<TextView>(R.id.tvOrderCount).text.toString())
    }
}
