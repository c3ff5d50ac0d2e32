/*
 * The init block builds the sheet once: one row per NotificationTimeOptions value in declaration
 * order, a title and button text taken from the current activity, and a click handler. A click is
 * mapped back to an option by comparing the row's title with each option's text. The result goes
 * to whichever listener is set at that moment, so the listener can be set after construction.
 */
package com.eldevo.facilities.ui.notification_setting

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet.RowItem

/**
 * Lets the user pick how long before a scheduled work order the reminder comes, in an
 * EFSingleItemSelectionListBottomSheet. The current choice is preselected and the picked option
 * goes to the completion listener.
 */
class EFScheduledReminderTimeBottomSheet(defaultNotificationTimeOption: NotificationTimeOptions? = null) {

    private val bottomSheet: EFSingleItemSelectionListBottomSheet

    /**
     * Read at click time; while it is null the selection is dropped.
     */
    private var notificationTimeCompletionListener: NotificationTimeCompletionListener? = null

    fun setNotificationTimeCompletionListener(listener: NotificationTimeCompletionListener) {
        notificationTimeCompletionListener = listener
    }

    fun show(fragmentManager: FragmentManager) {
        bottomSheet.show(fragmentManager, "ScheduledReminderTimeBottomSheet")
    }

    init {
        val rowItems = arrayListOf<RowItem>()
        // With no default, no row starts selected.
        NotificationTimeOptions.values().forEach { option ->
            rowItems.add(RowItem(option.getNotificationTimeOptionText(), isSelected = option == defaultNotificationTimeOption))
        }
        bottomSheet = EFSingleItemSelectionListBottomSheet()
        bottomSheet.arguments = Bundle().apply {
            // Needs EFApplication.currentActivityContext to be set when the sheet is built.
            putString("title", EFApplication.currentActivityContext.getString(R.string.scheduled_reminder_time))
            putString("buttonText", EFApplication.currentActivityContext.getString(R.string.done_caps))
            putParcelableArrayList("list", rowItems)
        }
        bottomSheet.onPositiveClickListener = object : EFSingleItemSelectionListBottomSheet.OnPositiveClickListener {
            override fun onClick(rowItem: RowItem) {
                // The first option whose current text equals the row title is reported; if none
                // matches, the listener is not called.
                NotificationTimeOptions.values().firstOrNull { it.getNotificationTimeOptionText() == rowItem.title }
                    ?.let { notificationTimeCompletionListener?.onSelected(it) }
            }
        }
    }

    /**
     * value is the reminder lead time in minutes, as saved and sent to the server (remindMeIn).
     */
    enum class NotificationTimeOptions(val value: Int) {
        TEN_MIN_BEFORE(10),
        FIFTEEN_MIN_BEFORE(15),
        THIRTY_MIN_BEFORE(30),
        ONE_HOUR_BEFORE(60),
        TWO_HOURS_BEFORE(120),
        /**
         * 1440 is 24 × 60 minutes.
         */
        ONE_DAY_BEFORE(1440);

        /**
         * Resolved through the current activity on each call, so it follows the app language.
         */
        fun getNotificationTimeOptionText(): String = EFApplication.currentActivityContext.getString(
            when (this) {
                TEN_MIN_BEFORE -> R.string.reminder_ten_minutes_before
                FIFTEEN_MIN_BEFORE -> R.string.reminder_fifteen_minutes_before
                THIRTY_MIN_BEFORE -> R.string.reminder_thirty_minutes_before
                ONE_HOUR_BEFORE -> R.string.reminder_one_hour_before
                TWO_HOURS_BEFORE -> R.string.reminder_two_hours_before
                ONE_DAY_BEFORE -> R.string.reminder_one_day_before
            }
        )
    }

    interface NotificationTimeCompletionListener {
        fun onSelected(notificationTimeOption: NotificationTimeOptions)
    }
}
