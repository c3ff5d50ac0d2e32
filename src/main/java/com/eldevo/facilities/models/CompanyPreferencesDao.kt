/*
 * Reads per-user company preference flags and stores incoming preferences for the logged-in user.
 * Each reader selects only the value column of the first row that matches a preference key and
 * user id. It returns true only when that value is exactly "1", so a missing row or any other
 * value gives false. The writer stamps each preference with the current user id and upserts them
 * in one batch, leaving existing rows that are not in the list untouched.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getLoggedInUserId
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

object CompanyPreferencesDao {
    val dao: Dao<ModelCompanyPreferences, Int> = EFDatabaseHelper.getDao(ModelCompanyPreferences::class.java)
    @Throws(SQLException::class)
    fun sortWorkOrderByCreatedDateForUser(userId: Int): Boolean {
        return dao.queryBuilder()
            .selectColumns("value")
            .where()
            .eq("preference", "SORT_WORK_ORDER_BY_CREATION_DATE")
            .and()
            .eq("userId", userId)
            .queryForFirst()?.value == "1"
    }

    @Throws(SQLException::class)
    fun isDisplayPastDueInspectionPermissionAvailable(userId: Int): Boolean {
        return dao.queryBuilder()
            .selectColumns("value")
            .where()
            .eq("preference", "DISPLAY_PAST_DUE_INSPECTIONS_IN_DEFAULT_SEARCH")
            .and()
            .eq("userId", userId)
            .queryForFirst()?.value == "1"
    }
    fun isUseCatalogItem(userId: Int): Boolean {
        return dao.queryBuilder()
            .selectColumns("value")
            .where()
            .eq("preference", "USE_ITEM_CATALOG")
            .and()
            .eq("userId", userId)
            .queryForFirst()?.value == "1"
    }

    /**
     * A null list writes nothing, and no rows are deleted.
     */
    fun insertOrUpdateAllCompanyPreferences(companyPreferences: List<ModelCompanyPreferences>?) {
        val userId = getLoggedInUserId()
        dao.callBatchTasks {
            companyPreferences?.forEach {
                it.userId = userId
                dao.createOrUpdate(it)
            }
        }
    }
}
