/*
 * Shows the home screen. When the view is created it loads the home list through
 * HomeFragmentViewModel, hands it to HomeParentAdapter, and asks for a delivery location if the
 * saved address has an empty division name. Taps in the adapter either open category or product
 * screens or change the locally stored order through the view model's orderEntityDao. Each order
 * change is followed by onOrderCount, which refreshes the count label and the host's badge. The
 * fragment must be hosted by MainActivity and reads Paper entries for the address and the mall_foc
 * item.
 */
package com.fensaria.a360malls.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.HomeListResponse
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.cart.CartListFragment
import com.fensaria.a360malls.ui.dialog.ChooseLocationDialog
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.ui.productdetail.ProductDetailActivity
import com.fensaria.a360malls.ui.search.SearchActivity
import com.fensaria.a360malls.util.ProgressBarHandler
import com.fensaria.a360malls.util.hideKeyboard
import com.fensaria.a360malls.util.showToastMessage
import io.paperdb.Paper
import kotlinx.android.synthetic.main.fragment_home.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    /**
     * Assigned in onCreate by casting the host activity, so attaching this fragment to any other
     * activity throws ClassCastException.
     */
    private lateinit var mContent: MainActivity
    private val parentAdapter: HomeParentAdapter by lazy { HomeParentAdapter() }
    private var storeCount: Int = 0
    private lateinit var viewModel: HomeFragmentViewModel
    /**
     * Set only in the success callback of getHomeList, and onDialog reads its division and
     * township lists. Opening the dialog before a load has succeeded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var infoHomeList: HomeListResponse
    private lateinit var infoFoc: InfoItemFoc

    private var page = 1
    /**
     * Lazy because it needs mContent, which exists only after onCreate.
     */
    private val progress by lazy { ProgressBarHandler(mContent) }

    fun newInstance(): HomeFragment {
        return HomeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mContent = activity as MainActivity
        val factory = ViewModelFactory(App360Malls.context)
        // The view model is scoped to this fragment, so it outlives configuration changes, and its
        // onCleared runs when the fragment is finally destroyed.
        viewModel = ViewModelProvider(this, factory)
                .get(HomeFragmentViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initialize()
    }

    private fun initialize() {
        // Falls back to a default InfoItemFoc when nothing is stored. Its isItemFoc is copied into
        // every new order row.
        infoFoc = Paper.book().read("mall_foc", InfoItemFoc())!!
        parentAdapter.setContent(mContent)
        rec_parent.adapter = parentAdapter

        // The adapter instance outlives the view, so it is emptied before each load and rows from
        // an earlier onViewCreated are not kept.
        parentAdapter.clearList()
        getHomeList()

        onClick()


    }

    private fun onClick() {
        imgStore.setOnClickListener {
            val fragment = CartListFragment().newInstance()
            mContent.onChange(fragment, R.id.item_cart)
        }

        searchView.setOnClickListener {
            hideKeyboard(this@HomeFragment)
            startActivity(SearchActivity.getLauncherIntent(mContent))
        }

        imgLocation.setOnClickListener {
            onDialog()

        }

        parentAdapter.onCategoryItemListener = {
            startActivity(
                    ProductActivity.getLauncherIntent(
                            mContent,
                            it.id!!,
                            it.categoryName!!,
                            it.type!!
                    )
            )
        }

        // Runs when a product's order is reduced. The stored quantity drops by orderQty and the
        // row is deleted once it reaches zero, so 2 stored minus 2 removes the row.
        parentAdapter.onProductItemUpdateListener = {
            viewModel.orderEntityDao.decreaseOrder(it.barcodeID!!, it.orderQty)
            if (viewModel.orderEntityDao.getProductQuality(it.barcodeID) == 0)
                viewModel.orderEntityDao.deleteItem(it.barcodeID)

            onOrderCount()
        }

        parentAdapter.onProductItemListener = {
            if (!it.isOrder) {
                startActivity(
                        ProductDetailActivity.getLauncherIntent(
                                mContent,
                                it.id!!
                        )
                )
            } else {
                // With a stock quantity of 5, having 5 already stored shows the refilling message,
                // while having 4 stored lets the add go ahead.
                val qty = viewModel.orderEntityDao.getProductQty(it.barcodeID!!)
                // Adding is allowed only while the quantity already stored for this barcode is
                // below the product's stock quantity (none known sets no limit); otherwise a
                // refilling message is shown.
                if (it.quantity == null || qty < it.quantity) {

                    // A new entry is stored only when no existing order row was updated
                    if (viewModel.orderEntityDao.insertOrder(it.barcodeID, it.orderQty) == 0) {
                        // Timestamp in month/day/year, 24-hour form using the device locale, saved
                        // with the new row.
                        val currentDate =
                                SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(
                                        Date()
                                )
                        // A null stock quantity is stored as Int.MAX_VALUE so that the row carries
                        // no limit. The two string fields after isSize are left empty.
                        val itemOrder = InfoOrderEntity(
                                null,
                                it.id,
                                it.productName!!,
                                it.imgProduct!!,
                                it.barcodeID,
                                it.quantity ?: Int.MAX_VALUE,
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
                                currentDate
                        )

                        viewModel.orderEntityDao.insert(itemOrder)
                    }
                    onOrderCount()

                } else {
                    showToastMessage(resources.getString(R.string.refilling))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Recounts on every resume, so changes made while another screen was in front show up in
        // the label and badge.
        onOrderCount()
    }

    /**
     * getOrderQuality's total drives both the label here and the host's badge. At zero the label
     * is hidden, and the badge is removed only when mContent.isNoti is set.
     */
    private fun onOrderCount() {
        storeCount = viewModel.orderEntityDao.getOrderQuality()
        if (storeCount > 0) {
            tvOrderCount.text = storeCount.toString()
            tvOrderCount.visibility = View.VISIBLE
            mContent.setBadge(storeCount)

        } else {
            tvOrderCount.visibility = View.GONE
            if(mContent.isNoti) mContent.removeBadge()
        }
    }


    private fun onDialog() {
        // context!! throws if the fragment is detached. The lists come from the last successful
        // load.
        val dialog =
                ChooseLocationDialog(context!!, infoHomeList.infoDivisionList, infoHomeList.infoDTownshipList)
        dialog.setCancelable(false)
        dialog.showDialog()
        // After the dialog closes, the address stored under mall_address is read again and its
        // cityID goes to the adapter. A full redraw follows.
        dialog.setOnDismissListener {
            val address = Paper.book().read("mall_address", InfoAddress())
            parentAdapter.setCityID(address!!.cityID)
            parentAdapter.notifyDataSetChanged()
        }
    }

    private fun getHomeList() {
        // The progress bar stays up until either callback runs. Both callbacks run on the main
        // thread, so they can touch views directly.
        progress.show()
        viewModel.getHomeList(page, {
            progress.hide()
            infoHomeList = it
            // Rows and the location button appear only for a non-empty main list, but the address
            // check below runs in every successful load.
            if (it.infoMainList != null && it.infoMainList.isNotEmpty()) {
                parentAdapter.setItems(it.infoMainList)
                imgLocation.visibility = View.VISIBLE
            }
            val address = Paper.book().read("mall_address", InfoAddress())!!
            // An empty stored division name opens the location dialog at once. Otherwise the saved
            // city is given to the adapter.
            if (address.divisionName == "") {
                onDialog()
            } else {
                parentAdapter.setCityID(address.cityID)
            }

        }, {
            progress.hide()
            // Failures only hide the progress bar and show the error text. Nothing is retried.
            showToastMessage(it.localizedMessage)
        })
    }


}
