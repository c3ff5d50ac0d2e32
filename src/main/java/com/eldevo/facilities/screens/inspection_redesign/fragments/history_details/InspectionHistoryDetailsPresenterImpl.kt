/*
 * Loads the histories for the stored id and chooses what the view shows.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.history_details

class InspectionHistoryDetailsPresenterImpl(
    private val view: InspectionHistoryDetailsContract.View,
    private val inspectionId: Int,
    private val repository: InspectionHistoryDetailsContract.Repository
    ) : InspectionHistoryDetailsContract.Presenter {

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadInspectionHistories() {
        val histories = repository.fetchInspectionHistories(inspectionId)
        // A null result, from id 0 or an inspection that is not found, leaves the view untouched.
        // An empty list shows only the message, and a non-empty one sets the list and hides the
        // message.
        histories?.let {
            if (histories.isEmpty()) {
                view.showNoHistoryAvailable(isShow = true)
            } else {
                view.setHistories(histories)
                view.showNoHistoryAvailable(isShow = false)
            }
        }
    }
}
