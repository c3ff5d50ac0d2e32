/*
 * Stores one key/value preference per row for a userId, optionally scoped to a tab. The generated
 * id lets one user hold many rows.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "UserLocalPreferences")
class ModelUserLocalPreferences {

    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "userId")
    var userId: Int = 0

    /**
     * Key and tab enums are stored by ordinal; NONE is the default key before one is set.
     */
    @DatabaseField(columnName = "UserPreferenceKey", dataType = DataType.ENUM_INTEGER)
    var preferencesKey: UserLocalPreferenceKeys = UserLocalPreferenceKeys.NONE

    @DatabaseField(columnName = "UserPreferenceValue")
    var preferencesValue: String = ""

    @DatabaseField(columnName = "UserPreferenceForTab", dataType = DataType.ENUM_INTEGER)
    var preferenceForTab: PreferenceForTab? = null

}
