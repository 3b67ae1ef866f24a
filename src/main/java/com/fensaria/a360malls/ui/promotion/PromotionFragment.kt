/*
 * Shows the promotion list and keeps the host activity's order badge in step with a stored order
 * quantity. When the view is created it sets the toolbar title by locale, attaches the adapter,
 * loads promotions through PromotionViewModel behind a blocking progress dialog, and makes row
 * taps open ProductActivity for that promotion. Every resume reloads the list and recounts the
 * badge. The host must be MainActivity, since onCreate casts the activity to it and later steps
 * dereference it.
 */
package com.fensaria.a360malls.ui.promotion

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

class PromotionFragment : Fragment() {
    private lateinit var viewModel : PromotionViewModel
    private var mContent: MainActivity? = null
    private var storeCount : Int = 0
    private val promotionListAdapter: PromotionListAdapter by lazy {
        PromotionListAdapter()
    }

    /**
     * The dialog is created on its first show, which comes after onCreate has set mContent. It is
     * not cancelable, so the user waits until the request ends.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(mContent, R.style.DialogTheme).apply {
            setCancelable(false)
        }
    }

    /**
     * This is an instance member, so a caller needs an existing fragment to call it. It returns a
     * fresh fragment with no arguments.
     */
    fun newInstance(): PromotionFragment = PromotionFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A host that is not a MainActivity fails the cast here, and a missing activity fails the
        // non-null assertion.
        this.mContent = (activity as MainActivity?)!!
        val factory = ViewModelFactory(App360Malls.context)
        // The ViewModel is scoped to this fragment, so it and its pending requests live until the
        // fragment is destroyed.
        viewModel = ViewModelProvider(this, factory).get(PromotionViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promotion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The locale code "my" selects a fixed non-Latin title, and any other value gets the
        // English title.
        if (Global.locale == "my")
          requireView().findViewById<Toolbar>(R.id.toolbar).title = "\u101c\u103b\u103e\u1031\u102c\u1037\u1005\u103b\u1031\u1038\u1015\u1005\u1039\u1005\u100a\u103a\u1038\u1019\u103b\u102c\u1038"
        else requireView().findViewById<Toolbar>(R.id.toolbar).title = "Promotion"
        initialize()
    }

    /**
     * A positive stored quantity sets the badge; at zero the badge is removed only when
     * mContent.isNoti returns true.
     */
    private fun onOrderCount() {
        // The quantity is read synchronously on the calling thread, which is the main thread when
        // this runs from onResume.
        storeCount = viewModel.dao.orderEntityDao().getOrderQuality()

        if (storeCount > 0) {
            mContent!!.setBadge(storeCount)
        }else{
            if(mContent!!.isNoti) {
              mContent!!.removeBadge()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one, which comes right after initialize
        // has already requested the list.
        getPromotionList()
        onOrderCount()
    }

    private fun initialize() {
        requireView().findViewById<RecyclerView>(R.id.recPromotion).adapter =promotionListAdapter
        getPromotionList()
        // A tapped promotion must have a non-null id and name, because both are force-unwrapped.
        // The last argument tags the launch as coming from a promotion.
        promotionListAdapter.onClickListener = {
            startActivity(
                ProductActivity.getLauncherIntent(
                    mContent!!,
                    it.promotionID!!,
                    it.promotionName!!,
                    "promotion"
                )
            )
        }


    }

    private fun getPromotionList() {
        progress.show()
        viewModel.getPromotion(
            onSuccess = {
                if (it.infoPromotionList.isNullOrEmpty().not()) {
                    promotionListAdapter.setItems(it.infoPromotionList!!.toMutableList())
                }
                if (progress.isShowing) {
                    progress.dismiss()
                }
            },
            onFailed = {
                showToastMessage(it.message)
                if (progress.isShowing) {
                    progress.dismiss()
                }
            }
        )
    }
}
