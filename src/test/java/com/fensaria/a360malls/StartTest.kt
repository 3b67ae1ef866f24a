/*
 * Runs the app's start-up in Robolectric against the local test server and checks which screen or
 * dialog the splash leads to. The first four tests launch the splash, let its delayed main-thread
 * work run, and then read the intent it started or the dialog it showed. The shop settings on the
 * server choose the path: an open or closed shop, or a newer version. The last test writes a
 * version-2 database file by hand and checks that the app's database layer still reads the cart
 * row from it.
 */
package com.fensaria.a360malls

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.splash.ShopConditionActivity
import com.fensaria.a360malls.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @After
    fun restoreSettings() {
        // A setting that a test changes stays changed until it is put back here, so each later
        // test starts with version 3.7 and an open shop.
        server.shop.settings().addProperty("version", "3.7")
        server.shop.settings().addProperty("is_open", true)
    }

    private fun launchSplash(grant: Boolean = true): SplashActivity {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idleFor moves the main looper's clock three seconds ahead and runs the posts that fall
        // due in that time, so work the splash delays by up to three seconds has run before the
        // test looks at what it did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return splash
    }

    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun splashReachesHomeWithTheServersSections() {
        val splash = launchSplash()
        var started: Intent? = null
        // nextStartedActivity takes the intent off the queue, so it is kept in started, because a
        // second call would not return it again.
        waitFor("MainActivity") { started = shadowOf(splash).nextStartedActivity; started != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val sections = main.findViewById<RecyclerView>(R.id.rec_parent)
        // The adapter fills only after the home reply arrives, so the count is polled rather than
        // read once.
        waitFor("home sections") { sections.adapter!!.itemCount == 5 }
    }

    @Test
    fun closedShopShowsTheClosedPage() {
        server.shop.settings().addProperty("is_open", false)
        val splash = launchSplash()
        var started: Intent? = null
        waitFor("ShopConditionActivity") { started = shadowOf(splash).nextStartedActivity; started != null }
        assertEquals(ShopConditionActivity::class.java.name, started!!.component!!.className)
        val page = Robolectric.buildActivity(ShopConditionActivity::class.java, started).setup().get()
        assertEquals("http://127.0.0.1:8089/closed.html",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.webVShopStatus)).lastLoadedUrl)
    }

    @Test
    fun newerVersionAsksForTheUpdateAndGoesNoFurther() {
        // 3.10 is newer than 3.7 only when the parts are compared as numbers (10 > 7); as text,
        // "3.10" sorts before "3.7". This value therefore tells a comparison by numbers apart from
        // a comparison by text.
        server.shop.settings().addProperty("version", "3.10")
        val splash = launchSplash()
        waitFor("update dialog") { dialogMessage()?.contains("update") == true }
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun deniedPermissionAsksAgainInsteadOfGoingOn() {
        val splash = launchSplash(grant = false)
        val request = shadowOf(splash).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, given for both storage permissions.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        waitFor("permission dialog") { dialogMessage() == "You must be allow permission!" }
        // The looper is drained again and again for two real seconds, so a start posted late from
        // another thread would still be seen; idle() runs only what is already due and does not
        // move the clock.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(splash).nextStartedActivity
            assertTrue(next?.component?.className != MainActivity::class.java.name)
            Thread.sleep(20)
        }
    }

    @Test
    fun aCartSavedByTheSecondVersionSurvivesTheUpgrade() {
        val app = RuntimeEnvironment.getApplication()
        app.openOrCreateDatabase("malls", 0, null).use { db ->
            db.execSQL("CREATE TABLE info_order (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `productID` INTEGER, `productName` TEXT NOT NULL, " +
                "`productImage` TEXT NOT NULL, `barcodeID` INTEGER NOT NULL, `stockQty` INTEGER NOT NULL, `orderQuality` INTEGER NOT NULL, " +
                "`salePrice` INTEGER NOT NULL, `isColor` INTEGER NOT NULL, `isSize` INTEGER NOT NULL, `color` TEXT NOT NULL, " +
                "`size` TEXT NOT NULL, `isDeliveryFree` INTEGER NOT NULL, `isFresh` INTEGER NOT NULL, `createdDate` TEXT NOT NULL)")
            db.execSQL("CREATE TABLE info_product (`productID` INTEGER, `product_name` TEXT NOT NULL, `created_time` TEXT NOT NULL, PRIMARY KEY(`productID`))")
            db.execSQL("INSERT INTO info_order (productID, productName, productImage, barcodeID, stockQty, orderQuality, salePrice, " +
                "isColor, isSize, color, size, isDeliveryFree, isFresh, createdDate) VALUES (?, ?, '', ?, ?, ?, ?, 0, 0, '', '', 0, 0, '')",
                arrayOf(101, "Jasmine Rice 5kg", 5001, 20, 2, 12000))
            // Setting the version marks the file as schema version 2, so opening it through
            // AppDatabase must bring it up from that version.
            db.version = 2
        }
        val rows = AppDatabase.getDatabase(app).orderEntityDao().getAll()
        // Barcode 5001 and quantity 2 must survive the upgrade, and isErkeFoc must come out false,
        // since the version-2 table has no column for it.
        assertEquals(listOf(Triple(5001, 2, false)), rows.map { Triple(it.barcodeID, it.orderQuality, it.isErkeFoc) })
    }
}
