/*
 * Shows the cart stored in the local database, lets the user delete or change items, and runs a
 * server stock check before checkout. Each edit writes through the view model's DAO, and then
 * getCategoryList reloads the list, the total and the badge. Checkout runs from the button to
 * getUser (the user stored under "mall_user"), then onCheckProductOrder, then the
 * checkProductOrder callback, and finally onUpdateProductOrder. That last step updates in-stock
 * rows, removes out-of-stock ones, and then picks a dialog or opens CheckOutActivity. The
 * InfoItemFoc state kept in Paper under "mall_foc" is reread in onResume, cleared when counting or
 * FOC items change, and written by showFocMessage.
 */
package com.fensaria.a360malls.ui.cart

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.fensaria.a360malls.R
import com.fensaria.a360malls.api.response.CheckOrderProductResponse
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.common.Global
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoCheckOutOrder
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoProductOrder
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.checkout.CheckOutActivity
import com.fensaria.a360malls.ui.login.LoginActivity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.util.MessageBox
import com.fensaria.a360malls.util.doubleFormatCommaEng
import com.fensaria.a360malls.util.showToastMessage

import io.paperdb.Paper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CartListFragment : Fragment() {

    /**
     * As an instance method it needs an existing fragment to call it; it always returns a new,
     * unconfigured CartListFragment.
     */
    fun newInstance(): CartListFragment {
        return CartListFragment()
    }

    /**
     * Set in onCreate by casting the host activity, so this fragment can only be hosted by
     * MainActivity; any other host throws a ClassCastException.
     */
    private lateinit var mContent: MainActivity
    /**
     * Holds the last quantity total from getOrderQuality, which drives the badge on MainActivity.
     */
    private var storeCount = 0
    private var userID = 0
    internal lateinit var viewModel: CartListViewModel
    private val orderItemAdapter by lazy { CartListAdapter() }
    /**
     * Set once in initialize and written into every row edited through the update listener, so all
     * edits made during one view's lifetime carry the time the view was created.
     */
    private var currentDate = ""
    private var priceUnit = " Ks"
    /**
     * Reloaded from Paper on each onResume; its isReadyCheck value is sent with every stock-check
     * request.
     */
    internal lateinit var infoFoc: InfoItemFoc
    /**
     * Not cancelable, so the user cannot dismiss it while checkProductOrder is running; it is
     * dismissed in both the success and the error callback.
     */
    private val progress by lazy {
        ProgressDialog(mContent, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mContent = activity as MainActivity

        // The factory is built from the application context, not the activity, so the view model
        // does not hold the activity.
        val viewModelFactory = ViewModelFactory(App360Malls.context)
        viewModel = ViewModelProvider(this, viewModelFactory)[CartListViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the "my" locale gets the Burmese title; every other value falls back to English.
        if (Global.locale == "my") {
            requireView().findViewById<Toolbar>(R.id.toolbar).title = "ဈေးခြင်းထဲရှိ ပစ္စည်းများ"
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).title = "Cart List"
        }
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Paper returns the given default when the key is absent, so infoFoc is never left
        // uninitialised before onCheckProductOrder reads it.
        infoFoc = Paper.book().read("mall_foc", InfoItemFoc())!!
        // Reloads the list from the database each time the fragment returns to the foreground, so
        // the total and badge are current.
        getCategoryList()
    }

    private fun initialize() {
        requireView().findViewById<Button>(R.id.btnCheckout)
            .setOnClickListener {

                // Blocks repeat taps while a check is in progress. It is made clickable again at
                // the end of onCheckProductOrder, on an empty cart, and on the way to login.
                requireView().findViewById<Button>(R.id.btnCheckout).isClickable = false
                // An empty cart never reaches the server; the button is re-enabled right away and
                // a toast is shown.
                val mlist = viewModel.getInfoProductOrderList()
                if (mlist.isNotEmpty()) {
                    getUser()
                } else {
                    requireView().findViewById<Button>(R.id.btnCheckout).isClickable = true
                    showToastMessage("Cart List is Empty!!")
                }
            }

        val dateFormat =
            SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
        val date = Date()
        currentDate = dateFormat.format(date)

        // Runs only after the user confirms. The row is deleted first, so the counts below already
        // exclude it.
        orderItemAdapter.onItemDeleteListener = { it ->
            var message = "Successfully deleted !"

            MessageBox.showConfirmDialog(
                context,
                "Are you sure you want to delete?",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    viewModel.dao.orderEntityDao().delete(it)

                    // Removing a counting, non-FOC item clears the FOC state. If
                    // getBuyItemQty(true, false) then drops below 2, the FOC rows are removed as
                    // well. For example, with two counting items and one free item, deleting one
                    // counting item leaves 1, which is below 2, so the free item is also deleted
                    // and the toast reads "Items deleted!".
                    if(it.isErkeCounting && !(it.isErkeFoc) ) {
                        infoFoc = InfoItemFoc()
                        Paper.book().delete("mall_foc")
                        if (viewModel.dao.orderEntityDao().getBuyItemQty(true,false) < 2) {
                            viewModel.dao.orderEntityDao().deleteFocProduct(true)
                            message = "Items deleted!"
                        }
                    } else if ( it.isErkeFoc ){
                        Paper.book().delete("mall_foc")
                        infoFoc = InfoItemFoc()
                    }
                    showToastMessage(message)
                    getCategoryList()
                }, null
            )
        }

        // Copies every field from the adapter item into a new entity with the same id, replacing
        // only the last field with currentDate, and then applies the same FOC-count rule as the
        // delete listener.
        orderItemAdapter.onItemUpdateListener = {

            viewModel.dao.orderEntityDao()
                .update(
                    InfoOrderEntity(
                        it.id,
                        it.productID,
                        it.productName,
                        it.productImage,
                        it.barcodeID,
                        it.stockQty,
                        it.orderQuality,
                        it.salePrice,
                        it.isColor,
                        it.isSize,
                        it.color,
                        it.size,
                        it.isDeliveryFree,
                        it.isFresh,
                        it.isErkeCounting,
                        it.isErkeFoc,
                        currentDate
                    )
                )

           if(it.isErkeCounting && !(it.isErkeFoc) ) {
               infoFoc = InfoItemFoc()
               Paper.book().delete("mall_foc")
               if (viewModel.dao.orderEntityDao().getBuyItemQty(true,false) < 2) {
                   viewModel.dao.orderEntityDao().deleteFocProduct(true)
               }
           }

            getCategoryList()
        }
    }

    private fun getUser() {
        val readUser = Paper.book().read("mall_user", InfoMemberUser())!!

        // A null userID counts as not logged in. The button is re-enabled so the user can retry
        // after returning from LoginActivity.
        if (readUser.userID == null) {
            requireView().findViewById<Button>(R.id.btnCheckout).isClickable = true
            startActivity(context?.let { LoginActivity.getLauncherIntent(it) })
        } else {
            userID = readUser.userID
            onCheckProductOrder()
        }
    }

    private fun onCheckProductOrder() {

        val mlist = viewModel.getInfoProductOrderList()
        // The request carries the current rows and the FOC readiness flag loaded in onResume.
        val request = InfoCheckOutOrder(isReadyCheck = infoFoc.isReadyCheck, infoProductList = mlist as MutableList<InfoProductOrder>)

        progress.show()
        // Both lambdas run later, when the call completes. A status of 1 means the check
        // succeeded; any other status shows the server's message.
        viewModel.checkProductOrder(
            request,
            {
                progress.dismiss()
                if (it.status == 1) {
                    onUpdateProductOrder(it)
                } else {
                    showCanNotOrderWithTypeMixProduct(it.message)
                }
            },
            {
                progress.dismiss()
                showToastMessage(it.localizedMessage)
            }

        )

        // Runs as soon as the call is started, not when it finishes; the modal progress dialog
        // covers the screen until a callback dismisses it.
        requireView().findViewById<Button>(R.id.btnCheckout).isClickable = true

    }


    /**
     * An info dialog whose OK action does nothing besides closing it.
     */
    private fun showCanNotOrderWithTypeMixProduct(message: String?) {
        MessageBox.showInfoDialog(context, message,
            DialogInterface.OnClickListener { dialogInterface, i ->

            }
        )
    }

    private fun onUpdateProductOrder(response: CheckOrderProductResponse) {

        // map is used only for its side effects. In-stock rows receive the server's quantity and
        // price, and out-of-stock rows are deleted, before the cart is read again.
        if (response.inStockProduct!!.size > 0)
            response.inStockProduct.map { updateInStockProduct(it) }

        if (response.outOfStockProduct!!.size > 0)
            response.outOfStockProduct.map { deleteOutOfStockProduct(it) }

        var mlist = viewModel.getInfoProductOrderList()
        // Every item was out of stock, so there is nothing left to check out.
        if (mlist.isEmpty()) {
            showMessage()
        } else {
            if (response.message.isNullOrEmpty()) {

                // When the server sends no message, a FOC item among the out-of-stock products
                // blocks checkout and sends the user to choose another.
                val mlistFoc = response.outOfStockProduct.filter { it -> it.isErkeFoc }
                if(mlistFoc.isNotEmpty()) {
                    showFocOutOfMessage()
                } else {
                    startActivity(
                        CheckOutActivity.getLauncherIntent(mContent, response.erkeFocRate!!, response.erkeFocDiscount!!, response.orderType!!, response.isNeedfoc == true)
                    )
                }
            } else {
                // A non-empty message asks the user whether to buy or pick a FOC item first.
                showFocMessage(response.message, response.erkeFocRate!!,response.erkeFocDiscount!!,response.orderType!!, response.isNeedfoc == true)
            }
        }
    }


    private fun showFocMessage(message: String?,erkeFocRate: Int,
                               erkeFocDiscount: Int,
                               orderType: Int,
                               isNeedFoc: Boolean) {
        val buy = resources.getString(R.string.buy)
        val not_buy = resources.getString(R.string.not_buy)
        val focinfo = InfoItemFoc(true, true)
        // The flag is written before the dialog opens. If the user picks "not buy" it stays
        // stored, and the next onResume loads it into infoFoc for the following request.
        Paper.book().delete("mall_foc")
        Paper.book().write("mall_foc", focinfo)

        MessageBox.showChoiceDialog(context, message,buy,not_buy,
            DialogInterface.OnClickListener { dialogInterface, i ->
                Paper.book().delete("mall_foc")
                // Choosing buy clears the stored flag before opening checkout with the server's
                // FOC values.
                startActivity( CheckOutActivity.getLauncherIntent(
                        mContent, erkeFocRate, erkeFocDiscount, orderType, isNeedFoc) )
            },
            DialogInterface.OnClickListener { dialogInterface, i ->
                startActivity(ProductActivity.getLauncherIntent(mContent,0, "ERKE", "main"))
            }

        )
    }

    private fun showFocOutOfMessage() {
        // Only OK is offered, and it opens the ERKE product list.
        MessageBox.showInfoDialog(mContent, "Foc Item Out of Stock . Please other Foc Item !",
            DialogInterface.OnClickListener { dialogInterface, i ->
                startActivity(ProductActivity.getLauncherIntent(mContent,0, "ERKE", "main"))
            })
    }


    /**
     * Shown when the stock check emptied the cart. OK clears the FOC state and reloads the list,
     * which is now empty.
     */
    private fun showMessage() {
        MessageBox.showInfoDialog(
          mContent , "Out of Stock ...!",
            DialogInterface.OnClickListener { dialogInterface, i ->
                Paper.book().delete("mall_foc")
                getCategoryList()
            })
    }

    private fun updateInStockProduct(info: InfoProductOrder) {
        // Matches the row by barcode and FOC flag, so the paid and free rows of the same barcode
        // are updated separately.
        viewModel.dao.orderEntityDao()
            .updateInStockProduct(
                info.barcodeID,
                info.orderQuality,
                info.salePrice,
                info.isErkeFoc
            )
    }

    private fun deleteOutOfStockProduct(info: InfoProductOrder) {
        viewModel.dao.orderEntityDao()
            .deleteOutOfStockProduct(info.barcodeID, info.isErkeFoc)
    }

    internal fun getCategoryList() {
        //get Cart List DB
        requireView().findViewById<RecyclerView>(R.id.recCategory).adapter = null
        requireView().findViewById<RecyclerView>(R.id.recCategory).adapter = orderItemAdapter
        this.orderItemAdapter.setItems(viewModel.getAllOrder() as MutableList<InfoOrderEntity>)
        bindTotal()
    }

    private fun bindTotal() {
        val total = viewModel.getSalePriceTotal()
        // The formatted sum of the rows' sale prices followed by priceUnit.
        requireView().findViewById<TextView>(R.id.tvTotal).text =
            total.doubleFormatCommaEng() + priceUnit
        onOrderCount()
    }

    private fun onOrderCount() {

        storeCount = viewModel.dao.orderEntityDao().getOrderQuality()

        // A count of zero removes the badge only when MainActivity reports isNoti; otherwise the
        // badge is left unchanged.
        if (storeCount > 0) {
            mContent.setBadge(storeCount)
        } else {
            if (mContent.isNoti) {
                mContent.removeBadge(storeCount)
            }
        }
    }


}
