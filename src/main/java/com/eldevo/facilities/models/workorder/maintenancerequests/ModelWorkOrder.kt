/*
 * Holds one maintenance request (work order) in three forms: a row of the ORMLite table
 * MaintenanceRequest, an object filled from JSON by Gson, and a Parcelable passed between Android
 * components. Related picklist, user, unit, property and parent objects are stored as foreign
 * columns that ORMLite loads with the row. Child materials, attachments, notes, history and
 * subtasks come back as foreign collections. Raw JSON arrays from the API sit in unstored
 * JsonArray fields, while the string columns keep unparsed JSON text. The parcel constructor and
 * writeToParcel must handle the same fields in the same order. The computed flags classify the
 * request by its type id, status, unit and resident.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.workorder.picklist.LocationType
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.utils.toWellFormattedDate
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.util.ArrayList

/**
 * ORMLite and Gson both build instances through the no-argument primary constructor and then set
 * fields, so that constructor has to stay.
 */
@DatabaseTable(tableName = "MaintenanceRequest")
class ModelWorkOrder() : Parcelable {

    /**
     * ModelWorkOrder table fields
     */
    @DatabaseField(id = true, columnName = "maintenanceRequestId")
    var maintenanceRequestId = 0

    /**
     * A positive parent id marks a subtask. For example, parent id 0 gives false and 57 gives
     * true.
     */
    val isSubTask: Boolean get() {
        return parentMaintenanceRequestId > 0
    }

    var propertyId = 0

    var maintenanceStatusId = 0

