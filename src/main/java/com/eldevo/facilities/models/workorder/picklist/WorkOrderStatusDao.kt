/*
 * Reads and writes ModelWorkOrderStatus rows through one ORMLite DAO, and every query filters by
 * property. Each list method has a Count twin with the same filters, so a count equals the size of
 * the matching list. insertOrUpdateAllStatuses fills a derived key before it saves.
 * fetchWorkOrderStatusById falls back to rows with propertyId 0 when the given property has no
 * match.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object WorkOrderStatusDao {

    /**
     * Obtained once, when the object is first used, and shared by every method below.
     */
    val dao: Dao<ModelWorkOrderStatus, Int> = EFDatabaseHelper.getDao(ModelWorkOrderStatus::class.java)

    /**
     * Sorts by orderNum ascending and keeps only published rows whose propertyId equals the
     * argument, with no fallback to property 0.
     */
    fun fetchAllSortedAndPublishedStatuses(propertyId: Int): MutableList<ModelWorkOrderStatus> {
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .query()
    }

    //Only first is returned.
    fun fetchStatusName(statusId: Int): String {
        // Matches companyStatusId across all properties, so an id saved under several properties
        // yields several rows.
        val listOfStatus =
            dao.queryBuilder().where().eq("companyStatusId", statusId).query()
        // An empty result and a null statusName on the first row both give an empty string.
        return listOfStatus.takeIf { it.isNotEmpty() }?.get(0)?.statusName ?: ""
    }

    /**
     * Same filters as fetchAllSortedAndPublishedStatuses, but also drops rows whose
     * maintenanceStatusTypeId is 3 or 4.
     */
    fun fetchAllSortedAndPublishedStatusesWithoutCancelAndCompleted(propertyId: Int): MutableList<ModelWorkOrderStatus> {
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .and()
            .ne("maintenanceStatusTypeId", 4)
            .and()
            .ne("maintenanceStatusTypeId", 3)
            .query()
    }

    /**
     * Runs inside callBatchTasks, so all saves go through as one batch; a null list saves nothing.
     */
    fun insertOrUpdateAllStatuses(statuses: MutableList<ModelWorkOrderStatus>?) {
        dao.callBatchTasks {
            statuses?.forEach { status ->
                status.companyStatusPropertyId = DBUtils.keyOf(status.companyStatusId, status.propertyId)
                dao.createOrUpdate(status)
            }
        }
    }

    fun fetchWorkOrderStatusById(statusId: Int, propertyId: Int): ModelWorkOrderStatus? {
       // Tries the exact property first, then the same status id with propertyId 0. Example:
       // status 7 for property 12 with no such row returns status 7 of property 0, or null if that
       // is missing too.
       return dao.queryBuilder().where().eq("companyStatusId", statusId).and().eq("propertyId", propertyId).queryForFirst() ?: dao.queryBuilder().where().eq("companyStatusId", statusId).and().eq("propertyId", 0).queryForFirst()
    }

    fun fetchDefaultStatus(propertyId: Int): ModelWorkOrderStatus? {
        // Returns the first published default for the property, or null; there is no fallback to
        // property 0.
        return dao.queryBuilder().where().eq("isDefault", true).and().eq("isPublished", true).and().eq("propertyId", propertyId).queryForFirst()
    }

    fun fetchAllSortedAndPublishedCompletedStatusFor(propertyId: Int):MutableList<ModelWorkOrderStatus>{
        // Keeps only maintenanceStatusTypeId 3, the opposite of the exclusion above.
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("maintenanceStatusTypeId", 3)
            .and()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .query()
    }

    fun fetchAllSortedAndPublishedStatusCount(propertyId: Int): Long {
        // Uses the same filters as fetchAllSortedAndPublishedStatuses, so the count matches its
        // list.
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .countOf()
    }

    fun fetchAllPublishedStatusWithoutCancelAndCompletedCount(propertyId: Int): Long {
        // Uses the same filters as the list method that excludes types 3 and 4.
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .and()
            .ne("maintenanceStatusTypeId", 4)
            .and()
            .ne("maintenanceStatusTypeId", 3)
            .countOf()
    }

    fun fetchAllSortedAndPublishedCompletedStatusCount(propertyId: Int): Long {
        // Uses the same filters as fetchAllSortedAndPublishedCompletedStatusFor.
        return dao.queryBuilder()
            .orderBy("orderNum", true)
            .where()
            .eq("maintenanceStatusTypeId", 3)
            .and()
            .eq("isPublished", true)
            .and()
            .eq("propertyId", propertyId)
            .countOf()
    }
}
