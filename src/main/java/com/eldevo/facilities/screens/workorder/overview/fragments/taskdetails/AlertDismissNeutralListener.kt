/*
 * Closes the given alert dialog when its neutral button is pressed, and does nothing else.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import com.eldevo.facilities.dialogs.CustomNativeAlertDialog

class AlertDismissNeutralListener(
        private val dialog: CustomNativeAlertDialog,
) : CustomNativeAlertDialog.NeutralButtonClickListener {
    override fun onNeutralButtonClick() {
        dialog.dismissDialog()
    }
}
