/*
 * Opens the property bottom sheet, pre-checked with the filter's currently selected properties. On
 * confirmation, the listener stores the chosen ids in the view model and refreshes the property
 * display and building visibility. On the My Tasks and Work Orders tabs it also reloads priorities
 * for those ids.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View

import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBottomSheet
import com.eldevo.facilities.utils.SingleClickListener

internal class PropertyClickListener(private val activity: NewFiltersActivity) :
    SingleClickListener() {
    override fun onSingleClick(v: View) {
        val efPropertyBottomSheet = EFPropertyBottomSheet(
            activity.viewModel.getSelectedPropertiesFromFilter(),
            object : EFPropertyBottomSheet.OnPropertySelectionListener {
                override fun onPropertySelected(selectedPropertyIdList: ArrayList<Int>) {
                    activity.viewModel.setSelectedProperties(selectedPropertyIdList)
                    activity.setProperties()
                    activity.buildingVisibility()

                    // Only these two tabs reload priorities; on any other tab the priority setup
                    // is left unchanged.
                    if (activity.preferenceForTab == PreferenceForTab.MY_TASKS ||
                        activity.preferenceForTab == PreferenceForTab.WORK_ORDERS
                    ) {
                        activity.setPriorities(selectedPropertyIdList)
                    }
                }
            },
        )

        // The sheet is shown on the activity's fragment manager under this fixed tag.
        efPropertyBottomSheet.show(activity.supportFragmentManager, "ActionListBottomSheet")
    }
}
