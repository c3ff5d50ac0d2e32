/*
 * Gives the rest of the program one shared set of names for permission keys, JSON and table field
 * keys, stored-table names, intent extras, broadcast action strings, request and result codes,
 * preference keys and small enums. Each const val is a compile-time constant that is copied into
 * every place that uses it. Changing a value therefore changes every lookup that uses it, and data
 * already stored or sent under the old text stops matching. The date-format properties at the end
 * are the only members that run code. Each getter reads the preferred locale from Prefs on every
 * access and returns a pattern for that locale, so Prefs must be initialised before any of them is
 * read.
 */
package com.eldevo.facilities.utils

import com.pixplicity.easyprefs.library.Prefs

/**
 * A singleton object with no mutable state. Everything here is a constant, except the date-format
 * getters, which recompute their result on each read and keep no cached value.
 */
object EFConstants {

    //region ENTRATA URL
    const val API_VERSION = "r2"
    //endregion

    //region Permissions Constants
    const val CLOSE_WORK_ORDERS_NEW = "close_work_orders_new"
    /**
     * Permission keys are plain strings. Only the string value has to match the permission data;
     * the constant name does not.
     */
    const val EDIT_WORK_ORDERS_NEW = "edit_work_orders_new"
    const val CREATE_WORK_ORDERS_NEW = "create_work_orders_new"
    const val DELETE_WORK_ORDERS_NEW = "delete_work_orders_new"
    const val LOG_LABOR = "log_labor"
    const val EDIT_PRIORITY = "edit_priority"
    const val OUTSTANDING_INSPECTIONS_NEW = "outstanding_inspections_new"
    const val LOG_OVERTIME_HOLIDAY_LABOR = "log_overtime_holiday_labor"
    const val EDIT_PERMISSION_TO_ENTER = "edit_permission_to_enter"
    const val CLOSE_MAKE_READIES = "close_make_readies"

    /**
     * The constant name and its string value do not spell the same words. Lookups match the value
     * "entrata_my_tasks".
     */
    const val ENTRATA_FACILITIES_MY_TASKS = "entrata_my_tasks"
    const val CHANGE_CLOSED_WORK_ORDERS = "edit_closed_work_orders_new"
    /**
     * Holds the same text as CLOSE_WORK_ORDERS_NEW, so both constants name a single permission
     * key. Changing one value without the other splits them into two keys.
     */
    const val CLOSE_WORK_ORDERS_AND_SUB_TASKS = "close_work_orders_new"
    /**
     * An Int code rather than a string key, like the numeric request codes further down. It has to
     * stay distinct from other codes that are handled by the same result callback.
     */
    const val PHONE_CALL_PERMISSION = 301
    //endregion

    //region Status Types
    const val STATUS_TYPE_OPEN = 1
    /**
     * Status type ids compared by number. Open is 1, suspended 2, completed 3 and cancelled 4.
     */
    const val STATUS_TYPE_SUSPENDED = 2
    const val STATUS_TYPE_COMPLETED = 3
    const val STATUS_TYPE_CANCELLED = 4
    //endregion

    const val REQUEST_TYPE_ID = "requestTypeId"
    // Maintenance Request
    const val MAINTENANCE_ACTION = "MaintenanceAction"

    //region Work Order Keys
    const val MAINTENANCE_ACTION_ID = "maintenanceActionId"
    /**
     * Work order field keys. They are case-sensitive and must match the field names exactly as the
     * data spells them.
     */
    const val MAINTENANCE_REQUEST_ID = "maintenanceRequestId"
    const val PARENT_MAINTENANCE_REQUEST_ID = "parentMaintenanceRequestId"
    const val MAINTENANCE_REQUEST_TYPE_ID = "maintenanceRequestTypeId"
    const val MAINTENANCE_REQUEST_TYPE_NAME = "maintenanceRequestTypeName"
    const val MAINTENANCE_STATUS_ID = "maintenanceStatusId"
    const val MAINTENANCE_STATUS_TYPE_ID = "maintenanceStatusTypeId"
    const val MAINTENANCE_STATUS_TYPE_NAME = "maintenanceStatusTypeName"
    const val MAINTENANCE_PRIORITY_TYPE_ID = "maintenancePriorityTypeId"
    const val MAINTENANCE_PRIORITY_TYPE_NAME = "maintenancePriorityTypeName"
    const val MAINTENANCE_LOCATION_TYPE_NAME = "maintenanceLocationTypeName"
    /**
     * Holds the same string as MAINTENANCE_PROBLEM_ID, so either constant reads the same field.
     */
    const val MAINTANANCE_PROBLEM_ID = "maintenanceProblemId"
    const val REQUEST_TYPE_NAME = "requestTypeName"
    const val PRIORITY_NAME = "priorityName"
    const val PRIORITY_TYPE_ID = "priorityTypeId"
    const val PRIORITY_TYPE_NAME = "priorityTypeName"
    const val CATEGORY = "category"
    const val CATEGORY_ID = "categoryId"
    const val CATEGORY_NAME = "categoryName"
    const val PROBLEM_DESCRIPTION = "problemDescription"
    const val DUE_DATE = "dueDate"
    const val CREATED_ON = "createdOn"
    const val SCHEDULED_START_DATE_TIME = "scheduledStartDatetime"
    const val SCHEDULED_END_DATE_TIME = "scheduledEndDatetime"
    const val RESPOND_DATE_TIME = "respondDateTime"
    const val ORDER_NUM = "orderNum"
    const val TEMPLATE_NAME = "templateName"
    const val VENDOR_NAME = "vendorName"
    const val WORK_ORDER_READ_ONLY_MODE = "workOrderReadOnlyMode"
    /**
     * Unlike its camelCase neighbours, this value is uppercase; it is matched exactly.
     */
    const val SUB_TASK_ID = "SUB_TASK_ID"
    const val IS_CREATED_FROM_APP = "isCreatedFromApp"
    const val IS_ALLOW_FLOATING_MAINTENANCE_REQUEST = "isAllowFloatingMaintenanceRequest"
    const val IS_INCLUDE_APPROVE_ALL = "isIncludeApproveAll"
    const val ACTION_TYPE_ID = "actionTypeId"
    const val IS_ACTIVE_HAZARD_NOTE = "isActiveHazardNote"
    const val IS_CLOSING_NOTE = "isClosingNote"
    //endregion

