/*
 * A horizontal LinearLayout that builds a centred row of pip ImageViews, one per count set in XML,
 * when constructed. Its static helpers scale a single pip and tint it for selected or unselected
 * state, so callers pass in the child views themselves.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldevo.facilities.R
import com.eldevo.facilities.utils.toPx

class CircularIndicator : LinearLayout {
  constructor(context: Context) : super(context) {
    init(null)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(attrs)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  ) {
    init(attrs)
  }

  /**
   * Property initializers run before secondary constructor bodies, so this 0 never overwrites the
   * value init assigns.
   */
  private var count = 0

  private fun init(attrs: AttributeSet?) {
    val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularIndicator)
    orientation = HORIZONTAL
    gravity = Gravity.CENTER
    // The dimension in pixels is divided by density before going through toPx, and the result
    // becomes the minimum height.
    minimumHeight =
      context.toPx((resources.getDimension(R.dimen.d20dp) / resources.displayMetrics.density).toInt())
    // Index 0 of the styleable; a missing attribute gives zero pips, and the pips are built only
    // here, so changing count later adds none.
    count = typedArray.getInteger(0, 0)
    typedArray.recycle()

    for (index in 0 until count) {
      val imageView = ImageView(context).also {
        it.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circular_indicator))
        // Each pip gets toPx(8) of padding on its left and right, spacing neighbours apart.
        it.setPadding(context.toPx(8), 0, context.toPx(8), 0)
      }
      this.addView(imageView)
    }
  }

  companion object {
    /**
     * Both axes get the same factor so the pip stays round; passing 1f restores normal size.
     */
    fun scalePip(view: View, scale: Float) {
      view.scaleX = scale
      view.scaleY = scale
    }

    /**
     * The view must be an ImageView or the cast throws; selected pips turn dark_gray, others alto.
     */
    fun updateSelectedCircularColor(view: View, isSelected: Boolean) {
      run {
        if (isSelected) {
          (view as ImageView)
            .imageTintList = ContextCompat.getColorStateList(view.context, R.color.dark_gray)
        } else {
          (view as ImageView)
            .imageTintList = ContextCompat.getColorStateList(view.context, R.color.alto)
        }
      }
    }
  }
}
