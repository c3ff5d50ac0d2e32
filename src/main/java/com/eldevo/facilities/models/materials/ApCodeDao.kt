/*
 * Gives singleton access to the ApCode table through a DAO obtained from EFDatabaseHelper.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object ApCodeDao {

    val dao: Dao<ApCode, Int> = EFDatabaseHelper.getDao(ApCode::class.java)

    @Throws(Exception::class)
    fun createOrUpdateApCodes(apCodeList: List<ApCode>?) {
        // Runs every insert-or-update as one batch. A null list leaves the table unchanged.
        dao.callBatchTasks {
            apCodeList?.forEach { dao.createOrUpdate(it) }
        }
    }

    /**
     * Returns the first row matching both the property and the ap code id, or null if none exists.
     */
    fun fetchApCodeFor(propertyId: Int, apCodeId: Int): ApCode? {
        return dao.queryBuilder()
                .where()
                .eq("propertyId", propertyId)
                .and()
                .eq("apCodeId", apCodeId)
                .queryForFirst()
    }
}
