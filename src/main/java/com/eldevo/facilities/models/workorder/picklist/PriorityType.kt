/*
 * Maps each work order priority to a fixed integer id from 1 to 5 and to a localized label, and
 * builds filter rows that pair the label with the id.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PriorityFilterAdapter

enum class PriorityType constructor(val id: Int) {
    PREVENTATIVE(1),
    LOW(2),
    MEDIUM(3),
    HIGH(4),
    EMERGENCY(5);

    fun toPriorityFilterTypeRow(): PriorityFilterAdapter.PriorityFilterTypeRow {
        return PriorityFilterAdapter.PriorityFilterTypeRow(priorityTypeText, id)
    }

    /**
     * The label is looked up again on every read through the current activity context, so it
     * follows that context's locale and needs the context to be set when read.
     */
    val priorityTypeText: String
        get() {
            return when (this) {
                LOW -> {
                    EFApplication.currentActivityContext.getString(R.string.low)
                }
                MEDIUM -> {
                    EFApplication.currentActivityContext.getString(R.string.medium)
                }
                HIGH -> {
                    EFApplication.currentActivityContext.getString(R.string.high)
                }
                PREVENTATIVE -> {
                    EFApplication.currentActivityContext.getString(R.string.preventive)
                }
                EMERGENCY -> {
                    EFApplication.currentActivityContext.getString(R.string.emergency)
                }
            }
        }

    companion object {
        /**
         * Scans every constant in order; an id outside 1 to 5, such as 0 or 6, throws
         * NoSuchElementException rather than returning null.
         */
        fun fromInt(id: Int): PriorityType {
            for (priorityType in PriorityType.values()) {
                if (priorityType.id == id) {
                    return priorityType
                }
            }
            throw NoSuchElementException("Array contains no element matching the predicate.")
        }
    }
}
