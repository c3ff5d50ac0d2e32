/*
 * Replaces the stored company locales with a new list and reads them back for the logged-in user.
 * The insert runs as one batch: it clears the table, stamps each locale with a combined id and the
 * user id, upserts it, then adds an English row when no entry has locale code "en". The fetch
 * filters rows by the current user's id.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getLoggedInUserId
import com.j256.ormlite.dao.Dao

object CompanyLocaleDao {
    val dao: Dao<ModelCompanyLocale, Int> = EFDatabaseHelper.getDao(ModelCompanyLocale::class.java)

    fun insertAllCompanyLocale(companyLocales: List<ModelCompanyLocale>?) {
        val userId = getLoggedInUserId()
        dao.callBatchTasks {
            // The delete has no where clause, so it removes every row, including rows stored under
            // other user ids.
            dao.deleteBuilder().delete()
            companyLocales?.forEach {
                // The id joins code and region with no separator, e.g. "es" + "MX" gives "esMX".
                it.localeId = it.localeCode + it.regionName
                it.userId = userId
                dao.createOrUpdate(it)
            }
            // English is always kept available, even when the list does not contain it
            if (companyLocales?.find { it.localeCode == "en" } == null) {
                // A null or empty list also reaches this branch, so the table then holds only this
                // English row.
                val modelCompanyLocale = ModelCompanyLocale().apply {
                    localeCode = "en"
                    languageName = "English"
                    regionName = ""
                    isDefault = false
                    this.userId = userId
                }
                dao.createOrUpdate(modelCompanyLocale)
            }
        }
    }

    fun fetchAllCompanyLocales(): List<ModelCompanyLocale> {
        return dao.queryBuilder().where().eq("userId", getLoggedInUserId()).query()
    }
}
