/*
 * A dialog with two spinners picks the delivery location. Choosing a state refills the township
 * spinner with only the townships whose divisionID matches it. The Choose card reads both
 * selections and writes them to Paper under "mall_address" as an InfoAddress holding the state
 * name, township name and township ID, then closes the dialog. Open it with showDialog so the
 * window spans the screen width.
 */
package com.fensaria.a360malls.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.cardview.widget.CardView
import com.fensaria.a360malls.R
import com.fensaria.a360malls.model.InfoAddress
import com.fensaria.a360malls.model.InfoDTownship
import com.fensaria.a360malls.model.InfoDivision
import io.paperdb.Paper

/**
 * Picks the delivery location: a state, then one of that state's townships. Choose stores it as
 * "mall_address" and closes the dialog.
 */
class ChooseLocationDialog(
    mContext: Context,
    private val divisionList: List<InfoDivision>?,
    private val townshipList: List<InfoDTownship>?
) : Dialog(mContext) {

    /**
     * Holds the townships of the state currently selected; it is rebuilt on each state selection.
     */
    private var townships: List<InfoDTownship> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before content is set; requesting one afterwards
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_choose_location)
        initialize()
    }

    private fun initialize() {
        val spnDivision = findViewById<Spinner>(R.id.spnDivision)
        val spnTownship = findViewById<Spinner>(R.id.spnDTownship)
        spnDivision.adapter = spinnerAdapter(divisionList.orEmpty())
        spnDivision.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A null divisionList gives an empty spinner that never selects, so the !! is
                // reached only with a list.
                val division = divisionList!![position]
                // A null townshipList, or a state without townships, leaves the township spinner
                // empty.
                townships = townshipList.orEmpty().filter { it.divisionID == division.divisionID }
                spnTownship.adapter = spinnerAdapter(townships)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        findViewById<CardView>(R.id.cvChoose).setOnClickListener {
            // An empty spinner has a null selectedItem, so the click then stores nothing and the
            // dialog stays open.
            val division = spnDivision.selectedItem as InfoDivision? ?: return@setOnClickListener
            val township = spnTownship.selectedItem as InfoDTownship? ?: return@setOnClickListener
            Paper.book().write("mall_address", InfoAddress(division.divisionName, township.townshipName, township.townshipID))
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * ArrayAdapter labels each row with the item's toString text.
     */
    private fun <T> spinnerAdapter(items: List<T>) =
        ArrayAdapter(context, R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        }

    fun showDialog() {
        this.show()
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
