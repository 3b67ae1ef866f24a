/*
 * Runs a two-step form for either registration or password reset. In the first step the user picks
 * phone or email, and getOTP checks the input and asks RegistrationViewModel for a code. A status
 * of 1 makes onBind show the OTP field, and the OTP field's text watcher then switches between the
 * password step (onVisible) and the OTP button (onGone). onRegister sends the contact, password,
 * mode and OTP, and a returned user is stored in Paper under "mall_user" before MainActivity
 * opens. While the screen is resumed, a local "malls_otp" broadcast fills the OTP field.
 */
package com.fensaria.a360malls.ui.register

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivityOld : BaseActivity() {
    private lateinit var viewModel: RegistrationViewModel
    // Starts as "phone" and is changed only by the radio group; getOTP and onRegister both read it
    // to decide which input supplies the contact value.
    private var registerBy="phone"
    // The dialog is created lazily on first use, after the activity exists, and cannot be
    // cancelled by the user while a request is running.
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }


    companion object {
        /**
         * This flag sits in the companion object, so every instance shares it; getLauncherIntent
         * sets it, and onCreate falls back to it when the intent has no extra.
         */
        private var ISFORGET: Boolean = false
        fun getLauncherIntent(context: Context, isForget: Boolean = false): Intent {
            ISFORGET = isForget
            return Intent(context, RegisterActivityOld::class.java).putExtra("is_forget", isForget)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The "is_forget" extra wins when present; otherwise the last value set by
        // getLauncherIntent is kept.
        ISFORGET = intent.getBooleanExtra("is_forget", ISFORGET)

        // Reset mode hides the name input, matching getOTP, which skips name checking in that
        // mode.
        if (ISFORGET) {
            textInputName.visibility = View.GONE
            tvRegister.text = resources.getString(R.string.forget_password)
        } else {
            tvRegister.text = resources.getString(R.string.registration)
        }
        viewModel = ViewModelProvider(this)[RegistrationViewModel::class.java]


        linkLogin.setOnClickListener {
            startActivity(LoginActivity.getLauncherIntent(this))
        }


        initialize()
    }

    private fun initialize() {
        // The phone input starts visible to match the default registerBy of "phone".
        textInputMobile.visibility = View.VISIBLE
        radGLogin.setOnCheckedChangeListener { _, _ ->
            try {
                // The checked id is read from the group rather than from the listener arguments;
                // any id other than the two buttons only shows a toast and leaves registerBy
                // unchanged.
                when (radGLogin.checkedRadioButtonId) {
                    R.id.radBPhone -> {
                        textInputMobile.visibility = View.VISIBLE
                        textInputEmail.visibility = View.GONE
                        registerBy="phone"
                    }
                    R.id.radBEmail -> {
                        textInputEmail.visibility = View.VISIBLE
                        textInputMobile.visibility = View.GONE
                        registerBy="email"
                    }
                    else -> {
                        showToastMessage("something wrong")
                    }
                }
            } catch (e: Exception) {
                println(e)
            }
        }

        btnOTP.setOnClickListener {
            getOTP()
        }
        btnRegister.setOnClickListener {
            onRegister()
        }

    }

    // Every field is checked before deciding, so all errors show at once and the last failing
    // field keeps focus; isValid gathers the failures.
    private fun getOTP() {
        var name = ""
        var value = ""
        var isValid = true
        if (!ISFORGET) {
            name = edtName.text.toString().trim()
            if (name.isBlank()) {
                edtName.error = "Name field is required."
                edtName.requestFocus()
                isValid = false
            } else {
                edtName.error = null
            }
        }

        if (registerBy == "phone") {
            value = edtPhoneNo.text.toString().trim()
            if (value.isBlank()) {
                edtPhoneNo.error = "Phone no field is required."
                edtPhoneNo.requestFocus()
                isValid = false
            } else {
                // The phone number must be at least 8 characters after trimming; for example,
                // "1234567" has 7 characters and fails with the same message as an empty field.
                if (value.length >= 8) {
                    edtPhoneNo.error = null
                } else {
                    edtPhoneNo.error = "Phone no field is required."
                    edtPhoneNo.requestFocus()
                    isValid = false
                }
            }
        }
        // Email is only checked for being non-blank.
        if (registerBy == "email") {
            value = edtEmail.text.toString().trim()
            if (value.isBlank()) {
                edtEmail.error = "Email field is required."
                edtEmail.requestFocus()
                isValid = false
            } else {
                edtEmail.error = null
            }
        }


        if (isValid) {
            // In forget-password mode the phone/email is also sent as the name
            val tag=if(ISFORGET){
                name = value
                "forget-password"
            }else{
                "register"
            }
            progress.show()
            // The two lambdas are the success and failure callbacks, and each dismisses the dialog
            // only if it is still showing.
            viewModel.getOTPCode(name,value,registerBy,tag,
                { response ->
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    // Only status 1 moves to the OTP step; any other status shows the server
                    // message and leaves the OTP field hidden.
                    if (response.status == 1) {
                        onBind(response)
                    } else {
                        showToastMessage(response.message)
                    }



                },
                { throwable ->
                    if (progress.isShowing) {
                        progress.dismiss()
                    }

                    showToastMessage(throwable.localizedMessage)
                })
        }
    }

    override fun onResume() {
        // The receiver is registered only between onResume and onPause, so an OTP broadcast sent
        // while the screen is paused does not reach this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("malls_otp"))
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("malls_otp", ignoreCase = true)) {
                val message = intent.getStringExtra("malls_message")
                edtOTP.setText(message)
            }
        }
    }

    // Each call adds another TextWatcher to edtOTP; the response argument is not read here.
    private fun onBind(response: ResultResponse) {
        textInputOtp.visibility = View.VISIBLE
        if (progress.isShowing) {
            progress.dismiss()
        }
        showToastMessage("Please set OTP Code")
        edtOTP.requestFocus()
        edtOTP.isCursorVisible = true
        edtOTP.isClickable = true
        edtOTP.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Text longer than 5 characters shows the password step; for example, a 6-character
            // code such as "123456" shows it, and deleting back to 5 characters hides it and
            // brings back the OTP button.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // The server checks the code with the registration.
                    if (s.length > 5) {
                        onVisible()
                    } else {
                        onGone()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    // The mode string is worked out again from ISFORGET, so it matches the tag that getOTP sent.
    private fun onRegister() {
        val typeOfRegister=if (ISFORGET){
            "forget-password"
        }else{
            "register"
        }

        val password = edtPassword.text.toString().trim()
        var isValid = true
        if (password.isBlank()) {
            edtPassword.error = "Password field is required."
            edtPassword.requestFocus()
            isValid = false
        } else {
            // The password needs at least 6 characters after trimming; "abc12" fails.
            if (password.length >= 6) {
                edtPassword.error = null
            } else {
                edtPassword.error = "Must have six digit number or above"
                edtPassword.requestFocus()
                isValid = false
            }
        }
        val confirmPassword = edtConfirmPassword.text.toString().trim()
        if (confirmPassword.isBlank()) {
            edtConfirmPassword.error = "Confirm Password field is required."
            edtConfirmPassword.requestFocus()
            isValid = false
        } else {
            edtConfirmPassword.error = null
        }
        if (isValid) {
            // Passwords are compared only after both fields pass their checks; a mismatch shows a
            // toast and focuses the confirm field.
            if (password == confirmPassword) {
                // The contact is read again from whichever input is selected now, so switching the
                // radio group after the OTP step changes what is sent.
                val emailPhoneNo = if (registerBy == "phone") {
                    edtPhoneNo.text.toString().trim()
                } else {
                    edtEmail.text.toString().trim()
                }
                progress.show()
                viewModel.onRegistration(emailPhoneNo,
                    password,
                    registerBy,
                    typeOfRegister,
                    edtOTP.text.toString(),
                { response ->
                    progress.dismiss()
                    showToastMessage(response.message)
                    // The user is stored and navigation happens only when infoUser is not null;
                    // otherwise only the toast appears and the screen stays open.
                    response.infoUser?.let {
                        // The old entry is deleted before the new user is written under the same
                        // key.
                        Paper.book().delete("mall_user")
                        Paper.book().write("mall_user", response.infoUser)
                        startActivity(MainActivity.getLauncherIntent(this))
                        finish()
                    }
                },
                { throwable ->
                    progress.dismiss()
                    showToastMessage(throwable.localizedMessage)
                })
            } else {
                showToastMessage("Password does not match!!")
                edtConfirmPassword.requestFocus()
            }
        }
    }

    // This returns the form to the OTP-request state by hiding the password inputs and the
    // register button.
    private fun onGone() {
        textInputCPassword.visibility = View.GONE
        textInputPassword.visibility = View.GONE
        btnRegister.visibility = View.GONE
        btnOTP.visibility = View.VISIBLE
    }

    private fun onVisible() {
        if (ISFORGET) {
            // In reset mode the register button is relabelled, while the same onRegister handler
            // still runs.
            btnRegister.text = "Forgot Password"
        }
        textInputPassword.visibility = View.VISIBLE
        textInputCPassword.visibility = View.VISIBLE
        btnRegister.visibility = View.VISIBLE
        btnOTP.visibility = View.GONE
    }

}
