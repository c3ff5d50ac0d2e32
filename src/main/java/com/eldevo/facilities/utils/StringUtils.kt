package com.eldevo.facilities.utils

import android.telephony.PhoneNumberUtils
import android.util.Log
import java.util.Locale
import kotlin.random.Random

fun String?.ifNullThenEmpty(): String = this ?: ""

/**
 * Blank text (empty or only spaces) is shown as a single dash.
 */
fun String.ifBlankThenDash(): String = if (isBlank()) "-" else this

/**
 * Capitalizes the first letter of every part between delimiters: ("log out", " ") gives
 * "Log Out".
 */
fun capitalizeEachWordsFirstLetter(text: String, delimiter: String): String =
    text.split(delimiter).joinToString(delimiter) { word ->
        word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }

/**
 * Every word lower-cased with a capital first letter: "WORK order viewed" gives
 * "Work Order Viewed".
 */
fun String.toCamelCase(): String =
    trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ") { word ->
        word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }

/**
 * Formats the number the way US numbers are written, e.g. "8015551234" gives "(801) 555-1234".
 * Text that cannot be formatted is returned as it is.
 */
fun String.formatPhoneNumber(): String = PhoneNumberUtils.formatNumber(this, "US") ?: this

/**
 * Receiver is the building name. Joins the non-blank parts with " - ": ("B1", "101", "A") gives
 * "B1 - 101 - A", ("", "101", "") gives "101".
 */
fun String.concatBuildingNameAndUnitForSearch(unitNumber: String, spaceNumber: String): String =
    listOf(this, unitNumber, spaceNumber).filter { it.isNotBlank() }.joinToString(" - ") { it.trim() }

/**
 * Like concatBuildingNameAndUnitForSearch, but a non-blank unitNumberCache (the server's label for
 * the unit and space together) replaces the unit and space numbers.
 */
fun getBuildingNameUnitNumberCacheForSearch(buildingName: String, unitNumber: String, spaceNumber: String, unitNumberCache: String): String =
    if (unitNumberCache.isNotBlank()) buildingName.concatBuildingNameAndUnitForSearch(unitNumberCache, "")
    else buildingName.concatBuildingNameAndUnitForSearch(unitNumber, spaceNumber)

/**
 * A new positive id for a record created on the device (e.g. a signature) before the server
 * gives one.
 */
fun getRandomId(): Int = Random.nextInt(1, Int.MAX_VALUE)

/**
 * Debug log tagged with the receiver's class name.
 */
fun Any.doLog(message: String) {
    Log.d(javaClass.simpleName, message)
}
