/*
 * Priority lookups for the problem tab, passing a by-id query and a per-property default query
 * straight to WorkOrderPriorityDao; either result may be null.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem

import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao

class CreateWorkOrderProblemRepositoryImpl : CreateWorkOrderProblemContract.Repository {

    override fun fetchPriorityFor(priorityId: Int, propertyId: Int): ModelWorkOrderPriority? {
        return WorkOrderPriorityDao.fetchWorkOrderPriorityById(priorityId, propertyId)
    }

    override fun fetchDefaultPriorityFor(propertyId: Int): ModelWorkOrderPriority? {
        return WorkOrderPriorityDao.fetchDefaultPriority(propertyId)
    }

}
