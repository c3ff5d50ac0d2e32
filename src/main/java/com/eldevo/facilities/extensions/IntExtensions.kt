/*
 * Normalizes nullable ints: zero becomes null, and only exactly 1 reads as true.
 */
package com.eldevo.facilities.extensions

fun Int?.zeroToNull(): Int? {
    this?.let {
        if (it == 0) {
            return null
        }
    }
    return this
}

fun Int?.trueOrFalse(): Boolean {
    return this == 1
}
