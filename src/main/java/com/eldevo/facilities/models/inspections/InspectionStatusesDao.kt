/*
 * Saves inspection statuses for one property, inserting new ones and renaming stored ones matched
 * by statusId and property, all inside one ORMLite batch. Nothing is written while the saved
 * current-property list is empty.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

object InspectionStatusesDao {

    val dao: Dao<InspectionStatuses, Int>

    init {
        dao = EFDatabaseHelper.getDao(InspectionStatuses::class.java)
    }

    @Suppress("NestedLambdaShadowedImplicitParameter")
    @Throws(Exception::class)
    fun insertOrUpdateInspectionStatuses(inspectionStatus: InspectionStatuses? = null, inspectionStatuses: List<InspectionStatuses>? = null, propertyId: Int) {
        // A single status takes precedence over the list; with neither given nothing is saved.
        val inspectionStatusList: List<InspectionStatuses>? = if (inspectionStatus != null) arrayListOf(inspectionStatus) else inspectionStatuses

        inspectionStatusList?.let {
            dao.callBatchTasks {
                it.forEach { inspected ->
                    if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                        // Each status gets propertyId before the lookup, so created rows carry it
                        // too.
                        inspected.propertyId = propertyId
                        val modelExistingStatus = fetchInspectionStatusFor(inspected.statusId, propertyId)
                        modelExistingStatus?.let {
                            updateInspectionStatusFor(modelExistingStatus, inspected)
                        } ?: run {
                            dao.create(inspected)
                        }
                    }
                }
            }
        }
    }

    @Throws(SQLException::class)
    fun updateInspectionStatusFor(modelExistingStatus: InspectionStatuses, status: InspectionStatuses) {
        // Only the name changes; the stored row keeps its id, statusId and propertyId.
        modelExistingStatus.statusName = status.statusName
        dao.update(modelExistingStatus)
    }

    fun fetchInspectionStatusFor(statusId: Int, propertyId: Int): InspectionStatuses? {
        // Returns the first row with this statusId and property, or null when none exists.
        return dao.queryBuilder().where().eq("statusId", statusId).and().eq("propertyId", propertyId).queryForFirst()
    }

}
