/*
 * Holds one inspection as a single ORMLite row in "Inspections", filled by Gson from API JSON and
 * passed between Android components as a Parcelable. Gson keeps locations, histories and other
 * unit spaces in JsonArray fields that are never stored, while locationList and historyList keep
 * raw text in columns. parseInspectionLocationAndHistoryIfNeeded hands that text to
 * InspectionLocationDao and HistoryDao, blanks it and saves the row. Child locations and histories
 * come back through ORMLite foreign collections. The parcel constructor and writeToParcel must
 * read and write the same fields in the same order.
 */
package com.eldevo.facilities.models.inspections

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.HistoryDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.utils.toWellFormattedDate
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

/**This table and its class contain Inspection Details*/
@DatabaseTable(tableName = "Inspections")
class ModelInspection() : Parcelable {

    /**
     * Gson reads the "name" key into this field, and the database column has the same name.
     */
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    var templateName: String = ""               // inspection template name

    @DatabaseField(columnName = "notes")
    var notes: String = ""                      // notes

    @DatabaseField(columnName = "noteCreatedBy")
    var noteCreatedBy: String? = ""

    @DatabaseField(columnName = "noteCreatedOn")
    var noteCreatedOn: Long = 0

    /**
     * id = true makes this the primary key, so the InspectionDao.update call in
     * parseInspectionLocationAndHistoryIfNeeded finds the row by this value.
     */
    @DatabaseField(columnName = "inspectionId", id = true)
    var inspectionId: Int = 0                   // inspection table id

    /**
     * Has no DatabaseField, so it is kept only through parcels and is 0 on a row loaded from the
     * database; the same holds for propertyId, propertyUnitId, unitSpaceId, inspectedBy,
     * isAssignedOpened and isDeleted.
     */
    private var inspectionTypeId: Int = 0         // inspection type  id

    /**
     * Not stored, so an inspection read back from the database has 0 here and inspectionPropertyId
     * falls back to modelProperty.
     */
    var propertyId: Int = 0                     // property id

    /**
     * The column stores only the property's id; foreignAutoRefresh loads the full property
     * whenever this inspection is queried.
     */
    @DatabaseField(columnName = "modelProperty_id", foreign = true, foreignAutoRefresh = true)
    var modelProperty: ModelProperty? = null    // property model

    @DatabaseField(columnName = "createdOn")
    var createdOn: Long = 0                     // created date timestamp

    @DatabaseField(columnName = "scheduledStartDatetime")
    var scheduledStartDatetime: Long = 0        // inspection scheduled date timestamp

    var propertyUnitId: Int = 0                 // property unit id

    var unitSpaceId: Int = 0

    @DatabaseField(columnName = "objUnitInfo", foreign = true, foreignAutoRefresh = true)
    var modelUnit: ModelUnits? = null           // unit model

    @DatabaseField(columnName = "customerId")
    var customerId: Int = 0                     // customer id
    @DatabaseField(columnName = "leaseId")
    var leaseId: Int = 0

    var inspectedBy: Int = 0

    @DatabaseField(columnName = "objInspectedBy", foreign = true, foreignAutoRefresh = true)
    var modelAssignedToUser: ModelAssignedToUser? = null

    @DatabaseField(columnName = "inspectionStatusId")
    var inspectionStatusId: Int = 0             // status of inspection eg: Completed,inprogress etc

    @DatabaseField(columnName = "locations")
    var locationList: String? = null

    /**
     * ORMLite fills this with the ModelInspectionLocation rows that point at this inspection; the
     * private setter stops other code from replacing the collection.
     */
    @ForeignCollectionField
    var foreignCollectionInspectionLocationList: ForeignCollection<ModelInspectionLocation>? = null
        private set

    /**
     * Gson puts the API "locations" array here; without a DatabaseField it is dropped when the row
     * is saved and is not written to parcels.
     */
    @SerializedName("locations")
    var locationAPIList: JsonArray? = null

    /**
     * When true, parseInspectionLocationAndHistoryIfNeeded does nothing, so the stored raw lists
     * are left as they are.
     */
    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange: Boolean = false               // local value for api update

    @DatabaseField(columnName = "isAssignToChange")
    var isAssignedToChange: Boolean = false

    @DatabaseField(columnName = "modificationDate")
    var modificationDate: Long = 0

    @DatabaseField(columnName = "inspectionSignatureId")
    var inspectionSignatureId: Int = 0
    @DatabaseField(columnName = "customFooter")
    var customFooter: String? = null
    @DatabaseField(columnName = "customHeader")
    var customHeader: String? = null

