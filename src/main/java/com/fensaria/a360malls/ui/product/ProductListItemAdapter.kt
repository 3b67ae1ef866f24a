/*
 * Binds product rows in a RecyclerView, showing the sale price, a struck-through original price
 * when discounted, and the product image loaded through Glide with a placeholder thumbnail. Rows
 * are appended through setItems. Each bind decides how the add-to-cart button behaves from the
 * entry's isRefilling, directAddToCart and isBuyAllCities flags and whether cityID appears in
 * infoCanByCity. Taps change the entry's order fields and hand it to onClickListener when adding
 * or increasing, or to onUpdateClickListener when decreasing. Before a first add, the quantity
 * stored in the order DAO is compared with entry.quantity.
 */
package com.fensaria.a360malls.ui.product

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
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.util.showToastMessage
import kotlinx.android.synthetic.main.row_product_list_item.view.*

class ProductListItemAdapter(
    var mContent: Context, var cityID: Int) :
    RecyclerView.Adapter<ProductListItemAdapter.ViewHolder>() {

    // Drawable resource id used as the source of the placeholder thumbnail request below.
    private var internetUrl: Int = R.drawable.icon_pre_show

    // Built once from the application context and reused as the thumbnail of every product image
    // load, so the placeholder shows until the real image arrives.
    private val thumbnailRequest: RequestBuilder<Drawable> = Glide.with(App360Malls.context).load(internetUrl)
    // Appended to every displayed price, so a saleAmount of "1500" is shown as "1500 Ks".
    private var currencyUnit = " Ks"
    // Shared by all rows and reset to 1 on each first add, so it only ever carries the starting
    // count.
    private var orderQty = 1
    fun setContent(mContent: Context) {
        this.mContent = mContent
    }
    // Looks up the stored quantity for the product's barcodeID in the order DAO; barcodeID must be
    // non-null or the !! throws.
    private fun getQty(infoProduct: InfoProduct): Int {

        val dao: InfoOrderEntityDao = AppDatabase.getDatabase(mContent).orderEntityDao()
        return dao.getProductQuality(infoProduct.barcodeID!!)
    }

    // Receives entries after a row tap or an add, with isOrder telling them apart.
    var onClickListener: ((product: InfoProduct) -> Unit)? = null
    // Receives entries after the minus button lowers their count.
    var onUpdateClickListener: ((product: InfoProduct) -> Unit)? = null


    private var itemList: MutableList<InfoProduct> = ArrayList()

    // Appends rather than replaces and notifies only the new range: with 10 rows present and 5
    // items passed, it calls notifyItemRangeInserted(10, 5). A null list changes nothing.
    fun setItems(items: List<InfoProduct>?) {
        val last: Int = itemList.size
        if (items != null) {
            itemList.addAll(items.toMutableList())
        }
        if (items != null) {
            notifyItemRangeInserted(last, items.size)
        }
    }

    // Empties the backing list without calling any notify method.
    fun clearList() {
        itemList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_product_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry: InfoProduct = itemList[position]
        with(holder.itemView) {
            price_sale.text = entry.saleAmount + currencyUnit
            product_name.text = entry.productName
        // Both prices must be non-null. The original price is shown only when the sale price is
        // strictly lower.
        if (entry.salesPrice!! < entry.originalPrice!!) {
            tvOriginalPrice.text = entry.originalAmount + currencyUnit
            tvOriginalPrice.visibility = View.VISIBLE
                // strike through the original price when the item is on sale
                tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // A tap on the row sets isOrder to false, which separates it from an add-to-cart action.
        holder.itemView.setOnClickListener{
            entry.isOrder = false
            onClickListener?.invoke(entry)
        }
            // Refilling products skip all ordering setup and get the greyed button in the else
            // branch.
            if (entry.isRefilling == false) {
                // When directAddToCart is not 1, the button takes the detail label and behaves
                // like a row tap.
                if (entry.directAddToCart != 1) {

                    with(holder.itemView.addCart) {
                        text = mContent.resources.getString(R.string.add_cart_detail)
                    }
                    holder.itemView.addCart.setOnClickListener {
                        entry.isOrder = false
                        onClickListener?.invoke(entry)
                    }

                } else {
                    // Products sold in every city get an active button whatever cityID is.
                    if (entry.isBuyAllCities == true) {
                        with(holder.itemView.addCart) {
                            with(holder.itemView.addCart) {
                                background.clearColorFilter()
                            }
                        }
                        holder.itemView.addCart.setOnClickListener {
                            // If the stored quantity equals entry.quantity, only a refilling toast
                            // appears. Otherwise the order starts at 1 and the button gives way to
                            // the plus/minus counter.
                            val dataQty = getQty(entry)
                            if (dataQty != entry.quantity) {
                                orderQty = 1
                                entry.itemOrderCount = 1
                                entry.orderQty = orderQty
                                entry.isOrder = true
                                onClickListener?.invoke(entry)
                                holder.itemView.addCart.visibility = View.GONE
                                holder.itemView.layCount.visibility = View.VISIBLE
                                holder.itemView.tvOrderQty.text = orderQty.toString()

                            } else {
                                showToastMessage(mContent.resources.getString(R.string.refilling))

                            }
                        }
                    } else {
                        // only orderable when the product can be bought in the current city
                        val index = entry.infoCanByCity!!.indexOfFirst { it.canByCityID == cityID }
                        // indexOfFirst returns -1 when cityID is not listed, so the button is
                        // greyed and this bind sets no click listener on it.
                        if (index >= 0) {
                            with(holder.itemView.addCart) {
                                background.clearColorFilter()
                            }
                            holder.itemView.addCart.setOnClickListener {
                                val dataQty = getQty(entry)
                                if (dataQty != entry.quantity) {
                                    orderQty = 1
                                    entry.itemOrderCount = 1
                                    entry.orderQty = orderQty
                                    entry.isOrder = true
                                    onClickListener?.invoke(entry)
                                    holder.itemView.addCart.visibility = View.GONE
                                    holder.itemView.layCount.visibility = View.VISIBLE
                                    holder.itemView.tvOrderQty.text = orderQty.toString()

                                } else {
                                    showToastMessage(mContent.resources.getString(R.string.refilling))
                                }
                            }
                        } else {
                            with(holder.itemView.addCart) {
                                background.setColorFilter(
                                    ContextCompat.getColor(mContent, R.color.iron),
                                    PorterDuff.Mode.LIGHTEN
                                )
                            }
                        }
                    }
                }
            } else {
                // Greys the button with the iron colour in LIGHTEN mode and relabels it with the
                // refilling text.
                with(holder.itemView.addCart) {
                    background.setColorFilter(
                        ContextCompat.getColor(mContent, R.color.iron),
                        PorterDuff.Mode.LIGHTEN
                    )
                    text = mContent.resources.getString(R.string.refilling)
                }
            }

            with(holder.itemView) {
                imgPlus.setOnClickListener {
                    // Raises the count by one up to entry.quantity. With quantity 3 and a count of
                    // 2, the count becomes 3 and the label reads "3". One more tap then gives the
                    // refilling toast.
                    if (entry.itemOrderCount < entry.quantity!!) {
                        entry.orderQty = 1
                        entry.itemOrderCount += 1
                        entry.isOrder = true
                        onClickListener?.invoke(entry)
                        holder.itemView.tvOrderQty.text = entry.itemOrderCount.toString()
                    } else {
                        showToastMessage(mContent.resources.getString(R.string.refilling))
                    }
                }
                imgMinus.setOnClickListener {
                    // Lowers the count by one. When a count of 1 drops to 0, the counter hides and
                    // the add button returns.
                    if (entry.itemOrderCount > 0) {
                        entry.itemOrderCount -= 1
                        entry.orderQty = 1
                        onUpdateClickListener?.invoke(entry)
                        holder.itemView.tvOrderQty.text = entry.itemOrderCount.toString()
                        if (entry.itemOrderCount == 0) {
                            holder.itemView.addCart.visibility = View.VISIBLE
                            holder.itemView.layCount.visibility = View.GONE
                        }
                    } else {
                        holder.itemView.addCart.visibility = View.VISIBLE
                        holder.itemView.layCount.visibility = View.GONE
                        showToastMessage("No item Order!")
                    }
                }

            }


    // Loads the product image at high priority, with the shared thumbnail as the placeholder and
    // no_image shown if loading fails.
    with(Glide.with(mContent).load(entry.imgProduct).thumbnail(thumbnailRequest)
        .priority(Priority.HIGH)
        .error(R.drawable.no_image))
    {
        into(holder.itemView.product_img)
    }

        }
}

    // Item ids equal adapter positions.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    // Each position gets its own view type, so RecyclerView only reuses a holder for the same
    // position. Visibility and listeners set for one product therefore never appear on another
    // row.
    override fun getItemViewType(position: Int): Int {

        return position
    }

}
