/*
 * Models one inspection problem stored in InspectionProblems, tied to its ModelInspectionLocation
 * by a cascading foreign key. It holds actions and attachments both as ORMLite foreign collections
 * and as lists that Gson fills from JSON. isFailed is a three-state answer in which null means not
 * yet answered, and the two derived properties read from it. The Parcel constructor mirrors
 * writeToParcel field by field; attachments are not written, so a parceled copy starts with an
 * empty attachmentList.
 */
package com.eldevo.facilities.models.inspections

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.ModelAttachment
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "InspectionProblems")
class ModelInspectionProblem() : Parcelable {

    @DatabaseField(generatedId = true)
    var id = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    var problemName: String = ""

    @DatabaseField(columnName = "inspectionFormLocationProblemId")
    var inspectionFormLocationProblemId = 0

    @DatabaseField(columnName = "maintenanceProblemId")
    var maintenanceProblemId = 0

    /**
     * This is nullable, and writeString and readString carry null through the Parcel unchanged.
     */
    @DatabaseField(columnName = "note")
    var note: String? = null

    @DatabaseField(columnName = "orderNum")
    var orderNum = 0

    @DatabaseField(
        columnName = "objInspectionLocation",
        foreign = true,
        foreignAutoRefresh = true,
        columnDefinition = "INTEGER CONSTRAINT FK_NAME REFERENCES InspectionLocations(id) ON DELETE CASCADE"
    )
    var modelInspectionLocation: ModelInspectionLocation? = null

    /**
     * ORMLite loads this from ModelAttachment rows that reference this problem; unlike the action
     * collection, its setter is public.
     */
    @ForeignCollectionField
    var foreignCollectionAttachment: ForeignCollection<ModelAttachment>? = null

    @ForeignCollectionField
    var foreignCollectionActionList: ForeignCollection<ModelInspectionAction>? = null
        private set

    @SerializedName("actions")
    var actionList: List<ModelInspectionAction>? = null

    /**
     * It starts empty rather than null, so callers can add to it without a null check.
     */
    @SerializedName("attachments")
    var attachmentList: ArrayList<ModelAttachment> = ArrayList()

    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    /**
     * If the problem is failed/passed
     */
    @DatabaseField(columnName = "isFailed")
    var isFailed: Boolean? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        propertyId = parcel.readInt()
        // A null name turns into the text null rather than an empty string.
        problemName = parcel.readString().toString()
        inspectionFormLocationProblemId = parcel.readInt()
        maintenanceProblemId = parcel.readInt()
        note = parcel.readString()
        orderNum = parcel.readInt()
        modelInspectionLocation =
            parcel.readParcelable<ModelInspectionLocation>(ModelInspectionLocation::class.java.classLoader)
        isNativeChange = parcel.readByte() != 0.toByte()
        // readValue restores null for an unanswered problem, and the safe cast also yields null if
        // a non-Boolean was stored.
        isFailed = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        actionList = parcel.createTypedArrayList(ModelInspectionAction.CREATOR)
    }

    /**
     * This is true only while neither a pass nor a fail answer has been set.
     */
    val isUnAnswered: Boolean
        get() = isFailed == null

    /**
     * This is false both when unanswered and when passed: null gives false, false gives false, and
     * only true gives true.
     */
    val isProblemIsFailed: Boolean
        get() = isFailed != null && isFailed!!

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(propertyId)
        parcel.writeString(problemName)
        parcel.writeInt(inspectionFormLocationProblemId)
        parcel.writeInt(maintenanceProblemId)
        parcel.writeString(note)
        parcel.writeInt(orderNum)
        parcel.writeParcelable(modelInspectionLocation, flags)
        parcel.writeByte(if (isNativeChange) 1 else 0)
        // writeValue keeps null distinct from false, which a single byte like the one used for
        // isNativeChange could not do.
        parcel.writeValue(isFailed)
        parcel.writeTypedList(actionList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ModelInspectionProblem> {
        override fun createFromParcel(parcel: Parcel): ModelInspectionProblem {
            return ModelInspectionProblem(parcel)
        }

        override fun newArray(size: Int): Array<ModelInspectionProblem?> {
            return arrayOfNulls(size)
        }
    }
}
