/*
 * Stores work order priorities and runs the queries over them, all through one ORMLite DAO fetched
 * when the object initialises. Writes go through a single batch, and each row gets a composite key
 * made from its company priority id and property id. Reads filter by property, published flag,
 * default flag or priority id, and one lookup falls back to property 0 rows. A migration pass
 * rewrites the logged-in user's saved priority filter for each selected property and tab,
 * replacing stored priority type ids with company priority ids.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.j256.ormlite.dao.Dao
import java.util.concurrent.Callable

object WorkOrderPriorityDao {
    /**
     * Assigned once in init, so every method below shares this one DAO for the object's lifetime.
     */
    var dao: Dao<ModelWorkOrderPriority,Int?>

    init{
        dao = EFDatabaseHelper.getDao(ModelWorkOrderPriority::class.java)
    }

    fun insertOrUpdateAllPriorities(priorities: List<ModelWorkOrderPriority>?) {
        // callBatchTasks wraps all createOrUpdate calls in one batch instead of committing them
        // row by row.
        dao.callBatchTasks(Callable<Unit?> {
            priorities?.let {
                for (priority in it) {
                    // Composite key built from the company priority id and the property id
                    priority.companyPriorityPropertyId =
                        DBUtils.keyOf(priority.companyPriorityId, priority.propertyId)
                    // The key above is unique per (companyPriorityId, propertyId) pair.
                    // createOrUpdate updates the row with a matching id rather than inserting a
                    // second one. A null list writes nothing.
                    dao.createOrUpdate(priority)
                }
            }
        })
    }

    fun fetchWorkOrderPriorityById(priorityId: Int, propertyId: Int): ModelWorkOrderPriority? {
        // The property-specific row is tried first. For example, priorityId 5 with propertyId 12
        // returns row (5, 12) if it exists, otherwise row (5, 0), otherwise null.
        var priority = dao.queryBuilder().where().eq("companyPriorityId", priorityId).and().eq("propertyId", propertyId)
            .queryForFirst()

        // Fall back to the company-level priority
        if(priority == null) {
            priority=  dao.queryBuilder().where().eq("companyPriorityId", priorityId).and().eq("propertyId",0)
                .queryForFirst()
        }
        return priority
    }

    fun fetchDefaultPriority(propertyId: Int): ModelWorkOrderPriority? {
        // When several rows are flagged default for the property, queryForFirst returns only one
        // of them; it returns null when none is flagged.
        return dao.queryBuilder().where().eq("isDefault", true).and().eq("propertyId", propertyId).queryForFirst()
    }

    fun fetchPriorityName(propertyId: Int): ModelWorkOrderPriority? {
        // The argument is compared with companyPriorityId, so this returns the first published row
        // carrying that priority id, whatever its property.
        return  dao.queryBuilder().where().eq("isPublished",true).and().eq("companyPriorityId", propertyId).queryForFirst()
    }

    fun fetchPriorityList(propertyId: Int): MutableList<ModelWorkOrderPriority> {
        // Gives an empty mutable list instead of null when the query yields nothing.
        return dao.queryBuilder().where().eq("isPublished",true).and().eq("propertyId", propertyId).query() ?: ArrayList()
    }

    fun migrateFilterPriority(){
        val currentPropertyList= PropertyDao.fetchCurrentSelectedProperties(true)
        for(propertyId in currentPropertyList.map { it.propertyId }){
            for(tabType in PreferenceForTab.values()){
                var priorityIdList=UserLocalPreferencesDao.fetchAllUserPreferencesFor(getLoggedInUserId(),tabType).toPreferenceValueArrayList(
                    UserLocalPreferenceKeys.PRIORITY
                )
                // Saved filter values are matched against priorityTypeId. When nothing is saved
                // for a tab, or nothing matches, that tab's preference is left unchanged.
                if(priorityIdList.isNotEmpty()){
                    var priorityList= dao.queryBuilder().where().eq("isPublished",true).and().eq("propertyId", propertyId).and().`in`("priorityTypeId",priorityIdList).query() ?: ArrayList()
                    if(priorityList.isNotEmpty()){
                        var priorityTypeList=priorityList.map { it.companyPriorityId }
                        // The value is written once per property. A later property with matches
                        // overwrites what an earlier one stored for the same tab, and the ids are
                        // joined with joinToString's default ", " separator.
                        UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(),UserLocalPreferenceKeys.PRIORITY,tabType,priorityTypeList.joinToString())
                    }
                }
            }
        }

    }

    fun fetchAllSortedAndPublishedPriority(propertyId: Int):List<ModelWorkOrderPriority>{
        // Published priorities for the property, sorted by priorityName in ascending order.
        return dao.queryBuilder().orderBy("priorityName", true).where().eq("isPublished",true).and().eq("propertyId",propertyId).query()
    }

}
