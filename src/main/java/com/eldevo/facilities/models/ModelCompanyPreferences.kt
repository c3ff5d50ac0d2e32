/*
 * Holds one company preference as a name and value string pair, keyed by the preference name, so
 * each name has at most one row.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "CompanyPreferences")
class ModelCompanyPreferences {
    @DatabaseField(columnName = "userId")
    var userId = 0

    @DatabaseField(columnName = "preference", id = true)
    var preference = ""

    @DatabaseField(columnName = "value")
    var value = ""
}
