/*
 * Extends an edit text into a search field whose trailing icon works as a clear button. init sets
 * the font, then keeps only the start drawable from XML and remembers the end one. A TextWatcher
 * shows the end drawable only while there is text, and a touch listener clears the text when a
 * press lands around that drawable. Clearing goes through setText, so the watcher fires and hides
 * the icon again.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.isStringEmpty

class EFSearchView : AppCompatEditText {

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EFSearchView)
        initializeTypedArray(typedArray)
        typedArray.recycle()
        // The relative array holds start, top, end and bottom, so index 0 is the start icon and
        // index 2 the end icon; any top and bottom drawables from XML are dropped by the next
        // call.
        val drawables = compoundDrawablesRelative
        var leftDrawable: Drawable? = null
        var rightDrawable: Drawable? = null
        if (drawables != null) {
            if (drawables.size == 4) {
                leftDrawable = drawables[0]
                rightDrawable = drawables[2]
            }
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null)
        // Show the trailing drawable only while there is text
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (text.toString().isStringEmpty()) {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null)
                }else{
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        leftDrawable,
                        null,
                        rightDrawable,
                        null
                    )
                }
            }

        })
        // Clear the text when a touch lands near the trailing drawable
        setOnTouchListener { v, event ->
            var drawableRight: Drawable? = null
            // The end drawable is read again on each touch, so it is null while the field is empty
            // and a press there does nothing.
            val drawables = compoundDrawablesRelative
            if (drawables != null) {
                if (drawables.size == 4) {
                    drawableRight = drawables[2]
                }
            }
            if (event.action == MotionEvent.ACTION_DOWN && drawableRight != null) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                val bounds = drawableRight.bounds
                // The hit area reaches 100 pixels beyond the icon's column on each side. For
                // example, with width 600, icon width 48 and right padding 16, a press between x
                // 452 and 684 clears the text. Vertically it runs from 100 above the top padding
                // to 100 below the bottom padding.
                if (x >= v.width - bounds.width() - 100 && x <= v.width - v.paddingRight + 100 &&
                    y >= v.paddingTop - 100 && y <= v.height - v.paddingBottom + 100) {
                    setText("")
                }
            }
            // Returning false lets the edit text still handle the press, so focus and cursor
            // placement work as usual.
            false
        }
    }

    /**
     * The light font is the default; a font attribute names a file under montserrat/ in assets
     * that replaces it.
     */
    private fun initializeTypedArray(typedArray: TypedArray) {
        var typeface: Typeface =
            Typeface.createFromAsset(resources.assets, context.getString(R.string.montserrat_light_font_full_path))
        val font = typedArray.getString(0)
        if (font != null) {
            typeface = Typeface.createFromAsset(resources.assets, "montserrat/$font")
        }
        this.typeface = typeface
    }
}
