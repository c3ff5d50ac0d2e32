/*
 * Saves and looks up residents by customer and property. insertResident sets the composite key,
 * writes the row, then starts background parsing of the resident's petInfo JSON, which hands the
 * pets to PetInfoDao. Pet rows are therefore written after insertResident returns, not within it.
 */
package com.eldevo.facilities.models.unit

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ResidentDao {
    val dao: Dao<ModelResident, Int> = EFDatabaseHelper.getDao(ModelResident::class.java)

    /**
     * queryForFirst gives the first matching row, or null when none match.
     */
    fun fetchResidentFor(customerId: Int, propertyId: Int): ModelResident? =
        dao.queryBuilder().where().eq("customerId", customerId).and()
            .eq("propertyId", propertyId).queryForFirst()

    fun insertAllResidents(list: List<ModelResident>?) {
        list?.forEach { resident ->
            if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                insertResident(resident)
            }
        }
    }

    /**
     * The default 0, or any value not above 0, keeps the propertyId already on the resident.
     */
    fun insertResident(resident: ModelResident?, propertyId: Int = 0) {
        resident?.let {
            if (propertyId > 0) {
                resident.propertyId = propertyId
            }
            // Key is DBUtils.keyOf(customerId, propertyId), so 45/12 and 4/512 get different keys.
            resident.customerPropertyId = DBUtils.keyOf(resident.customerId, resident.propertyId)
            dao.createOrUpdate(resident)
            unParsePetInfo(resident)
        }
    }

    /**
     * Runs on a background coroutine not tied to any lifecycle; a null or empty petInfo string
     * parses to a null list, which PetInfoDao then ignores.
     */
    private fun unParsePetInfo(resident: ModelResident) = GlobalScope.launch(Dispatchers.Default) {
        val listType = object : TypeToken<List<PetInfo>>() {}.type
        val list: List<PetInfo>? = ApiBuilder.gson.fromJson(resident.petInfo, listType)
        PetInfoDao.insertAllPetInfo(resident, list)
    }
}
