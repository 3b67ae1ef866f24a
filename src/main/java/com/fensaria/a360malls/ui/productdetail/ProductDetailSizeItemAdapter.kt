/*
 * Lists size names as tappable text rows and keeps one of them marked as chosen. pview tracks the
 * marked view. Binding row 0 and tapping any row both clear pview's selected state and set it on
 * the new view. Each tap first passes its InfoSize to onClickListener.
 */
package com.fensaria.a360malls.ui.productdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoSize

class ProductDetailSizeItemAdapter : RecyclerView.Adapter<ProductDetailSizeItemAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    lateinit var mContent: ProductDetailActivity
    private var itemList: List<InfoSize> = mutableListOf()
    var onClickListener: ((InfoSize) -> Unit)? = null

    // Currently selected item view
    private var pview: View? = null

    private var internetUrl: Int = R.drawable.icon_pre_show

    fun setItems(items: List<InfoSize>) {
        this.itemList = items
        this.notifyDataSetChanged()
    }

    fun setContent(content: ProductDetailActivity) {
        this.mContent = content
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_product_detail_size_item, parent, false)
        return ViewHolder(inflate)
    }

    /**
     * Each position is its own id, e.g. row 4 has id 4.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so row views are not shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        // Row 0 is marked each time it is bound, not only while nothing is chosen. For example, a
        // notifyDataSetChanged from setItems after row 3 was tapped moves the mark back to row 0
        // without calling onClickListener.
        if (position == 0) {
            val `fun` = holder.itemView
            if (pview != null) {
                pview!!.isSelected = false
                pview!!.isPressed = false
            }
            `fun`.isSelected = true
            `fun`.isPressed = false
            pview = `fun`
        }
        // The tapped view replaces pview, and clearing pview first keeps at most one row selected.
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
        // Only sizeName is shown per row; the chosen state lives on the row view, not on the
        // InfoSize.
        holder.itemView.findViewById<TextView>(R.id.tvSize).text = item.sizeName
    }
}
