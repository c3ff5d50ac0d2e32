/*
 * Saves and looks up MaintenanceAction rows, keyed by companyActionId.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object MaintenanceActionDao {

    val dao: Dao<MaintenanceAction, Int> = EFDatabaseHelper.getDao(MaintenanceAction::class.java)


    /**
     * Each action is upserted in its own call, with no batch around the loop.
     */
    fun insertOrUpdateActions(actionList: MutableList<MaintenanceAction>) {
        actionList.forEach {
            dao.createOrUpdate(it)
        }
    }

    /**
     * Returns null when no row has this id.
     */
    fun fetchActionFor(actionId: Int): MaintenanceAction? {
        return dao.queryForId(actionId)
    }

}
