/*
 * Maps one labor history record to the LabourDetails table. It links a work order, a property and
 * a user, and it stores the labor date, start and end times, creation time and a native change
 * flag.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelUser
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "LabourDetails")
class ModelWorkOrderExpenseHistory {

    /**
     * Assigned rather than generated, so the caller supplies this primary key.
     */
    @DatabaseField(columnName = "expenseHistoryId", id = true)
    var expenseHistoryId: Long = 0

    /**
     * foreignAutoRefresh makes ORMLite load the linked work order whenever this row is read; the
     * same applies to the property and user fields.
     */
    @DatabaseField(columnName = "objWorkOrder", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrder: ModelWorkOrder? = null

    @DatabaseField(columnName = "objProperty", foreign = true, foreignAutoRefresh = true)
    var modelProperty: ModelProperty? = null

    @DatabaseField(columnName = "labourDate")
    var labourDate: Long = 0

    @DatabaseField(columnName = "labourStartTimeStamp")
    var labourStartTimeStamp: Long = 0

    @DatabaseField(columnName = "laborEndTimeStamp")
    var laborEndTimeStamp: Long = 0

    @DatabaseField(columnName = "objUser", foreign = true, foreignAutoRefresh = true)
    var modelUser: ModelUser? = null

    @DatabaseField(columnName = "createdOn")
    var createdOn: Long = 0

    /**
     * Shares the hasNativeUpdate column name that the Labor rows use for changes made on the
     * device.
     */
    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false
}
