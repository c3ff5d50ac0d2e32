/*
 * Holds the singleton ORMLite DAO for Labor rows and the queries the work order screens use. A
 * full list from the server replaces the stored labors of its maintenance request. Deleting a
 * local labor removes the row at once. Deleting a remote labor only flags it, so that it drops out
 * of normal listings but still shows up among the native changes.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao
import java.util.concurrent.Callable

object LaborDao {

    val dao : Dao<Labor, Int> = EFDatabaseHelper.getDao(Labor::class.java)

    /**
     * A null list does nothing. An empty list deletes nothing and saves nothing.
     */
    fun insertOrUpdateAllLabors(labors: List<Labor>?, isOffline: Boolean = false) {
        if (labors == null) return

        // Do not delete all labors when updating entire list from offline queue
        if (!isOffline) {
            // Uses the maintenanceRequestId of the first labor only, or 0 when that is null, so
            // every existing row of that request is removed before the list is saved.
            labors.firstOrNull()?.let {
                deleteAllLaborsByMaintenanceRequestId(it.maintenanceRequestId ?: 0)
            }
        }
        // The batch runs every createOrUpdate in one go; rows match on the generated id.
        dao.callBatchTasks(Callable {
            for (labor in labors) dao.createOrUpdate(labor)
        })
    }

    /**
     * A remote row is flagged by laborId rather than by the generated id, so every stored row with
     * that server id is updated.
     */
    fun markLaborDeleted(labor: Labor) {
        if (labor.isLocal) {
            deleteByAppLaborId(labor.id)
        } else {
            val updateBuilder = dao.updateBuilder()
            updateBuilder.updateColumnValue("hasNativeUpdate", true)
            updateBuilder.updateColumnValue("hasNativeDelete", true)
            updateBuilder.where()
                .eq("laborId", labor.laborId)

            updateBuilder.update()
        }
    }

    /**
     * Rows flagged as deleted are left out, while edited rows that are not deleted are still
     * returned.
     */
    fun fetchAllLaborForWorkOrder(maintenanceRequestId: Int) : List<Labor> {
        return dao.queryBuilder().where()
            .eq("maintenanceRequestId", maintenanceRequestId)
            .and().eq("hasNativeDelete", false)
            .query()
    }

    /**
     * This includes rows flagged for deletion, because markLaborDeleted sets hasNativeUpdate as
     * well.
     */
    fun fetchAllNativeLaborForWorkOrder(maintenanceRequestId: Int): List<Labor> {
        return dao
            .queryBuilder()
            .where()
            .eq("maintenanceRequestId", maintenanceRequestId)
            .and()
            .eq("hasNativeUpdate", true)
            .query()
    }

    /**
     * Removes every row whose server laborId matches, regardless of its flags.
     */
    fun deleteSingleLabor(laborId: Int) {
        val list = dao
            .queryBuilder()
            .where()
            .eq("laborId", laborId)
            .query()

        list?.let{ dao.delete(list) }
    }

    /**
     * Despite the parameter name, this matches the generated id column.
     */
    private fun deleteByAppLaborId(laborId: Int) {
        val list = dao
            .queryBuilder()
            .where()
            .eq("id", laborId)
            .query()

        list?.let{ dao.delete(list) }
    }

    private fun deleteAllLaborsByMaintenanceRequestId(maintenanceRequestId: Int) {
        val list = dao
            .queryBuilder()
            .where()
            .eq("maintenanceRequestId", maintenanceRequestId)
            .query()

        list?.let { dao.delete(list) }
    }
}
