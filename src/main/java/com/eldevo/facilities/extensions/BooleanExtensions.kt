/*
 * Maps booleans to 1 or 0 and the reverse; a null Boolean counts as false.
 */
package com.eldevo.facilities.extensions

fun Boolean?.boolToInt(): Int {
    return if (this == true) 1 else 0
}

fun Boolean.boolToIntRevers(): Int {
    return if (this) 0 else 1
}
