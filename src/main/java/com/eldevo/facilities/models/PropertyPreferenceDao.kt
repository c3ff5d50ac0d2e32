/*
 * Stores preference rows keyed by the pair of preference name and propertyId, writing a batch as
 * upserts and reading single values back. insertAllPropertyPreferences is the write path used
 * after property sync, while the PropertyPreference overloads only look values up.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao
import java.util.concurrent.Callable

object PropertyPreferenceDao {

    private val dao: Dao<ModelPropertyPreference, Int> = EFDatabaseHelper.getDao(ModelPropertyPreference::class.java)

    fun getDao(): Dao<ModelPropertyPreference, Int> {
        return dao
    }

    fun insertAllPropertyPreferences(propertyPreferences: List<ModelPropertyPreference>?) {
        // The whole list is handled in one ORMLite batch; a null list does nothing.
        dao.callBatchTasks(Callable<Unit?> {
            propertyPreferences?.run {
                for (preference in this) {
                    // A matching pair has its value overwritten instead of gaining a second row;
                    // only an exact single match counts as present.
                    if (isThisPreferenceAvailableFor(preference.preference, preference.propertyId)) {
                        updatePreferenceValueFor(preference.preference, preference.propertyId, preference.value)
                    } else {
                        dao.create(preference)
                    }
                }
            }
        })
    }

    private fun isThisPreferenceAvailableFor(preference: String, propertyId: Int): Boolean {
        return dao.queryBuilder().where()
                .eq("preference", preference).and()
                .eq("propertyId", propertyId).countOf() == 1L
    }

    internal fun updatePreferenceValueFor(preference: String, propertyId: Int, value: String) {
        val updateBuilder = dao.updateBuilder()

        // Only the value column changes, for rows matching both preference name and propertyId.
        updateBuilder.updateColumnValue("value", value).where()
                .eq("preference", preference).and()
                .eq("propertyId", propertyId)

        updateBuilder.update()
    }

    fun isThisPreferenceAvailableFor(preference: PropertyPreference, propertyId: Int): Boolean {
        try {
            // Treats the preference as enabled only when its stored value is exactly "1". A
            // missing row makes the cast of null fail, and that exception, like any other here, is
            // swallowed so the result is false.
            return (dao.queryBuilder().where()
                    .eq("preference", preference.preference).and()
                    .eq("propertyId", propertyId).queryForFirst() as ModelPropertyPreference).value == "1"
        } catch (e: Exception) {
        }

        return false
    }

    fun fetchPropertyPreferenceValueFor(preference: PropertyPreference, propertyId: Int): ModelPropertyPreference? {
        return dao.queryBuilder().where()
                .eq("preference", preference.preference).and()
                .eq("propertyId", propertyId).queryForFirst()
    }
}
