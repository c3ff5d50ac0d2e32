/*
 * Builds a map from category name to AP codes for one property and publishes it through
 * materialApCodes. It also keeps an unfiltered copy for searching. getMaterialCategoriesAndApCodes
 * must run first, because until then searchMaterial works on an empty map. A search publishes a
 * filtered map, and an empty query republishes the full copy.
 */
package com.eldevo.facilities.screens.material.searchmaterial

import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.screens.base.BaseViewModel

class SearchMaterialViewModel(val repository: SearchMaterialRepository) : BaseViewModel() {

    val materialApCodes = MutableLiveData<HashMap<String, List<ApCode>>>()
    private var finalMaterialApCodesMap = hashMapOf<String, List<ApCode>>()

    fun getMaterialCategoriesAndApCodes(propertyId: Int) {
        val materialCategoriesAndApCodes = hashMapOf<String, List<ApCode>>()
        val categories = repository.fetchMaterialCategoriesFor(propertyId)

        val showTrackedMaterialApCode = PropertyPreferenceDao
            .fetchPropertyPreferenceValueFor(PropertyPreference.TRACK_INVENTORY_QUANTITIES, propertyId)

        // Categories with a null code collection are skipped. A category whose codes are all
        // filtered out is still stored with an empty list, so it appears as a header with no rows.
        // Two categories with the same name overwrite each other, and the later one wins.
        categories.forEach {
            val materialApCodes = it.foreignCollectionApCodes
            // Unless inventory quantities are tracked, AP codes of asset type 5 are left out
            val apCodes = if (showTrackedMaterialApCode?.value == "1") materialApCodes else materialApCodes?.filter { code ->
                return@filter code.assetTypeId != 5
            }

            if (apCodes != null) {
                materialCategoriesAndApCodes[it.categoryName] = apCodes.toList()
            }
        }

        materialApCodes.value = materialCategoriesAndApCodes
        finalMaterialApCodesMap = materialCategoriesAndApCodes
    }

    fun searchMaterial(searchQuery: String) {
        if (searchQuery.isNotEmpty()) {
            val searchMaterialApCodesMap = hashMapOf<String, List<ApCode>>()

            for (category in finalMaterialApCodesMap.keys) {
                // Case-insensitive substring match on the code name. For example, the query "pipe"
                // keeps "PVC Pipe" and "Pipe clamp". A category left with no matches is dropped
                // from the result.
                finalMaterialApCodesMap[category]?.filter { list ->
                    list.apCodeName.contains(searchQuery, ignoreCase = true)
                }?.run {
                    if (isNotEmpty()) {
                        searchMaterialApCodesMap[category] = this
                    }
                }
            }

            materialApCodes.value = searchMaterialApCodesMap
        } else {
            // Republishes the same stored map instance, so the full list returns.
            materialApCodes.value = finalMaterialApCodesMap
        }
    }
}
