/*
 * Holds the category rows and binds each row's English name and image. Images load through Glide,
 * with a no_image fallback. Row taps are forwarded to onClickListener, and the fragment replaces
 * the whole content through setItems.
 */
package com.fensaria.a360malls.ui.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.InfoCategory

class CategoryListAdapter : RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {

    var itemList: MutableList<InfoCategory> = mutableListOf()
    var onClickListener: ((InfoCategory) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_category_item, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = dataItem.categoryNameEng
        // The listener captures the bound item rather than the position, so a tap reports the
        // category drawn in that row.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(dataItem)
        }

        // Loading with the application context ties the request to no activity lifecycle. The
        // no_image drawable is shown when the load fails.
        Glide.with(App360Malls.context).load(dataItem.imgCategory)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.imgCategory))
    }

    /**
     * Announces removal of all old rows, then insertion of all new ones; with 5 old and 8 new
     * items this removes 0..4, then inserts 0..7. The list is emptied before the removal notice so
     * that the reported count matches.
     */
    fun setItems(items: MutableList<InfoCategory>) {
        val previousSize = itemList.size
        itemList = mutableListOf()
        notifyItemRangeRemoved(0, previousSize)
        itemList = items
        notifyItemRangeInserted(0, items.size)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
