/*
 * Gives the signature list screen one entry point and sends each call to either the local database
 * repository or the remote API repository. fetchSignature and submitInspection are suspend
 * functions that go over the network, so they must be called from a coroutine. The other methods
 * call the database synchronously. Only the offline submission method adds logic of its own: it
 * fixes the status and the change flag.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.response.ServerResponse

import javax.inject.Inject

import retrofit2.Response

/**
 * An abstraction layer over the local database and the remote data source
 */
class ResidentSignatureListRepository @Inject constructor(
    private val userDBRepository: DatabaseRepository,
    private val remoteRepository: RemoteRepository
) {

    fun fetchInspection(inspectionId: Int): ModelInspection? {
        return userDBRepository.fetchInspectionById(inspectionId)
    }

    /**
     * Returns the raw Retrofit Response, so callers must check isSuccessful and the body
     * themselves. No errors are mapped here.
     */
    suspend fun fetchSignature(inspectionSignatureId: Int, propertyId: Int): Response<ServerResponse> {
        return remoteRepository.fetchSignature(inspectionSignatureId, propertyId)
    }

    /**
     * Will Fetch the Resident if it exists, otherwise will return Null
     */
    fun fetchResidentListFromDB(customerId: Int, propertyId: Int): ModelResident? {
        // Returns a single resident, or null when no resident matches both ids.
        return userDBRepository.fetchResidentByCustomerAndPropertyId(customerId, propertyId)
    }

    fun getPropertyIdByInspectionId(inspectionId: Int): Int {
        return userDBRepository.getPropertyIdByInspectionId(inspectionId)
    }

    fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser? {
        return userDBRepository.fetchCurrentLoggedInAssignedToUser(propertyId)
    }

    suspend fun submitInspection(inspectionToSend: Inspection): Response<ServerResponse> {
        return remoteRepository.submitInspection(inspectionToSend)
    }

    fun updateInspection(inspection: ModelInspection) {
        userDBRepository.updateInspection(inspection)
    }

    fun submitInspectionToLocalDatabaseToSyncLater(
        inspection: ModelInspection
    ) {
        // Always stores the inspection as under review with the native-change flag set to true.
        // The timestamp is the inspection's inspectedOnDate, not the current clock.
        userDBRepository.submitInspectionToLocalDatabaseToSyncLater(
            inspection.inspectionId,
            InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW,
            inspection.modelAssignedToUser,
            true,
            inspection.inspectedOnDate
        )
    }

}
