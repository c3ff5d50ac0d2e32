/*
 * Holds one history event as a row of the Histories table. Nullable foreign columns link it to an
 * inspection, a work order, or both. ORMLite loads each linked object when the history row is
 * read.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "Histories")
class ModelHistory {
    @DatabaseField(columnName = "eventCategoryId")
    var eventCategoryId = 0

    @DatabaseField(columnName = "eventSubTypeId")
    var eventSubTypeId = 0

    @DatabaseField(columnName = "historyId", id = true)
    var historyId = 0L

    /**
     * The column definition declares ON DELETE CASCADE against Inspections(inspectionId). The work
     * order column below has no such clause.
     */
    @DatabaseField(columnName = "objInspection",
            columnDefinition =
            ("INTEGER " +
                    "CONSTRAINT FK_NAME " + "REFERENCES Inspections(inspectionId) " + "ON DELETE CASCADE"), foreign = true, foreignAutoRefresh = true)
    var modelInspection: ModelInspection? = null

    @DatabaseField(columnName = "objWorkOrder", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrder: ModelWorkOrder? = null

    @DatabaseField(columnName = "eventTypeName")
    var eventTypeName = ""

    @DatabaseField(columnName = "eventBy")
    var eventBy = ""

    @DatabaseField(columnName = "eventTitle")
    var eventTitle = ""

    /**
     * Stored as text, not as a numeric timestamp.
     */
    @DatabaseField(columnName = "eventDate")
    var eventDate = ""

}
