/*
 * Shows products in a RecyclerView, each row with its price, name, image and an add-to-cart button
 * that turns into a plus/minus counter. setItems appends products and onBindViewHolder binds each
 * one, enabling or greying the add button from isRefilling, directAddToCart, isBuyAllCities and
 * whether infoCanByCity matches cityID. Clicks change fields on the product itself and then pass
 * it to onClickListener or onUpdateClickListener. The add button first reads the stored order
 * quantity from the database through getQty. Every position gets its own view type.
 */
package com.fensaria.a360malls.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.InfoProduct
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.util.showToastMessage
import kotlinx.android.synthetic.main.row_home_product_list_item.view.*

class HomeProductListItemAdapter(var mContent: Context, private var cityID: Int) : RecyclerView.Adapter<HomeProductListItemAdapter.ViewHolder>() {

    // Grows only through setItems and is emptied by clearList; getItemCount and binding both read
    // it.
    private var itemList: ArrayList<InfoProduct> = arrayListOf()
    // Called for a row tap with isOrder false, and for add and plus with isOrder true, so the
    // receiver can tell a view from an order by isOrder.
    var onClickListener: ((InfoProduct) -> Unit)? = null
    // Called only by the minus button, after the count has been lowered.
    var onUpdateClickListener: ((InfoProduct) -> Unit)? = null
    private var internetUrl = R.drawable.icon_pre_show
    // Built once and loads the placeholder drawable, which Glide shows as a thumbnail while each
    // product image loads.
    private val thumbnailRequest: RequestBuilder<Drawable> =
        Glide.with(App360Malls.context).load(internetUrl)
    // Appended to the sale and original amounts; for example "1500" becomes "1500 Ks".
    private var currencyUnit: String = " Ks"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.row_home_product_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
    // One field shared by every row; the add handlers set it to 1 just before copying it into
    // product.orderQty.
    private var orderQty = 0
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = itemList[position]
        holder.itemView.price_sale.text = product.saleAmount.plus(currencyUnit)

        holder.itemView.product_name.text = product.productName

