package com.eldevo.facilities.database

import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao

/**
 * Gives callers a single entry point for clearing work order expense history.
 */
object WorkOrderRepository {

    /**
     * Deletes the work order expense history entries that have no end time.
     */
    fun deleteWorkOrdersExpenseHistoryIfNotHavingEndTime() {
        WorkOrderExpenseHistoryDao.deleteExpenseHistoryIfNotHavingEndTime()
    }
}
