/*
 * Checks the problem id when created and passes the id and read-only flag on to the view.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails

class NewInspectionProblemDetailsActivityPresenterImpl(
    val view: NewInspectionProblemDetailsActivityContract.View,
    private val inspectionLocationProblemId: Int,
    private val readOnlyMode: Boolean
) :
    NewInspectionProblemDetailsActivityContract.Presenter {

    init {
        // An id of zero or less, including the activity's default of 0, closes the screen at once.
        if (inspectionLocationProblemId <= 0) {
            view.destroyScreen()
        }
    }

    override fun loadScreenDetails() {
        view.setScreenDetails(inspectionLocationProblemId, readOnlyMode)
    }
}
