/*
 * Stores a permission name with its integer value and a userId; the name itself is the primary
 * key.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("unused")
@DatabaseTable(tableName = "UserPermissions")
class ModelUserPermissions {

    @DatabaseField(columnName = "permission", id = true)
    var permission = ""

    @DatabaseField(columnName = "value")
    var value: Int = 0

    @DatabaseField(columnName = "userId")
    var userId = 0
}
