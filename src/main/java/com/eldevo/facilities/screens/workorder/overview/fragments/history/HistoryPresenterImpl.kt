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
        // Each fetch sets both the list and the no-data label, which shows only when the list is empty.
        if (historyList.isNotEmpty()) {
            view.setHistoryList(historyList)
            view.showNoHistoryData(false)
        } else {
            view.setHistoryList(historyList)
            view.showNoHistoryData(true)
        }
    }
}
