/*
 * Shows a vertical list of sections, each holding its own nested RecyclerView with a freshly built
 * child adapter: category sections get a category item adapter, product sections get a product
 * item adapter. Data only grows through setItems, which appends and notifies the inserted range,
 * until clearList empties it. Clicks inside the child adapters are passed up through the three
 * nullable listener properties. mContent must be set through setContent before any row is bound,
 * because the child adapters are built from it and it is lateinit.
 */
package com.fensaria.a360malls.ui.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoMain
import com.fensaria.a360malls.model.InfoProduct

class ProductParentAdapter : RecyclerView.Adapter<ProductParentAdapter.ViewHolder>() {
    private var itemList = mutableListOf<InfoMain>()
    var onProductItemListener: ((InfoProduct) -> Unit)? = null
    var onProductItemUpdateListener: ((InfoProduct) -> Unit)? = null
    var onCategoryItemListener: ((InfoProduct) -> Unit)? = null
    /**
     * Passed to every product child adapter built after it is set, so set it before rows are
     * bound.
     */
    private var cityID: Int = 0
    lateinit var mContent: Context
    var isFirst = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            if (viewType == 1) inflater.inflate(R.layout.parent_category_product_list, parent, false)
            else inflater.inflate(R.layout.parent_product_list, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val infoMain = itemList[position]
        // Type 1 rows use the category layout and type 2 rows the product layout; any other type
        // is inflated with the product layout but left unbound.
        if (getItemViewType(position) == 1) {
            // Each bind builds a new child adapter, so nested lists never share state across
            // sections or recycled holders.
            val categoryItemAdapter = ProductCategoryListItemAdapter(mContent)
            holder.itemView.findViewById<RecyclerView>(R.id.recCategory).adapter =
                categoryItemAdapter
            holder.itemView.findViewById<TextView>(R.id.tvCategoryTitle).text = infoMain.title

            categoryItemAdapter.onClickListener = {
                onCategoryItemListener?.invoke(it)
            }
            // infoProductList must be non-null for category sections, or the !! throws.
            categoryItemAdapter.setItems(infoMain.infoProductList!!)
        } else if (getItemViewType(position) == 2) {
            // A product section with an empty list gets no adapter, title or listeners at all.
            if (infoMain.infoProductList!!.size > 0 ) {
                val childAdapter = ProductListItemAdapter(mContent, cityID)
                holder.itemView.findViewById<RecyclerView>(R.id.recChildProduct).adapter =
                    childAdapter
                // A null or empty title hides the whole header layout rather than showing a blank
                // title.
                if (infoMain.title.isNullOrEmpty()) {
                    holder.itemView.findViewById<LinearLayout>(R.id.layProduct).visibility =
                        View.GONE
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.layProduct).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvChildTitle).text = infoMain.title
                }
                childAdapter.setItems(infoMain.infoProductList)
                childAdapter.onClickListener = {
                    onProductItemListener?.invoke(it)
                }
                childAdapter.onUpdateClickListener = {
                    onProductItemUpdateListener?.invoke(it)
                }
            }
        }
    }

    fun setContent(mContent: Context) {
        this.mContent = mContent
    }

    fun setCityID(cityID: Int) {
        this.cityID = cityID
    }

    /**
     * Maps the section's type string: "categories" and "subcategories" give 1, "products" gives 2,
     * and anything else gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].type) {
            "categories", "subcategories" -> {
                1
            }
            "products" -> {
                2
            }
            else -> -1
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun clearList() {
        itemList.clear()
        ProductListItemAdapter(mContent, cityID).clearList()
        ProductCategoryListItemAdapter(mContent).clearList()
        notifyDataSetChanged()
    }

    fun setItems(items: List<InfoMain>) {
        // Appends after the current end: with 3 rows and 2 new items, positions 3 and 4 are
        // reported as inserted.
        val oldPos = itemList.size
        itemList.addAll(items.toMutableList())
        notifyItemRangeInserted(oldPos, items.size)
    }
}