    //region Smart Door Keys
    const val COMMAND_LOCK_DOOR = "lockDoor"
    /**
     * Command strings for the smart door lock and unlock operations; they are sent as given.
     */
    const val COMMAND_UNLOCK_DOOR = "unlockDoor"
    const val ALARM_CODE = "alarmCode"
    //endregion

    //region API Version Constants
    const val LOCALE_ID = "localeId"
    /**
     * Parameter keys named in API requests. A request field is recognised only when its name
     * matches the value exactly.
     */
    const val USER_ID = "userId"
    const val PROPERTY_ID = "propertyId"
    const val MAINTENANCE_CATEGORY_ID = "maintenanceCategoryId"
    const val MAINTENANCE_PRIORITY_ID = "maintenancePriorityId"
    const val ASSET_LOCATION_ID = "assetLocationId"
    const val STATUS_TYPE_ID = "statusTypeId"
    const val ENTRY_NOTE = "entryNote"
    const val HAZARD_NOTE = "hazardNote"
    const val PERMISSION_TO_ENTER = "permissionToEnter"
    const val INSPECTED_BY = "inspectedBy"
    /**
     * Several values here differ from their constant names. For example,
     * MAINTENANCE_COMPLETED_DATE is "completedDate" and TEMPLATE_ID is "maintenanceTemplateId".
     */
    const val MAINTENANCE_COMPLETED_DATE = "completedDate"
    const val TEMPLATE_ID = "maintenanceTemplateId"
    const val ASSIGN_TO_USER_PROPERTY_ID = "assignToUserPropertyId"

    const val LEASE_STATUS_TYPE_ID = "leaseStatusTypeId"
    const val UNIT_SPACE_STATUS_TYPE_ID = "unitSpaceStatusTypeId"
    const val API_NAME = "apiName"
    const val API_STATUS = "apiStatus"
    //endregion

    const val IMAGE_EXTENSION = "jpg"
    /**
     * IMAGE_EXTENSION has no leading dot, so any code that builds a file name must add the dot
     * itself.
     */
    const val IMAGE_QUALITY = 30

    //region Sort mode Dashboard
    const val SORT_MODE = "sort_mode_dashboard"
    const val UNDEFINED = "Undefined"
    //endregion

    //region MRT tables
    const val TABLE_MAINTENANCE_REQUEST = "MaintenanceRequest"
    /**
     * Table name strings, matched as plain text. Renaming a value points lookups at a different
     * name, and data kept under the old name is no longer read.
     */
    const val TABLE_ASSIGNED_TO_USERS = "AssignedToUsers"
    const val TABLE_NOTES = "Notes"
    const val TABLE_ATTACHMENT = "Attachment"
    const val TABLE_HISTORY = "Histories"
    const val TABLE_SMART_DOOR_CODE = "SmartDoorCode"
    const val TABLE_INSPECTIONS = "Inspections"
    const val TABLE_INSPECTIONS_PROBLEM = "InspectionProblems"
    const val TABLE_INSPECTION_STATUS = "InspectionStatus"
    const val TABLE_INSPECTION_TYPE = "InspectionType"
    const val TABLE_MAINTENANCE_CATEGORIES = "MaintenanceCategories"
    const val TABLE_MAINTENANCE_LOCATIONS = "MaintenanceLocations"
    const val TABLE_MAINTENANCE_LOCATION_TYPES = "MaintenanceLocationTypes"
    const val TABLE_MAINTENANCE_STATUSES = "MaintenanceStatuses"
    const val TABLE_MAINTENANCE_STATUS_TYPES = "MaintenanceStatusTypes"
    const val TABLE_MAINTENANCE_PROBLEMS = "MaintenanceProblems"
    const val TABLE_MAINTENANCE_LOCATION_PROBLEM_ASSOCIATION =
        "MaintenanceLocationProblemAssociation"
    const val TABLE_MAINTENANCE_PRIORITIES = "MaintenancePriorities"
    const val TABLE_MAINTENANCE_PRIORITY_TYPES = "MaintenancePriorityTypes"
    const val TABLE_MAINTENANCE_TEMPLATES = "MaintenanceTemplates"
    const val TABLE_INSPECTIONS_STATUSES = "InspectionStatuses"
    const val TABLE_INSPECTIONS_ACTION = "InspectionActions"
    const val TABLE_MAINTENANCE_REQUEST_TYPES = "MaintenanceRequestTypes"
    const val TABLE_MAINTENANCE_PROBLEM_ACTION_ASSOCIATION =
        "MaintenanceProblemActionAssociation"
    const val TABLE_COMPANY_LOCALE = "CompanyLocales"
    const val TABLE_LABOUR_DETAILS = "LabourDetails"

    const val TABLE_INSPECTIONS_LOCATIONS = "InspectionLocations"
    const val TABLE_PROPERTY = "Property"
    const val TABLE_USER = "User"
    const val TABLE_USER_LOCAL_PREFERENCES = "UserLocalPreferences"
    const val TABLE_PROPERTY_PREFERENCES = "PropertyPreferences"
    const val TABLE_COMPANY_PREFERENCES = "CompanyPreferences"
    const val TABLE_PROPERTY_TIME_ZONE = "PropertyTimeZone"
    const val TABLE_USER_PERMISSIONS = "UserPermissions"
    const val TABLE_PROPERTY_SYNC = "PropertySync"
    const val TABLE_RESIDENT_INFO = "ResidentInfo"
    const val TABLE_PET_INFO = "PetInfo"
    /**
     * Unlike the other table names, this one starts with a lowercase letter.
     */
    const val TABLE_PROPERTY_BUILDING = "propertyBuildingData"
    const val TABLE_UNIT_SPACES = "UnitSpaces"
    const val TABLE_LABOR = "Labor"
    //endregion

    //region Inspection Data Table Columns

