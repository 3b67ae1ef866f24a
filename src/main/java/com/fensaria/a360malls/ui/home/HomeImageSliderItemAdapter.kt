/*
 * Feeds a list of InfoProduct entries to an auto image slider, one page per entry, and loads each
 * entry's slide_icon into that page's image with Glide. Callers must pass a Context through
 * setContent before any page is bound, then supply data through setItems. A tap on a page passes
 * that page's entry to onClickListener.
 */
package com.fensaria.a360malls.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoProduct
import com.smarteist.autoimageslider.SliderViewAdapter
import java.util.ArrayList

class HomeImageSliderItemAdapter: SliderViewAdapter<HomeImageSliderItemAdapter.ViewHolder?>() {
    private var itemList: List<InfoProduct> = ArrayList()

    /**
     * Lateinit, so binding a page before setContent is called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContent: Context

    fun setItems(items: List<InfoProduct>) {
        // Keeps the caller's list reference, so getCount and binding read that list directly.
        itemList = items
        notifyDataSetChanged()
    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    /**
     * While this is null, taps are ignored; it is read at tap time, so it can be set after pages
     * are bound.
     */
    var onClickListener: ((InfoProduct) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_home_image_slider_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = itemList[position]

        // The listener captures the item bound now, so a reused page reports its latest entry.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener?.invoke(item)
            }
        })

        // If the load fails, the page shows no_image instead.
        Glide.with(mContent)
            .load(item.slide_icon)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(viewHolder.itemView.findViewById<ImageView>(R.id.imageItemSlide))
    }

    override fun getCount(): Int {
        return itemList.size
    }

    inner class ViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView)
}
