package com.eldevo.facilities.models

import com.eldevo.facilities.database.DBUtils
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
						// DBUtils.keyOf of the history id (its low 32 bits) and the work order id,
						// unique per pair.
						history.historyId =
							DBUtils.keyOf(history.historyId.toInt(), it.maintenanceRequestId)
					}
					// If both a work order and an inspection are given, this key is built from the
					// one above, whose low 32 bits are the work order id.
					modelInspection?.let {
						history.modelInspection = it
						history.historyId =
							DBUtils.keyOf(history.historyId.toInt(), it.inspectionId)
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
