/*
 * Shows one product fetched by id and lets the shopper pick a color, size and quantity, then
 * writes the choice into the local order table. onCreate reads the id and the saved user and
 * address from Paper, and initialize sets up the image slider and calls getProductDetail, whose
 * success callback feeds onBindData. onBindData fills the views, takes the first color and size as
 * defaults and calls onBindBarcode, which sets infoSize. The plus, minus and add-to-cart handlers
 * all depend on that infoSize. Color and size taps reset the quantity to 1 and rebind infoSize
 * through onBindSize, and addOrder writes through viewModel.orderEntityDao before onOrderCount
 * refreshes the cart badge.
 */
package com.fensaria.a360malls.ui.productdetail

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.BaseActivity
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoColor
import com.fensaria.a360malls.model.InfoItemFoc
import com.fensaria.a360malls.model.InfoMemberUser
import com.fensaria.a360malls.model.InfoProduct
import com.fensaria.a360malls.model.InfoSize
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.util.SpaceItemDecoration
import com.fensaria.a360malls.util.showToastMessage
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_product_detail_modify.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SetTextI18n")
class ProductDetailActivity : BaseActivity() {

    private lateinit var viewModel: ProductDetailViewModel
    /**
     * Adapters are created on first use; onBindOtherGridLayout attaches the color and size ones,
     * and onClickListener sets their click callbacks.
     */
    private val colorAdapter: ProductDetailColorItemAdapter by lazy { ProductDetailColorItemAdapter() }
    private val sizeAdapter: ProductDetailSizeItemAdapter by lazy { ProductDetailSizeItemAdapter() }
    private val productImgDetailAdapter: ProductDetailImageDetailSliderItemAdapter by lazy { ProductDetailImageDetailSliderItemAdapter() }
    private val imageSliderItemAdapter: DetailImageSliderItemAdapter by lazy { DetailImageSliderItemAdapter() }

    /**
     * sizeList holds every size of the product across all colors; the size grid shows only the
     * subset for defaultColorID, while onBindBarcode and addOrder search this full list by
     * defaultSizeID.
     */
    private var sizeList: List<InfoSize> = ArrayList()
    private var colorList: List<InfoColor> = ArrayList()

    private var infoProduct: InfoProduct? = null
    private lateinit var infoMemberUser: InfoMemberUser
    private lateinit var infoAddress: InfoAddress
    /**
     * The selected size row, set only by onBindBarcode; its quantity is the remaining stock, which
     * the add-to-cart handler lowers locally after each add.
     */
    private var infoSize: InfoSize? = null
    private lateinit var infoFoc: InfoItemFoc
    /**
     * Ids of the chosen color and size; they start at 0, are replaced by the first list entries in
     * onBindData, and then by whatever the user taps.
     */
    private var defaultColorID = 0
    private var defaultSizeID = 0
    private var productName = ""
    private var productImgUrl = ""
    /**
     * Quantity about to be added, kept between 1 and infoSize.quantity by the plus and minus
     * buttons and reset to 1 by onDefaultOrder.
     */
    private var orderQty = 1
    /**
     * Last scrollY seen by the scroll listener, compared against the next position to tell the
     * scroll direction.
     */
    private var previousScroll = 0
    private var isClickNext = true
    private var storeCount = 0

    /**
     * Non-cancelable dialog shown while the product request runs; both request callbacks dismiss
     * it.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(this, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail_modify)
        // Falls back to the static PRODUCTID when the intent carries no extra.
        PRODUCTID = intent.getIntExtra("product_id", PRODUCTID)
        viewModel =
            ViewModelProvider(
                this,
                ViewModelFactory(this)
            )[ProductDetailViewModel::class.java]
        // Paper returns the stored object or the default passed here; onBindData later compares
        // the address cityID against the product's city list.
        infoMemberUser = Paper.book().read("mall_user", InfoMemberUser())!!
        infoAddress = Paper.book().read("mall_address", InfoAddress())!!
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
     * Opens the main screen with argument 2 and finishes this one, so it doesn't stay on the back
     * stack.
     */
    private fun onChange() {
        startActivity(MainActivity.getLauncherIntent(this, 2))
        finish()
    }

    private fun initialize() {
        infoFoc = Paper.book().read("mall_foc", InfoItemFoc())!!
        imageSliderItemAdapter.setContent(this)
        imageSlider.setSliderAdapter(imageSliderItemAdapter)
        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        imageSlider.autoCycleDirection = SliderView.LAYOUT_DIRECTION_LTR
        // Once auto-cycling starts, the slider advances left to right every 4 seconds.
        imageSlider.scrollTimeInSec = 4

        imageSlider.startAutoCycle()
        getProductDetail()
        onClickListener()
    }

