/*
 * Backs a single-date picker that holds an optional chosen date next to today's date, and pushes
 * every change to the view as a formatted header and a Done button state. Construction seeds the
 * selection from an optional timestamp, sets up a 13-month calendar, shows the header and scrolls
 * to today, so the view must be ready when the presenter is built. Day taps, resets and
 * Done/Cancel all go through the presenter. getDateTimeInMills returns the selected date, or
 * today, at local midnight.
 */
package com.eldevo.facilities.screens.material.postdatecalendar

import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.customcalendar.model.DayOwner
import com.eldevo.facilities.utils.EFConstants

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.WeekFields

class CustomPostCalendarPresenterImpl(val view: CustomPostCalendarContract.View, private var startDateTimeInMills: Long = -1) : CustomPostCalendarContract.Presenter {

    /**
     * Captured once at construction, so isToday, the header fallback and the returned time keep
     * this date even if the screen stays open past midnight.
     */
    private var today = LocalDate.now()
    private var selectedDate: LocalDate? = null
    private val headerDateFormatter = DateTimeFormatter.ofPattern(EFConstants.MM_DD_YYYY)

    init {
        // -1 is the "no initial date" marker; any other value, even 0, preselects a date.
        if (startDateTimeInMills != -1.toLong()) {
            selectedDate = getLocalDateFromLong(startDateTimeInMills)
        }
        calendarSetup()
        checkAndSetDate()
        view.scrollToCurrentMonth(today)
    }

    override fun checkAndSetDate() {
        val dateString = if (selectedDate != null) {
            headerDateFormatter.format(selectedDate)
        } else {
            headerDateFormatter.format(today)
        }
        checkDoneButtonValidation()
        view.showSelectedDate(dateString)
    }

    override fun resetCalendarSelection() {
        selectedDate = null
        checkAndSetDate()
        view.notifyCalendarAdapter()
    }

    override fun onDateSelection(day: CalendarDay) {
        // Days with any other owner are ignored, and the current selection stays unchanged.
        if (day.owner == DayOwner.THIS_MONTH) {
            selectedDate = day.date
            view.notifyCalendarAdapter()
            checkAndSetDate()
        }
    }

    /**
     * Rotates the week so it starts on the locale's first day. For SUNDAY (ordinal 6): [SUNDAY] +
     * MONDAY..SATURDAY.
     */
    private fun daysOfWeekFromLocale(): Array<DayOfWeek> {
        // Fixed to Locale.ENGLISH rather than the device locale, so the first weekday does not
        // follow the user's settings.
        val firstDayOfWeek = WeekFields.of(Locale.ENGLISH).firstDayOfWeek
        var daysOfWeek: Array<DayOfWeek> = DayOfWeek.values()
        if (firstDayOfWeek != DayOfWeek.MONDAY) {
            val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
            val lhs = daysOfWeek.sliceArray(daysOfWeek.indices.first until firstDayOfWeek.ordinal)
            daysOfWeek = rhs.plus(lhs)
        }
        return daysOfWeek
    }

    override fun isDateSelected(day: CalendarDay): Boolean = day.date == selectedDate

    override fun checkDoneButtonValidation() {
        if (selectedDate != null) {
            view.enableDoneButton()
        } else {
            view.disableDoneButton()
        }
    }

    override fun getLocalDateFromLong(longDate: Long): LocalDate {

        // The argument is multiplied by 1000, so it is read as seconds: 86400 becomes 86,400,000
        // ms, the start of 2 January 1970 UTC, before conversion to a date in the device zone.
        return Instant.ofEpochMilli(longDate * 1000)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
    }

    override fun onDoneClick() {
        view.finishScreenWithResult(true)
    }

    override fun onCancelClick() {
        view.finishScreenWithResult(false)
    }

    override fun getDateTimeInMills(): Long {
        val dateValue = selectedDate ?: today
        // Unlike the input, the result is in milliseconds, at the start of the day in the device
        // zone; with no selection it is today's midnight.
        return dateValue.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    override fun getTodayDate(): LocalDate  = today

    override fun isToday(day: CalendarDay) = day.date == today

    override fun isDateEmpty() = selectedDate == null

    override fun calendarSetup() {
        // Thirteen months in all: six before the current month, the current month and six after.
        val startMonth = YearMonth.now().minusMonths(6)
        val endMonth = YearMonth.now().plusMonths(6)

        val daysOfWeek = daysOfWeekFromLocale()
        view.setupCalendar(startMonth, endMonth, daysOfWeek.first())
    }
}
