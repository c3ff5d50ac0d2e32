/*
 * A single-line, ellipsized button without all-caps, whose typeface is loaded from the
 * "montserrat" asset folder using a required font attribute. While enabled, pressing shrinks it to
 * 95% and releasing or cancelling grows it back to full size, each over 100 ms. The touch event is
 * then always handed to the base button, so clicks still work.
 */
package com.eldevo.facilities.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.eldevo.facilities.R

/**
 * [EFBorderLessButton] based on Montserrat font user can change font by changing font attribute.
 * [duration] is the time in milliseconds in which the press animation is performed.
 */
class EFBorderLessButton : AppCompatButton {

  constructor(context: Context) : super(context) {
    init(null)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(
    context, attrs
  ) {
    init(attrs)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  ) {
    init(attrs)
  }

  private lateinit var fontName: String
  /**
   * Milliseconds for both the press and release animations.
   */
  private val duration = 100L

  /**
   * to set font name pass font file name with extension; the file is loaded from the
   * "montserrat" asset folder
   */

  private fun init(attrs: AttributeSet?) {
    val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EFBorderLessButton)
    // The font attribute is required: if it is absent, getString returns null and the !! throws
    // during construction.
    fontName = typedArray.getString(0)!!
    // The font name is appended to the "montserrat/" asset path; createFromAsset throws if no such
    // asset exists.
    this.typeface = Typeface.createFromAsset(this.resources.assets, "montserrat/$fontName")
    ellipsize = TextUtils.TruncateAt.END
    isAllCaps = false
    // One line plus END ellipsize cuts long labels with a trailing ellipsis.
    setLines(1)
    typedArray.recycle()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {

    // Disabled buttons skip the animation but still pass the event to the base class.
    if (isEnabled) {
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          // Given one value, ObjectAnimator starts from the current scale, so a quick re-press
          // continues smoothly.
          val scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", 0.95f)
          val scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", 0.95f)
          scaleDownX.duration = duration.toLong()
          scaleDownY.duration = duration.toLong()
          val scaleDown = AnimatorSet()
          scaleDown.play(scaleDownX).with(scaleDownY)

          scaleDown.start()
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          // Cancel is handled like up, so a drag off the button still returns it to scale 1.
          val scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", 1f)
          val scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", 1f)
          scaleDownX.duration = duration.toLong()
          scaleDownY.duration = duration.toLong()
          val scaleDown = AnimatorSet()
          scaleDown.play(scaleDownX).with(scaleDownY)

          scaleDown.start()
        }
      }
    }
    // Returning the base result keeps normal pressed state and click handling.
    return super.onTouchEvent(event)
  }
}
