/*
 * Forwards view events with no logic of its own: initial setup goes straight back to the view, and
 * a history click sends the stored inspection id.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.area_details

class InspectionAreaDetailsPresenterImpl(
    private val view: InspectionAreaDetailsContract.View,
    private val inspectionId: Int
) : InspectionAreaDetailsContract.Presenter {

    override fun setupInitialUi() {
        view.setUpInitialUi()
    }

    override fun onAreaHistoryClick() {
        view.openAreaHistoryActivity(inspectionId)
    }
}
