/*
 * Reads and writes Building rows through a single ORMLite DAO. Queries select every building whose
 * propertyId is in the given array, and one variant also attaches property names from PropertyDao.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.PropertyDao
import com.j256.ormlite.dao.Dao

object BuildingDao {

    val dao: Dao<Building, Int> = EFDatabaseHelper.getDao(Building::class.java)

    fun fetchAllPropertyBuildingsFor(propertyIds: IntArray): MutableList<Building> {
        return dao.queryBuilder()
                .where()
                .`in`("propertyId", propertyIds.toList())
                .query()
    }

    /**
     * Runs two queries, properties and then buildings for the same ids, and matches them in memory
     * by propertyId. Buildings with no matching property get an empty propertyName.
     */
    fun fetchAllPropertyBuildingsWithPropartyName(propertyIds: IntArray): MutableList<Building> {

        val properties = PropertyDao.fetchPropertiesFor(propertyIds.toMutableList() as ArrayList<Int>)
        val buildings = dao.queryBuilder()
                .where()
                .`in`("propertyId", propertyIds.toList())
                .query()

        buildings.forEach {
            // A linear search per building. If two properties share a propertyId, the first one
            // returned wins.
            val property = properties.firstOrNull { property -> property.propertyId == it.propertyId }
            it.propertyName = property?.propertyName ?: ""
        }
        return buildings
    }


    fun insertOrUpdateAllPropertyBuildings(buildings: MutableList<Building>?) {

        // All upserts run inside one callBatchTasks call. A null or empty list writes nothing.
        dao.callBatchTasks {
            buildings?.forEach {
                // id is the building id and the property id joined with "_"
                it.id = "${it.buildingId}_${it.propertyId}"
                dao.createOrUpdate(it)
            }
        }
    }
}
