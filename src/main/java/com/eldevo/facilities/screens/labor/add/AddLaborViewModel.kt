/*
 * Converts epoch-second timestamps for a labor entry into zone-specific dates, clock times and
 * durations, and passes saving and permission checks through to LaborRepository. Callers pass and
 * receive seconds, and each helper multiplies by 1000 before handing the value to
 * SimpleDateFormat, which works in milliseconds. combineDateTime and getEFTime convert between a
 * timestamp and an EFTime, whose a flag marks morning, while getTotalTime builds a colon-separated
 * duration.
 */
package com.eldevo.facilities.screens.labor.add

import com.eldevo.facilities.models.EFTime
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.screens.labor.LaborRepository
import com.eldevo.facilities.utils.EFConstants
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AddLaborViewModel(private val laborRepository: LaborRepository) : BaseViewModel() {

    fun actionAddLabor(
        labor: Labor,
        propertyId: Int,
        isEdit: Boolean = false,
        OnResponse: (String?, Boolean) -> Unit
    ) =
        laborRepository.sendLabor(labor, propertyId, isEdit, OnResponse)

    // Merges the day of an epoch-seconds date with the given clock time in the given time zone.
    fun combineDateTime(date: Long, time: EFTime, timeZone: String): Long {
        // Stays the input date unchanged when the time is invalid or parsing fails.
        var currentDateTime = date
        if (time.isValid()) {
            val format = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone(timeZone)
            try {
                // Only the calendar day is taken, rendered in the target zone, so the day is that
                // zone's rather than the device's.
                val dateStr = dateFormat.format(date * 1000)

                val amPm = when (time.a) {
                    true -> "am"
                    else -> "pm"
                }

                format.timeZone = TimeZone.getTimeZone(timeZone)

                // For hr 9, min 5 and a false, the string ends "9:5:00 pm", which hh and a parse
                // to 21:05 on that day in the zone, returned as seconds.
                currentDateTime =
                    format.parse("$dateStr ${time.hr}:${time.min}:00 $amPm").time / 1000
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return currentDateTime
    }

    // Returns the elapsed time between two epoch-seconds values as HH:mm:ss.
    fun getTotalTime(startDateTime: Long, endDateTime: Long): String {
        // A reversed range skips the calculation and yields "00:00:00".
        if (startDateTime <= endDateTime) {
            try {
                val date1: Date = Date(endDateTime * 1000)
                val date2: Date = Date(startDateTime * 1000)
                val diff = date1.time - date2.time
                // For start 0 and end 3725, diff is 3,725,000 ms, giving "01:02:05"; hours are not
                // wrapped at 24.
                val diffHours = diff / (60 * 60 * 1000)
                val diffMinutes = (diff / (60 * 1000)) % 60
                val diffSeconds = (diff / 1000) % 60
                return String.format("%02d:%02d:%02d", diffHours, diffMinutes, diffSeconds)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return "00:00:00"
    }

    fun getDate(date: Long, timeZone: String): Pair<Long, String>? {
        // A zero date or an empty zone name returns null rather than formatting.
        if (date == 0L || date == 0L || timeZone.isEmpty()) {
            return null
        }
        val baseDateFormat = SimpleDateFormat(EFConstants.MM_DD_YYYY)
        baseDateFormat.timeZone = TimeZone.getTimeZone(timeZone)
        val dateX = baseDateFormat.format(date * 1000)
        // Parsing the formatted day back gives midnight of that day in the zone, as seconds,
        // paired with its string.
        return Pair(baseDateFormat.parse(dateX).time / 1000, dateX)
    }

    fun getDateString(date: Long, timeZone: String): String {
        if (date == 0L || date == 0L || timeZone.isEmpty()) {
            return ""
        }
        val baseDateFormat = SimpleDateFormat(EFConstants.MM_DD_YYYY)
        baseDateFormat.timeZone = TimeZone.getTimeZone(timeZone)
        return baseDateFormat.format(date * 1000)
    }

    fun getEFTime(date: Long, timeZone: String): EFTime {
        if (date == 0L || date == 0L || timeZone.isEmpty()) {
            return EFTime(0, 0, true)
        }
        val baseDateFormat = SimpleDateFormat("hh:mm:a", Locale.US)
        baseDateFormat.timeZone = TimeZone.getTimeZone(timeZone)
        // The pattern yields three colon-separated fields such as "09:05:PM", so the third is the
        // marker compared with "am".
        val dateX = baseDateFormat.format(date * 1000)
        val times = dateX.split(":")
        return EFTime(times[0].toInt(), times[1].toInt(), times[2].equals("am", ignoreCase = true))
    }

    fun getEFTimeTotal(total: String): EFTime {
        if (total.isEmpty()) {
            return EFTime(0, 0, true)
        }
        val times = total.split(":")
        // Only the first two fields are read, and the a flag is always true.
        return EFTime(times[0].toInt(), times[1].toInt(), true)
    }

    fun isPermissionOfLogOvertimeOrHoliday(): Boolean =
        laborRepository.isPermissionOfLogOvertimeOrHoliday()

    fun isLaborTime12Hr(propertyId: Int): Boolean = laborRepository.isLaborTime12Hr(propertyId)

    /**
     * Equal start and end count as valid.
     */
    fun isValidStartEndDate(startDateTime: Long, endDateTime: Long): Boolean =
        startDateTime <= endDateTime

}
