package com.eldevo.facilities.ui.customcalendar.model

import org.threeten.bp.YearMonth

/**
 * A month with its grid: one list of seven days per week row, starting on the calendar's first
 * day of the week.
 */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {
    val year: Int get() = yearMonth.year
    val month: Int get() = yearMonth.monthValue
}
