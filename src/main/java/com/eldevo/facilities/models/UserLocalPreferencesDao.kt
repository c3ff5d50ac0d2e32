/*
 * Keeps per-user preferences as rows keyed by user id, preference key and tab, through an ORMLite
 * DAO. updatePreferenceValueFor updates the matching row and inserts a new one only when nothing
 * matched, so repeated writes change the existing row instead of adding another. Reads return one
 * value, or a map of every key stored for a tab. Both delete methods leave SORTING rows in place.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.screens.notificationsetting.NotificationUserSelectedOption
import com.j256.ormlite.dao.Dao

object UserLocalPreferencesDao {
    val dao: Dao<ModelUserLocalPreferences, Int> =
        EFDatabaseHelper.getDao(ModelUserLocalPreferences::class.java)

    fun insert(userLocalPreferences: ModelUserLocalPreferences) {
        dao.createOrUpdate(userLocalPreferences)
    }


    fun updatePreferenceValueFor(
        userId: Int,
        preferenceKey: UserLocalPreferenceKeys,
        preferenceForTab: PreferenceForTab,
        preferenceValue: String
    ) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder
            .updateColumnValue("UserPreferenceValue", preferenceValue).where()
            .eq("userId", userId)
            .and()
            .eq("UserPreferenceKey", preferenceKey)
            .and()
            .eq("UserPreferenceForTab", preferenceForTab)
        // update returns the count of changed rows. Zero means no row exists yet for this user,
        // key and tab, so one is inserted.
        val values = updateBuilder.update()
        if (values == 0) {
            val modelUserLocalPreferences =
                ModelUserLocalPreferences().apply {
                    this.preferenceForTab = preferenceForTab
                    this.preferencesKey = preferenceKey
                    this.preferencesValue = preferenceValue
                    this.userId = userId
                }
            insert(modelUserLocalPreferences)
        }
    }

    /**
     * Returns an empty string when no row matches, so a missing preference reads the same as one
     * stored as empty.
     */
    fun fetchUserLocalPreferenceFor(
        userId: Int,
        preferenceKey: UserLocalPreferenceKeys,
        preferenceForTab: PreferenceForTab
    ): String =
        dao.queryBuilder()
            .where()
            .eq("userId", userId)
            .and()
            .eq("UserPreferenceKey", preferenceKey)
            .and()
            .eq("UserPreferenceForTab", preferenceForTab)
            .queryForFirst()?.preferencesValue ?: ""

    fun deleteAllUserLocalPreferenceFor(
        userId: Int,
        preferenceForTab: PreferenceForTab
    ) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder
            .where()
            .eq("userId", userId)
            .and()
            .eq("UserPreferenceForTab", preferenceForTab)
            .and()
            .ne("UserPreferenceKey", UserLocalPreferenceKeys.SORTING)
        deleteBuilder.delete()
    }

    fun deleteUserLocalPreferenceFor(
        userId: Int,
        preferenceKey: UserLocalPreferenceKeys,
        preferenceForTab: PreferenceForTab
    ) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder
            .where()
            .eq("userId", userId)
            .and()
            .eq("UserPreferenceForTab", preferenceForTab)
            .and()
            .eq("UserPreferenceKey", preferenceKey)
            .and()
            .ne("UserPreferenceKey", UserLocalPreferenceKeys.SORTING)
        deleteBuilder.delete()
    }

    fun fetchAllUserPreferencesFor(
        userId: Int,
        preferenceForTab: PreferenceForTab
    ): MutableMap<UserLocalPreferenceKeys, String> =
        dao.queryBuilder()
            .where()
            .eq("userId", userId)
            .and()
            .eq("UserPreferenceForTab", preferenceForTab)
            .query()
            .associate { it.preferencesKey to it.preferencesValue } as MutableMap<UserLocalPreferenceKeys, String>

    /**
     * Across all users, rewrites PUSH_NEW_SERVICE_REQUEST and PUSH_ASSIGNED_TO_ME rows that hold
     * the EMERGENCY option to ALL, using two separate updates. Rows with any other value are left
     * unchanged.
     */
    fun updatePreferenceValues() {
        val builder = dao.updateBuilder()
        builder.updateColumnValue("UserPreferenceValue", NotificationUserSelectedOption.ALL.value)
            .where()
            .eq("UserPreferenceKey", UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST)
            .and()
            .eq("UserPreferenceValue", NotificationUserSelectedOption.EMERGENCY.value)
        builder.update()

        val builder1 = dao.updateBuilder()
        builder1.updateColumnValue("UserPreferenceValue", NotificationUserSelectedOption.ALL.value)
            .where()
            .eq("UserPreferenceKey", UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME)
            .and()
            .eq("UserPreferenceValue", NotificationUserSelectedOption.EMERGENCY.value)
        builder1.update()
    }
}
