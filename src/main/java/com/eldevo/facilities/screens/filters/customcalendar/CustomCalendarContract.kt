/*
 * Defines both halves of a view–presenter pair for picking a date range within a date-type filter.
 * The View only renders what it is told: calendar bounds, header texts, which field has focus,
 * Done button state and closing the screen. The Presenter holds the selected start and end dates
 * and the filter type, and calls back into the View whenever they change.
 */
package com.eldevo.facilities.screens.filters.customcalendar

import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

interface CustomCalendarContract {

    interface View {
        /**
         * Called from Presenter.calendarSetup with the first and last months the calendar may show
         * and the weekday that starts each row.
         */
        fun setupCalendar(
            startMonth: YearMonth,
            endMonth: YearMonth,
            firstDayOfWeek: DayOfWeek
        )

        /**
         * Nullable because the presenter may pass the selected start date instead of today, and
         * that date can be unset.
         */
        fun scrollToCurrentMonth(today: LocalDate?)
        fun notifyCalendarAdapter()
        fun showSelectedDateType(selectedDateType: String)
        fun showSelectedStartAndEndDate(
            startDate: String,
            endDate: String
        )
        fun focusOnStartDate(isFocus: Boolean)
        fun focusOnEndDate(isFocus: Boolean)
        fun enableDoneButton()
        fun disableDoneButton()
        fun finishScreenWithResult(isResultOk: Boolean)
    }

    interface Presenter {
        fun isToday(day: CalendarDay): Boolean
        fun checkAndSetStartDateAndEndDate()
        fun resetCalendarSelection()
        fun onRangeSelection(day: CalendarDay)
        fun isStartDateSelected(day: CalendarDay): Boolean
        fun isMiddleDate(day: CalendarDay): Boolean
        fun isEndDateSelected(day: CalendarDay): Boolean
        fun checkDoneButtonValidation()
        fun getLocalDateFromLong(longDate: Long): LocalDate
        fun onDoneClick()
        fun onCancelClick()
        fun setDateTypeFilterOptions(dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions)
        fun getDateTypeFilterOptions(): EFDateTypeFilterBottomSheet.DateTypeFilterOptions
        /**
         * In CustomCalendarPresenterImpl these return local midnight in the system zone as epoch
         * milliseconds, or -1 when the date is unset.
         */
        fun getStartDateTimeInMills(): Long
        fun getEndDateTimeInMills(): Long
        fun getTodayDate(): LocalDate
        fun isStartAndEndDateEmpty(): Boolean
        /**
         * When isNewTypeSelected is true the calendar scrolls to today; when false it scrolls to
         * the start of the range given at construction, if any.
         */
        fun calendarSetup(
            dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions,
            isNewTypeSelected: Boolean
        )
    }
}
