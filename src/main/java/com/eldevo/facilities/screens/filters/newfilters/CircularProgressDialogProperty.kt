/*
 * Exposes the activity's loader dialog as a property with no backing field, so every read and
 * write goes straight to the activity's field.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.dialogs.EFCircularLoaderDialog

// Read/write reference to the activity's loading dialog.
class CircularProgressDialogProperty(val activity: NewFiltersActivity) {
    var value: EFCircularLoaderDialog
        get() = activity.circularProgressDialog
        set(value) {
            activity.circularProgressDialog = value
        }
}
