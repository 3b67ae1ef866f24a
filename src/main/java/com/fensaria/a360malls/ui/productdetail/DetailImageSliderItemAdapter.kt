/*
 * Feeds image URLs to an auto image slider, one page per URL. setItems replaces the list and
 * redraws, onCreateViewHolder inflates a page, and onBindViewHolder loads that page's URL into its
 * image with Glide and sends taps to onClickListener with the URL. setContent must run before the
 * first bind, because binding loads through mContent.
 */
package com.fensaria.a360malls.ui.productdetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.smarteist.autoimageslider.SliderViewAdapter

class DetailImageSliderItemAdapter : SliderViewAdapter<DetailImageSliderItemAdapter.ViewHolder>() {

    /**
     * Set through setContent; reading it before then throws, since it is lateinit.
     */
    lateinit var mContent: Context
    private var itemList: MutableList<String> = mutableListOf()

    var onClickListener: ((String) -> Unit)? = null

    /**
     * A drawable resource id that feeds the placeholder request below.
     */
    private var internetUrl: Int = R.drawable.icon_pre_show

    // Placeholder image shown while the real image is loading
    private val thumbnailRequest: RequestBuilder<Drawable> = Glide
        .with(App360Malls.context)
        .load(internetUrl)

    private var index = 0

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show only after
     * another notifyDataSetChanged.
     */
    fun setItems(items: MutableList<String>) {
        this.itemList = items
        this.notifyDataSetChanged()
    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_detail_image_slider_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun getCount(): Int {
        //slider view count could be dynamic size
        return itemList.size
    }

    /**
     * Glide shows the placeholder until the URL loads and no_image if the load fails. The click
     * lambda captures this position's URL, so a rebound page reports its new item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        Glide.with(mContent)
            .load(item)
            .thumbnail(thumbnailRequest)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.product_img))

        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
        }
    }

    inner class ViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
    }
}
