/*
 * Drives a single-date picker screen: it holds an optional selected date and compares days against
 * a today value captured at construction. Construction applies any preset start time, configures
 * the calendar range, writes the header and scrolls to the selection or today. Each selection
 * change notifies the calendar adapter, then checkAndSetDate refreshes the header and the Done
 * button state together. On completion, getDateTimeInMills turns the selection into epoch seconds
 * at local midnight, falling back to today.
 */
package com.eldevo.facilities.screens.labor.calendar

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

/**
 * startDateTimeInMills is read as epoch seconds; -1 means no preset selection.
 */
class CustomCalendarPresenterImpl(
    val view: CustomCalendarContract.View,
    val startDateTimeInMills: Long = -1) : CustomCalendarContract.Presenter {
    /**
     * Captured once, so isToday and fallbacks keep this date even if midnight passes while the
     * screen is open.
     */
    private var today: LocalDate = LocalDate.now()

    private val headerDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(EFConstants.MM_DD_YYYY)
    private var selectedDate: LocalDate? = null

    /**
     * Rotates the week so it starts at the English locale's first day; with SUNDAY (ordinal 6),
     * rhs is [SUNDAY] and lhs is MONDAY..SATURDAY.
     */
    private fun daysOfWeekFromLocale(): Array<DayOfWeek> {
        val firstDayOfWeek = WeekFields.of(Locale.ENGLISH).firstDayOfWeek
        var daysOfWeek = DayOfWeek.values()

        if (firstDayOfWeek != DayOfWeek.MONDAY) {
            val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
            val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
            daysOfWeek = rhs + lhs
        }
        return daysOfWeek
    }

    /**
     * selectedDate must be set before calendarSetup, which scrolls to it when a start time was
     * given.
     */
    init {
        if (startDateTimeInMills!=-1L) {
            selectedDate = getLocalDateFromLong(startDateTimeInMills)
        }
        calendarSetup()
        checkAndSetDate()
        view.scrollToCurrentMonth(selectedDate ?: today)
    }

    fun getLocalDateFromLongX(longDate: Long): LocalDate {
        val d = Instant.ofEpochMilli(longDate).atZone(ZoneId.systemDefault()).toLocalDate()
        return d
    }

    // longDate is in epoch seconds
    override fun getLocalDateFromLong(longDate: Long): LocalDate {
        // Input is seconds, so 1 becomes 1000 ms; the resulting local date depends on the system
        // zone.
        val d = Instant.ofEpochMilli(longDate * 1000).atZone(ZoneId.systemDefault()).toLocalDate()
        return d
    }

    override fun isDateSelected(day: CalendarDay): Boolean {
        return day.date == selectedDate
    }

    override fun onDateSelection(day: CalendarDay) {
        // Days shown from neighbouring months are ignored, so only the displayed month accepts a
        // selection.
        if (day.owner == DayOwner.THIS_MONTH) {
            selectedDate = day.date
            view.notifyCalendarAdapter()
            checkAndSetDate()
        }
    }

    /**
     * Unlike the CalendarDay overload, no owner check is applied.
     */
    override fun onDateSelection(day: LocalDate) {
        selectedDate = day
        view.notifyCalendarAdapter()
        checkAndSetDate()
    }

    override fun checkAndSetDate() {
        val headerStr: String =
            if (selectedDate != null) {
                headerDateFormatter.format(selectedDate)
            } else {
                headerDateFormatter.format(today)
            }
        checkDoneButtonValidation()
        view.showSelectedDate(headerStr)
    }

    override fun checkDoneButtonValidation() {
        if (selectedDate != null) {
            view.enableDoneButton()
        } else {
            view.disableDoneButton()
        }
    }

    override fun onDoneClick() {
        view.finishScreenWithResult(true)
    }

    override fun onCancelClick() {
        view.finishScreenWithResult(false)
    }

    /**
     * Despite the name, the value is epoch seconds, matching what getLocalDateFromLong expects.
     */
    override fun getDateTimeInMills(): Long {
        val date = selectedDate ?: today
        val startDateTime = date.atStartOfDay(ZoneId.systemDefault())
        val toSeconds = startDateTime.toEpochSecond()
        return toSeconds
    }

    override fun resetCalendarSelection() {
        selectedDate = null
        checkAndSetDate()
        view.notifyCalendarAdapter()
    }

    override fun getTodayDate(): LocalDate {
        return today
    }

    override fun isToday(day: CalendarDay): Boolean {
        return day.date == today
    }

    override fun isDateEmpty(): Boolean {
        return selectedDate ==null
    }

    override fun calendarSetup() {
        val today = YearMonth.now()
        // The range runs from January of the previous year through the current month.
        val startMonth = today.minusYears(1).withMonth(1)
        val daysOfWeek = daysOfWeekFromLocale()
        val currentMonth = YearMonth.now()
        view.setupCalendar(startMonth, currentMonth, daysOfWeek.first())
        if (startDateTimeInMills==-1L) {
            view.scrollToCurrentMonth(this.today)
        }else {
            view.scrollToCurrentMonth(selectedDate)
        }
    }

}
