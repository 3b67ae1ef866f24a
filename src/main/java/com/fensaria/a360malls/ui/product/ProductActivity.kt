/*
 * Shows a paged product list for a category, type or search key, lets the user add or remove items
 * in a locally stored order, and keeps an order-count badge on the toolbar. getLauncherIntent
 * stores the query in companion fields and extras; onCreate reads them back, loads the city from
 * Paper, and initialize wires the adapter and click handlers before refresh fetches page 1.
 * Fetches go through ProductViewModel.getProductList with the current page and the companion
 * query. Scrolling to the bottom while idle asks for the next page until a short page marks the
 * end, and onOrderCount rereads the order total after each change and in onResume.
 */
package com.fensaria.a360malls.ui.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.productdetail.ProductDetailActivity
import com.fensaria.a360malls.ui.search.SearchActivity
import com.fensaria.a360malls.util.showToastMessage
import com.fensaria.a360malls.util.ProgressBarHandler
import com.paginate.Paginate

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_product.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProductActivity : AppCompatActivity() {

    private lateinit var viewModel: ProductViewModel
    /**
     * Last order total read from orderEntityDao; it drives the toolbar badge.
     */
    private var storeCount = 0
    /**
     * Set once a page comes back short; while true, reaching the bottom no longer requests another
     * page.
     */
    private var isLastedPage = false
    private lateinit var infoFoc: InfoItemFoc
    private var cityID = 0

    private val parentAdapter: ProductParentAdapter by lazy { ProductParentAdapter() }
    private val progress: ProgressBarHandler by lazy { ProgressBarHandler(this) }

    //Pagination
    private var paginate: Paginate? = null
    private var loading = false
    /**
     * One-based page number sent with each request; refresh resets it to 1 and the scroll listener
     * raises it.
     */
    private var page = 1
    private var loadedAllItem = false
    private val addLoadingRow = true
    private var threshold = 10

    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setSupportActionBar(toolbar)
        // Each extra falls back to the current companion value, so a missing extra keeps whatever
        // getLauncherIntent last stored.
        CATEGORYID = intent.getIntExtra("category_id", CATEGORYID)
        CATEGORYNAME = intent.getStringExtra("category_name") ?: CATEGORYNAME
        TYPE = intent.getStringExtra("type") ?: TYPE
        PAGE = intent.getIntExtra("page", PAGE)
        SEARCHKEY = intent.getStringExtra("search_key") ?: SEARCHKEY

        //init ViewModel
        viewModel = ViewModelProvider(
                this,
                ViewModelFactory(App360Malls.getContext())
        ).get(ProductViewModel::class.java)

        //get default cityID from paper
        val paperAddress = Paper.book().read("mall_address", InfoAddress())
        // Any city ID stored under "mall_address" replaces the initial 0 before initialize hands
        // cityID to the adapter.
        paperAddress?.let {
            cityID = it.cityID
        }

        // Runs after the ViewModel and cityID are set, because the adapter setup and click
        // handlers use both.
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    /**
     * Every item returns true, so the menu event counts as handled even when neither branch
     * matches.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home -> {
                val intent = MainActivity.getLauncherIntent(this)
                startActivity(intent)
                finish()
            }
            R.id.account -> {
                onChangeAccount()
            }
        }
        return true
    }

    /**
     * Rereads the order total on each return to this screen, so changes made elsewhere show in the
     * badge.
     */
    override fun onResume() {
        super.onResume()
        onOrderCount()
    }

    /**
     * These fields live on the class, so every ProductActivity in the process shares one query;
     * getProductList reads them and a category click overwrites CATEGORYID and TYPE.
     */
    companion object {
        private var CATEGORYID: Int = 0
        private var CATEGORYNAME: String? = null
        private var TYPE = ""
        private var PAGE = 0
        private var SEARCHKEY = ""
        private var ISHOMECLICK = false
        fun getLauncherIntent(
            context: Context,
            categoryID: Int = 0,
            categoryName: String,
            type: String,
            page: Int = 0,
            searchKey: String = ""
        ): Intent {
            val intent = Intent(context, ProductActivity::class.java)
            // The arguments go into companion fields, which getProductList reads, and into the
            // Intent's extras, which onCreate reads back so a restored screen shows its own list.
            intent.putExtra("category_id", categoryID).putExtra("category_name", categoryName)
                .putExtra("type", type).putExtra("page", page).putExtra("search_key", searchKey)
            CATEGORYID = categoryID
            CATEGORYNAME = categoryName
            TYPE = type
            PAGE = page
            SEARCHKEY = searchKey
            return intent
        }
    }

    private fun initialize() {
        // The stored "mall_foc" record supplies isItemFoc, which is copied into each new order
        // entity.
        infoFoc = Paper.book().read("mall_foc", InfoItemFoc())!!

        parentAdapter.setContent(this)
        parentAdapter.setCityID(cityID)

        recParent.adapter = parentAdapter
        parentAdapter.clearList()

        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The spinner is stopped at once; the progress handler shown by getProductList
                // covers the actual load.
                refresh()
                swipe_refresh_layout.isRefreshing = false
            }
        })
        layTop.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                recParent.smoothScrollToPosition(0)
            }
        })
        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        imgStore.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onChange()
            }
        })
        searchView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(SearchActivity.getLauncherIntent(this@ProductActivity))
            }
        })

        onClickAdapter()

        // Loads page 1 once all listeners are in place.
        refresh()
    }

    private fun onClickAdapter(){
        // Lowers the stored quantity for the barcode, then deletes the row once its quantity
        // reaches 0, so empty lines never stay in the order.
        parentAdapter.onProductItemUpdateListener = { info ->
            viewModel.orderEntityDao.decreaseOrder(info.barcodeID!!, info.orderQty)

            if (viewModel.orderEntityDao.getProductQuality(info.barcodeID) == 0){
                viewModel.orderEntityDao.deleteItem(info.barcodeID)
            }
            onOrderCount()
        }
        parentAdapter.onProductItemListener = { info ->
            if (!info.isOrder){//click for info
                startActivity(ProductDetailActivity.getLauncherIntent(
                    this,
                    info.id!!
                ))
            }else{//click for order
                // The quantity is first added to an existing row for this barcode; only when
                // insertOrder returns 0 is a new row built and inserted below.
                val result = viewModel.orderEntityDao.insertOrder(info.barcodeID!!, info.orderQty)

                if (result == 0){
                    // Records the moment of ordering as month/day/year with a 24-hour clock in the
                    // device locale.
                    val dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
                    val orderDate = dateFormat.format(Date())

                        val orderQty = info.orderQty
                        val entity = InfoOrderEntity(
                            productID = info.id,
                            productName = info.productName!!,
                            productImage = info.imgProduct!!,
                            barcodeID = info.barcodeID,
                            stockQty = info.quantity!!,
                            orderQuality = orderQty,
                            salePrice = info.salesPrice!!,
                            isColor = info.isColor!!,
                            isSize = info.isSize!!,
                            color = "",
                            size = "",
                            isDeliveryFree = info.isDeliveryFree!!,
                            isFresh = info.isFresh!!,
                            isErkeCounting = info.isErkeCounting,
                            isErkeFoc = infoFoc.isItemFoc,
                            createdDate = orderDate
                        )
                        // Every field marked !! must be non-null on the clicked item, or building
                        // the entity throws before anything is saved.
                        viewModel.orderEntityDao.insert(entity)

                }
                onOrderCount()
            }
        }
        // Changing CATEGORYID and TYPE then calling refresh restarts the list from page 1 with the
        // new query.
        parentAdapter.onCategoryItemListener = { info ->
            CATEGORYID = info.id!!
            TYPE = info.type!!
            refresh()
        }
        recParent.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // A false result means the list cannot move further down, that is, the last row is
                // in view.
                val canScrollDown = recyclerView.canScrollVertically(1)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE ->{
                        if (!canScrollDown){
                            layTop.visibility = View.VISIBLE
                            if (!isLastedPage) {
                                // Example: with page at 2 and the end not yet reached, this
                                // requests page 3; a failed request lowers it back to 2.
                                page++
                                getProductList()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Leaves this screen for MainActivity opened with 2.
     */
    private fun onChange() {
        startActivity(MainActivity.getLauncherIntent(this, 2))
        finish()
    }

    /**
     * Leaves this screen for MainActivity opened with 3.
     */
    private fun onChangeAccount() {
        startActivity(MainActivity.getLauncherIntent(this, 3))
        finish()
    }

    private fun onOrderCount() {
        storeCount = viewModel.orderEntityDao.getOrderQuality()
        // The badge shows only for a positive total and is removed from layout at 0.
        if (storeCount > 0) {
            tvOrderCount.text = storeCount.toString()
            tvOrderCount.visibility = View.VISIBLE
        } else {
            tvOrderCount.visibility = View.GONE
        }
    }

    private fun refresh() {
        isLastedPage = false
        page = 1
        parentAdapter.clearList()
        // Detaching and reattaching the adapter makes the RecyclerView drop its current rows and
        // bind again from the cleared adapter.
        recParent.adapter = null
        recParent.adapter = parentAdapter
        getProductList()
    }

    private fun getProductList() {
        // The handler is hidden in both the success and the error callback.
        progress.show()
        viewModel.getProductList(page, CATEGORYID, TYPE, SEARCHKEY,
                { productListResponse ->
                    progress.hide()
                    val productList = productListResponse.infoProductList!!
                    if (productList.isNotEmpty()) {
                        // Only the last group is checked; for example, if it holds 12 products, 12
                        // < 30 sets isLastedPage and scrolling stops asking for more.
                        val lastItem = productList.size - 1
                        parentAdapter.setItems(productListResponse.infoProductList)
                        // fewer than a full page means no further pages
                        if (productList[lastItem].infoProductList?.size!! < 30) isLastedPage = true
                    }else{
                        // An empty list is not added to the adapter; the server's message is shown
                        // instead.
                        showToastMessage(productListResponse.message)
                    }

                }
            ) {
            // The failed page is asked for again on the next scroll.
            page--
            showToastMessage(it.localizedMessage)
            progress.hide()

        }
    }
}
