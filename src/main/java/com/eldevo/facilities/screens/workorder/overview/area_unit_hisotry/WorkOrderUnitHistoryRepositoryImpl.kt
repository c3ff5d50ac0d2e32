/*
 * Forwards each repository call straight to WorkOrderDao and keeps no state of its own. The lookup
 * by id, the property-level query with its problem and optional location, and the refresh of an
 * opened order all go through that DAO.
 */
package com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry

import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem

class WorkOrderUnitHistoryRepositoryImpl : WorkOrderUnitHistoryContract.Repository {

    override fun fetchWorkOrder(maintenanceRequestId: Int): ModelWorkOrder? {
        return WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
    }

    override fun fetchPropertyLevelWorkOrderFor(
        propertyId: Int,
        maintenanceRequestId: Int,
        modelWorkOrderProblem: ModelWorkOrderProblem,
        modelWorkOrderLocation: ModelWorkOrderLocation?
    ): List<ModelWorkOrder> {
        // Uses the four-argument overload of fetchWorkOrderFor; a null location is passed through
        // as it is.
        return WorkOrderDao.fetchWorkOrderFor(
            propertyId,
            maintenanceRequestId,
            modelWorkOrderProblem,
            modelWorkOrderLocation
        )
    }

    override fun refreshOpenedWorkOrder(workOrder: ModelWorkOrder) {
        // Receives the instance taken from the presenter's list by position, not a fresh lookup by
        // id.
        WorkOrderDao.dao.refresh(workOrder)
    }
}
