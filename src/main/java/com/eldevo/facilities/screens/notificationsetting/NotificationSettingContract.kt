/*
 * Defines the three roles of the notification settings screen: a view that shows and reports
 * radio-group and toggle state, a presenter that loads stored choices into that view and saves new
 * ones, and a repository that reads and writes per-user local preferences and calls the remote
 * settings API. The presenter drives both the view and the repository. The repository reports the
 * API result back through the SettingApiResponse callback passed with the call, not through a
 * return value.
 */
package com.eldevo.facilities.screens.notificationsetting

import com.eldevo.facilities.ui.notification_setting.EFScheduledReminderTimeBottomSheet

interface NotificationSettingContract {
    interface View {
        fun setUpInitialUi()
        fun showProgressDialog(isShow: Boolean)
        fun showErrorMessageDialog(message: String?, isCloseScreen: Boolean)
        fun setScheduledReminderValue(isSelected: Boolean)
        /**
         * These return the checked option of each radio group as an Int, which the presenter
         * compares against the NotificationUserSelectedOption values 0, 1 and 2.
         */
        fun getNewSRSelectedOptionThroughItsGroup():Int
        fun getAssignedToMeSelectedOptionThroughItsGroup():Int
        fun isScheduledReminderSelected(): Boolean
        fun showScheduledRemindMeTimeView(isShow: Boolean)
        fun showScheduledReminderTime(scheduledReminderTime: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions?)
        fun setNewSRAllSelected(isChecked: Boolean)
        fun setNewSREmergencySelected(isChecked: Boolean)
        fun setNewSROffSelected(isChecked: Boolean)
        fun setAssignedToMeAllSelected(isChecked: Boolean)
        fun setAssignedToMeEmergencySelected(isChecked: Boolean)
        fun setAssignedToMeOffSelected(isChecked: Boolean)
        fun closeScreen()
    }

    interface Presenter {
        fun setUpInitialUi()
        fun setScheduledReminder()
        fun setNewServiceRequestsSelected()
        fun setAssignedToSelected()
        fun removeLastWord(selectedTime: String): String
        fun updateSelectedScheduledReminderTime(reminderTime: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions?)
        fun onSave(isOnline: Boolean)
        fun getScheduledReminderTime(): EFScheduledReminderTimeBottomSheet.NotificationTimeOptions?
    }

    interface Repository {
        fun getNewServiceRequestSelectedValue(): Int
        fun getAssignedToMeSelectedValue(): Int
        /**
         * First is whether scheduled reminders are on; second is the stored reminder time value,
         * which is 0 when none is set.
         */
        fun getScheduledReminderValue(): Pair<Boolean, Int>
        fun storeNewServiceRequest(value: String)
        fun storeAssignedToMeInDatabase(value: String)
        fun storeScheduledReminderInDatabase(isScheduledReminderSelected: Boolean, value: String)
        /**
         * The nullable flags let the caller leave a flag unset, and the outcome is delivered later
         * to settingApiResponse.
         */
        fun callNotificationSettingAPI(
                newServiceRequest: Boolean?,
                emergencyNewServiceRequest: Boolean?,
                emergencyAssignedToMe: Boolean?,
                assignedToMe: Boolean?,
                scheduledReminders: Boolean?,
                isNotificationEnabled: Boolean,
                remindMeIn: Int?,
                settingApiResponse: NotificationSettingsRepositoryImpl.SettingApiResponse?
        )
    }
}
