/*
 * Passes inspection reads and writes straight through to UpdateInspectionDao with no caching or
 * conversion, so each method behaves exactly as the matching DAO call does.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository

import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.UpdateInspectionDao
import javax.inject.Inject

class DatabaseRepository @Inject constructor(private val inspectionDao: UpdateInspectionDao) {

    /**
     * The nullable result is passed on unchanged, so callers must check it for null.
     */
    fun fetchInspectionById(inspectionId: Int): ModelInspection? {
        return inspectionDao.fetchInspectionFor(inspectionId)
    }

    fun getPropertyIdByInspectionId(inspectionId: Int): Int {
        return inspectionDao.fetchPropertyIdByInspectionId(inspectionId)
    }

    fun updateSignatureByInspectionId(inspectionSignatureId: Int, inspectionId: Int) {
        inspectionDao.updateSignature(inspectionSignatureId, inspectionId)
    }

    /**
     * Takes the unit-space list as a string; InspectionSignatureRepository passes Gson JSON here.
     */
    fun updateUnitSpaceByInspectionId(unitSpaceList: String, inspectionId: Int) {
        inspectionDao.updateUnitSpaces(unitSpaceList, inspectionId)
    }
}
