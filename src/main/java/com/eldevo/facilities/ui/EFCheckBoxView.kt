/*
 * Shows a header and two option texts in an inflated layout with border lines, and lets the user
 * select at most one of the two options. The selected option gets a visible check image and black
 * text, while the other is hidden and grayed. defaultSelectedValue holds the current selection (0
 * none, 1 first, 2 second) and is updated by setSelection through the two show methods. Taps on an
 * option call setSelection, which notifies onCheckBoxViewClickListener when the selection changes,
 * and any touch or click in the layout hides the soft keyboard.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldevo.facilities.R

class EFCheckBoxView : LinearLayout {
    private lateinit var views: View
    private var headerTitleColor: Int = 0
    private var headerTitle: String = ""
    private var firstOptionText: String = ""
    private var secondOptionText: String = ""
    private var borderColor: Int = 0

    /**
     * This holds the current selection rather than only the starting one, since each show method
     * and the 0 case of setSelection overwrite it.
     */
    var defaultSelectedValue: Int = 0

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
        // The layout is inflated without a parent and then added below as the only child of this
        // layout, sized to fill it.
        views = View.inflate(context, R.layout.selection_check_view, null)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFCheckBoxView)
        borderColor =
            typedArray.getColor(R.styleable.EFCheckBoxView_borderColor, Color.parseColor("#B2B2B2"))
        headerTitleColor =
            typedArray.getColor(R.styleable.EFCheckBoxView_headerTitleColor, Color.parseColor("#000000"))
        // Each of the three text attributes is required, because the !! throws when it is missing.
        headerTitle =
            typedArray.getString(R.styleable.EFCheckBoxView_headerTitle)!!
        firstOptionText =
            typedArray.getString(R.styleable.EFCheckBoxView_firstOptionText)!!
        secondOptionText =
            typedArray.getString(R.styleable.EFCheckBoxView_secondOptionText)!!
        defaultSelectedValue = typedArray.getInteger(R.styleable.EFCheckBoxView_defaultSelectedValue, 0)
        typedArray.recycle()

        views.layoutParams = LayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(views)

        setHeaderTitle(headerTitle)
        setHeaderTitleColor(headerTitleColor)
        setFirstOptionText(firstOptionText)
        setSecondOptionText(secondOptionText)
        setBorderColor(borderColor)
        // At this point the value equals defaultSelectedValue, so no notification fires; the
        // listener property is also still null, because its initializer runs before this
        // constructor body.
        setSelection(defaultSelectedValue)
        invalidate()

        views.findViewById<EFTextView>(R.id.tvFirstOptionCheck).setOnClickListener {
            setSelection(1)
            closeKeyboard()
        }

        views.findViewById<EFTextView>(R.id.tvSecondOptionCheck).setOnClickListener {
            setSelection(2)

            closeKeyboard()
        }

        views.setOnClickListener {
            closeKeyboard()
        }

        // These touch listeners return false so the event still goes on to the click listeners;
        // they close the keyboard on any touch.
        views.setOnTouchListener { _: View, _: MotionEvent ->
            closeKeyboard()
            false
        }

        this.findViewById<EFTextView>(R.id.tvFirstOptionCheck).setOnTouchListener { _: View, _: MotionEvent ->
            closeKeyboard()
            false
        }

        this.findViewById<EFTextView>(R.id.tvSecondOptionCheck).setOnTouchListener { _: View, _: MotionEvent ->
            closeKeyboard()
            false
        }

    }

    private fun closeKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only while an input method is accepting text, using this view's
        // window token.
        if (inputMethodManager.isAcceptingText) {
            inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }

    fun setSelection(value: Int) {
        // The listener is called before the display changes, and only for a nonzero value that
        // differs from the current one. For example, with 1 selected, setSelection(2) calls
        // onClickListener(2), and a second setSelection(2) calls nothing.
        if (defaultSelectedValue != value && value != 0 ) {
            onCheckBoxViewClickListener?.onClickListener(value)
        }

        // Values other than 0, 1 or 2 match no branch, so the check images and
        // defaultSelectedValue stay as they were.
        when (value) {
            1 -> {
                showFirstOptionSelection(true)
                showSecondOptionSelection(false)
            }
            2 -> {
                showFirstOptionSelection(false)
                showSecondOptionSelection(true)
            }
            0 -> {
                showFirstOptionSelection(false)
                showSecondOptionSelection(false)
                defaultSelectedValue = 0
            }
        }
    }

    /**
     * Hiding the first option only grays its text; it leaves defaultSelectedValue alone, so
     * callers set the other option or 0 to change it.
     */
    fun showFirstOptionSelection(value: Boolean) {
        val view = views.findViewById<ImageView>(R.id.imgFirstOptionCheck)
        view.visibility = if(value) View.VISIBLE else View.GONE

        if(value) {
            views.findViewById<EFTextView>(R.id.tvFirstOptionCheck).setTextColor(ContextCompat.getColor(context, R.color.black))
            defaultSelectedValue = 1
        } else {
            views.findViewById<EFTextView>(R.id.tvFirstOptionCheck).setTextColor(ContextCompat.getColor(context, R.color.gray_light))
        }
    }

    fun showSecondOptionSelection(value: Boolean) {
        val view = views.findViewById<ImageView>(R.id.imgSecondOptionCheck)
        view.visibility = if(value) View.VISIBLE else View.GONE

        if(value) {
            views.findViewById<EFTextView>(R.id.tvSecondOptionCheck).setTextColor(ContextCompat.getColor(context, R.color.black))
            defaultSelectedValue = 2
        } else {
            views.findViewById<EFTextView>(R.id.tvSecondOptionCheck).setTextColor(ContextCompat.getColor(context, R.color.gray_light))
        }
    }

    fun setHeaderTitle(headerTitle: String) {
        val view = views.findViewById<EFTextView>(R.id.tvHeaderTitle)
        view.text = headerTitle
    }

    fun setHeaderTitleColor(headerTitleColor: Int) {
        views.findViewById<EFTextView>(R.id.tvHeaderTitle).setTextColor(headerTitleColor)
    }

    fun setFirstOptionText(firstOptionText: String) {
        val view = views.findViewById<EFTextView>(R.id.tvFirstOptionCheck)
        view.text = firstOptionText
    }

    /**
     * The border is drawn by five separate line views in the layout, and each one gets the same
     * color.
     */
    fun setBorderColor(borderColor: Int) {
        views.findViewById<View>(R.id.ignoreTopLine).setBackgroundColor(borderColor)
        views.findViewById<View>(R.id.ignoreLeftLine).setBackgroundColor(borderColor)
        views.findViewById<View>(R.id.ignoreRightLine).setBackgroundColor(borderColor)
        views.findViewById<View>(R.id.ignoreCenterLine).setBackgroundColor(borderColor)
        views.findViewById<View>(R.id.ignoreBottomLine).setBackgroundColor(borderColor)
    }

    fun setSecondOptionText(secondOptionText: String) {
        val view = views.findViewById<EFTextView>(R.id.tvSecondOptionCheck)
        view.text = secondOptionText
    }

    //interface listener
    fun interface OnCheckBoxViewClickListener {
        /**
         * As a fun interface, this can be given as a lambda that receives 1 or 2.
         */
        fun onClickListener(selected: Int)
    }

    var onCheckBoxViewClickListener: OnCheckBoxViewClickListener? = null

    /**
     * The ordinals 0, 1 and 2 line up with the values that setSelection handles.
     */
    enum class Selection {
        NONE,
        FIRST,
        SECOND
    }
}
