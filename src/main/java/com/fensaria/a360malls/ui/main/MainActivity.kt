/*
 * Hosts the app's main sections in one frame layout, switched by a bottom navigation bar that can
 * show an order-count badge on one item. The starting section comes from a companion field that
 * getLauncherIntent sets before launch and initialize reads in onCreate. Every switch replaces the
 * fragment and adds the transaction to the back stack. A back press returns to home, and a second
 * press within one second ends the process. The locale is applied before the layout inflates.
 */
package com.fensaria.a360malls.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.ui.account.AccountProfileFragment
import com.fensaria.a360malls.ui.cart.CartListFragment
import com.fensaria.a360malls.ui.category.CategoryFragment
import com.fensaria.a360malls.ui.home.HomeFragment
import com.fensaria.a360malls.ui.promotion.PromotionFragment
import com.fensaria.a360malls.util.language
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    private var selectedFragment: Fragment? = null
    private lateinit var bottomNavigationView: BottomNavigationView
    private var doubleBackToExitPressedOnce = false
    /**
     * True while a badge view is attached to the bar item; setBadge and onPause read it so a badge
     * is removed before another is added or when the screen pauses.
     */
    var isNoti = false

    companion object {
        /**
         * Shared by all instances, so the latest getLauncherIntent call decides the starting tab,
         * even if its intent is never launched.
         */
        private var DEFAULTFRAG = 0
        fun getLauncherIntent(context: Context, defaultFrag: Int = 0): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // Any nonzero tab starts a fresh task: getLauncherIntent(ctx, 2) clears the existing
            // task and opens the cart tab, while 0 leaves the current task in place.
            if (defaultFrag != 0) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            DEFAULTFRAG = defaultFrag
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the inflated layout picks up the
        // updated locale.
        languageChange()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initialize()
    }

    private fun initialize() {
        // Milliseconds are truncated to whole seconds, and the value is only logged.
        var timeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
        Log.e("timeStamp","timeStamp : "+timeStamp)

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Home reuses the single HomeFragment instance through onChange, while every other tab
        // creates a new fragment each time it is picked. Returning true lets the bar mark the
        // tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            var fragment: Fragment? = null
            when (item.itemId) {
                R.id.item_home -> onChange(selectedFragment!!)
                R.id.item_promotion -> fragment = PromotionFragment().newInstance()
                R.id.item_category -> fragment = CategoryFragment().newInstance()
                R.id.item_cart -> fragment = CartListFragment().newInstance()
                R.id.item_profile -> fragment = AccountProfileFragment().newInstance()
            }
            if (fragment != null) {
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.frame_layout, fragment)
                // If the state was already saved, the switch is still applied, though it may be
                // lost on restore.
                ft.addToBackStack(null)
                if (supportFragmentManager.isStateSaved) ft.commitAllowingStateLoss() else ft.commit()
            }
            true
        }
        // Created once here, so the home tab and the back button later show this same instance.
        selectedFragment = HomeFragment().newInstance()
        // A value of 2 opens the cart and checks its item, and 3 opens the profile; 0 or any other
        // value opens home without changing the checked item.
        when (DEFAULTFRAG) {
            0 -> {
                onChange(selectedFragment!!)
            }
            2 -> {
                onChange(CartListFragment().newInstance(), R.id.item_cart)
            }
            3 -> {
                onChange(AccountProfileFragment().newInstance(), R.id.item_profile)
            }
            else -> {
                onChange(selectedFragment!!)
            }
        }
    }

    fun onChange(selectedFragment: Fragment, selectedID: Int = 0) {
        // With the default 0, no menu item matches, so the highlighted tab is left unchanged.
        // Checking the item does not run the tab listener, which would add a second fragment.
        bottomNavigationView.menu.findItem(selectedID)?.isChecked = true
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_layout, selectedFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onPause() {
        super.onPause()
        if (isNoti) removeBadge()
    }

    /**
     * Removes any current badge before adding one, so only one badge shows; the count is shown as
     * given, so 0 appears as "0".
     */
    fun setBadge(orderCount: Int = 0) {
        if (isNoti) {
            removeBadge()
            onBadge(orderCount)
        } else {
            onBadge(orderCount)
        }
    }

    /**
     * The bar's first child is cast to its menu view, and the inflated badge is appended as the
     * last child of the menu item at index 3.
     */
    private fun onBadge(orderCount: Int = 0) {
        val bottomNavigationMenuView: BottomNavigationMenuView =
            bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val cartItem: View = bottomNavigationMenuView.getChildAt(3)
        val itemView: BottomNavigationItemView = cartItem as BottomNavigationItemView
        val badge: View = LayoutInflater.from(this)
                .inflate(R.layout.notification_badge, bottomNavigationMenuView, false)
        val text = badge.findViewById<TextView>(R.id.badge)
        text.text = orderCount.toString()
        itemView.addView(badge)
        isNoti = true
    }

    /**
     * Removes the child at index 2 of the same menu item, where this code expects the onBadge view
     * to be. The orderCount argument is not read.
     */
    fun removeBadge(orderCount: Int = 0) {
        val bottomNavigationMenuView: BottomNavigationMenuView =
            bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val cartItem: View = bottomNavigationMenuView.getChildAt(3)
        val itemView: BottomNavigationItemView = cartItem as BottomNavigationItemView
        itemView.removeViewAt(2)
        isNoti = false
    }

    /**
     * The first press shows home, checks its item and opens a one-second window. A second press
     * inside that window finishes the activity and exits the process with status 0.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            exitProcess(0)
        }

        onChange(selectedFragment!!, R.id.item_home)

        doubleBackToExitPressedOnce = true

        // The Handler is made on the main thread, so the reset also runs there, 1000 ms later.
        Handler().postDelayed({
            doubleBackToExitPressedOnce = false
        }, 1000)
    }

    private fun languageChange() {
        // Sets the locale on this activity's Resources configuration, which later resource lookups
        // use.
        val locale = Locale(language)
        val resources = this.resources
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)

    }

}
