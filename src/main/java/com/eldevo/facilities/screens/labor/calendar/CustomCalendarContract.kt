/*
 * Declares the two sides of the date-picker screen: the View that the presenter commands to render
 * the calendar and the done button, and the Presenter that the view asks about selection, today
 * and range, and notifies of taps and button clicks.
 */
package com.eldevo.facilities.screens.labor.calendar

import com.eldevo.facilities.ui.customcalendar.model.CalendarDay

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

interface CustomCalendarContract {
	interface View {
		fun showSelectedDate(date: String)
		fun notifyCalendarAdapter()
		fun setupCalendar(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek)
		fun scrollToCurrentMonth(today: LocalDate?)
		fun enableDoneButton()
		fun disableDoneButton()
		fun finishScreenWithResult(isResultOk: Boolean)
	}
	
	interface Presenter {
		fun calendarSetup()
		/**
		 * One overload takes a plain LocalDate and one takes a CalendarDay; the activity's day
		 * binder calls only the CalendarDay one.
		 */
		fun onDateSelection(day: LocalDate)
		fun getTodayDate(): LocalDate
		fun getLocalDateFromLong(longDate: Long): LocalDate
		fun isDateSelected(day: CalendarDay): Boolean
		fun isDateEmpty(): Boolean
		fun isToday(day: CalendarDay): Boolean
		fun onDateSelection(day: CalendarDay)
		fun onDoneClick()
		fun onCancelClick()
		fun checkDoneButtonValidation()
		fun resetCalendarSelection()
		fun checkAndSetDate()
		/**
		 * Supplies the value the activity returns under SELECTED_DATE.
		 */
		fun getDateTimeInMills(): Long
	}
}
