/*
 * Serves the presenter's default-status lookup by passing the property id to
 * WorkOrderStatusDao.fetchDefaultStatus and returning its nullable result unchanged.
 */
package com.eldevo.facilities.screens.createworkorder

import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao

class CreateWorkOrderRepositoryImpl : CreateWorkOrderContract.Repository{
    override fun fetchDefaultStatusFor(propertyId: Int): ModelWorkOrderStatus? {
        return WorkOrderStatusDao.fetchDefaultStatus(propertyId)
    }
}
