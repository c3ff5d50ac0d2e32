/*
 * Gives each labor type the number stored as maintenanceRequestLaborTypeId.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

enum class LaborType(val value: Int) {
    Regular(1),
    Overtime(2),
    Holiday(3)
}
