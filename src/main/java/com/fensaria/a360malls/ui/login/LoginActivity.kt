/*
 * Shows a phone-and-password sign-in screen, with links to the register screen in its normal form
 * and its forgot-password form. A tap on the login button checks both fields locally, then hands
 * them to LoginViewModel. Both of the model's callbacks close the blocking progress dialog. When
 * the status is 1 and a user profile is present, the profile is stored under the "mall_user" key
 * with Paper and the main screen replaces this one.
 */
package com.fensaria.a360malls.ui.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.register.RegisterActivity
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginViewModel
    // Created on first use and made non-cancelable, so it stays up while the request is pending;
    // only the two login callbacks dismiss it.
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }
    
    companion object {
        fun getLauncherIntent(context: Context): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // ViewModelProvider scopes the model to this activity, so it survives configuration
        // changes and its onCleared runs only when the activity finishes for good.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        btnLogin.setOnClickListener {
            onLogin()
        }

        linkRegister.setOnClickListener {
            startActivity(
                RegisterActivity.getLauncherIntent(
                    this
                )
            )
        }

        // Opens the same register screen as the link above, with true passed as its second
        // argument.
        linkForget.setOnClickListener {
            startActivity(
                RegisterActivity.getLauncherIntent(
                    this,
                    true
                )
            )
        }

        tvVersion.text = "version - 3.7"

    }

    // Returns true only when Play services report SUCCESS; any other status shows an "error" toast
    // and returns false.
    private fun checkGooglePlayServices(): Boolean {
        val status =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        return if (status != ConnectionResult.SUCCESS) {
            showToastMessage("error")
            false
        } else {
            showToastMessage("Google play services updated")
            true
        }
    }


    // Both fields are checked even after the first fails, so each shows its own error; focus ends
    // on the last failing field, which is password when both are blank.
    private fun onLogin() {

        val phoneNo = edtPhoneNo.text.toString().trim()
        var chkForm = true

        if (phoneNo.isBlank()) {
            edtPhoneNo.error = "Phone no field is required."
            edtPhoneNo.requestFocus()
            chkForm = false
        } else {
            edtPhoneNo.error = null
        }

        val password = edtPassword.text.toString().trim()

        if (password.isBlank()) {
            edtPassword.error = "Password field is required."
            edtPassword.requestFocus()
            chkForm = false
        } else {
            edtPassword.error = null
        }

        // The request is sent only when both trimmed fields are non-blank.
        if (chkForm) {
            progress.show()
            viewModel.onLogin(phoneNo, password, { response ->
                progress.dismiss()
                // Success needs both status 1 and a non-null infoUser; with status 1 but a null
                // infoUser, the dialog closes and nothing else happens.
                if (response.status == 1) {
                    response.infoUser?.let { userProfile ->
                        Paper.book().delete("mall_user")
                        Paper.book().write("mall_user", userProfile)

                        showToastMessage(response.message)
                        // Passing 0 adds no task-clearing flags and opens the home tab; finish
                        // then takes the login screen off the back stack.
                        startActivity(
                            MainActivity.getLauncherIntent(
                                this,
                                0
                            )
                        )
                        finish()
                    }
                } else {
                    showToastMessage(response.message)
                }
            }, {
                // Network and parsing errors arrive here, and the throwable's localized message is
                // shown as a toast.
                progress.dismiss()
                showToastMessage(it.localizedMessage)
            })
        }

    }

}
