/*
 * Runs the launch sequence. It fetches a Firebase device token right away, then after a
 * three-second pause asks for the storage permissions and checks the server's app version. From
 * there it either opens ShopConditionActivity with the server's description, or registers the
 * token and opens MainActivity. Network calls go through SplashViewModel, whose callbacks arrive
 * on the main thread. The token field is the only state shared between the token listener and the
 * registration step, so registration sends whatever the listener has stored by then. Each step
 * starts the next only on success; a denied permission, an outdated version or a failed request
 * stops the chain at a dialog or toast.
 */
package com.fensaria.a360malls.ui.splash

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.fensaria.a360malls.R
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoNotification
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.MessageBox
import com.fensaria.a360malls.util.showToastMessage

class SplashActivity : AppCompatActivity() {

    private var infoNotification: InfoNotification? = null
    private lateinit var viewModel: SplashViewModel
    private var isFirst = false
    /**
     * Built on first show and non-cancelable, so back or an outside tap can't dismiss it while the
     * token is sent; both callbacks of sendRegistrationToServer dismiss it.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the exitApp dialog reuses it, so a repeated request lands in the same branch.
     */
    private var allPermissions = 101
    private lateinit var permissions: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getDeviceToken()
        viewModel =
            ViewModelProvider(this, ViewModelFactory(this)).get(SplashViewModel::class.java)
        // initialize runs after 3000 ms on the main thread, while the token request started above
        // is already in flight.
        Handler(Looper.getMainLooper()).postDelayed({ initialize() }, 3000)
    }

    /**
     * Stays empty until the Firebase listener stores a token; sendRegistrationToServer reads it as
     * it stands at that moment.
     */
    var token = ""
    private fun getDeviceToken() {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener(
            OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // On failure the token keeps its previous value.
                    return@OnCompleteListener
                }

                // A null result leaves the token empty.
                token = task.result?.token.orEmpty()
                Log.e("device_token", "device_token received")
            }
        )
    }

    private fun initialize() {
        permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        checkPermission()
    }

    private fun checkPermission() {
        // Spreading the array passes each permission as a vararg; when all are already granted the
        // system prompt is skipped.
        if (hasPermissions(this, *permissions)) {
            Log.e("mmt","initialize")
            getAppVersion()
        } else {
            ActivityCompat.requestPermissions(this, permissions, allPermissions)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            allPermissions -> {
                for (s in grantResults) {
                    // The first denial opens the dialog, and the version check waits for the
                    // permissions.
                    if (s == PackageManager.PERMISSION_DENIED) {
                        exitApp()
                        return
                    }
                }
                // Reached only when no result is denied; an empty grantResults array, as when the
                // request is interrupted, also falls through to here.
                getAppVersion()
            }
        }
    }

    private fun exitApp() {
        // The button re-requests the same permissions, so the app cycles between the system prompt
        // and this dialog until both are granted.
        MessageBox.showInfoDialog(
            this,
            "You must be allow permission!",
            DialogInterface.OnClickListener { _, _ ->
                ActivityCompat.requestPermissions(this, permissions, allPermissions)
            }
        )
    }

    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Before Android M permissions are granted at install, and a null context skips the check;
        // both cases return true, as does an empty permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    private fun getAppVersion() {
        viewModel.getAppVersion(
            { result ->
                if (result.status == 1) {
                    val version = result.version!!
                    if (checkVersion(version)) {
                        // A closed shop sends the server's description to ShopConditionActivity,
                        // which loads it into a WebView, and this screen finishes so back doesn't
                        // return here.
                        if (!result.isOpen) {
                            val message = result.description!!
                            startActivity(ShopConditionActivity.getLauncherIntent(this, message))
                            finish()
                        } else {
                            sendRegistrationToServer()
                        }
                    }
                }
            },
            { error ->
                showToastMessage(error.localizedMessage)
            }
        )
    }

    private fun checkVersion(appVersion: String): Boolean {
        var res = true
        val version = "3.7"
        // Compared part by part as numbers: "3.7" vs "3.8" and "3.7" vs "3.10" are negative and
        // ask for an update.
        val parts = version.split(".").zip(appVersion.split(".")) { a, b -> a.toInt().compareTo(b.toInt()) }
        // When every shared part is equal, the part counts decide. For "3.7" vs "3.7.1", 2
        // compared to 3 gives -1, so an update is asked for. "3.7" vs "3.7" gives 0, and a server
        // "3.6" gives a positive value; both pass. A part that isn't an integer makes toInt throw
        // NumberFormatException.
        val cmp = parts.firstOrNull { it != 0 } ?: version.split(".").size.compareTo(appVersion.split(".").size)
        if (cmp < 0) {
            res = false
            // The dialog's button opens the store listing for this package and finishes the
            // activity; returning false keeps getAppVersion from going on.
            MessageBox.showInfoDialog(
                this,
                "Please must be update the latest version ...",
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)
                        )
                    )
                    finish()
                }
            )
        }
        return res
    }

    private fun sendRegistrationToServer() {
        progress.show()
        viewModel.sendToken(token,"ANDROID",
            { result ->
                if (progress.isShowing) {
                    progress.dismiss()
                }
                // A missing infoNotification or status throws here; a false status shows the
                // server's message and leaves the user on the splash screen.
                val infoNotification = result.infoNotification!!
                val status: Boolean = infoNotification.status!!
                if (status) {
                    delayTime()
                } else {
                    showToastMessage(
                        result.message
                    )
                }
            },
            { error ->
                if (progress.isShowing) {
                    progress.dismiss()
                }
                showToastMessage(error.localizedMessage)
            }
        )
    }

    private fun delayTime(delayMillis: Long = 0) {
        intentChange()
    }

    private fun intentChange() {
        Log.e("mmt","mmt123")
        // finish removes the splash screen from the back stack.
        startActivity(MainActivity.getLauncherIntent(this))
        finish()
    }
}
