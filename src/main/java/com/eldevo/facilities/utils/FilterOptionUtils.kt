package com.eldevo.facilities.utils

import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import java.util.Locale

/**
 * Saved sort and filter values (see toPreferenceValueInt, -1 when none was saved) turned back
 * into their options.
 */

/**
 * An unknown value (none saved) gives the default sort, newest created first.
 */
fun Int.toSortOptions(): SortOptions =
    SortOptions.values().firstOrNull { it.value == this } ?: SortOptions.DATE_CREATED_NEW_TO_OLD

/**
 * An unknown value (no date filter saved) gives CREATED, the first date type.
 */
fun Int.toDateTypeFilterOptions(): DateTypeFilterOptions =
    DateTypeFilterOptions.values().firstOrNull { it.value == this } ?: DateTypeFilterOptions.CREATED

/**
 * An unknown value (no timing saved) gives ANYTIME, which limits nothing.
 */
fun Int.toTimingTypeFilterOptions(): TimingFilterOptions =
    TimingFilterOptions.values().firstOrNull { it.value == this } ?: TimingFilterOptions.ANYTIME

/**
 * The date type's text with a capital first letter ("Created"); "" when none is chosen.
 */
fun Int.toDateTypeFilterOptionsTitle(): String =
    DateTypeFilterOptions.values().firstOrNull { it.value == this }?.dateTypeFilterOptionsText
        ?.replaceFirstChar { it.titlecase(Locale.getDefault()) } ?: ""

/**
 * The timing's text ("Last 7 days"); "" when none is chosen.
 */
fun Int.toTimingTypeFilterOptionsTitle(): String =
    TimingFilterOptions.values().firstOrNull { it.value == this }?.getTimingFilterOptionText() ?: ""

/**
 * True when the setting is turned on for at least one of the properties.
 */
fun isSettingEnabled(propertyIds: IntArray, propertyPreference: PropertyPreference): Boolean =
    propertyIds.any { PropertyPreferenceDao.isThisPreferenceAvailableFor(propertyPreference, it) }
