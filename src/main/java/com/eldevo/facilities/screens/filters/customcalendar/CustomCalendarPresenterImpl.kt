/*
 * Drives a date-range picker: it keeps the chosen start and end dates, turns day taps into range
 * changes and tells the view how to draw and label them. Construction restores any range passed
 * in, shows the filter type, sets the calendar bounds and refreshes the header. Each tap goes
 * through onRangeSelection, which updates the dates and then redraws the grid and header. The
 * adapter asks isStartDateSelected, isMiddleDate and isEndDateSelected for each day. On Done, the
 * caller reads the range back through the millisecond getters.
 */
package com.eldevo.facilities.screens.filters.customcalendar

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.customcalendar.model.DayOwner
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.utils.EFConstants
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.WeekFields

class CustomCalendarPresenterImpl(
    val view: CustomCalendarContract.View,
    private var startDateTimeInMills: Long = -1,
    private var endDateTimeInMills: Long = -1,
    private var dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions
) : CustomCalendarContract.Presenter {

    /**
     * Captured once at construction, so isToday and the scroll target stay fixed even if the
     * screen stays open past midnight.
     */
    private var today: LocalDate = LocalDate.now()
    private val headerDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(EFConstants.MMM_DD_YYYY)
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null

    /**
     * Dates are restored before calendarSetup because it may scroll to startDate. The header is
     * refreshed last so it shows the restored range.
     */
    init {
        if (startDateTimeInMills != -1L) {
            startDate = getLocalDateFromLong(startDateTimeInMills)
        }
        if (endDateTimeInMills != -1L) {
            endDate = getLocalDateFromLong(endDateTimeInMills)
        }
        view.showSelectedDateType(dateTypeFilterOptions.dateTypeFilterOptionsText)
        calendarSetup(dateTypeFilterOptions, false)
        checkAndSetStartDateAndEndDate()
    }

    override fun isToday(day: CalendarDay): Boolean {
        return day.date == today
    }

    /**
     * Focus follows the next thing to pick. With no start date, the start field has focus. With a
     * start but no end, the end field has focus. With both dates set, neither field has focus. The
     * Done button state is settled before the texts are shown.
     */
    override fun checkAndSetStartDateAndEndDate() {
        val startDateString: String
        val endDateString: String
        if (startDate != null) {
            startDateString = headerDateFormatter.format(startDate)
            view.focusOnStartDate(false)
            view.focusOnEndDate(true)
            if (endDate != null) {
                endDateString = headerDateFormatter.format(endDate)
                view.focusOnEndDate(false)
            } else {
                endDateString = EFApplication.currentActivityContext.getString(R.string.select_end_date)
                view.focusOnEndDate(true)
            }
        } else {
            startDateString = EFApplication.currentActivityContext.getString(R.string.select_start_date)
            endDateString = ""
            view.focusOnStartDate(true)
            view.focusOnEndDate(false)
        }
        checkDoneButtonValidation()
        view.showSelectedStartAndEndDate(startDateString, endDateString)
    }

    override fun resetCalendarSelection() {
        startDate = null
        endDate = null
        checkAndSetStartDateAndEndDate()
        view.notifyCalendarAdapter()
    }

    /**
     * Rotates the weekday list so the locale's first day comes first. For example, if it were
     * SUNDAY (ordinal 6), rhs is [SUNDAY] and lhs is MONDAY..SATURDAY, giving SUNDAY..SATURDAY.
     */
    private fun daysOfWeekFromLocale(): Array<DayOfWeek> {
        val firstDayOfWeek = WeekFields.of(Locale.ENGLISH).firstDayOfWeek
        var daysOfWeek = DayOfWeek.values()
        // Order `daysOfWeek` array so that firstDayOfWeek is at the start position.
        if (firstDayOfWeek != DayOfWeek.MONDAY) {
            val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
            val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
            daysOfWeek = rhs + lhs
        }
        return daysOfWeek
    }

    override fun onRangeSelection(day: CalendarDay) {
        // Days from neighbouring months that fill the grid are ignored.
        if (day.owner == DayOwner.THIS_MONTH) {
            val selectedDate = day.date
            if (startDate != null) {
                // Example: start is the 10th and no end is set. A tap on the 15th sets the end. A
                // second tap on the 10th changes nothing. A tap on the 5th, or any tap once both
                // dates are set, starts a new range there with no end.
                if (selectedDate >= startDate && endDate == null) {
                    if (selectedDate != startDate) {
                        endDate = selectedDate
                    }
                } else {
                    startDate = selectedDate
                    endDate = null
                }
            } else {
                startDate = selectedDate
            }
            view.notifyCalendarAdapter()
            checkAndSetStartDateAndEndDate()
        }
    }

    override fun isStartDateSelected(day: CalendarDay): Boolean {
        return day.date == startDate
    }

    override fun isMiddleDate(day: CalendarDay): Boolean {
        // Strict comparisons leave out both endpoints, which are drawn by the start and end checks
        // instead.
        return startDate != null && endDate != null && day.date > startDate && day.date < endDate
    }

    override fun isEndDateSelected(day: CalendarDay): Boolean {
        return day.date == endDate
    }

    override fun checkDoneButtonValidation() {
        if (startDate != null && endDate != null) {
            view.enableDoneButton()
        } else {
            view.disableDoneButton()
        }
    }

    /**
     * Reads longDate as epoch seconds, multiplied by 1000 into milliseconds, and takes the
     * calendar date in the device's default zone.
     */
    override fun getLocalDateFromLong(longDate: Long): LocalDate {
        return Instant.ofEpochMilli(longDate * 1000).atZone(ZoneId.systemDefault()).toLocalDate()
    }

    override fun onDoneClick() {
        view.finishScreenWithResult(true)
    }

    override fun onCancelClick() {
        view.finishScreenWithResult(false)
    }

    override fun setDateTypeFilterOptions(dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions) {
        this.dateTypeFilterOptions = dateTypeFilterOptions
        view.showSelectedDateType(dateTypeFilterOptions.dateTypeFilterOptionsText)
    }

    override fun getDateTypeFilterOptions(): EFDateTypeFilterBottomSheet.DateTypeFilterOptions {
        return dateTypeFilterOptions
    }

    /**
     * Returns -1 when no start is set, the same sentinel the constructor takes for an absent date.
     */
    override fun getStartDateTimeInMills(): Long {
        startDate?.let {
            return it.atStartOfDay(
                ZoneId.systemDefault()
            ).toInstant().toEpochMilli()
        }
        return -1
    }

    override fun getEndDateTimeInMills(): Long {
        endDate?.let {
            return it.atStartOfDay(
                ZoneId.systemDefault()
            ).toInstant().toEpochMilli()
        }
        return -1
    }

    override fun getTodayDate(): LocalDate {
        return today
    }

    override fun isStartAndEndDateEmpty(): Boolean {
        return startDate == null && endDate == null
    }

    override fun calendarSetup(
        dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions,
        isNewTypeSelected: Boolean
    ) {
        // CREATED ranges run from January of last year to the current month. Every other type runs
        // from January of last year to December of next year.
        when (dateTypeFilterOptions) {
            EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED -> {
                view.setupCalendar(
                    startMonth = YearMonth.now().minusYears(1).withMonth(1),
                    endMonth = YearMonth.now(),
                    firstDayOfWeek = daysOfWeekFromLocale().first()
                )
            }

            else -> {
                view.setupCalendar(
                    startMonth = YearMonth.now().minusYears(1).withMonth(1),
                    endMonth = YearMonth.now().plusYears(1).withMonth(12),
                    firstDayOfWeek = daysOfWeekFromLocale().first()
                )
            }
        }
        if (isNewTypeSelected) {
            view.scrollToCurrentMonth(today)
        } else {
            // Checks the constructor values rather than the current selection. If only an end date
            // was passed in, startDate is null and that null is handed to the view.
            if (startDateTimeInMills == -1L && endDateTimeInMills == -1L) {
                view.scrollToCurrentMonth(today)
            } else {
                view.scrollToCurrentMonth(startDate)
            }
        }
    }
}
