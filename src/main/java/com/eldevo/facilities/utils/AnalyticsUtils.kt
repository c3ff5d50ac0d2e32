/*
 * Builds and sends analytics data. setProperties attaches user and device properties to the
 * analytics instance held on EFApplication. addAnalyticsEvent logs named events, creating that
 * instance first if it is missing and a user is logged in. The log*Params helpers assemble the
 * parameter Bundles sent with those events, each with an upper-cased category and a camel-cased
 * description. The get*Details helpers pick event names, categories and actions from the current
 * tab, a work order's request type, its parent id and its status, and callers combine these with a
 * params bundle for addAnalyticsEvent. The object keeps no state of its own and reads
 * EFApplication and Prefs on each call.
 */
package com.eldevo.facilities.utils

import android.os.Build
import android.os.Bundle

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderRequestType
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale

object AnalyticsUtils {

    /**
     * Does nothing while no analytics instance exists, so it only has an effect once that instance
     * has been created. Missing preferences fall back to the defaults passed to Prefs, so an
     * absent employee id is sent as "0".
     */
    fun setProperties() {
        EFApplication.firebaseAnalytics?.let {
            it.setUserProperty(FIRE_PROP_SUBDOMAIN, Prefs.getString("KEY_SUB_DO_MAIN", ""))
            it.setUserProperty(
                FIRE_PROP_EMP_ID,
                Prefs.getInt("loggedInUserCompanyEmployeeId", 0).toString()
            )
            it.setUserProperty(FIRE_PROP_PLATFORM, "Android")
            // The tablet check reads EFApplication.currentActivityContext, so that context has to
            // be available when this runs.
            it.setUserProperty(
                FIRE_PROP_DEVICE_TYPE,
                if (EFApplication.currentActivityContext.isTablet()) "tablet" else "phone"
            )
            it.setUserProperty(FIRE_PROP_DEVICE_NAME, "${Build.MANUFACTURER} ${Build.MODEL}")
            it.setUserProperty(FIRE_PROP_DEVICE_VERSION, "${Build.VERSION.RELEASE}")
            // App version and build number are fixed literals here rather than values read from
            // the installed package, so they stay the same until these lines change.
            it.setUserProperty(
                FIRE_PROP_APP_VERSION,
                "1.9.0"
            )
            it.setUserProperty(
                FIRE_PROP_BUILD_NUMBER,
                4.toString()
            )
        }
    }