    const val COMPANY_ID = "companyId"
    const val COMPANY_USER_ID = "companyUserId"
    const val COMPANY_USER_NAME = "companyUserName"
    const val FIRST_NAME = "firstName"
    const val LAST_NAME = "lastName"
    /**
     * Display text rather than a field key, shown when no choice has been made.
     */
    const val NONE_SELECTED = "None Selected"
    const val ID = "id"
    const val INSPECTION_ID = "inspectionId"
    const val BUILDING_NAME = "buildingName"
    const val INSPECTION_DUE_DATE = "inspectionDueDate"
    const val INSPECTION_INSPECTED_ON_DATE = "inspectedOn"
    const val INSPECTION_REVIEWED_ON_DATE = "reviewedOn"
    const val PREVIOUS_INSPECTED_DATE = "previousInspectedDate"
    const val PREVIOUS_INSPECTED_IS_FAILED = "previousInspectedIsFailed"
    const val INSPECTION_HEADER = "customHeader"
    const val INSPECTION_FOOTER = "customFooter"
    const val INSPECTION_TYPE_ID = "inspectionTypeId"
    /**
     * NOTES and INSPECTION_NOTES both hold "notes", so they address the same field.
     */
    const val NOTES = "notes"
    const val IS_FAILED = "isFailed"
    const val INSPECTION_STATUS_ID = "inspectionStatusId"
    const val OBJ_LOCATION = "objLocation"
    const val INSPECTION_FORM_LOCATION_ID = "inspectionFormLocationId"
    const val INSPECTION_FORM_LOCATION_PROBLEM_ID = "inspectionFormLocationProblemId"
    const val INSPECTION_NOTES = "notes"
    const val INSPECTION_PROBLEM = "inspectionProblem"
    const val INSPECTION_READ_ONLY_MODE = "inspectionReadOnlyMode"
    const val HAS_NATIVE_UPDATE = "hasNativeUpdate"
    const val HAS_NATIVE_DELETE = "hasNativeDelete"
    const val LOCATION_NAME = "locationName"
    const val REFRESH_TOKEN = "refreshToken"
    /**
     * Uses snake_case, while LAST_SYNC_ON uses camelCase. The two are separate keys.
     */
    const val LAST_SYNC_TIME = "last_sync_time"
    const val PROBLEM_NAME = "problemName"
    const val INSPECTION_TYPE_NAME = "inspectionTypeName"
    const val INSPECTION_OTHER_UNIT_SPACES = "otherUnitSpaces"
    const val INSPECTION_SIGNATURE_ID = "inspectionSignatureId"
    const val PROBLEM_PASS_FAIL = "problemPassFail"
    const val BOOL_IS_ACCESS_INSPECTION_MANAGER = "boolIsAccessInspectionManager"
    const val LOCATIONS = "locations"
    const val LOCATION_TYPE_ID = "locationTypeId"

    const val IS_ASSIGN_TO_CHANGE = "isAssignToChange"

    //endregion

    //region Action table Action Name
    const val ACTION_NAME = "actionName"
    //endregion

    const val USE_IN_INSPECTION = "useInInspection"
    const val USE_IN_WORK_ORDER = "useInWorkOrder"
    const val IS_DEFAULT = "isDefault"
    const val IS_VISIBLE_TO_RESIDENT = "isVisibleToResident"

    /**
     * The stored number starts at 1, while the ordinal starts at 0. For example, UNIT has category
     * 1 but ordinal 0. Compare or persist category, never ordinal.
     */
    enum class SearchDataCategory(val category: Int) {
        UNIT(1),
        LOCATION(2),
        CATEGORY(3),
        PROBLEM(4),
        PRIORITY(5),
        PROPERTY(6)
    }

    /**
     * The same numbering rule applies here: LOCATION is type 1 at ordinal 0, and PROBLEM is type 2
     * at ordinal 1.
     */
    enum class EventLocationProblemList(val type: Int) {
        LOCATION(1), PROBLEM(2)
    }

    /**
     * Carries no value, so only the name or ordinal identifies an entry. Adding entries before
     * existing ones shifts the ordinals.
     */
    enum class ListingMessageType {
        NO_ITEMS,
        NO_RESULT
    }

    //region Preference KeyCloak
    const val KEY_IS_USER_LOGGED_IN = "KEY_IS_USER_LOGGED_IN"
    /**
     * These preference key values equal their constant names. Changing a value loses the login
     * state already stored under the old key.
     */
    const val KEY_USER_NAME = "KEY_USER_NAME"
    const val KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN"
    const val KEY_SUB_DO_MAIN = "KEY_SUB_DO_MAIN"
    const val KEY_CLOUD_DOMAIN = "KEY_CLOUD_DOMAIN"
    //endregion

    //region Actions Constants
    const val AP_CODE = "ApCode"
    /**
     * PROPERTY holds "Property", the same text as TABLE_PROPERTY. OTHER is the only value here
     * that starts with a lowercase letter.
     */
    const val ASSET = "Asset"
    const val ASSET_LOCATION = "AssetLocation"
    const val FIXED_ASSET = "FixedAsset"
    const val PROPERTY = "Property"
    const val MATERIAL_CATEGORY = "MaterialCategory"
    const val OTHER = "other"
    //endregion

    //region Key Constants
    const val MODEL_PROPERTY_ID = "modelProperty_id"
    const val DATA_LIST = "dataList"
    /**
     * A single comma with no surrounding space. Anything split on this separator keeps any spaces
     * the joined values carried.
     */
    const val COMMA_SEPARATOR = ","
    const val LAST_SYNC_ON = "lastSyncOn"
    const val CID = "cid"
    /**
     * The date-format getters below compare the stored locale exactly with these two underscore
     * forms. Any other stored text, such as "en" or "en-US", falls through to their else branch.
     */
    const val LOCAL_EN_US = "en_US"
    const val LOCAL_ES_US = "es_US"
    const val COMPANY_NAME = "companyName"
    const val IS_PUBLISHED = "isPublished"
    const val ORIGIN_ID = "originId"
    const val OBJ_PROPERTY = "objProperty"
    const val OBJ_WORK_ORDER = "objWorkOrder"
    const val IS_ENTRY_NOTE = "isEntryNote"
    const val IS_ASSET_AVAILABLE = "isAssetAvailable"
    const val EMAIL = "email"
    const val NAME = "name"
    const val NAME_FIRST = "nameFirst"
    const val NAME_FULL = "nameFull"
    const val NAME_LAST = "nameLast"
    const val USER_NAME = "userName"
    const val URL = "url"
    const val BODY = "body"
    const val VALUE = "value"
    const val STATE = "state"
    const val POSITION = "position"
    const val PREFERENCE = "preference"
    const val DATA_TYPE = "dataType"
    const val DATE_TYPE_VALUE = "DATE_TYPE_VALUE"
    const val LIST_ITEM_POSITION = "listItemPosition"
    const val IS_SELECTED = "isSelected"
    const val IS_DELETED = "isDeleted"
    const val IS_DISABLE = "isDisable"
    const val IS_DISABLED = "isDisabled"
    /**
     * Checkbox state is carried as the strings "1" and "0", not as Boolean values. Comparisons
     * must use these strings.
     */
    const val CHECKBOX_SELECTED_VALUE = "1"
    const val CHECKBOX_UNSELECTED_VALUE = "0"
    const val TOTAL_CACHED_REMAINING = "totalCachedRemaining"
    //endregion

