/*
 * Dismisses an alert dialog from its neutral button. When the listener is built with isExit set,
 * it also finishes the fragment's host activity, if one is still attached.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import android.content.Context

import com.eldevo.facilities.dialogs.CustomNativeAlertDialog

class NativeAlertNeutralClickListener(
        private val dialog: CustomNativeAlertDialog, private val context: Context,
        private val fragment: TaskDetailsFragment, private val message: String, private val isExit: Boolean,
) : CustomNativeAlertDialog.NeutralButtonClickListener {

    override fun onNeutralButtonClick() {
        dialog.dismissDialog()
        if (isExit) {
            fragment.activity?.finish()
        }
    }
}
