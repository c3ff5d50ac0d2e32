/*
 * Reads and writes assigned-to users through an OrmLite Dao taken from EFDatabaseHelper when the
 * object is first used. Fetches filter rows by property id and by whether a user is included in
 * maintenance requests or in inspections. The inspection path also checks PropertyDao for
 * per-property permission. Writes stamp each row with a DBUtils composite key before
 * createOrUpdate.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object AssignedToUsersDao {
    val dao: Dao<ModelAssignedToUser, Int> = EFDatabaseHelper.getDao(ModelAssignedToUser::class.java)

    /**
     * The distinct query selects only nameFull and assignedToUserId, so the other fields of the
     * returned models are left unset.
     */
    fun fetchAllAssignedToUsersFor(isForWorkOrder: Boolean, propertyIds: IntArray): ArrayList<ModelAssignedToUser> {
        return if (isForWorkOrder) {
            dao.queryBuilder().distinct()
                    .selectColumns("nameFull", "assignedToUserId")
                    .where().eq("includeInMaintenanceRequest", true).and().`in`("propertyId", propertyIds.toList()).query() as ArrayList<ModelAssignedToUser>
        } else {
            // Keeps only ids where PropertyDao reports inspection permission; ids [3, 7] with
            // permission on 7 leave [7].
            val propertyIdList = ArrayList<Int>()
            propertyIds.forEach {
                if (PropertyDao.hasInspectionPermissionForThisProperty(it)) {
                    propertyIdList.add(it)
                }
            }
            dao.queryBuilder().distinct().selectColumns("nameFull", "assignedToUserId")
                    .where().eq("includeInInspection", true).and().`in`("propertyId", propertyIdList.joinToString()).query() as ArrayList<ModelAssignedToUser>
        }
    }

    fun fetchAssignedToUserById(assignedUserId: Int, propertyId: Int): ModelAssignedToUser? {
        return dao.queryBuilder().where().eq("assignedToUserId", assignedUserId).and().eq("propertyId", propertyId).queryForFirst()
    }

    /**
     * Matches on the user id alone, so a user on several properties yields whichever matching row
     * comes first.
     */
    fun fetchAssignedToUserByOnlyId(assignedUserId: Int): ModelAssignedToUser? {
        return dao.queryBuilder().where().eq("assignedToUserId", assignedUserId).queryForFirst()
    }

    /**
     * Lists enabled users other than assignedUserId on propertyId who are included in the chosen
     * flow, sorted by name ignoring case. Returns an empty list, never null.
     */
    fun fetchAllUnAssignedUsers(assignedUserId: Int, isForWorkOrder: Boolean, propertyId: Int): List<ModelAssignedToUser> {
        var assignedUsers: List<ModelAssignedToUser> = ArrayList()
        if (isForWorkOrder) {
            val modelAssignedTo = dao.queryBuilder().orderByRaw("nameFull COLLATE NOCASE").where().ne("assignedToUserId", assignedUserId).and().eq("includeInMaintenanceRequest", true).and().eq("isDisable", false).and().eq("propertyId", propertyId).query()
            if (modelAssignedTo != null) {
                assignedUsers = modelAssignedTo
            }
        } else {
            val modelAssignedTo = dao.queryBuilder().orderByRaw("nameFull COLLATE NOCASE").where().ne("assignedToUserId", assignedUserId).and().eq("includeInInspection", true).and().eq("isDisable", false).and().eq("propertyId", propertyId).query()
            if (modelAssignedTo != null) {
                assignedUsers = modelAssignedTo
            }
        }
        return assignedUsers
    }

    @Throws(Exception::class)
    fun insertOrUpdateAllAssignedUsers(assignedToUsers: List<ModelAssignedToUser>?) {
        assignedToUsers?.let {
            dao.callBatchTasks {
                it.forEach {
                    // Composite key built from the user id and the property id
                    it.assignToUserPropertyId = DBUtils.keyOf(it.assignedToUserId, it.propertyId)
                    dao.createOrUpdate(it)
                }
            }
        }
    }
}
