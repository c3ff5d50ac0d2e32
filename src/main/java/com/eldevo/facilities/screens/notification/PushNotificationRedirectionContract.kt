package com.eldevo.facilities.screens.notification

import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails

/**
 * Interface is used for implement the communication between Presenter and View
 */

interface PushNotificationRedirectionContract {

    /**
     * Interface is used for
     * 1. check timer running or not
     * 2. check screen stack has any screen loaded or not
     * 3. start initial sync for unSynced property received on push notification
     */
    interface Presenter{
        /**
         * True when any work order expense history has a running timer.
         */
        fun isTimerRunning(): Boolean

        fun isActivityStackEmpty(): Boolean

        fun startInitialSyncForUnSyncedProperty(notificationDetail : ModelNotificationDetails?)
    }

    /**
     * Interface is used for communication with database
     * update database according to data received on push notification
     */
    interface Repository {

        fun isTimerRunning(): Boolean

        /**
         * Returns null when no stored property has this id.
         */
        fun fetPropertyFor(propertyId : Int): ModelProperty?

        fun updatePropertyInDatabase(propertyId: Int, isCurrentProperty: Boolean)

        /**
         * Adds the id to the current property ids kept in preferences.
         */
        fun modifyPropertyIdInPreference(propertyId: Int)

        /**
         * Starts an initial sync for just this one property.
         */
        fun updateAndCallInitialSyncAPIForUnSyncProperty(unSyncedProperty: ModelProperty)
    }
}
