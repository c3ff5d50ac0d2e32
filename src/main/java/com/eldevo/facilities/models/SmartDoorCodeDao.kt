/*
 * Saves smart door codes for a work order's property and unit, and deletes or lists them by unit
 * and property id.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.j256.ormlite.dao.Dao

object SmartDoorCodeDao {
    val dao: Dao<ModelSmartDoorCode, Int> = EFDatabaseHelper.getDao(ModelSmartDoorCode::class.java)

    fun insertDoorCodes(modelWorkOrder: ModelWorkOrder, doorCodes: List<ModelSmartDoorCode>) {
        // Nothing is saved when the work order has no property. Otherwise all codes are written in
        // one batch.
        modelWorkOrder.modelProperty?.let { modelProperty ->
            dao.callBatchTasks {
                for (doorCode in doorCodes) {
                    // Key is DBUtils.keyOf(deviceId, propertyId), from deviceId's low 32 bits.
                    doorCode.deviceIdPropertyId = DBUtils.keyOf(doorCode.deviceId.toInt(), modelProperty.propertyId)
                    doorCode.modelProperty = modelProperty
                    modelWorkOrder.modelUnitInfo?.let {
                        doorCode.modelUnits = it
                    }
                    // The status comes from the code's state and defaults to unlocked when the
                    // state has no status. A code with no state keeps the status it arrived with.
                    doorCode.modelState?.let {
                        doorCode.status = (it.status ?: Status.UNLOCKED.status)
                    }
                    dao.createOrUpdate(doorCode)
                }
            }
        }
    }

    /**
     * Removes every code for that unit within that property. fetchDoorCodesFor uses the same
     * filter and returns an empty list when nothing matches.
     */
    fun deleteAllDoorCodeFor(propertyUnitUnitSpaceId: Long, propertyId: Int) {
        val updateBuilder = dao.deleteBuilder()
        updateBuilder.where().eq("objUnitInfo", propertyUnitUnitSpaceId).and().eq("objProperty", propertyId)
        updateBuilder.delete()
    }

    fun fetchDoorCodesFor(propertyUnitUnitSpaceId: Long, propertyId: Int): MutableList<ModelSmartDoorCode> = dao.queryBuilder().where().eq("objUnitInfo", propertyUnitUnitSpaceId).and().eq("objProperty", propertyId).query()

    enum class Status(val status: String) {
        LOCKED("locked"),
        UNLOCKED("unlocked")
    }
}
