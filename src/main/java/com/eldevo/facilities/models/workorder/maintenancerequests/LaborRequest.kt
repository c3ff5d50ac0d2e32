/*
 * Holds the labor fields sent in requests; Labor fills either laborId or appLaborId, and sets
 * laborDelete only for deletions.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

class LaborRequest {

    var laborId: Int? = null

    var appLaborId: Int? = null

    var companyEmployeeId: Int? = null

    var maintenanceRequestLaborTypeId: Int = 1

    var laborStartDatetime: Long? = null

    var laborEndDatetime: Long? = null

    var totalLabor: String? = null

    var services: String? = null

    var laborDelete : Boolean? = null
}
