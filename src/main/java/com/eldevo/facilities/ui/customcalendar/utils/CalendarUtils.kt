/*
 * Extension giving the year and month of a LocalDate, without its day.
 */
package com.eldevo.facilities.ui.customcalendar.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

fun LocalDate.getYearMonth(): YearMonth = YearMonth.of(year, month)
