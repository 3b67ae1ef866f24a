/*
 * Shows a grouped, paged product list in a RecyclerView, lets the user add products to a locally
 * stored order, and opens detail or main screens. Launch arguments travel through companion-object
 * statics set by getLauncherIntent, not through intent extras, so every instance shares them.
 * refresh resets paging state and calls getProductList, which fills the adapter and builds a
 * Paginate on the first non-empty response. Paginate then polls isLoading and hasLoadedAllItems
 * and calls onLoadMore for later pages. Order changes go through viewModel.orderEntityDao, and
 * each one is followed by onOrderCount to update the badge.
 */
package com.fensaria.a360malls.ui.product

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.ProductListResponse
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.productdetail.ProductDetailActivity
import com.fensaria.a360malls.util.showToastMessage
import com.paginate.Paginate
import com.paginate.recycler.LoadingListItemCreator

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_product.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("DEPRECATION")
class ProductActivityOld : AppCompatActivity(), Paginate.Callbacks {
    private lateinit var viewModel: ProductViewModel

    /**
     * Created on first access; initialize must run before any list callback uses it.
     */
    private val parentAdapter by lazy { ProductParentAdapter() }
    /**
     * Next page to request: reset to 1 by refresh and raised only when the last group of a
     * response holds 30 or more products.
     */
    private var page = 1
    /**
     * Not cancelable, so it stays up until a success or failure callback dismisses it.
     */
    private val progress: ProgressDialog by lazy {
        val mProgress = ProgressDialog(this, R.style.DialogTheme)
        mProgress.setCancelable(false)
        mProgress
    }
    /**
     * Read in onCreate before initialize, which hands it to the adapter, so that order must hold.
     */
    private var cityID = 0
    private var storeCount = 0
    private lateinit var infoFoc: InfoItemFoc

    /**
     * These two flags back isLoading and hasLoadedAllItems, which Paginate polls before calling
     * onLoadMore.
     */
    private var loading = false
    private var loadedAllItem = false

    /**
     * Stays null until the first non-empty response; safe calls keep refresh working before then.
     */
    private var paginate: Paginate? = null
    private var addLoadingRow = true
    /**
     * Paginate calls onLoadMore once scrolling comes within this many items of the end.
     */
    private var threshold = 10
    /**
     * Decides whether a successful response builds a new Paginate or only appends items.
     */
    private var isFirst = true

