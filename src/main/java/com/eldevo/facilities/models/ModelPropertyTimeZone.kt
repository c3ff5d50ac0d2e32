/*
 * Holds the time zone name, abbreviation, daylight-saving flag and GMT offset text of a property,
 * tied to it only by the propertyId integer.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PropertyTimeZone")
class ModelPropertyTimeZone{
    /**
     * Generated on insert; the schema puts no unique constraint on propertyId.
     */
    @DatabaseField(generatedId = true)
    var id = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "timeZoneName")
    var timeZoneName: String? = null

    @DatabaseField(columnName = "timeZoneAbbr")
    var timeZoneAbbr: String? = null

    @DatabaseField(columnName = "isDaylightSavings")
    var isDaylightSavings = false

    @DatabaseField(columnName = "gmtOffset")
    var gmtOffset: String? = null

}
