/*
 * Shows the double_dash string resource for empty text, and otherwise the text with its first
 * letter capitalized.
 */
package com.eldevo.facilities.extensions

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.getTextFromResourceId

fun String.ifEmptyThenDoubleDash(): String = if (isEmpty()) getTextFromResourceId(R.string.double_dash) else this.capitalize()
