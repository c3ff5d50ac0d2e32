/*
 * Describes a file attached to a work order or an inspection problem, stored in the Attachment
 * table and passed between components as a Parcelable. The two foreign fields link the attachment
 * to its owner, and isForWorkOrder and isForIInspection test which link is set. hasImageUploaded,
 * fileUri and fileData are not parcelled, so they return to their defaults after a parcel round
 * trip.
 */
package com.eldevo.facilities.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "Attachment")
class ModelAttachment() : Parcelable {

    /**
     * The read order must match writeToParcel: int, two nested parcelables, long, string, long,
     * string, two bytes, int. Each nested object is read with its own class's loader.
     */
    constructor(parcel: Parcel) : this() {
        maintenanceRequestId = parcel.readInt()
        modelWorkOrder = parcel.readParcelable(ModelWorkOrder::class.java.classLoader)
        modelInspectionProblem = parcel.readParcelable(ModelInspectionProblem::class.java.classLoader)
        fileAssociationId = parcel.readLong()
        // A null fileName written to the parcel comes back as "", not as null.
        fileName = parcel.readString() ?: ""
        createdOn = parcel.readLong()
        fileNote=parcel.readString()?: ""
        isNativeChange = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        attachmentVisibleToResident=parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maintenanceRequestId)
        parcel.writeParcelable(modelWorkOrder, flags)
        parcel.writeParcelable(modelInspectionProblem, flags)
        parcel.writeLong(fileAssociationId)
        parcel.writeString(fileName)
        parcel.writeLong(createdOn)
        parcel.writeString(fileNote)
        parcel.writeByte(if (isNativeChange) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeInt(attachmentVisibleToResident)
    }

    override fun describeContents(): Int {
        return 0
    }

    @DatabaseField(columnName = "isAttachmentUploadedToServer")
    var hasImageUploaded = false

    @DatabaseField(columnName = "fileNote")
    var fileNote = ""

    /**
     * New attachments default to 1. The value is stored and parcelled as an int.
     */
    @DatabaseField(columnName = "attachmentVisibleToResident")
    var attachmentVisibleToResident =  1

    /**
     * Used only in JSON and the parcel; it has no database column.
     */
    @SerializedName("maintenanceRequestId")
    var maintenanceRequestId = 0

    @DatabaseField(columnName = "objWorkOrder",foreign = true, foreignAutoRefresh = true)
    var modelWorkOrder: ModelWorkOrder? = null

    /**
     * The column definition declares ON DELETE CASCADE against InspectionProblems(id).
     * foreignAutoRefresh makes ORMLite load the referenced problem whenever the attachment is
     * read.
     */
    @DatabaseField(columnName = "ObjInspectionProblem",
         columnDefinition =
             ("INTEGER " +
           "CONSTRAINT FK_NAME " + "REFERENCES InspectionProblems(id) " + "ON DELETE CASCADE"), foreign = true, foreignAutoRefresh = true)
    var modelInspectionProblem: ModelInspectionProblem? = null


    /**
     * Primary key of the Attachment table.
     */
    @DatabaseField(columnName = "fileAssociationId", id = true)
    var fileAssociationId: Long = 0

    @DatabaseField(columnName = "fileName")
    var fileName: String? = null

    @DatabaseField(columnName = "createdOn")
    var createdOn: Long = 0

    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    @DatabaseField(columnName = "isDeleted")
    var isDeleted = false

    /**
     * Not stored in the table or written to the parcel, so it is lost on a reload or a round trip.
     */
    var fileUri: Uri? = null
    var fileData: String? = null

    val isNotDeleted: Boolean
        get() = !isDeleted

    val isForWorkOrder: Boolean
        get() = modelWorkOrder != null

    val isForIInspection: Boolean
        get() = modelInspectionProblem != null

    companion object CREATOR : Parcelable.Creator<ModelAttachment> {
        override fun createFromParcel(parcel: Parcel): ModelAttachment {
            return ModelAttachment(parcel)
        }

        override fun newArray(size: Int): Array<ModelAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
