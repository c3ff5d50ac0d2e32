/*
 * Builds a collapsible section: a header row with a title and optional left and right icons, above
 * a list container that a tap on the header shows or hides. Construction runs init, which inflates
 * the layout and reads the styled attributes, then calls setData, which fills the header and wires
 * the click handler through events. Callers fill the list with addChildView and can stop the
 * toggling with setIsExpandable. Every header tap still reaches the HeaderClickListener, whether
 * or not the list toggles.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.visibleInvisible
import com.eldevo.facilities.utils.setAllOnClickListener

class EFExpandableView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * These fields are declared above the init block, so their defaults are assigned first; moving
     * them below it would overwrite the values read from the attributes.
     */
    private var leftIcon: Drawable? = null
    private var rightIcon: Drawable? = null
    private var textColor = 0
    private var textTitle: String = ""
    private var parentViewGroup: ViewGroup? = null
    private var headerClickListener: HeaderClickListener? = null
    private var isExpandable = true

    init {
        init(attrs)
    }


    private fun init(attributeSet: AttributeSet?) {
        // parentViewGroup is still null here, so inflate returns the layout root without attaching
        // it, and the addView call below attaches it to this view.
        val view =
            LayoutInflater.from(context).inflate(R.layout.ef_expandable_view, parentViewGroup)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.EFExpandableView)
        addView(view)
        initializeTypedArray(array)
        array.recycle()
    }

    /**
     * Indexes follow the order of the EFExpandableView styleable: 0 and 1 give the left and right
     * icons, 2 the title colour (dark_gray when unset) and 3 the title; a missing title keeps the
     * empty default.
     */
    private fun initializeTypedArray(typedArray: TypedArray) {
        leftIcon = typedArray.getDrawable(0)
        rightIcon = typedArray.getDrawable(1)
        textColor = typedArray.getColor(
            2,
            ContextCompat.getColor(context, R.color.dark_gray)
        )
        val text = typedArray.getString(3)
        if (text != null) {
            textTitle = text
        }
        setData()
    }

    /**
     * An absent icon leaves whatever the layout already shows, while the colour and title are
     * always applied.
     */
    private fun setData() {
        leftIcon?.let {
            this.findViewById<AppCompatImageView>(R.id.ivLeft).setImageDrawable(it)
        }
        rightIcon?.let {
            this.findViewById<AppCompatImageView>(R.id.ivRight).setImageDrawable(it)
        }

        this.findViewById<EFTextView>(R.id.tvTitle).setTextColor(textColor)
        setTitle(textTitle)

        events()
    }

    fun removeRightIcon() {
        this.findViewById<AppCompatImageView>(R.id.ivRight).setImageDrawable(null)
        this.setOnClickListener(null)
    }

    private fun events() {
        // Both branches call the listener, so it fires on every tap; when isExpandable is true the
        // list toggles first, so the callback sees the new visibility.
        this.findViewById<Group>(R.id.group).setAllOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (isExpandable) {
                    if (findViewById<LinearLayout>(R.id.listingLayout).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.listingLayout).visibility = View.GONE
                        // A collapsed list puts the arrow at 360 degrees, which draws the same as
                        // 0, and an open list turns it to -90.
                        findViewById<AppCompatImageView>(R.id.ivRight).rotation = 360F
                    } else {
                        findViewById<LinearLayout>(R.id.listingLayout).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.ivRight).rotation = -90F
                    }
                    if (headerClickListener != null) {
                        headerClickListener!!.onHeaderClick()
                    }
                } else {
                    if (headerClickListener != null) {
                        headerClickListener!!.onHeaderClick()
                    }
                }
            }
        })
    }

    fun setTitle(title: String) {
        this.findViewById<EFTextView>(R.id.tvTitle).text = title
    }

    public fun addChildView(view: View) {
        this.findViewById<LinearLayout>(R.id.listingLayout).addView(view)
    }

    fun setHeaderClickListener(headerClickListener: HeaderClickListener) {
        this.headerClickListener = headerClickListener
    }

    // Toggles the border between visible and invisible
    fun showHideBorder() {
        // A border that is GONE counts as not visible, so it is passed true just like an INVISIBLE
        // one.
        this.findViewById<View>(R.id.viewBorder).visibility =
            (!(this.findViewById<View>(R.id.viewBorder).visibility == View.VISIBLE)).visibleInvisible()
    }

    /**
     * The flag is only read at tap time, so it can change at any moment; false leaves the list in
     * whatever state it is in.
     */
    public fun setIsExpandable(isExpandable: Boolean) {
        this.isExpandable = isExpandable
    }

    interface HeaderClickListener {
        fun onHeaderClick()
    }
}
