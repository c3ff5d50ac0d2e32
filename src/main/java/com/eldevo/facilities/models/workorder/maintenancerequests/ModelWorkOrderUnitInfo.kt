/*
 * Holds the integer ids that identify a work order's unit.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

/**
 *  Model class for UnitInfo
 */
class ModelWorkOrderUnitInfo {
    var propertyUnitId:Int = 0
    var customerId:Int = 0
    var unitSpaceId:Int = 0
    var leaseId:Int = 0
}
