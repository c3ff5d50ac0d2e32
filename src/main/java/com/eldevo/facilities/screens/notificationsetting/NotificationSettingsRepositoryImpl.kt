/*
 * Keeps the logged-in user's notification choices in local preferences as strings and sends new
 * choices to the push notification settings API. Each getter fetches one key under
 * PreferenceForTab.NONE and parses it, falling back to OFF or 0 when nothing is stored. Each store
 * method writes one key the same way. callNotificationSettingAPI passes the server result to the
 * caller's SettingApiResponse by setting a listener on PushNotificationSettingsAPI, a shared field
 * that each call replaces.
 */
package com.eldevo.facilities.screens.notificationsetting

import com.eldevo.facilities.commonapis.PushNotificationSettingsAPI
import com.eldevo.facilities.models.ModelUserLocalPreferences
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.utils.getLoggedInUserId

class NotificationSettingsRepositoryImpl : NotificationSettingContract.Repository {
    override fun getNewServiceRequestSelectedValue(): Int {
        val newServiceRequest = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE
        )
        // An empty value means the choice was never saved and maps to OFF; a non-numeric value
        // makes toInt throw NumberFormatException.
        return if (newServiceRequest.isNotEmpty()) {
            newServiceRequest.toInt()
        } else {
            NotificationUserSelectedOption.OFF.value
        }
    }

    override fun getAssignedToMeSelectedValue(): Int {
        val assignedToMe = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE
        )
        return if (assignedToMe.isNotEmpty()) {
            assignedToMe.toInt()
        } else {
            NotificationUserSelectedOption.OFF.value
        }
    }

    override fun getScheduledReminderValue(): Pair<Boolean, Int> {
        val scheduledReminder = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE
        )
        // An empty value and "0" both mean reminders are off with time 0; any other value, e.g.
        // "30", gives (true, 30).
        return if (scheduledReminder.isNotEmpty()) {
            if (scheduledReminder != "0") {
                Pair(true, scheduledReminder.toInt())
            } else {
                Pair(false, "0".toInt())
            }
        } else {
            Pair(false, "0".toInt())
        }
    }

    override fun storeNewServiceRequest(value: String) {
        // The model object only carries the value; the DAO receives the string itself, keyed by
        // user id and PUSH_NEW_SERVICE_REQUEST.
        val notificationStoreData = ModelUserLocalPreferences()
        notificationStoreData.preferencesValue = value
        UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST,
                PreferenceForTab.NONE,
                notificationStoreData.preferencesValue
        )
    }

    override fun storeAssignedToMeInDatabase(value: String) {
        val notificationStoreData = ModelUserLocalPreferences()
        notificationStoreData.preferencesValue = value
        UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME,
                PreferenceForTab.NONE,
                notificationStoreData.preferencesValue
        )
    }

    override fun storeScheduledReminderInDatabase(isScheduledReminderSelected: Boolean, value: String) {
        val notificationStoreData = ModelUserLocalPreferences()
        // When reminders are off, the given time is dropped and "0" is stored, which
        // getScheduledReminderValue reads back as off.
        notificationStoreData.preferencesValue = if (isScheduledReminderSelected) {
            value
        } else {
            "0"
        }
        UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS,
                PreferenceForTab.NONE,
                notificationStoreData.preferencesValue
        )
    }

    override fun callNotificationSettingAPI(
            newServiceRequest: Boolean?,
            emergencyNewServiceRequest: Boolean?,
            emergencyAssignedToMe: Boolean?,
            assignedToMe: Boolean?,
            scheduledReminders: Boolean?,
            isNotificationEnabled: Boolean,
            remindMeIn: Int?,
            settingApiResponse: SettingApiResponse?) {
        PushNotificationSettingsAPI.sendPushNotificationAPI(
                newServiceRequest, emergencyNewServiceRequest, assignedToMe, emergencyAssignedToMe, scheduledReminders, true, remindMeIn
        )
        // This replaces the shared listener, so only the callback from the latest call is
        // notified; a null error message is passed on as an empty string.
        PushNotificationSettingsAPI.apiResponse = object : PushNotificationSettingsAPI.SendNotificationSettingResponse {
            override fun onSuccess() {
                settingApiResponse?.onSuccess()
            }

            override fun onFail(errorMessage: String?) {
                settingApiResponse?.onFail(errorMessage ?: "")
            }
        }
    }

    /**
     * The presenter implements this so it can save the choices on success and show the error on
     * failure.
     */
    interface SettingApiResponse {
        fun onSuccess()
        fun onFail(errorMessage: String)
    }
}
