/*
 * Adapter for a RecyclerView of product image URLs. setItems swaps the list and redraws all rows.
 * Each bound row loads its URL into product_img with Glide, and a tap hands that URL to
 * onClickListener. Loading goes through App360Malls.context, so binding does not depend on
 * setContent having run.
 */
package com.fensaria.a360malls.ui.productdetail

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls

class ProductDetailImageDetailSliderItemAdapter :
    RecyclerView.Adapter<ProductDetailImageDetailSliderItemAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {}

    lateinit var mContent: ProductDetailActivity

    private var itemList: MutableList<String> = mutableListOf()

    var onClickListener: ((String) -> Unit)? = null

    private var internetUrl: Int = R.drawable.icon_pre_show

    // Placeholder image shown while the real image is loading
    private val thumbnailRequest: RequestBuilder<Drawable> = Glide
        .with(App360Malls.context)
        .load(internetUrl)

    private var index = 0

    /**
     * Stores the given list as is, so edits to it need another notifyDataSetChanged to show.
     */
    fun setItems(items: MutableList<String>) {
        this.itemList = items
        this.notifyDataSetChanged()
    }

    fun setContent(content: ProductDetailActivity) {
        this.mContent = content
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_product_detail_image_slider_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        //slider view count could be dynamic size
        return itemList.size
    }

    /**
     * The placeholder shows while loading and no_image shows if the URL fails. HIGH priority asks
     * Glide to start these loads ahead of lower-priority ones.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        Glide.with(App360Malls.context)
            .load(item)
            .thumbnail(thumbnailRequest)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.product_img))

        // The listener is read at tap time, so one set after binding still takes effect. If it is
        // null the tap does nothing.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
        }
    }
}
