package com.eldevo.facilities.ui.customcalendar.ui

import android.view.View
import com.eldevo.facilities.ui.customcalendar.model.CalendarMonth

/**
 * Creates the container for a month header once and binds it to a month each time it is shown.
 */
interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
