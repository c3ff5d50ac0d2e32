/*
 * Declares matching presenter and view calls that carry the parent request id and property id.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask

interface AddSubTaskContract {
    interface Presenter {
        fun setScreenDetails(parentMaintenanceRequestId: Int, propertyId: Int)
    }

    interface View {
        fun setScreenDetails(parentMaintenanceRequestId: Int, propertyId: Int)
    }
}
