/*
 * Loads one order's detail through the view model, shows it, lets the user pick items and a reason
 * to cancel the order, and prints a voucher. onCreate copies the launch extras into the companion
 * fields, then initialize wires the buttons and starts the first load. The response goes to
 * onBindData, which fills the views and stores infoDetail, reasonList, dataList and orderID for
 * later use. Printing (getData then printVoucher) and cancelling (onCancelOrder) read those stored
 * values, so both need a load with a non-empty item list to have finished first.
 */
package com.fensaria.a360malls.ui.orderhistory.orderhistorydetail

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.HistoryDetailResponse
import com.fensaria.a360malls.model.InfoCancel
import com.fensaria.a360malls.model.InfoCancelOrder
import com.fensaria.a360malls.model.InfoPrintData
import com.fensaria.a360malls.model.InfoReason
import com.fensaria.a360malls.model.InfoSubHistoryDetail
import com.fensaria.a360malls.util.BluetoothUtil
import com.fensaria.a360malls.util.BytesUtil
import com.fensaria.a360malls.util.ESCUtil
import com.fensaria.a360malls.util.SunmiPrintHelper
import com.fensaria.a360malls.util.showToastMessage
import com.fensaria.a360malls.util.toDate
import com.fensaria.a360malls.util.toString
import kotlinx.android.synthetic.main.activity_order_history_detail.*
import java.util.LinkedList

/**
 * Launch arguments are kept in these shared fields and set again from the Intent's extras on
 * create, so each instance shows what its own Intent asked for.
 */
class OrderHistoryDetailActivity : AppCompatActivity() {

    companion object {

        /**
         * Decides in onBindData whether the cancel layout and the check-all button are shown.
         */
        private var ISCANCEL: Boolean = false
        /**
         * Order id sent with the detail request; the cancel request uses the instance orderID
         * taken from the response instead.
         */
        private var ORDERID: Int = 0
        private var USERID: Int = 0
        /**
         * Only the exact value "cancel" changes the action bar title.
         */
        private var TITLE: String = ""
        /**
         * Parsed by toDate for the voucher's Date row; an empty string leaves that row out.
         */
        private var SALEDATE: String = ""

        /**
         * Call this right before starting the Intent. The values are stored as a side effect, and
         * the returned Intent carries them too.
         */
        fun getLauncherIntent(
            context: Context,
            orderID: Int,
            isCancel: Boolean = false,
            userID: Int,
            title: String,
            date:String
        ): Intent {
            ORDERID = orderID
            ISCANCEL = isCancel
            USERID = userID
            TITLE = title
            SALEDATE = date
            // These extra keys must match the ones onCreate reads.
            return Intent(context, OrderHistoryDetailActivity::class.java).putExtra("order_id", orderID)
                .putExtra("is_cancel", isCancel).putExtra("user_id", userID).putExtra("title", title).putExtra("date", date)
        }
    }

    private lateinit var viewModel: OrderHistoryDetailViewModel

    private val adapter by lazy { OrderHistoryDetailItemAdapter() }

    /**
     * Not cancelable, so the user cannot close it while a request runs; the load and the cancel
     * request both use it.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme)
            .apply { setCancelable(false) }
    }

    /**
     * Order id from the loaded detail; stays 0 until onBindData sets it.
     */
    private var orderID = 0
    /**
     * Stays null until a load returns items; getData reads it with !!, so printing needs a
     * finished load.
     */
    private var dataList: List<InfoPrintData>? = null
    /**
     * Set only by onBindData, and only when the response has items; getData reads it, so the first
     * such load must finish before printing.
     */
    private lateinit var infoDetail: InfoSubHistoryDetail
    private lateinit var reasonList: List<InfoReason>
    private lateinit var reasonAdapter: ArrayAdapter<InfoReason>

