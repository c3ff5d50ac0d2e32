/*
 * Holds the search and filter criteria for a list request; multi-value filters such as property,
 * type, employee and status ids are each sent as a single string, not as a list.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * Two properties use JSON keys that differ from their names: maintenancePriorities is sent as
 * maintenancePriorityTypes and maintenanceStatuses as maintenanceStatusTypes. isIncludeInspection
 * and maintenanceTemplateIds have no annotation, so Gson takes their keys from the field names.
 */
class FilterData(

    @SerializedName(value = "referenceNumber")
    var referenceNumber: String? = null,

    @SerializedName("searchKeyword")
    var searchKeyword: String? = null,

    @SerializedName("propertyIds")
    var propertyIds: String? = null,

    @SerializedName("maintenanceRequestTypes")
    var maintenanceRequestTypes: String? = null,

    @SerializedName("assignedEmployees")
    var assignedEmployees: String? = null,

    @SerializedName("maintenancePriorityTypes")
    var maintenancePriorities: String? = null,

    @SerializedName("maintenanceStatusTypes")
    var maintenanceStatuses: String? = null,

    @SerializedName("inspectionStatusIds")
    var inspectionStatusIds: String? = null,

    @SerializedName("dateType")
    var dateType: String? = null,

    @SerializedName("interval")
    var interval: Int? = null,

    @SerializedName("startDate")
    var startDate: String? = null,

    @SerializedName("endDate")
    var endDate: String? = null,

    @SerializedName("propertyUnitIds")
    var propertyUnitIds: String? = null,

    @SerializedName("unitSpaceIds")
    var unitSpaceIds: String? = null,

    var isIncludeInspection: Boolean? = null,

    var maintenanceTemplateIds: String? = null,

    )
