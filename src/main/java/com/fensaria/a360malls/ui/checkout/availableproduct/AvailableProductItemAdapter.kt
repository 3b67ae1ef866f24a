/*
 * Shows each item of an order as a RecyclerView row. setItems replaces the backing list and
 * redraws every row, and onBindViewHolder fills a row's name, price line and subtotal, then loads
 * its picture through Glide, falling back to no_image when loading fails. The holder keeps no view
 * references, so each bind looks its views up again.
 */
package com.fensaria.a360malls.ui.checkout.availableproduct

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoOrderHistoryDetail

/**
 * The items of the order being confirmed: picture, name, price times quantity, subtotal.
 */
class AvailableProductItemAdapter : RecyclerView.Adapter<AvailableProductItemAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private var itemList: MutableList<InfoOrderHistoryDetail> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_available_product_item, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.productName).text = item.productName
        // With salesPrice 1500 and orderQty 2 this reads "Ks 1500 * 2"; the subtotal below is
        // shown as given and is not computed here.
        holder.itemView.findViewById<TextView>(R.id.productTotal).text = "Ks ${item.salesPrice} * ${item.orderQty}"
        holder.itemView.findViewById<TextView>(R.id.subTotal).text = "${item.subTotal} Ks"
        Glide.with(holder.itemView).load(item.imageUrl).error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.productImg))
    }

    fun setItems(items: MutableList<InfoOrderHistoryDetail>) {
        // The caller's list is kept as it is, so changes the caller makes to it later show only
        // after another notify.
        itemList = items
        notifyDataSetChanged()
    }
}
