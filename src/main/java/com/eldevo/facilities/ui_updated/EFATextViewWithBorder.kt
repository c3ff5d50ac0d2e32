/*
 * Builds a bordered field from an inflated layout with a header, a main text, an optional
 * right-hand text and an optional right icon. Each constructor runs init, which reads the XML
 * attributes into the header fields and private content fields, then applies them through
 * setUpHeader and setUpContent, attaches the layout, and finally wires the click and touch
 * handlers in setUpListener. When the field is editable, the EditText is shown in place of the
 * plain TextView. After construction, setText, text, isValid, setRightText and setRightTextVisible
 * change or read the inflated views directly.
 */
package com.eldevo.facilities.ui_updated

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.closeKeyBoard

open class EFATextViewWithBorder : EFABorderedHeader {
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Callback run on a click anywhere on the base view, after SingleClickListener has handled the
     * click.
     */
    interface EFATextBorderedListener {
        fun onClickListener()
    }

    fun getColor(color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    /**
     * Root of the inflated layout; it is assigned first in init, and every later lookup goes
     * through it.
     */
    lateinit var views: View
    lateinit var edContentEdit: EditText
    var onEFATextBorderedClickListener: EFATextBorderedListener? = null
    private var content: String = ""
    private var contentColor: Int = 0
    private var contentSize: Float = 0F
    private var contentFont: Typeface? = null
    private var contentRight: String = ""
    private var contentRightColor: Int = 0
    private var contentRightSize: Float = 0F
    private var contentRightFont: Typeface? = null
    private var contentHint: String = ""
    private var contentColorHint: Int = 0
    private var isEditable: Boolean = false
    private var intRightImage: Int = 0


    /**
     * Steps must run in this order: inflate, read attributes, apply them, recycle, add the view,
     * then attach listeners.
     */
    private fun init(attrs: AttributeSet?) {
        // Inflated without a parent, so the layout's root params are dropped. The params set before
        // addView give it the field's width and its own height.
        views = View.inflate(context, R.layout.ui_updated_text_view_with_border, null)
        // Numeric arguments below are indices into R.styleable.EFATextBordered
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFATextBordered)
        header = typedArray.getString(10)
                ?: ""
        headerColor = typedArray.getColor(11, getColor(R.color.image_border_bg))
        headerSize = typedArray.getDimension(13, 0F)
        // The font file name comes from the attribute or, if unset, from a string resource, and is
        // loaded from the "montserrat/" assets folder.
        headerFont = Typeface.createFromAsset(typedArray.resources?.assets, "montserrat/" + (typedArray.getString(12)
                ?: typedArray.resources?.getString(R.string.montserrat_medium_font)))
        isRequiredField = typedArray.getBoolean(16, false)
        // When the attribute is missing, this default of false replaces the base class's initial
        // true.
        isHeaderAllCapCase = typedArray.getBoolean(15, false)
        isEditable = typedArray.getBoolean(14, false)
        content = typedArray.getString(0) ?: ""
        contentColor = typedArray.getColor(1, getColor(R.color.mine_shaft))
        contentSize = typedArray.getDimension(9, 0F)
        contentFont = Typeface.createFromAsset(typedArray.resources?.assets, "montserrat/" + (typedArray.getString(2)
                ?: typedArray.resources?.getString(R.string.montserrat_regular_font)))
        contentRight = typedArray.getString(5) ?: ""
        contentRightColor = typedArray.getColor(6, getColor(R.color.clear_signature_text_color))
        contentRightSize = typedArray.getDimension(8, 0F)
        contentRightFont = Typeface.createFromAsset(typedArray.resources?.assets, "montserrat/" + (typedArray.getString(7)
                ?: typedArray.resources?.getString(R.string.montserrat_regular_font)))
        contentHint = typedArray.getString(3) ?: ""
        contentColorHint = typedArray.getColor(4, getColor(R.color.image_border_bg))
        intRightImage = typedArray.getResourceId(17, 0)
        edContentEdit = views.findViewById(R.id.tvContentEdit)

        // Both set-up calls read only the fields filled above, so recycling the typed array
        // afterwards is fine.
        setUpHeader()
        setUpContent()

        typedArray.recycle()
        views.layoutParams = LayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(views)
        // Listeners are attached only after the layout is fully built and added.
        setUpListener()
        invalidate()
    }