        // Throws if either price is null. The original price is shown struck through only when the
        // sale price is lower, e.g. sale 800 against original 1000.
        if (product.salesPrice!! < product.originalPrice!!) {
            holder.itemView.tvOriginalPrice.text = product.originalAmount.plus(currencyUnit)
            holder.itemView.tvOriginalPrice.visibility = View.VISIBLE
            holder.itemView.tvOriginalPrice.paintFlags =
                (holder.itemView.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
        }
        // Clearing isOrder first tells the listener that this tap is a view, not an order.
        holder.itemView.setOnClickListener {
            product.isOrder = false
            onClickListener?.invoke(product)
        }
        // A null isRefilling fails this check and takes the refilling branch below.
        if (product.isRefilling == false) {
            when {
                // A null directAddToCart, or any value other than 1, leaves the button greyed with
                // the iron colour.
                product.directAddToCart != null -> when {
                    product.directAddToCart == 1 -> when {
                        // Products sold in all cities skip the per-city check below.
                        product.isBuyAllCities == true -> {
                            holder.itemView.addCart.background.clearColorFilter()
                            holder.itemView.addCart.setOnClickListener {
                                // Reads the stored quantity for this barcode when the button is
                                // clicked. Adding goes ahead when quantity is null or the stored
                                // count differs from it; for example, quantity 5 with 5 stored
                                // shows the refilling toast instead.
                                val currentOrder = getQty(product)
                                if (product.quantity == null || currentOrder != product.quantity) {
                                    product.itemOrderCount = 1
                                    orderQty = 1
                                    product.orderQty = orderQty
                                    product.isOrder = true
                                    onClickListener?.invoke(product)
                                    holder.itemView.addCart.visibility = View.GONE
                                    holder.itemView.layCount.visibility = View.VISIBLE
                                    holder.itemView.tvOrderQty.text = orderQty.toString()
                                } else {
                                    showToastMessage(mContent.resources.getString(R.string.refilling))
                                }
                            }
                        }
                        else -> {
                            // indexOfFirst gives -1 when no entry has this cityID; the !! throws
                            // if infoCanByCity is null.
                            val posCanBuy =
                                    product.infoCanByCity!!.indexOfFirst { c -> c.canByCityID == cityID }
                            if (posCanBuy >= 0) {
                                holder.itemView.addCart.background.clearColorFilter()
                                holder.itemView.addCart.setOnClickListener {
                                    val currentOrder = getQty(product)
                                    if (product.quantity == null || currentOrder != product.quantity) {
                                        orderQty = 1
                                        product.itemOrderCount = 1
                                        product.orderQty = orderQty
                                        product.isOrder = true
                                        onClickListener?.invoke(product)
                                        holder.itemView.addCart.visibility = View.GONE
                                        holder.itemView.layCount.visibility = View.VISIBLE
                                        holder.itemView.tvOrderQty.text = orderQty.toString()
                                    } else {
                                        showToastMessage(mContent.resources.getString(R.string.refilling))
                                    }
                                }
                            } else {
                                // With no matching city the button gets no click action and is
                                // drawn greyed.
                                holder.itemView.addCart.setOnClickListener(null)
                                holder.itemView.addCart.background.setColorFilter(
                                        ContextCompat.getColor(
                                                mContent,
                                                R.color.iron
                                        ), PorterDuff.Mode.LIGHTEN
                                )
                            }
                        }
                    }
                    else -> {
                        holder.itemView.addCart.background.setColorFilter(
                                ContextCompat.getColor(
                                        mContent,
                                        R.color.iron
                                ), PorterDuff.Mode.LIGHTEN
                        )
                    }

                }
                else -> {
                    holder.itemView.addCart.background.setColorFilter(
                            ContextCompat.getColor(
                                    mContent,
                                    R.color.iron
                            ), PorterDuff.Mode.LIGHTEN
                    )
                }
            }
        } else {
            holder.itemView.addCart.background.setColorFilter(
                    ContextCompat.getColor(
                            mContent,
                            R.color.iron
                    ), PorterDuff.Mode.LIGHTEN
            )
            // Besides greying, the button text is replaced by the refilling string.
            holder.itemView.addCart.text = mContent.resources.getString(R.string.refilling)
        }
        holder.itemView.imgPlus.setOnClickListener {
            // Plus is allowed while the count is below quantity; a null quantity, as for the add,
            // sets no limit. For example, a quantity of 3 allows counts 1, 2 and 3.
            if (product.quantity == null || product.itemOrderCount < product.quantity) {
                // orderQty is 1 on every plus, so each call reports a step of one, while
                // itemOrderCount holds the running total shown in tvOrderQty.
                product.orderQty = 1
                product.itemOrderCount++
                product.isOrder = true
                onClickListener?.invoke(product)
                holder.itemView.tvOrderQty.text = product.itemOrderCount.toString()
            } else {
                showToastMessage(mContent.resources.getString(R.string.refilling))
            }

        }

        holder.itemView.imgMinus.setOnClickListener {
            // Lowers the count; when it reaches 0, for example going from 1 to 0, the counter is
            // hidden and the add button comes back.
            if (product.itemOrderCount > 0) {
                product.itemOrderCount--
                product.orderQty = 1
                onUpdateClickListener?.invoke(product)
                holder.itemView.tvOrderQty.text = product.itemOrderCount.toString()
                if (product.itemOrderCount == 0) {
                    holder.itemView.addCart.visibility = View.VISIBLE
                    holder.itemView.layCount.visibility = View.GONE
                }

            } else {
                // The count is already 0, so the add button is restored and a toast is shown.
                holder.itemView.addCart.visibility = View.VISIBLE
                holder.itemView.layCount.visibility = View.GONE
                showToastMessage("No item Order!")
            }
        }

        // Loads the product image at high priority over the placeholder thumbnail, with no_image
        // shown if loading fails.
        Glide.with(mContent).load(product.imgProduct)
                .thumbnail(thumbnailRequest)
                .priority(Priority.HIGH)
                .error(R.drawable.no_image)
                .into(holder.itemView.product_img)
    }

    // Runs the database query on the calling thread, which is the click handler; the !! throws if
    // barcodeID is null.
    private fun getQty(infoProduct: InfoProduct): Int {
        val orderDao = AppDatabase.getDatabase(mContent).orderEntityDao()
        return orderDao.getProductQuality(infoProduct.barcodeID!!)
    }

    // Appends the items and notifies only the new range; for example, 10 existing plus 5 new
    // notifies an insert at 10 with count 5. A null list changes nothing.
    fun setItems(items: List<InfoProduct>?) {
        val lastPosition = itemList.size
        if (items != null) {
            itemList.addAll(items)
            notifyItemRangeInserted(lastPosition, items.size)
        }
    }

    // Only empties the backing list; a later setItems then inserts from position 0.
    fun clearList() {
        itemList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // The id is simply the position, so it follows the row's place in the list, not the product.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position is its own view type, so a recycled holder comes only from the pool for that
    // same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
