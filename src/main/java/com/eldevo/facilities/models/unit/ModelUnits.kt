/*
 * Represents a unit space in four roles: an ORMLite row in UnitSpaces keyed by
 * propertyUnitUnitSpaceId, a Gson target, a Parcelable and a searchable item for SearchActivity.
 * The inspection, work-order and occupant histories come only from ORMLite foreign collections and
 * are never parcelled. The resident arrives in one of two ways, foreignResidentObj through the
 * database link or modelResident from the JSON key residentInfo, and both are written to the
 * parcel. searchString builds the matching text from the combined building and unit label, the
 * linked resident's name and the space number.
 */
package com.eldevo.facilities.models.unit

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.search.SearchActivity
import com.eldevo.facilities.utils.concatBuildingNameAndUnitForSearch
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "UnitSpaces")
class ModelUnits() : Parcelable, SearchActivity.SearchCriteria {
    /**
     * Recomputed on every read from buildingName, unitNumber and spaceNumber through
     * concatBuildingNameAndUnitForSearch.
     */
    val buildingNameAndUnitNumber: String
        get() = buildingName.concatBuildingNameAndUnitForSearch(unitNumber, spaceNumber)

    /**
     * ORMLite fills this from rows that point back to this unit. The private setter keeps outside
     * code from replacing the collection.
     */
    @ForeignCollectionField
    var foreignCollectionModelInspectionHistory: ForeignCollection<ModelInspection>? = null
        private set

    @ForeignCollectionField
    var foreignCollectionModelWorkOrdersHistory: ForeignCollection<ModelWorkOrder>? = null
        private set

    @ForeignCollectionField
    var foreignCollectionOtherOccupants: ForeignCollection<ModelResident>? = null
        private set

    @DatabaseField(columnName = "unitNumber")
    var unitNumber: String = ""

    @DatabaseField(columnName = "buildingName")
    var buildingName: String = ""

    @DatabaseField(columnName = "spaceNumber")
    var spaceNumber: String = ""

    @DatabaseField(columnName = "hazardNote")
    var hazardNote: String = ""

    @DatabaseField(columnName = "unitNumberCache")
    var unitNumberCache: String = ""

    @DatabaseField(columnName = "PropertyUnitUnitSpaceId", id = true)
    var propertyUnitUnitSpaceId = 0L

    @DatabaseField(columnName = "unitSpaceId")
    var unitSpaceId = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "propertyUnitId")
    var propertyUnitId = 0

    @DatabaseField(columnName = "unitSpaceStatusTypeId")
    var unitSpaceStatusTypeId = 0

    /**
     * Stored in the column objResident; foreignAutoRefresh loads the full resident whenever the
     * unit is read.
     */
    @DatabaseField(columnName = "objResident", foreign = true, foreignAutoRefresh = true)
    var foreignResidentObj: ModelResident? = null

    /**
     * Set from JSON only. It has no DatabaseField, so it survives in the parcel but not in the
     * table.
     */
    @SerializedName("residentInfo")
    var modelResident: ModelResident? = null

    @DatabaseField(columnName = "isActiveHazardNote")
    var isActiveHazardNote: Boolean = false

    /**
     * Must read the fields in exactly the order writeToParcel writes them. unitNumberCache is in
     * neither, so it comes back empty after parcelling.
     */
    constructor(parcel: Parcel) : this() {
        propertyUnitUnitSpaceId = parcel.readLong()
        unitSpaceId = parcel.readInt()
        propertyId = parcel.readInt()
        propertyUnitId = parcel.readInt()
        unitNumber = parcel.readString() ?: ""
        buildingName = parcel.readString() ?: ""
        unitSpaceStatusTypeId = parcel.readInt()
        spaceNumber = parcel.readString() ?: ""
        // A null resident written by writeParcelable reads back as null here.
        foreignResidentObj = parcel.readParcelable(ModelResident::class.java.classLoader)
        modelResident = parcel.readParcelable(ModelResident::class.java.classLoader)
        isActiveHazardNote = parcel.readByte() != 0.toByte()
        hazardNote = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(propertyUnitUnitSpaceId)
        parcel.writeInt(unitSpaceId)
        parcel.writeInt(propertyId)
        parcel.writeInt(propertyUnitId)
        parcel.writeString(unitNumber)
        parcel.writeString(buildingName)
        parcel.writeInt(unitSpaceStatusTypeId)
        parcel.writeString(spaceNumber)
        parcel.writeParcelable(foreignResidentObj, flags)
        parcel.writeParcelable(modelResident, flags)
        parcel.writeByte(if (isActiveHazardNote) 1 else 0)
        parcel.writeString(hazardNote)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The resident name comes from foreignResidentObj. Without that link, an empty name sits
     * between the unit and the space number.
     */
    override fun searchString(): String {
        // Example: with buildingNameAndUnitNumber "A-101", no linked resident and spaceNumber "2",
        // the result is "A-101  2", with two spaces.
        return "$buildingNameAndUnitNumber ${foreignResidentObj?.residentName ?: ""} $spaceNumber"
    }

    companion object CREATOR : Parcelable.Creator<ModelUnits> {
        override fun createFromParcel(parcel: Parcel): ModelUnits {
            return ModelUnits(parcel)
        }

        override fun newArray(size: Int): Array<ModelUnits?> {
            return arrayOfNulls(size)
        }
    }
}
