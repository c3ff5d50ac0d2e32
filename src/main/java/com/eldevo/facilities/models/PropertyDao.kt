/*
 * Gives the rest of the app one place to read and write ModelProperty rows through ORMLite, using
 * a single Dao obtained from EFDatabaseHelper when the object is first touched. Incoming
 * properties are upserted in a batch, and their preferences are handed on to PropertyPreferenceDao
 * afterwards. The "current" selection and the sync type are kept in the isCurrentProperty and
 * syncType columns. Selecting properties resets their sync type to INITIAL, which lets
 * fetchAllInitialUnSyncedProperties find them and reset their PropertySyncDao rows. Lookups are
 * keyed by the propertyId column.
 */
package com.eldevo.facilities.models

import android.util.SparseArray
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.SyncType
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.UpdateBuilder
import java.util.concurrent.Callable

/**
 * A DAO class to create collection of database call.
 */
object PropertyDao {
    /**
     * Created once on first use of the object and shared by every method here, so all of them talk
     * to the same table.
     */
    private val dao: Dao<ModelProperty, Int> = EFDatabaseHelper.getDao(ModelProperty::class.java)

    fun getDao(): Dao<ModelProperty, Int> {
        return dao
    }

    /**
     * Insert all property in database, then their preferences.
     *
     * @param properties List to save in database.
     */
    fun insertAllPropertiesAndPreferencesIfAny(properties: List<ModelProperty>?, syncType: SyncType) {
        // Preferences are gathered during the loop and written only after the property batch ends,
        // in PropertyPreferenceDao's own batch; a null list leaves this empty.
        val listAllPropertyPreferences = arrayListOf<ModelPropertyPreference>()
        dao.callBatchTasks<Unit?> (Callable<Unit?> {
            properties?.run {
                for (property in this) {

                    for (propertyPreference in property.propertyPreferences) {
                        ModelPropertyPreference().run {
                            propertyId = property.propertyId
                            preference = propertyPreference.preference
                            value = propertyPreference.value
                            listAllPropertyPreferences.add(this)
                        }
                    }
                    // New rows take the given syncType; an existing row keeps its stored syncType
                    // and selection flag, since the update path only changes two columns.
                    if (isThisPropertyAvailable(property.propertyId).not()) {
                        property.syncType  = syncType
                        dao.create(property)
                    } else {
                        updatePropertyInDatabase(property)
                    }
                }
            }
        })

        PropertyPreferenceDao.insertAllPropertyPreferences(listAllPropertyPreferences)
    }

    fun fetchAllProperties(): List<ModelProperty> {
        val queryBuilder = dao.queryBuilder()
        // Sorted by propertyName ascending, so callers get an alphabetical list.
        queryBuilder.orderBy("propertyName", true)
        return queryBuilder.query()
    }

    fun fetchPropertiesFor(propertyIds: ArrayList<Int>): List<ModelProperty> {
        return dao.queryBuilder().where().`in`("propertyId", propertyIds).query()
    }

    fun fetchCurrentSelectedProperties(propertyNameAscending: Boolean): ArrayList<ModelProperty> {
        return dao.queryBuilder()
                .orderBy("propertyName", propertyNameAscending)
                .where()
                .eq("isCurrentProperty", true)
                .query() as ArrayList<ModelProperty>
    }

    fun fetchCurrentSelectedPropertiesWithSyncTypeAs(syncType: SyncType) : ArrayList<ModelProperty> {
        return dao.queryBuilder().where()
                .eq("isCurrentProperty", true)
                .and()
                .eq("syncType", syncType)
                .query() as ArrayList<ModelProperty>
    }

    /**
     * A property counts as unsynced when any of its sync rows has an API or parsing status of
     * NOT_STARTED or IN_PROGRESS. Its tracked rows are then reset to NOT_STARTED so interrupted
     * work starts over (the untracked material pick list row keeps NO_STATUS_REQUIRED).
     */
    fun fetchAllInitialUnSyncedProperties() : ArrayList<ModelProperty> {
        val unSyncedProperties = arrayListOf<ModelProperty>()
        // Only properties that are both selected and still marked INITIAL are checked.
        fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.INITIAL).forEach {
            it.getForeignCollectionPropertySync()?.let { foreignCollectionPropertySync ->
                for (propertySync in foreignCollectionPropertySync) {
                    if (propertySync.apiStatus == ApiStatus.IN_PROGRESS || propertySync.parsingStatus == ParsingStatus.IN_PROGRESS
                            ||  propertySync.apiStatus == ApiStatus.NOT_STARTED || propertySync.parsingStatus == ParsingStatus.NOT_STARTED) {
                        // The first unfinished row is enough: reset, add and break, so each
                        // property appears at most once. For example, rows (COMPLETED, COMPLETED)
                        // then (NOT_STARTED, COMPLETED) trigger this on the second row.
                        PropertySyncDao.updatePropertiesStatusToNotStarted(it)
                        unSyncedProperties.add(it)
                        break
                    }
                }
                // Releases the cursor opened by iterating the foreign collection, including when
                // the loop stopped early at the break.
                foreignCollectionPropertySync.closeLastIterator()
            }
        }

