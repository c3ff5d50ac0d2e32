/*
 * An AppCompatEditText that applies a font from an XML attribute at construction and passes key
 * events seen before the input method to an optional listener. The font is loaded from assets once
 * in init, and fontName only records the attribute value.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

import com.eldevo.facilities.R

class EFCustomEditText : AppCompatEditText {

    /**
     * Setting this later only stores the name; the typeface already applied does not change.
     */
    var fontName: String? = null
        set(fontName) {
            field = fontName
        }

    private var keyImeChangeListener: KeyImeChange? = null

    interface KeyImeChange {
        fun onKeyIme(keyCode: Int, event: KeyEvent)
    }

    fun setKeyImeChangeListener(listener: KeyImeChange) {
        keyImeChangeListener = listener
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EFCustomEditText)
            val fontName = attrsArray.getString(0)
            this.fontName = fontName
            if (fontName != null) {
                val customTypeface: Typeface
                // A value containing a slash is taken as a full asset path; otherwise it is looked
                // up under montserrat/, so "Montserrat-Bold.ttf" loads
                // montserrat/Montserrat-Bold.ttf.
                if (fontName.contains('/')) {
                    customTypeface = Typeface.createFromAsset(resources.assets, fontName)
                } else {
                    customTypeface = Typeface.createFromAsset(resources.assets, "montserrat/$fontName")
                }
                setTypeface(customTypeface)
            }
            attrsArray.recycle()
        }
    }

    /**
     * Returns false in every case, so after the listener sees an event it still reaches normal
     * handling, such as the back key closing the keyboard.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyImeChangeListener != null) {
            if (keyImeChangeListener != null) {
                keyImeChangeListener!!.onKeyIme(keyCode, event)
            }
            false
        } else false
    }
}
