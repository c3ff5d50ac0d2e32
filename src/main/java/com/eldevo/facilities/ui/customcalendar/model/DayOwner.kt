package com.eldevo.facilities.ui.customcalendar.model

/**
 * Which month a cell of the month grid belongs to: cells before the first day belong to the
 * previous month, cells after the last day to the next one.
 */
enum class DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}
