/*
 * Binds order detail items into RecyclerView rows showing name, price times quantity, subtotal,
 * optional size, an extra image and a status, and tracks which rows are ticked. setItems swaps in
 * the list, and each bind wires the row's click to onClickListener and its checkbox to
 * selectedList. selectedAll ticks everything, and callers read the chosen items from selectedList.
 */
package com.fensaria.a360malls.ui.orderhistory.orderhistorydetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.InfoOrderHistoryDetail
import kotlinx.android.synthetic.main.row_order_history_detail_item.view.*

class OrderHistoryDetailItemAdapter : RecyclerView.Adapter<OrderHistoryDetailItemAdapter.ViewHolder>() {

    // setItems stores the caller's list itself, not a copy, so later changes to it show after the
    // next notify.
    var itemList: MutableList<InfoOrderHistoryDetail> = arrayListOf()
    var onClickListener: ((InfoOrderHistoryDetail) -> Unit)? = null
    // Grows and shrinks only through checkbox changes and selectedAll; setItems does not empty it.
    var selectedList: MutableList<InfoOrderHistoryDetail> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order_history_detail_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = itemList[position]
        holder.itemView.productName.text = info.productName
        // With salesPrice 1500 and orderQty 2 this reads "Ks 1500 * 2".
        holder.itemView.productTotal.text = "Ks ${info.salesPrice} * ${info.orderQty}"
        holder.itemView.tvErkeBuyItem.text = info.erkeFoc.orEmpty()
        // The flag must be non-null or !! throws; the checkbox is shown only when isCancelProduct
        // is true and is never hidden again here.
        if (info.isCancelProduct!!) {
            holder.itemView.chOrder.visibility = View.VISIBLE
        }
        holder.itemView.subTotal.text = "${info.subTotal} Ks"
        if (!info.productSize.isNullOrEmpty()) {
            holder.itemView.tvSize.visibility = View.VISIBLE
            holder.itemView.tvSize.text = "Size : ${info.productSize}"
        }
        if (!info.color.isNullOrEmpty()) {
            holder.itemView.imgOrder.visibility = View.VISIBLE
            Glide.with(App360Malls.context).load(info.imageUrl).priority(Priority.HIGH).error(R.drawable.no_image).into(holder.itemView.imgOrder)
        }
        // When both flags are true the row reads "Sold Out"; a null isSoldOutItem throws, and
        // isReturnItem is read only when that flag is false.
        if (info.isSoldOutItem!!) {
            holder.itemView.tvStatus.visibility = View.VISIBLE
            holder.itemView.tvStatus.text = "Sold Out"
        } else if (info.isReturnItem!!) {
            holder.itemView.tvStatus.visibility = View.VISIBLE
            holder.itemView.tvStatus.text = "Return Product"
        }
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(info)
        }
        // image
        Glide.with(App360Malls.context).load(info.imageUrl).priority(Priority.HIGH).error(R.drawable.no_image).into(holder.itemView.productImg)
        // The listener is attached before isChecked is set, so checking a row from isSelected also
        // adds it to selectedList, once; a tick is kept in isSelected for the next bind.
        holder.itemView.chOrder.setOnCheckedChangeListener { compoundButton, isCheck ->
            info.isSelected = isCheck
            if (isCheck) {
                if (info !in selectedList) selectedList.add(info)
            } else {
                selectedList.remove(info)
            }
        }
        holder.itemView.chOrder.isChecked = info.isSelected
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: MutableList<InfoOrderHistoryDetail>) {
        itemList = items
        this.notifyDataSetChanged()
    }

    // Every item is selected, on screen or not; rebinding checks every box.
    fun selectedAll() {
        itemList.forEach {
            it.isSelected = true
            if (it !in selectedList) selectedList.add(it)
        }
        this.notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Giving each position its own view type means a recycled holder is only rebound at the same
    // position, so views made VISIBLE in onBindViewHolder are not carried onto other positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
