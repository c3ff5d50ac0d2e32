/*
 * Drives the dashboard's tab switching and answers data queries for the dashboard view.
 * Construction configures the view at once, setting the search font, selecting My Tasks and
 * setting inspections tab visibility from the permission check, so the view must accept calls
 * before the presenter exists. Tab clicks go straight to the view. Push notification payloads go
 * to the work order and inspection DAOs. Property and work order checks pass through the
 * repository, while current properties and the fallback preference come from the property data
 * sources directly.
 */
package com.eldevo.facilities.screens.dashboard

import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.utils.isHavingInspectionModulePermission
import com.eldevo.facilities.utils.toPreferenceValueArrayList

class DashboardPresenterImpl(
    var view: DashboardContract.View,
    var repository: DashboardContract.Repository
) :
    DashboardContract.Presenter {

    init {
        view.setDashboardSearchFont()
        view.selectMyTasksTab()
        // The tab is shown only when the inspection module permission check returns true.
        view.showInspectionsTab(isInspectionPermissionAvailable())
    }

    override fun isInspectionPermissionAvailable(): Boolean {
        return isHavingInspectionModulePermission()
    }

    override fun onMyTasksTabClick() {
        view.selectMyTasksTab()
    }

    override fun onWorkOrdersClick() {
        view.selectWorkOrdersTab()
    }

    override fun onInspectionsClick() {
        view.selectInspectionsTab()
    }

    override var totalItemsCount: Int = 0
    override var completedItemsCount: Int = 0
    /**
     * This is recomputed on every read with a fresh fetch and a cast to ArrayList, so nothing is
     * cached between accesses.
     */
    override val currentProperties: ArrayList<ModelProperty>
        get() {
            return PropertyRepository.fetchAllProperties() as ArrayList<ModelProperty>
        }

    override fun fetchUserLocalPreferenceForProperty(
        userId: Int,
        preferenceKey: UserLocalPreferenceKeys,
        preferenceForTab: PreferenceForTab
    ): ArrayList<Int> {
        // A non-empty stored string is turned into ids by toPreferenceValueArrayList. Otherwise
        // only properties whose isCurrentProperty flag is set are kept: if properties 3 and 7 are
        // selected and only 7 is flagged, the result is [7].
        return repository.fetchUserLocalPreferenceFor(userId, preferenceKey, preferenceForTab)
            .run {
                if (this.isNotEmpty()) {
                    this.toPreferenceValueArrayList()
                } else {
                    // No stored preference: fall back to the currently selected properties
                    PropertyDao.fetchCurrentSelectedProperties(true)
                        .filter { it.isCurrentProperty }.map { it.propertyId } as ArrayList<Int>
                }
            }
    }

    override fun createOrUpdateWorkOrderForPushNotification(notificationDetails: ModelNotificationDetails) {
        WorkOrderDao.createOrUpdateWorkOrderForPushNotification(notificationDetails)
    }

    override fun createOrUpdateInspectionForPushNotification(notificationDetails: ModelNotificationDetails) {
        InspectionDao.createOrUpdateInspectionForPushNotification(notificationDetails)
    }

    /**
     * A notification's property counts as having data only if its id is among the properties saved
     * in preferences.
     */
    override fun isNotificationPropertyHavingData(propertyId: Int): Boolean {
        return repository.isPropertyPresentInPref(propertyId)
    }

    override fun fetchPropertyFor(propertyId: Int): ModelProperty? {
        return repository.fetchPropertyFor(propertyId)
    }

    override fun isWorkOrderAlreadyAvailable(maintenanceRequestId: Int): Boolean {
        return repository.isWorkOrderAlreadyAvailable(maintenanceRequestId)
    }
}
