/*
 * Runs filtered ORMLite queries for units and residents. Unit lookups go through the injected DAO,
 * while resident lookups go through the DAO held by ResidentDao.
 */
package com.eldevo.facilities.models.unit

import com.j256.ormlite.dao.Dao
import javax.inject.Inject

class UpdatedUnitsDao @Inject constructor(private val unitDao: Dao<ModelUnits, Int>) {

    /**
     * Matches rows where both the propertyUnitId and propertyId columns equal the arguments; the
     * result is empty when nothing matches.
     */
    fun fetchAllUnitsOf(propertyUnitId: Int, propertyId: Int): List<ModelUnits> {
        return unitDao.queryBuilder().where()
            .eq("propertyUnitId", propertyUnitId)
            .and()
            .eq("propertyId", propertyId)
            .query()
    }

    /**
     * Returns only the first resident matching both customerId and propertyId, or null when there
     * is none.
     */
    fun fetchResidentByCustomerAndPropertyId(customerId: Int, propertyId: Int): ModelResident? {
        return ResidentDao.dao.queryBuilder().where()
            .eq("customerId", customerId)
            .and()
            .eq("propertyId", propertyId)
            .queryForFirst()
    }
}
