/*
 * Pairs a presenter and view for area details, where a history click opens the history screen for
 * an inspection id.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.area_details

interface InspectionAreaDetailsContract {

    interface Presenter {

        fun setupInitialUi()

        fun onAreaHistoryClick()
    }

    interface View {

        fun setUpInitialUi()

        fun openAreaHistoryActivity(inspectionId: Int)

    }
}
