/*
 * Work-order request types, each carrying a fixed numeric id.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

enum class WorkOrderRequestType(val id:Int){
    MAKE_READY(1),
    SERVICE_REQUEST(2),
    RECURRING(3),
    FEATURE_UPGRADE(4)
}
