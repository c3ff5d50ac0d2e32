/*
 * Resolves a lease status id into the string resource that names the matching resident type.
 */
package com.eldevo.facilities.models.unit

import androidx.annotation.StringRes
import com.eldevo.facilities.R

/**
 * Compares the id against the value of each of six EFLeaseStatusID entries; a null id or any other
 * number gives null.
 */
@StringRes
fun getResidentType(value: Int?): Int? = when (value) {
    EFLeaseStatusID.APPLICANT.value -> R.string.resident_type_applicant
    EFLeaseStatusID.CANCELLED.value -> R.string.resident_type_canceled
    EFLeaseStatusID.FUTURE.value -> R.string.resident_type_future
    EFLeaseStatusID.CURRENT.value -> R.string.resident_type_current
    EFLeaseStatusID.NOTICE.value -> R.string.resident_type_notice
    EFLeaseStatusID.PAST.value -> R.string.resident_type_past
    else -> null
}
