/*
 * Turns a standard button into a styled one whose colors and font come from EFButton layout
 * attributes, with a scale-down effect while it is pressed. The constructors all pass into init,
 * which reads the attributes and then calls resetBackground to install state-dependent text colors
 * and tinted background drawables. fillBackground swaps in a flat color instead, and a later
 * resetBackground call restores the state lists. onTouchEvent adds the scaling animation and
 * leaves the normal click handling in place.
 */
package com.eldevo.facilities.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.eldevo.facilities.R

class EFButton : AppCompatButton {
    /**
     * These colors stay 0 until init fills them from the attributes, which it does before it calls
     * resetBackground to read them.
     */
    private var enabledColor: Int = 0
    private var disabledColor: Int = 0
    private var textPrimaryColor: Int = 0
    private var textSecondaryColor: Int = 0
    private lateinit var fontName: String
    /**
     * Length in milliseconds of each press and release scale animation.
     */
    private val duration = 100L

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFButton)
        textPrimaryColor = typedArray.getColor(
            R.styleable.EFButton_textPrimaryColor,
            Color.parseColor("#29A4CD")
        )
        textSecondaryColor = typedArray.getColor(
            R.styleable.EFButton_textSecondaryColor,
            Color.parseColor("#FFFFFF")
        )
        enabledColor =
            typedArray.getColor(R.styleable.EFButton_enabledColor, Color.parseColor("#29A4CD"))
        disabledColor =
            typedArray.getColor(R.styleable.EFButton_disabledColor, Color.parseColor("#97E3FD"))
        // The !! throws when the fontName attribute is absent, so every use of this view must set
        // it.
        fontName = typedArray.getString(R.styleable.EFButton_fontName)!!

        resetBackground()
        isAllCaps = true
        // The typeface is loaded from the assets under the montserrat folder; for example,
        // fontName "a.ttf" gives the path "montserrat/a.ttf".
        typeface = Typeface.createFromAsset(resources.assets, "montserrat/$fontName")
        typedArray.recycle()
    }

    fun resetBackground() {
        // A ColorStateList picks the first entry whose states all match, so the empty set must
        // come last as the fallback. Focused, pressed and disabled buttons use the secondary text
        // color, and every other state uses the primary one.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        )
        val colors = intArrayOf(textSecondaryColor, textSecondaryColor, textSecondaryColor, textPrimaryColor)
        val colorList = ColorStateList(states, colors)
        setTextColor(colorList)

        // The drawables are checked in the order of the addState calls below, so pressed and
        // focused win over disabled, and the empty default added last matches whatever is left.
        val sld = StateListDrawable()
        val states1 = intArrayOf(android.R.attr.state_pressed)
        val dp = ContextCompat.getDrawable(context, R.drawable.btn_focused_pressed)!!
        DrawableCompat.setTint(dp, enabledColor)

        val states2 = intArrayOf(-android.R.attr.state_enabled)
        val dd = ContextCompat.getDrawable(context, R.drawable.btn_disabled)!!
        DrawableCompat.setTint(dd, disabledColor)

        val states3 = intArrayOf(android.R.attr.state_focused)

        val statesDefault = intArrayOf()
        val dx = ContextCompat.getDrawable(context, R.drawable.btn_default)!!
        DrawableCompat.setTint(dx, enabledColor)

        sld.addState(states1, dp)
        sld.addState(states3, dp)
        sld.addState(states2, dd)
        sld.addState(statesDefault, dx)
        background = sld
        stateListAnimator = null // this removes elevation
    }

    /**
     * This replaces the state-list background and text colors with single values, so the button
     * looks the same when pressed or disabled until resetBackground is called again.
     */
    fun fillBackground() {
        this.setBackgroundColor(enabledColor)
        setTextColor(textSecondaryColor)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // With one target value, the animator starts from the current scale, so a
                    // quick release in the middle of the shrink animates back from wherever the
                    // shrink had reached.
                    val x = ObjectAnimator.ofFloat(this, "scaleX", 0.95f)
                    val y = ObjectAnimator.ofFloat(this, "scaleY", 0.95f)
                    x.duration = duration
                    y.duration = duration
                    AnimatorSet().apply {
                        play(x).with(y)
                        start()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val x = ObjectAnimator.ofFloat(this, "scaleX", 1.0f)
                    val y = ObjectAnimator.ofFloat(this, "scaleY", 1.0f)
                    x.duration = duration
                    y.duration = duration
                    AnimatorSet().apply {
                        play(x).with(y)
                        start()
                    }
                }
            }
        }
        // Calling super on every event keeps clicks and press state working; the scaling itself
        // runs only while the view is enabled.
        return super.onTouchEvent(event)
    }
}
