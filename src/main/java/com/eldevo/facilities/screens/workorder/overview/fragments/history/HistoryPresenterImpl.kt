package com.eldevo.facilities.screens.workorder.overview.fragments.history

/**
 * The id is fixed at construction; a different work order needs a new presenter.
 */
class HistoryPresenterImpl(
    val view: HistoryContract.View,
    val maintenanceRequestId: Int,
    val repository: HistoryContract.Repository
) : HistoryContract.Presenter {

    override fun fetchHistories() {
        val historyList = repository.getHistoriesOfWorkOrder(maintenanceRequestId)
        println("History Size"+historyList.size)
        // Each fetch makes one view call: the list, or the no-data label when the list is empty.
        if (historyList.isNotEmpty()) {
            view.setHistoryList(historyList)
        } else {
            view.showNoHistoryData(true)
        }
    }
}
