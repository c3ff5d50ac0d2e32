/*
 * Presenter that forwards both screen ids unchanged to its view, with no checks or state of its
 * own.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask

class AddSubTaskPresenterImpl(val view: AddSubTaskContract.View) : AddSubTaskContract.Presenter {
    override fun setScreenDetails(parentMaintenanceRequestId: Int, propertyId: Int) {
        view.setScreenDetails(parentMaintenanceRequestId, propertyId)
    }
}
