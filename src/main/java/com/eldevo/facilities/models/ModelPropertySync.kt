/*
 * Records, per API name, the call status, parsing status and last sync time of a property. It is
 * the element type of ModelProperty's foreign collection.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.ParsingStatus
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("unused")
@DatabaseTable(tableName = "PropertySync")
class ModelPropertySync {

    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "lastSyncOn")
    var lastSyncOn: Long = 0

    /**
     * All three enum columns are stored by ordinal, so constant order is part of the stored
     * format.
     */
    @DatabaseField(columnName = "apiStatus", dataType = DataType.ENUM_INTEGER)
    var apiStatus: ApiStatus = ApiStatus.NOT_STARTED

    @DatabaseField(columnName = "parsingStatus", dataType = DataType.ENUM_INTEGER)
    var parsingStatus: ParsingStatus = ParsingStatus.NOT_STARTED

    @DatabaseField(columnName = "apiName", dataType = DataType.ENUM_INTEGER)
    var apiName: ApiName? = null

    /**
     * With foreignAutoRefresh set, ORMLite loads the full property whenever this row is read.
     */
    @DatabaseField(columnName = "objProperty", foreign = true, foreignAutoRefresh = true)
    var modelProperty: ModelProperty? = null

}
