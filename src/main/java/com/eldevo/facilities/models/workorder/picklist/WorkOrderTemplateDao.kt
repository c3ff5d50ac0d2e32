/*
 * Loads and saves MaintenanceTemplates rows through an ORMLite DAO: one query returns templates
 * for a set of properties, and one batch call creates or updates a list.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object WorkOrderTemplateDao {

    val dao: Dao<MaintenanceTemplates, Int> = EFDatabaseHelper.getDao(MaintenanceTemplates::class.java)

    fun fetchAllTemplatesFor(propertyIds: IntArray): MutableList<MaintenanceTemplates> {
        // The array becomes a list for the IN clause; no ordering is applied.
        return dao.queryBuilder().where().`in`("propertyId", propertyIds.toList()).query()
    }

    fun insertOrUpdateAllStatuses(templates: MutableList<MaintenanceTemplates>?) {
        dao.callBatchTasks{
            templates?.forEach{ template ->
                dao.createOrUpdate(template)
            }
        }
    }
}
