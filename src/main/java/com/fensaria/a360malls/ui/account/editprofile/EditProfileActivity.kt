/*
 * Lets a member edit their cached profile. onCreate reads the stored InfoMemberUser under
 * "mall_user", initialize copies its non-empty fields into the form, and the button runs
 * onEditProfile. That method validates all four fields, then passes them with the cached user ID
 * to EditProfileViewModel. A success that carries user info replaces the cached record and closes
 * the screen, and a failure shows the error as a toast.
 */
package com.fensaria.a360malls.ui.account.editprofile

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider

import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.util.showToastMessage

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseActivity() {

    private lateinit var viewModel: EditProfileViewModel
    private lateinit var infoMemberUser: InfoMemberUser

    // The dialog is built on first use and cannot be cancelled with the back key, so it stays up
    // until a callback hides it.
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).also { it.setCancelable(false) }
    }

    companion object {
        fun getLauncherIntent(context: Context): Intent =
            Intent(context, EditProfileActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Edit Profile")

        viewModel = ViewModelProvider(this).get(EditProfileViewModel::class.java)
        // When nothing is cached, an empty InfoMemberUser is returned, so every field starts
        // blank.
        infoMemberUser = Paper.book().read("mall_user", InfoMemberUser())!!

        initialize()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initialize() {

        if (!infoMemberUser.userName.isNullOrEmpty()) {
            edtName.setText(infoMemberUser.userName)
        }

        if (!infoMemberUser.phoneNo.isNullOrEmpty()) {
            edtPhoneNo.setText(infoMemberUser.phoneNo)
            // A phone number already on record is made read-only, so it cannot be changed from
            // this screen.
            disableEditText(edtPhoneNo)
        }

        if (!infoMemberUser.email.isNullOrEmpty()) {
            edtEmail.setText(infoMemberUser.email)
        }

        if (!infoMemberUser.address.isNullOrEmpty()) {
            edtAddress.setText(infoMemberUser.address)
        }

        btnEditProfile.setOnClickListener { onEditProfile() }
    }

    private fun onEditProfile() {
        // Every field is checked even after one fails, so all errors show at once. Each failing
        // field requests focus, so focus ends on the last invalid one: with name and address
        // blank, address gets focus.
        var isValid = true
        val name = edtName.text.toString().trim()
        if (name.isBlank()) {
            edtName.error = "Name field is required."
            edtName.requestFocus()
            isValid = false
        } else {
            edtName.error = null
        }
        val phoneNo = edtPhoneNo.text.toString().trim()
        if (phoneNo.isBlank()) {
            edtPhoneNo.error = "Mobile Number field is required."
            edtPhoneNo.requestFocus()
            isValid = false
        } else {
            edtPhoneNo.error = null
        }
        val email = edtEmail.text.toString().trim()
        if (email.isBlank()) {
            edtEmail.error = "Email field is required."
            edtEmail.requestFocus()
            isValid = false
        } else {
            edtEmail.error = null
        }
        val address = edtAddress.text.toString().trim()
        if (address.isBlank()) {
            edtAddress.error = "Address field is required."
            edtAddress.requestFocus()
            isValid = false
        } else {
            edtAddress.error = null
        }

        if (isValid) {
            progress.show()
            // The cached user must have a userID. With the empty fallback from onCreate, the !!
            // throws.
            viewModel.onUpdateProfile(infoMemberUser.userID!!, phoneNo, name, address, email,
                onSuccess = {
                    progress.hide()
                    if (it.infoUser != null) {
                        // This runs only when the response has user info. Otherwise the dialog
                        // hides but the screen stays open and the cache is unchanged.
                        val infoMemberUser = it.infoUser
                        // The new record goes under the same key that onCreate reads, so reopening
                        // the screen shows the updated values.
                        Paper.book().delete("mall_user")
                        Paper.book().write("mall_user", infoMemberUser)
                        finish()
                    }
                },
                onFailed = {
                    progress.hide()
                    showToastMessage(it.localizedMessage)
                })
        }
    }

    // Focus and cursor are turned off so the field cannot be typed into. The view stays enabled,
    // so its text is not greyed out.
    private fun disableEditText(editText: EditText) {
        editText.isFocusable = false
        editText.isCursorVisible = false
    }

}
