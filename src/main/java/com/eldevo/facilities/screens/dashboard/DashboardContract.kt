/*
 * Splits the dashboard screen into three roles. The View switches tabs, shows counts, alerts and
 * progress, and reports connectivity. The Presenter reacts to tab clicks and push notifications,
 * and it resolves preferences and property lookups. The Repository answers the presenter's queries
 * about stored properties, work orders and user preferences. The presenter sits between the other
 * two, so the View reaches stored data only through it.
 */
package com.eldevo.facilities.screens.dashboard

import android.content.Intent
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails

interface DashboardContract {

    interface View {
        fun setDashboardSearchFont()
        fun selectMyTasksTab()
        fun selectWorkOrdersTab()
        fun selectInspectionsTab()
        /**
         * The presenter passes its inspection permission result here, so despite the parameter
         * name, true means the tab is shown.
         */
        fun showInspectionsTab(isLoading: Boolean)
        fun setHeaderTitle(tabName: String)
        fun setMyTasksCount(count: Int)
        fun setWorkOrdersCount(count: Int)
        fun setInspectionsCount(count: Int)
        fun showNativeAlert(message: String)
        fun isInternetAvailable(): Boolean
        fun dismissProgressDialog()
        fun showUnSyncProgressBar(isShow: Boolean)
        fun onPushRedirectUserToOverViewScreen(intent: Intent)
        fun clearSearchFocus()
    }

    interface Presenter {

        val currentProperties: ArrayList<ModelProperty>

        /**
         * Returns property ids: a stored preference string is parsed, and an empty one falls back
         * to the properties flagged as current.
         */
        fun fetchUserLocalPreferenceForProperty(
            userId: Int, preferenceKey: UserLocalPreferenceKeys,
            preferenceForTab: PreferenceForTab
        ): ArrayList<Int>

        fun onMyTasksTabClick()
        fun onWorkOrdersClick()
        fun onInspectionsClick()
        /**
         * These are plain mutable counters with no side effects; callers read and write them
         * directly.
         */
        var totalItemsCount: Int
        var completedItemsCount: Int
        fun createOrUpdateWorkOrderForPushNotification(notificationDetails: ModelNotificationDetails)
        fun createOrUpdateInspectionForPushNotification(notificationDetails: ModelNotificationDetails)
        fun isNotificationPropertyHavingData(propertyId: Int): Boolean
        fun fetchPropertyFor(propertyId: Int): ModelProperty?
        fun isWorkOrderAlreadyAvailable(maintenanceRequestId: Int): Boolean
        fun isInspectionPermissionAvailable(): Boolean
    }

    interface Repository {
        fun isPropertyPresentInPref(propertyId: Int): Boolean
        fun fetchPropertyFor(propertyId: Int): ModelProperty?
        fun isWorkOrderAlreadyAvailable(maintenanceRequestId: Int): Boolean
        /**
         * Returns the raw stored value as text, and the presenter treats an empty result as
         * nothing stored.
         */
        fun fetchUserLocalPreferenceFor(
            userId: Int, preferenceKey: UserLocalPreferenceKeys, preferenceForTab: PreferenceForTab
        ): String
    }
}
