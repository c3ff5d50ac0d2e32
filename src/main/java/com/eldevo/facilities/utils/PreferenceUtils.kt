package com.eldevo.facilities.utils

import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.ui.KeyValueModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pixplicity.easyprefs.library.Prefs

/**
 * The logged-in user and the selected properties, kept in shared preferences, and the readers of
 * the saved filter and sort preferences (UserLocalPreferences rows, one value string per key).
 */

fun getLoggedInUserId(): Int = Prefs.getInt(EFConstants.LOGGED_IN_USER_USER_ID, 0)

fun getLoggedInCompanyEmployeeId(): Int = Prefs.getInt(EFConstants.LOGGED_IN_USER_COMPANY_EMPLOYEE_ID, 0)

/**
 * The property ids the user works with, stored as comma-separated text under CurrentProperties.
 * Empty when none are selected.
 */
fun getCurrentPropertiesFromPrefs(): IntArray =
    Prefs.getString(EFConstants.CURRENT_PROPERTIES, "")
        .split(EFConstants.COMMA_SEPARATOR)
        .mapNotNull { it.trim().toIntOrNull() }
        .toIntArray()

fun IntArray.setCurrentPropertiesInPrefs() {
    Prefs.putString(EFConstants.CURRENT_PROPERTIES, joinToString(EFConstants.COMMA_SEPARATOR))
}

/**
 * Whether any selected property has the inspection module, as the property load last recorded.
 */
fun isHavingInspectionModulePermission(): Boolean =
    Prefs.getBoolean(EFConstants.CURRENT_PROPERTY_HAVING_INSPECTION_PERMISSION, false)

/**
 * The tab saved by its ordinal; null for an unknown ordinal such as -1.
 */
fun Int.toPreferenceTab(): PreferenceForTab? = PreferenceForTab.values().getOrNull(this)

/**
 * The saved number, or -1 when the key is missing or its value is not a number.
 */
fun MutableMap<UserLocalPreferenceKeys, String>.toPreferenceValueInt(key: UserLocalPreferenceKeys): Int =
    this[key]?.trim()?.toIntOrNull() ?: -1

/**
 * The saved number, or -1 when the key is missing or its value is not a number.
 */
fun MutableMap<UserLocalPreferenceKeys, String>.toPreferenceValueLong(key: UserLocalPreferenceKeys): Long =
    this[key]?.trim()?.toLongOrNull() ?: -1L

/**
 * Ids saved with joinToString(), e.g. "3, 7"; empty when the key is missing.
 */
fun MutableMap<UserLocalPreferenceKeys, String>.toPreferenceValueArrayList(key: UserLocalPreferenceKeys): ArrayList<Int> =
    this[key]?.toPreferenceValueArrayList() ?: arrayListOf()

/**
 * Parses "3, 7" (or "3,7") into [3, 7]; parts that are not numbers are skipped.
 */
fun String.toPreferenceValueArrayList(): ArrayList<Int> =
    split(EFConstants.COMMA_SEPARATOR).mapNotNullTo(ArrayList()) { it.trim().toIntOrNull() }

/**
 * Templates saved as Gson JSON of (id, name) pairs; empty when missing or unreadable.
 */
fun MutableMap<UserLocalPreferenceKeys, String>.toPreferenceValueArrayListPairType(key: UserLocalPreferenceKeys): ArrayList<Pair<Int, String>> =
    fromJsonOrEmpty(this[key], object : TypeToken<ArrayList<Pair<Int, String>>>() {})

/**
 * Buildings saved as Gson JSON of KeyValueModel; empty when missing or unreadable.
 */
fun MutableMap<UserLocalPreferenceKeys, String>.toPreferenceValueArrayListKeyValueModelType(key: UserLocalPreferenceKeys): ArrayList<KeyValueModel> =
    fromJsonOrEmpty(this[key], object : TypeToken<ArrayList<KeyValueModel>>() {})

private fun <T> fromJsonOrEmpty(json: String?, type: TypeToken<ArrayList<T>>): ArrayList<T> {
    if (json.isNullOrBlank()) return arrayListOf()
    return try {
        Gson().fromJson<ArrayList<T>>(json, type.type) ?: arrayListOf()
    } catch (e: Exception) {
        arrayListOf()
    }
}
