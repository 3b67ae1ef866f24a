/*
 * Builds the home screen as a vertical list of rows, where each row holds one nested horizontal
 * list or slider of products or categories. The row layout and binding logic come from the row's
 * type string, which getItemViewType maps to view types 1 to 5. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder builds a new child adapter, fills it from the row's
 * infoProductList, and wires its taps to the listener properties here. setContent must run before
 * any row is bound, and setCityID before product or featured rows are bound.
 */
package com.fensaria.a360malls.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoMain
import com.fensaria.a360malls.model.InfoProduct
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.ui.product.ProductCategoryListItemAdapter
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

class HomeParentAdapter :
    RecyclerView.Adapter<HomeParentAdapter.ViewHolder>() {
    /**
     * Rows shown by this adapter; setItems appends to them and clearList is the only way to empty
     * them.
     */
    private val itemList: MutableList<InfoMain> = ArrayList()

    /**
     * Being lateinit, reading this before setContent has run throws
     * UninitializedPropertyAccessException, and every bind branch reads it.
     */
    lateinit var mContent: Context
    /**
     * Handed to the product and featured child adapters at bind time, so a new value reaches only
     * rows bound after it is set.
     */
    private var cityID = 0
    /**
     * The child adapters' taps are forwarded to these three callbacks; while a callback is null,
     * its taps do nothing.
     */
    var onProductItemListener: ((InfoProduct) -> Unit)? = null
    var onProductItemUpdateListener: ((InfoProduct) -> Unit)? = null
    var onCategoryItemListener: ((InfoProduct) -> Unit)? = null
    private var isFirst: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        var layoutResId = R.layout.parent_home_product_list

        // Types 1 to 5 pick their own layouts. Any other value, including -1 for an unknown type
        // string, keeps the product-list default, and onBindViewHolder then binds nothing into it.
        when (viewType) {
            1 -> {
                layoutResId = R.layout.parent_home_slider_list
            }
            2 -> {
                layoutResId = R.layout.parent_home_category_list
            }
            3 -> {
                layoutResId = R.layout.parent_home_product_list
            }
            4 -> {
                layoutResId = R.layout.parent_category_product_list
            }
            5 -> {
                layoutResId = R.layout.parent_home_featured_list
            }
        }

        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        val view = layoutInflater.inflate(layoutResId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each bind creates a fresh child adapter, so a recycled row drops whatever items and
     * listeners it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]

        if (getItemViewType(position) == 1) {

            val imageSliderItemAdapter: HomeImageSliderItemAdapter = HomeImageSliderItemAdapter()
            imageSliderItemAdapter.setContent(mContent)
            val imageSlider = holder.itemView.findViewById<SliderView>(R.id.imageSlider)

            imageSlider.setSliderAdapter(imageSliderItemAdapter)
            imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM) //set indicator animation by using IndicatorAnimationType
            imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
            imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT)
            imageSlider.setScrollTimeInSec(4) //set scroll delay in seconds :
            imageSlider.startAutoCycle()
            // Items are given after auto-cycling has started. The !! throws NullPointerException
            // when the row has no product list.
            imageSliderItemAdapter.setItems(item.infoProductList!!)
        }
        else if (getItemViewType(position) == 2) {
            val tvChildCategoryTitle = holder.itemView.findViewById<TextView>(R.id.tvChildCategoryTitle)
            tvChildCategoryTitle.text = item.title
            val nestedAdapter = HomeCategoryItemAdapter()
            nestedAdapter.setContent(mContent)
            val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.recCategory)
            recyclerView.adapter = nestedAdapter
            nestedAdapter.onClickListener = {
                onCategoryItemListener?.invoke(it)
            }
            nestedAdapter.setItems(item.infoProductList!!)
        }
        else if (getItemViewType(position) == 3) {
            val nestedAdapter = HomeProductListItemAdapter(mContent, cityID)
            holder.itemView.findViewById<RecyclerView>(R.id.rv_child).adapter=nestedAdapter

            isFirst=false
            var tvChildTitle = holder.itemView.findViewById<TextView>(R.id.tvChildTitle)
            tvChildTitle.text = item.title

            // This is the only branch that passes the list without !!, leaving a null list for the
            // child adapter to handle.
            nestedAdapter.setItems(item.infoProductList)

            nestedAdapter.onClickListener = {
                onProductItemListener?.invoke(it)
            }
            nestedAdapter.onUpdateClickListener = {
                onProductItemUpdateListener?.invoke(it)
            }

            // The "view all" link opens ProductActivity with the row's viewAllID, title and type,
            // and each of these must be non-null when it is tapped.
            if (item.type!! == "combine-products") {
                holder.itemView.findViewById<TextView>(R.id.tvProductMore).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvProductMore).setOnClickListener {
                    mContent.startActivity(
                        ProductActivity.getLauncherIntent(
                            mContent,
                            item.viewAllID!!,
                            item.title!!,
                            item.type!!
                        )
                    )
                }
            }
            else{
                holder.itemView.findViewById<TextView>(R.id.tvProductMore).visibility = View.GONE
            }
        }

        else if (getItemViewType(position) == 4) {
            // Recommendation rows send their taps to the category callback, not the product one.
            val nestedAdapter = ProductCategoryListItemAdapter(mContent)
            holder.itemView.findViewById<RecyclerView>(R.id.recCategory).adapter=nestedAdapter

            var tvChildTitle = holder.itemView.findViewById<TextView>(R.id.tvCategoryTitle)
            tvChildTitle.text = item.title

            nestedAdapter.onClickListener = {
                onCategoryItemListener?.invoke(it)
            }
            nestedAdapter.setItems(item.infoProductList!!)
        }
        else if (getItemViewType(position) == 5) {
            val tvChildCategoryTitle = holder.itemView.findViewById<TextView>(R.id.tvChildCategoryTitle)
            tvChildCategoryTitle.text = item.title
            // Featured rows forward both plain taps and update taps, the same way product rows do.
            val nestedAdapter = HomeFeaturedItemAdapter(mContent,cityID)
            nestedAdapter.setContent(mContent)
            val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.recFeatured)
            recyclerView.adapter = nestedAdapter
            nestedAdapter.setItems(item.infoProductList!!)
            nestedAdapter.onClickListener = {
                onProductItemListener?.invoke(it)
            }
            nestedAdapter.onUpdateClickListener = {
                onProductItemUpdateListener?.invoke(it)
            }
        }

    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    /**
     * For example, a row typed "featured-products" maps to 5, gets parent_home_featured_list, and
     * is bound through its recFeatured list.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item.type) {
            "home-slider" -> 1
            "featured-category" -> 2
            "combine-products" -> 3
            "recommendation-products" -> 4
            "featured-products" -> 5
            else -> -1
        }
    }

    fun setCityID(cityID: Int) {
        this.cityID = cityID
    }

    /**
     * No change notification is sent here, so the display stays stale until a later notify call,
     * such as the one in setItems.
     */
    fun clearList() {
        itemList.clear()
    }

    /**
     * New rows are appended after the existing ones. With 3 rows already present, adding 2 calls
     * notifyItemRangeChanged(3, 2), which covers positions 3 and 4.
     */
    fun setItems(items: List<InfoMain>) {
        var lastIndex = itemList.size
        itemList.addAll(items)
        notifyItemRangeChanged(lastIndex, items.size)
    }

    /**
     * Holds no view references, so every bind looks up its views with findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
