/*
 * Maps each lease status to a numeric id, from APPLICANT at 1 to PAST at 6.
 */
package com.eldevo.facilities.models.unit

enum class EFLeaseStatusID(val value: Int) {
    APPLICANT(1),
    CANCELLED(2),
    FUTURE(3),
    CURRENT(4),
    NOTICE(5),
    PAST(6)
}
