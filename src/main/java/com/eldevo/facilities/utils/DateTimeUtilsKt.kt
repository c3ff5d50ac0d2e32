/*
 * Converts epoch timestamps into formatted text, Dates and comparisons, and turns an elapsed time
 * or a date string into "ago" or duration text built from string resources. Most functions treat
 * the receiver as epoch seconds and multiply by 1000, while toDateDuration treats it as
 * milliseconds. The comparisons format and reparse both values through one pattern in the device's
 * default zone, which drops anything finer than that pattern before comparing. Resource text is
 * read through EFApplication.instance.
 */
@file:JvmName("DateTimeUtilsKt")

package com.eldevo.facilities.utils

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

import org.threeten.bp.LocalDate
import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeFormatter

/**
 * Gives an empty string for a stamp of zero or less or an empty zone name. Otherwise it formats
 * stamp*1000 ms in the named zone and, when isUnwantedTimeRemoved is true, cuts every " 00:00", so
 * a midnight time vanishes from the result.
 */
fun Long.toWellFormattedDate(timeZone: String, dateFormat: String,
                             isUnwantedTimeRemoved: Boolean = true): String {
    if (this > 0 && !timeZone.isStringEmpty())
    {
        val calendar = GregorianCalendar(TimeZone.getTimeZone(timeZone))
        calendar.time = Date(this * 1000)
        val sdf = SimpleDateFormat(dateFormat)
        sdf.timeZone = TimeZone.getTimeZone(timeZone)
        return if(isUnwantedTimeRemoved)sdf.format(calendar.time).replace(" 00:00",
            "") else sdf.format(calendar.time)
    }
    return "";
}



/**
 * The zone sets only the calendar's fields, so the returned Date is the instant this*1000 ms.
 */
fun Long.toTimeZoneDate(timeZone: String) : Date {
    val calendar = GregorianCalendar(TimeZone.getTimeZone(timeZone))
    calendar.time = Date(this * 1000)
    return calendar.time
}

/**
 * Returns epoch seconds, and the integer division drops the milliseconds.
 */
fun Date.toTimeZoneDate(timeZone: String): Long {
    val calendar = GregorianCalendar(TimeZone.getTimeZone(timeZone))
    calendar.time = this
    return calendar.time.time/1000
}

/**
 * True only when this stamp, after truncation by the pattern, is later than the truncated current
 * time, so an equal value gives false.
 */
fun Long.isEqualsAndAfterToday(timeZone: String) : Boolean {
    val sdf_ = SimpleDateFormat(EFConstants.MM_DD_YYYY_HH_MM)
    val currentDate = sdf_.parse(sdf_.format(Date()))
    val sdf = SimpleDateFormat(EFConstants.MM_DD_YYYY_HH_MM)
    sdf.timeZone = TimeZone.getTimeZone(timeZone)
    val selectedDate = sdf_.parse(sdf_.format(Date(this * 1000)))

    return currentDate.before(selectedDate)
}

/**
 * True only when secondDate, after the same truncation, is later than the receiver.
 */
fun Long.isEqualsAndBefore(secondDate: Long) : Boolean {
    val sdf_ = SimpleDateFormat(EFConstants.MM_DD_YYYY_HH_MM)
    val firstDate = sdf_.parse(sdf_.format(this * 1000))
    val secondDate = sdf_.parse(sdf_.format(secondDate * 1000))

    return secondDate.after(firstDate)
}

fun Long.isSameDate(secondDate: Long) : Boolean {
    val sdf_ = SimpleDateFormat(EFConstants.MM_DD_YYYY_HH_MM)
    val firstDate = sdf_.parse(sdf_.format(this * 1000))
    val secondDate = sdf_.parse(sdf_.format(secondDate * 1000))

    return secondDate == firstDate
}

/**
 * The receiver is epoch milliseconds. The largest unit with a count of at least one wins, and
 * counts above one pick the plural text. For example, 90 minutes gives (1, hour_ago) and 3 days
 * gives (3, days_ago). Under a minute, or a time in the future, gives (-1, seconds_ago).
 */
fun Long.toDateDuration() : Pair<Long, Int> {
    val calendar = GregorianCalendar().time
    val diff = calendar.time - this
    val secondsInMilli = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24

    val elapsedDays = diff / daysInMilli
    val elapsedHours: Long = diff / hoursInMilli
    val elapsedMinutes: Long = diff / minutesInMilli

    return if(elapsedDays>1)
        Pair(elapsedDays, R.string.days_ago)
    else if(elapsedDays > 0)
        Pair(elapsedDays, R.string.day_ago)
    else if(elapsedHours > 1)
        Pair(elapsedHours, R.string.hours_ago)
    else if(elapsedHours > 0)
        Pair(elapsedHours, R.string.hour_ago)
    else if(elapsedMinutes > 1)
        Pair(elapsedMinutes, R.string.minutes_ago)
    else if(elapsedMinutes > 0)
        Pair(elapsedMinutes, R.string.minute_ago)
    else
        Pair(-1L, R.string.seconds_ago)

}

/**
 * Parses this string with the MM_DD_YYYY formatter, where a mismatch throws, and measures the
 * period up to today. A future date yields negative parts and so an empty result. For example, 2
 * years, 0 months and 5 days gives "2" followed by the years text.
 */
fun String.getLastSyncOnDetailsForUnit() : String {
    var ret = ""
    if(this.isNotEmpty()) {
        val formatter = DateTimeFormatter.ofPattern( EFConstants.MM_DD_YYYY )
        val startDate = LocalDate.parse( this, formatter )
        val p = Period.between(startDate, LocalDate.now());
        System.out.println("The difference between "
                +startDate.format(DateTimeFormatter.ISO_LOCAL_DATE)+" and "
                +LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
                +" is "+p.years+" years, "
                +p.months+" months and "
                +p.days+" days");
        ret = if(p.years > 0)  {
            "${p.years} ${if(p.years > 1) EFApplication.instance.getString(R.string.years) else EFApplication.instance.getString(R.string.year)}"
        } else ""

        // For 1 year and 2 months this gives "1 year and 2 months". With no years it gives "2
        // months". A zero period gives "".
        ret += if(p.months > 0)  {
            var m = ""
            if(ret.isNotEmpty()) m = " ${EFApplication.instance.getString(R.string.and)} "
            "$m${p.months} ${if(p.months > 1) EFApplication.instance.getString(R.string.months) else EFApplication.instance.getString(R.string.month)}"
        } else ""

        // Days are only shown when neither years nor months are present
        ret += if(p.days > 0 && ret.isEmpty())  {
            "${p.days} ${if(p.days > 1) EFApplication.instance.getString(R.string.days) else EFApplication.instance.getString(R.string.day)}"
        } else ""

    }

    return ret
}
