/*
 * Shows the signed-in user's order history for one status filter, with the screen title and filter
 * taken from the launch intent. onCreate sets up the filter, the title, the view model and the
 * row-click routing. onResume then reloads the stored member user each time the screen becomes
 * visible. If that user has an ID, the list is fetched through the view model and handed to the
 * adapter; otherwise the login screen may be opened. Tapping a row opens the payment screen for
 * orders waiting on payment and the detail screen for every other status.
 */
package com.fensaria.a360malls.ui.orderhistory

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoOrderHistory
import com.fensaria.a360malls.ui.checkout.availableproduct.AvailableProductUatActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.orderhistory.orderhistorydetail.OrderHistoryDetailActivity
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_order_history_list.*

class OrderHistoryListActivity : BaseActivity() {

    // Copied from the stored user's ID before each fetch, and stays 0 until a user with an ID has
    // been read.
    private var userID: Int = 0
    private lateinit var viewModel: OrderHistoryListViewModel
    private val orderHistoryListAdapter: OrderHistoryListAdapter by lazy { OrderHistoryListAdapter() }
    // Created on first use and made non-cancelable so it cannot be dismissed mid-request; both
    // request callbacks hide it.
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }
    // Assigned on every resume; the detail route reads its userID, and rows exist only after a
    // fetch that followed this assignment.
    private lateinit var infoMemberUser: InfoMemberUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history_list)
        // Intent extras win; when an extra is missing, the companion value set by
        // getLauncherIntent or an earlier launch is kept.
        STATUS = intent.getStringExtra("status") ?: STATUS
        TITLE = intent.getStringExtra("title") ?: TITLE
        viewModel = ViewModelProvider(this).get(OrderHistoryListViewModel::class.java)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = TITLE
        initialize()
    }

    private fun initialize() {
        // The adapter starts empty and shows rows only after getOrderHistory supplies them.
        recCategory.adapter = orderHistoryListAdapter

        orderHistoryListAdapter.onClickListener = {
            when {
                // Exact text match, so only "Payment Waiting" goes to the payment screen with
                // orderID, slipNo and orderType; any other or null status goes to the detail
                // screen, and each !! throws if the server left that field null.
                it.orderStatus == "Payment Waiting" -> {
                    startActivity(
                        AvailableProductUatActivity.getLauncherIntent(
                            this,
                            it.orderID!!,
                            true,
                            it.slipNo!!,
                            it.orderType!!
                        )
                    )
                }
                else -> {
                    startActivity(
                        OrderHistoryDetailActivity.getLauncherIntent(
                            this,
                            it.orderID!!,
                            it.isCancel!!,
                            infoMemberUser.userID!!,
                            STATUS,
                            it.orderDate!!
                        )
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Runs after onCreate and again on every return to the screen, so the list is refetched and a
    // login made elsewhere takes effect.
    override fun onResume() {
        super.onResume()
        getUserID()
    }

    private fun getUserID() {
        // Reads the "mall_user" entry, falling back to a blank InfoMemberUser when nothing is
        // stored.
        infoMemberUser = Paper.book().read(
            "mall_user",
            InfoMemberUser()
        )!!

        when {
            // Without an ID, login opens only if the user name is also null or empty; with a name
            // but no ID, nothing is fetched and the shown rows stay.
            infoMemberUser.userID == null -> {
                if (infoMemberUser.userName.isNullOrEmpty()) {
                    startActivity(LoginActivity.getLauncherIntent(this))
                }
            }
            else -> {
                userID = infoMemberUser.userID!!
                getOrderHistory()
            }
        }
    }

    private fun getOrderHistory() {
        // Shown before the request starts; both the success and the failure callbacks hide it.
        progress.show()
        viewModel.getOrderHistoryList(userID, STATUS, { it ->
            progress.hide()
            val infoOrderHistory = it.infoOrderHistory
            if (!infoOrderHistory.isNullOrEmpty()) {
                orderHistoryListAdapter.setItems(infoOrderHistory)
            } else {
                // A null or empty list shows the server message and clears previously shown rows.
                orderHistoryListAdapter.setItems(emptyList())
                showToastMessage(it.message)
            }
        }, {
            // On a network or parsing error, the rows already shown stay and only the error's
            // message appears.
            progress.hide()
            showToastMessage(it.localizedMessage)
        })
    }

    companion object {
        /**
         * Shared by every instance of this activity, so the latest launch's values apply to all of
         * them.
         */
        private var STATUS: String = ""
        private var TITLE: String = ""

        // Status filter and title are kept in the companion, and in the intent's extras for a
        // restored screen
        fun getLauncherIntent(
            context: Context,
            myCancel: String = "",
            title: String,
        ) = Intent(context, OrderHistoryListActivity::class.java).apply {
            // Set when the intent is built, and again from its extras when the activity starts.
            STATUS = myCancel
            TITLE = title
            // These keys match the ones read back in onCreate.
            putExtra("status", myCancel).putExtra("title", title)
        }
    }
}
