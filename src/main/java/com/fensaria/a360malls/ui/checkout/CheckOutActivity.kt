/*
 * Runs the checkout screen for the cart and submits the order. onCreate reads the signed-in user
 * from Paper and calls onBindView. onBindView loads the cart from the view model, which sets
 * subTotal, isErke and isFresh. It then requests delivery info using those values. The response
 * fills the division and township lists, which feed two linked spinners. Picking a township runs
 * calculateTotalAmount, which sets the delivery fee, the payment options and the total. Coupon and
 * member-code replies change couponAmount or erkeMemberDiscount and recompute the total.
 * onCheckOut sends every field as one InfoCheckOutOrder and sends the user on according to the
 * payment method.
 */
package com.fensaria.a360malls.ui.checkout

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoCoupon
import com.fensaria.a360malls.model.InfoCouponSubmit
import com.fensaria.a360malls.model.InfoDTownship
import com.fensaria.a360malls.model.InfoDivision
import com.fensaria.a360malls.model.InfoErkeMember
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoPeriod
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.InfoRecentCheckOut
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.checkout.availableproduct.AvailableProductUatActivity
import com.fensaria.a360malls.ui.dialog.ChooseTimePeriodDialog
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.MessageBox
import com.fensaria.a360malls.util.doubleFormatCommaEng
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_checkout.*

class CheckOutActivity : BaseActivity() {

    // Launch parameters are kept in static fields, not in intent extras. They therefore outlive
    // any one activity instance, and each call to getLauncherIntent overwrites all four of them,
    // with defaults for any argument left out.
    companion object {
        private var isNeedFoc = false
        private var erkeFocAmount = 0
        private var erkeFocRate = 0
        private var orderType = 0
        /**
         * Writes its arguments into the companion fields as a side effect and returns an intent
         * that carries no extras. It must be the call that builds the intent, or the activity
         * reads stale values from an earlier launch.
         */
        fun getLauncherIntent(
            context: Context,
            erkeFocRate: Int = 0,
            erkeFocAmount: Int = 0,
            orderType: Int = 0,
            isNeedFoc: Boolean = false
        ): Intent {
            val intent = Intent(context, CheckOutActivity::class.java)
            this.isNeedFoc = isNeedFoc
            this.erkeFocAmount = erkeFocAmount
            this.erkeFocRate = erkeFocRate
            this.orderType = orderType
            return intent
        }
    }

