/*
 * Represents one inspection action as an ORMLite row in InspectionActions, linked to its
 * ModelInspectionProblem by a foreign key that cascades on delete. It can also be passed between
 * Android components as a Parcelable. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them, and the parent problem is nested inside the same Parcel.
 * As a SearchActivity.SearchCriteria it is matched by its name.
 */
package com.eldevo.facilities.models.inspections

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.screens.search.SearchActivity
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "InspectionActions")
class ModelInspectionAction() : Parcelable, Cloneable,
    SearchActivity.SearchCriteria {

    /**
     * ORMLite assigns this on insert, so it stays 0 until the row is saved; although private, it
     * is still parceled.
     */
    @DatabaseField(generatedId = true)
    private var id = 0

    @DatabaseField(columnName = "name")
    var name: String = ""

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "actionTypeId")
    var actionTypeId = 0

    @DatabaseField(columnName = "actionId")
    var actionId = 0

    /**
     * With foreignAutoRefresh, ORMLite loads the whole problem when an action is read, and
     * deleting that problem row deletes this action through the cascade.
     */
    @DatabaseField(
        columnName = "ObjInspectionProblem",
        columnDefinition = "INTEGER CONSTRAINT FK_NAME REFERENCES InspectionProblems(id) ON DELETE CASCADE",
        foreign = true,
        foreignAutoRefresh = true
    )
    var modelInspectionProblem: ModelInspectionProblem? = null

    @DatabaseField(columnName = "isSelected")
    var isSelected = false

    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    /**
     * A null name comes back as an empty string, so name is never null after unparceling.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString() ?: ""
        propertyId = parcel.readInt()
        actionTypeId = parcel.readInt()
        actionId = parcel.readInt()
        modelInspectionProblem =
            parcel.readParcelable<ModelInspectionProblem>(ModelInspectionProblem::class.java.classLoader)
        // Each boolean takes one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isSelected = parcel.readByte() != 0.toByte()
        isNativeChange = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(propertyId)
        parcel.writeInt(actionTypeId)
        parcel.writeInt(actionId)
        parcel.writeParcelable(modelInspectionProblem, flags)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isNativeChange) 1 else 0)
    }

    override fun searchString(): String = name

    /**
     * Object.clone makes a shallow copy, so the clone shares the same modelInspectionProblem
     * instance while the ints and flags are copied by value.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    val isActionIsSelected: Boolean
        get() = isSelected

    override fun describeContents(): Int = 0

    enum class Type(val typeId : Int) {
        REPAIR(4),
        REPLACE(5),
        CLEAN(6)
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<ModelInspectionAction> {
        override fun createFromParcel(parcel: Parcel): ModelInspectionAction {
            return ModelInspectionAction(parcel)
        }

        override fun newArray(size: Int): Array<ModelInspectionAction?> {
            return arrayOfNulls(size)
        }
    }
}
