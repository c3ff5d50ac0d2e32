/*
 * Thin data layer for property selection that reads all properties and writes current-property
 * flags through PropertyDao.
 */
package com.eldevo.facilities.screens.propertyselection

import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.extensions.isNotEmpty
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao

class PropertySelectionRepository: PropertySelectionContract.Repository {
    override fun getAllPropertyList(): List<ModelProperty> {
        return PropertyRepository.fetchAllProperties()
    }

    /**
     * A null list is ignored. Only properties flagged true are changed; each is set to
     * isCurrentProperty and saved with its own update call.
     */
    override fun updateProperties(properties: List<ModelProperty>?, isCurrentProperty: Boolean) {
        properties?.forEach {
            if (it.isCurrentProperty == true) {
                it.isCurrentProperty = isCurrentProperty
                PropertyDao.getDao().update(it)
            }
        }
    }

    override fun updateCurrentPropertyInDatabase(propertyIds: IntArray, isCurrentProperty: Boolean) {
        PropertyDao.updateCurrentPropertyInDatabase(propertyIds, isCurrentProperty)
    }

    /**
     * True when the selected-properties query result is non-empty, per the project's isNotEmpty
     * extension.
     */
    override fun hasAnyPropertyHavingData(): Boolean {
        return PropertyDao.fetchSelectedPropertiesCount().isNotEmpty()
    }
}
