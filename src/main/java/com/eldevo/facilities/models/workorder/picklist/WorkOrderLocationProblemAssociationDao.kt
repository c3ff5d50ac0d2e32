/*
 * Stores links between work order locations and problems for each property and derives the
 * categories and problems reachable from a location. Every read goes through the private query on
 * objLocation and propertyId. The linked problems are then filtered in memory by category and, in
 * the integrated variants, by the problem's isIntegrated flag. Inserts happen only while the
 * current properties list read from preferences is non-empty.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.j256.ormlite.dao.Dao

object WorkOrderLocationProblemAssociationDao {

    val dao: Dao<ModelLocationProblemAssociation, Int> = EFDatabaseHelper.getDao(ModelLocationProblemAssociation::class.java)

    fun insertAllLocationProblemAssociations(locationProblemAssociations: List<ModelLocationProblemAssociation>?) {
        locationProblemAssociations?.let {
            // An empty properties list skips the insert, and a null list does nothing.
            if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                dao?.create(locationProblemAssociations)
            }
        }
    }

    fun fetchAllCategoriesFor(locationId: String, propertyId: Int): MutableList<ModelWorkOrderCategory> {
        // The HashSet returns a category shared by several problems only once, in no fixed order.
        // Whether two categories count as the same depends on ModelWorkOrderCategory's equals and
        // hashCode.
        val allAssociatedCategories = HashSet<ModelWorkOrderCategory>()

        fetchLocationProblemAssociationsFor(locationId, propertyId).forEach {
            it?.modelWorkOrderProblem?.modelWorkOrderCategory?.let { category ->
                allAssociatedCategories.add(category)
            }
        }
        return allAssociatedCategories.toMutableList()
    }

    fun fetchAllIntegratedCategoriesFor(locationId: String, propertyId: Int): MutableList<ModelWorkOrderCategory> {
        val allAssociatedIntegratedCategories = HashSet<ModelWorkOrderCategory>()
        fetchLocationProblemAssociationsFor(locationId, propertyId).forEach {
            if (it?.modelWorkOrderProblem?.isIntegrated == true) {
                it.modelWorkOrderProblem?.modelWorkOrderCategory?.let { integratedCategory ->
                    allAssociatedIntegratedCategories.add(integratedCategory)
                }
            }
        }
        return allAssociatedIntegratedCategories.toMutableList()
    }

    /**
     * Keeps the problems whose category's companyCategoryId equals categoryId, in query order. A
     * problem linked twice to the location appears twice, unlike in the set-based category
     * methods.
     */
    fun fetchAllProblemsFor(locationId: String, categoryId: Int, propertyId: Int): MutableList<ModelWorkOrderProblem> {
        val allAssociatedCategoryProblems: MutableList<ModelWorkOrderProblem> = ArrayList()
        fetchLocationProblemAssociationsFor(locationId, propertyId).forEach {
            it?.modelWorkOrderProblem?.modelWorkOrderCategory?.let { category ->
                if (categoryId == category.companyCategoryId) {
                    allAssociatedCategoryProblems.add(it.modelWorkOrderProblem!!)
                }
            }
        }
        return allAssociatedCategoryProblems
    }

    /**
     * Works like fetchAllProblemsFor but keeps only problems whose isIntegrated is true. A null
     * flag counts as false.
     */
    fun fetchAllIntegratedProblemsFor(locationId: String, categoryId: Int, propertyId: Int): MutableList<ModelWorkOrderProblem> {
        val allIntegratedAssociatedCategoryProblems: MutableList<ModelWorkOrderProblem> = ArrayList()
        fetchLocationProblemAssociationsFor(locationId, propertyId).forEach {
            if (it?.modelWorkOrderProblem?.isIntegrated == true) {
                it.modelWorkOrderProblem?.modelWorkOrderCategory?.let { category ->
                    if (categoryId == category.companyCategoryId) {
                        allIntegratedAssociatedCategoryProblems.add(it.modelWorkOrderProblem!!)
                    }
                }
            }
        }
        return allIntegratedAssociatedCategoryProblems
    }

    /**
     * locationId is the location-property key (DBUtils.keyOf) as text; yields 0 if the query cannot
     * be built.
     */
    fun fetchProblemCount(locationId: String, propertyId: Int): Long {
        // Counts the matching rows in the database instead of loading the associations.
        return dao?.queryBuilder()?.where()
                ?.eq("objLocation", locationId)?.and()
                ?.eq("propertyId", propertyId)?.countOf()?: 0
    }

    /**
     * This shared query backs the four fetch methods, which pass the location key as text and skip
     * null entries in the result.
     */
    private fun fetchLocationProblemAssociationsFor(locationId: String?, propertyId: Int): List<ModelLocationProblemAssociation?> =
            dao.queryBuilder().where()
                    .eq("objLocation", locationId).and()
                    .eq("propertyId", propertyId).query()

    /**
     * Loads every association for the location and property, then deletes them in a single call so
     * that a later insert can replace the whole set. Here the key is passed as a Long rather than
     * as text.
     */
    fun deleteLocationProblemAssociationFor(locationId: Long, propertyId: Int) {
        dao?.queryBuilder()?.where()
                ?.eq("objLocation", locationId)?.and()
                ?.eq("propertyId", propertyId)?.query()?.let {
                    dao?.delete(it)
                }
    }
}
