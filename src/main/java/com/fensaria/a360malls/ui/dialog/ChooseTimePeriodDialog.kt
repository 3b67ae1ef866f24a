/*
 * Shows a dialog that merges the time slots of every period into one list, remembers the last slot
 * the user taps, and passes it to onSavedListener when the choose card is tapped. The close and
 * cancel controls only dismiss. Views are looked up and wired in onCreate, so they exist only once
 * the dialog is shown, which showDialog does before sizing the window.
 */
package com.fensaria.a360malls.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoPeriod
import com.fensaria.a360malls.model.InfoTime
import com.fensaria.a360malls.ui.checkout.timeperiod.TimeListAdapter
import com.fensaria.a360malls.util.showToastMessage

class ChooseTimePeriodDialog(
    mContext: Context,
    var timePeriodList: List<InfoPeriod>,
    val onSavedListener: (infoTime: InfoTime) -> Unit
) :
    Dialog(mContext) {

    private val timeListAdapter by lazy {
        TimeListAdapter()
    }

    private var infoTime: InfoTime? = null

    private var timeList: MutableList<InfoTime> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_choose_time_period)
        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.recTime).also { rec ->
            rec.adapter = timeListAdapter
            // Flattens each period's slots into timeList in order; the !! throws if any period's
            // infoTimeList is null.
            timePeriodList.map { timePeriod -> timeList.addAll(timePeriod.infoTimeList!!) }
            timeListAdapter.setItems(timeList)
            timeListAdapter.setOnClickListener {
                // Only the most recent tap is kept, replacing any earlier choice.
                infoTime = it
            }
        }

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }

        findViewById<CardView>(R.id.cvChoose).setOnClickListener {
            // With no slot chosen, a toast appears and the dialog stays open so the user can still
            // pick.
            if (infoTime != null) {
                onSavedListener.invoke(infoTime!!)
                if (isShowing) {
                    dismiss()
                }
            } else {
                "Please choose delivery time!".showToastMessage()
            }
        }

        findViewById<CardView>(R.id.cvCancel).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }

    }

    fun showDialog() {
        this.show()
        // Once cancelable is false, the back key and outside touches no longer dismiss the dialog,
        // so only the three buttons close it.
        setCancelable(false)
        // Called after show so the window exists. It stretches the dialog to full screen width
        // while its height follows the content.
        this.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Log.e("***********", "THIS onBackPressed ")
    }
}
