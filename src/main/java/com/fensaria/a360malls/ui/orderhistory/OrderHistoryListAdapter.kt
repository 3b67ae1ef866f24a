/*
 * Renders order history rows with the voucher number, the amount in MMK, the date and a
 * colour-coded status, and passes taps to a listener that the activity sets. setItems replaces the
 * whole list with a copy and redraws every row.
 */
package com.fensaria.a360malls.ui.orderhistory

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoOrderHistory
import kotlinx.android.synthetic.main.row_order_history_item.view.*

class OrderHistoryListAdapter : RecyclerView.Adapter<OrderHistoryListAdapter.ViewHolder>() {

    // Only ever replaced as a whole by setItems, never edited in place.
    private var items: MutableList<InfoOrderHistory> = arrayListOf()
    // While this is null, taps on rows do nothing.
    var onClickListener: ((InfoOrderHistory) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_order_history_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            tvSlipNo.text = "Voucher No ${item.slipNo}"
            val prices = "${item.totalAmount} MMK"
            tvTotalAmount.text = prices
            tvDate.text = item.orderDate
            val data = item.orderStatus
            // Colour depends on the exact status text: "Complete" is green, "Cancel" is red, and
            // any other status, including null, is blue.
            val string = when (data) {
                "Complete" -> "#1fac23"
                "Cancel" -> "#D81B60"
                else -> "#0053ab"
            }
            holder.itemView.tvStatus.setTextColor(Color.parseColor(string))
            tvStatus.text = data
        }
        // Set again on every bind, so a recycled view reports the item currently bound to it.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: List<InfoOrderHistory>) {
        /**
         * A copy keeps later changes to the caller's list from reaching the rows;
         * notifyDataSetChanged then rebinds all rows.
         */
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }
}
