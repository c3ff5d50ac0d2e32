/*
 * Builds a labelled text-input row by inflating a layout into this LinearLayout and wiring up its
 * edit field, header label and optional right icon. init reads the header title and icon from XML
 * attributes, then sets the hint, font, icon padding and a focus listener. When the field gains
 * focus, the visible header takes the place of the hint; on blur, the header stays only if text
 * was entered. showErrorToView switches the field, header and icon between red and normal colors,
 * and gaining focus always resets them to normal. Callers read input with getText and react to
 * icon taps through OnSimpleEditTextClickListener, which is read at click time, so it can be set
 * after construction.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.eldevo.facilities.R

class EFSimpleEditText : LinearLayout {

    /**
     * Serves both as the header label text and as the hint shown while the field is unfocused; it
     * stays empty when the attribute is absent.
     */
    private var headerTitle: String = ""
    /**
     * Drawable resource id for the right icon; 0 means no icon, and both init and showErrorToView
     * test it with > 0.
     */
    private var rightIcon = 0
    /**
     * When true, the focus listener does nothing, so the hint, header and cursor keep whatever
     * state they already had.
     */
    var isAlwaysFocused = false
    var onSimpleEditTextClickListener: OnSimpleEditTextClickListener? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    /**
     * Returns the field's text with surrounding whitespace trimmed, or an empty string if the edit
     * field is not found; for example, "  ab " gives "ab".
     */
    fun getText(): String {
        return if (findViewById<EFCustomEditText>(R.id.editText) != null) findViewById<EFCustomEditText>(R.id.editText).text.toString().trim() else ""
    }

    var textWatcher: TextWatcher? = null
        set(textWatcher) {
            // A null assignment is ignored and keeps the old value. Each non-null value is added
            // as another listener on the field, and watchers set earlier stay attached.
            if (textWatcher != null) {
                field = textWatcher
                findViewById<EFCustomEditText>(R.id.editText).addTextChangedListener(textWatcher)
            }
        }


    private fun init(attrs: AttributeSet?) {

        val context: Context = context
        // getDimension returns pixels as a float, and toInt truncates it, so these are whole-pixel
        // padding values.
        val twelve = context.resources.getDimension(R.dimen.d12dp).toInt()
        val fortyfour = context.resources.getDimension(R.dimen.d42dp).toInt()

        // Attributes are read by index, so 0 and 1 follow the order of the EFSimpleEditText
        // styleable declaration.
        val array: TypedArray = this.context.obtainStyledAttributes(attrs, R.styleable.EFSimpleEditText)
        val tempHeaderTitle = array.getString(0)
        if (tempHeaderTitle != null) {
            headerTitle = tempHeaderTitle
        }
        rightIcon = array.getResourceId(1, 0)
        // The views below are found through this inflated child, so it must be added before any
        // findViewById call. Inflated into this view, it keeps its layout's full width.
        inflate(context, R.layout.custom_edit_text_layout, this)


        array.recycle()
        // In the layout editor preview the font asset is not loaded, and the field keeps its
        // default typeface.
        if (!this.isInEditMode) {
            findViewById<EFCustomEditText>(R.id.editText).typeface = Typeface.createFromAsset(context.resources.assets, this.context.getString(R.string.montserrat_light_font_full_path))
        }

        findViewById<EFTextView>(R.id.tvHeader).text = headerTitle
        // The header starts hidden, and the hint carries the title until the field gains focus.
        findViewById<EFTextView>(R.id.tvHeader).visibility = View.GONE

        findViewById<EFCustomEditText>(R.id.editText).hint = headerTitle
        if (rightIcon > 0) {
            findViewById<AppCompatImageView>(R.id.tvRightIcon).setImageResource(rightIcon)
            findViewById<AppCompatImageView>(R.id.tvRightIcon).visibility = View.VISIBLE
            // With an icon, only the right padding is widened, so typed text stops short of that
            // side.
            findViewById<EFCustomEditText>(R.id.editText).setPadding(twelve, twelve, fortyfour, twelve)
            findViewById<AppCompatImageView>(R.id.tvRightIcon).setOnClickListener {

                // Clearing focus before notifying runs the blur branch of the focus listener
                // first, restoring the hint, unless isAlwaysFocused is set.
                clearFocus()
                onSimpleEditTextClickListener?.onRightIconClick()
            }

        } else {
            findViewById<AppCompatImageView>(R.id.tvRightIcon).visibility = View.GONE
        }

        // While focused the header label replaces the hint; on blur the label stays only if there is text
        findViewById<EFCustomEditText>(R.id.editText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!isAlwaysFocused) {
                    // The if/else below yields the new hint: empty while focused, and the header
                    // title after blur.
                    findViewById<EFCustomEditText>(R.id.editText).hint = if (hasFocus) {
                        findViewById<EFCustomEditText>(R.id.editText).isCursorVisible = true
                        // Gaining focus always drops any error coloring set by
                        // showErrorToView(true).
                        showErrorToView(false)
                        findViewById<EFTextView>(R.id.tvHeader).visibility = View.VISIBLE
                        ""
                    } else {
                        findViewById<EFCustomEditText>(R.id.editText).isCursorVisible = false
                        if (findViewById<EFCustomEditText>(R.id.editText).text?.isEmpty()!!) {
                            findViewById<EFTextView>(R.id.tvHeader).visibility = View.GONE
                        } else {
                            findViewById<EFTextView>(R.id.tvHeader).visibility = View.VISIBLE
                        }
                        headerTitle
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to handle taps on the right icon; it is only reachable when an icon
     * resource was given.
     */
    interface OnSimpleEditTextClickListener {
        fun onRightIconClick()
    }

    /**
     * Applies red to the underline tint, header text, field text and icon, or restores a
     * gray_light tint, black text and a gray_light icon; the icon filter changes only when an icon
     * exists.
     */
    fun showErrorToView(isError: Boolean) {
        if (isError) {
            ViewCompat.setBackgroundTintList(findViewById<EFCustomEditText>(R.id.editText), ContextCompat.getColorStateList(context, R.color.red))
            findViewById<EFTextView>(R.id.tvHeader).setTextColor(ContextCompat.getColorStateList(context, R.color.red))
            findViewById<EFCustomEditText>(R.id.editText).setTextColor(ContextCompat.getColorStateList(context, R.color.red))
            if (rightIcon > 0) {
                findViewById<AppCompatImageView>(R.id.tvRightIcon).setColorFilter(ContextCompat.getColor(context, R.color.red), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        } else {
            ViewCompat.setBackgroundTintList(findViewById<EFCustomEditText>(R.id.editText), ContextCompat.getColorStateList(context, R.color.gray_light))
            findViewById<EFTextView>(R.id.tvHeader).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
            findViewById<EFCustomEditText>(R.id.editText).setTextColor(ContextCompat.getColorStateList(context, R.color.black))
            if (rightIcon > 0) {
                findViewById<AppCompatImageView>(R.id.tvRightIcon).setColorFilter(ContextCompat.getColor(context, R.color.gray_light), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Only shows the header label; it neither requests focus nor changes the hint.
     */
    fun focusView() {
        findViewById<EFTextView>(R.id.tvHeader).visibility = View.VISIBLE
    }

    fun clear() {
        // Setting empty text notifies any attached TextWatcher, and header visibility is left as
        // it was.
        findViewById<EFCustomEditText>(R.id.editText).setText("")
    }
}
