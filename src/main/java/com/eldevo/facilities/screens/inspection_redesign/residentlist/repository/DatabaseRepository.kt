/*
 * Puts the inspection, unit and assigned-user DAOs behind one injectable class. Each call goes
 * straight to a single DAO method, except the resident list, which is assembled from unit rows.
 * The class keeps no state of its own, so call order matters only as far as the DAOs require it.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.UpdatedAssignedToUserDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.UpdateInspectionDao
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.UpdatedUnitsDao

import java.sql.SQLException

import javax.inject.Inject

/**
 * A repository that handles accessing the local SQLite database
 */
class DatabaseRepository @Inject constructor(
    private val inspectionDao: UpdateInspectionDao,
    private val unitDao: UpdatedUnitsDao,
    private val assignedToUserDao: UpdatedAssignedToUserDao
) {

    /**
     * The result is nullable, so callers must handle an inspection id that has no stored row.
     */
    fun fetchInspectionById(inspectionId: Int): ModelInspection? {
        return inspectionDao.fetchInspectionFor(inspectionId)
    }

    /**
     * Collects the resident linked to each unit row that matches both ids and skips rows without
     * one. If no units match, or none have residents, the result is an empty list, not null. The
     * annotation lets Java callers see that the DAO query can throw SQLException.
     */
    @Throws(SQLException::class)
    fun fetchAllCurrentResidentsOfUnit(propertyUnitId: Int, propertyId: Int): MutableList<ModelResident> {
        val allResidentObjects = mutableListOf<ModelResident>()
        // For three matching units where one has no foreignResidentObj, the list holds two
        // residents, in the order the DAO returns the rows.
        unitDao.fetchAllUnitsOf(propertyUnitId, propertyId).forEach {
            val resident = it.foreignResidentObj
            if (resident != null) {
                allResidentObjects.add(resident)
            }
        }
        return allResidentObjects
    }

    /**
     * Fetch a Resident by its customer id and property id
     */
    fun fetchResidentByCustomerAndPropertyId(customerId: Int, propertyId: Int): ModelResident? {
        return unitDao.fetchResidentByCustomerAndPropertyId(customerId, propertyId)
    }

    /**
     * The return type is a non-null Int, so a missing inspection cannot be signalled by null here.
     */
    fun getPropertyIdByInspectionId(inspectionId: Int): Int {
        return inspectionDao.fetchPropertyIdByInspectionId(inspectionId)
    }

    fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser? {
        return assignedToUserDao.fetchCurrentLoggedInAssignedToUserByPropertyId(propertyId)
    }

    fun updateInspection(inspection: ModelInspection) {
        inspectionDao.updateInspection(inspection)
    }

    fun submitInspectionToLocalDatabaseToSyncLater(
        inspectionId: Int,
        inspectionStatus: InspectionStatus,
        assignedToUser: ModelAssignedToUser?,
        isNativeChange: Boolean,
        currentDateAndTime: Long
    ) {
        // All five values go to the DAO's method of the same name unchanged and in the same order.
        inspectionDao.submitInspectionToLocalDatabaseToSyncLater(
            inspectionId,
            inspectionStatus,
            assignedToUser,
            isNativeChange,
            currentDateAndTime
        )
    }

}
