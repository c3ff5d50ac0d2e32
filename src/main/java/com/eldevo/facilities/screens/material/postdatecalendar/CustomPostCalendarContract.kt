/*
 * Declares the contract between the post-date calendar screen and its presenter. The View side
 * takes rendering and navigation commands. The Presenter side answers per-day questions while
 * cells bind and receives the user's taps.
 */
package com.eldevo.facilities.screens.material.postdatecalendar

import com.eldevo.facilities.ui.customcalendar.model.CalendarDay

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

interface CustomPostCalendarContract {
    /**
     * Commands the presenter issues to update or close the screen.
     */
    interface View {
        fun showSelectedDate(date: String)
        fun notifyCalendarAdapter()
        fun setupCalendar(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek)
        fun scrollToCurrentMonth(today: LocalDate?)
        fun enableDoneButton()
        fun disableDoneButton()
        fun finishScreenWithResult(isResultOk: Boolean)
    }
    /**
     * Queried during day binding and notified of date, done and cancel actions.
     */
    interface Presenter {
        fun calendarSetup()
        fun isDateSelected(day: CalendarDay):Boolean
        fun isToday(day: CalendarDay):Boolean
        fun onDateSelection(day: CalendarDay)
        fun checkDoneButtonValidation()
        fun onDoneClick()
        fun onCancelClick()
        fun checkAndSetDate()
        fun getTodayDate():LocalDate
        fun getLocalDateFromLong(longDate: Long):LocalDate
        fun isDateEmpty(): Boolean
        fun resetCalendarSelection()
        /**
         * Read by the view when it returns the chosen date as a result extra.
         */
        fun getDateTimeInMills(): Long
    }
}
