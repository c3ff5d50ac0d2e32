/*
 * Models one maintenance problem stored by ORMLite in the MaintenanceProblems table, keyed by
 * companyProblemPropertyId, and carried between Android components as a Parcel. Each problem
 * points to a ModelWorkOrderCategory through the objCategory foreign column. ORMLite refreshes
 * that category on load, and the Parcel nests it as its own Parcelable. searchString supplies
 * problemName to SearchActivity. The reads in the Parcel constructor follow the exact write order
 * of writeToParcel.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.screens.search.SearchActivity
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceProblems")
class ModelWorkOrderProblem() : Parcelable, SearchActivity.SearchCriteria {

    @DatabaseField(columnName = "problemName")
    var problemName: String = ""

    @DatabaseField(columnName = "companyProblemPropertyId", id = true)
    var companyProblemPropertyId = 0L

    @DatabaseField(columnName = "companyProblemId")
    var companyProblemId = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "isPublished")
    var isPublished: Boolean = false

    @DatabaseField(columnName = "useInWorkOrder")
    var useInWorkOrder: Boolean = false

    @DatabaseField(columnName = "useInInspection")
    var useInInspection: Boolean = false

    /**
     * With foreignAutoRefresh, ORMLite loads the full category row whenever a problem is queried,
     * instead of filling in only the category's id.
     */
    @DatabaseField(columnName = "objCategory", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderCategory: ModelWorkOrderCategory? = null

    @DatabaseField(columnName = "isIntegrated")
    var isIntegrated: Boolean = false

    @DatabaseField(columnName = "maintenancePriorityId")
    var maintenancePriorityId: Int = 0

    /**
     * This is neither a database column nor written to the Parcel, so it stays null after loading
     * or unparceling unless it is set elsewhere.
     */
    var actionList: ArrayList<Int>? = null

    override fun searchString() = problemName

    constructor(parcel: Parcel) : this() {
        companyProblemPropertyId = parcel.readLong()
        companyProblemId = parcel.readInt()
        propertyId = parcel.readInt()
        problemName = parcel.readString() ?: ""
        isPublished = parcel.readByte() != 0.toByte()
        useInWorkOrder = parcel.readByte() != 0.toByte()
        useInInspection = parcel.readByte() != 0.toByte()
        // writeParcelable records a missing category as null, so this read returns null for a
        // problem that has no category. The category's class loader is needed to recreate the
        // nested object.
        modelWorkOrderCategory = parcel.readParcelable(ModelWorkOrderCategory::class.java.classLoader)
        isIntegrated = parcel.readByte() != 0.toByte()
        maintenancePriorityId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(companyProblemPropertyId)
        parcel.writeInt(companyProblemId)
        parcel.writeInt(propertyId)
        parcel.writeString(problemName)
        parcel.writeByte(if (isPublished) 1 else 0)
        parcel.writeByte(if (useInWorkOrder)1 else 0)
        parcel.writeByte(if (useInInspection) 1 else 0)
        parcel.writeParcelable(modelWorkOrderCategory, flags)
        parcel.writeByte(if (isIntegrated)1 else 0)
        parcel.writeInt(maintenancePriorityId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelWorkOrderProblem> {
        override fun createFromParcel(parcel: Parcel): ModelWorkOrderProblem {
            return ModelWorkOrderProblem(parcel)
        }

        override fun newArray(size: Int): Array<ModelWorkOrderProblem?> {
            return arrayOfNulls(size)
        }
    }
}
