/*
 * Backs the presenter with database, preference and sync calls for a property re-enabled from a
 * push notification. A timer counts as running whenever an expense history row with a running
 * timer can be fetched. The sync path writes sync rows for the single property before handing it
 * to SinglePropertyLoadApi as an INITIAL sync.
 */
package com.eldevo.facilities.screens.notification

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs

/**
 * Class is used for
 * 1. check timer running or not
 * 2. reEnabled the unSynced property
 * 3. start initial sync for unSynced property
 */

class PushNotificationRedirectionRepository : PushNotificationRedirectionContract.Repository {
    override fun isTimerRunning(): Boolean =
        WorkOrderExpenseHistoryDao.fetchTimerRunningExpenseHistory() != null

    override fun fetPropertyFor(propertyId: Int): ModelProperty? = PropertyDao.fetchPropertyFor(propertyId)

    override fun updatePropertyInDatabase(propertyId: Int, isCurrentProperty: Boolean) {
        PropertyDao.updateCurrentPropertyInDatabase(intArrayOf(propertyId),isCurrentProperty)
    }

    override fun modifyPropertyIdInPreference(propertyId: Int) {
        // Rebuilds the stored id list with propertyId appended at the end and writes the whole
        // list back; no check is made for an id already present.
        val currentPropId = mutableListOf<Int>()
        currentPropId.addAll(getCurrentPropertiesFromPrefs().toList())
        currentPropId.add(propertyId)
        currentPropId.toIntArray().setCurrentPropertiesInPrefs()
    }

    override fun updateAndCallInitialSyncAPIForUnSyncProperty(unSyncedProperty: ModelProperty) {
        val selectedProperties = arrayListOf<ModelProperty>()
        selectedProperties.add(unSyncedProperty)
        // The sync rows are written first, then the same one-element list is passed to the load.
        PropertySyncDao.createPropertySyncRowsInDatabase(selectedProperties)
        SinglePropertyLoadApi.loadProperties(selectedProperties, SyncType.INITIAL)
    }
}
