/*
 * Reads and saves permission rows through an ORMLite DAO. A missing permission reads as 0, and
 * saved rows are stamped with the logged-in user's id.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getLoggedInUserId
import com.j256.ormlite.dao.Dao

object UserPermissionDao {
    val dao: Dao<ModelUserPermissions, Int> =
        EFDatabaseHelper.getDao(ModelUserPermissions::class.java)

    fun fetchPermissionValueByNameForUser(permissionName: String, userId: Int): Int {
        return dao.queryBuilder()
            .where()
            .eq("permission", permissionName)
            .and()
            .eq("userId", userId)
            .queryForFirst()?.value ?: 0
    }

    fun insertOrUpdateAllUserPermissions(userPermissions: MutableList<ModelUserPermissions>?) {
        val userId = getLoggedInUserId()
        // callBatchTasks runs all the createOrUpdate calls as one batch. A null list saves
        // nothing.
        dao.callBatchTasks {
            userPermissions?.forEach {
                it.userId = userId
                dao.createOrUpdate(it)
            }
        }
    }
}
