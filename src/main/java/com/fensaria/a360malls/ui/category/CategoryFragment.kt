/*
 * Loads the category list from the server, shows it in a RecyclerView, opens ProductActivity for a
 * tapped category, and keeps the host MainActivity's order badge in step with the stored order
 * count. onCreate binds the fragment to its MainActivity host and gets the view model through
 * ViewModelFactory. onViewCreated sets the toolbar title and wires the adapter. Every onResume
 * reloads the categories behind a non-cancelable progress dialog and re-reads the order count. The
 * dialog is dismissed on success, on failure, or when the view is destroyed.
 */
package com.fensaria.a360malls.ui.category

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.base.App360Malls
import com.fensaria.a360malls.common.Global
import com.fensaria.a360malls.injection.ViewModelFactory
import com.fensaria.a360malls.ui.main.MainActivity
import com.fensaria.a360malls.ui.product.ProductActivity
import com.fensaria.a360malls.util.showToastMessage

class CategoryFragment : Fragment() {
    fun newInstance(): CategoryFragment {
        return CategoryFragment()
    }

    private lateinit var viewModel: CategoryViewModel
    private val categoryListAdapter by lazy { CategoryListAdapter() }

    /**
     * The dialog is built on first use from mContent, so it must not be touched before onCreate
     * has assigned mContent. It is non-cancelable, so the user cannot dismiss it while a load is
     * running.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(mContent, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    private var mContent: MainActivity? = null
    private var isRunning: Boolean = false

    /**
     * Holds the last order quantity read from the database; only a value above zero shows a badge.
     */
    private var storeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment assumes a MainActivity host, and the cast fails under any other activity;
        // every later mContent!! relies on this assignment.
        mContent = activity as MainActivity
        val factory = ViewModelFactory(App360Malls.context)
        viewModel = ViewModelProvider(this, factory)[CategoryViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Locale code "my" selects the Myanmar-script title; any other locale gets the English
        // one.
        if (Global.locale == "my") {
            requireView().findViewById<Toolbar>(R.id.toolbar).title = "အမျိုးအစားများ"
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).title = "All Categories"
        }

        initialize()
    }

    //get order count
    private fun onOrderCount() {
        // A quantity of 3 sets a badge of 3. A quantity of 0 removes the badge, but only when
        // isNoti reports that one is shown.
        storeCount = viewModel.getDao().orderEntityDao().getOrderQuality()
        if (storeCount > 0) {
            mContent!!.setBadge(storeCount)
        } else {
            if (mContent!!.isNoti) {
                mContent!!.removeBadge()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume lets the list and badge reflect changes made on other screens.
        getCategoryList()
        onOrderCount()
    }

    private fun initialize() {
        //CategoryList
        requireView().findViewById<RecyclerView>(R.id.recCategory).adapter = categoryListAdapter

        // The tapped category must carry a non-null id, English name and type, because each is
        // force-unwrapped into the launch intent.
        categoryListAdapter.onClickListener = {
            startActivity(
                ProductActivity.getLauncherIntent(
                    mContent!!,
                    it.categoryID!!,
                    it.categoryNameEng!!,
                    it.type!!
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (progress.isShowing) progress.dismiss()
    }

    private fun getCategoryList() {
        progress.show()

        // Both callbacks run on the main thread. A null or empty list leaves the rows already
        // shown in place, and both outcomes close the dialog.
        viewModel.getCategoryList(
            onSuccess = {
                if (!it.infoCategoryList.isNullOrEmpty()) {
                    categoryListAdapter.setItems(it.infoCategoryList.toMutableList())
                }
                if (progress.isShowing) {
                    progress.dismiss()
                }
            },
            onFailed = {
                showToastMessage(it.localizedMessage)
                if (progress.isShowing) {
                    progress.dismiss()
                }
            }
        )
    }
}
