/*
 * ORMLite entity for the AssetLocation table, keyed by assetLocationApCodePropertyId. It ties a
 * location to an ap code and a property through plain columns. apCodePropertyId is a Long,
 * matching the key type of ApCode.
 */
package com.eldevo.facilities.models.materials

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.util.Date

@DatabaseTable(tableName = "AssetLocation")
class AssetLocation {

    @DatabaseField(columnName = "assetLocationApCodePropertyId", id = true)
    var assetLocationApCodePropertyId: Long = 0

    @DatabaseField(columnName = "apCodePropertyId")
    var apCodePropertyId: Long = 0

    @DatabaseField(columnName = "assetLocationId")
    var assetLocationId: Int = 0

    @DatabaseField(columnName = "apCodeId")
    var apCodeId: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    @DatabaseField(columnName = "assetLocationName")
    var assetLocationName: String = ""

    @DatabaseField(columnName = "isDefaultAssetLocation")
    var isDefaultAssetLocation: Boolean = false

    /**
     * Stored as text, defaulting to an empty string rather than a number.
     */
    @DatabaseField(columnName = "totalCachedRemaining")
    var totalCachedRemaining: String = ""

    /**
     * Defaults to the epoch milliseconds at the moment the object is constructed, so a new
     * instance carries its creation time until it is overwritten.
     */
    @DatabaseField(columnName = "lastSyncOn")
    var lastSyncOn: Long = Date().time
}
