/*
 * Maps the join table that links a maintenance problem to a maintenance action, along with a
 * property id and a generated row id.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceProblemActionAssociation")
class WorkOrderProblemActionAssociation {
    @DatabaseField(generatedId = true)
    var id: Int = 0

    /**
     * The column stores the action's id, and foreignAutoRefresh loads the full action whenever the
     * row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "objAction")
    var maintenanceAction: MaintenanceAction? = null

    @DatabaseField(columnName = "objProblem", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderProblem: ModelWorkOrderProblem? = null

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0
}
