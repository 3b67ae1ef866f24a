/*
 * Runs a checkout screen: it loads the cart from the view model, then fetches delivery regions,
 * fills a state spinner and then a township spinner, and recomputes fees and the total each time a
 * township is picked. Applying a coupon sends the cart and code to the server, stores the returned
 * amount and ID, and recomputes the same total. Submitting checks the address, phone, payment
 * method and slip image, posts one order built from the shared fields, clears the cart and returns
 * to the main screen. getProductOrderList must run before getDeliveryInfo, because the region
 * request sends subTotal, isErke and isFresh. divisionList, dtownshipList and infoRecentCheckOut
 * are set only when the region response arrives, so every handler that reads them assumes it
 * already has.
 */
package com.fensaria.a360malls.ui.checkout

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.CheckOutRegionResponse
import com.fensaria.a360malls.api.response.ResultResponse
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoCoupon
import com.fensaria.a360malls.model.InfoCouponSubmit
import com.fensaria.a360malls.model.InfoDTownship
import com.fensaria.a360malls.model.InfoDivision
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.InfoRecentCheckOut
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.ImagePicker
import com.fensaria.a360malls.util.MessageBox
import com.fensaria.a360malls.util.decodeBitmap
import com.fensaria.a360malls.util.doubleFormatCommaEng
import com.fensaria.a360malls.util.encodeBase64Image
import com.fensaria.a360malls.util.showToastMessage

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_checkout_old.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class CheckOutActivityOld : BaseActivity() {
    private lateinit var  viewModel: CheckOutViewModel
    private lateinit var infoMemberUser: InfoMemberUser
    /**
     * Last-used delivery details from the region response; they prefill the form when "use my
     * info" is checked and drive the address-type listener.
     */
    private lateinit var infoRecentCheckOut : InfoRecentCheckOut
    private val orderItemAdapter by lazy { CheckOutListItemAdapter() }
    /**
     * Cart rows read once from the view model; they fill the list adapter and are scanned for the
     * delivery-free and fresh flags.
     */
    private var infoOrderEntityList: MutableList<InfoOrderEntity> = mutableListOf()
    /**
     * Either "home" or "office"; set by the address radio group or by the prefill, and sent with
     * the order.
     */
    private var addressType: String = "home"
    /**
     * Last scrollY seen by the scroll listener, compared with the new value to decide whether
     * layTop shows.
     */
    private var previousScroll: Int = 0
    private var priceUnit = " Ks"
    /**
     * All amounts are whole numbers, and totalAmount = subTotal + deliveryCharges + mpuCharges -
     * couponAmount, e.g. 20000 + 1500 + 0 - 2000 = 19500.
     */
    private var subTotal = 0
    private var deliveryCharges: Int = 0
    private var mpuCharges: Int = 0
    private var totalAmount: Int = 0
    private var couponAmount: Int = 0
    /**
     * Stays 0 until a coupon is applied, and goes back to 0 when a coupon reply lacks an amount or
     * ID.
     */
    private var couponID: Int = 0
    /**
     * Taken from the selected township in calculateTotalAmount and sent with the order.
     */
    private var deliveryFeeScheduleID: Int = 0

    private lateinit var divisionList: List<InfoDivision>
    private lateinit var dtownshipList: List<InfoDTownship>
    /**
     * Current state and township selections; both are null until a selection is made, and the
     * order sends their IDs with ?. so they can be null.
     */
    private var infoDivision: InfoDivision? = null
    private var infoDTownship: InfoDTownship? = null
    private lateinit var divisionAdapter: ArrayAdapter<InfoDivision>
    private lateinit var dtownshipAdapter: ArrayAdapter<InfoDTownship>

    /**
     * Base64 of the chosen payment slip; non-null means a slip was picked, which validation
     * requires for every method except cash on delivery.
     */
    private var image: String? = null
    /**
     * isErke and isFresh are 0/1 flags sent with the region request; getProductOrderList only ever
     * raises them to 1.
     */
    private var isErke = 0
    private var isFresh = 0
    /**
     * One non-cancelable dialog shared by the region, coupon and order calls; lazy, so it is built
     * on first show.
     */
    private val progress by lazy {
       ProgressDialog(this,R.style.DialogTheme).apply {
             setCancelable(false)
        }
    }

    /**
     * The picker calls back onImageSelected; the permission and activity-result overrides below
     * forward to it.
     */
    private val imagePicker by lazy {
        ImagePicker(this, null, this::onImageSelected)
    }

    companion object {
        /**
         * The intent carries no extras, since the screen reads the cart from the view model and
         * the user from Paper.
         */
        fun getLauncherIntent(context: Context): Intent {
            val intent = Intent(context, CheckOutActivityOld::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_old)

        supportActionBar?.title = "Check Out"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = ViewModelProvider(this, ViewModelFactory(this)).get(CheckOutViewModel::class.java)
        // Reads the stored user under "mall_user", defaulting to an empty InfoMemberUser; userID
        // and userName are later unwrapped with !!.
        infoMemberUser= Paper.book().read("mall_user",InfoMemberUser())!!
        // Must come after viewModel and infoMemberUser are set, because onBindView reads both.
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

    private fun initialize() {
        // layTop shows only past scrollY 250 and while previousScroll < scrollY + 10: from 380 to
        // 400 it shows (380 < 410), from 400 to 380 it hides (400 < 390 is false).
        scroll.viewTreeObserver.addOnScrollChangedListener {
            if (scroll.scrollY > 250) {
                if (previousScroll < scroll.scrollY + 10) {
                    layTop.visibility = View.VISIBLE
                } else {
                    layTop.visibility = View.GONE
                }
            } else {
                layTop.visibility = View.GONE
            }
            // Updated after the check so the next event compares against this position.
            previousScroll = scroll.scrollY
        }

        onBindView()
        onClickListener()
    }

    private fun onClickListener() {

        // Both QR buttons save a bundled drawable under a fixed file name, so saving again
        // overwrites the earlier file.
        tvSaveImage.setOnClickListener {
            val icon: Bitmap = (resources.getDrawable(R.drawable.img_malls_kpay) as BitmapDrawable).bitmap
            storeSdCard(icon,"KBZPayQR")
        }
        tvCBSaveImage.setOnClickListener {
            val icon: Bitmap = (resources.getDrawable(R.drawable.img_malls_cbpay) as BitmapDrawable).bitmap
            storeSdCard(icon,"CBPayQR")
        }

        btnOrderSubmit.setOnClickListener {
            // onCheckOut turns clicking back on as its first step, so this only guards the moment
            // between the tap and that call.
            btnOrderSubmit.isClickable = false
            onCheckOut()
        }
        btnApplyCoupon.setOnClickListener { onGetCoupon() }
        layTop.setOnClickListener { scroll.scrollTo(0, 0) }

        btnUploadSlip.setOnClickListener {
            imagePicker.choosePicture(true)
        }

        cbUseMyInfo.setOnCheckedChangeListener { button, isOn ->

            if (isOn) {
                val divisionName: String = spnDivision.selectedItem.toString()
                // Selects the state matching the recent regionID, if one exists in divisionList.
                if (divisionList.any { it.divisionID == infoRecentCheckOut.regionID }) {
                    var pos: Int = -1
                    for (i in divisionList.indices) {
                        if (divisionList[i].divisionID == infoRecentCheckOut.regionID) {
                            pos = i
                            break
                        }
                    }

                    // The spinner's listener reacts only to a change of selection, so when the
                    // spinner already shows this state, the township list is rebuilt directly
                    // below, which lets it pick the recent city.
                    spnDivision.setSelection(pos)

                    // divisionName was read before setSelection, so this compares the old
                    // selection with the recent state.
                    if (divisionList[pos].divisionName == divisionName)
                        bindDivisionTownShipSpinner(divisionName)
                }

                edtAddress.setText(infoRecentCheckOut.detailAddress.toString())
                edtAddPhoneNo.setText(infoRecentCheckOut.additional_phone.toString())
                if (infoRecentCheckOut.addressType == "home")
                {
                    findViewById<RadioGroup>(R.id.radGAddress).findViewById<RadioButton>(R.id.radBHome).isChecked = true
                       addressType = "home"
                }
                else
                {
                    findViewById<RadioGroup>(R.id.radGAddress).findViewById<RadioButton>(R.id.radBOffice).isChecked = true
                      addressType = "office"
                }

            } else {
                // Unchecking rebuilds the state spinner from scratch, which resets the selections,
                // and clears the typed fields.
                bindDivisionSpinner()
                edtAddress.text.clear()
                edtAddPhoneNo.text.clear()
            }

        }

        val radAddress = findViewById<RadioGroup>(R.id.radGAddress)

        // The address field is refilled with the recent detail address only when the chosen type
        // matches the recent type; otherwise it is cleared. If infoRecentCheckOut is not set yet,
        // the exception is printed and the new addressType is kept, because it was assigned
        // before.
        radAddress.setOnCheckedChangeListener { radioGroup, selectedId ->
            run {
                try {
                    val radioID = radGAddress!!.checkedRadioButtonId
                    addressType = if (radioID == R.id.radBHome)
                        "home"
                    else
                        "office"

                    if (infoRecentCheckOut.addressType == addressType)
                        edtAddress.setText(infoRecentCheckOut.detailAddress.toString())
                    else
                        edtAddress.text.clear()
                } catch (x: Exception) {
                    println(x)
                }
            }
        }

        val radPayments = findViewById<RadioGroup>(R.id.radGPayment)
        // Hides every method panel and shows bank info and the slip area, then reveals only the
        // panel for the checked method; cash on delivery hides bank info and the slip area
        // instead. Any exception is swallowed.
        radPayments.setOnCheckedChangeListener { radioGroup, selectedId ->
            run {
                try {


                    layAyaMB.visibility=View.GONE
                    layCBMB.visibility=View.GONE
                    layKbzMB.visibility=View.GONE
                    layWaveMoney.visibility=View.GONE
                    layCbPay.visibility=View.GONE
                    layKBZPay.visibility=View.GONE
                    layBankInfo.visibility=View.VISIBLE
                    laySlip.visibility=View.VISIBLE

                    val radioPayID = radGPayment!!.checkedRadioButtonId
                    // There is no else branch, so an ID not listed keeps the defaults set above.
                    when(radioPayID)
                    {
                        // mpuCharges is always 0, so choosing MPU only shows that charge again;
                        // calculateTotalAmount would put the township's default method back.
                        R.id.radBMpu -> tvMpuCharges.text = mpuCharges.toString() + priceUnit
                        R.id.radBCashOnDelivery -> {
                         findViewById<RadioButton>(R.id.radBCashOnDelivery).visibility=View.VISIBLE
                         findViewById<ImageView>(R.id.imgCashOnDelivery).visibility=View.VISIBLE
                         laySlip.visibility=View.GONE
                         layBankInfo.visibility=View.GONE
                        }

                        R.id.radBKbzPay -> layKBZPay.visibility=View.VISIBLE
                        R.id.radCBPay -> layCbPay.visibility=View.VISIBLE
                        R.id.radAyaMb -> layAyaMB.visibility=View.VISIBLE
                        R.id.radCBMB -> layCBMB.visibility=View.VISIBLE
                        R.id.radKBZMB -> layKbzMB.visibility=View.VISIBLE
                        R.id.radWaveMoney -> layWaveMoney.visibility=View.VISIBLE
                    }
                } catch (x: Exception) {
                }
            }
        }
    }

    private fun onBindView() {

        // Each user field gets the ":  " prefix that the layout labels expect.
        tvUserName.text = ":  " + infoMemberUser.userName
        tvUserPhone.text = ":  " + infoMemberUser.phoneNo
        tvUserMail.text = ":  " + infoMemberUser.email
        tvMpuCharges.text = "0" + priceUnit
        tvCouponAmount.text = "0" + priceUnit
        tvCashBack.text = "0" + priceUnit
        // The adapter is attached before getProductOrderList hands it the rows.
        recCategory.adapter = orderItemAdapter

        // Order matters: the cart must set subTotal and the flags before the region request sends
        // them.
        getProductOrderList()
        getDeliveryInfo()

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imagePicker.handlePermission(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker.handleActivityResult(resultCode, requestCode, data)
    }

    /**
     * Decodes the picked image with the 500, 500 bounds, keeps it as base64 in image and previews
     * it in img_slip. A FileNotFoundException is printed and leaves any earlier slip in place.
     */
    internal fun onImageSelected(uri: Uri) {
        try {
            val bitmap = uri.decodeBitmap(contentResolver, 500, 500)
            image = bitmap.encodeBase64Image()

            Glide.with(this)
                .load(bitmap)
                .error(R.drawable.no_image)
                .into(img_slip)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }
    /**
     * True once a slip has been chosen.
     */
    private fun getImage() = image != null

    /**
     * Status 1 with two non-empty lists shows the form, fills the state spinner and shows orderMsg
     * if present. Status 1 with an empty list toasts and closes the screen. Any other or null
     * status only toasts. The progress dialog is dismissed on every path.
     */
    private fun getDeliveryInfo() {
        progress.show()
        viewModel.getDeliveryInfo(
            infoMemberUser.userID!!,isErke,isFresh,subTotal, { result: CheckOutRegionResponse ->
                if (result.status != null) {
                    if (result.status == 1) {
                        // When status is 1, these three fields are assumed to be present.
                        divisionList = result.infoDivisionList!!
                        dtownshipList = result.infoDTownshipList!!
                        infoRecentCheckOut=result.infoRecentCheckOut!!
                        if (divisionList.isNotEmpty() && dtownshipList.isNotEmpty()) {
                            layParent.visibility=View.VISIBLE
                            bindDivisionSpinner()
                            result.orderMsg?.let { if (it.isNotEmpty()) showInfoDialog(it) }
                        } else {
                            showToastMessage("State and township is require.Please try again!")
                            finish()
                        }
                    } else {
                        showToastMessage(result.message)
                    }
                } else {
                    showToastMessage(result.message)
                }
                if(progress.isShowing) progress.dismiss()
            }, { error: Throwable ->
                if(progress.isShowing) progress.dismiss()
                showToastMessage(error.localizedMessage)
            }
        )
    }

    private fun getProductOrderList() {
        // The view model's list is cast to MutableList, and the sale-price total is assumed
        // non-null.
        infoOrderEntityList = viewModel.getAllOrder() as MutableList<InfoOrderEntity>
        orderItemAdapter.setItems(infoOrderEntityList)
        subTotal = viewModel.getSalePriceTotal()!!
        tvSubTotal.text = subTotal.doubleFormatCommaEng() + priceUnit
        tvSubtotalAmount.text = subTotal.doubleFormatCommaEng() + priceUnit
        layMyOrder.visibility=View.VISIBLE

        // indexOfFirst >= 0 means at least one item matches, e.g. one delivery-free item among
        // five sets isErke to 1.
        var posErke = infoOrderEntityList.indexOfFirst { i->i.isDeliveryFree }
        if(posErke>=0) isErke=1

       var posFresh = infoOrderEntityList.indexOfFirst { i->i.isFresh }
        if(posFresh>=0) isFresh=1
    }

    private fun bindDivisionSpinner() {
        // A new adapter is built each time, so calling this again resets the state selection.
        divisionAdapter =
            ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, divisionList)
        divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnDivision.adapter = divisionAdapter
        // Each state selection rebuilds the township spinner, and a Spinner also reports its first
        // selection, so townships and the total are filled without user input.
        spnDivision.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {
                (view as TextView?)?.setTextColor(Color.BLACK)
                val divisionName: String = spnDivision.selectedItem.toString()
                bindDivisionTownShipSpinner(divisionName)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
                Log.e("360malls", "onNothing")
            }
        }

    }


    /**
     * The name must be one from divisionList, because the found position is used directly as an
     * index. Only townships whose divisionID matches are kept, e.g. state 3 keeps only the
     * townships with divisionID 3.
     */
    private fun bindDivisionTownShipSpinner(
        divisionName: String = spnDivision.selectedItem.toString()
    ) {
       var posDivision= divisionList.indexOfFirst {i-> i.divisionName== divisionName }
        infoDivision =  divisionList[posDivision]
      val lstcity= arrayListOf<InfoDTownship>()
        for (item in dtownshipList) {
            if (item.divisionID == infoDivision?.divisionID) {
             lstcity.add(item)
            }
        }

        dtownshipAdapter =
            ArrayAdapter(
                applicationContext,
                android.R.layout.simple_spinner_item,
                lstcity
            )
        dtownshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnDTownship.adapter = dtownshipAdapter
        // With prefill on, selects the recent city; indexOfFirst returns -1 if that city is not in
        // this state's list.
        if(cbUseMyInfo.isChecked) {
           var pos = lstcity.indexOfFirst { i-> i.townshipID==infoRecentCheckOut.cityID }
            spnDTownship.setSelection(pos)
        }

        // Every township selection recomputes fees, the payment default and the total.
        spnDTownship.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                (view as TextView?)?.setTextColor(Color.BLACK)
                calculateTotalAmount()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
                Log.e("360malls", "onNothing")
            }
        }
    }

    /**
     * Hides bank info and moves the check to cash on delivery; if nothing was checked (-1),
     * nothing gets checked.
     */
    private fun defaultCashOnDelivery()
    {
        findViewById<LinearLayout>(R.id.layBankInfo).visibility = View.GONE
        val radioPay = radGPayment!!.checkedRadioButtonId
        if(radioPay!=-1)
        {
            if (radioPay == R.id.radBCashOnDelivery)
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radBCashOnDelivery).isChecked = true
            else {
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(radioPay).isChecked = false
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radBCashOnDelivery).isChecked = true
            }
        }

    }

    /**
     * Shows bank info and the radBKbzPay panel and moves the check to radBKbzPay; if nothing was
     * checked (-1), nothing gets checked.
     */
    private fun defaultPaymentMethod()
    {
        findViewById<LinearLayout>(R.id.layBankInfo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layKBZPay).visibility = View.VISIBLE
        val radioPay = radGPayment!!.checkedRadioButtonId
        if(radioPay!=-1)
        {
            if (radioPay == R.id.radBKbzPay)
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radBKbzPay).isChecked = true
            else {
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(radioPay).isChecked = false
                findViewById<RadioGroup>(R.id.radGPayment).findViewById<RadioButton>(R.id.radBKbzPay).isChecked = true
            }
        }
    }

    /**
     * The township's isCashOnDelivery decides both whether the cash option is offered and which
     * method is checked by default.
     */
    private fun onPaymentMethod(isCashOnDelivery: Boolean)
    {
        if(isCashOnDelivery) {
            defaultCashOnDelivery()
            findViewById<RadioButton>(R.id.radBCashOnDelivery).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgCashOnDelivery).visibility = View.VISIBLE
        }
        else
        {
            defaultPaymentMethod()
            findViewById<RadioButton>(R.id.radBCashOnDelivery).visibility = View.GONE
            findViewById<ImageView>(R.id.imgCashOnDelivery).visibility = View.GONE
        }
    }

    /**
     * Finds the township by name and by the current state's divisionID, since the same name can
     * appear under different states. It then sets deliveryCharges and deliveryFeeScheduleID,
     * resets the payment default and refreshes the three labels.
     */
    private fun calculateTotalAmount(mpuCharge: String = "mpu_charges") {
        val pos =  dtownshipList.indexOfFirst { i-> i.townshipName == spnDTownship.selectedItem.toString() && i.divisionID==infoDivision!!.divisionID }
        infoDTownship= dtownshipList[pos]
        deliveryCharges = infoDTownship!!.deliveryFee!!
        deliveryFeeScheduleID = infoDTownship!!.deliveryFeeScheduleID!!
         onPaymentMethod(infoDTownship!!.isCashOnDelivery)
        mpuCharges = 0
              // Uses whatever couponAmount is stored, so a coupon already applied stays subtracted
              // when the township changes.
              totalAmount = subTotal + deliveryCharges + mpuCharges - couponAmount

        tvMpuCharges.text = mpuCharges.toString() + priceUnit
        tvDeliveryFee.text = deliveryCharges.doubleFormatCommaEng() + priceUnit
        tvTotal.text = totalAmount.doubleFormatCommaEng() + priceUnit
    }

    /**
     * Rejects a blank code. Otherwise it wraps every stored cart row in InfoCoupon and sends the
     * rows with the user, subTotal and code.
     */
    private fun onGetCoupon() {
        var isValid = true
        if (edtCouponCode.text.toString().trim().isBlank()) {
            isValid = false
            edtCouponCode.error = "Coupon field is required."
            edtCouponCode.requestFocus()
        } else edtCouponCode.error = null

        if (isValid) {
            val orderList = viewModel.orderEntityDao.getAll()
            val lstOrder = arrayListOf<InfoCoupon>()
            for (item in orderList) {
                lstOrder.add(InfoCoupon(item))
            }

            val couponInfo = InfoCouponSubmit(
                infoMemberUser.userID,
                subTotal,
                edtCouponCode.text.toString(), lstOrder
            )

            progress.show()
            viewModel.getCouponAmount(couponInfo, { result: ResultResponse ->
                progress.hide()
                // A coupon is applied only when the amount and ID are both present and status is
                // null or not 0. With status 0 and both present, the previous coupon stays and no
                // message shows.
                if (result.couponAmount != null && result.couponID != null) {
                    if (result.status ==null || result.status != 0) {
                        couponAmount = result.couponAmount.toInt()
                        couponID = result.couponID
                        calculateTotalAmount()
                        showToastMessage(result.message)
                    }
                } else {
                    // A missing amount or ID drops the coupon and recomputes the total.
                    couponAmount = 0
                    couponID = 0
                    calculateTotalAmount()
                    showToastMessage(result.message)
                }
                // Runs on every success path, so the label always shows the couponAmount now
                // stored.
                tvCouponAmount.text = couponAmount.doubleFormatCommaEng() + priceUnit
            }, { error: Throwable ->
                progress.hide()
                showToastMessage(error.localizedMessage)
            })
        }
    }
    /**
     * Checks every field before returning, so all errors show at once and focus ends on the last
     * failing field. No checked payment returns false at once with a toast. The method is told
     * apart by the button's text, so only a label of exactly "Cash on Delivery" skips the slip
     * check.
     */
    private fun validation(): Boolean {

        var isValid = true

       if(edtAddress.text.toString().trim().isBlank())
        {
            isValid = false
            edtAddress.error = "Detail address field is required."
            edtAddress.requestFocus()
        } else edtAddress.error = null

        if(edtAddPhoneNo.text.toString().trim().isBlank())
        {
            isValid = false
            edtAddPhoneNo.error = "Additional Phone field is required."
            edtAddPhoneNo.requestFocus()
        } else edtAddPhoneNo.error = null

        val radPayments = findViewById<RadioGroup>(R.id.radGPayment)

        val radioButton :RadioButton= radPayments.findViewById<RadioButton>(radPayments.checkedRadioButtonId)
            ?: return false.also { showToastMessage("Please choose a payment method.") }
        if(radioButton.text.toString()!="Cash on Delivery") {
            if(!getImage()) {
                isValid=false
                btnUploadSlip.isFocusable = true
                btnUploadSlip.requestFocus()
                showToastMessage("Click Pay Slip button,Please take one photo!!")
            }else
                Log.e("getImage","")
        }

        return isValid
    }

    private fun onCheckOut() {
        btnOrderSubmit.isClickable = true
       if( validation()) {

           val radPayments = findViewById<RadioGroup>(R.id.radGPayment)

           // validation returned true, so a checked payment button exists here.
           val radioButton :RadioButton= radPayments.findViewById<RadioButton>(radPayments.checkedRadioButtonId)
               // The payment method goes as the button's text, the amounts as strings, the coupon
               // amount and ID as ints, and the product lines from the view model.
               val checkOutOrder = InfoCheckOutOrder(
                infoMemberUser.userID!!,
                edtAddPhoneNo.text.toString(),
                infoMemberUser.userName!!,
                   infoDivision?.divisionID,
                   infoDTownship?.townshipID,
                edtAddress.text.toString(),
                addressType,
                   radioButton.text.toString(),
                deliveryCharges.toString(),
                mpuCharges.toString(),
                subTotal.toString(),
                totalAmount.toString(),
                edtNote.text.toString(),
                edtCouponCode.text.toString(),couponAmount,couponID,viewModel.getInfoProductOrderList() as MutableList<InfoProductOrder>,deliveryFeeScheduleID
            )
            progress.show()
            // The success callback shows the success dialog for any result and embeds
            // result.message in the HTML it builds.
            viewModel.checkOutOrder(checkOutOrder, { result: ResultResponse ->
                progress.hide()
                val html_message =
                        "<head><title><div style='text-align:center'><span style='color:red' >" +
                            "<h3>Your order is successfully done!</h3>" +
                            "</span></div></title></head>" +
                            "<body>" +
                            "<p>${result.message}</p></body>"
                showSuccessDialog(html_message)

            }, { error: Throwable ->
               progress.hide()
                showToastMessage(error.localizedMessage)
            })

        }
    }

    /**
     * Only when external storage is mounted: it creates the "360MallsIgs" folder if needed, writes
     * a JPEG at quality 70, toasts on success and prints any write error, then asks the media
     * scanner to index the file. It returns the file path, or null when storage is not mounted.
     */
    private fun storeSdCard(bitmap: Bitmap, filename: String): String? {
        var savedPath: String? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val dirPath = File(
                Environment.getExternalStorageDirectory(),
                "360MallsIgs"
            )
            if (!dirPath.exists()) dirPath.mkdirs();
            val file = File(dirPath, "$filename.jpg")
            try {
                val fOut = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut)
                fOut.close()
                showToastMessage("Image is saved successfully!")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            savedPath = Uri.fromFile(file).path
            MediaScannerConnection.scanFile(
                this, arrayOf(file.absolutePath), null
            ) { path, _ -> Log.d("Scan", "scanned : $path") }
        }
        return savedPath
    }


    private fun showSuccessDialog(message: String) {
        // The stored cart is cleared before the dialog shows; pressing OK opens MainActivity and
        // closes this screen.
        viewModel.deleteAll()
        MessageBox.showInfoDialog(this, message, DialogInterface.OnClickListener { dialogInterface, i ->
            startActivity(MainActivity.getLauncherIntent(this))
            finish()
        })
    }

    /**
     * Shows the server's order message with an OK button that does nothing extra.
     */
    private fun showInfoDialog(message: String) {
        MessageBox.showInfoDialog(this, message, DialogInterface.OnClickListener { dialogInterface, i ->
        })
    }
}
