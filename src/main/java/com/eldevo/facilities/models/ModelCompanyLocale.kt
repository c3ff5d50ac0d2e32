/*
 * Holds one supported locale per row of CompanyLocales, keyed by the string localeId, with
 * isDefault flagging the default locale.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/*
* Supported Locales
* */

@DatabaseTable(tableName = "CompanyLocales")
class ModelCompanyLocale {

    @DatabaseField(columnName = "isDefault")
    var isDefault = false

    @DatabaseField(columnName = "userId")
    var userId = 0

    @DatabaseField(columnName = "localeId", id = true)
    var localeId = ""

    @DatabaseField(columnName = "localeCode")
    var localeCode = ""

    @DatabaseField(columnName = "languageName")
    var languageName = ""

    @DatabaseField(columnName = "regionName")
    var regionName = ""
}
