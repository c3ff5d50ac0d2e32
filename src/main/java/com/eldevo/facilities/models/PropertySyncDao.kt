/*
 * Keeps one sync-tracking row per property and API name, holding an API status, a parsing status
 * and a last sync time, and answers progress questions from those rows.
 * createPropertySyncRowsInDatabase seeds the rows. The update methods move rows through statuses
 * as calls and parsing finish. The fetch and count methods read the rows back through each
 * property's foreign collection. Properties come from PropertyDao's current selection and are
 * split by sync type into initial and differential.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.response.ServerResponse
import com.j256.ormlite.dao.Dao
import retrofit2.Response
import java.sql.SQLException

object PropertySyncDao {
    val dao: Dao<ModelPropertySync, Int> = EFDatabaseHelper.getDao(ModelPropertySync::class.java)

    fun insertPropertySyncData(modelPropertySync: ModelPropertySync) {
        dao.create(modelPropertySync)
    }

    /**
     * Returns the first row matching both the property id and the API name, or null when the
     * property has no row for that API.
     */
    fun fetchPropertySyncDataFor(propertyId: Int, apiName: ApiName): ModelPropertySync? =
        dao.queryBuilder().where().eq("objProperty", propertyId).and().eq("apiName", apiName).queryForFirst()

    /**
     * Counts rows, not properties, where either status is SUCCESS, FAILED or NO_PERMISSION. The
     * conditions are OR-ed, so a row whose API call succeeded but whose parsing is still
     * IN_PROGRESS is counted once.
     */
    fun totalCompletedPropertiesApiCount(): Int {
        return dao.queryBuilder().where().eq("apiStatus", ApiStatus.SUCCESS).or().eq("apiStatus", ApiStatus.FAILED).or().eq("apiStatus", ApiStatus.NO_PERMISSION).or().eq("parsingStatus", ParsingStatus.SUCCESS).or().eq("parsingStatus", ParsingStatus.FAILED).or().eq("parsingStatus", ParsingStatus.NO_PERMISSION).countOf().toInt()
    }

    fun fetchAllDifferentialSyncProperties() = PropertyDao.fetchCurrentSelectedProperties(true).filter { it.syncType.isDifferentialSync() }.toCollection(ArrayList())

    /**
     * True only when exactly one selected property passes isThisPropertySyncCompleted, so zero or
     * two finished properties both give false. Each check refreshes the property from the
     * database.
     */
    fun isThisTheFirstExactPropertyOfSyncCompleted() = PropertyDao.fetchCurrentSelectedProperties(true)
        .filter { property -> isThisPropertySyncCompleted(property) }
        .toCollection(ArrayList<ModelProperty>()).size == 1

    @Throws(SQLException::class)
    fun updateLastSyncOnOfApiNameAndProperty(apiName: ApiName, property: ModelProperty, response: Response<ServerResponse>) {
        // The update runs only when the body, its response, result and lastSyncOn are all
        // non-null, and then only on the row for this API name and property.
        response.body()?.response?.result?.lastSyncOn?.let { lastSyncOnDate ->
            val updateBuilder = dao.updateBuilder()
            updateBuilder.updateColumnValue("lastSyncOn", lastSyncOnDate).where().eq("apiName", apiName).and().eq("objProperty", property)
            updateBuilder.update()
        }
    }

    /**
     * Overwrites both statuses on every row of the property whatever its API name, including rows
     * set to NO_STATUS_REQUIRED.
     */
    fun updateApiStatusParsingStatusTo(apiStatus: ApiStatus, parsingStatus: ParsingStatus, modelProperty: ModelProperty) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("apiStatus", apiStatus).updateColumnValue("parsingStatus", parsingStatus).where().eq("objProperty", modelProperty)
        updateBuilder.update()
    }

    // Sets the API and parsing status of every sync row of the property to failed
    fun updateAllApiAndParsingStatusToFailedOfProperty(modelProperty: ModelProperty) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("apiStatus", ApiStatus.FAILED).updateColumnValue("parsingStatus", ParsingStatus.FAILED).where().eq("objProperty", modelProperty)
        updateBuilder.update()
    }

    @Throws(SQLException::class)
    fun updateParsingStatusOfApiNameAndProperty(apiName: ApiName, modelProperty: ModelProperty, parsingStatus: ParsingStatus) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("parsingStatus", parsingStatus).where().eq("objProperty", modelProperty).and().eq("apiName", apiName)
        updateBuilder.update()
    }

    @Throws(SQLException::class)
    fun updateApiStatusOfApiNameAndProperty(apiName: ApiName, modelProperty: ModelProperty, apiStatus: ApiStatus) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("apiStatus", apiStatus).where().eq("objProperty", modelProperty).and().eq("apiName", apiName)
        updateBuilder.update()
    }

    /**
     * For each differential property, any row still IN_PROGRESS, NOT_STARTED or FAILED on either
     * status resets all of that property's rows, so an unfinished differential sync starts over.
     * Properties whose rows all finished are left alone.
     */
    fun updatePartialSyncPropertyStatusToNotStartedForDifferentialSync() {
        PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.DIFFERENTIAL).forEach {
            if (it.getForeignCollectionPropertySync()?.any { sync ->
                    sync.apiStatus == ApiStatus.IN_PROGRESS || sync.apiStatus == ApiStatus.NOT_STARTED || sync.apiStatus == ApiStatus.FAILED || sync.parsingStatus == ParsingStatus.IN_PROGRESS || sync.parsingStatus == ParsingStatus.NOT_STARTED || sync.parsingStatus == ParsingStatus.FAILED
                } == true) {
                updatePropertiesStatusToNotStarted(it)
            }
            // any can stop early, which leaves the lazy collection's iterator and its database
            // cursor open. Closing it here releases it whether or not the reset ran.
            it.getForeignCollectionPropertySync()?.closeLastIterator()
        }
    }

    fun updatePropertiesStatusToNotStarted(property: ModelProperty) {
        val updateBuilder = dao.updateBuilder()
        // Rows with NO_STATUS_REQUIRED on either status are excluded, so the material pick list
        // row keeps its status while the five tracked rows return to NOT_STARTED.
        updateBuilder.updateColumnValue("apiStatus", ApiStatus.NOT_STARTED).updateColumnValue("parsingStatus", ParsingStatus.NOT_STARTED).where().eq("objProperty", property).and().not().eq("apiStatus", ApiStatus.NO_STATUS_REQUIRED).and().not().eq("parsingStatus", ParsingStatus.NO_STATUS_REQUIRED)
        updateBuilder.update()
    }


    fun isThisPropertySyncCompleted(modelProperty: ModelProperty): Boolean {
        // Reloads the property so its foreign collection reflects statuses written after it was
        // fetched.
        PropertyDao.getDao().refresh(modelProperty)
        // A property with no sync rows counts as not completed.
        if ((modelProperty.getForeignCollectionPropertySync()?.size ?: 0) == 0)
            return false

        modelProperty.getForeignCollectionPropertySync()?.forEach {
            // FAILED, SUCCESS, NO_PERMISSION and NO_STATUS_REQUIRED count as finished, so a failed
            // property is still complete here. Returning from inside the loop would leave the
            // iterator open, so it is closed first.
            if (it.apiStatus == ApiStatus.IN_PROGRESS || it.apiStatus == ApiStatus.NOT_STARTED || it.parsingStatus == ParsingStatus.IN_PROGRESS || it.parsingStatus == ParsingStatus.NOT_STARTED) {
                modelProperty.getForeignCollectionPropertySync()?.closeLastIterator()
                return false
            }
        }

        return true
    }

    /**
     * Returns (differential property count, count of initial-sync properties with at least one
     * FAILED status). For example, 3 differential properties and 2 initial ones, one with a failed
     * parsing status, give (3, 1).
     */
    fun fetchAllPassFailProperties(): Pair<Int, Int> {
        var totalFailedSyncProperty = 0

        val allProperty = PropertyDao.fetchCurrentSelectedProperties(true)
        val failedInitialSyncProperty = allProperty.filter { it.syncType.isInitialSync() }.toCollection(ArrayList<ModelProperty>())

        failedInitialSyncProperty.forEach {
            if (it.getForeignCollectionPropertySync()?.any { sync -> sync.apiStatus == ApiStatus.FAILED || sync.parsingStatus == ParsingStatus.FAILED } == true) {
                totalFailedSyncProperty++
            }
        }

        val differentialSyncProperty = allProperty.filter { it.syncType == SyncType.DIFFERENTIAL }.toCollection(ArrayList<ModelProperty>()).size

        return Pair(differentialSyncProperty, totalFailedSyncProperty)
    }

    /**
     * Adds together the same two tallies as fetchAllPassFailProperties, so the example there gives
     * 3 + 1 = 4.
     */
    fun getSyncCompletedPropertyCount(): Int {
        var totalFailedSyncProperty = 0

        val allProperty = PropertyDao.fetchCurrentSelectedProperties(true)
        val failedInitialSyncProperty = allProperty.filter { it.syncType.isInitialSync() }.toCollection(ArrayList<ModelProperty>())

        failedInitialSyncProperty.forEach {
            if (it.getForeignCollectionPropertySync()?.any { sync -> sync.apiStatus == ApiStatus.FAILED || sync.parsingStatus == ParsingStatus.FAILED } == true) {
                totalFailedSyncProperty++
            }
        }

        return allProperty.filter { it.syncType == SyncType.DIFFERENTIAL }.toCollection(ArrayList<ModelProperty>()).size + totalFailedSyncProperty
    }

    /**
     * Each property gets six rows: five tracked APIs at NOT_STARTED and the material pick list
     * row. Two properties therefore insert 12 rows, one create call each.
     */
    fun createPropertySyncRowsInDatabase(properties: List<ModelProperty>) {

        properties.forEach {
            propertySyncRow(ApiName.PICK_LIST, it)
            propertySyncRow(ApiName.RESIDENTS_AND_UNITS, it)
            propertySyncRow(ApiName.WORK_ORDERS, it)
            propertySyncRow(ApiName.INSPECTIONS, it)
            propertySyncRow(ApiName.GET_MY_TASKS, it)
            addMaterialPickListSyncRow(it)
        }
    }

    private fun propertySyncRow(apiName: ApiName, modelProperty: ModelProperty) {
        val personRow = ModelPropertySync()
        personRow.apiName = apiName
        personRow.apiStatus = ApiStatus.NOT_STARTED
        personRow.parsingStatus = ParsingStatus.NOT_STARTED
        personRow.modelProperty = modelProperty
        PropertySyncDao.insertPropertySyncData(personRow)
    }

    // Adds the material pick list row, which needs no status tracking
    private fun addMaterialPickListSyncRow(modelProperty: ModelProperty) {
        val personRow = ModelPropertySync()
        personRow.apiName = ApiName.MATERIAL_PICK_LIST
        personRow.apiStatus = ApiStatus.NO_STATUS_REQUIRED
        personRow.parsingStatus = ParsingStatus.NO_STATUS_REQUIRED
        personRow.modelProperty = modelProperty
        PropertySyncDao.insertPropertySyncData(personRow)
    }
}
