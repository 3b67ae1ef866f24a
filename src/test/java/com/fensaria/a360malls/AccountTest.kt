/*
 * Robolectric tests of the account screens: login, registration and forgotten password with a
 * one-time code, SMS consent handling, the profile tab, language switching, logout, profile
 * editing and password changes. Each test drives an activity through its views, then checks field
 * errors, toasts, started activities and what Paper holds under keys such as "mall_user". The stub
 * server's shop is also queried directly through login. This lets a test confirm which password
 * the server now accepts, apart from the app's own state.
 */
package com.fensaria.a360malls

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.common.Global
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.InfoLanguage
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.ui.account.changepassword.ChangePasswordActivity
import com.fensaria.a360malls.ui.account.editprofile.EditProfileActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.register.RegisterActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * The Robolectric application; it builds each screen's launcher intent and sends the SMS
     * broadcasts.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every test starts in English, so the expected messages and labels are the English ones.
     */
    @Before
    fun english() {
        Paper.book().write("mall_extra", InfoLanguage("English", "en"))
    }

    /**
     * setup takes the activity through create, start and resume, so its views are ready before the
     * test touches them.
     */
    private fun <T : Activity> open(type: Class<T>, intent: android.content.Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * This is null when the field shows no error, so the assertions can compare the exact message.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Robolectric removes the started intent from its queue as it is read, so each started screen
     * can be seen only once.
     */
    private fun Activity.startedClass() = shadowOf(this).nextStartedActivity?.component?.className
    private fun storedUser() = Paper.book().read<InfoMemberUser>("mall_user")

    /**
     * Calls the stub server's user-login handler directly, bypassing the app. The tests read its
     * status field: 1 when the password is accepted and 0 when it is refused.
     */
    private fun login(contact: String, password: String) = server.shop.handle("user-login", StubServer.Request().apply {
        fields.putAll(mapOf("phone" to contact, "password" to password))
    }) as JsonObject

    @Test
    fun loginChecksTheFieldsAndThePassword() {
        val user = loggedInUser()
        // The user exists on the server but not in Paper, so the screen starts logged out.
        Paper.book().delete("mall_user")
        val screen = open(LoginActivity::class.java, LoginActivity.getLauncherIntent(app))
        // One click flags both empty fields.
        screen.click(R.id.btnLogin)
        assertEquals("Phone no field is required.", screen.error(R.id.edtPhoneNo))
        assertEquals("Password field is required.", screen.error(R.id.edtPassword))
        screen.type(R.id.edtPhoneNo, user.phoneNo!!)
        screen.type(R.id.edtPassword, "wrong1")
        screen.click(R.id.btnLogin)
        // A wrong password brings a toast and stores nothing.
        waitFor("refusal") { lastToast() == "Wrong phone, email or password." }
        screen.type(R.id.edtPassword, "secret1")
        screen.click(R.id.btnLogin)
        // Success shows in Paper: the stored user's ID matches the server's.
        waitFor("login") { storedUser()?.userID == user.userID }
        assertEquals("Welcome, Aye Aye!", lastToast())
        assertEquals(MainActivity::class.java.name, screen.startedClass())
    }

    @Test
    fun registrationWithTheOneTimeCode() {
        val screen = open(RegisterActivity::class.java, RegisterActivity.getLauncherIntent(app))
        assertEquals("Registration", screen.findViewById<TextView>(R.id.tvRegister).text.toString())
        screen.type(R.id.edtName, "Ko Ko")
        screen.type(R.id.edtPhoneNo, "0912345")
        screen.click(R.id.btnOTP)
        // A seven-digit number is refused before any code is requested.
        assertEquals("Phone no field is required.", screen.error(R.id.edtPhoneNo))
        screen.type(R.id.edtPhoneNo, "09123456789")
        screen.click(R.id.btnOTP)
        waitFor("code field") { screen.findViewById<View>(R.id.textInputOtp).visibility == View.VISIBLE }
        val code = lastCode()
        screen.type(R.id.edtOTP, "12345")
        // With only five digits typed, the register button stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnRegister).visibility)
        // The server, not the app, checks the code: a wrong one registers nobody.
        screen.type(R.id.edtOTP, (code.toInt() + 1).toString().padStart(6, '0').takeLast(6))
        // The wrong code above keeps six digits. For a real code of 999999 it is 000000, because
        // takeLast keeps the last six, so it always differs from the real code and still reveals
        // the button.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnRegister).visibility)
        screen.type(R.id.edtPassword, "kokopass")
        screen.type(R.id.edtConfirmPassword, "kokopass")
        screen.click(R.id.btnRegister)
        waitFor("refusal") { lastToast() == "Invalid OTP Code!" }
        assertNull(storedUser())
        // The server created no account for that number either.
        assertEquals(0, login("09123456789", "kokopass").get("status").asInt)
        screen.type(R.id.edtOTP, code)

        // A five-character password is refused before any request is made.
        screen.type(R.id.edtPassword, "12345")
        screen.type(R.id.edtConfirmPassword, "12345")
        screen.click(R.id.btnRegister)
        assertEquals("Must have six digit number or above", screen.error(R.id.edtPassword))
        screen.type(R.id.edtPassword, "kokopass")
        screen.click(R.id.btnRegister)
        // Matching is checked only after length, while the confirm field still holds 12345.
        assertEquals("Password does not match!!", lastToast())
        screen.type(R.id.edtConfirmPassword, "kokopass")
        screen.click(R.id.btnRegister)
        waitFor("registered") { storedUser()?.userName == "Ko Ko" }
        assertEquals(MainActivity::class.java.name, screen.startedClass())
        // The server now accepts the new account's password.
        assertEquals(1, login("09123456789", "kokopass").get("status").asInt)

        // Registering the same number a second time stops at the code request.
        val again = open(RegisterActivity::class.java, RegisterActivity.getLauncherIntent(app))
        again.type(R.id.edtName, "Ko Ko")
        again.type(R.id.edtPhoneNo, "09123456789")
        again.click(R.id.btnOTP)
        waitFor("refusal") { lastToast() == "09123456789 is already registered." }
    }

    @Test
    fun forgottenPasswordSetsANewOne() {
        val user = loggedInUser()
        Paper.book().delete("mall_user")
        // The true flag opens the same screen for a forgotten password, without the name field.
        val screen = open(RegisterActivity::class.java, RegisterActivity.getLauncherIntent(app, true))
        assertEquals("Forgot Password", screen.findViewById<TextView>(R.id.tvRegister).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textInputName).visibility)
        screen.type(R.id.edtPhoneNo, "09000000000")
        screen.click(R.id.btnOTP)
        // An unregistered number is refused with a toast.
        waitFor("refusal") { lastToast() == "09000000000 is not registered." }
        screen.type(R.id.edtPhoneNo, user.phoneNo!!)
        screen.click(R.id.btnOTP)
        waitFor("code field") { screen.findViewById<View>(R.id.textInputOtp).visibility == View.VISIBLE }
        screen.type(R.id.edtOTP, lastCode())
        screen.type(R.id.edtPassword, "newpass1")
        screen.type(R.id.edtConfirmPassword, "newpass1")
        screen.click(R.id.btnRegister)
        // Setting the new password also logs the user in.
        waitFor("logged in") { storedUser()?.userID == user.userID }
        assertEquals(1, login(user.phoneNo!!, "newpass1").get("status").asInt)
        // The old password no longer works.
        assertEquals(0, login(user.phoneNo!!, "secret1").get("status").asInt)
    }

    @Test
    fun onlyPlayServicesConsentIsLaunchedOnceAndFillsTheCode() {
        val screen = open(RegisterActivity::class.java, RegisterActivity.getLauncherIntent(app))
        // This broadcast carries a consent intent that names another app's activity.
        val retrieved = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, Intent().setClassName("com.other.app", "com.other.app.Steal"))
        })
        // Before the sender permission is granted, this broadcast starts nothing.
        app.sendBroadcast(retrieved)
        settle()
        assertNull(shadowOf(screen).nextStartedActivity)

        // Once the Play services send permission is granted, the same broadcast is accepted.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        app.sendBroadcast(retrieved)
        settle()
        val consent = shadowOf(screen).nextStartedActivityForResult
        // Exactly one activity was started for a result, so a second read finds none.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        // Returning the SMS text puts the six digits between the brackets into the code field.
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your one-time code is [123456]"))
        assertEquals("123456", screen.findViewById<EditText>(R.id.edtOTP).text.toString())
    }

    /**
     * Opens the main screen on tab index 3, which holds the profile cards.
     */
    private fun profileTab(): MainActivity {
        val main = open(MainActivity::class.java, MainActivity.getLauncherIntent(app, 3))
        return main
    }

    @Test
    fun profileCardsFollowTheLogin() {
        val out = profileTab()
        assertEquals("English", out.findViewById<TextView>(R.id.tvCurrentLang).text.toString())
        // While logged out, the login, registration and forgot-password cards show and the account
        // cards are hidden.
        for (id in listOf(R.id.layLogin, R.id.layRegistration, R.id.cvForgetPassword)) assertEquals(View.VISIBLE, out.findViewById<View>(id).visibility)
        for (id in listOf(R.id.cvEditProfile, R.id.cvChangePassword, R.id.layOrder, R.id.layMyCancel, R.id.cvLogout)) assertEquals(View.GONE, out.findViewById<View>(id).visibility)
        out.click(R.id.layLogin)
        assertEquals(LoginActivity::class.java.name, out.startedClass())

        // After logging in, a freshly opened profile tab shows the opposite set of cards.
        loggedInUser()
        val signedIn = profileTab()
        for (id in listOf(R.id.layLogin, R.id.layRegistration, R.id.cvForgetPassword)) assertEquals(View.GONE, signedIn.findViewById<View>(id).visibility)
        for (id in listOf(R.id.cvEditProfile, R.id.cvChangePassword, R.id.layOrder, R.id.layMyCancel, R.id.cvLogout)) assertEquals(View.VISIBLE, signedIn.findViewById<View>(id).visibility)
    }

    @Test
    fun chosenLanguageRestartsInItsLocaleAndTheApiFollows() {
        Paper.book().write("mall_address", InfoAddress("Yangon", "Kamayut", 1))
        val main = profileTab()
        main.click(R.id.cvChangeLanguage)
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Taps the first choice, Myanmar.
        choices.performItemClick(choices.adapter.getView(0, null, choices), 0, 0)
        settle()
        // The stored language pairs the chosen label with the locale code my.
        assertEquals(InfoLanguage("Myanmar", "my"), Paper.book().read<InfoLanguage>("mall_extra"))
        // Choosing a language starts MainActivity again, so opening that intent shows whether the
        // new locale takes effect.
        val restarted = open(MainActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("my", restarted.resources.configuration.locales[0].language)
        assertEquals("my", Global.locale)
        val sections = restarted.findViewById<RecyclerView>(R.id.rec_parent)
        // Home is complete once it shows five sections.
        waitFor("home") { sections.adapter!!.itemCount == 5 }
        val categories = sections.itemAt(1).findViewById<RecyclerView>(R.id.recCategory)
        // The category name arrives in Myanmar, which shows that the API calls used the new
        // locale.
        assertEquals("ကုန်စုံ", categories.itemAt(0).findViewById<TextView>(R.id.tvCategory).text.toString())
    }

    @Test
    fun logoutForgetsTheSessionAndEndsTheApp() {
        loggedInUser()
        Paper.book().write("mall_address", InfoAddress("Yangon", "Kamayut", 1))
        Paper.book().write("mall_foc", InfoItemFoc(true, true))
        val main = profileTab()
        main.click(R.id.cvLogout)
        // A confirmation dialog comes first.
        assertEquals("Are you sure you want to logout?", alertMessage())
        // Installed as the security manager, ExitTrap lets the test catch the exit that the
        // positive button triggers, as a thrown ExitTrap.Exit, and keeps its status.
        val ending = ExitTrap()
        System.setSecurityManager(ending)
        try {
            assertThrows(ExitTrap.Exit::class.java) { pressAlertButton(DialogInterface.BUTTON_POSITIVE) }
        } finally {
            // The security manager is removed even when the assertion fails, so later tests run
            // without it.
            System.setSecurityManager(null)
        }
        assertEquals(0, ending.status)
        assertTrue(main.isFinishing)
        // Logout removes all four keys, the language included.
        for (key in listOf("mall_user", "mall_extra", "mall_address", "mall_foc")) assertFalse(Paper.book().contains(key))
    }

    @Test
    fun editProfileChecksAndStoresTheServersUser() {
        loggedInUser()
        val screen = open(EditProfileActivity::class.java, EditProfileActivity.getLauncherIntent(app))
        assertEquals("Aye Aye", screen.findViewById<EditText>(R.id.edtName).text.toString())
        // The phone number can't be edited on this screen.
        assertFalse(screen.findViewById<EditText>(R.id.edtPhoneNo).isFocusable)
        screen.type(R.id.edtName, "")
        screen.type(R.id.edtEmail, "")
        screen.click(R.id.btnEditProfile)
        assertEquals("Name field is required.", screen.error(R.id.edtName))
        assertEquals("Email field is required.", screen.error(R.id.edtEmail))
        screen.type(R.id.edtName, "Aye Aye Mon")
        screen.type(R.id.edtEmail, "aye@example.com")
        screen.type(R.id.edtAddress, "No. 9, Inya Road")
        screen.click(R.id.btnEditProfile)
        // The screen closes once the server accepts the change.
        waitFor("saved") { screen.isFinishing }
        // The stored user is the one the server returned, with the new name and address.
        assertEquals("Aye Aye Mon", storedUser()!!.userName)
        assertEquals("No. 9, Inya Road", storedUser()!!.address)
    }

    @Test
    fun changePasswordChecksAndTheNewOneLogsIn() {
        val user = loggedInUser()
        val screen = open(ChangePasswordActivity::class.java, ChangePasswordActivity.getLauncherIntent(app))
        // Phone is the default contact and is filled from the stored user.
        assertTrue(screen.findViewById<RadioButton>(R.id.radBPhone).isChecked)
        assertEquals(user.phoneNo, screen.findViewById<EditText>(R.id.edtPhoneNo).text.toString())
        assertFalse(screen.findViewById<EditText>(R.id.edtPhoneNo).isFocusable)
        screen.click(R.id.btnChangePassword)
        assertEquals("Password field is required.", screen.error(R.id.edtPassword))
        assertEquals("Confirm Password field is required.", screen.error(R.id.edtConfirmPassword))
        screen.type(R.id.edtPassword, "changed1")
        // Mismatched passwords are refused before any request is made.
        screen.type(R.id.edtConfirmPassword, "changed2")
        screen.click(R.id.btnChangePassword)
        assertEquals("Password does not match!!", lastToast())
        screen.type(R.id.edtConfirmPassword, "changed1")
        screen.click(R.id.btnChangePassword)
        waitFor("changed") { screen.isFinishing }
        assertEquals(1, login(user.phoneNo!!, "changed1").get("status").asInt)
        // The old password now gets no user back.
        assertNull(login(user.phoneNo!!, "secret1").get("user"))
    }

    @Test
    fun changePasswordByAContactTheAccountLacksSaysSo() {
        // This user has an email and, as the toast below shows, no phone.
        loggedInUser("mya@example.com")
        val screen = open(ChangePasswordActivity::class.java, ChangePasswordActivity.getLauncherIntent(app))
        // Choosing phone for this account is refused in the app.
        screen.findViewById<RadioButton>(R.id.radBPhone).isChecked = true
        screen.type(R.id.edtPassword, "changed1")
        screen.type(R.id.edtConfirmPassword, "changed1")
        screen.click(R.id.btnChangePassword)
        assertEquals("This account has no phone.", lastToast())
        // Switching to email lets the change go through.
        screen.findViewById<RadioButton>(R.id.radBEmail).isChecked = true
        screen.click(R.id.btnChangePassword)
        waitFor("changed") { screen.isFinishing }
        assertEquals(1, login("mya@example.com", "changed1").get("status").asInt)
    }
}
