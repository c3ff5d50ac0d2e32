/*
 * Applies a given Typeface to text whenever it is drawn or measured. It imitates any bold or
 * italic style that the previous typeface had but the new one lacks.
 */
package com.eldevo.facilities.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class EFCustomTypefaceSpan(family: String, newType: Typeface) : TypefaceSpan(family) {
    private val newType: Typeface = newType

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int
        val old = paint.typeface
        if (old == null) {
            oldStyle = 0
        } else {
            oldStyle = old.style
        }

        // Holds the style bits set in the old style but not in the new one. For example, an old
        // BOLD_ITALIC style applied onto a plain face keeps both bits, so fake bold and a -0.25
        // skew are set.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }
}
