/*
 * Shows product categories in a RecyclerView, each row with the category name and a Glide-loaded
 * icon. Callers append data through setItems. Tapping a row sets the item's isOrder to false and
 * passes the item to onClickListener. setContent swaps the Context used for image loads.
 */
package com.fensaria.a360malls.ui.product

import android.content.Context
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
import com.fensaria.a360malls.model.InfoProduct

class ProductCategoryListItemAdapter(
    var mContent: Context,
) : RecyclerView.Adapter<ProductCategoryListItemAdapter.ViewHolder>() {

    var onClickListener: ((infoProduct: InfoProduct) -> Unit)? = null
    var onUpdateClickListener: ((infoProduct: InfoProduct) -> Unit)? = null
    private var currencyUnit: String = " Ks"
    private var orderQty: Int = 0
    private var internetUrl = R.drawable.icon_pre_show
    /**
     * Built once and shared by every bind, so each row shows the local placeholder drawable while
     * its category icon loads.
     */
    private val thumbnailRequest = Glide.with(App360Malls.getContext()).load(internetUrl)
    private var itemList = arrayListOf<InfoProduct>()

    inner class ViewHolder(
        itemLayoutView: View,
    ) : RecyclerView.ViewHolder(itemLayoutView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_product_category_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Returning the position gives each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.product_name).text = item.categoryName

        holder.itemView.setOnClickListener {
            // isOrder is set to false before the callback runs, so the listener always receives it
            // as false.
            item.isOrder = false
            onClickListener?.invoke(item)
        }
        /* Prepare Data */
        Glide.with(mContent)
            .load(item.category_icon)
            .thumbnail(thumbnailRequest)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.product_img))
    }

    /**
     * The stable id is the position itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    /**
     * Appends without replacing. With 3 rows and 2 new items, the notified range starts at 3 and
     * spans 2. A null list is ignored.
     */
    fun setItems(items: List<InfoProduct>?) {
        val currentSize = itemList.size
        if (items != null) {
            this.itemList.addAll(items)
            notifyItemRangeInserted(currentSize, items.size)
        }
    }

    fun clearList(){
        itemList.clear()
    }
}
