/*
 * Binds InfoProduct items to home category rows, showing each one's name and loading its icon with
 * Glide. A shared drawable request stands in as a preview until the icon loads, and no_image
 * appears if the load fails. Tapping a row passes its item to onClickListener. setContent must run
 * before any row is bound, because binding uses the lateinit mContent.
 */
package com.fensaria.a360malls.ui.home

import android.content.Context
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
import com.fensaria.a360malls.model.InfoProduct

class HomeCategoryItemAdapter : RecyclerView.Adapter<HomeCategoryItemAdapter.ViewHolder>() {

    private var items = mutableListOf<InfoProduct>()
    lateinit var mContent: Context
    var onClickListener: ((InfoProduct) -> Unit)? = null
    private var internetUrl : Int = R.drawable.icon_pre_show
        /**
         * Built once per adapter with the application context and reused as the thumbnail on every
         * bind.
         */
        private val thumbnailRequest: RequestBuilder<Drawable> = Glide.with(App360Malls.context)
            .load(internetUrl)
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.row_home_category_item, parent, false)
            .let { view -> ViewHolder(view) }

    override fun getItemCount(): Int =
        items.size

    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Each position gets its own view type, for example 10 items give 10 types. As a result,
     * RecyclerView never recycles a holder from one position into another.
     */
    override fun getItemViewType(position: Int): Int = position


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(items[position]) {
            with(holder.itemView) {
                with(findViewById<TextView>(R.id.tvCategory)) {
                    text = categoryName
                }
                // Throws if setContent was never called, since mContent is lateinit.
                Glide.with(mContent).load(category_icon)
                    .thumbnail(thumbnailRequest)
                    .priority(Priority.HIGH)
                    .error(R.drawable.no_image)
                    .into(
                        findViewById<ImageView>(
                            R.id.imgCategory
                        )
                    )
            }
            holder.itemView.setOnClickListener {
                // onClickListener is read when the tap happens, so a listener set after binding
                // still receives clicks.
                onClickListener?.invoke(this)
            }
        }
    }

    fun setItems(items: List<InfoProduct>) {
        clearList()
        // Stores a copy of the caller's list, so later changes to that list do not show until
        // setItems is called again.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    /**
     * Does not notify the adapter itself, so a direct call leaves the screen stale until some
     * notify happens.
     */
    fun clearList() {
        items.clear()
    }


}
