/*
 * Describes one note on a work order, read from JSON through Gson, stored as a row of the ORMLite
 * "Notes" table and passed between Android components as a Parcelable. Fields marked with
 * SerializedName map to JSON and fields marked with DatabaseField map to columns, so
 * maintenanceRequestId is never stored, while isNativeChange and createdOn are stored but never
 * read from JSON. The parcel constructor must read values in exactly the order writeToParcel
 * writes them.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 *  Model class for Notes
 */

@DatabaseTable(tableName = "Notes")
class ModelWorkOrderNote() : Parcelable {

	@field:SerializedName("note")
	@field:DatabaseField(columnName = "note")
	var note:String? = ""

	@field:SerializedName("companyUserName")
	@field:DatabaseField(columnName = "companyUserName")
	var companyUserName:String? = ""

	/**
	 * noteId is the table's primary key, so storing a note with an existing noteId refers to that
	 * same row.
	 */
	@field:SerializedName("noteId")
	@field:DatabaseField(columnName = "noteId", id = true)
	var noteId:Long  = 0

	/**
	 * Not a column: in the table the note is tied to its work order only through modelWorkOrder.
	 */
	@field:SerializedName("maintenanceRequestId")
	var maintenanceRequestId:Int  = 0

	/**
	 * Stored as the work order's id in column objWorkOrder; foreignAutoRefresh makes ORMLite load
	 * the full work order whenever a note is read.
	 */
	@field:DatabaseField(columnName = "objWorkOrder", foreign = true, foreignAutoRefresh = true)
	var modelWorkOrder:ModelWorkOrder? = null

	@field:SerializedName("isVisibleToResident")
	@field:DatabaseField(columnName = "isVisibleToResident")
	var isVisibleToResident:Boolean = false

	@field:SerializedName("isEntryNote")
	@field:DatabaseField(columnName = "isEntryNote")
	var isEntryNote:Boolean = false

	@field:SerializedName("isClosingNote")
	@field:DatabaseField(columnName = "isClosingNote")
	var isClosingNote:Boolean = false

	/**
	 * Queries must use the column name hasNativeUpdate, not the property name.
	 */
	@DatabaseField(columnName = "hasNativeUpdate")
	var isNativeChange:Boolean = false

	@DatabaseField(columnName = "createdOn")
	var createdOn:Long = 0

	/**
	 * Each read mirrors a write in writeToParcel at the same position; reordering either side
	 * shifts every later value into the wrong field.
	 */
	constructor(parcel: Parcel) : this() {
		noteId = parcel.readLong()
		note = parcel.readString()
		companyUserName = parcel.readString()
		maintenanceRequestId = parcel.readInt()
		modelWorkOrder = parcel.readParcelable(ModelWorkOrder::class.java.classLoader)
		// Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
		// back as true.
		isVisibleToResident = parcel.readByte() != 0.toByte()
		isEntryNote = parcel.readByte() != 0.toByte()
		isClosingNote = parcel.readByte() != 0.toByte()
		isNativeChange = parcel.readByte() != 0.toByte()
		createdOn = parcel.readLong()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(noteId)
		parcel.writeString(note)
		parcel.writeString(companyUserName)
		parcel.writeInt(maintenanceRequestId)
		parcel.writeParcelable(modelWorkOrder, flags)
		parcel.writeByte(if (isVisibleToResident) 1 else 0)
		parcel.writeByte(if (isEntryNote) 1 else 0)
		parcel.writeByte(if (isClosingNote) 1 else 0)
		parcel.writeByte(if (isNativeChange) 1 else 0)
		parcel.writeLong(createdOn)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ModelWorkOrderNote> {
		override fun createFromParcel(parcel: Parcel): ModelWorkOrderNote {
            return ModelWorkOrderNote(parcel)
        }

		override fun newArray(size: Int): Array<ModelWorkOrderNote?> {
            return arrayOfNulls(size)
        }
	}
}
