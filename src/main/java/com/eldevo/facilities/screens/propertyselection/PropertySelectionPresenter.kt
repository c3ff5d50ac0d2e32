/*
 * Runs the property-selection screen. The stored properties are loaded once and shared with the
 * view. Checks arrive through addPropertyAsSelectedInList, which sets each property's
 * isCurrentProperty flag and counts it. Saving calls loadPropertyOnSelect, which wipes property
 * data, moves the current-property marks in the database and preferences, creates sync rows and
 * hands the chosen properties to the view. After a failed load,
 * disableSelectedPropertiesAfterAPIError unmarks and persists the selection and resets the counter
 * and save button.
 */
package com.eldevo.facilities.screens.propertyselection

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.pixplicity.easyprefs.library.Prefs

class PropertySelectionPresenter(var view: PropertySelectionContract.View) :
    PropertySelectionContract.Presenter {
    override var selectedPropertiesCount = 0
    private val repository = PropertySelectionRepository()
    /**
     * Loaded once at construction; the same list reference goes to the view, so flag changes made
     * here show in the list.
     */
    private var properties = repository.getAllPropertyList()

    init {
        view.setPropertyToList(properties, this)
        // The log-out option is offered when no property has data yet.
        view.showLogOutView(!repository.hasAnyPropertyHavingData())
        if (!Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)) {
            view.hideHeaderLeftIcon()
        }
    }

    /**
     * Stores the checked properties as the current ones and hands them to the view for loading.
     */
    override fun loadPropertyOnSelect() {
        // Only the length matters here: the array gets one slot per checked property, and the loop
        // below fills each slot.
        val propIdList = IntArray(properties.filter { it.isCurrentProperty == true }
            .map {
                it.propertyId?.toInt() ?: -1
            }.toIntArray().size)

        val selectedProperties = ArrayList<ModelProperty>()

        properties.filter { it.isCurrentProperty == true }.forEachIndexed { index: Int, permission: ModelProperty ->
            propIdList[index] = permission.propertyId
            selectedProperties.add(permission)
        }
        // While initial sync loading is in progress, saving does nothing: no preferences, tables
        // or view calls are touched.
        if (!SinglePropertyLoadApi.isInitialSyncLoadingInProgress()) {
            Prefs.putBoolean("CurrentPropertyHavingInspectionPermission", false)
            Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)
            EFDatabaseHelper.clearAllTableData(false)
            resetPropertySpecificPreferences()
            // getCurrentPropertiesFromPrefs still returns the previous selection here, so the old
            // ids are unmarked before the new ids are marked and only then written to preferences.
            // With prefs [3] and a new selection [5,8], 3 becomes false, 5 and 8 become true, and
            // prefs become [5,8]. Writing prefs first would leave 3 marked as current.
            PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(), false)
            PropertyDao.updateCurrentPropertyInDatabase(propIdList, true)
            propIdList.setCurrentPropertiesInPrefs()
            PropertySyncDao.createPropertySyncRowsInDatabase(selectedProperties)
            view.cancelBadgeNotification()
            view.onReadyToLoadProperties(selectedProperties)
        }
    }

    /**
     * Deletes the logged-in user's stored property filter for the My Tasks, Work Orders and
     * Inspections tabs, and the assigned-to filter for Work Orders and Inspections.
     */
    private fun resetPropertySpecificPreferences() {
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.PROPERTY,
            PreferenceForTab.MY_TASKS
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.PROPERTY,
            PreferenceForTab.WORK_ORDERS
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.PROPERTY,
            PreferenceForTab.INSPECTIONS
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.ASSIGNED_TO,
            PreferenceForTab.WORK_ORDERS
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.ASSIGNED_TO,
            PreferenceForTab.INSPECTIONS
        )
    }

    /**
     * Every property still flagged current is unflagged and saved, then the counter drops to zero
     * and the save button is disabled.
     */
    override fun disableSelectedPropertiesAfterAPIError() {
        repository.updateProperties(properties, false)
        view.refreshList()
        view.showLogOutView(true)
        selectedPropertiesCount = 0
        enableSavePropertiesButton(false)
        view.setSaveButtonText(selectedPropertiesCount)
        if (!Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)) {
            view.hideHeaderLeftIcon()
        }
    }

    override fun enableSavePropertiesButton(isEnable: Boolean) {
        view.enableSavePropertiesButton(isEnable)
    }

    override fun setSaveButtonText(selectedPropertyCount: Int) {
        view.setSaveButtonText(selectedPropertyCount)
    }

    override fun onSaveClick() {
        loadPropertyOnSelect()
    }

    /**
     * Only a property whose flag is exactly false is flipped and counted, so repeated calls for
     * the same id add 1 once; an id that matches nothing changes nothing.
     */
    override fun addPropertyAsSelectedInList(propertyId: Int) {
        properties.forEach { modelPermission ->
            if (modelPermission.propertyId == propertyId) {
                if (modelPermission.isCurrentProperty == false) {
                    modelPermission.isCurrentProperty = true
                    selectedPropertiesCount++
                }
            }
        }

    }
}
