/*
 * Turns a history event sub type id into an icon by searching HistoryTypeEvent for a matching id,
 * defaulting to a checkmark.
 */
@file:JvmName("WorkOrderHistoryAdapterKt")

package com.eldevo.facilities.adapters

import com.eldevo.facilities.R

fun Int.getHistoryTypeEventImageResourceId(): Int {
    val itemType =
        WorkOrderHistoryAdapter.HistoryTypeEvent.values().find { historyItem -> historyItem.eventSubTypeId == this }
    return itemType?.iconResourceId ?: R.drawable.ic_checkmark
}
