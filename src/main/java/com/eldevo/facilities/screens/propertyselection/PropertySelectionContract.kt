package com.eldevo.facilities.screens.propertyselection

import com.eldevo.facilities.models.ModelProperty
import java.sql.SQLException

/**
 * MVP contract for property selection, grouping the view, presenter and repository roles.
 */
interface PropertySelectionContract {
    /**
     * Implemented by PropertySelectionActivity. The presenter calls these methods to drive the
     * screen.
     */
    interface View {
        /**
         * method is use to set dynamic properties data to facilities
         *
         * @param properties is the dynamic properties data of facilities
         */
        fun setPropertyToList(properties: List<ModelProperty>, presenter: Presenter)

        /**
         * method is use to enable/ disable save button according to value passed
         *
         * @param isEnable is th boolean value is "true" or "false"
         */
        fun enableSavePropertiesButton(isEnable: Boolean)

        /**
         * method is use to show native alert.
         *
         * @param message is the error message
         */
        fun showNativeAlert(message: String)

        /**
         * Close current screen
         */
        fun closeScreen()

        /**
         * Update Adapter
         */
        fun refreshList()

        /**
         * method is used to show Log Out View
         *
         * @param isVisible is the value to show and hide right text
         */
        fun showLogOutView(isVisible: Boolean)

        /**
         * method is used to hide header left icon from view
         */
        fun hideHeaderLeftIcon()

        /**
         * method is used to clear all data and the badge notification
         */
        fun clearAllDataAndBadgeCount()

        /**
         * method is used to cancel Push Notification
         */
        fun cancelBadgeNotification()

        /**
         * method is use to set save button text according to properties
         *
         * @param selectedPropertyCount is number of properties
         */
        fun setSaveButtonText(selectedPropertyCount: Int)

        /**
         * It will be trigger when the properties are selected from Property Selection Activity
         *
         * @param selectedProperties
         */
        fun onReadyToLoadProperties(selectedProperties: ArrayList<ModelProperty>)

        /**
         * method is used to show error message and set UI to retry view.
         *
         * @param message is the error message
         */
        @Throws(SQLException::class)
        fun showErrorScreen(message: String)
    }

    /**
     * Constructed by the activity with its view. selectedPropertiesCount is set to 0 before
     * every new adapter. disableSelectedPropertiesAfterAPIError runs after a "CloseProgressBar"
     * event and from showErrorScreen, and may throw SQLException.
     */
    interface Presenter {
        /**
         * To get data of properties from Repository
         */
        fun loadPropertyOnSelect()

        /**
         * Sets the selected properties count
         */
        var selectedPropertiesCount: Int

        /**
         * method is use to enable save property button
         *
         * @param isEnable boolean value will be true or false
         */
        fun enableSavePropertiesButton(isEnable: Boolean)

        /**
         * Change the selection state of particular property in list
         *
         * @param propertyId
         */
        fun addPropertyAsSelectedInList(propertyId: Int)

        /**
         * Save Button Click
         */
        fun onSaveClick()

        /**
         * method is use to set save button text according to properties
         */
        fun setSaveButtonText(selectedPropertyCount: Int)

        /**
         * It will update the states of properties in database after API failure
         *
         * @throws SQLException
         */
        @Throws(SQLException::class)
        fun disableSelectedPropertiesAfterAPIError()
    }

    /**
     * Storage access for properties. updateProperties declares SQLException, so callers must
     * handle database failures.
     */
    interface Repository {
        /**
         * fetch all properties from the database
         *
         * @return localPropertyList
         */
        fun getAllPropertyList(): List<ModelProperty>

        fun hasAnyPropertyHavingData(): Boolean

        /**
         * method is used to save and update properties
         *
         * @param properties property list
         * @throws SQLException
         */
        @Throws(SQLException::class)
        fun updateProperties(properties: List<ModelProperty>?, isCurrentProperty: Boolean)

        /**
         * Updates the current property state of the given properties
         *
         * @param propertyIds
         * @param isCurrentProperty
         */
        fun updateCurrentPropertyInDatabase(propertyIds: IntArray, isCurrentProperty: Boolean)
    }
}
