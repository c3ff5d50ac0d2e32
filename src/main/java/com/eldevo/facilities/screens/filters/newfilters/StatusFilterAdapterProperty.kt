/*
 * Exposes the activity's status filter adapter as a property with no backing field, so each read
 * or assignment goes directly to the activity.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter

// Read/write reference to the activity's status filter adapter.
class StatusFilterAdapterProperty(val activity: NewFiltersActivity) {
    var value: WorkOrderInspectionStatusFilterAdapter
        get() = activity.statusFilterAdapter
        set(value) {
            activity.statusFilterAdapter = value
        }
}