    const val PROPERTY_UNIT_ID = "propertyUnitId"
    const val LEASE_ID = "leaseId"
    const val FUTURE_LEASE_ID = "futureLeaseId"
    const val UNIT_MEASURE = "unitMeasure"
    const val ASSET_ID = "assetId"
    const val ASSET_TYPE_ID = "assetTypeId"
    const val ASSET_LOCATION_NAME = "assetLocationName"
    const val ASSET_LOCATION_AP_CODE__PROPERTY_ID = "assetLocationApCodePropertyId"
    const val IS_DEFAULT_ASSERT_LOCATION = "isDefaultAssetLocation"
    const val PLACED_IN_SERVICE_ON = "placedInServiceOn"
    const val RETIRED_ON_DATE = "retiredOnDate"
    const val SERIAL_NO = "serialNumber"
    const val MAINTENANCE_LOCATION_ID = "maintenanceLocationId"
    const val CUSTOMER_ID = "customerId"
    const val MAINTENANCE_PROBLEM_ID = "maintenanceProblemId"
    const val CODE = "code"
    const val COMPANY_LOCATION_ID = "companyLocationId"
    const val COMPANY_LOCATION_PROPERTY_ID = "companyLocationPropertyId"
    const val COMPANY_EMPLOYEE_ID = "companyEmployeeId"
    const val COMPANY_ACTION_ID = "companyActionId"
    const val COMPANY_CATEGORY_ID = "companyCategoryId"
    const val COMPANY_PRIORITY_ID = "companyPriorityId"
    const val COMPANY_PRIORITY_PROPERTY_ID = "companyPriorityPropertyId"
    const val COMPANY_PROBLEM_ID = "companyProblemId"
    const val COMPANY_PROBLEM_PROPERTY_ID = "companyProblemPropertyId"
    const val COMPANY_STATUS_ID = "companyStatusId"
    const val COMPANY_STATUS_PROPERTY_ID = "companyStatusPropertyId"
    const val MOVE_IN_DATE = "moveInDate"
    const val PERMISSION = "permission"
    const val RESIDENT_INFO = "residentInfo"
    /**
     * These status words are lowercase text, and ON_HOLD contains a space. A match needs this
     * exact text.
     */
    const val CANCELLED = "cancelled"
    const val ON_HOLD = "on hold"
    const val COMPLETE = "complete"
    const val AP_CODE_NAME = "apCodeName"
    const val AP_CODE_CATEGORY_ID = "apCodeCategoryId"
    const val AP_CODE_CATEGORY_PROPERTY_ID = "apCodeCategoryPropertyId"
    const val AP_CODE_ID = "apCodeId"
    const val AP_CODE_PROPERTY_ID = "apCodePropertyId"
    const val ITEM_GL_ACCOUNT_ID = "itemGlAccountId"
    const val ITEM_NUMBER = "itemNumber"
    const val GL_ACCOUNT_NUMBER = "glAccountNumber"
    const val QUANTITY_ON_HAND = "quantityOnHand"
    const val ASSIGNED_TO_USER_ID = "assignedToUserId"
    const val NOTE_ID = "noteId"
    const val NOTE = "note"
    const val NOTE_CREATED_BY = "noteCreatedBy"
    const val NOTE_CREATED_ON = "noteCreatedOn"
    const val REGION_NAME = "regionName"

    const val INCLUDE_IN_INSPECTION = "includeInInspection"
    const val INCLUDE_IN_MAINTENANCE_REQUEST = "includeInMaintenanceRequest"
    const val TIME_ZONE_ABBR = "timeZoneAbbr"
    const val TIME_ZONE_NAME = "timeZoneName"
    const val GMT_OFFSET = "gmtOffset"
    const val IS_DAYLIGHT_SAVINGS = "isDaylightSavings"

    const val MODIFICATION_DATE = "modificationDate"

    //region Attachment Keys
    const val ATTACHMENT_URI = "attachmentUri"
    const val ATTACHMENT_VISIBLE_TO_RESIDENT = "attachmentVisibleToResident"
    const val FILE_ASSOCIATION_ID = "fileAssociationId"
    const val FILE_NAME = "fileName"
    const val FILE_NOTE = "fileNote"
    /**
     * The value "isAttachmentUploadedToServer" does not match the constant name. Code reads and
     * writes whatever field the value names.
     */
    const val IS_CAMERA_ATTACHMENT = "isAttachmentUploadedToServer"
    const val IS_PHOTO_ATTACHED = "isPhotoAttached"
    //endregion

    //region Labor Keys
    const val LABOR_ID = "laborId"
    /**
     * The spellings are mixed: "labourDate" and "labourStartTimeStamp" against
     * "laborEndTimeStamp". Each key must be used exactly as written.
     */
    const val LABOR_DATE = "labourDate"
    const val LABOR_START_TIME_STAMP = "labourStartTimeStamp"
    const val LABOR_END_TIME_STAMP = "laborEndTimeStamp"
    const val EXPENSE_HISTORY_ID = "expenseHistoryId"
    /**
     * Fixed sentences rather than field keys; they are sent or shown as text.
     */
    const val API_LABOR_NEW = "Added from Application"
    const val API_LABOR_UPDATE = "Updated from Application"
    //endregion

    //region History Event Keys
    const val EVENT_BY = "eventBy"
    /**
     * EVENT_CATEGORY holds "eventCategoryId", so it names the id field, not a category name.
     */
    const val EVENT_CATEGORY = "eventCategoryId"
    const val EVENT_DATE = "eventDate"
    const val EVENT_SUB_TYPE_ID = "eventSubTypeId"
    const val EVENT_TITLE = "eventTitle"
    const val EVENT_TYPE_NAME = "eventTypeName"
    //endregion

