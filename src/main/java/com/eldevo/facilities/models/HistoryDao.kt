package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

object HistoryDao {
	val dao: Dao<ModelHistory, Int> = EFDatabaseHelper.getDao(
		ModelHistory::class.java
	)

	//	Inspections and Work Order Histories
	fun insertOrUpdateAllHistories(
		histories: List<ModelHistory>?,
		modelInspection: ModelInspection? = null,
		modelWorkOrder: ModelWorkOrder? = null
	) {

		if (histories != null) {
			dao.callBatchTasks {
				for (history in histories) {
					modelWorkOrder?.let {
						history.modelWorkOrder = it
						// Decimal concatenation, for example 12 and 345 give 12345. toLong throws
						// if the result does not fit in a Long.
						history.historyId =
							"""${history.historyId}${it.maintenanceRequestId}""".toLong()
					}
					// If both a work order and an inspection are given, both ids are appended in
					// that order.
					modelInspection?.let {
						history.modelInspection = it
						history.historyId =
							"""${history.historyId}${it.inspectionId}""".toLong()
					}
					dao.createOrUpdate(history)
				}
			}

			// Clears the cached history JSON once the rows are stored. This only runs when the
			// list is non-null.
			if (modelWorkOrder != null) {
				modelWorkOrder.jsonHistoryApiList = ""
				WorkOrderDao.dao.update(modelWorkOrder)
			}
		}

	}

	@Throws(SQLException::class)
	fun deleteSingleWorkOrderHistories(maintenanceRequestId: Int) {
		val historyOfSingleWorkOrder = dao.queryBuilder().where()
			.eq(
				"objWorkOrder",
				maintenanceRequestId
			).query()

		historyOfSingleWorkOrder?.let {
			dao.delete(it)
		}
	}


}