    /**
     * Shared across all instances: getLauncherIntent overwrites them, and category taps overwrite
     * CATEGORYID and TYPE.
     */
    companion object {
        private var TYPE = ""
        private var SEARCHKEY = ""
        private var CATEGORYID = 0
        private var CATEGORYNAME: String? = null
        private var ISHOMECLICK = false
        private var PAGE = 0

        /**
         * Stores the arguments in the statics and returns a bare intent, so the values apply to
         * whichever instance next calls refresh.
         */
        fun getLauncherIntent(
            context: Context,
            categoryID: Int = 0,
            categoryName: String,
            type: String, page: Int = 0, searchKey: String = ""
        ): Intent {
            CATEGORYID = categoryID
            CATEGORYNAME = categoryName
            TYPE = type
            PAGE = page
            SEARCHKEY = searchKey
            return Intent(context, ProductActivityOld::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setSupportActionBar(toolbar)

        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(App360Malls.getContext())
        ).get(ProductViewModel::class.java)

        // The default InfoAddress is returned when nothing is stored under that key.
        val dataCity = Paper.book().read("mall_address", InfoAddress())
        if (dataCity != null) {
            cityID = dataCity.cityID
        }


        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    /**
     * Returns true for every item, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.account -> {
                onChangeAccount()
                return true
            }
            R.id.home -> {
                startActivity(MainActivity.getLauncherIntent(this))
                finish()
                return true
            }
        }

        return true
    }


    private fun initialize() {
        // The !! throws if the stored value comes back null.
        infoFoc = Paper.book().read("mall_foc", InfoItemFoc())!!
        parentAdapter.setContent(this)
        parentAdapter.setCityID(cityID)

        recParent.adapter = parentAdapter
        parentAdapter.clearList()

        // The swipe spinner is hidden at once because refresh shows the progress dialog instead.
        swipe_refresh_layout.setOnRefreshListener {
            refresh(true)
            swipe_refresh_layout.isRefreshing = false
        }
        layTop.setOnClickListener {
            recParent.smoothScrollToPosition(0)
        }
        imgBack.setOnClickListener { onBackPressed() }
        imgStore.setOnClickListener { onChange() }
        searchView.setOnClickListener {
            onBackPressed()
        }
        onOrderCount()
        onClickAdapter()
        refresh()
    }

    private fun onClickAdapter() {
        // Lowers the stored quantity, then deletes the row once it reaches 0, so the order never
        // keeps zero-quantity entries.
        parentAdapter.onProductItemUpdateListener = {
            viewModel.orderEntityDao.decreaseOrder(it.barcodeID!!, it.orderQty)
            if (viewModel.orderEntityDao.getProductQuality(it.barcodeID) == 0)
                viewModel.orderEntityDao.deleteItem(it.barcodeID)
            onOrderCount()
        }
        parentAdapter.onProductItemListener = {
            if (it.isOrder) {
                // A result of 0 from insertOrder is treated as no existing row for this barcode,
                // so a full entity is built and inserted.
                if (viewModel.orderEntityDao
                    .insertOrder(it.barcodeID!!, it.orderQty) == 0
                ) {
                    // Timestamp uses month/day/year with 24-hour time in the device locale.
                    val formatter =
                        SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
                    val now = Date()
                    val orderDate = formatter.format(now)

                    val item = InfoOrderEntity(
                        null,
                        it.id,
                        it.productName!!,
                        it.imgProduct!!,
                        it.barcodeID,
                        it.quantity!!,
                        it.orderQty,
                        it.salesPrice!!,
                        it.isColor!!,
                        it.isSize!!,
                        "",
                        "",
                        it.isDeliveryFree!!,
                        it.isFresh!!,
                        it.isErkeCounting,
                        infoFoc.isItemFoc,
                        orderDate
                    )
                    viewModel.orderEntityDao.insert(item)
                }

                onOrderCount()
            } else
                startActivity(
                    ProductDetailActivity.getLauncherIntent(
                        this@ProductActivityOld,
                        it.id!!
                    )
                )
        }
        // Switches the shared category and type, then reloads from page 1.
        parentAdapter.onCategoryItemListener = {
            CATEGORYID = it.id!!
            TYPE = it.type!!
            refresh()
        }
    }

    /**
     * Finishing removes this screen from the back stack.
     */
    private fun onChange() {
        startActivity(MainActivity.getLauncherIntent(this, 2))
        finish()
    }

    private fun onChangeAccount() {
        startActivity(MainActivity.getLauncherIntent(this, 3))
        finish()
    }

    /**
     * The badge is hidden when the stored order count is 0 or less.
     */
    private fun onOrderCount() {
        storeCount = viewModel.orderEntityDao.getOrderQuality()
        if (storeCount > 0) {
            tvOrderCount.text = storeCount.toString()
            tvOrderCount.visibility = View.VISIBLE
        } else
            tvOrderCount.visibility = View.GONE
    }

    /**
     * Shows the dialog first, then clears paging state and list before the new first-page request.
     */
    private fun refresh(isRefresh: Boolean = false) {
        progress.show()

        // Unbinding stops the old Paginate from firing onLoadMore while the list is reset; isFirst
        // = true makes the next response bind a new one.
        paginate?.unbind()
        paginate?.setHasMoreDataToLoad(false)
        page = 1
        isFirst = true
        loading = false
        loadedAllItem = false
        parentAdapter.clearList()

        // Detaching and reattaching the adapter makes the RecyclerView drop its old views.
        recParent.adapter = null
        recParent.adapter = parentAdapter

        // With ISHOMECLICK set, only page is changed and no request is sent.
        if (ISHOMECLICK)
            page = PAGE
        else
            getProductList(isRefresh)
    }


    private fun getProductList(isRefresh: Boolean) {
        viewModel.getProductList(
            page,
            CATEGORYID,
            TYPE,
            SEARCHKEY,
            onSuccess = { response: ProductListResponse ->
                if (progress.isShowing)
                    progress.dismiss()
                if (response.infoProductList!!.isNotEmpty()) {
                    // Index of the last group, whose size decides whether another page exists.
                    val size = response.infoProductList.size - 1
                    if (isFirst) {
                        parentAdapter.setItems(response.infoProductList)
                        paginate = Paginate.with(recParent, this)
                            .setLoadingTriggerThreshold(threshold)
                            .addLoadingListItem(addLoadingRow)
                            .setLoadingListItemCreator(CustomLoadingListItemCreator())
                            .build()
                        isFirst = false
                    } else {
                        parentAdapter.setItems(response.infoProductList)
                    }
                    // fewer than 30 products in the last group means there is no next page
                    val isShownPage =
                        response.infoProductList[size].infoProductList?.size

                    // For example, a last group of 30 moves page from 1 to 2, while a last group
                    // of 12 marks everything loaded and stops Paginate.
                    if (isShownPage!! < 30) {
                        isFirst = false
                        loadedAllItem = true
                        paginate?.setHasMoreDataToLoad(false)
                    } else
                        page++
                } else {
                    // An empty list also ends paging, and its message is shown only for the first
                    // page.
                    if (progress.isShowing)
                        progress.dismiss()
                    isFirst = false
                    loadedAllItem = true
                    paginate?.setHasMoreDataToLoad(false)
                    if (page <= 1)
                        showToastMessage(response.message)
                }
                loading = false

            },
            onFailed = { throwable: Throwable ->
                if (progress.isShowing)
                    progress.dismiss()
                loading = false
                showToastMessage(throwable.localizedMessage)
            }
        )
    }

    /**
     * Marks loading before requesting so Paginate does not trigger again. Page 1 is skipped here
     * because refresh already requests it.
     */
    override fun onLoadMore() {
        val isNetworkConnected = true
        this.loading = true
        if (isNetworkConnected) {
            if (ISHOMECLICK)
                page = PAGE
            else if (page != 1)
                getProductList(false)
        }
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasLoadedAllItems(): Boolean {
        return loadedAllItem
    }


    /**
     * Builds the row Paginate appends while a page loads, inflated from a custom layout; binding
     * is empty because the row shows no data.
     */
    private class CustomLoadingListItemCreator : LoadingListItemCreator {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.custom_loading_list_item,
                parent, false
            )
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    }
}
