/*
 * Drives the notification settings screen: on load it reads each stored choice from the repository
 * and checks the matching radio button or toggle, and on save it turns the current view state into
 * API flags and sends them. The chosen reminder time lives in scheduledReminderTime, which is
 * filled either from storage in setScheduledReminder or from the bottom sheet via
 * updateSelectedScheduledReminderTime. The presenter passes itself as the API callback, so local
 * storage is written only in onSuccess, after the server accepts the change. onFail leaves storage
 * untouched and asks the view to close the screen along with the error.
 */
package com.eldevo.facilities.screens.notificationsetting

import com.eldevo.facilities.R
import com.eldevo.facilities.ui.notification_setting.EFScheduledReminderTimeBottomSheet
import com.eldevo.facilities.utils.getTextFromResourceId

class NotificationSettingPresenter(private val view: NotificationSettingContract.View,
                                   private var repository: NotificationSettingContract.Repository)
    : NotificationSettingContract.Presenter, NotificationSettingsRepositoryImpl.SettingApiResponse {

    /**
     * Null until a stored time matches an option or the user picks one; onSave and onSuccess both
     * read it.
     */
    private var scheduledReminderTime: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions? = null

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun setScheduledReminder() {
        val scheduledReminderFromDatabase = repository.getScheduledReminderValue()
        view.setScheduledReminderValue(scheduledReminderFromDatabase.first)
        view.showScheduledRemindMeTimeView(scheduledReminderFromDatabase.first)

        // A stored 0 means no reminder time, so the field keeps its current value (null on first
        // load) and the view is shown that value.
        if (scheduledReminderFromDatabase.second > "0".toInt()) {
            EFScheduledReminderTimeBottomSheet.NotificationTimeOptions.values().forEach { timeOptions ->
                if (timeOptions.value == scheduledReminderFromDatabase.second) {
                    scheduledReminderTime = timeOptions
                }
            }
        }
        view.showScheduledReminderTime(scheduledReminderTime)
    }

    /**
     * A value outside 0..2 matches no branch, so no radio button is checked.
     */
    override fun setNewServiceRequestsSelected() {
        when (repository.getNewServiceRequestSelectedValue()) {
            NotificationUserSelectedOption.OFF.value -> view.setNewSROffSelected(true)
            NotificationUserSelectedOption.EMERGENCY.value -> view.setNewSREmergencySelected(true)
            NotificationUserSelectedOption.ALL.value -> view.setNewSRAllSelected(true)
        }
    }

    override fun setAssignedToSelected() {
        when (repository.getAssignedToMeSelectedValue()) {
            NotificationUserSelectedOption.OFF.value -> view.setAssignedToMeOffSelected(true)
            NotificationUserSelectedOption.EMERGENCY.value -> view.setAssignedToMeEmergencySelected(true)
            NotificationUserSelectedOption.ALL.value -> view.setAssignedToMeAllSelected(true)
        }
    }

    override fun removeLastWord(selectedTime: String): String {
        // Drops the text from the last space onward, e.g. "10 min before" becomes "10 min"; a
        // string with no space is returned whole.
        return selectedTime.substringBeforeLast(" ")
    }

    override fun updateSelectedScheduledReminderTime(reminderTime: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions?) {
        // A null pick falls back to TEN_MIN_BEFORE, so after any pick onSave has a time to send.
        scheduledReminderTime = reminderTime ?: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions.TEN_MIN_BEFORE
    }

    override fun getScheduledReminderTime(): EFScheduledReminderTimeBottomSheet.NotificationTimeOptions? {
        return scheduledReminderTime
    }

    override fun onSave(isOnline: Boolean) {
        if (isOnline) {
            view.showProgressDialog(true)

            var remindMeIn: Int? = null
            // remindMeIn stays null when the toggle is off or no time has been chosen, so the API
            // then gets no reminder time.
            if (view.isScheduledReminderSelected()) {
                scheduledReminderTime?.let { remindMeIn = it.value }
            }
            // For example, group position 1 (EMERGENCY) gives newServiceRequest null and
            // emergencyNewServiceRequest true.
            val newSrSelectionAPIValues = getSelectedOptionValue(view.getNewSRSelectedOptionThroughItsGroup())
            val newServiceRequest = newSrSelectionAPIValues.first
            val emergencyNewServiceRequest = newSrSelectionAPIValues.second

            val assignedToMeSelectionAPIValues = getSelectedOptionValue(view.getAssignedToMeSelectedOptionThroughItsGroup())
            val assignedToMe = assignedToMeSelectionAPIValues.first
            val emergencyAssignedToMe = assignedToMeSelectionAPIValues.second

            repository.callNotificationSettingAPI(
                    newServiceRequest,
                    emergencyNewServiceRequest,
                    emergencyAssignedToMe,
                    assignedToMe,
                    view.isScheduledReminderSelected(),
                    true,
                    remindMeIn,
                    this
            )
        } else {
            // When offline, nothing is sent or stored and the screen stays open.
            view.showErrorMessageDialog(getTextFromResourceId(R.string.internet_error_message), false)
        }
    }

    override fun onSuccess() {
        // The view is read again here, when the response arrives, and each group position is
        // stored as its decimal string, e.g. ALL as "2".
        repository.storeAssignedToMeInDatabase(view.getAssignedToMeSelectedOptionThroughItsGroup().toString())
        repository.storeNewServiceRequest(view.getNewSRSelectedOptionThroughItsGroup().toString())
        // With no time chosen this stores "0", which getScheduledReminderValue reads back as
        // reminders off.
        repository.storeScheduledReminderInDatabase(view.isScheduledReminderSelected(), (scheduledReminderTime?.value ?: 0).toString())
        view.showProgressDialog(false)
        view.closeScreen()
    }

    override fun onFail(errorMessage: String) {
        view.showProgressDialog(false)
        view.showErrorMessageDialog(errorMessage, true)
    }

    // Maps a radio group position to the (all, emergency) API flags:
    // Off -> (false, null), Emergency -> (null, true), All -> (true, null)
    private fun getSelectedOptionValue(options: Int): Pair<Boolean?, Boolean?> {
        return if (options == NotificationUserSelectedOption.OFF.value) {
            Pair(false, null)
        } else if (options == NotificationUserSelectedOption.EMERGENCY.value) {
            Pair(null, true)
        } else if (options == NotificationUserSelectedOption.ALL.value) {
            Pair(true, null)
        } else {
            // A position that matches no option leaves both flags null.
            Pair(null, null)
        }
    }
}
