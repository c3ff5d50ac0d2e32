/*
 * Handles an assignment change on a row of the fragment's sub-task list. When online, the
 * presenter makes the assignment and reports back through an OnAssignResult callback, and either
 * outcome shows a localized alert. When offline, the presenter only updates the database.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder

class AssignmentChangeListener(private val fragment: TaskDetailsFragment) :
        TaskDetailsFragment.OnAssignmentChangedListener {

    override fun onAssignmentChange(position: Int, pickerItem: ModelAssignedToUser?, workOrder: ModelWorkOrder) {
        if (fragment.isOnline()) {
            fragment.presenter.assignWorkOrderToThisUser(pickerItem, workOrder, object : TaskDetailsFragment.OnAssignResult {
                override fun onFailed() {
                    val message = fragment.getString(R.string.failed)
                    fragment.showNativeAlertDialogForAssign(message)
                }

                override fun onSuccess() {
                    val message = fragment.getString(R.string.assigned_to_updated)
                    fragment.showNativeAlertDialogForAssign(message)
                }
            })
        } else {
            fragment.presenter.updateWorkOrderAssignToUserInDatabase(true, workOrder, pickerItem)
            // This path gets no OnAssignResult callback, so the list is redrawn right away.
            fragment.subTaskAdapter.notifyDataSetChanged()
        }

    }
}
