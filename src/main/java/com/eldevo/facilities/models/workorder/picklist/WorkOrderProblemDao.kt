/*
 * Saves work order problems together with their action associations, and runs read queries
 * filtered by property, category, published flag and integrated flag. During a save, each problem
 * gets a composite key. When it carries a non-empty action list, its old associations are deleted
 * and new ones are collected, and all collected associations are inserted only after every problem
 * row is written. The category queries group by objCategory, so each category comes back as one
 * row.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.j256.ormlite.dao.Dao

object WorkOrderProblemDao {
    val dao: Dao<ModelWorkOrderProblem, Int?> =
        EFDatabaseHelper.getDao(ModelWorkOrderProblem::class.java)


    fun insertOrUpdateAllProblems(problems: List<ModelWorkOrderProblem>?) {
        // Associations are gathered here and inserted at the end, once every problem row already
        // exists through createOrUpdate.
        val workOrderProblemActionAssociationList = java.util.ArrayList<WorkOrderProblemActionAssociation>()
        if (problems != null) {
            for (workOrderProblem in problems) {
                // When no current properties are stored in preferences, each problem is skipped
                // entirely: no key is set and nothing is written.
                if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                    // Composite key built from the company problem id and the property id
                    workOrderProblem.companyProblemPropertyId =
                        DBUtils.keyOf(workOrderProblem.companyProblemId, workOrderProblem.propertyId)
                    // A null or empty actionList keeps the existing associations; only a non-empty
                    // list replaces them.
                    workOrderProblem.actionList?.let {
                        if (it.isNotEmpty()) {
                            WorkOrderProblemActionAssociationDao.deleteWorkOrderProblemActionAssociationFor(
                                workOrderProblem.companyProblemPropertyId
                            )
                            for (action in it) {
                                val workOrderProblemActionAssociation = WorkOrderProblemActionAssociation()
                                workOrderProblemActionAssociation.modelWorkOrderProblem = workOrderProblem
                                // Each action entry is resolved through MaintenanceActionDao, and
                                // the association keeps whatever that returns. Its propertyId is
                                // never set here, so it stays 0.
                                val maintenanceAction=MaintenanceActionDao.fetchActionFor(action)
                                workOrderProblemActionAssociation.maintenanceAction = maintenanceAction
                                workOrderProblemActionAssociationList.add(workOrderProblemActionAssociation)
                            }
                        }
                    }
                    // Runs after the composite key is set, so createOrUpdate matches on that key.
                    dao.createOrUpdate(workOrderProblem)


                }
            }
        }
        // Also runs when problems is null, in which case the list is empty and nothing is written.
        WorkOrderProblemActionAssociationDao.insertWorkOrderProblemActionAssociations(workOrderProblemActionAssociationList)


    }

    fun fetchProblemFor(problemId: Int, propertyId: Int): ModelWorkOrderProblem? {
        return dao.queryBuilder().where().eq("companyProblemId", problemId).and()
            .eq("propertyId",propertyId) .queryForFirst()
    }

    /**
     * This overload matches on the composite companyProblemPropertyId, passed as a string,
     * together with the useInWorkOrder flag.
     */
    fun fetchProblemFor(problemId: String, useInWorkOrder: Boolean): ModelWorkOrderProblem? {
        return dao.queryBuilder().where().eq("companyProblemPropertyId", problemId).and().eq("useInWorkOrder", useInWorkOrder).queryForFirst()
    }

    fun fetchAllDistinctCategoryProblemsFor(
        isPublished: Boolean,
        propertyId: Int
    ): List<ModelWorkOrderProblem> {
        // Grouping by objCategory gives one problem per category; which problem stands for each
        // category is left to the database.
        return dao.queryBuilder().groupBy("objCategory").where().eq("useInWorkOrder", true).and()
            .eq("isPublished", isPublished).and().eq("propertyId", propertyId).query()
    }

    fun fetchAllDistinctCompanyLevelPublishedProblems(): List<ModelWorkOrderProblem> {
        // Same grouping as above, but fixed to published problems at property 0.
        return dao.queryBuilder().groupBy("objCategory").where().eq("useInWorkOrder", true).and()
            .eq("isPublished", true).and().eq("propertyId",0).query()
    }

    fun fetchAllIntegratedPublishedProblems(propertyId: Int): List<ModelWorkOrderProblem> {
        // Adds the isIntegrated filter to the per-property category grouping.
        return dao.queryBuilder().groupBy("objCategory").where().eq("useInWorkOrder", true).and().eq("isIntegrated", true).and()
            .eq("isPublished", true).and().eq("propertyId", propertyId).query()
    }

    fun fetchAllThePublishedProblemsFor(companyCategoryId: Int, propertyId: Int): MutableList<ModelWorkOrderProblem> {
        // `in` with a single category id behaves as an equality test on objCategory.
        return dao.queryBuilder().where().eq("useInWorkOrder", true).and().eq("isPublished", true).and()
            .eq("propertyId", propertyId).and().`in`("objCategory", companyCategoryId)
            .query()
    }

    fun fetchAllIntegratedPublishedProblemsFor(
        companyCategoryId: Int,
        propertyId: Int
    ): MutableList<ModelWorkOrderProblem> {
        // Same filters as the method above, plus isIntegrated set to true.
        return dao.queryBuilder().where().eq("useInWorkOrder", true).and().eq("isPublished", true).and().`in`("objCategory", companyCategoryId).and().eq("isIntegrated", true).and()
            .eq("propertyId", propertyId)
            .query()
    }


}
