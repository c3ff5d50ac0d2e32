package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.j256.ormlite.dao.Dao

object WorkOrderLocationDao {

    val dao: Dao<ModelWorkOrderLocation, Int> = EFDatabaseHelper.getDao(ModelWorkOrderLocation::class.java)

    fun insertAllLocations(locations: List<ModelWorkOrderLocation>?) {
        val locationProblemAssociationsList: MutableList<ModelLocationProblemAssociation> = ArrayList()
        locations?.let {
            for (location in it) {
                // Key is DBUtils.keyOf(companyLocationId, propertyId), unique per pair.
                location.companyLocationPropertyId = DBUtils.keyOf(location.companyLocationId, location.propertyId)
                // Existing associations are cleared and rebuilt only when problemList is non-null;
                // a location with a null list keeps its old ones.
                location.problemList?.let { problemList ->
                    //Deleting location and its problems mapping to create the fresh new ones
                    WorkOrderLocationProblemAssociationDao.deleteLocationProblemAssociationFor(location.companyLocationPropertyId, location.propertyId?:0);
                    for (problem in problemList) {
                        // This returns from the whole function: this and later locations are not
                        // saved, and the collected associations are never inserted.
                        if (getCurrentPropertiesFromPrefs().isEmpty()) return
                        //Maintain list of location problem association
                        WorkOrderProblemDao.fetchProblemFor(DBUtils.keyOf(problem, location.propertyId).toString(), true)?.let{problem->
                            if (problem.isPublished &&
                                location.isPublished &&
                                problem.propertyId != null &&
                                problem.propertyId != 0) {
                                // Associations are built only when both sides are published and
                                // the problem has a non-zero propertyId.
                                val locationProblemAssociation = ModelLocationProblemAssociation()
                                locationProblemAssociation.modelWorkOrderLocation = location
                                locationProblemAssociation.modelWorkOrderProblem = problem
                                locationProblemAssociation.propertyId = problem.propertyId ?: 0
                                locationProblemAssociationsList.add(locationProblemAssociation)
                            }
                        }
                    }
                }
                // Saved whether or not the location is published.
                dao?.createOrUpdate(location)
            }
        }
        // Inserted once, after every location has been saved.
        WorkOrderLocationProblemAssociationDao.insertAllLocationProblemAssociations(locationProblemAssociationsList)
    }

    fun fetchLocationFor(companyLocationId: Int, propertyId: Int): ModelWorkOrderLocation? {
        // Falls back to the row stored with propertyId 0 when no property-specific row exists.
        return dao?.queryBuilder()?.where()?.eq("companyLocationId", companyLocationId)?.and()?.eq("propertyId", propertyId)?.queryForFirst()
                ?: dao?.queryBuilder()?.where()?.eq("companyLocationId", companyLocationId)?.and()?.eq("propertyId", 0)?.queryForFirst()
    }

    /**
     * Return all the associated location for the given location type
     *
     * @param locationType location type value
     * @return list of locations
     */
    fun fetchAssociatedLocationsFor(locationType: LocationType, propertyId: Int): MutableList<ModelWorkOrderLocation> {
        val locations: MutableList<ModelWorkOrderLocation> = ArrayList()
        val modelWorkOrderPublishedLocations = fetchAllPublishedLocationsFor(locationType, propertyId)
        for (location in modelWorkOrderPublishedLocations) {
            // Builds the same key as companyLocationPropertyId, as text; locations with no
            // associated problems are left out.
            val locationProblemAssociationCount = WorkOrderLocationProblemAssociationDao.fetchProblemCount(DBUtils.keyOf(location.companyLocationId, propertyId).toString(), propertyId)
            if (locationProblemAssociationCount > 0) {
                locations.add(location)
            }
        }
        return locations
    }

    /**
     * Retrieve all published locations based on the given location type
     *
     * @param locationType location type value
     * @return list of published locations
     */
    fun fetchAllPublishedLocationsFor(locationType: LocationType, propertyId: Int): MutableList<ModelWorkOrderLocation> {
        return dao.queryBuilder().where().eq("locationTypeId", locationType.value).and()
                .eq("isPublished", true).and().eq("propertyId", propertyId).query()
    }
}