    /**
     * Spaces in the event name become underscores before logging, e.g. "Work Order Viewed" is sent
     * as "Work_Order_Viewed". When the instance is missing, it is created through
     * EFApplication.setupAnalytics only if the stored login flag is true; otherwise the event is
     * dropped without any error.
     */
    fun addAnalyticsEvent(eventName: String, parameter: Bundle?) {
        if (EFApplication.firebaseAnalytics != null){
            EFApplication.firebaseAnalytics?.logEvent(eventName.replace(" ", "_"), parameter)
        } else{
            if (Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)){
                EFApplication.setupAnalytics()
                EFApplication.firebaseAnalytics?.logEvent(eventName.replace(" ", "_"), parameter)
            }
        }
    }

    /**
     * Every log*Params helper starts with these two keys. EventCategory is upper-cased using the
     * device's default locale, so the exact text can vary by locale, and EventDescription is
     * passed through toCamelCase.
     */
    fun logEventParams(categoryType: String, description: String) = Bundle().apply {
        putString("EventCategory", categoryType.uppercase(Locale.getDefault()))
        putString("EventDescription", description.toCamelCase())
    }

    /**
     * Adds the work order id as a string to the two base keys. The id is not checked, so 0 or
     * negative values are sent as they are.
     */
    fun logWorkOrderEventParams(
        categoryType: String,
        description: String,
        workOrderId: Int
    ) = Bundle().apply {
        putString("EventCategory", categoryType.uppercase(Locale.getDefault()))
        putString("EventDescription", description.toCamelCase())
        putString("workOrderId", workOrderId.toString())
    }

    /**
     * Same as logWorkOrderEventParams, but the bundle is tagged with inspectionId instead.
     */
    fun logInspectionEventParams(
        categoryType: String,
        description: String,
        inspectionId: Int
    ) = Bundle().apply {
        putString("EventCategory", categoryType.uppercase(Locale.getDefault()))
        putString("EventDescription", description.toCamelCase())
        putString("inspectionId", inspectionId.toString())
    }

    /**
     * The work order id takes precedence: when both ids are given, only workOrderId is written,
     * and when both are null, neither an id nor sizeInKB is added. The size is written exactly as
     * passed, with no unit conversion here.
     */
    fun logAttachmentEventParams(
        categoryType: String,
        description: String,
        workOrderId: Int?,
        inspectionId: Int?,
        size: Long
    ) = Bundle().apply {
        putString("EventCategory", categoryType.uppercase(Locale.getDefault()))
        putString("EventDescription", description.toCamelCase())
        if (workOrderId != null) {
            putString("workOrderId", workOrderId.toString())
            putString("sizeInKB", size.toString())
        } else if (inspectionId != null) {
            putString("inspectionId", inspectionId.toString())
            putString("sizeInKB", size.toString())
        }
    }

    /**
     * Returns a category-to-name pair. The subtask flag is checked first, then the work order
     * flag, and everything else counts as an inspection. For example, isWorkOrder = true with
     * isSubTask = true gives WORK_ORDER_TAB to Sub_Task_Overview, and adding isReadOnly = true
     * gives Sub_Task_ReadOnly.
     */
    fun getOverviewEventDetails(
        isWorkOrder: Boolean,
        isSubTask: Boolean,
        isReadOnly: Boolean = false
    ) = if (isSubTask) {
        EFEventCategories.WORK_ORDER_TAB to (if (isReadOnly) EFEventName.Sub_Task_ReadOnly else EFEventName.Sub_Task_Overview)
    } else if (isWorkOrder) {
        EFEventCategories.WORK_ORDER_TAB to (if (isReadOnly) EFEventName.Work_Order_ReadOnly else EFEventName.Work_Order_Overview)
    } else {
        EFEventCategories.INSPECTION_TAB to (if (isReadOnly) EFEventName.Inspection_ReadOnly else EFEventName.Inspection_Overview)
    }

    /**
     * A null tab and any tab other than WORK_ORDERS or INSPECTIONS both fall through to the last
     * line. For example, MY_TASKS or null yields MY_TASK_TAB to My_Task_Searched.
     */
    fun getFilterDetails(currentTab: PreferenceForTab?): Pair<EFEventCategories, EFEventName> {
        currentTab?.let {
            when (it) {
                PreferenceForTab.WORK_ORDERS -> {
                    return EFEventCategories.WORK_ORDER_TAB to EFEventName.Work_Order_Searched
                }
                PreferenceForTab.INSPECTIONS -> {
                    return EFEventCategories.INSPECTION_TAB to EFEventName.Inspection_Searched
                }
                else -> {}
            }
        }
        return EFEventCategories.MY_TASK_TAB to EFEventName.My_Task_Searched
    }

    /**
     * Unlike the other helpers, this pair is ordered name to category. For the name, a nonzero
     * parentMaintenanceRequestId marks a subtask and wins over the request type. MAKE_READY and
     * RECURRING get their own names, any other request type uses the SR name, and a null work
     * order means an inspection assignment. The category follows currentTab alone: MY_TASKS and
     * WORK_ORDERS map to their own tabs, and every other tab maps to INSPECTION_TAB.
     */
    fun getWOAssignToDetails(modelWorkOrder: ModelWorkOrder?, currentTab: PreferenceForTab): Pair<EFEventName, EFEventCategories> {
        return modelWorkOrder?.let {
            if (it.parentMaintenanceRequestId != 0) EFEventName.Subtask_Assign_To_Updated to when (currentTab) {
                PreferenceForTab.MY_TASKS -> EFEventCategories.MY_TASK_TAB
                PreferenceForTab.WORK_ORDERS -> EFEventCategories.WORK_ORDER_TAB
                else -> EFEventCategories.INSPECTION_TAB
            } else when (it.requestTypeId) {
                WorkOrderRequestType.MAKE_READY.id -> EFEventName.MR_Assign_To_Updated to when (currentTab) {
                    PreferenceForTab.MY_TASKS -> EFEventCategories.MY_TASK_TAB
                    PreferenceForTab.WORK_ORDERS -> EFEventCategories.WORK_ORDER_TAB
                    else -> EFEventCategories.INSPECTION_TAB
                }
                WorkOrderRequestType.RECURRING.id -> EFEventName.RE_Assign_To_Updated to when (currentTab) {
                    PreferenceForTab.MY_TASKS -> EFEventCategories.MY_TASK_TAB
                    PreferenceForTab.WORK_ORDERS -> EFEventCategories.WORK_ORDER_TAB
                    else -> EFEventCategories.INSPECTION_TAB
                }
                else -> EFEventName.SR_Assign_To_Updated to when (currentTab) {
                    PreferenceForTab.MY_TASKS -> EFEventCategories.MY_TASK_TAB
                    PreferenceForTab.WORK_ORDERS -> EFEventCategories.WORK_ORDER_TAB
                    else -> EFEventCategories.INSPECTION_TAB
                }
            }
        } ?: (EFEventName.Inspection_Assign_To_Updated to when (currentTab) {
            PreferenceForTab.MY_TASKS -> EFEventCategories.MY_TASK_TAB
            PreferenceForTab.WORK_ORDERS -> EFEventCategories.WORK_ORDER_TAB
            else -> EFEventCategories.INSPECTION_TAB
        })
    }

    /**
     * Picks the start or stop labor event by request type. Every type other than MAKE_READY and
     * RECURRING, including unknown ids, gets the SR variant, and subtasks are not treated
     * separately here.
     */
    fun getWOLaborDetails(modelWorkOrder: ModelWorkOrder, isStart: Boolean) =
        when (modelWorkOrder.requestTypeId) {
            WorkOrderRequestType.MAKE_READY.id -> {
                if (isStart) EFEventName.MR_Start_Log_Labor
                else EFEventName.MR_Stop_Log_Labor
            }
            WorkOrderRequestType.RECURRING.id -> {
                if (isStart) EFEventName.RE_Start_Log_Labor
                else EFEventName.RE_Stop_Log_Labor
            }
            else -> {
                if (isStart) EFEventName.SR_Start_Log_Labor
                else EFEventName.SR_Stop_Log_Labor
            }
        }

    /**
     * Same request-type split as getWOLaborDetails, returning the action-added event name.
     */
    fun getWOActionDetails(modelWorkOrder: ModelWorkOrder) =
        when (modelWorkOrder.requestTypeId) {
            WorkOrderRequestType.MAKE_READY.id -> {
                EFEventName.MR_Action_Added
            }
            WorkOrderRequestType.RECURRING.id -> {
                EFEventName.RE_Action_Added
            }
            else -> {
                EFEventName.SR_Action_Added
            }
        }

    /**
     * Returns the event name paired with the action. eventAction starts as Item_Viewed and
     * eventName as null, and any path that leaves the name unset falls back to
     * SR_Assign_To_Updated on the last line.
     */
    fun getWODetails(modelWorkOrder: ModelWorkOrder, sectionType: EFModificationType): Pair<EFEventName, EFEventActions> {
        var eventAction = EFEventActions.Item_Viewed
        var eventName: EFEventName? = null
        when (sectionType) {
            EFModificationType.STATUS_UPDATE -> {
                // With no status object nothing is assigned, so the result is SR_Assign_To_Updated
                // with Item_Viewed.
                modelWorkOrder.modelWorkOrderStatus?.let {
                    eventAction = EFEventActions.Update_Status
                    // A nonzero parent id marks a subtask, which uses the Subtask names whatever
                    // the request type.
                    if (modelWorkOrder.parentMaintenanceRequestId != 0) {
                        // Only status type ids 1 to 4 are mapped, to Open, Suspended, Completed
                        // and Cancelled in that order. Any other id leaves eventName null while
                        // eventAction is already Update_Status, giving SR_Assign_To_Updated to
                        // Update_Status.
                        when (it.statusTypeId) {
                            1 -> {
                                eventName = EFEventName.Subtask_Status_Updated_Open
                            }
                            2 -> {
                                eventName = EFEventName.Subtask_Status_Updated_Suspended
                            }
                            3 -> {
                                eventName = EFEventName.Subtask_Status_Updated_Completed
                            }
                            4 -> {
                                eventName = EFEventName.Subtask_Status_Updated_Cancelled
                            }
                        }
                    } else {
                        // Request types other than SERVICE_REQUEST, MAKE_READY and RECURRING match
                        // no branch and end in the fallback name.
                        when (modelWorkOrder.requestTypeId) {
                            WorkOrderRequestType.SERVICE_REQUEST.id -> {
                                when (it.statusTypeId) {
                                    1 -> {
                                        eventName = EFEventName.SR_Status_Updated_Open
                                    }
                                    2 -> {
                                        eventName = EFEventName.SR_Status_Updated_Suspended
                                    }
                                    3 -> {
                                        eventName = EFEventName.SR_Status_Updated_Completed
                                    }
                                    4 -> {
                                        eventName = EFEventName.SR_Status_Updated_Cancelled
                                    }
                                }
                            }
                            WorkOrderRequestType.MAKE_READY.id -> {
                                when (it.statusTypeId) {
                                    1 -> {
                                        eventName = EFEventName.MR_Status_Updated_Open
                                    }
                                    2 -> {
                                        eventName = EFEventName.MR_Status_Updated_Suspended
                                    }
                                    3 -> {
                                        eventName = EFEventName.MR_Status_Updated_Completed
                                    }
                                    4 -> {
                                        eventName = EFEventName.MR_Status_Updated_Cancelled
                                    }
                                }
                            }
                            WorkOrderRequestType.RECURRING.id -> {
                                when (it.statusTypeId) {
                                    1 -> {
                                        eventName = EFEventName.RE_Status_Updated_Open
                                    }
                                    2 -> {
                                        eventName = EFEventName.RE_Status_Updated_Suspended
                                    }
                                    3 -> {
                                        eventName = EFEventName.RE_Status_Updated_Completed
                                    }
                                    4 -> {
                                        eventName = EFEventName.RE_Status_Updated_Cancelled
                                    }
                                }
                            }
                        }
                    }
                }
            }
            EFModificationType.ADD_NOTE -> {
                // Note_Added is set before the name is chosen, so an unmatched request type yields
                // SR_Assign_To_Updated to Note_Added.
                eventAction = EFEventActions.Note_Added
                if (modelWorkOrder.parentMaintenanceRequestId != 0) {
                    eventName = EFEventName.Subtask_Note_Added
                } else {
                    when (modelWorkOrder.requestTypeId) {
                        WorkOrderRequestType.SERVICE_REQUEST.id -> {
                            eventName = EFEventName.SR_Note_Added
                        }
                        WorkOrderRequestType.MAKE_READY.id -> {
                            eventName = EFEventName.MR_Note_Added
                        }
                        WorkOrderRequestType.RECURRING.id -> {
                            eventName = EFEventName.RE_Note_Added
                        }
                    }
                }
            }
            else -> {
                // Every other modification type keeps Item_Viewed and uses the same name as the
                // fallback.
                eventName = EFEventName.SR_Assign_To_Updated
            }
        }
        return (eventName ?: EFEventName.SR_Assign_To_Updated) to eventAction
    }
}
