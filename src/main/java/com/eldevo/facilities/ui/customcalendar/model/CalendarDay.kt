package com.eldevo.facilities.ui.customcalendar.model

import org.threeten.bp.LocalDate

/**
 * One cell of a month grid.
 */
data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int get() = date.dayOfMonth
}
