/*
 * Runs one screen for both sign-up and password reset, chosen by the shared ISFORGET flag. The
 * user validates a name and a phone number or email, then asks the view model for a one-time code.
 * SMS User Consent can fill in that code from an incoming message. Typing six or more characters
 * of the code reveals the password fields and the submit button. Submitting sends the contact,
 * password, mode and code, and a returned user is written to Paper before MainActivity opens.
 */
package com.fensaria.a360malls.ui.register

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.textfield.TextInputLayout
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.SmsBroadcastReceiver
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper

class RegisterActivity : BaseActivity() {

    /**
     * Either "phone" or "email". getOTP and onRegister use it to pick the contact field, and it is
     * also sent to the server. It starts as "phone" to match initialize, which shows the mobile
     * field first.
     */
    private var registerBy: String = "phone"
    var mSmsBroadcastReceiver: SmsBroadcastReceiver? = null
    private lateinit var viewModel: RegistrationViewModel

    /**
     * Created lazily on first show. It is not cancelable, so the user cannot dismiss it while a
     * request is still running, and only the request callbacks close it.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    companion object {
        /**
         * Lives in the companion, so every instance of this activity shares it. getLauncherIntent
         * sets it, and onCreate sets it again from the intent extra.
         */
        private var ISFORGET: Boolean = false
        /**
         * Sets the shared flag and puts the same value in the "is_forget" extra, so both sources
         * agree when the activity starts.
         */
        fun getLauncherIntent(context: Context, isForget: Boolean = false): Intent {
            Intent(context, RegisterActivity::class.java).apply {
                ISFORGET = isForget
                return putExtra("is_forget", isForget)
            }
        }
    }

    /**
     * Registered as a field initializer because a result launcher must be registered before the
     * activity reaches STARTED. It receives the outcome of the SMS consent screen.
     */
    private val getResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        {
            if (it.resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK carries the message text. If the user denies consent, nothing is
                // filled in.
                val message = it.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The extra takes priority, and the current shared value is the fallback. This decides
        // which title is shown, whether the name field appears, and which auth string is sent
        // later.
        ISFORGET = intent.getBooleanExtra("is_forget", ISFORGET)
        startSmsUserConsent()
        if (ISFORGET) {
            findViewById<TextInputLayout>(R.id.textInputName).visibility = View.GONE
            findViewById<TextView>(R.id.tvRegister).setText(resources.getString(R.string.forget_password))
        } else
            findViewById<TextView>(R.id.tvRegister).setText(resources.getString(R.string.registration))

        // ViewModelProvider keeps the same RegistrationViewModel across configuration changes of
        // this activity.
        viewModel = ViewModelProvider(this).get(RegistrationViewModel::class.java)
        findViewById<TextView>(R.id.linkLogin).setOnClickListener {
            startActivity(
                LoginActivity.getLauncherIntent(
                    this
                )
            )
        }
        initialize()
    }

    /**
     * Passing null asks Play services to watch for the next matching SMS from any sender. The
     * receiver registered in onStart gets the result as a broadcast, and both listeners here are
     * empty.
     */
    private fun startSmsUserConsent() {
        val client = SmsRetriever.getClient(this)
        client.startSmsUserConsent(null).addOnSuccessListener {

        }.addOnFailureListener {

        }
    }

    /**
     * A new receiver is created on every start, and onStop unregisters it, so a receiver is only
     * registered while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, and this
     * catch absorbs it.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (mSmsBroadcastReceiver != null) {
                unregisterReceiver(mSmsBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * onStop has usually unregistered the receiver already, so this call normally throws and the
     * catch swallows the exception.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mSmsBroadcastReceiver != null) {
                unregisterReceiver(mSmsBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    // Listens for the SMS consent intent and launches it so the OTP can be read from the message
    private fun registerBroadcastReceiver() {
        // Each call replaces the field, so onStop and onDestroy always unregister the receiver
        // from the latest start.
        mSmsBroadcastReceiver =
            SmsBroadcastReceiver()
        mSmsBroadcastReceiver!!.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    getResult.launch(intent)
                }

                override fun onFailure() {
                }
            }
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Requiring SmsRetriever.SEND_PERMISSION means only a sender that holds that permission,
        // such as Play services, can deliver this broadcast.
        registerReceiver(mSmsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    private fun getOtpFromMessage(message: String?) {
        // Removes every run of non-digits, so all digits in the message are joined together. For
        // example, "Your code is 482913." becomes "482913". Setting the text also fires the OTP
        // TextWatcher once onBind has attached it.
        val otp = message?.replace("\\D+".toRegex(), "")
        findViewById<EditText>(R.id.edtOTP).setText(otp)
    }

    private fun initialize() {
        // The mobile field is shown by default because registerBy starts as "phone".
        findViewById<TextInputLayout>(R.id.textInputMobile).visibility = View.VISIBLE
        findViewById<RadioGroup>(R.id.radGLogin).setOnCheckedChangeListener { _, _ ->
            try {
                // Reads the current checked id from the group instead of the listener arguments.
                // Clearing the selection gives -1, which falls into the else branch.
                when (findViewById<RadioGroup>(R.id.radGLogin).checkedRadioButtonId) {
                    R.id.radBPhone -> {
                        findViewById<TextInputLayout>(R.id.textInputMobile).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.textInputEmail).visibility = View.GONE
                        registerBy = "phone"
                    }
                    R.id.radBEmail -> {
                        findViewById<TextInputLayout>(R.id.textInputEmail).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.textInputMobile).visibility = View.GONE
                        registerBy = "email"
                    }
                    else -> {
                        showToastMessage("something wrong")
                    }
                }
            } catch (ex: Exception) {
                println(ex)
            }
        }

        findViewById<AppCompatButton>(R.id.btnOTP).setOnClickListener {
            getOTP()
        }
        findViewById<AppCompatButton>(R.id.btnRegister).setOnClickListener {
            onRegister()
        }
    }

    private fun getOTP() {
        var isValid = true
        var name = ""
        if (!ISFORGET) {
            name = findViewById<EditText>(R.id.edtName).text.toString().trim()
            if (name.isBlank()) {
                findViewById<EditText>(R.id.edtName).error = "Name field is required."
                findViewById<EditText>(R.id.edtName).requestFocus()
                isValid = false
            } else
                findViewById<EditText>(R.id.edtName).error = null
        }
        var contact = ""
        // The phone and email branches are independent checks, but registerBy only ever holds one
        // of the two values, so exactly one of them runs.
        if (registerBy.equals("phone")) {
            contact = findViewById<EditText>(R.id.edtPhoneNo).text.toString().trim()
            if (contact.isBlank()) {
                findViewById<EditText>(R.id.edtPhoneNo).error = "Phone no field is required."
                findViewById<EditText>(R.id.edtPhoneNo).requestFocus()
                isValid = false
            } else if (contact.length < 8) {
                findViewById<EditText>(R.id.edtPhoneNo).error = "Phone no field is required."
                findViewById<EditText>(R.id.edtPhoneNo).requestFocus()
                isValid = false
            } else
                findViewById<EditText>(R.id.edtPhoneNo).error = null

        }
        if (registerBy.equals("email")) {
            contact = findViewById<EditText>(R.id.edtEmail).text.toString().trim()
            if (contact.isBlank()) {
                findViewById<EditText>(R.id.edtEmail).error = "Email field is required."
                findViewById<EditText>(R.id.edtEmail).requestFocus()
                isValid = false
            } else
                findViewById<EditText>(R.id.edtEmail).error = null
        }

        // All fields are checked before returning, so every invalid field shows its error. Focus
        // ends on the last invalid field that was checked.
        if (!isValid) return

        var auth = "register"
        // In reset mode no name is entered, so the contact is sent in the name slot, and the auth
        // string switches the server action.
        if (ISFORGET) {
            name = contact
            auth = "forget-password"
        }

        progress.show()
        // Both callbacks close the dialog. A response counts as success only when status is 1; any
        // other status shows the server message, and the OTP field stays hidden.
        viewModel.getOTPCode(
            name,
            contact,
            registerBy,
            auth,
            onSuccess = {
                if (progress.isShowing) progress.dismiss()
                if (it.status == 1) onBind(it) else
                    showToastMessage(it.message)
            },
            onFailed = {
                if (progress.isShowing) progress.dismiss()
                showToastMessage(it.localizedMessage)
            }
        )
    }

    /**
     * Runs after the server accepts the code request. It shows the OTP field and attaches a
     * watcher that switches between the OTP button and the password section. Every successful
     * request attaches one more watcher.
     */
    private fun onBind(response: ResultResponse) {
        findViewById<TextInputLayout>(R.id.textInputOtp).visibility = View.VISIBLE
        if (progress.isShowing) progress.dismiss()
        showToastMessage("Please set OTP Code")
        findViewById<EditText>(R.id.edtOTP).requestFocus()
        findViewById<EditText>(R.id.edtOTP).isCursorVisible = true
        findViewById<EditText>(R.id.edtOTP).isClickable = true
        findViewById<EditText>(R.id.edtOTP).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Six or more characters show the password section, and fewer hide it again. For
            // example, "12345" keeps the OTP button, and "123456" shows the register button.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // The server checks the code with the registration.
                    if (text?.length!! > 5) {
                        onVisible()
                    } else {
                        onGone()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }

    /**
     * Only reachable after onVisible has shown btnRegister, which means the OTP field holds six or
     * more characters.
     */
    private fun onRegister() {
        var isValid: Boolean = true
        val password: String =
            findViewById<EditText>(R.id.edtPassword).text.toString().trim()
        if (password.isBlank()) {
            findViewById<EditText>(R.id.edtPassword).error = "Password field is required."
            findViewById<EditText>(R.id.edtPassword).requestFocus()
            isValid = false
        } else if (password.length < 6) {
            findViewById<EditText>(R.id.edtPassword).error = "Must have six digit number or above"
            findViewById<EditText>(R.id.edtPassword).requestFocus()
            isValid = false
        } else {
            findViewById<EditText>(R.id.edtPassword).error = null
        }

        val confirmPassword: String =
            findViewById<EditText>(R.id.edtConfirmPassword).text.toString().trim()
        // The confirmation field only has to be non-empty here. Its length is not checked, because
        // the equality test below covers it.
        if (confirmPassword.isBlank()) {
            findViewById<EditText>(R.id.edtConfirmPassword).error =
                "Confirm Password field is required."
            findViewById<EditText>(R.id.edtConfirmPassword).requestFocus()
            isValid = false
        } else {
            findViewById<EditText>(R.id.edtConfirmPassword).error = null
        }

        if (!isValid) return

        // Compared only after both fields passed validation, so a mismatch gives one toast instead
        // of field errors.
        if (password != confirmPassword) {
            showToastMessage("Password does not match!!")
            findViewById<EditText>(R.id.edtConfirmPassword).requestFocus()
            return
        }

        var auth = "register"
        if (ISFORGET) auth = "forget-password"

        // This is the phone number or the email, depending on registerBy. The OTP text is passed
        // below without trimming.
        val mobile: String
        if (registerBy.equals("phone"))
            mobile = findViewById<EditText>(R.id.edtPhoneNo).text.toString().trim()
        else
            mobile = findViewById<EditText>(R.id.edtEmail).text.toString().trim()

        progress.show()
        viewModel.onRegistration(
            mobile,
            password,
            registerBy,
            auth,
            findViewById<EditText>(R.id.edtOTP).text.toString(),
            onSuccess = {
                progress.dismiss()
                showToastMessage(it.message)
                if (it.infoUser != null) {
                    // Runs only when the response includes a user. Otherwise the toast is the only
                    // result, and the screen stays open.
                    val user: InfoMemberUser = it.infoUser
                    // Deletes the key and writes it again under "mall_user", so the stored user is
                    // replaced by the one from this response.
                    Paper.book().delete("mall_user")
                    Paper.book().write("mall_user", user)
                    startActivity(
                        MainActivity.getLauncherIntent(
                            this
                        )
                    )
                    finish()
                }
            },
            onFailed = {
                progress.dismiss()
                showToastMessage(it.localizedMessage)
            }
        )

    }

    /**
     * The reverse of onVisible. When the OTP text drops below six characters, it hides the
     * password fields and the submit button and brings back the OTP button.
     */
    private fun onGone() {
        findViewById<TextInputLayout>(R.id.textInputCPassword).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.textInputPassword).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.btnRegister).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.btnOTP).visibility = View.VISIBLE
    }

    private fun onVisible() {
        // In reset mode the button label is set here, at runtime. In sign-up mode the label from
        // the layout is kept.
        if (ISFORGET)
            findViewById<AppCompatButton>(R.id.btnRegister).setText("Submitted")
        findViewById<TextInputLayout>(R.id.textInputPassword).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.textInputCPassword).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.btnRegister).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.btnOTP).visibility = View.GONE
    }

}
