/*
 * Opens the assign-to bottom sheet with the assigned user ids that the activity's view model
 * already holds. The ids picked there are written back to the view model, and then the activity is
 * asked to refresh its assigned-users display.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet

class AssignedToClickListener(
    private val activity: NewFiltersActivity
) : EFBorderedTextView.OnBorderedTextViewClickListener {
    override fun onBorderedTextViewClickListener() {
        val bottomSheet = EFNewAssignToBottomSheet(
            null,
            null,
            false,
            activity.isFromFilter,
            activity.preferenceForTab,
            activity.viewModel.getAssignedToUserIds()
        )
        bottomSheet.onAssignmentSelectionListener = object :
            EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
            override fun onAssignmentsSelected(selectedUserIdList: ArrayList<Int>) {
                // The selection is stored in the view model before setAssignedUsers runs, so the
                // refresh happens after the new ids are in place.
                activity.viewModel.setAssignedToUserIds(selectedUserIdList)
                activity.setAssignedUsers()
            }
        }
        bottomSheet.show(activity.supportFragmentManager, "ActionListBottomSheet")
    }
}
