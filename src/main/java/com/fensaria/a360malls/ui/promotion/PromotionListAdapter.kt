/*
 * Binds a list of promotions to rows that show each promotion's name, and forwards row taps to an
 * optional listener. The fragment replaces the whole list through setItems, which redraws every
 * row. With a null listener, taps do nothing.
 */
package com.fensaria.a360malls.ui.promotion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.entity.InfoPromotion

class PromotionListAdapter: RecyclerView.Adapter<PromotionListAdapter.ViewHolder>(){

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view)

    var itemList: MutableList<InfoPromotion> = mutableListOf()
    var onClickListener: ((InfoPromotion) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_promotion_item, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.tvPromotionName).text = item.promotionName
        // The listener is read at tap time, so a listener assigned after binding still receives
        // taps.
        holder.itemView.setOnClickListener{
            onClickListener?.invoke(item)
        }
    }

     fun setItems(items: MutableList<InfoPromotion>){
        // Keeps the caller's list instance rather than a copy, then redraws all rows.
        itemList = items
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so a holder is recycled only for the same position.
     * For example, the holder built for row 3 is reused only for row 3.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
