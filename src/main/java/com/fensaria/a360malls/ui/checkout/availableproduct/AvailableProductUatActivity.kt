/*
 * Runs the order confirmation screen: it loads an order's details, shows totals and delivery data,
 * and lets the user either upload a payment slip or pay through an external payment app. Startup
 * goes onCreate → getHistoryListDetail → onBindData → bindPaymentType, which preselects the
 * payment radio from the server's method string. On submit, the app-payment path chains
 * onCreateOrder (precreate request) → sendKbzPayment → startPay, whose activity result triggers
 * onCheckOrder; only a PAY_SUCCESS status continues into onUploadSlip. Every other method goes
 * straight to onUploadSlip. Order id, order number, order type and the history flag live in
 * companion statics shared with getLauncherIntent, and every request signs a key-sorted parameter
 * string with mSignKey.
 */
package com.fensaria.a360malls.ui.checkout.availableproduct

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.HistoryDetailResponse
import com.fensaria.a360malls.api.response.RequestKBZOrder
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoKBZ
import com.fensaria.a360malls.model.InfoKBZOrder
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoSubHistoryDetail
import com.fensaria.a360malls.ui.checkout.CheckOutViewModel
import com.fensaria.a360malls.ui.kbzpayment.SHA
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.ImagePicker
import com.fensaria.a360malls.util.MessageBox
import com.fensaria.a360malls.util.decodeBitmap
import com.fensaria.a360malls.util.encodeBase64Image
import com.fensaria.a360malls.util.showToastMessage

import io.paperdb.Paper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.security.SecureRandom
import java.util.Calendar

import okhttp3.MultipartBody
import okhttp3.RequestBody

class AvailableProductUatActivity : BaseActivity() {

    /**
     * Base64 form of the chosen slip image, set by onImageSelected; while null, validation rejects
     * any method that needs a slip.
     */
    private var image: String? = null

    private lateinit var viewModel: CheckOutViewModel
    private val availableProductItemAdapter: AvailableProductItemAdapter by lazy { AvailableProductItemAdapter() }

    private lateinit var infoDetail: InfoSubHistoryDetail
    private lateinit var infoMemberUser: InfoMemberUser

    /**
     * Suffix added to every amount shown, so "12000" is shown as "12000 Ks".
     */
    private var priceUnit = " Ks"
    /**
     * Stays "Default" until onBindData copies the server's method; with that value submit takes
     * the slip-upload path.
     */
    private var paymentMethod = "Default"

    /**
     * Merchant credentials and app id, used in both the signed strings and the request bodies; a
     * signature only matches if both use the same values.
     */
    private var mMerchantCode: String = "YOUR_KBZ_MERCHANT_CODE"
    private var mSignKey: String = "YOUR_KBZ_SIGN_KEY"
    private var mAppId: String = "YOUR_KBZ_APP_ID"
    /**
     * Filled from a successful precreate response and signed into the order info passed to the
     * payment app.
     */
    private var mPrepayId: String = ""
    private var mSign: String = ""
    private var mOrderInfo: String? = null
    private var totalAmount: String = ""
    /**
     * Value 1 is both sent to the payment app as EXTRA_DATA_KEY and compared in onActivityResult
     * to tell payment results from image-picker results.
     */
    private val requestCode = 1

    /**
     * Set to true only after a PAY_SUCCESS query, so onUploadSlip reuses the progress dialog
     * onCheckOrder left open instead of showing it again.
     */
    var isPayment: Boolean = false

    /**
     * Non-cancelable so the user cannot dismiss it while a request is still running; created
     * lazily and shared by every network call on this screen.
     */
    private val progress: ProgressDialog by lazy {
        val progress = ProgressDialog(this, R.style.DialogTheme)
        progress.setCancelable(false)
        progress
    }
    /**
     * Hands each picked image to onImageSelected; created lazily so it binds to the live activity.
     */
    private val imagePicker: ImagePicker by lazy {
        ImagePicker(this) { onImageSelected(it) }
    }