    override fun setUpHeader() {
        views.findViewById<AppCompatTextView>(R.id.tvHeader).text = header
        views.findViewById<AppCompatTextView>(R.id.tvHeader).setTextColor(headerColor)
        views.findViewById<AppCompatTextView>(R.id.tvHeader).typeface = headerFont
        views.findViewById<AppCompatTextView>(R.id.tvHeader).isAllCaps = isHeaderAllCapCase
        views.findViewById<ImageView>(R.id.ivAsterisk).visibility = if (isRequiredField) View.VISIBLE else View.GONE
        // A size of 0 means the attribute was not set, so 12sp is used. Otherwise getDimension has
        // already converted the size to pixels, so it is applied as PX. For example, 14sp on a
        // screen with a scale of 2 gives 28px.
        if (headerSize == 0F) {
            views.findViewById<AppCompatTextView>(R.id.tvHeader).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        } else {
            views.findViewById<AppCompatTextView>(R.id.tvHeader).setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize)
        }
    }

    override fun setUpContent() {
        views.run {
            // Either the EditText or the plain TextView gets the content styling below, depending
            // on isEditable.
            val tempVieTextView = if (isEditable) {
                findViewById<EditText>(R.id.tvContentEdit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContent).visibility = View.GONE
                findViewById<EditText>(R.id.tvContentEdit)
            } else findViewById<TextView>(R.id.tvContent)
            tempVieTextView.run {
                text = content
                if (contentSize == 0F) {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize)
                }
                setTextColor(contentColor)
                typeface = contentFont
                hint = contentHint
                setHintTextColor(contentColorHint)
            }
            findViewById<TextView>(R.id.tvContentRight).run {
                text = contentRight
                findViewById<TextView>(R.id.tvContentRight).setTextColor(contentRightColor)
                typeface = contentRightFont
                // Uses the same rule as the header: 0 falls back to 16sp, and any other value is
                // taken as pixels.
                if (contentRightSize == 0F) {
                    findViewById<TextView>(R.id.tvContentRight).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                } else {
                    findViewById<TextView>(R.id.tvContentRight).setTextSize(TypedValue.COMPLEX_UNIT_PX, contentRightSize)
                }
            }
            // A resource id of 0 means no icon was given, so the image view is removed from the
            // layout.
            if (intRightImage != 0) {
                findViewById<ImageView>(R.id.imgRightIcon).setImageResource(intRightImage)
            } else {
                findViewById<ImageView>(R.id.imgRightIcon).visibility = View.GONE
            }
        }
    }

    override fun setUpListener() {
        views.findViewById<RelativeLayout>(R.id.baseView).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View) {
                onEFATextBorderedClickListener?.onClickListener()
            }
        })
        // Tapping the read-only text closes the keyboard. Returning false lets the touch go on to
        // normal handling, so clicks still reach the base view.
        views.findViewById<TextView>(R.id.tvContent).setOnTouchListener { view, motionEvent ->
            context.closeKeyBoard(windowToken)
            return@setOnTouchListener false
        }
    }

    /**
     * Writes only to tvContent, the read-only TextView, whatever the value of isEditable.
     */
    open fun setText(text: String) {
        views.findViewById<TextView>(R.id.tvContent).text = text
    }

    var text: String
        get() = views.findViewById<TextView>(R.id.tvContent).text.toString()
        /**
         * The JVM name is renamed because the setter would otherwise compile to setText(String)
         * and clash with the open method above.
         */
        @JvmName("assignText") set(value) = setText(value)

    /**
     * Text made only of whitespace counts as empty. For example, "  " trims to "" and returns
     * false, while " a " returns true.
     */
    open fun isValid(): Boolean {
        val text = views.findViewById<TextView>(R.id.tvContent).text.toString()
        return text.trim().isNotEmpty()
    }

    open fun setRightText(text: String) {
        views.findViewById<TextView>(R.id.tvContentRight).text = text
    }

    /**
     * GONE removes the right text from the layout instead of leaving an empty gap.
     */
    open fun setRightTextVisible(isVisible: Boolean) {
        views.findViewById<TextView>(R.id.tvContentRight).visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
