/*
 * Builds a bordered text field as a LinearLayout that inflates its own layout, which holds a
 * header title, a body text, two right icons and four line views forming the border. Every
 * constructor runs init, which reads the styleable attributes, applies fonts, colors, icons and
 * the header title, adds the inflated tree as a child, and wires click and touch handling.
 * Afterwards, the public methods restyle those same child views by id: border color, the
 * mandatory-field asterisk, the enabled look, text size, and an error state that tints the border,
 * texts and icons.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.closeKeyBoard

open class EFBorderedTextView : LinearLayout {

    /**
     * Each color field is filled from the styled attributes in init, with a fixed fallback when
     * the attribute is absent.
     */
    private var borderColor = 0
    private var clickDisableColor = 0
    private var headerTitleColor = 0
    private var onBorderedTextViewClickListener: OnBorderedTextViewClickListener? = null
    private var typeFaceText: Typeface? = null
    private var typeFaceHeaderTitle: Typeface? = null
    /**
     * Drawable resource ids from the attributes; 0 is the default returned when the attribute is
     * missing, and init treats it as "no image".
     */
    private var intRequiredFieldImage: Int = 0
    private var intRightImage: Int = 0
    /**
     * The starting value true is also the fallback passed to getBoolean, so the header is all caps
     * unless the attribute turns it off.
     */
    private var isHeaderTitleCase = true
    /**
     * Stays empty when the attribute is absent, which makes setHeaderTitle hide the header.
     */
    private var headerTitle: String = ""

    private var headerTitleFont: String = ""
    private var textFont: String = ""
    /**
     * The inflated layout root; init assigns it first, and every other method looks up child views
     * through it.
     */
    lateinit var views: View

    constructor(context: Context) : super(context) {
        // With null attributes, each getter in init returns its default.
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

    /**
     * The click handler in init calls this getter at click time, so a listener set after
     * construction is still used.
     */
    fun getOnBorderedTextViewClickListener(): OnBorderedTextViewClickListener? {
        return onBorderedTextViewClickListener
    }

    fun interface OnBorderedTextViewClickListener {
        fun onBorderedTextViewClickListener()
    }

    fun setOnBorderedTextViewClickListener(onBorderedTextViewClickListener: OnBorderedTextViewClickListener?) {
        this.onBorderedTextViewClickListener = onBorderedTextViewClickListener
    }

    /**
     * The TypedArray must be read completely before recycle is called below; nothing reads it
     * after that point.
     */
    private fun init(attrs: AttributeSet?) {
        val rootView = View.inflate(context, R.layout.bordered_text_view, null)
        views = rootView

        // The numeric indexes passed to the getters below address entries of this styleable array,
        // and each result goes into the field it is assigned to.
        val a = context.obtainStyledAttributes(attrs, R.styleable.EFBorderedTextView)

        borderColor = a.getColor(
            0,
            Color.parseColor("#B2B2B2")
        )
        headerTitleColor = a.getColor(
            3,
            Color.parseColor("#000000")
        )

        isHeaderTitleCase = a.getBoolean(
            5,
            isHeaderTitleCase
        )

        clickDisableColor = a.getColor(
            1,
            Color.parseColor("#000000")
        )

        a.getString(2)?.let {
            headerTitle = it
        }

        intRequiredFieldImage =
            a.getResourceId(6, 0)

        intRightImage =
            a.getResourceId(7, 0)

        // A left drawable is shown on the header title only when an id was supplied.
        when {
            intRequiredFieldImage > 0 -> {
                val imgDrawable = ContextCompat.getDrawable(context, intRequiredFieldImage)
                views.findViewById<EFTextView>(R.id.tvHeaderTitle)
                    .setCompoundDrawablesWithIntrinsicBounds(imgDrawable, null, null, null)
            }
        }

        when {
            // With an image, both right icons get the same resource; without one, only the second
            // icon is hidden and the first keeps whatever the layout gives it.
            intRightImage > 0 -> {
                views.findViewById<ImageView>(R.id.imgRightIcon)
                    .setImageResource(intRightImage)
                views.findViewById<ImageView>(R.id.imgRightIcon2)
                    .setImageResource(intRightImage)
            }

            else -> {
                views.findViewById<ImageView>(R.id.imgRightIcon2).visibility = GONE
            }
        }

        // A font is loaded from the montserrat asset folder only when a file name is given;
        // otherwise typeFaceText stays null and the body text gets the default typeface below.
        a.getString(8)?.let {
            textFont = it
            typeFaceText = Typeface.createFromAsset(
                resources.assets,
                "montserrat/${this@EFBorderedTextView.textFont}")
        }

        a.getString(4)?.let {
            headerTitleFont = it
            typeFaceHeaderTitle = Typeface.createFromAsset(
                resources.assets,
                "montserrat/${this@EFBorderedTextView.headerTitleFont}")
        }

        views.findViewById<EFTextView>(R.id.tvHeaderTitle)
            .typeface = typeFaceHeaderTitle

        views.findViewById<EFTextView>(R.id.tvBorderedViewText)
            .typeface = typeFaceText

        a.recycle()

        // The inflated root was created without a parent, so it needs explicit params before being
        // added; here it fills this layout in both directions.
        rootView.layoutParams = LinearLayout.LayoutParams(
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
        addView(rootView)
        // These setters run after addView and use the values read above.
        setHeaderTitle(headerTitle)
        setHeaderTitleColor(headerTitleColor)
        setBorderColor(borderColor)

        views.findViewById<RelativeLayout>(R.id.rlBorderedBaseView)
            .setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The click is passed on only if a listener is set; otherwise it is ignored.
                    getOnBorderedTextViewClickListener()?.let {
                        it.onBorderedTextViewClickListener()
                    }
                }
            })

        invalidate()
        // This searches the added child tree, so it finds the same view as views.findViewById
        // would. Returning false leaves the touch unconsumed, so the keyboard is closed and normal
        // touch handling still runs.
        findViewById<EFTextView>(R.id.tvBorderedViewText)
            .setOnTouchListener { _, _ ->
                context.closeKeyBoard(windowToken)
                false
            }

        val efTextView = findViewById<EFTextView>(R.id.tvHeaderTitle)
        // This is applied after setHeaderTitle, so it controls how the title set there is
        // displayed.
        efTextView.isAllCaps = isHeaderTitleCase
    }

    /**
     * An empty title hides the header with GONE, and nothing in this class makes it visible again.
     */
    private fun setHeaderTitle(headerTitle: String) {

        if (headerTitle.isNotEmpty()) {
            views.findViewById<EFTextView>(R.id.tvHeaderTitle).text = headerTitle
        } else {
            views.findViewById<EFTextView>(R.id.tvHeaderTitle).visibility = View.GONE
        }

    }

    private fun setHeaderTitleColor(headerTitleColor: Int) {
        views.findViewById<EFTextView>(R.id.tvHeaderTitle)
            .setTextColor(headerTitleColor)
    }

    /**
     * Paints each of the four line views with one solid background color; the color is not stored,
     * so the borderColor field keeps its initial value.
     */
    fun setBorderColor(borderColor: Int) {
        views.findViewById<View>(R.id.ignoreTopLine)
            .setBackgroundColor(borderColor)

        views.findViewById<View>(R.id.ignoreLeftLine)
            .setBackgroundColor(borderColor)

        views.findViewById<View>(R.id.ignoreRightLine)
            .setBackgroundColor(borderColor)

        views.findViewById<View>(R.id.ignoreBottomLine)
            .setBackgroundColor(borderColor)
    }

    fun removeMandatoryFieldIcon() {
        // Clears every relative compound drawable, and resets the padding so no gap is left where
        // the asterisk was.
        views.findViewById<EFTextView>(R.id.tvHeaderTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            null,
            null
        )
        views.findViewById<EFTextView>(R.id.tvHeaderTitle).compoundDrawablePadding = 0
    }

    fun setMandatoryFieldIcon() {
        views.findViewById<EFTextView>(R.id.tvHeaderTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(context, R.drawable.ic_asterisk_10),
            null,
            null,
            null
        )
        // The padding is the dimension in pixels, truncated to an int.
        views.findViewById<EFTextView>(R.id.tvHeaderTitle).compoundDrawablePadding =
            resources.getDimension(R.dimen.d5dp).toInt()
    }

    /**
     * When called with false, this clears the drawables but, unlike removeMandatoryFieldIcon,
     * leaves compoundDrawablePadding as it was.
     */
    fun showMandatoryFieldIcon(isShow: Boolean) {
        if (isShow) {
            views.findViewById<EFTextView>(R.id.tvHeaderTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_asterisk_10),
                null,
                null,
                null
            )

            views.findViewById<EFTextView>(R.id.tvHeaderTitle).compoundDrawablePadding =
                resources.getDimension(R.dimen.d5dp).toInt()

        } else {
            views.findViewById<EFTextView>(R.id.tvHeaderTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * Open so subclasses can change how text is shown; showErrorToView also routes its message
     * through here.
     */
    open fun setTextToView(text: String) {
        views.findViewById<EFTextView>(R.id.tvBorderedViewText).text = text
    }

    /**
     * Marks the root as neither clickable nor enabled and fades the base view; the default alpha
     * is 0.3.
     */
    fun disableClickColor(alpha: Float = 0.3F) {
        views.isClickable = false
        views.isEnabled = false
        views.findViewById<RelativeLayout>(R.id.rlBorderedBaseView).alpha = alpha
    }

    /**
     * Restores clickable and enabled on the root and sets the base view's alpha back to nearly
     * opaque.
     */
    fun enableClickColor() {
        views.isClickable = true
        views.isEnabled = true
        views.findViewById<RelativeLayout>(R.id.rlBorderedBaseView).alpha = 0.99F
    }

    /**
     * The size is taken in pixels, not sp, so a value such as a resources.getDimension result can
     * be passed directly.
     */
    fun setTextSize(textSize: Float) {
        views.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize
        )
    }

    /**
     * The error state uses background tints on the border lines instead of setBackgroundColor, and
     * SRC_IN color filters on both icons. Either branch can be called repeatedly with the same
     * result.
     */
    fun showErrorToView(isError: Boolean, message: String = "") {
        if (isError) {
            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreTopLine),
                ContextCompat.getColorStateList(context, R.color.red)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreBottomLine),
                ContextCompat.getColorStateList(context, R.color.red)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreLeftLine),
                ContextCompat.getColorStateList(context, R.color.red)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreRightLine),
                ContextCompat.getColorStateList(context, R.color.red)
            )

            findViewById<EFTextView>(R.id.tvHeaderTitle)
                .setTextColor(ContextCompat.getColorStateList(context, R.color.red))

            findViewById<EFTextView>(R.id.tvBorderedViewText)
                .setTextColor(ContextCompat.getColorStateList(context, R.color.red))

            findViewById<ImageView>(R.id.imgRightIcon)
                .setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN)

            findViewById<ImageView>(R.id.imgRightIcon2)
                .setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN)

        } else {
            // Restores the non-error look with fixed resource colors rather than the colors read
            // from the attributes.
            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreTopLine),
                ContextCompat.getColorStateList(context, R.color.gray_light)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreBottomLine),
                ContextCompat.getColorStateList(context, R.color.gray_light)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreLeftLine),
                ContextCompat.getColorStateList(context, R.color.gray_light)
            )

            ViewCompat.setBackgroundTintList(
                findViewById<View>(R.id.ignoreRightLine),
                ContextCompat.getColorStateList(context, R.color.gray_light)
            )

            findViewById<EFTextView>(R.id.tvHeaderTitle)
                .setTextColor(ContextCompat.getColorStateList(context, R.color.black))

            findViewById<EFTextView>(R.id.tvBorderedViewText)
                .setTextColor(ContextCompat.getColorStateList(context, R.color.black))

            findViewById<ImageView>(R.id.imgRightIcon)
                .setColorFilter(ContextCompat.getColor(context, R.color.gray_light), PorterDuff.Mode.SRC_IN)

            findViewById<ImageView>(R.id.imgRightIcon2)
                .setColorFilter(ContextCompat.getColor(context, R.color.gray_light), PorterDuff.Mode.SRC_IN)
        }

        //to show error message
        if (!message.isEmpty()) {
            // A non-empty message replaces the body text; an empty message leaves the current text
            // as it is.
            setTextToView(message)
        }
    }

}
