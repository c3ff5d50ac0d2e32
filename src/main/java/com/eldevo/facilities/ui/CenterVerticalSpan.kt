/*
 * Shifts text's baseline by half of ascent plus descent, e.g. ascent -40 and descent 10 give -15,
 * raising it.
 */
package com.eldevo.facilities.ui

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CenterVerticalSpan : MetricAffectingSpan() {
  override fun updateMeasureState(textPaint: TextPaint) {
    textPaint.baselineShift += getBaselineShift(textPaint)
  }

  override fun updateDrawState(textPaint: TextPaint) {
    textPaint.baselineShift += getBaselineShift(textPaint)
  }

  private fun getBaselineShift(tp: TextPaint): Int {
    return ((tp.ascent() + tp.descent()) / 2f).toInt()
  }
}
