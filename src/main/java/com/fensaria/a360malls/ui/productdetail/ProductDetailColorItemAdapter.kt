/*
 * Shows a row of color swatches and keeps one of them marked as chosen. Each bound row loads its
 * skuImage into imgColor with Glide. pview holds the view that is currently marked. The first bind
 * of row 0 and every tap move the selected state onto a view and clear it from the old one. A tap
 * passes its InfoColor to onClickListener before the marking changes.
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
import com.fensaria.a360malls.model.InfoColor

class ProductDetailColorItemAdapter : RecyclerView.Adapter<ProductDetailColorItemAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Set through setContent; binding here loads through App360Malls.context instead.
     */
    lateinit var mContent: ProductDetailActivity
    private var itemList: List<InfoColor> = mutableListOf()
    var onClickListener: ((InfoColor) -> Unit)? = null

    // Currently selected item view
    private var pview: View? = null

    private var internetUrl: Int = R.drawable.icon_pre_show

    // Placeholder image shown while the real image is loading
    private val thumbnailRequest: RequestBuilder<Drawable> = Glide
        .with(App360Malls.context)
        .load(internetUrl)

    fun setItems(items: List<InfoColor>) {
        this.itemList = items
        this.notifyDataSetChanged()
    }

    fun setContent(content: ProductDetailActivity) {
        this.mContent = content
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_product_detail_color_item, parent, false)
        return ViewHolder(inflate)
    }

    /**
     * Each position is its own id, e.g. row 2 has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a row's view is only reused for that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        // Binding the first row makes it the selection while none is chosen, so a color is marked
        // before any tap and a tapped one stays marked.
        if (position == 0 && pview == null) {
            val `fun` = holder.itemView
            if (pview != null) {
                pview!!.isSelected = false
                pview!!.isPressed = false
            }
            `fun`.isSelected = true
            `fun`.isPressed = false
            pview = `fun`
        }

        // Clearing pview before marking the tapped view keeps at most one swatch selected. Tapping
        // the already marked swatch clears and re-marks the same view. isPressed is reset on both
        // views.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(item)
            holder.itemView.also { `fun` ->
                if (pview != null) {
                    pview!!.isSelected = false
                    pview!!.isPressed = false
                }
                `fun`.isSelected = true
                `fun`.isPressed = false
                pview = `fun`
            }
        }
        Glide.with(App360Malls.context)
            .load(item.skuImage)
            .thumbnail(thumbnailRequest)
            .priority(Priority.HIGH)
            .error(R.drawable.no_image)
            .into(holder.itemView.findViewById<ImageView>(R.id.imgColor))

        // The swatch is made visible on every bind, whatever the layout sets.
        holder.itemView.findViewById<ImageView>(R.id.imgColor).visibility = View.VISIBLE
    }
}
