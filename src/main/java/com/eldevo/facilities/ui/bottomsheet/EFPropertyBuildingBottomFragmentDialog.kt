/*
 * A full-screen dialog for choosing buildings across the given property ids. It loads buildings
 * through BuildingDao, marks those whose ids are in selectedBuildingId, and shows them grouped
 * under property header rows by building a new PropertyBuildingAdapter. When there are more than
 * BUILDING_LIMIT real buildings, a search field appears that rebuilds the list from name matches.
 * The Done bar is shown only while something is selected. Tapping Done passes the adapter's
 * current selection to the listener and closes the dialog.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PropertyBuildingAdapter
import com.eldevo.facilities.extensions.isNotEmpty
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.BuildingDao
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.bottom_sheet_bulding.view.*

@AndroidEntryPoint
class EFPropertyBuildingBottomFragmentDialog(
        var selectedBuildingId: ArrayList<KeyValueModel>? = null,
        var propertyIds: IntArray = getCurrentPropertiesFromPrefs(),
        private val buildingSelectionListener: OnBuildingSelectionListener? = null
) : DialogFragment() {
    // The search field appears only when the count of buildings with a non-zero id is above this
    // value, so 11 buildings show it and 10 do not.
    private val BUILDING_LIMIT = 10

    // Replaced by setListData each time the list is redrawn, so it always holds the adapter for
    // the rows currently shown; onDoneClick checks that it has been set.
    private lateinit var buildingAdapter: PropertyBuildingAdapter

    // Receives the list returned by the adapter's getSelectedPropertyIdList when Done is tapped.
    interface OnBuildingSelectionListener {
        fun onBuildingSelected(selectedBuildingIdList: ArrayList<KeyValueModel>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Restored by the framework without its selection and listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_bulding, container, false)
    }

    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)
        // Sets the window's enter and exit animation once the dialog exists.
        dialog!!.window?.attributes?.windowAnimations =
                R.style.DialogAnimation

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden at first; it is set again from the preselection once the data is loaded.
        showDoneButton(false)
        requireView().bottomTemplate.btnDone.setOnClickListener { onDoneClick() }
        requireView().ivClose.setOnClickListener { dismissDialog() }

        val buildingList =
                BuildingDao.fetchAllPropertyBuildingsWithPropartyName(propertyIds)
        requireView().rvSingleItemCheck.layoutManager = WrapContentLinearLayoutManager(requireContext())
        requireView().rvSingleItemCheck.setHasFixedSize(true)
        requireView().bottomTemplate.views.btnDone.setOnClickListener { onDoneClick() }
        requireView().ivClose.setOnClickListener { dismissDialog() }

        // Marks each loaded building that matches a preselected id, comparing the Long building id
        // as an Int; a preselected id of 42 marks the building with buildingId 42L.
        selectedBuildingId?.forEach { building ->
            buildingList?.forEach {
                if (it.buildingId.toInt() == building.id) {
                    it.isSelected = true
                }
            }
        }

        // When the dialog opens with a preselection, Done is already visible.
        showDoneButton(!selectedBuildingId.isNullOrEmpty())

        setListData(getBuildWithHeader(buildingList))
        // Search is only offered when there are more real buildings than the limit
        if ((buildingList?.count { it.buildingId.isNotEmpty() && it.buildingId != 0L }
                        ?: 0) > BUILDING_LIMIT) {
            requireView().searchComponent.visibility = View.VISIBLE
            requireView().etSearch.addTextChangedListener(object : TextWatcher {
                // Reused across keystrokes and cleared before each non-empty search, so results
                // from earlier queries do not build up.
                val filteredDataList = mutableListOf<Building>()

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                        charSeq: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                    when {
                        charSeq != null -> {
                            val charString = charSeq.length
                            if (charString > 0) {
                                // Keeps the buildings whose name contains the query, ignoring
                                // case, then regroups them under headers; an empty query restores
                                // the full list.
                                filteredDataList.clear()
                                buildingList?.forEach { building ->
                                    if (building.buildingName.contains(charSeq, true)) {
                                        filteredDataList.add(building)
                                    }
                                }
                                setListData(getBuildWithHeader(filteredDataList))
                            } else {
                                setListData(getBuildWithHeader(buildingList))
                            }
                            requireView().ivDelete.visibility =
                                    if (charSeq.isNotEmpty()) View.VISIBLE else View.GONE
                            // The adapter was just rebuilt, so the Done bar follows the selection
                            // held by the new adapter.
                            showDoneButton(buildingAdapter.getSelectedPropertyIdList().isNotEmpty())
                        }
                        else -> {
                            throw NullPointerException()
                        }
                    }
                }
            })
            // Clearing the text fires onTextChanged with an empty query, which brings back the
            // full list and hides this icon.
            requireView().ivDelete.setOnClickListener { requireView().etSearch.setText("") }

            // Touches on the bottom bar or the list hide the keyboard; returning false leaves the
            // touch to its normal handling.
            requireView().bottomTemplate.setOnTouchListener { _, _ ->
                hideKeypad()
                false
            }
            requireView().rvSingleItemCheck.setOnTouchListener { _, _ ->
                hideKeypad()
                false
            }
        }
    }


    // Sorts by property name and then building name, ignoring case, and groups by propertyId in
    // the order that first appears. Before each group it adds a header row that has only
    // propertyName and isHeader set. For example, (P2,"b"), (P1,"a"), (P1,"c") becomes header P1,
    // a, c, header P2, b. A null input gives an empty list.
    private fun getBuildWithHeader(dataList: List<Building>?): MutableList<Building> {
        val resultList = mutableListOf<Building>()
        dataList?.sortedWith(
                compareBy(
                        { it.propertyName.toLowerCase() },
                        { it.buildingName.toLowerCase() })
        )?.groupBy { it.propertyId }?.forEach { (_, u) ->
            val propertyObj = Building()
            propertyObj.propertyName = u.first().propertyName
            propertyObj.isHeader = true
            resultList.add(propertyObj)
            u.forEach {
                resultList.add(it)
            }
        }
        return resultList
    }

    private fun hideKeypad() {
        // Hides the soft keyboard attached to the search field's window.
        val inputMethodManager =
                requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(requireView().etSearch.windowToken, 0)
                ?: throw NullPointerException()
    }

    // Builds a fresh adapter on every call; its selection callback hides the keyboard and shows or
    // hides Done. An empty list shows the no-result text in place of the list, and a null list
    // changes nothing.
    private fun setListData(dataList: MutableList<Building>?) {
        dataList?.let {
            buildingAdapter = PropertyBuildingAdapter(dataList, object : PropertyBuildingAdapter.OnBuildingSelectionAdapterListener {
                override fun onSelect(selectedBuildingIdList: ArrayList<KeyValueModel>) {
                    hideKeypad()
                    showDoneButton(selectedBuildingIdList.isNotEmpty())
                }
            })
            requireView().rvSingleItemCheck.adapter = buildingAdapter
            requireView().tvNoResultFound.visibility =
                    if (dataList.isEmpty()) View.VISIBLE else View.GONE
            requireView().rvSingleItemCheck.visibility =
                    if (dataList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun showDoneButton(isVisible: Boolean) {
        // The bottom card and its shadow line are always shown or hidden together.
        requireView().bottomTemplate.cardBottom.visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().bottomTemplate.shadowLine.visibility = if (isVisible.not()) View.GONE else View.VISIBLE
    }

    // Does nothing before any list has been set. Otherwise it passes the selection to the
    // listener, if there is one, and closes the dialog.
    private fun onDoneClick() {
        hideKeypad()
        if (this::buildingAdapter.isInitialized) {
            buildingSelectionListener?.onBuildingSelected(buildingAdapter.getSelectedPropertyIdList())
            dismissDialog()
        }
    }

    private fun dismissDialog() {
        dismiss()
    }
}
