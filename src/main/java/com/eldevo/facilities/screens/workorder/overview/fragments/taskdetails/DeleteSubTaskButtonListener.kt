package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.checkInternetConnection

/**
 * A listener for the delete sub task dialog buttons.
 * @param dialog Takes the CustomNativeAlertDialog object to show/handle the alert dialog.
 * @param fragment Takes the fragment object in which this dialog has been opened.
 * @param modelWorkOrder Takes the modelWorkOrder object.
 */
class DeleteSubTaskButtonListener(
        private val dialog: CustomNativeAlertDialog, private val fragment: TaskDetailsFragment,
        private val modelWorkOrder: ModelWorkOrder
) : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {

    /**
     * If the fragment has no activity, nothing happens and the dialog stays open.
     */
    override fun onPositiveButtonClick() {
        fragment.activity?.let {
            // Connectivity is read once at confirmation and passed to the presenter with the
            // sub-task.
            val hasInternetConnection = it.checkInternetConnection()
            dialog.dismissDialog()
            fragment.presenter.deleteSubTask(modelWorkOrder, hasInternetConnection)
        }
    }

    override fun onNegativeButtonClick() {
        dialog.dismissDialog()
    }
}
