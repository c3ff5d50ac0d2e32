/*
 * Neutral-button handler that only dismisses the given alert dialog, with no data cleanup or
 * navigation.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.dialogs.CustomNativeAlertDialog

class ShowNativeAlertNeutralClickListener(private val dialog: CustomNativeAlertDialog): CustomNativeAlertDialog.NeutralButtonClickListener {
    override fun onNeutralButtonClick() {
        dialog.dismissDialog()
    }
}
