/*
 * Shows the account screen for either a guest or a logged-in user, depending on the user stored
 * under "mall_user" in Paper. Each card opens its own activity. The screen also keeps the host's
 * badge in step with the count from getOrderQuality. onCreate must run first: it casts the host to
 * MainActivity and builds the view model that onResume reads the count from. Changing the language
 * rewrites "mall_extra" and restarts MainActivity. Logout clears the stored keys and ends the
 * process.
 */
package com.fensaria.a360malls.ui.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.ui.account.changepassword.ChangePasswordActivity
import com.fensaria.a360malls.ui.account.editprofile.EditProfileActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.orderhistory.OrderHistoryListActivity
import com.fensaria.a360malls.ui.register.RegisterActivity
import com.fensaria.a360malls.util.ChangeLanguageDialog
import com.fensaria.a360malls.util.MessageBox
import io.paperdb.Paper
import kotlin.system.exitProcess

class AccountProfileFragment : Fragment(){
    /**
     * Set in onCreate. onOrderCount uses its database.
     */
    private lateinit var viewModel: AccountProfileViewModel
    /**
     * Holds the last value read from getOrderQuality.
     */
    private var storeCount: Int = 0
    /**
     * Set in onCreate. Every handler and badge update dereferences it with !!, so the fragment
     * must be hosted by MainActivity.
     */
    private var mContent: MainActivity? = null

    /**
     * This is an instance method, so a fragment must already exist to call it. It returns a new
     * fragment with no arguments.
     */
    fun newInstance(): AccountProfileFragment {
        return AccountProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast fails if the host activity is not a MainActivity.
        mContent = activity as MainActivity
        viewModel = ViewModelProvider(this, ViewModelFactory(App360Malls.context)).get(AccountProfileViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_account_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() here returns the same view that was just passed in.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Profile"
        initialize()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every return to the screen, so a count changed elsewhere shows up. The
        // query runs on the main thread, which the database allows.
        onOrderCount()
    }

    /**
     * For example, a count of 3 calls setBadge(3). A count of 0 removes the badge only when isNoti
     * is true; otherwise the badge is left as it is.
     */
    private fun onOrderCount() {
        storeCount = viewModel.dao.orderEntityDao().getOrderQuality()
        if (storeCount > 0) {
            mContent!!.setBadge(storeCount)
        } else {
            if (mContent!!.isNoti) {
                mContent!!.removeBadge()
            }
        }
    }

    private fun initialize() {
        // A missing key yields a new InfoMemberUser. A null userID is treated as not logged in.
        val loginUser: InfoMemberUser? = Paper.book().read("mall_user", InfoMemberUser())
        val infoLanguage: InfoLanguage? = Paper.book().read("mall_extra", InfoLanguage())
        val tvCurrentLang = requireView().findViewById<TextView>(R.id.tvCurrentLang)
        // With the default InfoLanguage, currentLanguage may be null and the label shows nothing.
        tvCurrentLang.text = infoLanguage?.currentLanguage

        // The two branches hide opposite sets of cards. Guests keep login, registration and
        // forgot-password. Users keep edit profile, logout, change password, orders and
        // cancellations. Change language shows in both cases.
        if (loginUser?.userID == null) {
            val cvEditProfile = requireView().findViewById<CardView>(R.id.cvEditProfile)
            cvEditProfile.visibility = View.GONE
            val cvLogout = requireView().findViewById<CardView>(R.id.cvLogout)
            cvLogout.visibility = View.GONE
            val cvChangePassword = requireView().findViewById<CardView>(R.id.cvChangePassword)
            cvChangePassword.visibility = View.GONE
            val layOrder = requireView().findViewById<CardView>(R.id.layOrder)
            layOrder.visibility = View.GONE
            val layMyCancel = requireView().findViewById<CardView>(R.id.layMyCancel)
            layMyCancel.visibility = View.GONE
        } else {
            val layRegistration = requireView().findViewById<CardView>(R.id.layRegistration)
            layRegistration.visibility = View.GONE
            val layLogin = requireView().findViewById<CardView>(R.id.layLogin)
            layLogin.visibility = View.GONE
            val cvForgetPassword = requireView().findViewById<CardView >(R.id.cvForgetPassword)
            cvForgetPassword.visibility = View.GONE
        }

        // Listeners are set on every card, even hidden ones; a GONE card cannot be tapped.
        requireView().findViewById<CardView>(R.id.layLogin).setOnClickListener { startActivity(LoginActivity.getLauncherIntent(mContent!!)) }
        requireView().findViewById<CardView>(R.id.cvEditProfile).setOnClickListener { startActivity(EditProfileActivity.getLauncherIntent(mContent!!)) }
        // An empty filter lists all orders; "cancel" lists only cancelled ones.
        requireView().findViewById<CardView>(R.id.layOrder).setOnClickListener { startActivity(
            OrderHistoryListActivity.getLauncherIntent(mContent!!, "", resources.getString(
                R.string.order_history_list))
        ) }
        requireView().findViewById<CardView>(R.id.layMyCancel).setOnClickListener { startActivity(
            OrderHistoryListActivity.getLauncherIntent(mContent!!, "cancel", resources.getString(
                R.string.cancel_history_list))
        ) }
        requireView().findViewById<CardView>(R.id.layRegistration).setOnClickListener { startActivity(RegisterActivity.getLauncherIntent(mContent!!)) }
        requireView().findViewById<CardView>(R.id.cvChangePassword).setOnClickListener { startActivity(ChangePasswordActivity.getLauncherIntent(mContent!!)) }
        // The forgot-password card opens RegisterActivity again, passing true as the extra
        // argument.
        requireView().findViewById<CardView>(R.id.cvForgetPassword).setOnClickListener { startActivity(RegisterActivity.getLauncherIntent(mContent!!, true)) }
        requireView().findViewById<CardView>(R.id.cvChangeLanguage).setOnClickListener { showDialog() }
        requireView().findViewById<CardView>(R.id.cvLogout).setOnClickListener { exitApp() }
    }

    private fun showDialog() {
        ChangeLanguageDialog(mContent!!, ChangeLanguageDialog.OnLanguageListener {
            val infoLanguage = InfoLanguage()
            // Only the exact string "Myanmar" selects "my". Any other choice becomes "en".
            if (it== "Myanmar"){
                infoLanguage.locale="my"
            }else{
                infoLanguage.locale="en"
            }
            infoLanguage.currentLanguage = it
            // Deleting and then writing replaces the whole stored language object.
            Paper.book().delete("mall_extra")
            Paper.book().write("mall_extra", infoLanguage)
            onChange()
        })
            .showDialog()
    }



    /**
     * Only the confirm button clears the four Paper keys, so the next launch starts as a guest
     * with default language settings. finishAffinity closes this task's activities, then
     * exitProcess ends the process.
     */
    private fun exitApp() {
        MessageBox.showConfirmDialog(context, "Are you sure you want to logout?", { _: DialogInterface?, _: Int ->
            Paper.book().delete("mall_user")
            Paper.book().delete("mall_extra")
            Paper.book().delete("mall_address")
            Paper.book().delete("mall_foc")
            ActivityCompat.finishAffinity(mContent!!)
            exitProcess(0)
        }, null)
    }

    private fun onChange() {
        // Recreates the host after the new language is stored, then also starts a new
        // MainActivity.
        mContent!!.recreate()
        startActivity(MainActivity.getLauncherIntent(
            mContent!!))
    }
}
