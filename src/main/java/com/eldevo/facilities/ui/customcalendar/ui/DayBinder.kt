package com.eldevo.facilities.ui.customcalendar.ui

import android.view.View
import com.eldevo.facilities.ui.customcalendar.model.CalendarDay

/**
 * Creates the container for a day cell once and binds it to a day each time the cell is shown.
 */
interface DayBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, day: CalendarDay)
}
