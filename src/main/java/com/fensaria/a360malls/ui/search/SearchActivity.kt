/*
 * Shows a search screen that downloads the searchable product list once on start and then filters
 * it locally in a RecyclerView as the user types. Typed text is kept in searchKey. Pressing the
 * keyboard search action opens ProductActivity with that key, and tapping a result opens
 * ProductDetailActivity for that product's id. The list reaches the adapter only on the first text
 * change after it has arrived, which isFirst tracks. A non-cancelable progress dialog covers the
 * screen while the list loads.
 */
package com.fensaria.a360malls.ui.search

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.model.InfoSearchProduct
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.ui.productdetail.ProductDetailActivity
import com.fensaria.a360malls.util.showToastMessage

class SearchActivity : AppCompatActivity() {
    companion object {
        /**
         * Builds the explicit Intent that callers use to open this screen; it carries no extras.
         */
        fun getLauncherIntent(context: Context): Intent {
            return Intent(context, SearchActivity::class.java)
        }
    }

    /**
     * Stays null until getSearchData succeeds with status 1, and stays null on failure or on any
     * other status.
     */
    var infoProductList: List<InfoSearchProduct>? = null
    private lateinit var viewModel: SearchViewModel
    private val adapter: SearchListAdapter by lazy {
        SearchListAdapter()
    }

    /**
     * Latest text from the search field; it is read when the search action is pressed.
     */
    private var searchKey: String = ""
    /**
     * True until a text change finds the list loaded and hands it to the adapter.
     */
    private var isFirst: Boolean = true

    /**
     * Created on first use; setCancelable(false) stops the back key from dismissing it while the
     * list loads.
     */
    private val progress: ProgressDialog by lazy {
        val progress = ProgressDialog(this, R.style.DialogTheme)
        progress.setCancelable(false)
        progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // The factory is needed because SearchViewModel takes a constructor argument; the
        // ViewModel must exist before initialize, which calls getSearchData.
        viewModel = ViewModelProvider(this, ViewModelFactory(this)).get(SearchViewModel::class.java)
        initialize()
    }


    private fun initialize() {

        findViewById<RecyclerView>(R.id.rec_view).run {
            adapter = this@SearchActivity.adapter
        }
        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // If the list has not arrived yet, the !! throws, the filtering is skipped and
                // isFirst stays true, so the next change tries again.
                searchKey = s.toString()
                try {
                    if(isFirst){
                        adapter.setItems(infoProductList!!)
                    }
                    adapter.filterOnText(s.toString())
                    isFirst = false

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Shows the clear button only while the field holds non-blank text.
                if (s.isBlank()) {
                    findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.imgClear).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                Log.e("Ok","mmt")
            }
        })

        findViewById<EditText>(R.id.searchView).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Only the IME search action is consumed; returning false for other actions lets the
            // field handle them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchChange()
                handled = true
            }
            handled
        }

        findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            // Clearing the text also triggers onTextChanged with an empty value, which empties the
            // adapter's shown rows.
            findViewById<EditText>(R.id.searchView).text?.clear()
            findViewById<ImageView>(R.id.imgClear).visibility = View.GONE
            adapter.filterOnText("EmptyData")
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }

        onClickAdapter()
        getSearchData()
    }

    private fun getSearchData() {
        // Either callback dismisses the dialog. A failure appears as a toast with the error's
        // localized message, and a stored list stays hidden until the user types.
        progress.show()
        viewModel.getSearchData({
                if (progress.isShowing) progress.dismiss()
                if (it.status == 1) {
                    infoProductList = it.infoProductList
                }
        }, {
            if(progress.isShowing) progress.dismiss()
            showToastMessage(it.localizedMessage)
        })
    }

    private fun onSearchChange() {
            // searchKey may still be empty here if nothing has been typed.
            startActivity(
                ProductActivity.getLauncherIntent(
                    this@SearchActivity, 0, searchKey,
                    "search", 0, searchKey
                )
            )


    }

    private fun onClickAdapter() {
        // A tapped product must have a non-null productID, because the detail screen is opened
        // with it.
        adapter.onClickListener = {
            startActivity(ProductDetailActivity.getLauncherIntent(this@SearchActivity, it.productID!!))
        }
    }


}
