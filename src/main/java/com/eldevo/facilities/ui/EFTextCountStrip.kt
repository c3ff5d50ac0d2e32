/*
 * Shows a two-part strip with a title and a count, each with its own text and background color,
 * inflated as a single child of this LinearLayout. init reads the texts and four colors from XML
 * attributes, falling back to white text on gray backgrounds. It then pushes them through the
 * public setters, which callers can also use later to change the strip.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.eldevo.facilities.R

class EFTextCountStrip : LinearLayout {
    /**
     * Root of the inflated strip layout; every setter looks up its text views inside it, so it
     * must be set before any setter runs.
     */
    private lateinit var views: View
    private var stripTitle = ""
    private var stripCount = ""
    private var stripTitleColor: Int = 0
    private var stripTitleBackgroundColor: Int = 0
    private var stripCountColor: Int = 0
    private var stripCountBackgroundColor: Int = 0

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
        // Inflated without a parent, so the layout's own root params are not applied; they are set
        // explicitly before addView below.
        views = inflate(context, R.layout.custom_strip_view, null)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.EFTextCountStrip)
        // Attributes are read by index, following the order of the EFTextCountStrip styleable;
        // missing colors and texts fall back to the defaults given here.
        stripTitleColor = array.getColor(5, Color.parseColor("#FFFFFF"))
        stripTitleBackgroundColor = array.getColor(4, Color.parseColor("#999999"))
        stripCountColor = array.getColor(2, Color.parseColor("#FFFFFF"))
        stripCountBackgroundColor = array.getColor(1, Color.parseColor("#666666"))
        stripTitle = array.getString(3) ?: ""
        stripCount = array.getString(0) ?: ""
        array.recycle()
        // Full width, with the height sized to the strip's content.
        views.layoutParams = LayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(views)
        setStripTitle(stripTitle)
        setStripCount(stripCount)
        setStripTitleBackgroundColor(stripTitleBackgroundColor)
        setStripTitleColor(stripTitleColor)
        setStripCountBackgroundColor(stripCountBackgroundColor)
        setStripCountColor(stripCountColor)
        invalidate()
    }

    fun setStripTitle(title: String) {
        val tvStripTitle = views.findViewById<EFTextView>(R.id.tvStripTitle)
        tvStripTitle.text = title
    }

    fun setStripCount(count: String) {
        val tvStrpiCount = views.findViewById<EFTextView>(R.id.tvStripCount)
        tvStrpiCount.text = count
    }

    fun setStripTitleBackgroundColor(titleBackgroundColor: Int) {
        views.findViewById<EFTextView>(R.id.tvStripTitle).setBackgroundColor(titleBackgroundColor)
    }

    fun setStripTitleColor(titleColor: Int) {
        views.findViewById<EFTextView>(R.id.tvStripTitle).setTextColor(titleColor)
    }

    fun setStripCountBackgroundColor(countBackgroundColor: Int) {
        views.findViewById<EFTextView>(R.id.tvStripCount).setBackgroundColor(countBackgroundColor)
    }

    fun setStripCountColor(countColor: Int) {
        views.findViewById<EFTextView>(R.id.tvStripCount).setTextColor(countColor)
    }
}
