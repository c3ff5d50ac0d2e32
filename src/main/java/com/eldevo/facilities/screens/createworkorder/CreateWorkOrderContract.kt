/*
 * Splits the create-work-order screen into three roles: the View renders tabs, buttons and dialogs
 * and hands back its work order, the Presenter owns the draft and drives tab switching, online
 * sending, local saving and attachment cleanup, and the Repository looks up a property's default
 * status.
 */
package com.eldevo.facilities.screens.createworkorder

import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus

interface CreateWorkOrderContract{
    interface View{
        /**
         * Receives the id shown with the success message, either from the server or the local
         * draft.
         */
        fun showMessageDialog(message: String,maintenanceRequestId : Int)
        fun showErrorMessageDialog(message: String)
        fun showAlertDialogToDeleteAllData()
        fun showLoadingDialog(
            isLoading : Boolean)
        fun selectGeneralTab()
        fun selectProblemTab()
        fun showNextButton(isShow: Boolean)
        fun showCreateWorkOrderButton(isShow: Boolean)
        fun setNextButtonEnable(isEnable:Boolean)
        fun validate()
        fun getWorkOrder() : ModelWorkOrder
    }

    interface Presenter{
        fun getWorkOrder():ModelWorkOrder
        fun onGeneralTabClick()
        fun onProblemTabClick()
        fun sendWorkOrderToServer()
        fun saveWorkOrderToDatabase()
        fun isCreateWorkOrderApiInProgress():Boolean
        fun setCreateWorkOrderApiInProgress(isInProgress:Boolean)
        fun deleteNativelyAddedAttachmentFromDevice()
        fun setDefaultStatusToWorkOrderFor(propertyId : Int)
    }

    interface Repository{
        /**
         * May return null, in which case the presenter keeps whatever status the draft already
         * has.
         */
        fun fetchDefaultStatusFor(propertyId: Int): ModelWorkOrderStatus?
    }
}