    private fun getProductDetail() {
        progress.show()
        // A success with a null infoProduct only dismisses the dialog and leaves the sections
        // hidden; a failure shows the exception's localized message.
        viewModel.getProductDetail(PRODUCTID, { response ->
            progress.dismiss()
            if (response.infoProduct != null) {
                onBindData(response.infoProduct)
            }

        }, {
            progress.dismiss()
            showToastMessage(it.localizedMessage)
        })
    }

    private fun onBindData(info: InfoProduct) {
        infoProduct = info
        imageSliderItemAdapter.setItems(infoProduct!!.imageList as MutableList<String>)

        // For a city-restricted product, the cart bar shows only if an entry matches the saved
        // cityID, e.g. cities 3 and 7 with cityID 7 give index 1 and the bar is visible, while
        // cityID 5 gives -1 and it is hidden. A null isBuyAllCities takes the else branch, so it
        // counts as allowed.
        if (infoProduct!!.isBuyAllCities == false) {
            val index = infoProduct!!.infoCanByCity!!.indexOfFirst {
                it.canByCityID != null &&
                        it.canByCityID == infoAddress.cityID
            }

            if (index < 0) {
                layCart.visibility = View.GONE
            } else {
                layCart.visibility = View.VISIBLE
            }
        } else {
            layCart.visibility = View.VISIBLE
        }

        // The detail-image section is shown only when there is at least one detail image;
        // otherwise the divider and heading keep their layout visibility.
        if (info.detailImageList != null && info.detailImageList.isNotEmpty()) {
            productImgDetailAdapter.setContent(this)
            vLine.visibility = View.VISIBLE
            tvProductDetail.visibility = View.VISIBLE
            recImageDetail.isNestedScrollingEnabled = false
            recImageDetail.setHasFixedSize(false)
            recImageDetail.adapter = productImgDetailAdapter
            productImgDetailAdapter.setItems(info.detailImageList as MutableList<String>)
        }
        productName = info.productName.toString()
        // The first slider image is kept as the product's thumbnail.
        productImgUrl = info.imageList!![0]

        layCartView.visibility = View.VISIBLE
        layAdd.visibility = View.VISIBLE
        tvProductName.text = productName
        tvBrand.text = info.brandName
        tvType.text = info.categoryName

        val currentAmount =
            "${info.saleAmount}${info.currencyEng}"
        val originalAmount =
            "${info.originalAmount}${info.currencyEng}"
        tvOriginalPrice.text = originalAmount
        tvCurrentPrice.text = currentAmount
        // The struck-through original price appears only for a real discount, e.g. a sale price of
        // 8000 against 10000; equal prices leave those views at their layout visibility.
        if (info.salesPrice!! < info.originalPrice!!) {
            lblOriginalPrice.visibility = View.VISIBLE
            tvOriginalPrice.visibility = View.VISIBLE
            tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // Grid managers and adapters are attached here, before the color and size lists below are
        // filled.
        onBindOtherGridLayout()

        // Colors show only when isColor is 1 and the list is non-empty; the first color becomes
        // the default so the size grid can filter by it.
        if (info.isColor != null)
            if (info.isColor == 1) {
                if (info.infoColorList != null)
                    if (info.infoColorList.size > 0) {
                        showColorRecView()
                        colorList = info.infoColorList
                        colorAdapter.setItems(colorList)
                        defaultColorID = colorList[0].colorID!!
                    }
            }

        // With isSize 1 the grid lists sizes whose colorID equals the default color, so with
        // colors off only sizes with colorID 0 appear. Both branches take the first entry of the
        // full list as the default size and bind it through onBindBarcode.
        if (info.isSize == 1) {
            if (info.infoSizeList != null)
                if (info.infoSizeList.size > 0) {
                    sizeList = info.infoSizeList
                    defaultSizeID = sizeList[0].sizeID!!
                    showSizeRecView()
                    sizeAdapter.setItems(sizeList.filter {
                        it.colorID!! == defaultColorID
                    } as MutableList<InfoSize>)
                }
            onBindBarcode()
        } else {
            if (info.infoSizeList != null)
                if (info.infoSizeList.size > 0) {
                    sizeList = info.infoSizeList
                    defaultSizeID = sizeList[0].sizeID!!
                    onBindBarcode()
                }
            Log.e("mmt", "mmt")
        }
        // infoSize is assigned only in onBindBarcode; a product without sizes can't be added.
        if (infoSize == null) return onDisableCart()
        // Compares what the local cart already holds for this size with its remaining stock; equal
        // values grey out the button, e.g. 3 in the cart and a stock of 3.
        val orderQty = viewModel.orderEntityDao.getProductQty(infoSize!!.sizeID!!)
        if (infoSize!!.quantity != null && orderQty == infoSize!!.quantity) {
            onDisableCart()
        } else {
            addCart.background.clearColorFilter()
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun onBindOtherGridLayout() {
        // Both grids share one spacing decoration of 4; colors lay out five per row and sizes six.
        val itemDecoration = SpaceItemDecoration(4)
        val gridColor = GridLayoutManager(this, 5)
        val gridSize = GridLayoutManager(this, 6)

        recColor.layoutManager = gridColor
        recColor.isNestedScrollingEnabled = false
        recColor.setHasFixedSize(true)
        recColor.clipToPadding = false
        recColor.addItemDecoration(itemDecoration)
        recColor.adapter = colorAdapter
        colorAdapter.setContent(this)
        recSize.layoutManager = gridSize
        recSize.isNestedScrollingEnabled = false
        recSize.setHasFixedSize(true)
        recSize.clipToPadding = false
        recSize.addItemDecoration(itemDecoration)
        recSize.adapter = sizeAdapter
    }

    private fun onClickListener() {
        imgBack.setOnClickListener { onBackPressed() }
        // The back-to-top button shows past a scrollY of 250 while the new position hasn't fallen
        // more than 10 below the previous one, e.g. previous 400 and current 380 gives 400 < 390,
        // false, so it hides, while current 420 shows it.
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
            previousScroll = scroll.scrollY
        }
        imgStore.setOnClickListener { onChange() }
        layTop.setOnClickListener { scroll.scrollTo(0, 0) }
        imgPlus.setOnClickListener {
            // Plus stops at the selected size's remaining stock; with no size bound the limit is
            // 0, so it always shows the refilling message.
            if (orderQty < (infoSize?.quantity ?: 0)) {
                orderQty += 1
                tvOrderQty.text = orderQty.toString()
            } else {
                showToastMessage(resources.getString(R.string.refilling))
            }
        }
        imgMinus.setOnClickListener {
            // Minus never takes the quantity below 1.
            if (orderQty > 1) {
                orderQty -= 1
                tvOrderQty.text = orderQty.toString()
            } else
                showToastMessage("At least One Order!")

        }
        addCart.setOnClickListener {
            // After a successful add, the local stock drops by orderQty and the picker returns to
            // 1.
            if (infoSize != null && isProductQty()) {
                if (infoSize!!.quantity!! >= orderQty) {
                    addOrder()
                    infoSize!!.quantity = infoSize!!.quantity!!.minus(orderQty)
                    onDefaultOrder()
                    val productQty = viewModel.orderEntityDao.getProductQty(infoSize!!.sizeID!!)
                    // Both sides differ only by the remaining stock, so this holds only when stock
                    // has reached 0, e.g. a stock of 2 with 2 added gives 0 and the button greys
                    // out.
                    if (productQty == infoSize!!.quantity!! + productQty)
                        onDisableCart()
                } else {
                    onDisableCart()
                }
            } else {
                onDisableCart()
            }
        }
        // Picking a color resets the quantity, refills the size grid for that color and selects
        // its first size.
        colorAdapter.onClickListener = {
            onDefaultOrder()
            defaultColorID = it.colorID!!
            onBindSize(true)
        }
        // Picking a size leaves the grid unchanged and only rebinds infoSize to that size.
        sizeAdapter.onClickListener = {
            onDefaultOrder()
            defaultSizeID = it.sizeID!!
            onBindSize()
        }
    }

    /**
     * The cart count is added to both sides, so the result reduces to remaining stock being above
     * 0, whatever the cart holds.
     */
    private fun isProductQty(): Boolean {
        val orderQty = viewModel.orderEntityDao.getProductQty(infoSize!!.sizeID!!)

        return orderQty < orderQty + infoSize!!.quantity!!
    }

    private fun onBindBarcode() {
        // defaultSizeID must be present in sizeList, since the found index is used directly.
        infoSize = sizeList[sizeList.indexOfFirst { it.sizeID!! == defaultSizeID }]
        // Zero or negative stock shows the refilling label on a greyed button; otherwise the label
        // reads Add To Cart and the tint is cleared.
        if (infoSize!!.quantity!! <= 0) {
            addCart.text = resources.getString(R.string.refilling)
            addCart.background.setColorFilter(
                ContextCompat.getColor(this, R.color.iron),
                PorterDuff.Mode.LIGHTEN
            )
        } else {
            addCart.text = "Add To Cart"
            addCart.background.clearColorFilter()
        }
    }

    /**
     * Only the label and tint change; the click listener stays, so the next tap runs the same
     * stock checks again.
     */
    private fun onDisableCart() {
        addCart.text = resources.getString(R.string.refilling)
        addCart.background.setColorFilter(
            ContextCompat.getColor(this, R.color.iron),
            PorterDuff.Mode.LIGHTEN
        )
    }

    /**
     * The barcode is the selected sizeID, and quantity records the stock from before this add,
     * because the caller subtracts orderQty only afterwards.
     */
    private fun addOrder() {
        var barcode = 0
        var color = ""
        var sizeName = ""
        var quantity = 0
        if (sizeList.isNotEmpty()) {
            val barcodeInfo =
                sizeList[sizeList.indexOfFirst { it.sizeID!! == defaultSizeID }]
            sizeName = barcodeInfo.sizeName.toString()
            barcode = barcodeInfo.sizeID!!
            quantity = barcodeInfo.quantity!!
        }

        // The timestamp uses the device's default locale.
        val currentDateTime = SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss",
            Locale.getDefault()
        ).format(Date())
        // The row is flagged free only when both the saved FOC setting and the product's own flag
        // are on.
        val isItemFOC = infoFoc.isItemFoc && infoProduct?.isErkeFoc!!
        // A free item is added only once per barcode; otherwise the existing row's quantity is updated
        val updateCount = if (infoFoc.isItemFoc) {
            if (viewModel.orderEntityDao.getFocSameBarcode(barcode) > 0) 1
            else viewModel.orderEntityDao.insertOrder(barcode, orderQty)
        } else viewModel.orderEntityDao.insertOrder(barcode, orderQty)
        // 0 means no existing row was updated, so a new row is inserted; getFocSameBarcode finding
        // a match yields 1, so nothing more is added.
        if (updateCount == 0) {
            // The stored color is the selected color's sku image, left empty when the product has
            // no colors.
            if (colorList.isNotEmpty()) {
                val colorIndex = colorList.indexOfFirst { it.colorID!! == defaultColorID }
                color = colorList[colorIndex].skuImage.toString()
            }
            val orderEntity = InfoOrderEntity(
                null,
                infoProduct?.id,
                productName,
                infoProduct?.imageList!![0],
                barcode,
                quantity,
                orderQty,
                infoProduct?.salesPrice!!,
                infoProduct?.isColor!!,
                infoProduct?.isSize!!,
                color,
                sizeName,
                infoProduct?.isDeliveryFree!!,
                infoProduct?.isFresh!!,
                infoProduct?.isErkeCounting!!,
                isItemFOC,
                currentDateTime
            )
            viewModel.orderEntityDao.insert(orderEntity)

        }
        // The badge is refreshed after every add, whether a row was inserted or an existing one
        // updated.
        onOrderCount()
        showToastMessage("Product add success!!")
    }

    /**
     * Re-reads the cart count each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        onOrderCount()
    }

    private fun onOrderCount() {
        // The count from getOrderQuality appears as a badge when above 0 and is hidden at 0.
        storeCount = viewModel.orderEntityDao.getOrderQuality()
        if (storeCount > 0) {
            tvOrderCount.text = storeCount.toString()
            tvOrderCount.visibility = View.VISIBLE
        } else tvOrderCount.visibility = View.GONE
    }

    private fun onDefaultOrder() {
        orderQty = 1
        tvOrderQty.text = orderQty.toString()
    }

    private fun showColorRecView() {
        lblColor.visibility = View.VISIBLE
        recColor.visibility = View.VISIBLE
    }

    private fun showSizeRecView() {
        lblSize.visibility = View.VISIBLE
        recSize.visibility = View.VISIBLE
    }

    @SuppressLint("DefaultLocale")
    private fun onBindSize(isOnColorClick: Boolean = false) {
        if (isOnColorClick) {
            showSizeRecView()
            val sizeList = sizeList.filter { it.colorID!! == defaultColorID }
            sizeAdapter.setItems(sizeList as MutableList<InfoSize>)
            defaultSizeID = sizeList[0].sizeID!!
        }
        onBindBarcode()
    }

    companion object {
        /**
         * Shared by every instance of this screen; holds the id last passed to getLauncherIntent
         * or read back in onCreate.
         */
        private var PRODUCTID = 0
        fun getLauncherIntent(context: Context, productID: Int): Intent {
            // The id travels in this static field and as an intent extra, which onCreate reads back
            // so a restored screen loads its own product.
            PRODUCTID = productID
            return Intent(context, ProductDetailActivity::class.java).putExtra("product_id", productID)
        }
    }
}