    //region Resident and Unit Keys
    const val RESIDENT_EMAIL = "residentEmail"
    /**
     * Holds "profileImageURL", with URL in uppercase. The match is case-sensitive.
     */
    const val RESIDENT_IMAGE_URL = "profileImageURL"
    const val RESIDENT_NAME = "residentName"
    const val RESIDENT_PHONE = "residentPhone"
    const val IS_PAST_RESIDENT = "isPastResident"
    const val UNIT_INFO_CUSTOMER_ID = "unitInfoCustomerId"
    const val UNIT_INFO_LEASE_ID = "unitInfoLeaseId"
    const val UNIT_NUMBER = "unitNumber"
    const val UNIT_NUMBER_CACHE = "unitNumberCache"
    const val UNIT_SPACE_ID = "unitSpaceId"
    const val SPACE_NUMBER = "spaceNumber"
    const val BUILDING_ID = "buildingId"
    const val BUILDING_NAME_AND_UNIT_NUMBER = "buildingNameAndUnitNumber"
    //endregion

    //region Pet Info Keys
    const val PET_INFO = "petInfo"
    /**
     * PET_ID holds "id" and PET_NAME holds "name", the same text as ID and NAME. They differ only
     * in which object they are read from.
     */
    const val PET_ID = "id"
    const val PET_ID_CUSTOMER_PROPERTY_ID = "idcustomerPropertyId"
    const val PET_NAME = "name"
    const val PET_TYPE = "type"
    const val PET_BREED = "breed"
    const val PET_WEIGHT = "weight"
    //endregion

    //region Property and User Keys
    const val PROPERTIES = "Properties"
    /**
     * These values are PascalCase, while the rest of this region is camelCase.
     */
    const val PROPERTY_NAME = "propertyName"
    const val CURRENT_PROPERTIES = "CurrentProperties"
    const val CURRENT_PROPERTY_ID = "CurrentPropertyId"
    const val CURRENT_PROPERTY_IS_INTEGRATED = "CurrentPropertyIsIntegrated"
    const val CURRENT_PROPERTY_HAVING_INSPECTION_PERMISSION =
        "CurrentPropertyHavingInspectionPermission"
    const val IS_CURRENT_PROPERTY = "isCurrentProperty"
    const val IS_INTEGRATED = "isIntegrated"
    const val IS_FOR_UN_SYNC_PROPERTY = "isForUnSyncProperty"
    const val IS_SINGLE_PROPERTY_ASSIGNED = "isSinglePropertyAssigned"
    const val LOGGED_IN_USER_COMPANY_EMPLOYEE_ID = "loggedInUserCompanyEmployeeId"
    const val LOGGED_IN_USER_USER_ID = "loggedInUserUserId"
    /**
     * The date-format getters read the locale from this preference key. Its stored value selects
     * the pattern.
     */
    const val USER_PREFERRED_LOCALE = "userPreferredLocale"
    const val LOCALE_CODE = "localeCode"
    const val LANGUAGE_NAME = "languageName"
    //endregion

    //region Device Keys
    const val DEVICE_ID = "device_id"
    const val DEVICE_ID_PROPERTY_ID = "deviceIdPropertyId"
    const val DEVICE_NAME = "device_name"
    const val DEVICE_TOKEN = "deviceToken"
    //endregion

    //region Crashlytics Keys
    const val CRASHLYTICS_CLIENT_ID = "Client Id"
    const val CRASHLYTICS_CLIENT_USER_ID = "Client User Id"
    const val CRASHLYTICS_PROPERTY_ID = "Property Id"
    const val CRASHLYTICS_USER_NAME = "User Name"
    //endregion

    //current filter Constants
    const val REQUEST_TYPE_SERVICE_REQUEST = 2
    /**
     * Request type ids for this filter, put together with the ones further down: make ready is 1,
     * service request is 2, recurring is 3 and feature upgrade is 4.
     */
    const val REQUEST_TYPE_MAKE_READY = 1
    /**
     * Key names for the filter's start and end times, given in milliseconds.
     */
    const val START_DATE_TIME_IN_MILLS = "START_DATE_TIME_IN_MILLS"
    const val END_DATE_TIME_IN_MILLS = "END_DATE_TIME_IN_MILLS"

    const val IS_ANSWERED = "isAnswered"
    const val STATUS = "status"
    const val PARSING_STATUS = "parsingStatus"

    const val NOTIFICATION_DETAILS = "notificationDetails"
    /**
     * The channel name and id values contain spaces. They are passed as given.
     */
    const val MY_TASK_NOTIFICATION_CHANNEL_NAME = "Entrata Facilities"
    const val PUSH_NOTIFICATION_CHANNEL_ID = "Entrata Push Notification"
    const val PUSH_NOTIFICATION_CHANNEL_NAME = "Push Notification"
    /**
     * The value 104 is also used by ATTACHMENT_ADDED. The two serve different purposes and are not
     * compared with each other.
     */
    const val BADGE_NOTIFIATION_ID = 104

    const val PUSH_NOTIFICATION_MESSAGE_OBJ = "PushNotificationMessage"

    //region Deep Link and Notification Keys
    const val PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION = "PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION"
    const val MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION =
        "MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION"
    const val INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION = "INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION"
    //endregion

