/*
 * Builds a vertical overview row from one inflated layout: a title, a subtitle, a border line and
 * two optional icons. All of them are styled once from XML attributes during construction, and the
 * class offers no methods to change them afterwards.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.isStringEmpty

class EFOverviewView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        init(attrs)
    }

    private fun init(attributeSet: AttributeSet?) {
        val view = View.inflate(context, R.layout.layout_overview_item, null)
        this.orientation = VERTICAL
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.EFOverviewView)
        val title = array.getString(7)
        val textColor =
            array.getColor(8, Color.parseColor("#999999"))
        val subTextColor = array.getColor(
            6,
            Color.parseColor("#999999")
        )
        // Both flags default to true; false hides the subtitle or the border with GONE, which also
        // removes its space.
        val viewVisibility =
            array.getBoolean(5, true)
        val borderVisibility =
            array.getBoolean(4, true)
        val borderColor =
            array.getColor(0, Color.parseColor("#999999"))
        val iconDrawable = array.getResourceId(1, -1)
        // getResourceId returns the default for a literal colour value, so the tint must reference
        // a colour resource, or dark_gray is used; the same tint goes to both icons.
        val tintColor = array.getResourceId(3, R.color.dark_gray)
        val bottomDrawable = array.getResourceId(2, -1)
        array.recycle()
        addView(view)
        // The layout's own title stays when the attribute is absent or empty.
        if (!title.isStringEmpty()) {
            findViewById<EFTextView>(R.id.txtTitle).text = title
        }
        findViewById<EFTextView>(R.id.txtTitle).setTextColor(textColor)
        findViewById<EFTextView>(R.id.txtSubTitle).setTextColor(subTextColor)
        findViewById<View>(R.id.vwBorder).setBackgroundColor(borderColor)
        findViewById<EFTextView>(R.id.txtSubTitle).visibility = if (viewVisibility) VISIBLE else GONE
        findViewById<View>(R.id.vwBorder).visibility = if (borderVisibility) VISIBLE else GONE
        // An icon id of -1 means the attribute was unset and leaves the layout's image in place; a
        // drawable that fails to load is skipped as well.
        if (iconDrawable > -1) {
            val icon = ContextCompat.getDrawable(context, iconDrawable)
            if (icon != null) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(context, tintColor))
                findViewById<ImageView>(R.id.ivIcon).setImageDrawable(icon)
            }
        }
        if (bottomDrawable > -1) {
            val icon = ContextCompat.getDrawable(context, bottomDrawable)
            if (icon != null) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(context, tintColor))
                findViewById<ImageView>(R.id.ivRight).setImageDrawable(icon)
            }
        }
    }
}
