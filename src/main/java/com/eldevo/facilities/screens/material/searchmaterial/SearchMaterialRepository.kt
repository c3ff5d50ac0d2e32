/*
 * Gives the view model one injectable source for a property's material categories by passing the
 * lookup straight to MaterialCategoryDao.
 */
package com.eldevo.facilities.screens.material.searchmaterial

import com.eldevo.facilities.models.materials.MaterialCategory
import com.eldevo.facilities.models.materials.MaterialCategoryDao
import javax.inject.Inject

class SearchMaterialRepository @Inject constructor() {

    fun fetchMaterialCategoriesFor(propertyId: Int): List<MaterialCategory> {
        return MaterialCategoryDao.fetchCategoriesFor(propertyId)
    }
}
