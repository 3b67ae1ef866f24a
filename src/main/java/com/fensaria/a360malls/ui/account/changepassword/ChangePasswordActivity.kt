/*
 * Lets a signed-in member set a new password, reset through either their phone number or their
 * email. The member record stored in the Paper book under "mall_user" fills the form and picks the
 * starting radio choice. After that, the radio group switches resetBy and which contact field is
 * shown. On submit, both password fields are checked, the contact value matching resetBy is taken
 * from the stored record, and the view model sends the request. A success response that carries a
 * user replaces the stored record and closes the screen.
 */
package com.fensaria.a360malls.ui.account.changepassword

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(){
    private lateinit var infoMemberUser : InfoMemberUser
    private lateinit var viewModel : ChangePasswordViewModel
    // Holds "phone" or "email" for the request. initialize sets it from registerBy, and the radio
    // listener overwrites it on each change.
    var resetBy : String = ""

    // Created on first show. It cannot be cancelled, so the user waits until one of the request
    // callbacks dismisses it.
    private val progress : ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Change Password")

        viewModel = ViewModelProvider(this).get(ChangePasswordViewModel::class.java)
        // Paper returns the given empty InfoMemberUser when the key is absent, so the fields read
        // below may be null.
        infoMemberUser = Paper.book().read("mall_user", InfoMemberUser())!!
        initialize()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initialize(){
        // Any value other than exactly "phone" checks the email button.
        resetBy = infoMemberUser.registerBy!!

        // The button is checked before onClickListener registers the listener, so this first check
        // does not fire it and resetBy keeps registerBy's value.
        if (resetBy == "phone"){
            val radioButton: RadioButton = radGChange.findViewById(R.id.radBPhone)
            radioButton.isChecked = true
        }else{
            val radioButton: RadioButton = radGChange.findViewById(R.id.radBEmail)
            radioButton.isChecked = true
        }

        // The visible field depends on whether a phone number is stored, not on resetBy. For
        // example, registerBy "email" with a stored phone shows the phone field while the email
        // button is checked.
        if (infoMemberUser.phoneNo.isNullOrEmpty()){
            textInputEmail.visibility = View.VISIBLE
            textInputMobile.visibility = View.GONE
            editTextEmail.setText(infoMemberUser.email)
            disableEditText(editTextEmail)
        }else{
            edtPhoneNo.setText(infoMemberUser.phoneNo)
            textInputMobile.visibility = View.VISIBLE
            textInputEmail.visibility = View.GONE
            disableEditText(edtPhoneNo)
        }

        onClickListener()
    }

    // The field stays visible with its text but cannot take focus or show a cursor, so the shown
    // contact comes only from the stored record.
    private fun disableEditText(editText: EditText) {
        editText.isFocusable = false
        editText.isCursorVisible = false
    }

    private fun onClickListener(){
        radGChange.setOnCheckedChangeListener { _, _ ->
            try {
                // Reads the group's current checked id instead of the listener's arguments. The
                // else branch runs only when the id matches neither button.
                when (radGChange.checkedRadioButtonId) {
                    R.id.radBEmail -> {
                        resetBy = "email"
                        textInputEmail.visibility = View.VISIBLE
                        textInputMobile.visibility = View.GONE
                    }
                    R.id.radBPhone -> {
                        resetBy = "phone"
                        textInputMobile.visibility = View.VISIBLE
                        textInputEmail.visibility = View.GONE
                    }
                    else -> {
                        showToastMessage("something wrong")
                    }
                }
            } catch (e: Exception) {
                println(e)
            }

        }

        btnChangePassword.setOnClickListener {
            onChangePassword()
        }
    }

    private fun onChangePassword(){
        // The password check sets the flag, and a blank confirm field clears it. Both checks
        // always run, so both fields can show errors at once, and a blank confirm field takes
        // focus last.
        var isPasswordValid: Boolean

        val password = edtPassword.text.toString().trim()
        if(password.isBlank()) {
            edtPassword.error = "Password field is required."
            edtPassword.requestFocus()
            isPasswordValid = false
        }else if (password.length < 6) {
            edtPassword.error = "Must have six digit number or above"
            edtPassword.requestFocus()
            isPasswordValid = false
        } else  {
            edtPassword.error = null
            isPasswordValid = true
        }

        val confirmPassword = edtConfirmPassword.text.toString().trim()
        if(confirmPassword.isBlank()) {
            edtConfirmPassword.error = "Confirm Password field is required."
            edtConfirmPassword.requestFocus()
            isPasswordValid = false
        }else{
            edtConfirmPassword.error = null
        }

        if (isPasswordValid){
            // Checked only after both fields pass, so a mismatch toast never hides a field error.
            if (password != confirmPassword){
                showToastMessage("Password does not match!!")
                edtConfirmPassword.requestFocus()
            }else{

                // The value sent comes from the stored record, not from the disabled text field.
                val valReset = if (resetBy == "phone"){
                    infoMemberUser.phoneNo
                }else{
                    infoMemberUser.email
                }
                // An account without the chosen contact can't be reset by it.
                if (valReset.isNullOrEmpty()) return showToastMessage("This account has no $resetBy.")

                progress.show()
                // Both callbacks arrive on the main thread and dismiss the progress dialog before
                // touching views.
                viewModel.onChangePassword(resetBy,valReset,password, {
                    progress.dismiss()
                    // A response without infoUser only dismisses the dialog, leaves the screen
                    // open and shows no message.
                    if(it.infoUser!=null){
                        showToastMessage(it.message)
                        val memberUser = it.infoUser

                        // Replaces the stored record so later reads of "mall_user" get the user
                        // the server returned.
                        Paper.book().delete("mall_user")
                        Paper.book().write("mall_user", memberUser)

                        finish()
                    }
                },{
                    progress.dismiss()
                    showToastMessage(it.localizedMessage)
                })
            }
        }
    }

    companion object {
        fun getLauncherIntent(context : Context) = Intent(context, ChangePasswordActivity::class.java)
    }
}
