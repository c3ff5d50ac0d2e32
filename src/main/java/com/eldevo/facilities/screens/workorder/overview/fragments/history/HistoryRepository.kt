/*
 * Loads a work order's history entries for the history presenter, newest first.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.history

import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao

class HistoryRepository : HistoryContract.Repository {

    override fun getHistoriesOfWorkOrder(maintenanceRequestId: Int): List<ModelHistory> {
        val order = WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
        // Newest history entries first
        return order?.foreignCollectionHistory?.toMutableList()?.apply {
            // A list of zero or one item is returned as it is. A missing order or collection
            // yields an empty list.
            if(size>1){
                sortByDescending { it.historyId }
            }
        } ?: ArrayList()
    }
}
