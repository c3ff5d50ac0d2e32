package com.eldevo.facilities.models.workorder.picklist

/**
 * Pairs the two location kinds, property and unit, with the integer values 1 and 2.
 */
enum class LocationType(val value: Int) {
    PROPERTY(1),
    UNIT(2)
}
