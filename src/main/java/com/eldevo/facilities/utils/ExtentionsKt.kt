/*
 * Hides the soft keyboard tied to this view's window. If the input service cannot be cast, nothing
 * happens.
 */
@file:JvmName("ExtentionsKt")

package com.eldevo.facilities.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() {
    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}
