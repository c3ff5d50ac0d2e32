/*
 * Writes units from the server and the residents linked to them, and queries the unit table.
 * insertAllUnitsAndResidentsIfAny runs as one batch: it first saves two placeholder residents (key
 * 1 "Vacant", key 2 "Overview"), then for each unit space gives the unit a key, links it to its
 * real resident or a placeholder, saves it, and saves the unit's other residents. Residents are
 * saved through ResidentDao, which also starts pet parsing. The fetch methods filter by
 * propertyUnitId, unitSpaceId and propertyId.
 */
package com.eldevo.facilities.models.unit

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.isUnitVacant
import com.j256.ormlite.dao.Dao

object UnitDao {
    val dao: Dao<ModelUnits, Int> = EFDatabaseHelper.getDao(ModelUnits::class.java)

    fun insertAllUnitsAndResidentsIfAny(unitSpaces: List<UnitSpaces>?) {
        // ORMLite callBatchTasks runs the whole block as one batch of database work.
        dao.callBatchTasks {
            var residentList: ArrayList<ModelResident> = ArrayList()
            var vacantResident: ModelResident? = ModelResident()
            vacantResident?.residentName = EFApplication.currentActivityContext.getString(R.string.vacant)
            vacantResident?.customerPropertyId = 1L
            // Placeholder resident that all vacant units are linked to
            ResidentDao.dao.createOrUpdate(vacantResident)

            var unitSpecificResident: ModelResident? = ModelResident()
            unitSpecificResident?.residentName = EFApplication.currentActivityContext.getString(R.string.overview)
            unitSpecificResident?.customerPropertyId = 2L
            // Placeholder resident ("Overview") that units without a unit space are linked to
            ResidentDao.dao.createOrUpdate(unitSpecificResident)
            unitSpaces?.forEach {
                // Checked for each unit space; with no current properties in prefs, the rest of
                // the list is skipped.
                if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                    it.modelUnits?.let { unit ->
                        if (unit.propertyUnitId >0 ) {
                            // unitSpaceId 0 means the unit itself; it is linked to the Overview placeholder (id 2)
                            if (unit.unitSpaceId > 0) {
                                // Key is DBUtils.keyOf(propertyUnitId, unitSpaceId), so 34/5 and 3/45 differ.
                                unit.propertyUnitUnitSpaceId = DBUtils.keyOf(unit.propertyUnitId, unit.unitSpaceId)
                                // A unit space with no resident is linked to the Vacant
                                // placeholder, like a vacant one.
                                if (unit.modelResident != null) {
                                    // insert resident into table.
                                    unit.modelResident?.let { resident ->
                                        var customerId = resident.customerId
                                        // if the unit is vacant, link it to the vacant placeholder so the app shows Vacant
                                        if (unit.isUnitVacant()) {
                                            vacantResident?.propertyId = unit.propertyId
                                            unit.foreignResidentObj = vacantResident
                                        } else {
                                            unit.foreignResidentObj = unit.modelResident  // foreign resident object of this unit
                                        }
                                        // Any saved row for this customer lends its modelUnits to
                                        // the incoming resident, so the stored unit link is kept
                                        // when the row is replaced.
                                        var residentModelUnits =
                                            ResidentDao.fetchResidentFor(customerId, unit.propertyId)
                                        residentModelUnits?.let {
                                            unit.modelResident?.modelUnits =
                                                residentModelUnits.modelUnits
                                        }
                                        // Passes the unit's propertyId, so the resident is keyed
                                        // under this unit's property.
                                        ResidentDao.insertResident(unit.modelResident, unit.propertyId)
                                    }
                                } else {
                                    vacantResident?.propertyId = unit.propertyId
                                    unit.foreignResidentObj = vacantResident
                                }
                                // collect the other residents of this unit
                                unit.modelResident?.otherResidents?.forEach { entry ->
                                    entry.modelUnits = unit
                                    entry.propertyId = unit.propertyId
                                    residentList.add(entry)
                                }
                            } else {
                                // link to the Overview placeholder resident
                                unit.propertyUnitUnitSpaceId =
                                    unit.propertyUnitId.toString().toLong()
                                unitSpecificResident?.propertyId = unit.propertyId
                                unit.foreignResidentObj = unitSpecificResident
                            }
                            // createOrUpdate replaces any row with the same
                            // propertyUnitUnitSpaceId.
                            dao.createOrUpdate(unit)//this obj will have single unit information
                        }
                        // Other residents are saved after their unit, then the list is cleared so
                        // each unit space saves only its own.
                        ResidentDao.insertAllResidents(residentList)
                        residentList.clear()
                    }
                }
            }
        }
    }

    /**
     * One exact row: the given unit space of the given unit at the property.
     */
    fun fetchUnitFor(propertyUnitId: Int, unitSpaceId: Int, propertyId: Int): ModelUnits? =
        dao.queryBuilder().where()
            .eq("unitSpaceId", unitSpaceId)
            .and().eq("propertyUnitId", propertyUnitId)
            .and().eq("propertyId", propertyId)
            .queryForFirst()

    /**
     * First row of the unit at the property, whichever unit space it has.
     */
    fun fetchUnitFor(propertyUnitId: Int, propertyId: Int): ModelUnits? =
        dao.queryBuilder().where()
            .eq("propertyUnitId", propertyUnitId)
            .and().eq("propertyId", propertyId)
            .queryForFirst()

    /**
     * Skips rows whose propertyUnitId is 0.
     */
    fun fetchAllUnitsFor(propertyId: Int): List<ModelUnits> =
        dao.queryBuilder().where()
            .ne("propertyUnitId", 0)
            .and().eq("propertyId", propertyId)
            .query()

    /**
     * Also skips unitSpaceId 0, so unit-level Overview rows are left out and only unit spaces
     * return.
     */
    fun fetchAllUnitsForPropertyWithoutUnitSpecific(propertyId: Int): List<ModelUnits> =
        dao.queryBuilder().where()
            .ne("propertyUnitId", 0)
            .and().ne("unitSpaceId", 0)
            .and().eq("propertyId", propertyId)
            .query()

    /**
     * Same filter as above across several properties via SQL IN.
     */
    fun fetchAllUnitsFor(propertyIds: ArrayList<Int>): List<ModelUnits> =
        dao.queryBuilder().where()
            .ne("propertyUnitId", 0)
            .and().`in`("propertyId", propertyIds)
            .query()

    /**
     * Returns the unit-level row and every unit space of that unit; PetInfoDao reads pets through
     * this.
     */
    fun fetchAllUnitsOf(propertyUnitId: Int, propertyId: Int): List<ModelUnits> =
        dao.queryBuilder().where()
            .eq("propertyUnitId", propertyUnitId)
            .and().eq("propertyId", propertyId)
            .query()

    /**
     * Looks up by the composite key built in insertAllUnitsAndResidentsIfAny.
     */
    fun fetchUnitFor(propertyUnitUnitSpaceId: Long): ModelUnits? =
        dao.queryBuilder().where()
            .eq("PropertyUnitUnitSpaceId", propertyUnitUnitSpaceId)
            .queryForFirst()
}