    //region ArrayList Keys
    const val OBJ_CATEGORY = "objCategory"
    const val OBJ_CATEGORIES = "objCategories"
    const val OBJ_PRIORITY = "objPriority"
    const val OBJ_PRIORITY_TYPE = "objPriorityType"
    const val OBJ_REQUEST_TYPE = "objRequestType"
    const val OBJ_STATUS = "objStatus"
    const val OBJ_PROBLEM = "objProblem"
    const val OBJ_ASSIGNED_USER = "objAssignedUser"
    const val OBJ_INSPECTED_BY = "objInspectedBy"
    const val OBJ_ACTION = "objAction"
    const val OBJ_ASSET_LOCATION = "assetLocation"
    const val OBJ_INSPECTION = "objInspection"
    const val OBJ_INSPECTION_LOCATION = "objInspectionLocation"
    const val OBJ_INSPECTION_PROBLEM = "ObjInspectionProblem"
    const val OBJ_INSPECTION_TYPE = "objInspectionType"
    const val OBJ_MATERIAL_CATEGORY = "objMaterialCategoryId"
    const val OBJ_PARENT_WORK_ORDER = "objParentWorkOrder"
    const val OBJ_RESIDENT = "objResident"
    const val OBJ_UNIT_INFO = "objUnitInfo"
    const val OBJ_USER = "objUser"
    const val ACTION_LIST = "action_List"
    const val OBJ_AP_CODE = "objApCode"
    const val OBJ_LABORS = "objLabors"
    /**
     * Contains spaces. It is a fixed text key, not a camelCase field.
     */
    const val UPDATED_ACTION_LIST = "Updated Action List"
    const val PROBLEMS = "problems"
    const val MATERIALS = "materials"
    const val ACTIONS = "actions"
    const val ACTION_ID = "actionId"
    const val HISTORIES = "histories"
    const val HISTORY_ID = "historyId"
    const val SUB_TASK_TITLE = "SubTask"
    const val HISTORY_TITLE = "History"
    /**
     * EXPENSE_HISTORY_TITLE holds "LABOR" in uppercase, while the other two titles use mixed case.
     */
    const val EXPENSE_HISTORY_TITLE = "LABOR"
    const val CUSTOMER_PROPERTY_ID = "customerPropertyId"
    const val ATTACHMENTS = "attachments"
    const val TITLE = "title"
    const val EXPENSE_HISTORIES = "expenseHistories"
    const val LABORS = "labors"
    const val UN_PARSED_MATERIALS = "unParsedMaterials"
    const val UN_PARSED_NOTES = "unParsedNotes"
    const val UN_PARSED_ATTACHMENTS = "unParsedAttachments"
    const val UN_PARSED_HISTORIES = "unParsedHistories"
    const val SELECTED_OBJECT = "object"

    const val DISPLAY_PAST_DUE_INSPECTIONS_IN_DEFAULT_SEARCH = "DISPLAY_PAST_DUE_INSPECTIONS_IN_DEFAULT_SEARCH"
    //endregion

    //region Broadcast Receiver Filter Intents
    //region KeyBoard Events BroadCast Related Constants
    const val KEYBOARD_CLOSED = "KEYBOARD_CLOSED"
    //endregion

    const val INSPECTIONS_SORTING = "inspectionsSorting"
    /**
     * Sort-preference keys, kept separately for each list.
     */
    const val WORK_ORDERS_SORTING = "workOrdersSorting"
    const val MY_TASKS_SORTING = "myTasksSorting"

    /**
     * An Int code, not a string action, so it is compared by number.
     */
    const val LAST_SYNC_ON_DONE = 10

    /**
     * The newline sits between two spaces, so the text shows on two lines and the second line
     * starts with a space.
     */
    const val ADD_ATTACHMENT_TITLE = "Add \n Attachment"

    /**
     * Broadcast action strings. The sender and the receiver must use the same constant, and any
     * change in the text stops the receiver from matching.
     */
    const val SHOW_CIRCULAR_PROGRESS_BAR = "Show Circular Progress Bar"
    const val DISMISS_CIRCULAR_PROGRESS_BAR = "Dismiss Circular Progress Bar"

    const val UPDATE_WORK_ORDER_AFTER_CHANGE_STATUS = "Update Work Order After Change Status"
    const val UPDATE_SUB_TASK_WORK_ORDER_AFTER_CHANGE_STATUS = "Update SubTask Work Order After Change Status"
    const val UPDATE_MY_TASK_WORK_ORDER_AFTER_CHANGE_STATUS = "Update MyTask Work Order After Change Status"
    const val SINGLE_WORK_ORDER_SYNC_DONE = "Single Work Order Sync Done"
    const val SINGLE_SUB_TASK_WORK_ORDER_SYNC_DONE = "Single SubTask Work Order Sync Done"

    /**
     * The "Online_" and "Offline_" prefixes are the only difference from otherwise similar action
     * strings.
     */
    const val ONLINE_WORK_ORDER_STATUS_CHANGE_FAIL = "Online_Work Order Status Change Fail"
    const val ONLINE_WORK_ORDER_STATUS_CHANGE_SUCCESS = "Online_Work Order Status Change Success"

    const val OFFLINE_WORK_ORDER_STATUS_CHANGE_SUCCESS = "Offline_Work Order Status Change Success"


    const val SINGLE_INSPECTION_SYNC_DONE = "Single Inspection Sync Done"

    //endregion

    //region Shared Preference Keys
    const val COLUMN_USER_PREFERENCE_KEY = "UserPreferenceKey"
    /**
     * Column keys for stored user preferences: one for the key, one for the value, and one tagging
     * the tab a preference belongs to.
     */
    const val COLUMN_USER_PREFERENCE_VALUE = "UserPreferenceValue"

    const val COLUMN_USER_PREFERENCE_FOR_TAB = "UserPreferenceForTab"
    const val PREFERENCE_FOR_TAB = "PreferenceForTab"
    //endregion

    //region Activity Codes
    const val GET_SELECTED_OBJECT = 100
    //endregion

    //region Request Codes
    const val EDIT_ATTACHMENT = 101
    /**
     * Request and result codes 101 to 107, with PROPERTIES_FILTER_REQUEST_CODE at 1. Within this
     * region they are all distinct, so they can be told apart in one result callback.
     */
    const val ATTACHMENT_DELETED = 102
    const val ADD_ATTACHMENT = 103
    const val ATTACHMENT_ADDED = 104

    const val GALLERY_IMAGE_CAPTURE = 105
    const val CAMERA_IMAGE_CAPTURE = 106
    const val PROPERTIES_FILTER_REQUEST_CODE = 1
    const val REQUEST_EDIT_NOTE = 107
    //endregion

    //region Request Types
    const val UNIT_TYPE_ID = 2
    const val PROPERTY_TYPE_ID = 1
    const val REQUEST_TYPE_FEATURE_UPGRADE = 4
    const val REQUEST_TYPE_RECURRING = 3
    const val MAINTENANCE_LOCATION_TYPE_ID = "maintenanceLocationTypeId"
    //endregion

    //region Menu Item Position
    const val WORK_ORDER = 1
    /**
     * Menu positions: 1 for work order and 2 for sub task.
     */
    const val SUB_TASK = 2
    //endregion

    //region Leased Status Types
    const val NOTICE_RENTED = 5
    /**
     * Lease status ids compared by number. They are not contiguous: 3, 5 and 9.
     */
    const val OCCUPIED_NO_NOTICE = 3
    const val NOTICE_UN_RENTED = 9
    //endregion

