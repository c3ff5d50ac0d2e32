/*
 * Holds the string keys that dateTypeFilterOptionsText maps each of the five date-type options to.
 */
@file:JvmName("EFDateTypeFilterBottomSheetKt")

package com.eldevo.facilities.ui.sort_filter

const val MAINTENANCE_FILTER_DATE_TYPE_CREATED = "created"
const val MAINTENANCE_FILTER_DATE_TYPE_SCHEDULED = "scheduled"
const val MAINTENANCE_FILTER_DATE_TYPE_RESPOND = "respond"
const val MAINTENANCE_FILTER_DATE_TYPE_DUE = "due"
const val MAINTENANCE_FILTER_DATE_TYPE_COMPLETED = "completed"
