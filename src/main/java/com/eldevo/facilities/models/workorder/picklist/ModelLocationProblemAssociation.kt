/*
 * Links one work-order location to one work-order problem for a property, as a row with its own
 * generated id. The two foreign columns store only the referenced rows' ids.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceLocationProblemAssociation")
class ModelLocationProblemAssociation {
    @DatabaseField(generatedId = true) var id: Int = 0

    @DatabaseField(columnName = "propertyId") var propertyId: Int = 0


    /**
     * With foreignAutoRefresh set, ORMLite loads the full referenced object each time an
     * association is queried.
     */
    @DatabaseField(columnName = "objLocation", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderLocation: ModelWorkOrderLocation? = null

    @DatabaseField(columnName = "objProblem", foreign = true, foreignAutoRefresh = true)
    var modelWorkOrderProblem: ModelWorkOrderProblem? = null

}