    //region Messages
    const val USER_NOT_AUTHORISED_TO_PERFORM_ACTION =
        "You are not authorized to perform this action."
    //endregion

    //region Camera Capture Constants
    const val GALLERY_DIRECTORY_NAME = "EF_Camera"
    /**
     * Extra keys for passing a captured image's path, URI and request id between screens.
     */
    const val IMAGE_ABSOLUTE_PATH = "imageAbsolutePath"
    const val IMAGE_URI = "uri"
    const val IMAGE_CAPTURE_REQUEST_ID = "imageCaptureRequestId"

    //endregion

    //region Heading Space
    const val MIN_SCREEN_HEADER_SPACE_720 = 30
    /**
     * Header spacing pairs: one MIN/MAX pair for the 720 case and one default pair. The tablet
     * thresholds are stored as Strings ("600" and "720"), so they compare as text, not numbers.
     */
    const val MAX_SCREEN_HEADER_SPACE_720 = 63
    const val MIN_SCREEN_HEADER_SPACE = 20
    const val MAX_SCREEN_HEADER_SPACE = 42
    const val SEVEN_INCH_TABLET_600 = "600"
    const val TEN_INCH_TABLET_720 = "720"
    //endregion

    //region Constants for checking state of application on device battery optimisation screen
    const val ALL_APP_PARSING_IS_COMPLETED_PROPERLY = "ALL_APP_PARSING_IS_COMPLETED_PROPERLY"
    const val CLOSE_PROGRESS_BAR = "CloseProgressBar"
    const val MULTIPLE_ACTION_SCREEN_NAME = "Multiple Action From"
    /**
     * Preference-style keys whose value equals the constant name. The values in this region mix
     * that style with spaced sentences and snake_case.
     */
    const val USE_ITEM_CATALOG = "USE_ITEM_CATALOG"
    const val MULTI_ACTIONS_FROM_PROBLEM_FAIL_SCREEN = "Inspection Problem Fail"
    const val MULTI_ACTIONS_FROM_PROBLEM_FAIL_DETAILS_SCREEN = "Inspection Problem Fail Details"
    const val USE_CATEGORY_PROBLEM_ACTION = "USE_CATEGORY_PROBLEM_ACTION"
    const val SETTING_SCREEN_CLOSED = "SettingScreenClosed"
    const val SETTING_DIALOG_CALLING_ACTIVITY_NAME = "callingActivityName"
    const val CLOSE_PROGRESS_BAR_AND_REFRESH_UI = "CloseProgressBarAndRefreshUi"
    const val CLOSE_APP_ON_LOGOUT_AND_SHOW_LOGIN_SCREEN = "close_app_on_logout_and_show_login_screen"
    const val USER_DOES_NOT_HAVE_PERMISSION_TO_PROPERTIES = "user_does_not_have_permission_to_properties"
    const val CLOSE_PROGRESS_BAR_FOR_PUSH_NOTIFICATION = "close_progress_bar_for_push_notification"
    const val INTERNET_CONNECTED = "Internet Connected"
    const val INTERNET_DIS_CONNECTED = "Internet Disconnected"
    const val ALL_APIS_RESPONSE_ARE_DONE = "all_apis_response_are_done"
    const val CHECK_RUNNING_LABOR_AFTER_SYNC_COMPLETE = "Check Running Labor After Sync Complete"
    const val SWIPE_REFRESH_WORK_DONE = "swipe_refresh_work_done"
    const val CLOSE_PROGRESS_BAR_WITH_SUCCESS = "CloseProgressBarWithSuccess"
    //endregion

    //region Menu Status Array Corresponding Values
    const val STATUS_NAME = "statusName"
    /**
     * Keys for reading the entries of a status menu: its name, its id, and whether it is the
     * default closed status.
     */
    const val STATUS_ID = "statusId"
    const val IS_DEFAULT_CLOSED = "isDefaultClosed"
    //endregion

    //region Sync Work Order
    const val SYNC_TYPE = "syncType"
    /**
     * Last-sync timestamp keys in milliseconds, one for each sync area. They are snake_case and
     * kept separate, so each area tracks its own time.
     */
    const val WORK_ORDER_LAST_SYNC_ON_TIME_IN_MILLS = "work_order_last_sync_on_time_in_mills"
    //endregion

    //region Sync Manual Inspections
    const val INSPECTIONS_LAST_SYNC_ON_TIME_IN_MILLS = "inspections_last_sync_on_time_in_mills"
    //endregion

    //region Sync Residents and Units
    const val PICK_LISTS_LAST_SYNC_ON_TIME_IN_MILLS = "pick_lists_last_sync_on_time_in_mills"
    const val RESIDENTS_AND_UNIT_LAST_SYNC_ON_TIME_IN_MILLS =
        "residents_and_unit_last_sync_on_time_in_mills"
    //endregion

    //region Keys for Login Activity
    const val HAS_VIEWED_WALKTHROUGH_SCREENS = "hasViewedWalkthroughScreens"
    /**
     * An Int request code, compared by number. It is distinct from the other codes in this object.
     */
    const val WALK_THROUGH_RESULT_INTENT = 12345
    //endregion


    //region Http Request Parameter Keys
    const val DATE_ASSERT_LOCATION = "date"
    //endregion

    //region Sub Task Constants
    const val SUB_TASK_ADDED = 12
    //endregion

    //region Work Order Sub Task Events
    const val WORK_ORDER_UPDATED = 11
    /**
     * A string event name, while WORK_ORDER_UPDATED and SUB_TASK_ADDED are Int codes.
     */
    const val SUBTASK_DELETED = "SUBTASK_DELETED"
    //endregion

    //region Last Sync Constants
    const val LAST_SYNC_TIMESTAMP = "lastSyncTimestamp"
    //endregion

    const val FOR_COMPLETION_OF_ALL_TABS_COUNT_INCREMENTED = 1
    /**
     * Tab-event codes 1 to 3, compared by number.
     */
    const val REFRESH_WORK_ORDERS_ON_DASHBOARD_TABS = 2
    const val REFRESH_INSPECTIONS_ON_DASHBOARD_TABS = 3

    /**
     * Two separate keys with similar names. One names a combined unit and unit-space id; the other
     * names a unit id paired with a unit-space id.
     */
    const val PROPERTY_UNIT_UNIT_SPACE_ID = "PropertyUnitUnitSpaceId"

