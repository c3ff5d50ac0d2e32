package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * The params of an ApiMethod. Every field defaults to null, so only the fields a call sets are
 * sent. The first two are positional for the forgot password call (username, email).
 */
class Params(
    @SerializedName(value = "username")
    var username: String? = null,
    @SerializedName(value = "email")
    var email: String? = null,
    @SerializedName(value = "isFacilityApp")
    var isFacilityApp: Boolean? = null,
    @SerializedName(value = "deviceModel")
    var deviceModel: String? = null,
    @SerializedName(value = "osVersionNumber")
    var osVersionNumber: String? = null,
    @SerializedName(value = "appVersionCode")
    var appVersionCode: Int? = null,
    @SerializedName(value = "propertyIds")
    var propertyIds: IntArray? = null,
    @SerializedName(value = "firstVersion")
    var firstVersion: Boolean? = null,
    @SerializedName(value = "onlyUseOccupancyTypes")
    var onlyUseOccupancyTypes: Boolean? = null,
    @SerializedName(value = "inhibitLedgerCheck")
    var inhibitLedgerCheck: Boolean? = null,
    @SerializedName(value = "includeInspectableOnly")
    var includeInspectableOnly: Boolean? = null,
    @SerializedName(value = "filterData")
    var filterData: FilterData? = null,
    @SerializedName(value = "lastSyncOn")
    var lastSyncOn: Long? = null,
    @SerializedName(value = "material")
    var material: Material? = null,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = null,
    @SerializedName(value = "serviceRequestId")
    var serviceRequestId: Int? = null,
    @SerializedName(value = "files")
    var files: String? = null,
    @SerializedName(value = "inspectionId")
    var inspectionId: Int? = null,
    @SerializedName(value = "inspectionIds")
    var inspectionIds: Int? = null,
    @SerializedName(value = "getRefreshToken")
    var getRefreshToken: String? = null,
    @SerializedName(value = "otpcode")
    var otpcode: String? = null,
    @SerializedName(value = "isNotificationEnabled")
    var isNotificationEnabled: Boolean? = null,
    @SerializedName(value = "deviceToken")
    var deviceToken: String? = null,
    @SerializedName(value = "newServiceRequest")
    var newServiceRequest: Boolean? = null,
    @SerializedName(value = "emergencyNewServiceRequest")
    var emergencyNewServiceRequest: Boolean? = null,
    @SerializedName(value = "assignedToMe")
    var assignedToMe: Boolean? = null,
    @SerializedName(value = "emergencyAssignedToMe")
    var emergencyAssignedToMe: Boolean? = null,
    @SerializedName(value = "scheduledReminders")
    var scheduledReminders: Boolean? = null,
    @SerializedName(value = "remindMeIn")
    var remindMeIn: Int? = null,
    @SerializedName(value = "workOrders")
    var workOrders: List<WorkOrder>? = null,
    @SerializedName(value = "inspections")
    var inspections: List<Inspection>? = null,
    @SerializedName(value = "inspectionAttachmentList")
    var inspectionAttachmentList: List<InspectionDetail>? = null,
    @SerializedName(value = "propertySubDomain")
    var propertySubDomain: IntArray? = null,
    @SerializedName(value = "emailAddress")
    var emailAddress: String? = null,
    @SerializedName(value = "submitterName")
    var submitterName: String? = null,
    @SerializedName(value = "feedbackMessage")
    var feedbackMessage: String? = null,
    @SerializedName(value = "applicationVersion")
    var applicationVersion: String? = null,
    @SerializedName(value = "smiley")
    var smiley: Int? = null,
    @SerializedName(value = "maintenanceRequestId")
    var maintenanceRequestId: Int? = null,
    @SerializedName(value = "maintenanceRequestIds")
    var maintenanceRequestIds: Int? = null,
    @SerializedName(value = "currentUserDetails")
    var currentUserDetails: Boolean? = null,
    @SerializedName(value = "emailContent")
    var emailContent: EmailContent? = null,
    @SerializedName(value = "message")
    var message: String? = null,
    @SerializedName(value = "maintenanceDoorLockId")
    var maintenanceDoorLockId: Long? = null,
    @SerializedName(value = "maintenanceDoorLockAction")
    var maintenanceDoorLockAction: String? = null,
    @SerializedName(value = "customerId")
    var customerId: Int? = null,
    @SerializedName(value = "inspectionSignatureId")
    var inspectionSignatureId: Int? = null
)
