/*
 * Treats zero or negative Longs as empty, so only positive values count as present.
 */
package com.eldevo.facilities.extensions

fun Long.isEmpty() = this <= 0

fun Long.isNotEmpty() = this > 0
