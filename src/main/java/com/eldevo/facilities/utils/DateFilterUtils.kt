package com.eldevo.facilities.utils

import java.util.Calendar

/**
 * Date ranges for the timing filters, in epoch seconds and the device's time zone. Both ends are
 * inclusive: the start is 00:00:00 of the first day, the end 23:59:59 of the last day.
 */

/**
 * From the start of the day differenceOfDays away from today (0 today, -7 a week ago) to the end
 * of today.
 */
fun getStartEndDateByDifferenceOfDaysFromCurrent(differenceOfDays: Int = 0): Pair<Long, Long> {
    val start = startOfToday().apply { add(Calendar.DAY_OF_MONTH, differenceOfDays) }
    val end = startOfToday().apply { add(Calendar.DAY_OF_MONTH, 1) }
    return Pair(start.timeInMillis / 1000, end.timeInMillis / 1000 - 1)
}

/**
 * The whole of yesterday.
 */
fun getYesterdayStartEndDate(): Pair<Long, Long> {
    val start = startOfToday().apply { add(Calendar.DAY_OF_MONTH, -1) }
    val end = startOfToday()
    return Pair(start.timeInMillis / 1000, end.timeInMillis / 1000 - 1)
}

private fun startOfToday(): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
