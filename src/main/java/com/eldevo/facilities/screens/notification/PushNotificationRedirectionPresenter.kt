/*
 * Answers the redirection screen's questions and re-enables the property named by a push
 * notification. Timer state comes from the repository and stack emptiness from
 * CustomActivityStack. The sync path fetches the property, marks it current in the database, adds
 * it to the stored preference list, then starts its initial sync.
 */
package com.eldevo.facilities.screens.notification

import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.utils.CustomActivityStack

/**
 * Class is used for
 * 1. check timer running or not
 * 2. activity stack is empty or not
 * 3. start initial sync for unSynced property
 */
 
class PushNotificationRedirectionPresenter(private val repository: PushNotificationRedirectionContract.Repository) :
    PushNotificationRedirectionContract.Presenter {

    override fun isTimerRunning(): Boolean = repository.isTimerRunning()

    override fun isActivityStackEmpty(): Boolean =
        CustomActivityStack.isEmpty()

    override fun startInitialSyncForUnSyncedProperty(notificationDetail : ModelNotificationDetails?){
        // A null notification detail, or a property id with no stored property, does nothing.
        notificationDetail?.let {
          val modelProperty =  repository.fetPropertyFor(notificationDetail.propertyId)
            if (modelProperty != null) {
                repository.updatePropertyInDatabase(modelProperty.propertyId,true)
                repository.modifyPropertyIdInPreference(modelProperty.propertyId)
                repository.updateAndCallInitialSyncAPIForUnSyncProperty(modelProperty)
            }
        }

    }

}
