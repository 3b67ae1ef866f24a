/*
 * Shows a list of InfoOrderEntity rows in the checkout list layout, one row per entity. setItems
 * replaces the whole list and redraws it. onBindViewHolder fills each row with its name, price
 * line, Erke label, product and color images, size and subtotal. It also attaches a click handler
 * that passes that row's entity to onClickListener.
 */
package com.fensaria.a360malls.ui.checkout

import android.annotation.SuppressLint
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

import kotlinx.android.synthetic.main.row_check_out_list_item.view.*

class CheckOutListItemAdapter : RecyclerView.Adapter<CheckOutListItemAdapter.ViewHolder>() {
    var onClickListener: ((InfoOrderEntity) -> Unit)? = null
    var itemList: List<InfoOrderEntity> = ArrayList()
    // Put before the number in the unit-price text but after it in the subtotal text.
    private var priceUnit = " Ks"

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_check_out_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.productName.text = item.productName
        holder.itemView.productTotal.text =
            priceUnit + doubleFormatCommaEng(item.salePrice) + " * " + item.orderQuality.toString()
        // A new lambda is set on each bind so a recycled view reports its current item; with no
        // listener set, a click does nothing.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
        }

        // Each branch sets visibility itself because recycled rows keep the previous row's state.
        // With neither flag the label reads Buy Item, with isErkeFoc alone it reads Foc Item, and
        // any isFresh row hides it.
        if (!item.isErkeFoc && !item.isFresh) {
            holder.itemView.tvErkeByItem.visibility = View.VISIBLE
            holder.itemView.tvErkeByItem.text = "Buy Item"
        } else if (item.isErkeFoc && !item.isFresh) {
            holder.itemView.tvErkeByItem.visibility = View.VISIBLE
            holder.itemView.tvErkeByItem.text = "Foc Item"
        } else {
            holder.itemView.tvErkeByItem.visibility = View.GONE
        }

        // If the image fails to load, the no_image drawable is shown instead.
        Glide.with(App360Malls.context)
            .load(item.productImage)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.productImg)

        if (item.isColor == 1) {
            holder.itemView.imgOrder.visibility = View.VISIBLE
            Glide.with(App360Malls.context)
                .load(item.color)
                .priority(Priority.HIGH)
                .error(R.drawable.no_image)
                .into(holder.itemView.imgOrder)
        } else {
            holder.itemView.imgOrder.visibility = View.GONE
        }

        if (item.isSize == 1) {
            holder.itemView.tvSize.visibility = View.VISIBLE
            holder.itemView.tvSize.text = "Size : ${item.size}"
        } else {
            holder.itemView.tvSize.visibility = View.GONE
        }

        // The line total is salePrice times orderQuality before formatting, so a salePrice of 1500
        // with quantity 2 formats 3000.
        holder.itemView.subTotal.text = doubleFormatCommaEng(item.salePrice * item.orderQuality) + priceUnit
    }

    // Unlike assigning itemList directly, this also calls notifyDataSetChanged, so every visible
    // row rebinds.
    fun setItems(items: List<InfoOrderEntity>) {
        itemList = items
        notifyDataSetChanged()
    }
}
