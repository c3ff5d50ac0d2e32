/*
 * Describes the JSON body of one work order for Gson, and every property carries its JSON key
 * through @SerializedName under the same name as the property. The constructor covers assignment,
 * status, action, priority, deletion flags, notes, expenses and attachments. The body properties
 * cover the parent request, sub-tasks, labor, problem, location, unit, resident and schedule.
 */
package com.eldevo.facilities.network.request

import com.eldevo.facilities.models.workorder.maintenancerequests.LaborRequest
import com.google.gson.annotations.SerializedName

/**
 * One work order in params.workOrders. Every field defaults to null, so a call sends only what it
 * changes; toWorkOrder fills the whole work order.
 */
class WorkOrder(
    @SerializedName(value = "assignedToUserId")
    var assignedToUserId: Int? = null,
    @SerializedName(value = "maintenanceRequestId")
    var maintenanceRequestId: Int? = null,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = null,
    @SerializedName(value = "companyStatusId")
    var companyStatusId: Int? = null,
    @SerializedName(value = "companyActionId")
    var companyActionId: Int? = null,
    @SerializedName(value = "priority")
    var priority: Int? = null,
    @SerializedName(value = "isDeleted")
    var isDeleted: Boolean? = null,
    @SerializedName(value = "needsDelete")
    var needsDelete: Boolean? = null,
    @SerializedName(value = "notes")
    var notes: ArrayList<Note>? = null,
    @SerializedName(value = "expenseHistory")
    var expenseHistory: ArrayList<ExpenseHistory>? = null,
    @SerializedName(value = "isFromBulkCompleteSubtasks")
    var isFromBulkCompleteSubtasks: Boolean? = null,
    @SerializedName(value = "attachments")
    var attachments: List<Attachment>? = null
) {
    /**
     * Properties declared in the class body are not constructor parameters, so they can only be
     * assigned after the object is built.
     */
    @SerializedName(value = "parentMaintenanceRequestId")
    var parentMaintenanceRequestId: Int? = null

    /**
     * Nests further WorkOrder objects, so each sub-task uses this same shape and may hold its own
     * subTaskList.
     */
    @SerializedName(value = "subTaskList")
    var subTaskList: ArrayList<WorkOrder>? = null

    @SerializedName(value = "maintenanceRequestLabors")
    var maintenanceRequestLabors: ArrayList<LaborRequest>? = null

    /**
     * Unlike the other properties this one is non-null, so it always has a value and stays false
     * unless a caller sets it.
     */
    @SerializedName(value = "isCreatedFromApp")
    var isCreatedFromApp: Boolean = false

    @SerializedName(value = "maintenanceRequestTypeId")
    var maintenanceRequestTypeId: Int? = null

    @SerializedName(value = "maintenanceLocationId")
    var maintenanceLocationId: Int? = null

    @SerializedName(value = "maintenanceCategoryId")
    var maintenanceCategoryId: Int? = null

    @SerializedName(value = "maintenanceProblemId")
    var maintenanceProblemId: Int? = null

    @SerializedName(value = "maintenanceTemplateId")
    var maintenanceTemplateId: Int? = null

    @SerializedName(value = "problemDescription")
    var problemDescription: String? = null

    @SerializedName(value = "entryNote")
    var entryNote: String? = null

    @SerializedName(value = "isVisibleToResident")
    var isVisibleToResident: Boolean? = null

    @SerializedName(value = "permissionToEnter")
    var permissionToEnter: String? = null

    @SerializedName(value = "alarmCode")
    var alarmCode: String? = null

    @SerializedName(value = "isAllowFloatingMaintenanceRequest")
    var isAllowFloatingMaintenanceRequest: Boolean? = null

    @SerializedName(value = "propertyUnitId")
    var propertyUnitId: Int? = null

    @SerializedName(value = "unitSpaceId")
    var unitSpaceId: Int? = null

    @SerializedName(value = "customerId")
    var customerId: Int? = null

    @SerializedName(value = "leaseId")
    var leaseId: Int? = null

    /**
     * createdOn, dueDate and both scheduled datetimes are held as Long numbers rather than
     * formatted strings.
     */
    @SerializedName(value = "createdOn")
    var createdOn: Long? = null

    @SerializedName(value = "dueDate")
    var dueDate: Long? = null

    @SerializedName(value = "scheduledStartDatetime")
    var scheduledStartDatetime: Long? = null

    @SerializedName(value = "scheduledEndDatetime")
    var scheduledEndDatetime: Long? = null
}