    var isAssignedOpened: Boolean = false

    var isDeleted: Boolean = false

    @DatabaseField(columnName = "inspectionDueDate")
    var inspectionDueDate: Long = 0

    @DatabaseField(columnName = "otherUnitSpaces")
    var otherUnitSpacesList: String? = null
    /**
     * The Gson key and the column name are both "inspectedOn", while the Kotlin name differs.
     */
    @SerializedName("inspectedOn")
    @DatabaseField(columnName = "inspectedOn")
    var inspectedOnDate: Long = 0

    @SerializedName("reviewedOn")
    @DatabaseField(columnName = "reviewedOn")
    var reviewedOnDate: Long = 0

    /**
     * Raw JSON text of a ModelHistory list, read by getHistoryList and moved into HistoryDao by
     * parseInspectionLocationAndHistoryIfNeeded.
     */
    @DatabaseField(columnName = "histories")
    var historyList: String? = null

    @SerializedName("otherUnitSpaces")
    var otherUnitSpacesAPIList: JsonArray? = null

    @SerializedName("histories")
    var historyAPIList: JsonArray? = null

    @ForeignCollectionField
    var foreignCollectionInspectionHistory: ForeignCollection<ModelHistory>? = null
        private set

    @DatabaseField(columnName = "isIncludeApproveAll")
    var isIncludeApproveAll: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; inspectionSignatureId,
     * customFooter, customHeader, the JsonArray fields and the foreign collections are not in the
     * parcel and keep their defaults.
     */
    constructor(parcel: Parcel) : this() {
        inspectionId = parcel.readInt()
        notes = parcel.readString().toString()
        inspectionTypeId = parcel.readInt()
        propertyId = parcel.readInt()
        modelProperty = parcel.readParcelable(ModelProperty::class.java.classLoader)
        templateName = parcel.readString().toString()
        createdOn = parcel.readLong()
        scheduledStartDatetime = parcel.readLong()
        propertyUnitId = parcel.readInt()
        unitSpaceId = parcel.readInt()
        modelUnit = parcel.readParcelable(ModelUnits::class.java.classLoader)
        customerId = parcel.readInt()
        leaseId = parcel.readInt()
        inspectedBy = parcel.readInt()
        modelAssignedToUser = parcel.readParcelable(ModelAssignedToUser::class.java.classLoader)
        inspectionStatusId = parcel.readInt()
        locationList = parcel.readString()
        isNativeChange = parcel.readByte() != 0.toByte()
        isAssignedToChange = parcel.readByte() != 0.toByte()
        modificationDate = parcel.readLong()
        isAssignedOpened = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        inspectionDueDate = parcel.readLong()
        otherUnitSpacesList = parcel.readString()
        inspectedOnDate = parcel.readLong()
        reviewedOnDate = parcel.readLong()
        historyList = parcel.readString()
        isIncludeApproveAll = parcel.readByte() != 0.toByte()
        noteCreatedOn = parcel.readLong()
        noteCreatedBy = parcel.readString()
    }

    /**
     * Negation of isNativeChange, used as the gate in parseInspectionLocationAndHistoryIfNeeded.
     */
    val isNotNativelyUpdated: Boolean get() = !isNativeChange

    /**   fetch status based on inspectionStatusId and inspectionPropertyId. return 'Not started' if no result found.**/
    fun toInspectionStatus(): String =
            InspectionStatusesDao.fetchInspectionStatusFor(inspectionStatusId, inspectionPropertyId)?.statusName
                    ?: EFApplication.currentActivityContext.getString(R.string.not_started)

    /**get propertyId if 0 then return propertyID from object*/
    val inspectionPropertyId: Int
        get() = if (propertyId == 0) modelProperty?.propertyId ?: 0 else propertyId

    /**
     * Runs only when isNativeChange is false. It moves each non-empty raw list into its DAO,
     * blanks the string so a later call does not insert it again, and then always updates the row,
     * even when neither list had content.
     */
    fun parseInspectionLocationAndHistoryIfNeeded() {
        if (isNotNativelyUpdated) {  //parse only inspections without native changes
            // The locations need the property's id, so if modelProperty is null, locationList is
            // kept and parsing is tried again on a later call.
            if (!locationList.isNullOrEmpty()) {
                modelProperty?.let {
                    InspectionLocationDao.insertOrUpdateInspectionLocation(this, it.propertyId)
                    locationList = ""
                }
            }

            if (historyList.isNullOrEmpty().not()) {
                // The anonymous TypeToken keeps the generic List<ModelHistory> type so Gson builds
                // ModelHistory objects rather than maps.
                val histories: List<ModelHistory> = ApiBuilder.gson.fromJson(historyList, object : TypeToken<List<ModelHistory>>() {}.type)
                HistoryDao.insertOrUpdateAllHistories(histories, this)
                historyList = ""
            }
            // Saves the blanked strings, so the stored row no longer holds the raw lists after
            // they have been moved into their tables.
            InspectionDao.update(this)
        }
    }

