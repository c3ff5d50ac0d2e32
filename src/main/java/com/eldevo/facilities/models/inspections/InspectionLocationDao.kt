/*
 * Location records arrive as a JSON string on an inspection; they are parsed and stored in the
 * local location table, and each one is then handed to the problem DAO. Parsing uses the shared
 * Gson before the batch starts. Inside a single batch task, each location is stamped with its
 * inspection and property, matched to an existing row by inspection id, form location id and
 * property id, and then updated or created. Nothing is written if the inspection is null, the list
 * parses to null, or no current properties are stored in prefs.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao

object InspectionLocationDao {
    /**
     * The DAO is fetched once, when the object is first initialized.
     */
    val dao: Dao<ModelInspectionLocation, Int> = EFDatabaseHelper.getDao(ModelInspectionLocation::class.java)

    fun insertOrUpdateInspectionLocation(modelInspection: ModelInspection?, propertyId: Int) {
        val listLocationDetailsType = object : TypeToken<List<ModelInspectionLocation>>() {}.type
        // A null locationList makes Gson return null, so the loop below does nothing.
        val locationModelUnparsedList: ArrayList<ModelInspectionLocation>? = ApiBuilder.gson.fromJson(modelInspection?.locationList, listLocationDetailsType)
        modelInspection?.let { inspection ->
            dao.callBatchTasks {
                locationModelUnparsedList?.forEach { location ->
                    if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                        location.modelInspection = inspection
                        location.propertyId = propertyId
                        // Locations are looked up or created only when both ids are positive.
                        // Their problems are still passed on below either way, linked to the
                        // stored row's id.
                        if (inspection.inspectionId > 0 && location.inspectionFormLocationId > 0) {
                            val existingLocation = fetchInspectionLocationFor(inspection.inspectionId, location.inspectionFormLocationId, propertyId)
                            if (existingLocation != null) {
                                // Copying the stored id onto the incoming location lets the
                                // problem DAO link problems to the existing row.
                                location.id = existingLocation.id
                                updateInspectionLocationFor(existingLocation, location)
                            } else
                                dao.create(location)
                        }
                        InspectionProblemDao.insertOrUpdateInspectionProblems(location)
                    }
                }
            }
        }
    }

    /**
     * Only order, form location id, inspection and name are copied onto the stored row, and then
     * it is updated. propertyId and any other fields keep their stored values.
     */
    private fun updateInspectionLocationFor(modelExistingLocation: ModelInspectionLocation, modelInspectionLocation: ModelInspectionLocation) {
        modelExistingLocation.orderNum = modelInspectionLocation.orderNum
        modelExistingLocation.inspectionFormLocationId = modelInspectionLocation.inspectionFormLocationId
        modelExistingLocation.modelInspection = modelInspectionLocation.modelInspection
        modelExistingLocation.locationName = modelInspectionLocation.locationName
        dao.update(modelExistingLocation)
    }

    /**
     * All three ids must match. The first matching row is returned, or null if there is none, so
     * any further duplicates are ignored.
     */
    fun fetchInspectionLocationFor(inspectionId: Int, inspectionFormLocationId: Int, propertyId: Int): ModelInspectionLocation? {
        return dao.queryBuilder().where().eq("objInspection", inspectionId).and()
            .eq("inspectionFormLocationId", inspectionFormLocationId).and().eq("propertyId", propertyId).queryForFirst()
    }
}
