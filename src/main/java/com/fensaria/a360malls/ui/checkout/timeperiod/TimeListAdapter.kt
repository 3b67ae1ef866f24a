/*
 * Lists delivery times as rows with a radio button and keeps at most one row checked. setItems
 * swaps the list. Tapping a row records its position in selected and redraws every row, so that
 * only that row is checked. It then passes the row's InfoTime to the listener set through
 * setOnClickListener, if one is set.
 */
package com.fensaria.a360malls.ui.checkout.timeperiod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoTime

/**
 * One row per delivery time; the tapped row is marked and handed to the listener.
 */
class TimeListAdapter : RecyclerView.Adapter<TimeListAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private var itemList: List<InfoTime> = listOf()
    private var onClickListener: ((InfoTime) -> Unit)? = null
    /**
     * -1 matches no position, so no radio button starts checked.
     */
    private var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_time_item, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.tvTimeName).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tvTimeDescription).text = item.description
        // Checked is always set to true or false because rows are recycled; otherwise a reused row
        // could keep an old tick.
        holder.itemView.findViewById<RadioButton>(R.id.radTime).isChecked = position == selected
        holder.itemView.setOnClickListener {
            // The holder's current position is read at tap time rather than the captured position,
            // since rows can move after binding.
            selected = holder.adapterPosition
            // A full redraw unchecks the previously chosen row as well as checking this one.
            notifyDataSetChanged()
            onClickListener?.invoke(item)
        }
    }

    fun setItems(items: List<InfoTime>) {
        // selected is not reset, so after new items the same position stays checked.
        itemList = items
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: (InfoTime) -> Unit) {
        onClickListener = listener
    }
}
