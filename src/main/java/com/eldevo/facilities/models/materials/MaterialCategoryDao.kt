package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object MaterialCategoryDao {
    val dao : Dao<MaterialCategory, Int> = EFDatabaseHelper.getDao(MaterialCategory::class.java)

    /**
     * A null list writes nothing.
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
     * A combined digit string too long for a Long throws NumberFormatException.
     */
    fun fetchCategoryFor(categoryId : Int, propertyId: Int): MaterialCategory {
        // The id is the category id followed by the property id
        return dao!!.queryBuilder().where().eq("apCodeCategoryPropertyId",(categoryId.toString() + propertyId.toString()).toLong()).queryForFirst()
    }

    /**
     * All categories of the property, in no set order.
     */
    fun fetchCategoriesFor(propertyId: Int): List<MaterialCategory> {
        return dao!!.queryBuilder().where().eq("propertyId", propertyId).query()
    }
}
