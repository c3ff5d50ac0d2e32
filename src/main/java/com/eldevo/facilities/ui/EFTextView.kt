/*
 * Text view that loads its typeface from app assets, chosen by an XML attribute or later through
 * setFont, and always truncates overflowing text with an ellipsis at the end.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.eldevo.facilities.R

class EFTextView : AppCompatTextView {

    /**
     * Holds the attribute value read at construction; setFont does not update it.
     */
    var fontName: String? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        if (attrs != null) {
            // Only read when inflated from XML; a view built in code keeps the default typeface
            // until setFont is called.
            val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.EFTextView)
            fontName = array.getString(0)
            if (fontName != null) {
                // A name with '/' is a full asset path, otherwise it is taken from the montserrat folder
                this.typeface = if (fontName!!.contains('/')) {
                    // createFromAsset throws if no asset exists at the resolved path; for example,
                    // a fontName of "x.ttf" resolves to "montserrat/x.ttf".
                    Typeface.createFromAsset(this.resources.assets, fontName!!)
                } else {
                    Typeface.createFromAsset(this.resources.assets, "montserrat/$fontName")
                }
            }
            array.recycle()
        }
        this.ellipsize = TextUtils.TruncateAt.END
    }

    fun setFont(fontName: String) {
        this.typeface = if (fontName.contains('/')) {
            Typeface.createFromAsset(this.resources.assets, fontName)
        } else {
            Typeface.createFromAsset(this.resources.assets, "montserrat/$fontName")
        }
        this.invalidate()
    }

    /**
     * Replaces the current text with the subtask string resource.
     */
    fun toSubTask() {
        text = context.getString(R.string.subtask)
    }
}