    /**
     * Results of the payment-app launch from startPay arrive here: RESULT_OK checks the order
     * status, and any other code is passed to the image picker with requestCode 1.
     */
    private val getResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            onCheckOrder()
        }else{
            imagePicker.handleActivityResult(
                result.resultCode,
                requestCode,
                result.data
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_product)
        // Intent extras win, and the companion statics set by getLauncherIntent are the fallback,
        // so an intent without "order_no" keeps the last launcher's order number.
        isHistory = intent.getBooleanExtra("history", isHistory)
        ORDERID = intent.getIntExtra("order_id", ORDERID)
        mMerchantOrderId = intent.getStringExtra("order_no") ?: mMerchantOrderId
        orderType = intent.getIntExtra("order_type", orderType)
        supportActionBar?.title = "Confirm Order"
        if (isHistory) {
            // Up navigation is shown only for history views, matching onBackPressed, which lets
            // the user leave only in that case.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        viewModel = ViewModelProvider(this, ViewModelFactory(this)).get(CheckOutViewModel::class.java)
        // Reads the signed-in user from Paper storage under "mall_user", defaulting to an empty
        // InfoMemberUser; its name, phone and email are shown in onBindData.
        infoMemberUser = Paper.book().read("mall_user", InfoMemberUser())!!
        // Order matters: viewModel must exist before initialize starts the detail request.
        initialize()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Outside history mode the back key only shows a toast, so the user stays on this screen until
     * the order flow ends in showSuccessDialog.
     */
    override fun onBackPressed() {
        if (isHistory) {
            super.onBackPressed()
        } else {
            showToastMessage("Please upload pay slip!")
        }
    }

    private fun initialize() {
        getHistoryListDetail()
        onClickListener()
    }

    private fun onClickListener() {

        // Cash on Delivery is forced visible here and again whenever it is checked.
        val radBCashOnDelivery = findViewById<RadioButton>(R.id.radBCashOnDelivery)
        radBCashOnDelivery.visibility = View.VISIBLE
        val imgCashOnDelivery = findViewById<ImageView>(R.id.imgCashOnDelivery)
        imgCashOnDelivery.visibility = View.VISIBLE

        findViewById<Button>(R.id.btnUploadSlip).setOnClickListener {
            imagePicker.choosePicture(true)
        }

        findViewById<TextView>(R.id.tvCBSaveImage).setOnClickListener {
            val imgCBQR = (resources.getDrawable(R.drawable.img_malls_cbpay) as BitmapDrawable).bitmap
            storeSdCard(imgCBQR, "CBPayQR")
        }

        // The button is made unclickable at once to block double submits; onCreateOrder and
        // onUploadSlip make it clickable again. The path depends on the method bound from the
        // server, not on the radio the user checked.
        findViewById<Button>(R.id.btnOrderSubmit).setOnClickListener {
            val btnOrderSubmit = findViewById<Button>(R.id.btnOrderSubmit)
            btnOrderSubmit.isClickable = false
            if (paymentMethod == resources.getString(R.string.kbz_pay) || paymentMethod == "KBZ Pay") {
                onCreateOrder()
            } else {
                onUploadSlip()
            }
        }

        // Each change first hides every method panel and shows the bank info and slip areas, then
        // reveals only the panel of the checked radio; Cash on Delivery hides the slip and bank
        // info instead. Any exception while looking up views is swallowed.
        findViewById<RadioGroup>(R.id.radGPayment).setOnCheckedChangeListener { _: RadioGroup?, _: Int ->
            try {
                findViewById<LinearLayout>(R.id.layAyaMB).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layCBMB).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layKbzMB).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layKBZPay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layCbPay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layWaveMoney).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layBankInfo).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.laySlip).visibility = View.VISIBLE
                when (findViewById<RadioGroup>(R.id.radGPayment).checkedRadioButtonId) {
                    R.id.radAyaMb -> {
                        findViewById<LinearLayout>(R.id.layAyaMB).visibility = View.VISIBLE
                    }
                    R.id.radKBZMB -> {
                        findViewById<LinearLayout>(R.id.layKbzMB).visibility = View.VISIBLE
                    }
                    R.id.radCBMB -> {
                        findViewById<LinearLayout>(R.id.layCBMB).visibility = View.VISIBLE
                    }
                    R.id.radBKbzPay -> {
                        findViewById<LinearLayout>(R.id.layKBZPay).visibility = View.VISIBLE
                    }
                    R.id.radCBPay -> {
                        findViewById<LinearLayout>(R.id.layCbPay).visibility = View.VISIBLE
                    }
                    R.id.radWaveMoney -> {
                        findViewById<LinearLayout>(R.id.layWaveMoney).visibility = View.VISIBLE
                    }
                    R.id.radBCashOnDelivery -> {
                        radBCashOnDelivery.visibility = View.VISIBLE
                        imgCashOnDelivery.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.laySlip).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layBankInfo).visibility = View.GONE

                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sends the precreate request; a response code of "0" yields the prepay id and opens the
     * payment app, any other code shows the server message, and a null response body does nothing.
     */
    private fun onCreateOrder() {
        val nonceStr = createRandomStr()
        val timestamp = createTimestamp()
        val btnOrderSubmit = findViewById<Button>(R.id.btnOrderSubmit)
        btnOrderSubmit.isClickable = true
        // The values signed here must equal those placed in InfoKBZ below (title, timeout,
        // currency, trade type, callback info, amount), otherwise the server's own signature check
        // will not match.
        val sign = createOrderSign("kbz.payment.precreate", nonceStr, notifyUrl, timestamp!!, totalAmount)
        val infoKbz =
            InfoKBZ(mMerchantOrderId, mMerchantCode, mAppId, "APP", "iPhoneX", totalAmount, "MMK", "100m", "callbackinfo_test")
        val infoOrder = InfoKBZOrder(timestamp, "kbz.payment.precreate", notifyUrl, nonceStr, "SHA256", sign, "1.0", infoKbz)
        val kbzOrderRequest = RequestKBZOrder(infoOrder)
        val orderRequestJson = Gson().toJson(kbzOrderRequest)
        // The JSON of the whole request is sent as the request body, using the multipart form
        // media type.
        val body = RequestBody.create(MultipartBody.FORM, orderRequestJson)
        viewModel.createQueryOrder(
            body,
            {
                if (it.infoKBZCreateOrder != null) {
                    if (it.infoKBZCreateOrder.code == "0") {
                        mPrepayId = it.infoKBZCreateOrder.prepayID!!
                        sendKbzPayment()
                    } else {
                        showToastMessage(it.infoKBZCreateOrder.message.toString())
                    }
                }
            },
            {
                showToastMessage(it.localizedMessage)
            }
        )
    }

    /**
     * Called after the payment app returns. It queries the order status with a fresh nonce and
     * timestamp and signs with version 3.0, unlike the 1.0 used for precreate.
     */
    private fun onCheckOrder() {
        progress.show()
        val nonceStr = createRandomStr()
        val timestamp = createTimestamp()
        val sign = createCheckOrderSign("kbz.payment.queryorder", nonceStr, timestamp!!)
        val infoKbz = InfoKBZ(mMerchantOrderId, mMerchantCode, mAppId)
        val infoOrder = InfoKBZOrder(timestamp, "kbz.payment.queryorder", nonceStr = nonceStr, signType = "SHA256", sign = sign, version = "3.0", bizContent = infoKbz)
        val kbzOrderRequest = RequestKBZOrder(infoOrder)
        viewModel.checkQueryOrder(
            kbzOrderRequest,
            {
                // Stays true for every outcome except PAY_SUCCESS, including a null body, an
                // unknown status or a non-zero code, so in those cases the progress dialog is
                // closed here.
                var isErrorMsg: Boolean = true
                if (it.infoKBZQueryOrder != null) {
                    if (it.infoKBZQueryOrder.code == "0") {
                        when (it.infoKBZQueryOrder.tradeStatus) {
                            "PAY_SUCCESS" -> {
                                isPayment = true
                                onUploadSlip()
                                isErrorMsg = false
                            }
                            "PAY_FAILED" -> {
                                showInfoDialog("Order Pay failed.")
                            }
                            "WAIT_PAY", "PAYING" -> {
                                showInfoDialog("Order payment is waiting.")
                            }
                        }
                    } else {
                        showToastMessage(it.infoKBZQueryOrder.message.toString())
                    }
                }
                // on success the progress stays up until the slip upload finishes
                if (isErrorMsg) {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }

            },
            {
                if (progress.isShowing) {
                    progress.dismiss()
                }
                showToastMessage(it.localizedMessage)
            }
        )
    }

    /**
     * Joins the parameters in alphabetical key order as key=value pairs separated by "&", then
     * appends "&key=" plus the sign key and hashes the result with SHA.getSHA256Str. Adding a
     * parameter means putting it in its sorted place and in InfoKBZ.
     */
    private fun createOrderSign(method: String, nonceStr: String, notifyUrl: String, timestamp: String, amount: String): String {
        var urlBuilder = "appid=$mAppId&callback_info=callbackinfo_test&merch_code=$mMerchantCode&merch_order_id=$mMerchantOrderId&method=$method&nonce_str=$nonceStr&notify_url=$notifyUrl&timeout_express=100m&timestamp=$timestamp&title=iPhoneX&total_amount=$amount&trade_type=APP&trans_currency=MMK&version=1.0"
        urlBuilder += "&key=$mSignKey"
        return SHA.getSHA256Str(urlBuilder)
    }

    /**
     * Covers results delivered through this callback: requestCode 1 checks the order whatever the
     * result code is, and every other code goes to the image picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            onCheckOrder()
        } else {
            imagePicker.handleActivityResult(
                resultCode,
                requestCode,
                data
            )
        }

    }

    /**
     * Signs the same way as createOrderSign, but with only the fields the query request carries,
     * and version 3.0.
     */
    private fun createCheckOrderSign(method: String, nonceStr: String, timestamp: String): String {
        var urlBuilder = "appid=$mAppId&merch_code=$mMerchantCode&merch_order_id=$mMerchantOrderId&method=$method&nonce_str=$nonceStr&timestamp=$timestamp&version=3.0"
        urlBuilder += "&key=$mSignKey"
        return SHA.getSHA256Str(urlBuilder)
    }

    /**
     * Builds the order info for the payment app from the prepay id with a fresh nonce and
     * timestamp, keys in alphabetical order. The sign key is added only to the hashed payload, so
     * mOrderInfo itself holds no key.
     */
    private fun sendKbzPayment() {
        val nonceStr = createRandomStr()
        val timestamp = createTimestamp()
        mOrderInfo = "appid=$mAppId&merch_code=$mMerchantCode&nonce_str=$nonceStr&prepay_id=$mPrepayId&timestamp=$timestamp"
        val payload = "$mOrderInfo&key=$mSignKey"
        mSign = SHA.getSHA256Str(payload)

        startPay(this, mOrderInfo, mSign, "SHA256")
    }

    /**
     * Jumps to the payment app only if its package is installed and its major version is at least
     * 2; version 3 or later uses a different gateway activity class, and otherwise a toast asks
     * the user to install it.
     */
    private fun startPay(activity: Activity, orderInfo: String?, sign: String, signType: String?) {
        val context: Context = activity
        val kpayPackageName = "com.kbzbank.kpaycustomer.uat"
        val jumpToKbzApp = (isPackageInstalled(context, kpayPackageName) && this.isKpayVersionAtLeast2(context))
        if (jumpToKbzApp) {
            val intent = Intent()
            // setting class path to which payment service is to be connected
            if (isKpayVersionAtLeast3(context)) {
                intent.setClassName(kpayPackageName, "com.huawei.kbz.ui.activity.PaymentGatewayActivity")
            } else {
                intent.setClassName(kpayPackageName, "com.chinasoft.kbz.ui.activity.PaymentGatewayActivity")
            }

            // setting values to be sent
            intent.putExtra("EXTRA_SIGN", sign) // signature to validate data integrity

            intent.putExtra("EXTRA_SIGN_TYPE", signType) // signature type

            intent.putExtra("EXTRA_ORDER_INFO", orderInfo) // data being sent

            intent.putExtra("EXTRA_PACKAGE_NAME", activity.packageName)

            intent.putExtra("EXTRA_PACKAGE_VERSION", this.getVersionName(context)) //version name of the calling app

            // Receives this app's package name, the same value sent as EXTRA_PACKAGE_NAME.
            intent.putExtra("EXTRA_SIGN_KEY", getPackageNameOf(context))

            intent.putExtra("EXTRA_DATA_KEY", requestCode)

            // Launched through getResult, so the outcome reaches that callback rather than
            // onActivityResult.
            getResult.launch(intent)
        } else {
            showToastMessage("Please install KBZPay version 2 or later to pay.")
        }
    }

    /**
     * Returns this app's versionName, or "UnknownVersionName" if the lookup throws.
     */
    private fun getVersionName(context: Context): String? {
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            return pi.versionName
        } catch (ignored: Exception) {
        }

        return "UnknownVersionName"
    }

    /**
     * Takes the part of versionName before the first dot as the major version: "3.1.0" gives 3 and
     * returns true, "2.9" gives 2 and returns false. A missing package or a non-numeric part
     * throws, which gives false.
     */
    private fun isKpayVersionAtLeast3(context: Context): Boolean {
        try {
            val version: String = context.packageManager
                    .getPackageInfo("com.kbzbank.kpaycustomer.uat", 0)
                    .versionName
            val majorVersion: Int = Integer.valueOf(version.split(Regex("\\.")).toTypedArray()[0])
            return majorVersion >= 3
        } catch (ignored: Exception) {
        }
        // KBZPay is not installed or its version could not be read
        return false
    }

    /**
     * Same parsing as isKpayVersionAtLeast3 with a threshold of 2, so "2.9" returns true and "1.8"
     * returns false.
     */
    private fun isKpayVersionAtLeast2(context: Context): Boolean {
        try {
            val version: String = context.packageManager
                    .getPackageInfo("com.kbzbank.kpaycustomer.uat", 0)
                    .versionName
            val majorVersion: Int = Integer.valueOf(version.split(Regex("\\.")).toTypedArray()[0])
            return majorVersion >= 2
        } catch (ignored: Exception) {
        }

        // KBZPay is not installed or its version could not be read
        return false
    }

    private fun getPackageNameOf(context: Context): String {
        return context.packageName
    }

    /**
     * Reports whether the package lookup succeeds; only NameNotFoundException is treated as not
     * installed.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

    }

    /**
     * Nonce for each signed request: the absolute value of a random long in decimal, so a draw of
     * -42 gives "42".
     */
    private fun createRandomStr(): String {
        return Math.abs(SecureRandom().nextLong()).toString()
    }

    /**
     * Whole seconds since the epoch as a decimal string, so 5000 ms gives "5".
     */
    private fun createTimestamp(): String? {
        val c = Calendar.getInstance()
        val timeSpan = c.timeInMillis / 1000
        return timeSpan.toDouble().toInt().toString()
    }

    /**
     * Reads the label of the checked radio as the payment type; with nothing checked it shows a
     * toast and returns before any upload.
     */
    private fun onUploadSlip() {
        val checkedRadioButton = findViewById<RadioGroup>(R.id.radGPayment).checkedRadioButtonId
        val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(checkedRadioButton)
            ?: return showToastMessage("Please choose a payment method.")

        val paymentType = radioB.text.toString()
        val btnOrderSubmit = findViewById<Button>(R.id.btnOrderSubmit)
        btnOrderSubmit.isClickable = true
        // When validation fails the slip is not sent, and any progress dialog left open by
        // onCheckOrder is closed.
        if (validation(paymentType)) {
            if (!isPayment) {
                progress.show()
            }
            viewModel.onPaySlipUpload(
                ORDERID,
                image,
                paymentType,
                orderType,
                {
                    // The server's title and message are wrapped in HTML so the dialog shows a
                    // centred red heading above the message body.
                    val msg = "<head><title><div style='text-align:center'><span style='color:red' ><h3>${it.messageTitle}</h3></span></div></title></head><body><p>${it.message}</p></body>"
                    showSuccessDialog(msg)
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                },
                {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    showToastMessage(it.localizedMessage)
                }
            )
        } else {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
    }

    /**
     * Radio labels "Cash on Delivery" and "KBZPay" pass without a slip, and every other label
     * needs a picked image; on failure the slip button takes focus and a toast explains what to
     * do.
     */
    private fun validation(paymentType: String): Boolean {
        return when {
            paymentType == "Cash on Delivery" -> {
                true
            }
            paymentType == "KBZPay" -> {
                true
            }
            getImage() -> {
                Log.e("getImage", "")
                true
            }
            else -> {
                findViewById<Button>(R.id.btnUploadSlip).isFocusable = true
                findViewById<Button>(R.id.btnUploadSlip).requestFocus()
                showToastMessage("Click Pay Slip button,Please take one photo!!")
                false
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imagePicker.handlePermission(requestCode, grantResults)
    }

    /**
     * Maps the server's method string to its string resource, checks the matching radio and shows
     * its panel. The app-payment case also hides the slip and payment choice areas and relabels
     * the submit button. A string that matches no resource leaves nothing checked.
     */
    private fun bindPaymentType() {
        findViewById<LinearLayout>(R.id.layBankInfo).visibility = View.VISIBLE
        if (paymentMethod == resources.getString(R.string.aya_mobile)) {
            findViewById<LinearLayout>(R.id.layAyaMB).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radAyaMb)
            radioB.isChecked = true
        }

        if (paymentMethod == resources.getString(R.string.kbz_mobile)) {
            findViewById<LinearLayout>(R.id.layKbzMB).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radKBZMB)
            radioB.isChecked = true
        }

        if (paymentMethod == resources.getString(R.string.cb_mobile)) {
            findViewById<LinearLayout>(R.id.layCBMB).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radCBMB)
            radioB.isChecked = true
        }

        if (paymentMethod == resources.getString(R.string.kbz_pay) || paymentMethod == "KBZ Pay") {
            findViewById<LinearLayout>(R.id.layKBZPay).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radBKbzPay)
            radioB.isChecked = true

            findViewById<RelativeLayout>(R.id.laySlip).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layPayment).visibility = View.GONE
            findViewById<Button>(R.id.btnOrderSubmit).text = resources.getString(R.string.kpz_payment_now)
            findViewById<TextView>(R.id.tvPaymentType).text = ": $paymentMethod"
        }

        if (paymentMethod == resources.getString(R.string.cb_pay)) {
            findViewById<LinearLayout>(R.id.layCbPay).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radCBPay)
            radioB.isChecked = true
        }

        if (paymentMethod == resources.getString(R.string.wave_money)) {
            findViewById<LinearLayout>(R.id.layWaveMoney).visibility = View.VISIBLE
            val radioB = findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radWaveMoney)
            radioB.isChecked = true
        }
    }

    /**
     * Decodes the picked image at a requested 500 by 500, stores its Base64 form for the upload
     * and previews it in img_slip. On FileNotFoundException the earlier image, if any, is kept.
     */
    fun onImageSelected(uri: Uri) {
        try {
            val bitmap = uri.decodeBitmap(contentResolver, reqWidth = 500, reqHeight = 500)
            image = bitmap.encodeBase64Image()
            Glide.with(this).load(bitmap)
                .error(R.drawable.no_image)
                .into(findViewById<ImageView>(R.id.img_slip))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun getImage(): Boolean {
        return image != null
    }

    /**
     * Loads the order by ORDERID behind the progress dialog; the dialog is closed before binding
     * or before the error toast.
     */
    private fun getHistoryListDetail() {
        progress.show()
        viewModel.getOrderHistoryDetail(
            ORDERID,
            {
                if (progress.isShowing) {
                    progress.dismiss()
                }
                onBindData(it)
            },
            {
                if (progress.isShowing) {
                    progress.dismiss()
                }
                showToastMessage(it.localizedMessage)
            }
        )
    }

    /**
     * Binds only when the detail list is non-empty; otherwise the parent layout stays as it is and
     * paymentMethod stays "Default".
     */
    private fun onBindData(response: HistoryDetailResponse) {
        if (response.infoOrderHistoryDetail!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layParent).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recCategory).adapter = availableProductItemAdapter
            availableProductItemAdapter.setItems(response.infoOrderHistoryDetail)
            infoDetail = response.infoSubHistoryDetail!!
            findViewById<TextView>(R.id.tvUserName).text = ":  ${infoMemberUser.userName}"
            findViewById<TextView>(R.id.tvUserPhone).text = ":  ${infoMemberUser.phoneNo}"
            findViewById<TextView>(R.id.tvUserMail).text = ":  ${infoMemberUser.email}"

            findViewById<TextView>(R.id.tvSubtotalAmount).text = infoDetail.subTotal + priceUnit
            findViewById<TextView>(R.id.tvDeliveryFee).text = infoDetail.deliveryFee + priceUnit
            findViewById<TextView>(R.id.tvCashBack).text = "0" + priceUnit
            findViewById<TextView>(R.id.tvCouponAmount).text = infoDetail.couponDiscount + priceUnit
            findViewById<TextView>(R.id.tvMpuCharges).text = infoDetail.mpuCharges + priceUnit
            // Kept for the payment requests, where it is both signed and sent as total_amount.
            totalAmount = infoDetail.totalAmount!!
            findViewById<TextView>(R.id.tvTotal).text = infoDetail.totalAmount + priceUnit

            findViewById<TextView>(R.id.tvLocation).text = infoDetail.location
            findViewById<TextView>(R.id.tvDetailAddress).text = infoDetail.detailAddress

            paymentMethod = infoDetail.paymentMethod!!

            bindPaymentType()
        }
    }

    /**
     * Saves the bitmap as a JPEG at quality 70 in a folder under external storage and asks the
     * media scanner to index it. It returns the file path, or null when storage is not mounted or
     * the write fails.
     */
    private fun storeSdCard(bitmap: Bitmap, fileName: String): String? {
        val state = Environment.getExternalStorageState()
        var url: String? = null
        if (Environment.MEDIA_MOUNTED == state) {
            val appDir = File(Environment.getExternalStorageDirectory(), "360MallsIgs")
            // mkdirs creates any missing parent folders; its result is not checked, so a failure
            // shows up as the write error below.
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            val imageFile = File(appDir, "$fileName.jpg")

            try {
                FileOutputStream(imageFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it) }
                showToastMessage("Image is saved successfully!")
            } catch (e: Exception) {
                e.printStackTrace()
                showToastMessage("The image could not be saved.")
                return null
            }

            url = Uri.fromFile(imageFile).path
            MediaScannerConnection.scanFile(
                this,
                arrayOf(imageFile.absolutePath),
                null
            ) { path, _ ->
                Log.d("Scan", "scanned : $path")
            }
        }
        return url
    }

    /**
     * Runs viewModel.deleteAll before showing the dialog; confirming opens the main screen and
     * finishes this one, which ends the order flow.
     */
    private fun showSuccessDialog(message: String) {
        viewModel.deleteAll()
        MessageBox.showInfoDialog(
            this,
            message,
            DialogInterface.OnClickListener { _, _ ->
                val intent = MainActivity.getLauncherIntent(this)
                startActivity(intent)
                finish()
            },
        )
    }

    /**
     * Shows the message with a button that only closes the dialog.
     */
    private fun showCheckOrderDialog(message: String) {
        MessageBox.showInfoDialog(
            this,
            message,
            DialogInterface.OnClickListener { _, _ ->

            },
        )
    }

    /**
     * Used for failed or pending payment statuses; closing the dialog leaves the user on this
     * screen, free to submit again.
     */
    private fun showInfoDialog(message: String) {
        MessageBox.showInfoDialog(
            this,
            message,
            DialogInterface.OnClickListener { _, _ ->

            },
        )
    }

    /**
     * These statics outlive each activity instance and are shared by every launch;
     * getLauncherIntent overwrites them, and onCreate uses them as defaults for missing extras.
     */
    companion object {
        private const val notifyUrl = "http://10.40.45.52:8080/payment/notify"

        private var isHistory = false
        private var ORDERID = 0
        private var mMerchantOrderId = ""

        private var orderType = 0

        /**
         * Writes the same values to the intent extras and to the statics, so either source gives
         * the same order.
         */
        fun getLauncherIntent(
            context: Context,
            orderID: Int,
            history: Boolean = false,
            orderNo: String = "",
            order_type: Int
        ): Intent {
            val intent = Intent(context, AvailableProductUatActivity::class.java)
                .putExtra("order_id", orderID).putExtra("history", history)
                .putExtra("order_no", orderNo).putExtra("order_type", order_type)
            isHistory = history
            ORDERID = orderID
            mMerchantOrderId = orderNo
            orderType = order_type
            return intent
        }
    }
}
