/*
 * Neutral-button handler for the failure alert: closes the progress loader and clears the loading
 * data, dismisses the dialog, then finishes the current activity only when it is a
 * CreateWorkOrderActivity.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.closeProgressLoaderAndClearData
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderActivity

class OnFailAlertNeutralClickListener(private val dialog: CustomNativeAlertDialog): CustomNativeAlertDialog.NeutralButtonClickListener {
    override fun onNeutralButtonClick() {
        closeProgressLoaderAndClearData()
        dialog.dismissDialog()
        if (EFApplication.currentActivityContext is CreateWorkOrderActivity) {
            (EFApplication.currentActivityContext as CreateWorkOrderActivity).finish()
        }
    }
}
