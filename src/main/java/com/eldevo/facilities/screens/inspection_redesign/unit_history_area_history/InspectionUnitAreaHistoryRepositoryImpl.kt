/*
 * Forwards each repository call straight to the matching InspectionDao query, with no filtering or
 * sorting of its own. The presenter's filters and newest-first ordering are the only ones applied
 * on this path.
 */
package com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history

import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspection

class InspectionUnitAreaHistoryRepositoryImpl: InspectionUnitAreaHistoryContract.Repository {
    override fun fetchInspection(inspectionId: Int): ModelInspection? {
        return InspectionDao.fetchInspectionFor(inspectionId)
    }

    override fun fetchPropertyLevelInspectionsFor(propertyId: Int): List<ModelInspection> {
        return InspectionDao.fetchInspectionsForPropertyId(propertyId)
    }

    override fun fetchConsolidatedInspectionForSameUnit(propertyUnitId: Int, propertyId: Int): List<ModelInspection> {
        return InspectionDao.fetchInspectionsFor(propertyUnitId, propertyId)
    }

}