    const val PROPERTY_UNIT_ID_AND_UNIT_SPACE_ID = "PropertyUnitIdAndUnitSpaceId"
    /**
     * Stored value 1 is RESIDENT and 2 is UNIT, while their ordinals are 0 and 1. Map through
     * value.
     */
    enum class AttachTo constructor(val value: Int) {
        RESIDENT(1), UNIT(2)
    }

    /**
     * The values are the strings "1", "2" and "3", not Ints, so parsing or comparison must use
     * string form.
     */
    enum class PermissionToEnter constructor(val value: String) {
        MANDATORY("1"), HIDE("2"), REQUIRE_RESPONSE("3")
    }

    //region Enum Keys
    enum class CallingActivity {
        /**
         * Carries no value, so callers identify an entry by name or ordinal.
         */
        PROFILE, PROPERTY_SELECT, CONTACT, HELP, FIRST_TIME, DASHBOARD, ALL_OPTIONS, FEEDBACK, ABOUT, SETTINGS
    }
    //endregion

    enum class WorkOrderOrigin(val originId: Int) {
        /**
         * Origin ids are not contiguous and not in order. The first entry has originId 1 but
         * ordinal 0, and the last has ordinal 7 with a five-digit id. Look entries up by originId.
         */
        ENTRATA_CORE(1),
        RESIDENT_PORTAL(3),
        LEASING_CENTER(46),
        INTEGRATION(14),
        SITE_TABLET(34),
        INSPECTION_MANAGER(56),
        API_SERVICES(7),
        ENTRATA_FACILITIES_APP(21981)
    }

    /**
     * A two-state flag with no stored value.
     */
    enum class AppStatus { KILLED, RUNNING }

    /**
     * Tags what started an API call, so shared handlers can tell the cases apart.
     */
    enum class ApiCallType {
        PROPERTY_SELECTION, MANUAL_SYNC, LAST_SYNC_ON, CREATE_WORK_ORDER
    }

    //region Updated Values after login handling
    const val SHOW_ALERT_DIALOG = "SHOW_ALERT_DIALOG"
    //endregion

    //region Location Type
    const val LOCATION_TYPE = "locationType"
    //endregion

    //region Static code variables
    const val SORT_WORK_ORDER_BY_CREATION_DATE = "SORT_WORK_ORDER_BY_CREATION_DATE"
    //endregion

    const val SLASH_SEPARATOR = "//"
    /**
     * SLASH_SEPARATOR holds two slash characters, not one.
     */
    const val SPACE_SEPARATOR = " "
    /**
     * The attachment limit is 3.
     */
    const val MAX_ATTACHMENT_COUNT = 3

    //region Alpha Preference Keys
    const val IS_FORCE_UPDATE_REQUIRED = "SettingScreenClosed"
    /**
     * Keys for update-prompt state. IS_FORCE_UPDATE_REQUIRED holds the same text as
     * SETTING_SCREEN_CLOSED.
     */
    const val OLD_VERSION_WHEN_UPDATE_DIALOG_IS_SHOWN = "oldVersionWhenUpdateDialogIsShown"
    //endregion

    //region Loader Types
    enum class LoaderType {
        /**
         * Loader colour choice with no stored value.
         */
        WHITE, RED
    }
    //endregion

    //region Date time formats
    val MM_DD_YYYY_HH_MM: String get() {
        // Reads Prefs on every access. When nothing is stored, the default "en" equals neither
        // "en_US" nor "es_US", so the else branch runs and returns the day-first pattern.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                // HH is 24-hour time. For example, 2:07 in the afternoon on day 5 of month 3
                // renders as "03/05/…" followed by "14:07".
                return "MM/dd/yyyy HH:mm"
            }
            LOCAL_ES_US -> {
                // Year first, then month and day, all with 24-hour time.
                return "yyyy/MM/dd HH:mm"
            }
            else -> {
                // The default pattern for any locale other than the two compared above: day first,
                // then month.
                return "dd/MM/yyyy HH:mm"
            }

        }
    }

    val MM_DD_YYYY_HH_MM_AA: String get() {
        // Uses hh, which is 12-hour time, followed by an AM/PM marker. Only the else branch puts "
        // - " between the date and the time.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MM/dd/yyyy hh:mm aa"
            }
            LOCAL_ES_US -> {
                return "yyyy/MM/dd hh:mm aa"
            }
            else -> {
                return "dd/MM/yyyy - hh:mm aa"
            }

        }
    }

    val MM_DD_YYYY_HH_MM_AA_DASH: String get() {
        // Like the previous getter, except that all three branches put " - " between the date and
        // the time.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MM/dd/yyyy - hh:mm a"
            }
            LOCAL_ES_US -> {
                return "yyyy/MM/dd - hh:mm a"
            }
            else -> {
                return "dd/MM/yyyy - hh:mm a"
            }

        }
    }

    val MM_DD_YY: String get() {
        // Returns a four-digit year in every branch. The else branch is month-first, unlike
        // MM_DD_YYYY, which is day-first there.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MM/dd/yyyy"
            }
            LOCAL_ES_US -> {
                return "yyyy/MM/dd"
            }
            else -> {
                return "MM/dd/yyyy"
            }

        }
    }

    val MM_DD_YYYY: String get() {
        // Date only. The else branch returns day-first.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MM/dd/yyyy"
            }
            LOCAL_ES_US -> {
                return "yyyy/MM/dd"
            }
            else -> {
                return "dd/MM/yyyy"
            }

        }
    }


    val MMM_DD_YYYY: String get() {
        // MMM gives the abbreviated month name. Its language depends on the formatter that uses
        // the pattern.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MMM dd, yyyy"
            }
            LOCAL_ES_US -> {
                return "yyyy MMM, dd"
            }
            else -> {
                return "dd MMM, yyyy"
            }

        }
    }

    val MM_DD_YYYY_DASH_HH_MM: String get() {
        // 24-hour time with " - " between the date and the time in all three branches.
        when (Prefs.getString(EFConstants.USER_PREFERRED_LOCALE, "en")) {
            LOCAL_EN_US -> {
                return "MM/dd/yyyy - HH:mm"
            }
            LOCAL_ES_US -> {
                return "yyyy/MM/dd - HH:mm"
            }
            else -> {
                return "dd/MM/yyyy - HH:mm"
            }

        }
    }
    //endregion


}
