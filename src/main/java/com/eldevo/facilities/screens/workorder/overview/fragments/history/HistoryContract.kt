/*
 * Splits work order history into a view showing a list or empty label, a fetching presenter and a
 * repository queried by id.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.history

import com.eldevo.facilities.models.ModelHistory

interface HistoryContract {
    interface View{
        fun setHistoryList(histories: List<ModelHistory>)
        fun showNoHistoryData(isShow: Boolean)
        fun refresh()
    }
    interface Presenter{
        fun fetchHistories()
    }
    interface Repository{
        fun getHistoriesOfWorkOrder(maintenanceRequestId: Int): List<ModelHistory>
    }
}
