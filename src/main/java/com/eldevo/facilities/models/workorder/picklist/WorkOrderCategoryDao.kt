/*
 * Stores work order categories through an ORMLite DAO and reads them back, either by company
 * category id or by collecting the category of each problem returned from WorkOrderProblemDao.
 * Saving a category also rewrites the objCategory link on the matching problem rows. Problems
 * should therefore already be stored, or that link has no row to land on.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object WorkOrderCategoryDao {

    val dao: Dao<ModelWorkOrderCategory, Int> = EFDatabaseHelper.getDao(ModelWorkOrderCategory::class.java)

    fun insertOrUpdateAllCategories(categories: List<ModelWorkOrderCategory>?) {
        // Runs all problem updates and category writes as one ORMLite batch.
        dao.callBatchTasks {
            categories?.let {
                for (category in it) {
                    // A null problemList is treated as empty. Each listed id updates every problem
                    // row whose companyProblemId matches, and an id with no matching row changes
                    // nothing.
                    for (companyProblemId in category.problemList ?: emptyArray()) {
                        //Point every listed problem to this category
                        val updateBuilder = WorkOrderProblemDao.dao.updateBuilder()
                        updateBuilder.updateColumnValue("objCategory", category)
                        val queryBuilder = updateBuilder.where()
                        queryBuilder.eq("companyProblemId", companyProblemId)
                        updateBuilder.update()
                    }
                    dao?.createOrUpdate(category)
                }
            }
        }
    }

    fun fetchWorkOrderCategoryById(categoryId:Int) : ModelWorkOrderCategory? {
        return dao?.queryBuilder()?.where()?.eq("companyCategoryId", categoryId)?.queryForFirst()

    }

    /**
     * Categories come only from the problems returned for the property. Problems without a
     * category are skipped, and the list keeps the order in which the problems arrive.
     */
    fun fetchAllCategories(propertyId: Int): MutableList<ModelWorkOrderCategory> {
        val categories: MutableList<ModelWorkOrderCategory> = ArrayList()
        val problems = WorkOrderProblemDao.fetchAllDistinctCategoryProblemsFor(true, propertyId)
        for (problem in problems) {
            problem.modelWorkOrderCategory?.let { categories.add(it) }
        }
        return categories
    }

    fun fetchAllCompanyLevelCategories(): MutableList<ModelWorkOrderCategory> {
        val categories: MutableList<ModelWorkOrderCategory> = ArrayList()
        val problems = WorkOrderProblemDao.fetchAllDistinctCompanyLevelPublishedProblems()
        for (problem in problems) {
            problem.modelWorkOrderCategory?.let { categories.add(it) }
        }
        return categories
    }

    fun fetchAllIntegratedCategories(propertyId: Int): MutableList<ModelWorkOrderCategory> {
        val categories: MutableList<ModelWorkOrderCategory> = ArrayList()
        val problems = WorkOrderProblemDao.fetchAllIntegratedPublishedProblems(propertyId)
        for (problem in problems) {
            problem.modelWorkOrderCategory?.let { categories.add(it) }
        }
        return categories
    }
}
