/*
 * Answers the sub-task presenter's priority and status lookups by delegating each call unchanged
 * to WorkOrderPriorityDao or WorkOrderStatusDao. The property id is passed through, and whatever
 * nullable record the DAO gives back is returned.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask.fragment

import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao

class AddSubTaskRepositoryImpl: AddSubTaskFragmentContract.Repository {

    /**
     * Looks up a priority by both its id and the property id.
     */
    override fun fetchPriorityFor(priorityId: Int, propertyId: Int): ModelWorkOrderPriority? {
        return WorkOrderPriorityDao.fetchWorkOrderPriorityById(priorityId, propertyId)
    }

    override fun fetchDefaultPriorityFor(propertyId: Int): ModelWorkOrderPriority? {
        return WorkOrderPriorityDao.fetchDefaultPriority(propertyId)
    }

    /**
     * Status comes from a separate DAO from the two priority lookups.
     */
    override fun fetchDefaultStatusFor(propertyId: Int): ModelWorkOrderStatus? {
        return WorkOrderStatusDao.fetchDefaultStatus(propertyId)
    }
}
