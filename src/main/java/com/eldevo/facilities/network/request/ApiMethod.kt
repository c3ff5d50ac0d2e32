/*
 * Gson model for one server operation. The constructor's method argument is not kept as a
 * property; it only seeds name, which Gson writes under "name" with params and version beside it.
 * With Gson's default settings, a null params or version is left out of the JSON. Callers pick the
 * name from the Method constants.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * The "method" part of a Request: which operation the server runs (name), its params, and an
 * optional API version. The constructor takes the name as method.
 */
class ApiMethod(
    method: String,
    @SerializedName(value = "params")
    var params: Params? = null,
    @SerializedName(value = "version")
    var version: String? = null
) {
    /**
     * Mutable, so a caller can switch the operation after construction;
     * ApiMethod(Method.GET_MY_TASKS) starts it as "getMyTasks".
     */
    @SerializedName(value = "name")
    var name: String = method

    /**
     * Operation names the server dispatches on.
     */
    object Method {
        const val GET_ACCESS_TOKEN = "getAccessToken"
        const val REFRESH_ACCESS_TOKEN = "refreshAccessToken"
        const val GET_CLIENT_SAML_SSO_DETAILS = "getClientSamlSsoDetails"
        const val FORGOT_COMPANY_USER_PASSWORD = "forgotCompanyUserPassword"
        const val GET_FACILITY_APP_PREFERENCE = "getFacilityAppPreference"
        const val GET_APP_DETAILS = "getAppDetails"
        /**
         * The string spells Picklists with a lower-case l, unlike the constant name.
         */
        const val GET_FACILITY_APP_PICK_LISTS = "getFacilityAppPicklists"
        const val GET_PROPERTY_RESIDENTS_AND_UNITS = "getPropertyResidentsAndUnits"
        const val GET_MY_TASKS = "getMyTasks"
        const val GET_WORK_ORDERS = "getWorkOrders"
        const val GET_INSPECTIONS = "getInspections"
        const val SEND_WORK_ORDER_REQUEST = "sendWorkOrderRequest"
        const val SEND_INSPECTIONS_REQUEST = "sendInspectionsRequest"
        const val SEND_INSPECTION_ATTACHMENTS = "sendInspectionAttachments"
        const val GET_MAINTENANCE_ATTACHMENTS = "getMaintenanceAttachments"
        const val GET_MAINTENANCE_DOOR_LOCKS = "getMaintenanceDoorLocks"
        const val CHANGE_MAINTENANCE_DOOR_LOCK = "changeMaintenanceDoorLock"
        /**
         * The constant's name and its value differ: it sends "getMaterialPickList".
         */
        const val MATERIAL_PICK_LIST = "getMaterialPickList"
        const val SEND_MATERIAL = "sendMaterial"
        const val SEND_EMAIL = "sendEmail"
        const val SEND_SMS = "sendSms"
        const val SEND_FEEDBACK = "sendFeedback"
        const val SEND_NOTIFICATION_SETTINGS = "sendNotificationSettings"
    }
}
