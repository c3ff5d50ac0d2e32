/*
 * Reads and updates inspection rows through the injected ORMLite DAO. Lookups filter on the
 * "inspectionId" column and take the first matching row. Each updater builds one UPDATE statement
 * that sets columns on the row whose id equals the given inspection id, then runs it. The
 * sync-later submit uses the shared InspectionDao.dao instead of the injected DAO.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.models.ModelAssignedToUser
import com.j256.ormlite.dao.Dao

import javax.inject.Inject

class UpdateInspectionDao @Inject constructor(private val inspectionDao: Dao<ModelInspection, Int>) {

    fun fetchInspectionFor(inspectionId: Int): ModelInspection? = inspectionDao.queryBuilder().where().eq("inspectionId", inspectionId).queryForFirst()

    /**
     * Returns 0 when no row matches or when the row has no property, because the safe-call chain
     * yields null and the elvis operator replaces it.
     */
    fun fetchPropertyIdByInspectionId(inspectionId: Int): Int =
        inspectionDao.queryBuilder().where().eq("inspectionId", inspectionId).queryForFirst()?.modelProperty?.propertyId
            ?: 0

    fun updateSignature(inspectionSignatureId: Int, inspectionId: Int) {
        val updateBuilder = inspectionDao.updateBuilder()
        updateBuilder.updateColumnValue("inspectionSignatureId", inspectionSignatureId)
            .where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * Writes the string passed as inspectionSignatureId into the otherUnitSpaces column.
     */
    fun updateUnitSpaces(inspectionSignatureId: String, inspectionId: Int) {
        val updateBuilder = inspectionDao.updateBuilder()
        updateBuilder.updateColumnValue("otherUnitSpaces", inspectionSignatureId)
            .where().idEq(inspectionId)
        updateBuilder.update()
    }

    fun updateInspection(modelInspection: ModelInspection) = inspectionDao.update(modelInspection)

    /**
     * Sets the native-change flag, inspection time, inspector and status id in a single statement,
     * so all four columns change together. The status is stored as its numeric value.
     */
    fun submitInspectionToLocalDatabaseToSyncLater(inspectionId: Int, inspectionStatus: InspectionStatus, assignedToUser: ModelAssignedToUser?, isNativeChange: Boolean, currentDateAndTime: Long) {
        val updateBuilder = InspectionDao.dao.updateBuilder()
        updateBuilder.updateColumnValue("hasNativeUpdate", isNativeChange)
            .updateColumnValue("inspectedOn", currentDateAndTime)
            .updateColumnValue("objInspectedBy", assignedToUser)
            .updateColumnValue("inspectionStatusId", inspectionStatus.value)
            .where().idEq(inspectionId)
        updateBuilder.update()
    }
}