        return unSyncedProperties
    }

    internal fun isThisPropertyAvailable(propertyId: Int): Boolean {
        // True only when exactly one row has this id; zero rows gives false.
        return dao.queryBuilder().where().eq("propertyId", propertyId).countOf() == 1L
    }

    fun updateCurrentPropertyInDatabase(propertyIds: IntArray, isCurrentProperty: Boolean) {
        var updateBuilder: UpdateBuilder<ModelProperty, Int>
        // One UPDATE per id, so an empty array changes nothing. The sync type is set back to
        // INITIAL along with the flag, whichever way the flag goes.
        for (propertyId in propertyIds) {
            updateBuilder = dao.updateBuilder()
            updateBuilder.where().eq("propertyId", propertyId)
            updateBuilder.updateColumnValue("isCurrentProperty", isCurrentProperty)
            updateBuilder.updateColumnValue("syncType", SyncType.INITIAL)
            updateBuilder.update()
        }
    }

    /**
     * Only the inspection access flag and isIntegrated are refreshed; name, selection and sync
     * type in the stored row stay as they were.
     */
    internal fun updatePropertyInDatabase(property: ModelProperty) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.where().eq("propertyId", property.propertyId)
        updateBuilder.updateColumnValue("boolIsAccessInspectionManager", property.boolIsAccessInspectionManager)
        updateBuilder.updateColumnValue("isIntegrated", property.isIntegrated)
        updateBuilder.update()
    }

    fun updatePropertySyncType(property: ModelProperty, syncType: SyncType) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.where().eq("propertyId", property.propertyId)
        updateBuilder.updateColumnValue("syncType", syncType)
        updateBuilder.update()
    }

    fun fetchPropertyFor(propertyId: Int): ModelProperty? {
        return dao.queryBuilder().where().eq("propertyId", propertyId).queryForFirst()
    }

    fun fetchPropertyFor(propertyIds: ArrayList<Int>) : List<ModelProperty> {
        return dao.queryBuilder().where().`in`("propertyId" , propertyIds).query()
    }

    /**
     * Returns null only when the query itself yields null. Otherwise it returns a possibly empty
     * map from propertyId to property, where a repeated id keeps the last row read.
     */
    fun fetchCurrentProperties(): SparseArray<ModelProperty>? {
        val listProperties = dao.queryBuilder().where().eq("isCurrentProperty", true).query()

        listProperties?.run {
            val sparseArray = SparseArray<ModelProperty>()
            for (property in this) {
                sparseArray.put(property.propertyId, property)
            }

            return sparseArray
        }

        return null
    }

    fun hasInspectionPermissionForThisProperty(propertyId: Int) : Boolean {
        // Only the access column is requested, so the returned object carries just that value and
        // is not a full property.
        val modelProperty = dao.queryBuilder()
                .selectColumns("boolIsAccessInspectionManager")
                .where()
                .eq("propertyId", propertyId)
                .queryForFirst()
        // A property id with no row counts as having no permission.
        return if (modelProperty != null) {
            modelProperty.boolIsAccessInspectionManager
        } else {
            false
        }
    }

    fun checkSelectedPropertiesInspectionPermission(propertyIds: ArrayList<Int>) : List<Int> {
        val listModelProperty = dao.queryBuilder()
                .where()
                .`in`("propertyId" , propertyIds)
                .query()

        // Keeps the ids whose rows grant inspection access, e.g. ids [3, 5, 8] where only 5 has
        // the flag gives [5]; ids with no stored row are dropped.
        return listModelProperty.filter {
            it.boolIsAccessInspectionManager
        }.map {
            it.propertyId
        }
    }

    fun fetchSelectedPropertiesCount() : Long {
        return dao.queryBuilder()
                .where()
                .eq("isCurrentProperty", true)
                .countOf()
    }

    fun fetchAllPropertiesCount() : Long {
        return dao.queryBuilder()
                .countOf()
    }

    /**
     * True when at least one selected property also has inspection access.
     */
    fun hasSelectedPropertiesHavingInspectionContract() : Boolean {
        return dao.queryBuilder()
                .where()
                .eq("boolIsAccessInspectionManager", true)
                .and()
                .eq("isCurrentProperty", true)
                .countOf() > 0
    }
}
