/*
 * Table row for one fixed asset, keyed by assetId. FixedAssetDao treats a placedInServiceOn of 0
 * as not yet in service and a retiredOnDate of 0 as not retired.
 */
package com.eldevo.facilities.models.materials

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "FixedAsset")
class FixedAsset{
	@DatabaseField(columnName = "assetId", id = true)
	var assetId : Int = 0
	@DatabaseField(columnName = "unitSpaceId")
	var unitSpaceId : Int = 0
	@DatabaseField(columnName = "apCodeId")
	var apCodeId : Int = 0
	@DatabaseField(columnName = "placedInServiceOn")
	var placedInServiceOn : Long = 0
	@DatabaseField(columnName = "serialNumber")
	var serialNumber : String = ""
	@DatabaseField(columnName = "propertyId")
	var propertyId : Int = 0
	@DatabaseField(columnName = "retiredOnDate")
	var retiredOnDate : Long = 0
	/**
	 * Null until a value is set, so it can tell "unknown" apart from false.
	 */
	@DatabaseField(columnName = "isAssetAvailable")
	var isAssetAvailable: Boolean? = null
}
