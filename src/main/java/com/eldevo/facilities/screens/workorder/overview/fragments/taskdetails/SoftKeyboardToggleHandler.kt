/*
 * Hides the host activity's button while the soft keyboard is shown. When the keyboard closes, it
 * shows the button again unless the fragment is in read-only work order mode.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import androidx.fragment.app.FragmentActivity

import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.utils.KeyBoardUtil

class SoftKeyboardToggleHandler(
        private val activity: FragmentActivity?,
        private val fragment: TaskDetailsFragment
) : KeyBoardUtil.SoftKeyboardToggleListener {

    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        // The host must be a WorkOrderOverViewActivity; the cast fails for any other host or null.
        if (isVisible) {
            (activity as WorkOrderOverViewActivity).showButton(false)
        } else {
            if (!fragment.workOrderReadOnlyMode) {
                (activity as WorkOrderOverViewActivity).showButton(true)
            }
        }
    }
}
