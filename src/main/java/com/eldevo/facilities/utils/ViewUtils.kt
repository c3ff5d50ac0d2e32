package com.eldevo.facilities.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import io.noties.markwon.Markwon

/**
 * Converts dp to whole pixels with this context's density, e.g. 8 dp at density 3 gives 24.
 */
fun Context.toPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

/**
 * Same conversion with the system density, for code that has no context at hand.
 */
fun Int.toPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Hides the soft keyboard of the window the token belongs to; a null token does nothing.
 */
fun Context.closeKeyBoard(windowToken: IBinder?) {
    if (windowToken == null) return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Focuses the view and opens the soft keyboard for it.
 */
fun View.showKeyboard(context: Context) {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * A Group draws nothing and gets no clicks, so the listener goes to every view it references.
 */
fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id)?.setOnClickListener(listener)
    }
}

fun Group.setAllEnabled(isEnabled: Boolean) {
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id)?.isEnabled = isEnabled
    }
}

/**
 * Touching the view (outside any field that takes the touch itself) closes the soft keyboard and
 * clears the focused field. The touch is passed on.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchListener() {
    setOnTouchListener { view, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            view.rootView.findFocus()?.clearFocus()
            view.context.closeKeyBoard(view.windowToken)
        }
        false
    }
}

fun TextView.setTextAndBackgroundColor(textColor: Int, background: Drawable) {
    setTextColor(textColor)
    this.background = background
}

/**
 * Tablets are devices whose smallest width is at least 600 dp.
 */
fun Context.isTablet(): Boolean =
    resources.configuration.smallestScreenWidthDp >= 600 ||
        (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/**
 * The separator between parts of a list row's label: a dot with a space either side, the dot
 * drawn at size pixels.
 */
fun getDot(size: Int = 20): SpannableString {
    val dot = SpannableString(" \u25cf ")
    dot.setSpan(AbsoluteSizeSpan(size), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return dot
}

/**
 * Renders Markdown text (custom inspection headers and footers) into text views.
 */
fun Context.getMarkDownInstance(): Markwon = Markwon.create(this)
