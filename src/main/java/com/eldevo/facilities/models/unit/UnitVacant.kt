/*
 * Vacancy status codes for rented or unrented and ready or not ready.
 */
package com.eldevo.facilities.models.unit

enum class UnitVacant(val value: Int) {
    VACANT_UN_RENTED_READY(2),
    VACANT_UN_RENTED_NOT_READY(4),
    VACANT_RENTED_NOT_READY(6),
    VACANT_RENTED_READY(8)
}
