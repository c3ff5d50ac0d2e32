/*
 * Answers the dashboard presenter's data questions by delegating to shared DAOs and a preferences
 * helper, keeping no state of its own, so its lookups can be called in any order.
 */
package com.eldevo.facilities.screens.dashboard

import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs

class DashBoardRepositoryImpl : DashboardContract.Repository {

    override fun isPropertyPresentInPref(propertyId: Int): Boolean {
        // Reads the stored property list twice, once to test for emptiness and again for
        // membership; an empty list short-circuits to false.
        return getCurrentPropertiesFromPrefs().isNotEmpty() && getCurrentPropertiesFromPrefs().contains(
            propertyId
        )

    }

    override fun fetchPropertyFor(propertyId: Int): ModelProperty? {
        return PropertyDao.fetchPropertyFor(propertyId)

    }

    override fun fetchUserLocalPreferenceFor(
        userId: Int,
        preferenceKey: UserLocalPreferenceKeys,
        preferenceForTab: PreferenceForTab
    ): String {
        return UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
            userId,
            preferenceKey,
            preferenceForTab
        )
    }

    override fun isWorkOrderAlreadyAvailable(maintenanceRequestId: Int): Boolean {
        // This only checks that a record exists: request id 42 with a stored work order gives
        // true, and with none it gives false.
        return WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId) != null
    }

}
