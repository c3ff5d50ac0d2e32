/*
 * A selectable chip that inflates a title-and-check layout, styles it from XML attributes, and
 * switches between active and inactive colours as the View selected state changes. Construction
 * reads the styled attributes into the fields, and setData applies them once, adding a click
 * handler only when toggling is on. The click handler and setCheckSelected both flip the same
 * isSelected flag and restyle tvTitle and parentLayout. Only the click path honours isClickEnabled
 * and reports to the ClickListener. Background fields hold resource IDs, not colours, so each use
 * resolves them through ContextCompat.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.eldevo.facilities.R

class EFChip(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Holds a resource ID for getColorStateList; inActiveBgColor is the same kind of ID but may
     * also name a drawable, as the catch blocks show.
     */
    private var activeBgColor = 0
    private var inActiveBgColor = 0
    private lateinit var title: String
    private var activeTextColor = 0
    private var inActiveTextColor = 0
    private lateinit var titleFont: String
    /**
     * Defaults to true unless the XML attribute overrides it; when false no click listener is
     * installed, so only setCheckSelected changes the state.
     */
    private var isToggle = true
    /**
     * Checked inside the click handler; while false, taps cause no state change and no listener
     * call.
     */
    var isClickEnabled = true
    private var checkIcon: Drawable? = null
    private var checkIconTintColor: Int = 0

    init {
        initComponent(attrs)
    }

    private fun initComponent(attrs: AttributeSet?) {
        val v = inflate(context, R.layout.ef_chip, null)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFChip)
        // The view must be added before the attributes are applied, because setData finds tvTitle,
        // parentLayout and ivCheck through findViewById on this view.
        addView(v)
        initializeTypedArray(typedArray)
        typedArray.recycle()
    }

    private fun initializeTypedArray(typedArray: TypedArray) {
        // A missing title becomes "", which setData treats as keeping the layout's own text.
        title = typedArray.getString(8) ?: ""
        activeBgColor = typedArray.getResourceId(
            0,
            R.color.activeBgColor
        )
        inActiveBgColor = typedArray.getResourceId(
            4,
            R.color.inActiveBgColor
        )
        activeTextColor = typedArray.getColor(
            1,
            ContextCompat.getColor(context, R.color.activeTextcolor)
        )
        inActiveTextColor = typedArray.getColor(
            5,
            ContextCompat.getColor(context, R.color.inActiveTextcolor)
        )
        titleFont = typedArray.getString(9)
            ?: context.getString(R.string.montserrat_light_font)
        checkIcon = typedArray.getDrawable(2)
        // The tint is read only when an icon was supplied; otherwise checkIconTintColor stays 0
        // and is never used.
        checkIcon?.let {
            checkIconTintColor = typedArray.getResourceId(
                3,
                ContextCompat.getColor(context, R.color.activeTextcolor)
            )
        }
        isToggle = typedArray.getBoolean(7, isToggle)
        // Runs once, so the chip always starts with the inactive look.
        setData()
    }


    private fun setData() {
        if (title.isNotEmpty()) {
            findViewById<TextView>(R.id.tvTitle).text = title
        }
        findViewById<TextView>(R.id.tvTitle).setTextColor(inActiveTextColor)
        // If the ID cannot be loaded as a colour state list, getColorStateList throws
        // Resources.NotFoundException; the fallback loads the same ID as a drawable background and
        // clears the tint so it shows unchanged.
        try {
            findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                ContextCompat.getColorStateList(context, inActiveBgColor)
        } catch (ex: Resources.NotFoundException) {
            findViewById<LinearLayout>(R.id.parentLayout).background =
                ContextCompat.getDrawable(context, inActiveBgColor)
            findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList = null
        }
        if (titleFont.isNotEmpty()) {
            findViewById<TextView>(R.id.tvTitle).typeface = Typeface.createFromAsset(
                resources.assets,
                titleFont
            )
        }
        checkIcon?.let {
            findViewById<AppCompatImageView>(R.id.ivCheck).setImageDrawable(it)
            findViewById<AppCompatImageView>(R.id.ivCheck).imageTintList =
                ContextCompat.getColorStateList(context, checkIconTintColor)
        }

        // Each tap flips the selected flag, restyles to match, updates the check mark when an icon
        // exists, then reports the new state.
        if (isToggle) {
            findViewById<LinearLayout>(R.id.parentLayout).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isClickEnabled) {
                        isSelected = !isSelected
                        if (isSelected) {
                            findViewById<TextView>(R.id.tvTitle).setTextColor(activeTextColor)
                            findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                                ContextCompat.getColorStateList(
                                    context,
                                    activeBgColor
                                )
                        } else {
                            findViewById<TextView>(R.id.tvTitle).setTextColor(inActiveTextColor)
                            try {
                                findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                                    ContextCompat.getColorStateList(
                                        context,
                                        inActiveBgColor
                                    )
                            } catch (ex: Resources.NotFoundException) {
                                findViewById<LinearLayout>(R.id.parentLayout).background =
                                    ContextCompat.getDrawable(context, inActiveBgColor)
                                findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                                    null
                            }
                        }
                        checkIcon?.let { setCheckMarkVisibility(isSelected) }
                        filterListener?.onClick(isSelected)
                    }
                }
            })
        }

        // Reached only when titleFont is empty, for example an empty attribute or string resource;
        // a fixed Montserrat asset path is used instead.
        if (titleFont.isEmpty()) {
            findViewById<TextView>(R.id.tvTitle).typeface = Typeface.createFromAsset(
                resources.assets,
                "montserrat/Montserrat-Light.ttf"
            )
        }
    }


    /**
     * Applies the same restyling as a tap but never calls the ClickListener and ignores
     * isClickEnabled and isToggle.
     */
    fun setCheckSelected(select : Boolean) {
        isSelected = select
        if (isSelected) {
            findViewById<TextView>(R.id.tvTitle).setTextColor(activeTextColor)
            findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                ContextCompat.getColorStateList(
                    context,
                    activeBgColor
                )
        } else {
            findViewById<TextView>(R.id.tvTitle).setTextColor(inActiveTextColor)
            try {
                findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                    ContextCompat.getColorStateList(
                        context,
                        inActiveBgColor
                    )
            } catch (ex: Resources.NotFoundException) {
                findViewById<LinearLayout>(R.id.parentLayout).background =
                    ContextCompat.getDrawable(context, inActiveBgColor)
                findViewById<LinearLayout>(R.id.parentLayout).backgroundTintList =
                    null
            }
        }
        checkIcon?.let { setCheckMarkVisibility(isSelected) }
    }

    /**
     * GONE rather than INVISIBLE, so an unchecked chip gives up the icon's space.
     */
    private fun setCheckMarkVisibility(isSelected: Boolean) {
        if (isSelected) {
            findViewById<AppCompatImageView>(R.id.ivCheck).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivCheck).visibility = View.GONE
        }
    }

    private var filterListener: ClickListener? = null

    interface ClickListener {
        fun onClick(isSelected: Boolean)
    }

    fun setListener(listener: ClickListener) {
        filterListener = listener
    }

    /**
     * Changes only the displayed text; the title field keeps the value read at construction.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }
}