    /**
     * ORMLite stores only the status id in objStatus and loads the full status object whenever
     * this row is queried; isWorkOrderCompleted reads its statusTypeId.
     */
    @DatabaseField(columnName = "objStatus", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderStatus: ModelWorkOrderStatus? = null

    @SerializedName("maintenancePriorityTypeId")
    @DatabaseField(columnName = "maintenancePriorityTypeId")
    var maintenancePriorityTypeId = 0

    /**
     * This has no column, unlike maintenancePriorityTypeId above, so only JSON and the parcel
     * carry it.
     */
    @SerializedName("maintenancePriorityId")
    var maintenancePriorityId = 0

    @DatabaseField(columnName = "objPriority", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderPriority: ModelWorkOrderPriority? = null

    /**
     * The JSON key maintenanceRequestTypeId maps onto this field. Its values 1, 2 and 3 drive
     * isMakeReady, isServiceRequest and isServiceRequestOrRecurring.
     */
    @SerializedName("maintenanceRequestTypeId")
    @DatabaseField(columnName = "maintenanceRequestTypeId")
    var requestTypeId = 0

    @DatabaseField(columnName = "parentMaintenanceRequestId")
    var parentMaintenanceRequestId = 0

    var maintenanceLocationId = 0

    @DatabaseField(columnName = "objLocation", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderLocation: ModelWorkOrderLocation? = null

    var maintenanceCategoryId = 0

    @DatabaseField(columnName = "objCategories", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderCategory: ModelWorkOrderCategory? = null

    var maintenanceProblemId = 0

    @DatabaseField(columnName = "objProblem", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderProblem: ModelWorkOrderProblem? = null

    var companyEmployeeId: Int = 0

    @DatabaseField(columnName = "objAssignedUser", foreign = true, foreignAutoRefresh = true)
    var modelAssignedToUser: ModelAssignedToUser? = null

    @DatabaseField(columnName = "objUser", foreign = true, foreignAutoRefresh = true)
    var modelUser: ModelUser? = null

    @DatabaseField(columnName = "objUnitInfo", foreign = true, foreignAutoRefresh = true)
    var modelUnitInfo: ModelUnits? = null

    @DatabaseField(columnName = "problemDescription")
    var problemDescription: String = ""

    @DatabaseField(columnName = "entryNote")
    var entryNote: String? = null

    @DatabaseField(columnName = "createdOn")
    var createdOn: Long = 0

    @DatabaseField(columnName = "alarmCode")
    var alarmCode: String = ""

    /**
     * The type is nullable even though the default is an empty string, because the parcel
     * constructor assigns readString directly.
     */
    @DatabaseField(columnName = "permissionToEnter")
    var permissionToEnter: String? = ""

    @DatabaseField(columnName = "dueDate")
    var dueDate: Long = 0

    @DatabaseField(columnName = "respondDateTime")
    var respondDatetime: Long = 0

    /**
     * Three states are possible: true, false or unknown (null). writeValue and readValue keep a
     * null intact across a parcel.
     */
    @DatabaseField(columnName = "isAllowFloatingMaintenanceRequest")
    var isAllowFloatingMaintenanceRequest: Boolean? = null

    var maintenanceActionId = 0

    @DatabaseField(columnName = "objAction", foreign = true, foreignAutoRefresh = true)
    var maintenanceAction: MaintenanceAction? = null

    @DatabaseField(columnName = "isVisibleToResident")
    var isVisibleToResident: Boolean? = null

    @DatabaseField(columnName = "objProperty", foreign = true, foreignAutoRefresh = true)
    var modelProperty: ModelProperty? = null

    var locationType: LocationType? = null

    /**
     * ORMLite fills these collections with rows whose foreign field points back to this work
     * order. The private setter lets callers read them but not replace them.
     */
    @ForeignCollectionField
    var foreignCollectionMaterials: ForeignCollection<ModelWorkOrdersMaterial>? = null
        private set

    @ForeignCollectionField
    var foreignCollectionAttachment: ForeignCollection<ModelAttachment>? = null

    @ForeignCollectionField
    var foreignCollectionNotes: ForeignCollection<ModelWorkOrderNote>? = null
        private set

    @ForeignCollectionField
    var foreignCollectionHistory: ForeignCollection<ModelHistory>? = null
        private set

    /**
     * This holds the work orders whose parentWorkOrder points to this one, which are its subtasks.
     */
    @ForeignCollectionField
    var foreignCollectionParentWorkOrder: ForeignCollection<ModelWorkOrder>? = null
        private set

    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    /**
     * This flag has no column, so it survives a parcel but not a database reload.
     */
    var isAssignedOpened = false

    @DatabaseField(columnName = "scheduledStartDatetime")
    var scheduledStartDatetime: Long = 0

    @DatabaseField(columnName = "scheduledEndDatetime")
    var scheduledEndDatetime: Long = 0

    @DatabaseField(columnName = "isCreatedFromApp")
    var isCreatedFromApp = false

    @DatabaseField(columnName = "originId")
    var originId = 0

    @DatabaseField(columnName = "isDeleted")
    var isDeleted = false

    /**
     * The full parent work order is loaded with the row. The parcel also writes it recursively, so
     * a chain of parents is nested inside the parcel.
     */
    @DatabaseField(columnName = "objParentWorkOrder", foreign = true, foreignAutoRefresh = true)
    var parentWorkOrder: ModelWorkOrder? = null

    @DatabaseField(columnName = "modificationDate")
    var modificationDate: Long = 0

    @DatabaseField(columnName = "completedDate")
    var completedDate: Long = 0

    @DatabaseField(columnName = "maintenanceTemplateId")
    var maintenanceTemplateId = 0

    /**
     * The attachment, history, notes and materials arrays are kept here as raw JSON text to be
     * parsed later. An empty string means nothing is pending.
     */
    @DatabaseField(columnName = "unParsedAttachments")
    var jsonAttachmentApiList: String = ""

    @DatabaseField(columnName = "unParsedHistories")
    var jsonHistoryApiList: String = ""

    @DatabaseField(columnName = "unParsedNotes")
    var jsonNotesApiList: String = ""

    @DatabaseField(columnName = "unParsedMaterials")
    var jsonMaterialsApiList: String = ""

    /**
     * The default of -1 means no customer was supplied. isWorkOrderHasResident only counts values
     * above 0.
     */
    @DatabaseField(columnName = "unitInfoCustomerId")
    var unitInfoCustomerId: Int = -1

    @DatabaseField(columnName = "unitInfoLeaseId")
    var unitInfoLeaseId: Int = -1

    /**
     * Fields that are not stored in the table
     */
    @SerializedName("attachments")
    var attachmentApiList: JsonArray? = null

    @SerializedName("histories")
    var historyApiList: JsonArray? = null

    @SerializedName("notes")
    var notesApiList: JsonArray? = null

    @SerializedName("materials")
    var materialApiList: JsonArray? = null

    @SerializedName("labors")
    var laborsApiList: JsonArray? = null

    @SerializedName("unitInfo")
    var modelAPIUnitInfo: ModelWorkOrderUnitInfo? = null

    /**
     * This list exists only in memory, so it is lost on reload and on parceling.
     */
    var modelAttachments: ArrayList<ModelAttachment> = arrayListOf()

    /**
     * Constructor
     */
    constructor(parcel: Parcel) : this() {
        // Each field is read in exactly the order writeToParcel writes it. Any new field must sit
        // at the same position in both methods, or every later value is read from the wrong slot.
        maintenanceRequestId = parcel.readInt()
        propertyId = parcel.readInt()
        maintenanceStatusId = parcel.readInt()
        modelWorkOrderStatus = parcel.readParcelable(ModelWorkOrderStatus::class.java.classLoader)
        maintenancePriorityTypeId = parcel.readInt()
        maintenancePriorityId = parcel.readInt()
        modelWorkOrderPriority = parcel.readParcelable(ModelWorkOrderPriority::class.java.classLoader)
        requestTypeId = parcel.readInt()
        parentMaintenanceRequestId = parcel.readInt()
        maintenanceLocationId = parcel.readInt()
        modelWorkOrderLocation = parcel.readParcelable(ModelWorkOrderLocation::class.java.classLoader)
        maintenanceCategoryId = parcel.readInt()
        modelWorkOrderCategory = parcel.readParcelable(ModelWorkOrderCategory::class.java.classLoader)
        maintenanceProblemId = parcel.readInt()
        modelWorkOrderProblem = parcel.readParcelable(ModelWorkOrderProblem::class.java.classLoader)
        companyEmployeeId = parcel.readInt()
        modelAssignedToUser = parcel.readParcelable(ModelAssignedToUser::class.java.classLoader)
        modelUnitInfo = parcel.readParcelable(ModelUnits::class.java.classLoader)
        // These properties are non-null and were written non-null, so toString() only turns the
        // String? result into the non-null type.
        problemDescription = parcel.readString().toString()
        alarmCode = parcel.readString().toString()
        permissionToEnter = parcel.readString()
        entryNote = parcel.readString()
        createdOn = parcel.readLong()
        dueDate = parcel.readLong()
        respondDatetime = parcel.readLong()
        isAllowFloatingMaintenanceRequest = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isVisibleToResident = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        modelProperty = parcel.readParcelable(ModelProperty::class.java.classLoader)
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        isNativeChange = parcel.readByte() != 0.toByte()
        isAssignedOpened = parcel.readByte() != 0.toByte()
        scheduledStartDatetime = parcel.readLong()
        jsonAttachmentApiList = parcel.readString().toString()
        jsonHistoryApiList = parcel.readString().toString()
        jsonNotesApiList = parcel.readString().toString()
        jsonMaterialsApiList = parcel.readString().toString()
        unitInfoCustomerId = parcel.readInt()
        unitInfoLeaseId = parcel.readInt()
        isCreatedFromApp = parcel.readByte() != 0.toByte()
        originId = parcel.readInt()
        isDeleted = parcel.readByte() != 0.toByte()
        parentWorkOrder = parcel.readParcelable(ModelWorkOrder::class.java.classLoader)
        modificationDate = parcel.readLong()
        completedDate = parcel.readLong()
        maintenanceActionId = parcel.readInt()
        maintenanceAction = parcel.readParcelable(MaintenanceAction::class.java.classLoader)
        maintenanceTemplateId = parcel.readInt()
    }

    /**
     * This method is used to refresh model from DB.
     */
    fun refresh() {
        // Hands this instance to WorkOrderDao.dao.refresh, which is expected to reload its columns
        // from the stored row with the same maintenanceRequestId.
        WorkOrderDao.dao.refresh(this)
    }

    /**
     * This method is used to check either modelWorkOrder is completed or not.
     */
    val isWorkOrderCompleted: Boolean get() {
        // Statuses with statusTypeId 3 or 4 count as completed, and a missing status gives false.
        // For example, type 4 gives true and type 2 gives false.
        return modelWorkOrderStatus != null && (modelWorkOrderStatus!!.statusTypeId == 3 || modelWorkOrderStatus!!.statusTypeId == 4)
    }

    /**
     * This is always the opposite of isForUnit: with no unit the order belongs to the property as
     * a whole.
     */
    val isPropertyLevelWorkOrder: Boolean get() {
        return modelUnitInfo == null
    }

    val isForUnit: Boolean get() {
        return modelUnitInfo != null
    }

    /**
     * This method is used to check either modelWorkOrder is assigned or not.
     */
    fun isWorkOrderIsNotAssigned(): Boolean {
        // Only the assigned user object is checked, so a non-zero companyEmployeeId alone does not
        // make the order count as assigned.
        return modelAssignedToUser == null
    }

    /**
     * This method is used to check either modelWorkOrder has attachments or not.
     */
    fun isWorkOrderHavingAttachments(): Boolean {
        // Reads the attachment collection loaded by ORMLite, not the in-memory modelAttachments
        // list, and returns false when that collection was never set.
        return foreignCollectionAttachment != null && foreignCollectionAttachment!!.size > 0
    }

    /**
     * This method is used to get workOrder dueDate.
     */
    fun getDueDate(timeZoneName: String, dateFormat: String): String {
        // Formatting is delegated to toWellFormattedDate with the caller's time zone name and
        // pattern. The two getters below work the same way on createdOn and
        // scheduledStartDatetime.
        return dueDate.toWellFormattedDate(timeZoneName, dateFormat)
    }

    /**
     * This method is used to get createdDate.
     */
    fun getCreatedDate(timeZoneName: String, dateFormat: String): String {
        return createdOn.toWellFormattedDate(timeZoneName, dateFormat)
    }

    /**
     * This method is used to get scheduledDate.
     */
    fun getScheduledDate(timeZoneName: String, dateFormat: String): String {
        return scheduledStartDatetime.toWellFormattedDate(timeZoneName, dateFormat)
    }

    /**
     * This method is used to check either workOrder is a service request.
     */
    private fun isServiceRequest(): Boolean {
        // Request type 2 is the service request, and it is used only by
        // isAttachmentVisibleToResident.
        return requestTypeId == 2
    }

    /**
     * This method is used to check whether the workOrder is a service request or a recurring one
     */
    fun isServiceRequestOrRecurring(): Boolean {
        // This accepts types 2 and 3, so it is true for any service request and also for type 3.
        return requestTypeId == 2 || requestTypeId == 3
    }

    /**
     * This method is used to check Attachments visible To resident
     */
    val isAttachmentVisibleToResident: Boolean get() {
        // All three conditions must hold. For example, type 2 with parent id 0 and customer 15
        // gives true, while the same order as a subtask gives false.
        return !isSubTask && isWorkOrderHasResident && isServiceRequest()
    }

    val isWorkOrderHasResident: Boolean get() {
        // Orders created in the app take the resident from the stored unit's resident object, and
        // a missing unit or resident counts as 0.
        if (isCreatedFromApp) {
            return (modelUnitInfo?.foreignResidentObj?.customerId ?: 0) > 0
        }
        // Other orders use the customer id taken from the server data, so the default of -1 gives
        // false.
        return unitInfoCustomerId > 0
    }

    /**
     * Used to check materials are available or not
     */
    val isUnParsedMaterialsAvailable: Boolean get() {
        // Only checks that unparsed materials text is present; it does not check whether that text
        // parses.
        return jsonMaterialsApiList.isNotEmpty()
    }

    /**
     * Used to check is a workOrder belongs to make ready or not
     */
    val isMakeReady: Boolean get() {
        // Request type 1 marks a make-ready work order.
        return requestTypeId == 1
    }

    /**
     * The write order here is the contract for the parcel constructor. modelUser, locationType,
     * scheduledEndDatetime, the collections and the JsonArray fields are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maintenanceRequestId)
        parcel.writeInt(propertyId)
        parcel.writeInt(maintenanceStatusId)
        parcel.writeParcelable(modelWorkOrderStatus, flags)
        parcel.writeInt(maintenancePriorityTypeId)
        parcel.writeInt(maintenancePriorityId)
        parcel.writeParcelable(modelWorkOrderPriority, flags)
        parcel.writeInt(requestTypeId)
        parcel.writeInt(parentMaintenanceRequestId)
        parcel.writeInt(maintenanceLocationId)
        parcel.writeParcelable(modelWorkOrderLocation, flags)
        parcel.writeInt(maintenanceCategoryId)
        parcel.writeParcelable(modelWorkOrderCategory, flags)
        parcel.writeInt(maintenanceProblemId)
        parcel.writeParcelable(modelWorkOrderProblem, flags)
        parcel.writeInt(companyEmployeeId)
        parcel.writeParcelable(modelAssignedToUser, flags)
        parcel.writeParcelable(modelUnitInfo, flags)
        parcel.writeString(problemDescription)
        parcel.writeString(alarmCode)
        parcel.writeString(permissionToEnter)
        parcel.writeString(entryNote)
        parcel.writeLong(createdOn)
        parcel.writeLong(dueDate)
        parcel.writeLong(respondDatetime)
        parcel.writeValue(isAllowFloatingMaintenanceRequest)
        parcel.writeValue(isVisibleToResident)
        parcel.writeParcelable(modelProperty, flags)
        parcel.writeByte(if (isNativeChange) 1 else 0)
        parcel.writeByte(if (isAssignedOpened) 1 else 0)
        parcel.writeLong(scheduledStartDatetime)
        parcel.writeString(jsonAttachmentApiList)
        parcel.writeString(jsonHistoryApiList)
        parcel.writeString(jsonNotesApiList)
        parcel.writeString(jsonMaterialsApiList)
        parcel.writeInt(unitInfoCustomerId)
        parcel.writeInt(unitInfoLeaseId)
        parcel.writeByte(if (isCreatedFromApp) 1 else 0)
        parcel.writeInt(originId)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeParcelable(parentWorkOrder, flags)
        parcel.writeLong(modificationDate)
        parcel.writeLong(completedDate)
        parcel.writeInt(maintenanceActionId)
        parcel.writeParcelable(maintenanceAction, flags)
        parcel.writeInt(maintenanceTemplateId)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR exposes the static CREATOR field that Parcelable
     * requires in order to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ModelWorkOrder> {

        override fun createFromParcel(parcel: Parcel): ModelWorkOrder {
            return ModelWorkOrder(parcel)
        }

        /**
         * The array starts filled with nulls, and Parcel fills each slot.
         */
        override fun newArray(size: Int): Array<ModelWorkOrder?> {
            return arrayOfNulls(size)
        }

    }

}
