/*
 * Shows the cart's order entities as rows and lets the user open a row, delete it or change its
 * quantity. Binding fills in the name, unit price, line total, quantity, item label, product
 * image, and the optional colour image and size. A quantity tap changes the bound entity in place,
 * refreshes that row's total and passes the entity to onItemUpdateListener. A delete tap or row
 * tap only hands the entity to its listener. The caller fills the list through setItems and sets
 * the listeners.
 */
package com.fensaria.a360malls.ui.cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.util.doubleFormatCommaEng
import com.fensaria.a360malls.util.showToastMessage
import kotlinx.android.synthetic.main.row_cart_list_item.view.*

class CartListAdapter : RecyclerView.Adapter<CartListAdapter.ViewHolder>() {

    // Each listener is optional, and a tap with no listener set does nothing.
    var onClickListener: ((entity: InfoOrderEntity) -> Unit)? = null
    var onItemDeleteListener: ((entity: InfoOrderEntity) -> Unit)? = null
    var onItemUpdateListener: ((entity: InfoOrderEntity) -> Unit)? = null
    var itemList: MutableList<InfoOrderEntity> = mutableListOf()

    // One field is shared by every row and reloaded from the tapped entity at the start of each
    // plus or minus click, so it carries nothing between clicks.
    private var orderQty: Int = 1
    private var priceUnit = " Ks"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.productName.text = item.productName
        holder.itemView.tvProductPrice.text = doubleFormatCommaEng(item.salePrice) + priceUnit
        // The line total is the unit price times the quantity: 1500 and 3 give 4500 before
        // formatting and the unit suffix.
        holder.itemView.productTotal.text = doubleFormatCommaEng(item.salePrice * item.orderQuality) + priceUnit
        holder.itemView.tvOrderQty.text = item.orderQuality.toString()

        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
        }

        // An item that is neither FOC nor fresh shows "Buy Item", an FOC item that is not fresh
        // shows "Foc Item", and any fresh item hides the label.
        if (!item.isErkeFoc && !item.isFresh) {
            holder.itemView.tvErkeByItem.visibility = View.VISIBLE
            holder.itemView.tvErkeByItem.text = "Buy Item"
        } else if (item.isErkeFoc && !item.isFresh) {
            holder.itemView.tvErkeByItem.visibility = View.VISIBLE
            holder.itemView.tvErkeByItem.text = "Foc Item"
        } else {
            holder.itemView.tvErkeByItem.visibility = View.GONE
        }

        holder.itemView.imgDeleteOrder.setOnClickListener {
            onItemDeleteListener?.invoke(item)
        }

        holder.itemView.imgPlus.setOnClickListener {
            orderQty = item.orderQuality
            // This caps the quantity at stock: with stock 5, a quantity of 4 becomes 5, and
            // another tap at 5 only shows the toast.
            if (orderQty < item.stockQty) {
                orderQty++
                holder.itemView.tvOrderQty.text = orderQty.toString()
                item.orderQuality = orderQty
                onItemUpdateListener?.invoke(item)

                holder.itemView.productTotal.text = doubleFormatCommaEng(item.salePrice * item.orderQuality) + priceUnit

            } else {
                showToastMessage("Out limits stock !")
            }
        }

        holder.itemView.imgMinus.setOnClickListener {
            orderQty = item.orderQuality
            // This keeps the quantity at one or more: 2 drops to 1, while a tap at 1 only shows
            // the toast, and the total is rewritten in both cases.
            if (orderQty > 1) {
                orderQty--
                holder.itemView.tvOrderQty.text = orderQty.toString()
                item.orderQuality = orderQty
                onItemUpdateListener?.invoke(item)
            } else {
                showToastMessage("At least One Order!")
            }
            holder.itemView.productTotal.text = doubleFormatCommaEng(item.salePrice * item.orderQuality) + priceUnit
        }

        val imagePath = item.productImage

        Glide.with(App360Malls.context)
                .load(imagePath)
                .priority(Priority.HIGH)
                .error(R.drawable.no_image)
                .into(holder.itemView.productImg)

        // The colour image and size are only ever made visible here and are not hidden in this
        // method.
        if (item.isColor == 1) {
            holder.itemView.imgOrder.visibility = View.VISIBLE
            Glide.with(App360Malls.context)
                    .load(item.color)
                    .priority(Priority.HIGH)
                    .error(R.drawable.no_image)
                    .into(holder.itemView.imgOrder)
        }

        if (item.isSize == 1) {
            holder.itemView.tvSize.visibility = View.VISIBLE
            holder.itemView.tvSize.text = "Size : ${item.size}"
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemId(position: Int): Long = position.toLong()

    // With the position used as view type, RecyclerView pools holders per position, so a holder is
    // only rebound at the position it was created for.
    override fun getItemViewType(position: Int): Int = position

    fun setItems(items: List<InfoOrderEntity>) {
        // The list is cleared first, so positionStart is always 0: three new items notify
        // positions 0 to 2 as changed.
        this.itemList.clear()
        val positionStart = this.itemList.size
        itemList.addAll(items.toMutableList())
        notifyItemRangeChanged(positionStart, items.size)
    }

}
