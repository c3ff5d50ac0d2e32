/*
 * Manages labour-timer rows in the work order expense history table. A timer is "running" while
 * its row has labourStartTimeStamp above 0 and laborEndTimeStamp equal to 0.
 * storeStartLabourTimeFor creates such a row, and storeEndLabourTimeFor closes the running row of
 * one work order. Native-updated rows can then be fetched, and deleted once they have ended. Work
 * orders are matched on objWorkOrder, the foreign-key column that holds the work order's id.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.utils.doLog
import com.eldevo.facilities.utils.getRequestId
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

object WorkOrderExpenseHistoryDao {

	/**
	 * Obtained once, when the object is first used, and shared by every method here.
	 */
	val dao:Dao<ModelWorkOrderExpenseHistory, Int> = EFDatabaseHelper.getDao(ModelWorkOrderExpenseHistory::class.java)

	/**
	 * Searches every work order; with no ordering, which running row comes back is not defined.
	 */
	fun fetchTimerRunningExpenseHistory():ModelWorkOrderExpenseHistory? {
		return dao.queryBuilder().where().gt("labourStartTimeStamp", 0).and().eq("laborEndTimeStamp", 0).queryForFirst()
	}

	// Timestamps are stored in seconds
	fun storeStartLabourTimeFor(modelWorkOrder:ModelWorkOrder?){
		val currentTimeStamp = System.currentTimeMillis()/1000
		this.doLog("Start time :: ${currentTimeStamp}")
		// With a null work order only the start time is logged and nothing is stored.
		if(modelWorkOrder != null) {
			val expenseHistory = ModelWorkOrderExpenseHistory()
			expenseHistory.labourStartTimeStamp = currentTimeStamp
			expenseHistory.expenseHistoryId = getRequestId().toLong()
			expenseHistory.labourDate = System.currentTimeMillis()/1000
			expenseHistory.modelUser = UserDao.fetchLoggedInUser()
			expenseHistory.modelWorkOrder = modelWorkOrder
			expenseHistory.createdOn = System.currentTimeMillis()/1000
			dao.create(expenseHistory)
		}
	}



	/**
	 * The default maintenanceRequestId of 0 matches only rows whose objWorkOrder is 0. Returns
	 * null, changing nothing, when no timer is running.
	 */
	fun storeEndLabourTimeFor(currentTimeStamp:Long,maintenanceRequestId:Int = 0,isNativeUpdate:Boolean = false):ModelWorkOrderExpenseHistory? {
		var modelWorkOrderExpenseHistory = fetchTimerRunningExpenseHistoryFor(maintenanceRequestId)
		if(modelWorkOrderExpenseHistory != null) {
			modelWorkOrderExpenseHistory.laborEndTimeStamp = currentTimeStamp
			modelWorkOrderExpenseHistory.isNativeChange = isNativeUpdate
			modelWorkOrderExpenseHistory.modelWorkOrder?.isNativeChange = isNativeUpdate
			// The linked work order carries the same native-change flag, so it is saved alongside
			// the history row.
			WorkOrderDao.dao.update(modelWorkOrderExpenseHistory.modelWorkOrder)
			dao.update(modelWorkOrderExpenseHistory)
		}
		return modelWorkOrderExpenseHistory
	}

	fun fetchNativeUpdatedExpenseHistoriesFor(maintenanceRequestId:Int):List<ModelWorkOrderExpenseHistory> {
		return dao.queryBuilder().where().eq("hasNativeUpdate", true).and().eq("objWorkOrder",maintenanceRequestId).query()
	}

	@Throws(SQLException::class)
	fun deleteNativeUpdatedExpenseHistoriesFor(maintenanceRequestId: Int) {
		// Only ended rows are removed (laborEndTimeStamp above 0); a timer still running for that
		// work order is kept.
		val delete = dao.deleteBuilder()
		delete.where()
			.eq("hasNativeUpdate", true)
			.and().eq("objWorkOrder", maintenanceRequestId)
			.and().gt("laborEndTimeStamp",0)
		delete.delete()
	}

	@Throws(SQLException::class)
	fun deleteWorkOrderLabourDetailsFor(maintenanceRequestId: Int){
		val delete = dao.deleteBuilder()
		// Removes every row of the work order, running or ended.
		delete.where().eq("objWorkOrder", maintenanceRequestId)
		delete.delete()
	}

	/**
	 * Clears running timers for all work orders at once.
	 */
	fun deleteExpenseHistoryIfNotHavingEndTime(){
		val list = fetchAllTimerRunningExpenseHistory()
		list?.let{
			dao.delete(list)
		}
	}


	fun fetchTimerRunningExpenseHistoryFor(maintenanceRequestId:Int):ModelWorkOrderExpenseHistory? {
		return dao.queryBuilder().where().gt("labourStartTimeStamp",0)
			.and().eq("laborEndTimeStamp",0)
			.and().eq("objWorkOrder",maintenanceRequestId)
			.queryForFirst()
	}

	@Throws(SQLException::class)
	private fun fetchAllTimerRunningExpenseHistory():MutableList<ModelWorkOrderExpenseHistory>? {
		return dao.queryBuilder().where()
			.gt("labourStartTimeStamp", 0)
			.and()
			.eq("laborEndTimeStamp", 0)
			.query()
	}
}
