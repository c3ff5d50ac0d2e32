/*
 * Handles a single pick in the assign-to bottom sheet for a work order by sending the change to
 * the task details fragment's presenter. A pick of the user who is already assigned is ignored.
 * Otherwise the activity's connectivity check decides between the presenter's server assignment
 * call and a database-only update.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import androidx.fragment.app.FragmentActivity

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.checkInternetConnection

class AssignedToUserSelectionListener(
        private val activity: FragmentActivity,
        private val fragment: TaskDetailsFragment,
        private val assignedToUser: ModelAssignedToUser?,
        private val property: ModelProperty?,
        private val workOrder: ModelWorkOrder,
) : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {

    override fun onAssignmentsSelected(selectedUserIdList: java.util.ArrayList<Int>) {
        super.onAssignmentsSelected(selectedUserIdList)
    }

    override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
        // The ids are compared null-safely, so picking nobody when nobody was assigned (both null)
        // also counts as no change.
        if (assignedToUser?.assignedToUserId != modelAssignedToUser?.assignedToUserId) {
            if (activity.checkInternetConnection()) {
                    fragment.presenter.assignParentWorkOrderToThisUser(modelAssignedToUser, workOrder)
            } else {
                    fragment.presenter.updateWorkOrderAssignToUserInDatabase(true, workOrder, modelAssignedToUser)
            }
        }
    }
}
