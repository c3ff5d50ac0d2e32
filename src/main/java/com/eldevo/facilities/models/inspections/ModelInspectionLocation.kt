/*
 * Stores an inspection location as a row in InspectionLocations, owned by a ModelInspection
 * through a cascading foreign key. It owns its problems in two forms: an ORMLite foreign
 * collection and a plain list that Gson fills from the JSON key problems. Parcelable support
 * writes the scalar fields, the parent inspection and the problem list in a fixed order, and the
 * Parcel constructor reads them back in that same order. The foreign collection is not written, so
 * a location rebuilt from a Parcel carries its problems only in problemList.
 */
package com.eldevo.facilities.models.inspections

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "InspectionLocations")
class ModelInspectionLocation() : Parcelable {

    @DatabaseField(generatedId = true)
    var id = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    var locationName: String = ""

    @DatabaseField(columnName = "orderNum")
    var orderNum = 0

    /**
     * Because this is nullable, it is parceled with writeValue, which records null as well as
     * numbers; readValue followed by the safe cast restores null.
     */
    @DatabaseField(columnName = "maintenanceLocationId")
    var maintenanceLocationId: Int? = null

    @DatabaseField(columnName = "inspectionFormLocationId")
    var inspectionFormLocationId = 0

    @DatabaseField(
        columnName = "objInspection",
        foreign = true,
        foreignAutoRefresh = true,
        columnDefinition = "INTEGER CONSTRAINT FK_NAME REFERENCES Inspections(inspectionId) ON DELETE CASCADE"
    )
    var modelInspection: ModelInspection? = null

    /**
     * ORMLite fills this from ModelInspectionProblem rows whose objInspectionLocation column
     * points at this id; the private setter stops outside code from replacing it.
     */
    @ForeignCollectionField
    var foreignCollectionInspectionProblemList: ForeignCollection<ModelInspectionProblem>? =
        null
        private set

    /**
     * This is not a database column; it is filled only by Gson or by the Parcel constructor.
     */
    @SerializedName("problems")
    var problemList: List<ModelInspectionProblem>? = null

    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        propertyId = parcel.readInt()
        // Calling toString on a null string gives the text null, not an empty string.
        locationName = parcel.readString().toString()
        orderNum = parcel.readInt()
        maintenanceLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
        inspectionFormLocationId = parcel.readInt()
        modelInspection = parcel.readParcelable<ModelInspection>(ModelInspection::class.java.classLoader)
        // This reads the list written by writeTypedList, using the problem CREATOR for each
        // element.
        problemList = parcel.createTypedArrayList(ModelInspectionProblem.CREATOR)
        isNativeChange = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(propertyId)
        parcel.writeString(locationName)
        parcel.writeInt(orderNum)
        parcel.writeValue(maintenanceLocationId)
        parcel.writeInt(inspectionFormLocationId)
        parcel.writeParcelable(modelInspection, flags)
        parcel.writeTypedList(problemList)
        parcel.writeByte(if (isNativeChange) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ModelInspectionLocation> {
        override fun createFromParcel(parcel: Parcel): ModelInspectionLocation {
            return ModelInspectionLocation(parcel)
        }

        override fun newArray(size: Int): Array<ModelInspectionLocation?> {
            return arrayOfNulls(size)
        }
    }
}
