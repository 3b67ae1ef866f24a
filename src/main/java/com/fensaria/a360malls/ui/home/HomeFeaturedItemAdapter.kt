/*
 * Shows each product as a featured-item row with its sale price, a struck-through original price
 * when the sale price is lower, a Glide-loaded image and an add-to-cart control. Whether that
 * control is enabled depends on the refilling flag, the direct-add flag and the city rules. Taps
 * on the row, add and plus report the InfoProduct through onClickListener, and minus reports it
 * through onUpdateClickListener. Before reporting, these handlers write the running count into the
 * item itself. Before an add, the stored quantity for the barcode is read from the order table in
 * AppDatabase.
 */
package com.fensaria.a360malls.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.InfoProduct
import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.util.showToastMessage
import kotlinx.android.synthetic.main.row_home_featured_item.view.*

class HomeFeaturedItemAdapter  constructor(mContent: Context, private var cityID:Int) : RecyclerView.Adapter<HomeFeaturedItemAdapter.ViewHolder>() {
    // Context used for colors, strings and the database lookup; setContent can replace it after
    // construction.
    var mContent = mContent
    var onClickListener : ((InfoProduct) -> Unit)? = null
    var onUpdateClickListener : ((InfoProduct) -> Unit)? = null
    // Shared by every row rather than kept per item; each add resets it to 1 before copying it
    // into the tapped item.
    private var orderQty = 0
    // A drawable resource ID, not a URL, loaded as the placeholder thumbnail.
    private var internetUrl = R.drawable.icon_pre_show
    private var currencyUnit = " Ks"
    private var itemList: MutableList<InfoProduct> = arrayListOf()

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder (view)


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)

        return ViewHolder(
            inflater.inflate(
                R.layout.row_home_featured_item,
                viewGroup,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
    // Built once per adapter from the application context and reused as the thumbnail of every
    // row's image request.
    private val thumbnailRequest = Glide.with(App360Malls.getContext())
        .load(internetUrl)
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.price_sale.text = item.saleAmount+currencyUnit
        holder.itemView.product_name.text = item.productName
        holder.itemView.setOnClickListener {
            // isOrder false lets the listener tell a plain row tap from the order actions below,
            // which set it true.
            item.isOrder = false
            onClickListener?.invoke(item)
        }
        //Show Original price
        if(item.salesPrice!! < item.originalPrice!!){
            // Both prices are asserted non-null above; the strike-through flag is OR'd in so the
            // view's other paint flags are kept.
            holder.itemView.tvOriginalPrice.text = item.originalAmount+currencyUnit
            holder.itemView.tvOriginalPrice.visibility = View.VISIBLE
            holder.itemView.tvOriginalPrice.paintFlags = holder.itemView.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // Only an explicit false enters here; a null isRefilling falls to the refilling branch at
        // the end.
        if(item.isRefilling == false) {
            // Any value other than 1 greys the button with the iron LIGHTEN filter.
            if(item.directAddToCart != 1) {
                holder.itemView.addCart.background.setColorFilter(
                    ContextCompat.getColor(mContent, R.color.iron),
                    PorterDuff.Mode.LIGHTEN
                )
            }
            else if(item.isBuyAllCities == true){
                holder.itemView.addCart.background.clearColorFilter()
                holder.itemView.addCart.setOnClickListener {
                    // Adding is allowed when the product has no quantity limit or the stored
                    // quantity differs from it; for example, quantity 5 with 5 stored shows the
                    // refilling toast instead.
                    val quality = getQty(item)
                    if(item.quantity == null || quality != item.quantity) {
                        orderQty = 1
                        item.itemOrderCount = 1
                        item.orderQty = orderQty
                        item.isOrder = true
                        onClickListener?.invoke(item)
                        holder.itemView.addCart.visibility = View.GONE
                        holder.itemView.layCount.visibility = View.VISIBLE
                        holder.itemView.tvOrderQty.text = "$orderQty"
                    } else{
                        mContent.resources.getString(R.string.refilling).showToastMessage()
                    }
                }
            }
            else{
                //only enabled when the product can be bought in this city
                val infoCityIDs = item.infoCanByCity!!
                // Looks for this adapter's cityID among the cities that may buy the item; -1 means
                // none matched and the button is disabled.
                val index = infoCityIDs.indexOfFirst { it.canByCityID == cityID }
                if(index >= 0){
                    holder.itemView.addCart.background.clearColorFilter()
                    holder.itemView.addCart.setOnClickListener {
                        val quality = getQty(item)
                        if(item.quantity == null ||quality != item.quantity) {
                            orderQty = 1
                            item.itemOrderCount = 1
                            item.orderQty = orderQty
                            item.isOrder = true
                            onClickListener?.invoke(item)
                            holder.itemView.addCart.visibility = View.GONE
                            holder.itemView.layCount.visibility = View.VISIBLE
                            holder.itemView.tvOrderQty.text = "$orderQty"
                        } else{
                            mContent.resources.getString(R.string.refilling).showToastMessage()
                        }
                    }
                }
                else{
                    // Removes any listener left from an enabled item that was bound to this
                    // recycled row before.
                    holder.itemView.addCart.setOnClickListener(null)
                    holder.itemView.addCart.background.setColorFilter(
                        ContextCompat.getColor(mContent, R.color.iron),
                        PorterDuff.Mode.LIGHTEN
                    )

                }
            }
        }
        else{
            holder.itemView.addCart.background.setColorFilter(
                ContextCompat.getColor(mContent,R.color.iron),
                PorterDuff.Mode.LIGHTEN
            )
            // Besides greying the button, its label is replaced with the refilling text.
            holder.itemView.addCart.text = mContent.resources.getString(R.string.refilling)
        }
        //plus
        holder.itemView.imgPlus.setOnClickListener {
            // Plus stops at item.quantity; like the add, a null quantity sets no limit.
            if(item.quantity == null || item.itemOrderCount < item.quantity) {
                // orderQty 1 marks a one-unit step, while itemOrderCount holds the total. For
                // example, with a count of 2 and a quantity of 3, one tap makes the count 3 and
                // the next tap shows the toast.
                item.orderQty = 1
                item.itemOrderCount = item.itemOrderCount.plus(1)
                item.isOrder = true
                onClickListener?.invoke(item)
                holder.itemView.tvOrderQty.text = item.itemOrderCount.toString()
            } else{
                mContent.resources.getString(R.string.refilling).showToastMessage()
            }
        }
        //minus
        holder.itemView.imgMinus.setOnClickListener {
            // Going from 1 to 0 swaps the counter back to the add button; the listener still
            // receives the item with a count of 0.
            if(item.itemOrderCount > 0) {
                item.itemOrderCount = item.itemOrderCount.minus(1)
                item.orderQty = 1
                onUpdateClickListener?.invoke(item)
                holder.itemView.tvOrderQty.text = item.itemOrderCount.toString()
                if(item.itemOrderCount == 0) {
                    holder.itemView.addCart.visibility = View.VISIBLE
                    holder.itemView.layCount.visibility = View.GONE
                }
            } else{
                holder.itemView.addCart.visibility = View.VISIBLE
                holder.itemView.layCount.visibility = View.GONE
                "No item Order!".showToastMessage()
            }
        }
        // Uses the row's product image, with the shared thumbnail shown while loading and no_image
        // shown if the load fails.
        Glide.with(mContent)
            .load(item.imgProduct)
            .thumbnail(thumbnailRequest)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.product_img)
    }

    // Runs the DAO query on the calling thread, which is the add button's click handler; barcodeID
    // must be non-null.
    private fun getQty(infoProduct: InfoProduct): Int {
        val orderDao = AppDatabase.getDatabase(mContent).orderEntityDao()
        return orderDao.getProductQuality(infoProduct.barcodeID!!)
    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }
    // Appends rather than replaces; null is ignored. For example, 10 existing items plus 5 new
    // ones notifies an insert of 5 starting at position 10.
    fun setItems(items: List<InfoProduct>?) {
        val originalSize = itemList.size
        if (items != null) {
            itemList.addAll(items )
        }
        if (items != null)
            notifyItemRangeInserted(originalSize, items.size)
    }
    // Empties the list without notifying the RecyclerView, so the host must refresh the view
    // before the next layout.
    fun clearList(){
        itemList.clear()
    }

    override fun getItemId(position: Int): Long {
        // Uses the position as the item ID, so the ID follows the slot rather than the product.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Gives every position its own view type, so a recycled holder is only reused at the same
        // position.
        return position
    }
}
