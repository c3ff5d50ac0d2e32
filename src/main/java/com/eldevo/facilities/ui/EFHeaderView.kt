/*
 * Builds a header bar with a left text-and-icon slot, a title and a right image, all configured
 * from XML attributes. Every constructor funnels into init, which inflates the layout, copies the
 * attribute values and recycles the array. It then applies the icons, title, font and colours, and
 * installs the click handlers. Taps on the left slot and on the right image are forwarded to
 * onHeaderViewClickListener, which is read at tap time, so it may be set after construction.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.isStringEmpty

class EFHeaderView : LinearLayout {
    var onHeaderViewClickListener: OnHeaderViewClickListener? = null
    private var title: String? = null
    private var headerFont: String? = null
    private var backColor = 0
    private var titleColor = 0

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
        val rootView = View.inflate(context, R.layout.custom_header_view, null)
        // Load attributes
        val attributes =
            getContext().obtainStyledAttributes(attrs, R.styleable.EFHeaderView)
        // Unset resource attributes default to -1, which the checks below treat as absent.
        var leftIcon = attributes.getResourceId(3, -1)
        val rightIcon = attributes.getResourceId(5, -1)
        val leftText = attributes.getResourceId(4, -1)

        title = attributes.getString(8)
        // These defaults apply only when the colour attributes are unset.
        backColor = attributes.getColor(0, Color.parseColor("#ED1F24"))
        titleColor = attributes.getColor(7, Color.parseColor("#FFFFFF"))

        headerFont = attributes.getString(1)

        // Recylce the attributes list
        attributes.recycle()

        //Add root view to self
        this.addView(rootView)

        // leftText and leftIcon both set the background of the same view. leftIcon is applied
        // later, so when both are present the icon wins, and without leftIcon the view is hidden
        // even if leftText was given.
        if (leftText > -1) {
            findViewById<AppCompatTextView>(R.id.txtLeftTextAndIcon).setBackgroundResource(
                leftText
            )
        }

        // Check if left icon is specified
        if (leftIcon == -1) {
            // Hide the left icon view
            findViewById<AppCompatTextView>(R.id.txtLeftTextAndIcon).visibility = INVISIBLE
        }
        if (leftIcon > -1) {
            this.findViewById<AppCompatTextView>(R.id.txtLeftTextAndIcon)
                .setBackgroundResource(leftIcon)
        }
        // Check if right icon is specified
        if (rightIcon != -1) {
            this.findViewById<AppCompatImageView>(R.id.imgRightIcon).setImageResource(rightIcon)
        } else {
            // INVISIBLE rather than GONE keeps the slot's space in the layout.
            this.findViewById<AppCompatImageView>(R.id.imgRightIcon).visibility = INVISIBLE
        }
        // Without a title attribute, the text from the layout stays.
        if (title != null) {
            this.findViewById<AppCompatTextView>(R.id.etTitle).text = title
        }
        // A non-empty headerFont is loaded from assets under montserrat/, so a value of Foo.ttf
        // opens montserrat/Foo.ttf; otherwise the bold font path from resources is used.
        val typeface: Typeface = if (!headerFont.isStringEmpty()) {
            Typeface.createFromAsset(
                resources.assets,
                "montserrat/$headerFont"
            )
        } else {
            Typeface.createFromAsset(
                resources.assets,
                context.getString(R.string.montserrat_bold_font_full_path)
            )
        }

        this.findViewById<AppCompatTextView>(R.id.etTitle).typeface = typeface

        this.findViewById<LinearLayout>(R.id.linearTopView).setBackgroundColor(backColor)
        this.findViewById<AppCompatTextView>(R.id.etTitle).setTextColor(titleColor)
        // Inside these lambdas, this is the header view rather than the tapped child, so callbacks
        // receive the whole header.
        this.findViewById<AppCompatTextView>(R.id.txtLeftTextAndIcon).setOnClickListener {
            if (onHeaderViewClickListener != null) {
                onHeaderViewClickListener!!.onLeftOptionClick(this)
            }
        }
        this.findViewById<AppCompatImageView>(R.id.imgRightIcon).setOnClickListener {
            if (onHeaderViewClickListener != null) {
                onHeaderViewClickListener!!.onRightOptionClick(this)
            }
        }
    }

    fun setTitle(title: String) {
        this.findViewById<AppCompatTextView>(R.id.etTitle).text = title
    }

    /**
     * Each callback gets the header view as its argument.
     */
    interface OnHeaderViewClickListener {
        fun onLeftOptionClick(view: View?)
        fun onRightOptionClick(view: View?)
        fun onRightTextClick(view: View?)
    }
}
