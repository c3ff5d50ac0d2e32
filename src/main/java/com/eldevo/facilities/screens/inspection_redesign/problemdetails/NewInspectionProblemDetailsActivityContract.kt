/*
 * Pairs the problem details view with its presenter, which pushes the screen's id and mode or
 * closes the screen.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails

interface NewInspectionProblemDetailsActivityContract {

    interface View {
        fun destroyScreen()
        fun setScreenDetails(inspectionLocationProblemId: Int, readOnlyMode: Boolean)
    }

    interface Presenter {
        fun loadScreenDetails()
    }
}