    // Created in onCreate before initialize, because onBindView reads the cart and totals through
    // it right away.
    private lateinit var viewModel: CheckOutViewModel
    private val orderItemAdapter: CheckOutListItemAdapter by lazy { CheckOutListItemAdapter() }
    // Filled from the view model in getProductOrderList and handed to the list adapter.
    private var infoOrderEntityList: MutableList<InfoOrderEntity> = mutableListOf()
    // Set to 1 when any cart item is fresh, then passed to the time-list request.
    private var isFresh = 0
    // Set to 1 when any cart item has free delivery, then sent with the delivery-info request.
    private var isErke = 0
    private var deliveryCharges = 0
    private var mpuCharges = 0
    // Sale-price total of the cart. It is computed once in getProductOrderList before delivery
    // info is requested.
    private var subTotal = 0
    private var totalAmount = 0
    // Stays 0 until the coupon service returns both an amount and an ID. It is reset to 0 when
    // either is missing.
    private var couponAmount = 0
    // The FOC amount plus the member discount from the last calculateTotalAmount run, submitted as
    // erkeFocDiscount.
    private var erkeDiscountTotalAmount = 0
    private var erkeMemberDiscount = 0
    // 0 means no coupon is applied.
    private var couponID = 0
    // Copied from the selected township in calculateTotalAmount and sent with the order.
    private var deliveryFeeScheduleID = 0
    // Either "home" or "office". It is kept in step by the address radio group and by the
    // use-my-info checkbox.
    private var addressType: String = "home"
    private var priceUnit = " Ks"
    private lateinit var infoTimeList: List<InfoPeriod>
    private lateinit var divisionList: List<InfoDivision>
    private lateinit var dtownshipList: List<InfoDTownship>
    // Set by bindDivisionTownShipSpinner. calculateTotalAmount dereferences it with !!, so a
    // division must be bound before a township is picked.
    private var infoDivision: InfoDivision? = null
    // Set in calculateTotalAmount from the township spinner's current item.
    private var infoDTownship: InfoDTownship? = null
    private lateinit var divisionAdapter: ArrayAdapter<InfoDivision>
    private lateinit var dtownshipAdapter: ArrayAdapter<InfoDTownship>
    // Saved address of the previous checkout. It can prefill the form and decides which address
    // text goes with each address type.
    private lateinit var infoRecentCheckOut: InfoRecentCheckOut
    // A value of 1 from delivery info reveals the member-code and member-discount sections.
    private var isMemberCodeApply = 0
    // Starts as an empty InfoErkeMember, so onCheckOut can read member fields even if no member
    // code was applied.
    private lateinit var infoErkeMember: InfoErkeMember
    private lateinit var infoMemberUser: InfoMemberUser
    // Last scrollY seen by the scroll listener, used to tell scrolling up from scrolling down.
    private var previousScroll = 0
    private lateinit var orderTime: String
    private lateinit var deliveryTimeID: String
    // Shared, non-cancelable progress dialog for every network call. Callbacks dismiss or hide it
    // on both success and failure.
    private val progress by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply { setCancelable(false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        supportActionBar?.title = "Check Out"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = ViewModelProvider(this, ViewModelFactory(this))
            .get(CheckOutViewModel::class.java)
        // Falls back to an empty InfoMemberUser when nothing is stored. The later userID!! and
        // userName!! reads then depend on what is stored.
        infoMemberUser = Paper.book().read("mall_user", InfoMemberUser())!!

        // Runs after the view model and user are ready, because onBindView reads both at once.
        initialize()
    }

    // The toolbar Up arrow behaves like the system back button.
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
        infoErkeMember = InfoErkeMember()
        // Show the "back to top" bar only while scrolled down past the header
        scroll.viewTreeObserver.addOnScrollChangedListener {
            if (scroll.scrollY > 250) {
                // The bar shows unless the view moved up by more than 10px. From 300 to 320 it
                // shows (300 < 330). From 400 to 380 it hides (400 < 390 is false).
                if (previousScroll < scroll.scrollY + 10) {
                    layTop.visibility = View.VISIBLE
                } else {
                    layTop.visibility = View.GONE
                }
            } else {
                layTop.visibility = View.GONE
            }
            previousScroll = scroll.scrollY
        }
        // The view is bound, and the delivery-info request started, before any click handlers are
        // attached.
        onBindView()
        onClickListener()
    }