    /**
     * Appended to every shown or printed amount, so 1500 becomes "1500 Ks".
     */
    private val priceUnit = " Ks"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history_detail)
        // Each value falls back to the current shared field when the extra is missing; an Intent
        // without "date" keeps the SALEDATE set by the last getLauncherIntent call.
        ORDERID = intent.getIntExtra("order_id", ORDERID)
        ISCANCEL = intent.getBooleanExtra("is_cancel", ISCANCEL)
        USERID = intent.getIntExtra("user_id", USERID)
        TITLE = intent.getStringExtra("title") ?: TITLE
        SALEDATE = intent.getStringExtra("date") ?: SALEDATE

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With TITLE "cancel" the title becomes the history_detail string followed by "
        // (Cancellation) ".
        var title = resources.getString(R.string.history_detail)
        if (TITLE == "cancel"){
            title += " (Cancellation) "
        }

        supportActionBar?.title = title
        // Created before initialize, because initialize starts the first request through it.
        viewModel = ViewModelProvider(this).get(OrderHistoryDetailViewModel::class.java)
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

    /**
     * Both lists are created in initialize and rebuilt from scratch by getData on each print.
     */
    private lateinit var printOrderInfo: LinkedList<InfoPrintOrder>
    private lateinit var printDataList: LinkedList<TableItem>

    /**
     * A label/value row; its widths and alignments go unchanged to printTable.
     */
    private class InfoPrintOrder {
        var text: Array<String> = arrayOf("", "")
        var width: IntArray = intArrayOf(1, 1)
        var align: IntArray = intArrayOf(0, 0)
    }

    /**
     * Header row, printed between two separator lines; its widths and alignments match TableItem
     * so each heading sits over its column.
     */
    private class TitleItem {
        var text: Array<String> = arrayOf("Item", "Qty", "Price", "Amount")
        var width: IntArray = intArrayOf(2, 1, 1, 1)
        var align: IntArray = intArrayOf(0, 1, 0, 0)
    }

    /**
     * One row per line item, filled by getData from dataList.
     */
    private class TableItem {
        var text: Array<String> = arrayOf("", "", "", "")
        var width: IntArray = intArrayOf(2, 1, 1, 1)
        var align: IntArray = intArrayOf(0, 1, 0, 0)
    }

    private fun initialize() {
        printOrderInfo = LinkedList()
        printDataList = LinkedList()

        rec_view.adapter = adapter

        // The spinner is stopped as soon as the request is sent; the progress dialog marks the
        // wait instead.
        swipe_refresh_layout.setOnRefreshListener {
            getHistoryListDetail()
            swipe_refresh_layout.isRefreshing = false
        }

        btnCheckAll.setOnClickListener {
            // Clicks are blocked while selectedAll runs and allowed again once it returns.
            btnCheckAll.isClickable = false
            adapter.selectedAll()
            btnCheckAll.isClickable = true
        }

        btnConfirmCancel.setOnClickListener {
            // Re-enabled at the end of onCancelOrder, right after the request is sent rather than
            // when it answers.
            btnCheckAll.isClickable = false
            onCancelOrder()
        }

        getHistoryListDetail()

        btnPrintVoucher.setOnClickListener {
            getData()
        }
    }

    /**
     * Builds the rows in a fixed order: Date (only when SALEDATE is set), Invoice No, Sub Total,
     * Delivery Fee, MPU Charges, Coupon Discount and Total Amount, then one table row per item.
     */
    private fun getData() {
        printOrderInfo.clear()
        printDataList.clear()

        /** set Date */
        if (SALEDATE.isNotEmpty()){
            val dateRow = InfoPrintOrder()
            dateRow.text[0] = "Date"
            // toDate must return a value for a non-empty SALEDATE, since its result is forced with
            // !!.
            dateRow.text[1] = toString(toDate(SALEDATE)!!, "yyyy/MM/dd HH:mm")
            printOrderInfo.add(dateRow)
        }

        /** set invoice num */
        val invoiceRow = InfoPrintOrder()
        invoiceRow.text[0] = "Invoice No"
        invoiceRow.text[1] = "${infoDetail.slip}"
        printOrderInfo.add(invoiceRow)

        /** set sub total */
        val subTotalRow = InfoPrintOrder()
        subTotalRow.text[0] = "Sub Total"
        subTotalRow.text[1] = "${infoDetail.subTotal}${priceUnit}"
        printOrderInfo.add(subTotalRow)

        val deliveryFeeRow = InfoPrintOrder()
        deliveryFeeRow.text[0] = "Delivery Fee"
        deliveryFeeRow.text[1] = "${infoDetail.deliveryFee}$priceUnit"
        printOrderInfo.add(deliveryFeeRow)

        val mpuChargesRow = InfoPrintOrder()
        mpuChargesRow.text[0] = "MPU Charges"
        mpuChargesRow.text[1] = "${infoDetail.mpuCharges}$priceUnit"
        printOrderInfo.add(mpuChargesRow)

        val couponRow = InfoPrintOrder()
        couponRow.text[0] = "Coupon Discount"
        couponRow.text[1] = "${infoDetail.couponDiscount}$priceUnit"
        printOrderInfo.add(couponRow)

        val totalRow = InfoPrintOrder()
        totalRow.text[0] = "Total Amount"
        totalRow.text[1] = "${infoDetail.totalAmount}$priceUnit"
        printOrderInfo.add(totalRow)

        // An item with description "Tea", quantity 2, sales price 500 and subtotal 1000 becomes
        // the row "Tea", "2", "500", "1000".
        for (info in dataList!!) {
            val item = TableItem().apply {
                text[0] = "${info.description}"
                text[1] = "${info.orderQty}"
                text[2] = "${info.salesPrice}"
                text[3] = "${info.subTotal}"
            }
            printDataList.add(item)
        }
        printVoucher()
    }

    private fun printVoucher() {

        // The Sunmi branch prints the label rows, a line, the header, another line, the item rows,
        // then a next line and a paper feed.
        if (!BluetoothUtil.isBlueToothPrinter) {
            /** SUNMI PRINTER */
            for (info in printOrderInfo) {
                SunmiPrintHelper.getInstance().printTable(info.text, info.width, info.align)
            }

            SunmiPrintHelper.getInstance().printLine(applicationContext)
            val titleItem = TitleItem()
            SunmiPrintHelper.getInstance().printTable(titleItem.text, titleItem.width, titleItem.align)
            SunmiPrintHelper.getInstance().printLine(applicationContext)
            for (item in printDataList) {
                SunmiPrintHelper.getInstance().printTable(item.text, item.width, item.align)
            }

            SunmiPrintHelper.getInstance().printNextLine(applicationContext)
            SunmiPrintHelper.getInstance().feedPaper()
        } else {
            // GENERAL PRINTER
            val printData = BytesUtil.initTable(2, 6)
            BluetoothUtil.sendData(ESCUtil.printBitmap(printData))
        }
    }

    /**
     * Success hides the dialog and binds the response; failure hides it and toasts the error's
     * localized message.
     */
    private fun getHistoryListDetail() {
        progress.show()
        viewModel.getOrderHistoryDetail(
            ORDERID,
            { response ->
                progress.hide()
                onBindData(response)
            },
            { error ->
                progress.hide()
                error.localizedMessage.showToastMessage()
            }
        )
    }

    private fun onCancelOrder() {
        // The selected reason is found by comparing its string form with each reason's name; if
        // nothing matches, indexOf gives -1 and the list access throws.
        val position =
            reasonList.map { it.name }.indexOf(spnReason.selectedItem.toString())
        val reason = reasonList[position]

        // Combines USERID from the launch, orderID from the loaded detail, the chosen reason id,
        // the note text and one InfoCancel per selected adapter entry.
        InfoCancelOrder(
            userID = USERID,
            orderID = orderID,
            reason = reason.reasonID,
            additionalInfo = edtDetailNote.text.toString(),
            infoCancelList = adapter.selectedList.map { InfoCancel(it) }
        ).run {
            progress.show()
            viewModel.cancelOrder(
                this,
                {
                    // Success dismisses the dialog and closes the screen; failure only hides it,
                    // so the user can change the choice and try again.
                    progress.dismiss()
                    it.message.showToastMessage()
                    finish()
                },
                {
                    progress.hide()
                    it.localizedMessage.showToastMessage()
                }
            )
        }
        btnCheckAll.isClickable = true
    }

    private fun onBindData(response: HistoryDetailResponse) {
        layParent.visibility = View.VISIBLE

        // The cancel controls are only ever made visible here, never hidden.
        if (ISCANCEL) {
            layOrderCancel.visibility = View.VISIBLE
            btnCheckAll.visibility = View.VISIBLE
        }
        // An empty item list only shows the response message and leaves the stored fields unset,
        // so print and cancel still have nothing to work with.
        if (response.infoOrderHistoryDetail!!.isNotEmpty()) {

            reasonList = response.infoReasonList!!
            adapter.setItems(response.infoOrderHistoryDetail)

            // Print data is kept apart from the adapter items, so getData can rebuild rows without
            // touching the list view.
            dataList = response.infoOrderHistoryDetail.map { InfoPrintData(it) }
            /** set spinner reason data */
            bindReasonSpinner()

            /** set data */
            infoDetail = response.infoSubHistoryDetail!!
            orderID = infoDetail.orderID!!
            tvOrderNo.text = infoDetail.slip
            tvSubtotalAmount.text = "${infoDetail.subTotal}$priceUnit"
            tvSubTotal.text = "${infoDetail.subTotal}$priceUnit"
            tvDeliveryFee.text = "${infoDetail.deliveryFee}$priceUnit"
            tvPaymentType.text = infoDetail.paymentMethod
            // Cash back always shows "0 Ks"; it does not come from the response.
            tvCashBack.text = "${0}$priceUnit"
            tvCouponD.text = "${infoDetail.couponDiscount}$priceUnit"
            tvMpuCharges.text = "${infoDetail.mpuCharges}$priceUnit"
            tvTotal.text = "${infoDetail.totalAmount}$priceUnit"
            tvErkeMemberAmount.text = "${infoDetail.erkeMemberDiscountAmount}$priceUnit"
            tvErkeFocAmount.text = "${infoDetail.erkeFocDiscount}$priceUnit"
            tvDeliveryDate.text = infoDetail.deliveryDate
            layOrderInfo.visibility = View.VISIBLE

            // The pay slip section appears only for a non-empty image URL; Glide shows no_image if
            // loading fails, and a tap opens the image full screen.
            if (!infoDetail.payslipImage.isNullOrEmpty()) {
                layPaySlip.visibility = View.VISIBLE
                Glide.with(this)
                    .load(infoDetail.payslipImage)
                    .error(R.drawable.no_image)
                    .into(imgPlaySlip)

                imgPlaySlip.setOnClickListener {
                    startActivity(
                        FullImageViewActivity.getLauncherIntent(
                            this,
                            infoDetail.payslipImage!!
                        )
                    )
                }
            }

        } else {
            response.message.showToastMessage()
        }
    }

    private fun bindReasonSpinner() {
        // ArrayAdapter shows each reason by its toString, the same string onCancelOrder compares
        // with reason names.
        reasonAdapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, reasonList)
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnReason.adapter = reasonAdapter
        spnReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
                // Only logs; the current reason choice is left as it is.
                Log.e("360malls", "onNothing")
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Spinner rows come from simple_spinner_item, whose root view is a TextView; the
                // view is null while the spinner has not laid it out.
                val text = view as TextView?
                text?.setTextColor(Color.BLACK)
            }
        }
    }
}