    /**
     * Parses historyList again on every call, so each call returns a new list; null or empty text
     * gives null instead of an empty list.
     */
    fun getHistoryList(): ArrayList<ModelHistory>? = if (!historyList.isNullOrEmpty()) {
        ApiBuilder.gson.fromJson(historyList, object : TypeToken<List<ModelHistory>>() {}.type)
    } else {
        null
    }

    /**
     * True only when a unit model is attached, which foreignAutoRefresh does when objUnitInfo is
     * set on the stored row.
     */
    val isForUnit: Boolean get() {
        return modelUnit != null
    }

    /**
     * True for every status id except in progress, including the default 0 of a new object.
     */
    fun isInspectionNotInProgress(): Boolean {
        return inspectionStatusId != InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value
    }

    /**
     * All three date getters pass the stored Long timestamp to toWellFormattedDate with the
     * caller's time zone and format; a default of 0 is passed through unchanged.
     */
    fun getDueDate(timeZoneName: String, dateFormat: String): String {
        return inspectionDueDate.toWellFormattedDate(timeZoneName, dateFormat)
    }

    fun getCreatedDate(timeZoneName: String, dateFormat: String): String {
        return createdOn.toWellFormattedDate(timeZoneName, dateFormat)
    }

    fun getScheduleDate(timeZoneName: String, dateFormat: String): String {
        return scheduledStartDatetime.toWellFormattedDate(timeZoneName, dateFormat)
    }

    /**
     * Consolidated means otherUnitSpacesList has any text at all; the content is not checked.
     */
    fun isConsolidatedInspection(): Boolean {
        return !otherUnitSpacesList.isNullOrEmpty()
    }

    val isStatusApproved: Boolean get() {
        return inspectionStatusId == InspectionStatus.STATUS_INSPECTION_APPROVED.value
    }

    /**
     * Write order must match the parcel constructor; adding a field means adding it at the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(inspectionId)
        parcel.writeString(notes)
        parcel.writeInt(inspectionTypeId)
        parcel.writeInt(propertyId)
        parcel.writeParcelable(modelProperty, flags)
        parcel.writeString(templateName)
        parcel.writeLong(createdOn)
        parcel.writeLong(scheduledStartDatetime)
        parcel.writeInt(propertyUnitId)
        parcel.writeInt(unitSpaceId)
        parcel.writeParcelable(modelUnit, flags)
        parcel.writeInt(customerId)
        parcel.writeInt(leaseId)
        parcel.writeInt(inspectedBy)
        parcel.writeParcelable(modelAssignedToUser, flags)
        parcel.writeInt(inspectionStatusId)
        parcel.writeString(locationList)
        // Booleans go out as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (isNativeChange) 1 else 0)
        parcel.writeByte(if (isAssignedToChange) 1 else 0)
        parcel.writeLong(modificationDate)
        parcel.writeByte(if (isAssignedOpened) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeLong(inspectionDueDate)
        parcel.writeString(otherUnitSpacesList)
        parcel.writeLong(inspectedOnDate)
        parcel.writeLong(reviewedOnDate)
        parcel.writeString(historyList)
        parcel.writeByte(if (isIncludeApproveAll) 1 else 0)
        parcel.writeLong(noteCreatedOn)
        parcel.writeString(noteCreatedBy)
    }

    /**
     * inspectionSignatureId is not parceled, so an inspection rebuilt from a parcel always reports
     * false here.
     */
    fun hasSignature(): Boolean {
        return inspectionSignatureId > 0
    }

    /**
     * 0 tells Android the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up that static field to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ModelInspection> {
        override fun createFromParcel(parcel: Parcel): ModelInspection {
            return ModelInspection(parcel)
        }

        /**
         * Gives an array of nulls of the requested size, which Android fills when it unparcels
         * arrays of inspections.
         */
        override fun newArray(size: Int): Array<ModelInspection?> {
            return arrayOfNulls(size)
        }
    }
}
