/*
 * Maps stored inspection status codes 1 to 5 to named states; fromInt throws
 * NoSuchElementException for any other code.
 */
package com.eldevo.facilities.models.inspections

enum class InspectionStatus(val value: Int) {

    STATUS_INSPECTION_NOT_STARTED(1),
    STATUS_INSPECTION_IN_PROGRESS(2),
    STATUS_INSPECTION_UNDER_REVIEW(3),
    STATUS_INSPECTION_PAST_DUE(4),
    STATUS_INSPECTION_APPROVED(5);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }

}
