/*
 * Saves and reads pet records for residents. Saving goes through insertAllPetInfo, which copies
 * the resident's customer and property ids onto each pet, then insertPetInfo, which builds the
 * composite key and writes the row. Reading starts from a unit: UnitDao gives every row of that
 * unit, and the pets of each row's linked resident are gathered into one list.
 */
package com.eldevo.facilities.models.unit

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.j256.ormlite.dao.Dao

object PetInfoDao {
    val dao: Dao<PetInfo, Int> = EFDatabaseHelper.getDao(PetInfo::class.java)

    /**
     * Matches both ids, so the same customer at another property gets none of these pets.
     */
    private fun fetchPetInfoFor(customerId: Int, propertyId: Int): List<PetInfo>? =
        dao.queryBuilder().where()
            .eq("customerId", customerId)
            .and().eq("propertyId", propertyId)
            .query()

    fun fetchPetInfoForUnit(propertyUnitId: Int, propertyId: Int): List<PetInfo> {
        var petInfoList: ArrayList<PetInfo> = ArrayList()
        var modelUnits = UnitDao.fetchAllUnitsOf(propertyUnitId, propertyId)
        for (unit in modelUnits) {
            // Rows with no linked resident, or a resident without a customer id, add nothing.
            unit.foreignResidentObj?.customerId?.let {
                var allPetInfo = fetchPetInfoFor(it, propertyId)
                allPetInfo?.let {
                    petInfoList.addAll(allPetInfo)
                }
            }
        }
        // Empty, not null, when the unit has no rows or no pets.
        return petInfoList
    }

    fun insertAllPetInfo(resident: ModelResident, petInfoList: List<PetInfo>?) {
        petInfoList?.forEach { petInfo ->
            if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                petInfo.customerId = resident.customerId
                petInfo.propertyId = resident.propertyId
                insertPetInfo(petInfo)
            }
        }
    }

    private fun insertPetInfo(petInfo: PetInfo?) {
        if (petInfo != null) {
            // The three ids joined with "_", e.g. id 7, customer 12, property 3 gives "7_12_3". A
            // row with the same key is replaced.
            petInfo.idCustomerIdPropertyId =
                "${petInfo.id}_${petInfo.customerId}_${petInfo.propertyId}"
            dao.createOrUpdate(petInfo)
        }
    }

}
