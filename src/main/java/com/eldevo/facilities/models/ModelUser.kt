/*
 * Stores a user's identity, company, email and preferred locale as one row keyed by
 * companyEmployeeId. It also keeps a flag for whether the walkthrough screens were viewed.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("unused")
@DatabaseTable(tableName = "User")
class ModelUser() {

    @DatabaseField(columnName = "companyEmployeeId", id = true)
    var companyEmployeeId: Int = 0

    @DatabaseField(columnName = "companyId")
    var companyId: Int = 0

    @DatabaseField(columnName = "hasViewedWalkthroughScreens")
    var hasViewedWalkthroughScreens: Boolean = false

    /**
     * A separate column from the key, so the schema lets several rows share one userId.
     */
    @DatabaseField(columnName = "userId")
    var userId: Int = 0

    @DatabaseField(columnName = "firstName")
    var firstName: String = ""

    @DatabaseField(columnName = "lastName")
    var lastName: String = ""

    @DatabaseField(columnName = "userName")
    var userName: String = ""

    @DatabaseField(columnName = "companyName")
    var companyName: String = ""

    @DatabaseField(columnName = "email")
    var email: String = ""

    @DatabaseField(columnName = "userPreferredLocale")
    var userPreferredLocale: String = ""
}