    private fun onClickListener() {
        btnOrderSubmit.setOnClickListener {
            // Disabling the button blocks double submits. onCheckOut turns it back on only when
            // validation fails or the request errors, so it stays off after a successful order.
            btnOrderSubmit.isClickable = false
            onCheckOut()
        }

        btnApplyCoupon.setOnClickListener { onGetCoupon() }
        btnErkeMember.setOnClickListener { onGetMemberCode() }

        layTop.setOnClickListener { scroll.scrollTo(0, 0) }

        // Checking fills the form from the saved checkout. Unchecking rebinds the division
        // spinner, which resets it to the first division, and clears the address and phone fields.
        cbUseMyInfo.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Captured before setSelection, to tell whether the saved division is already the
                // one shown.
                val selectDivision = spnDivision.selectedItem.toString()
                var postionDivision: Int
                // A saved region that the division list no longer has selects nothing.
                if (divisionList.any { it.divisionID == infoRecentCheckOut.regionID }) {
                    postionDivision = divisionList.indexOfFirst { it.divisionID == infoRecentCheckOut.regionID }
                    spnDivision.setSelection(postionDivision)
                    val name = divisionList[postionDivision].divisionName
                    // When the saved division is already selected, setSelection changes nothing
                    // and the spinner's listener does not rebind townships. The binding is
                    // therefore called here so the saved township gets selected.
                    if (name == selectDivision) {
                        bindDivisionTownShipSpinner(selectDivision)
                    }
                }
                edtAddress.setText(infoRecentCheckOut.detailAddress.toString())
                edtAddPhoneNo.setText(infoRecentCheckOut.additional_phone.toString())
                // Any saved type other than "home" is treated as office.
                if (infoRecentCheckOut.addressType == "home") {
                    radGAddress.findViewById<RadioButton>(R.id.radBHome).isChecked = true
                    addressType = "home"
                } else {
                    radGAddress.findViewById<RadioButton>(R.id.radBOffice).isChecked = true
                    addressType = "office"
                }

            } else {
                bindDivisionSpinner()
                edtAddress.text.clear()
                edtAddPhoneNo.text.clear()
            }
        }

        // Changing the address type restores the saved address only when the saved type matches
        // the new choice, and otherwise clears the field. The catch covers changes that happen
        // before infoRecentCheckOut has been loaded.
        radGAddress.setOnCheckedChangeListener { _, _ ->
            try {
                val selectedId: Int = radGAddress.checkedRadioButtonId
                addressType = if (selectedId == R.id.radBHome) "home" else "office"
                if (infoRecentCheckOut.addressType == addressType) {
                    edtAddress.setText(infoRecentCheckOut.detailAddress.toString())
                } else {
                    edtAddress.text.clear()
                }
            } catch (e: Exception) {
                println(e)
            }
        }

        // Only sets the submit button label for the chosen method. This also runs when
        // calculateTotalAmount switches the selection through defaultCashOnDelivery or
        // defaultPaymentMethod.
        radGPayment.setOnCheckedChangeListener { _, _ ->
            try {
                val selectedId: Int = radGPayment.checkedRadioButtonId
                when (selectedId) {
                    R.id.radBKbzPay -> {
                        btnOrderSubmit.text = resources.getString(R.string.kpay_order_submit_data)
                    }
                    R.id.radBCashOnDelivery -> {
                        btnOrderSubmit.text = resources.getString(R.string.order_submit)
                    }
                    else -> {
                        btnOrderSubmit.text = resources.getString(R.string.order_submit_data)
                    }
                }
            } catch (_: Exception) {

            }
        }
    }

    private fun onBindView() {
        tvUserName.text = ":  ${infoMemberUser.userName}"
        tvUserPhone.text = ":  ${infoMemberUser.phoneNo}"
        tvUserMail.text = ":  ${infoMemberUser.email}"
        // Zero placeholders until calculateTotalAmount or the coupon reply fills in real amounts.
        tvMpuCharges.text = "0" + priceUnit
        tvCouponAmount.text = "0" + priceUnit
        tvCashBack.text = "0" + priceUnit

        recCategory.adapter = orderItemAdapter
        // Must run before getDeliveryInfo, which sends the subTotal and isErke values this call
        // computes.
        getProductOrderList()
        getDeliveryInfo()
    }

    // Status 1 loads the lists and the saved checkout, then binds the division spinner. Empty
    // lists close the screen. Any other status only shows the server message, and layParent is
    // made visible nowhere else.
    private fun getDeliveryInfo() {
        progress.show()
        viewModel.getDeliveryInfo(infoMemberUser.userID!!, isErke, orderType, subTotal, { response ->
            if (response.status == 1) {

                isMemberCodeApply = response.isMemberCodeApply!!
                divisionList = response.infoDivisionList!!
                dtownshipList = response.infoDTownshipList!!
                infoRecentCheckOut = response.infoRecentCheckOut!!

                if (divisionList.isNotEmpty() && dtownshipList.isNotEmpty()) {
                    layParent.visibility = View.VISIBLE
                    // Use-my-info is offered only when the previous checkout recorded a region.
                    if (!infoRecentCheckOut.regionID.isNullOrEmpty()) cbUseMyInfo.visibility =
                        View.VISIBLE
                    bindDivisionSpinner()
                    // A server order message blocks checkout: confirming the dialog goes to the
                    // main screen and finishes this one.
                    if (!response.orderMsg.isNullOrEmpty()) showInfoDialog(response.orderMsg.toString())
                } else {
                    showToastMessage("State and township is require.Please try again!")
                    finish()
                }

            } else {
                showToastMessage(response.message)
            }
            if (progress.isShowing) progress.dismiss()
        }, {
            if (progress.isShowing) progress.dismiss()
            showToastMessage(it.localizedMessage)
        })
    }

    // Validates the form, then asks for delivery time periods. Status 1 opens the period picker.
    // Any other status submits straight away with deliveryTimeID "0". The button is made clickable
    // again as soon as the request is sent.
    private fun getPickupTime() {
        if (validation()) {
            progress.show()
            viewModel.getTimeList(isFresh, { response ->
                orderTime = response.orderingTime!!
                if (response.status == 1) {
                    infoTimeList = response.infoTimeList!!
                    chooseTimePeriodDialog()
                } else {
                    if (progress.isShowing) progress.dismiss()
                    deliveryTimeID = "0"
                    onCheckOut()
                }
            }, {
                if (progress.isShowing) progress.dismiss()
                showToastMessage(it.localizedMessage)
            })
            btnOrderSubmit.isClickable = true
        } else {
            btnOrderSubmit.isClickable = true
        }
    }

    // The chosen period's ID is stored before onCheckOut runs, so it is in place when the order is
    // built.
    private fun chooseTimePeriodDialog() {
        if (progress.isShowing) progress.dismiss()
        ChooseTimePeriodDialog(this, infoTimeList) {
            deliveryTimeID = it.deliveryTimeID.toString()
            onCheckOut()
        }.showDialog()
    }

    private fun getProductOrderList() {
        // The cast makes the result a mutable list so it can be held in infoOrderEntityList.
        infoOrderEntityList = viewModel.getAllOrder() as MutableList<InfoOrderEntity>
        orderItemAdapter.setItems(infoOrderEntityList)
        subTotal = viewModel.getSalePriceTotal()!!
        tvSubTotal.text = doubleFormatCommaEng(subTotal) + priceUnit
        tvSubtotalAmount.text = doubleFormatCommaEng(subTotal) + priceUnit
        layMyOrder.visibility = View.VISIBLE
        // indexOfFirst >= 0 means at least one match. A cart with one free-delivery item and no
        // fresh items gives isErke = 1 and isFresh = 0.
        var position = infoOrderEntityList.indexOfFirst { it.isDeliveryFree }
        if (position >= 0) isErke = 1
        position = infoOrderEntityList.indexOfFirst { it.isFresh }
        if (position >= 0) isFresh = 1
    }

    // Each call installs a new adapter, which resets the selection to the first division. The
    // selection callback then rebinds the township spinner.
    private fun bindDivisionSpinner() {
        divisionAdapter = ArrayAdapter(
            applicationContext,
            android.R.layout.simple_spinner_item,
            divisionList
        )
        divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnDivision.adapter = divisionAdapter

        spnDivision.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                (view as TextView?)?.setTextColor(Color.BLACK)
                // The division is found again by its displayed text. ArrayAdapter displays each
                // item's toString, which has to equal divisionName, or the lookup in
                // bindDivisionTownShipSpinner gets index -1 and throws.
                val selectDivision = spnDivision.selectedItem.toString()
                bindDivisionTownShipSpinner(selectDivision)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                Log.e("360malls", "onNothing")
            }

        }
    }

    // Narrows the full township list to the chosen division and installs it in the township
    // spinner. With use-my-info checked, it preselects the saved township, matched by cityID
    // parsed to Int.
    private fun bindDivisionTownShipSpinner(divisionName: String = spnDivision.selectedItem.toString()) {
        val position = divisionList.indexOfFirst { it.divisionName == divisionName }
        infoDivision = divisionList[position]
        val filterTownshipList = dtownshipList.filter { it.divisionID == infoDivision?.divisionID }

        dtownshipAdapter = ArrayAdapter(
            applicationContext,
            android.R.layout.simple_spinner_item,
            filterTownshipList
        )
        dtownshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnDTownship.adapter = dtownshipAdapter

        if (cbUseMyInfo.isChecked) {
            val dtownship = filterTownshipList.indexOfFirst {
                it.townshipID == infoRecentCheckOut.cityID?.toInt()
            }
            spnDTownship.setSelection(dtownship)
        }

        // Every township selection, including the first automatic one after the adapter is set,
        // recomputes the totals.
        spnDTownship.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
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

    // Hides the bank info and moves an existing payment selection to cash on delivery. When no
    // radio is checked (-1), the group is left unselected.
    private fun defaultCashOnDelivery() {
        layBankInfo.visibility = View.GONE
        val checkRadio = radGPayment.checkedRadioButtonId
        if (checkRadio != -1) {
            if (checkRadio == R.id.radBCashOnDelivery) {
                radGPayment.findViewById<RadioButton>(R.id.radBCashOnDelivery).isChecked = true
            } else {
                // The previous radio is unchecked explicitly before cash on delivery is checked.
                radGPayment.findViewById<RadioButton>(checkRadio).isChecked = false
                radGPayment.findViewById<RadioButton>(R.id.radBCashOnDelivery).isChecked = true
            }
        }
    }

    // Shows the bank info and, when a method is already checked, moves the selection to KBZPay.
    private fun defaultPaymentMethod() {
        layBankInfo.visibility = View.VISIBLE
        val checkRadio = radGPayment.checkedRadioButtonId
        if (checkRadio != -1) {
            if (checkRadio == R.id.radBKbzPay) {
                radGPayment.findViewById<RadioButton>(R.id.radBKbzPay).isChecked = true
            } else {
                radGPayment.findViewById<RadioButton>(checkRadio).isChecked = false
                radGPayment.findViewById<RadioButton>(R.id.radBKbzPay).isChecked = true
            }
        }
    }

    // Townships without cash on delivery hide that option and switch the selection to KBZPay. The
    // payment radio listener then updates the button label.
    private fun onPaymentMethod(isCashOnDelivery: Boolean) {
        if (isCashOnDelivery) {
            defaultCashOnDelivery()
            radBCashOnDelivery.visibility = View.VISIBLE
            imgCashOnDelivery.visibility = View.VISIBLE
        } else {
            defaultPaymentMethod()
            radBCashOnDelivery.visibility = View.GONE
            imgCashOnDelivery.visibility = View.GONE
        }
    }

    // Total = subTotal + delivery fee + mpuCharges - coupon - ERKE amount, with mpuCharges always
    // reset to 0. The ERKE amount is the FOC value, capped at erkeFocAmount when FOC is needed,
    // plus the member discount. For example, take subTotal 20000, fee 2000, coupon 1000, FOC total
    // 3000, erkeFocAmount 5000 and discount 500. The ERKE amount is 3500, so the total is 17500.
    private fun calculateTotalAmount(mpuCharge: String = "mpu_charges") {
        // These sections are only ever shown here, never hidden again.
        if (isMemberCodeApply == 1) {
            layErkeMember.visibility = View.VISIBLE
            layMemberDiscount.visibility = View.VISIBLE
        }
        // Matching on both name and division makes a township name shared by two divisions resolve
        // to the one in the current division.
        val townshipPosition = dtownshipList.indexOfFirst {
            it.townshipName == spnDTownship.selectedItem.toString() && it.divisionID == infoDivision!!.divisionID
        }

        infoDTownship = dtownshipList[townshipPosition]
        deliveryCharges = infoDTownship!!.deliveryFee!!
        deliveryFeeScheduleID = infoDTownship!!.deliveryFeeScheduleID!!
        onPaymentMethod(infoDTownship!!.isCashOnDelivery)

        val erkeAmount = if (isNeedFoc) {
            // FOC cap: with FOC total 8000 and erkeFocAmount 5000, only 5000 counts. Without
            // isNeedFoc, erkeFocAmount is used as given.
            if (viewModel.getFocTotal()!! > erkeFocAmount) {
                erkeFocAmount + erkeMemberDiscount
            } else {
                viewModel.getFocTotal()!! + erkeMemberDiscount
            }
        } else erkeFocAmount + erkeMemberDiscount

        erkeDiscountTotalAmount = erkeAmount

        mpuCharges = 0
        totalAmount = (subTotal + deliveryCharges + mpuCharges) - couponAmount - erkeAmount
        tvMpuCharges.text = "$mpuCharges" + priceUnit
        tvDeliveryFee.text = doubleFormatCommaEng(deliveryCharges) + priceUnit
        tvTotal.text = doubleFormatCommaEng(totalAmount) + priceUnit
        tvErkeMemberAmount.text =
            doubleFormatCommaEng(erkeMemberDiscount) + priceUnit
        tvErkeAmount.text = doubleFormatCommaEng(erkeFocAmount) + priceUnit
    }

    // Requires a code, then sends it with the user, the subtotal and an InfoCoupon for every cart
    // entity. A reply with both amount and ID but status 0 changes nothing and shows no message.
    // The coupon label is refreshed after every reply.
    private fun onGetCoupon() {
        var isValid = true
        if (edtCouponCode.text.toString().trim().isBlank()) {
            edtCouponCode.error = "Coupon field is required."
            edtCouponCode.requestFocus()
            isValid = false
        } else {
            edtCouponCode.error = null
        }
        if (isValid) {

            // Reads the cart straight from the view model's DAO rather than from
            // infoOrderEntityList.
            val couponInfoList = viewModel.orderEntityDao.getAll().map {
                InfoCoupon(it)
            }

            val infoCouponSubmit = InfoCouponSubmit(
                infoMemberUser.userID,
                subTotal,
                edtCouponCode.text.toString(),
                couponInfoList
            )

            progress.show()
            viewModel.getCouponAmount(infoCouponSubmit, { response ->
                progress.hide()
                if (response.couponAmount != null && response.couponID != null) {
                    if (response.status != 0) {
                        couponAmount = response.couponAmount.toInt()
                        couponID = response.couponID
                        calculateTotalAmount()
                        showToastMessage(response.message)
                    }
                } else {
                    // Missing amount or ID drops the coupon and recomputes the total.
                    couponAmount = 0
                    couponID = 0
                    calculateTotalAmount()
                    showToastMessage(response.message)
                }
                tvCouponAmount.text = doubleFormatCommaEng(couponAmount) + priceUnit
            }, {
                progress.hide()
                showToastMessage(it.localizedMessage)
            })
        }
    }


    // Requires a code, then looks up the member. On a match, the discount is the total of items
    // that are neither FOC nor promotion, times memberDiscountRate / 100, truncated by toInt. An
    // unknown code keeps the previous discount.
    private fun onGetMemberCode() {
        var isValid = true
        if (edtErkeCode.text.toString().trim().isBlank()) {
            isValid = false
            edtErkeCode.error = "ERKE Member Code is required."
            edtErkeCode.requestFocus()
        } else {
            edtErkeCode.error = null
        }

        if (isValid) {
            val memberCode = edtErkeCode.text.toString().trim()
            progress.show()
            viewModel.onGetMemberCode(memberCode, { response ->
                progress.hide()
                if (response.infoErkeMember != null) {
                    infoErkeMember = response.infoErkeMember
                    val totalAmount = viewModel.getNotFocAndPromotionTotal()
                    erkeMemberDiscount = (totalAmount!! * (response.infoErkeMember.memberDiscountRate / 100)).toInt()
                    calculateTotalAmount()
                } else {
                    showToastMessage(response.message)
                }
            }, {
                progress.hide()
                showToastMessage(it.localizedMessage)
            })

        }
    }

    // Both fields are checked every time, so both errors can show together. Focus ends on the last
    // failing field.
    private fun validation(): Boolean {
        var isValid = true
        if (edtAddress.text.toString().trim().isBlank()) {
            isValid = false
            edtAddress.error = "Detail address field is required."
            edtAddress.requestFocus()
        } else {
            edtAddress.error = null
        }
        if (edtAddPhoneNo.text.toString().trim().isBlank()) {
            isValid = false
            edtAddPhoneNo.error = "Additional Phone field is required."
            edtAddPhoneNo.requestFocus()
        } else {
            edtAddPhoneNo.error = null
        }

        return isValid
    }

    private fun onCheckOut() {
        // The share of the FOC total that erkeFocAmount covers, as a percentage capped at 100. FOC
        // total 8000 with erkeFocAmount 2000 gives 25.0. A FOC total of 0 takes the 100.0 branch,
        // so there is no division by zero.
        val deductionRatio = if (viewModel.getFocTotal()!! > erkeFocAmount) {
            (erkeFocAmount.toDouble() / viewModel.getFocTotal()!!.toDouble()) * 100
        } else {
            100.0
        }

        if (validation()) {
            val checkRadio = radGPayment.checkedRadioButtonId
            // The payment is the displayed label of the checked radio. It is later compared with
            // the cash_deliver string and with "KBZPay".
            val payment: String = radGPayment.findViewById<RadioButton>(checkRadio).text.toString()
            val orderInfo: MutableList<InfoProductOrder> =
                viewModel.getInfoProductOrderList() as MutableList<InfoProductOrder>

            // Built from the current field values, so the totals are whatever the last
            // calculateTotalAmount run left. Amounts go as strings. erkeFocRate adds the member
            // rate to the launch FOC rate.
            val infoCheckOutOrder = InfoCheckOutOrder(
                infoMemberUser.userID!!,
                edtAddPhoneNo.text.toString(),
                infoMemberUser.userName!!,
                infoDivision?.divisionID,
                infoDTownship?.townshipID,
                edtAddress.text.toString(),
                addressType,
                payment,
                deliveryCharges.toString(),
                mpuCharges.toString(),
                subTotal.toString(),
                totalAmount.toString(),
                edtNote.text.toString(),
                edtCouponCode.text.toString(),
                couponAmount,
                couponID,
                orderInfo,
                deliveryFeeScheduleID,
                erkeMemberID = infoErkeMember.cardID,
                erkeMemberName = infoErkeMember.memberName,
                erkeMemberCardNo = infoErkeMember.memberCardNo,
                erkeMemberDiscountRate = infoErkeMember.memberDiscountRate.toString(),
                erkeMemberDiscountAmount = erkeMemberDiscount,
                erkeFocDiscount = erkeDiscountTotalAmount.toString(),
                erkeFocRate = (infoErkeMember.memberDiscountRate + erkeFocRate).toString(),
                erkePercentRate = deductionRatio,
                orderType = orderType
            )

            progress.show()
            viewModel.checkOutOrder(infoCheckOutOrder, { response ->

                Paper.book().delete("mall_foc")
                val message =
                    "<head>" +
                            "<title>" +
                            "<div style='text-align:center'><span style='color:red' >" +
                            "<h3>${response.messageTitle}</h3>" +
                            "</span></div>" +
                            "</title>" +
                            "</head>" +
                            "<body>" +
                            "<p>${response.message}</p>" +
                            "</body>"

                // Cash on delivery, or an out-of-stock reply, shows a dialog that returns to the
                // main screen. KBZPay goes straight to the next screen. Other methods show the
                // message first and then open that screen.
                if (payment == resources.getString(R.string.cash_deliver) || response.outOfStock) {
                    showSuccessDialog(message)
                } else if (payment == "KBZPay") {
                    showKBZPaySuccessDialog(response.orderID!!, response.orderNo.toString(), message)
                } else {
                    showOtherPaySuccessDialog(
                        response.orderID!!,
                        response.orderNo.toString(),
                        message
                    )
                }

                if (progress.isShowing) progress.dismiss()
            }, {
                // A failed request re-enables the submit button so the user can retry.
                btnOrderSubmit.isClickable = true
                if (progress.isShowing) progress.dismiss()
                showToastMessage(it.localizedMessage)
            })
        } else {
            btnOrderSubmit.isClickable = true
        }

    }

    // The cart is cleared before the dialog appears. Confirming opens the main screen and finishes
    // this activity.
    private fun showSuccessDialog(message: String) {
        viewModel.deleteAll()
        MessageBox.showInfoDialog(
            this,
            message,
            DialogInterface.OnClickListener { _, _ ->
                startActivity(MainActivity.getLauncherIntent(this))
                finish()
            })
    }

    // Clears the cart and opens AvailableProductUatActivity with the order ID, number and type,
    // without showing the message. This activity is not finished.
    private fun showKBZPaySuccessDialog(orderId: Int, orderNo: String, message: String) {
        viewModel.deleteAll()
        val intent = AvailableProductUatActivity
            .getLauncherIntent(
                this,
                orderId,
                orderNo = orderNo,
                order_type = orderType
            )
        startActivity(intent)
    }



    // Clears the cart, shows the server message, and opens the same next screen only when the
    // dialog is confirmed. This activity stays on the back stack.
    private fun showOtherPaySuccessDialog(orderId: Int, orderNo: String, message: String) {
        viewModel.deleteAll()
        MessageBox.showInfoDialog(this,
            message,
            DialogInterface.OnClickListener { _, _ ->
                val intent = AvailableProductUatActivity
                    .getLauncherIntent(
                        this,
                        orderId,
                        orderNo = orderNo,
                        order_type = orderType
                    )
                startActivity(intent)
            })
    }

    // Used for the server's order message on load. Confirming leaves checkout for the main screen.
    private fun showInfoDialog(message: String) {
        MessageBox.showInfoDialog(
            this,
            message,
            DialogInterface.OnClickListener { _, _ ->
                startActivity(MainActivity.getLauncherIntent(this))
                finish()
            })
    }
}
