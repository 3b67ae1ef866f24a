/*
 * Displays search results in a RecyclerView, keeping the full list in itemList and the rows
 * currently shown in tempList. setItems loads both, and filterOnText rebuilds tempList by matching
 * the query, ignoring case, against each product's productNameEN, productNameMM, categoryNameEN
 * and categoryNameMM, then redraws everything. A blank query empties the shown rows instead of
 * showing all items. Each row shows the product name and loads skuImage with Glide, which falls
 * back to no_image on error, and taps are forwarded through onClickListener.
 */
package com.fensaria.a360malls.ui.search

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.model.InfoSearchProduct

class SearchListAdapter : RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    /**
     * Set by the hosting screen; while it is null, tapping a row does nothing.
     */
    var onClickListener: ((InfoSearchProduct) -> Unit)? = null
    var itemList: List<InfoSearchProduct> = ArrayList()

    private var internetUrl = R.drawable.icon_pre_show
    private val thumbnailRequest: RequestBuilder<Drawable> = Glide.with(App360Malls.context)
        .load(internetUrl)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.row_search_item, viewGroup, false)
            )
    }

    override fun getItemCount(): Int {
        // Counts tempList, the filtered rows, not the full itemList.
        return tempList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Binds from tempList so positions agree with getItemCount.
        val product = tempList[position]

        viewHolder.itemView.run {

            findViewById<TextView>(R.id.tvProductName).text = product.productNameEN
            // The listener is read at tap time, so assigning onClickListener after binding still
            // takes effect.
            setOnClickListener { onClickListener?.invoke(product)}

            Glide.with(App360Malls.context)
                .load(product.skuImage)
                .priority(Priority.HIGH)
                .error(R.drawable.no_image)
                .into(findViewById<ImageView>(R.id.imgSearch))

        }
    }

    private var tempList: MutableList<InfoSearchProduct> = ArrayList()
    private var currentFilterQuery: String? = null
    fun setItems(items: List<InfoSearchProduct>) {
        itemList = items
        // toMutableList makes a separate copy, so clearing tempList later leaves itemList intact.
        tempList = items.toMutableList()
    }

    fun filterOnText(query: String) {
        currentFilterQuery = query
        if (query.isBlank()) {
            tempList.clear()
        } else {
            // For example, the query "shoe" matches a product whose categoryNameEN is "Shoes",
            // because contains is called with ignoreCase set to true.
            tempList = itemList.filter {
                it.productNameEN!!.contains(query, true) ||
                    it.productNameMM!!.contains(query, true) ||
                    it.categoryNameEN!!.contains(query, true) ||
                    it.categoryNameMM!!.contains(query, true)
            } as MutableList<InfoSearchProduct>

        }
        // Redraws the whole list, since one filter step can remove or add any number of rows.
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
