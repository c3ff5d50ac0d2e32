/*
 * ORMLite entity for the Asset table, keyed by assetId. quantityOnHand is stored as text and
 * defaults to "0".
 */
package com.eldevo.facilities.models.materials

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "Asset")
class Asset {

    @DatabaseField(columnName = "assetId", id = true)
    var assetId: Int = 0

    @DatabaseField(columnName = "apCodeId")
    var apCodeId: Int = 0

    @DatabaseField(columnName = "assetLocationId")
    var assetLocationId: Int = 0

    @DatabaseField(columnName = "code")
    var code: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    @DatabaseField(columnName = "quantityOnHand")
    var quantityOnHand: String = "0"

    @DatabaseField(columnName = "propertyName")
    var propertyName: String = ""

    @DatabaseField(columnName = "unitMeasure")
    var unitMeasure: String = ""

    /**
     * Has no DatabaseField annotation, so it is not stored in the table.
     */
    var currentValue: Float = 0.toFloat()

    /**
     * True when currentValue has no fractional part. For example, 3.0 minus 3 is 0, giving true,
     * while 3.5 minus 3 is 0.5, giving false.
     */
    fun isCurrentValueEqualToIntRepresentation(): Boolean {
        return currentValue.toFloat().minus(currentValue.toInt()) == 0F
    }
}
