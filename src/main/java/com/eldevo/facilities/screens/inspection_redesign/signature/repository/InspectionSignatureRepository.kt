/*
 * Joins the local DatabaseRepository and the network RemoteRepository behind one API for the
 * signature screen, mostly by forwarding calls. Only the consolidated update does work of its own,
 * turning the unit-space objects into JSON before storing them.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository

import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.network.ApiBuilder
import com.google.gson.reflect.TypeToken
import javax.inject.Inject

class InspectionSignatureRepository @Inject constructor(private val userDBRepository: DatabaseRepository, private val remoteRepository: RemoteRepository) {

    fun fetchInspection(inspectionId: Int) = userDBRepository.fetchInspectionById(inspectionId)

    fun getPropertyIdByInspectionId(inspectionId: Int) = userDBRepository.getPropertyIdByInspectionId(inspectionId)

    suspend fun fetchSignature(inspectionSignatureId: Int, propertyId: Int) = remoteRepository.fetchSignature(inspectionSignatureId, propertyId)

    fun updateSignatureId(inspectionSignatureId: Int, inspectionId: Int) {
        userDBRepository.updateSignatureByInspectionId(inspectionSignatureId, inspectionId)
    }

    /**
     * Serializes with ApiBuilder.gson and an explicit list TypeToken, and the resulting string
     * replaces the inspection's whole stored unit-space list, so callers must pass every entry,
     * not just the changed one.
     */
    fun updateSignatureIdOfConsolidatedInspection(unitSpaceList: List<OtherUnitSpaces>, inspectionId: Int) {
        val otherUnitSpacesType = object : TypeToken<List<OtherUnitSpaces>>() {}.type
        val lineItemInJson = ApiBuilder.gson.toJson(unitSpaceList, otherUnitSpacesType)
        userDBRepository.updateUnitSpaceByInspectionId(lineItemInJson, inspectionId)
    }
}
