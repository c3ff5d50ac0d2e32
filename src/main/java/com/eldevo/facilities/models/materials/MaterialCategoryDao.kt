/*
 * Writes material categories in one batch and reads them either by their combined key or by
 * property, using an ORMLite DAO taken from EFDatabaseHelper.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object MaterialCategoryDao {
    val dao : Dao<MaterialCategory, Int> = EFDatabaseHelper.getDao(MaterialCategory::class.java)

    /**
     * A null list opens the batch without writing anything; existing ids are updated rather than
     * duplicated.
     */
    fun createOrUpdateCategory(materialCategoryList : List<MaterialCategory>?){
        dao.callBatchTasks {
            materialCategoryList?.let {
                for (materialCategory in materialCategoryList) {
                    dao.createOrUpdate(materialCategory)
                }
            }
        }
    }

    /**
     * Looks the category up by its key, DBUtils.keyOf(categoryId, propertyId).
     */
    fun fetchCategoryFor(categoryId : Int, propertyId: Int): MaterialCategory {
        // The id is built from the category id and the property id
        return dao!!.queryBuilder().where().eq("apCodeCategoryPropertyId",DBUtils.keyOf(categoryId, propertyId)).queryForFirst()
    }

    /**
     * Returns an empty list when the property has no categories.
     */
    fun fetchCategoriesFor(propertyId: Int): List<MaterialCategory> {
        return dao!!.queryBuilder().where().eq("propertyId", propertyId).query()
    }
}
