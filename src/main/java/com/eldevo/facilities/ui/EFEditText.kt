package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.eldevo.facilities.R

/**
 * A custom edit box implementation that includes additional features such as - Floating title text
 * shown once text is entered - Simple tweaks in visual properties via custom attributes -
 * Focus and error handling - Special password and subdomain form fields - Custom fonts - Predefined
 * colors
 */

/*
 * Note : The views are looked up by their ids in ef_custom_edittext.xml. If any layout item
 * there is renamed, the matching ids in this file must be renamed as well.
 */
class EFEditText : RelativeLayout {

    private var parentViewGroup: ViewGroup? = null
    private var intCursorDrawable: Int = 0
    // Holds the value of the next view that this one should shift focus to
    private var nextFocusViewId: Int = 0
    private var intUnFocusBorderColor: Int = 0
    private var intFocusBorderColor: Int = 0
    private var intErrorBorderColor: Int = 0
    private var intRequiredFieldImage: Int = 0
    private var intSubDomainImage: Int = 0
    private var focusedTextColor: Int = 0

    private var intMaxLength: Int = 0
    private var intTextOptionColor: Int = 0
    private var strTitleText: String? = ""

    private val strDefaultColor = "#adadad"

    private var strTitleFont: String? = ""
    private var strEtHintFont: String? = ""
    private var strEtTextFont: String? = ""
    private var strEtErrorFont: String? = ""
    private var strShowHideOptionFont: String? = ""

    // Used for displaying the text at the right of the TextField
    private var strShowHideOptionText = context.getString(R.string.hide)

    private var typefaceTitle: Typeface? = null
    private var typefaceHint: Typeface? = null
    private var typefaceError: Typeface? = null
    private var typefaceEtText: Typeface? = null
    private var typefaceShowHideOption: Typeface? = null

    // Used to show the soft keyboard
    private var imm: InputMethodManager? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    /**
     * Initializes the class and ensures input fields are corrected properly.
     *
     * @param attrs The attributes from the XML layout that handle custom styling
     */
    private fun init(attrs: AttributeSet?) {
        // parentViewGroup is only ever null here, so inflate returns the inflated root without
        // attaching it. It is added below with addView.
        val view = LayoutInflater.from(context).inflate(
            R.layout.ef_custom_edittext, parentViewGroup
        )
        // The attributes must be read before initializeFonts, which depends on the font names. The
        // array is recycled only after both steps have finished.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFEditText)
        initializeTypedArray(typedArray)
        initializeFonts()
        typedArray.recycle()
        addView(view)
        // Child lookups only succeed after addView, because the inflated views are not part of
        // this layout before that.
        findViewById<TextView>(R.id.tvTitle).typeface = typefaceTitle
        findViewById<TextView>(R.id.tvPasswordChange).typeface = typefaceShowHideOption

        findViewById<TextView>(R.id.tvPasswordChange).setTextColor(intTextOptionColor)
        // A length filter is installed only for a positive max length. Zero, the default, leaves
        // the input unlimited.
        if (intMaxLength > 0) {
            val filterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(intMaxLength))
            findViewById<EFCustomEditText>(R.id.etCustom).filters = filterArray
        }
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Start in the unfocused state before any listeners are attached.
        unFocusViews()

        // Handle events on action listeners
        events()
    }

    /**
     * Sets the values of different fields present in the typed array as prescribed by the xml file
     * and also initializes them inside the class.
     *
     * @param typedArray The typed array on which configuration attributes are present
     */

    private fun initializeTypedArray(typedArray: TypedArray) {
        // The numeric indices are positions in R.styleable.EFEditText, so they must follow that
        // array's order. Any attribute added to or removed from the styleable can shift them.
        intUnFocusBorderColor = typedArray.getColor(
            15, Color.parseColor(
                strDefaultColor
            )
        )
        intFocusBorderColor = typedArray.getColor(
            5, Color.parseColor(
                strDefaultColor
            )
        )
        intErrorBorderColor = typedArray.getColor(
            1, Color.parseColor(
                strDefaultColor
            )
        )
        intRequiredFieldImage = typedArray.getResourceId(
            10,
            0
        )
        intSubDomainImage = typedArray.getResourceId(12, 0)
        intCursorDrawable = typedArray.getResourceId(0, 0)
        intTextOptionColor = typedArray.getColor(
            13, Color.parseColor(
                strDefaultColor
            )
        )
        strTitleText = typedArray.getString(7)
        intMaxLength = typedArray.getInt(8, 0)
        strTitleFont = typedArray.getString(14)
        strEtTextFont = typedArray.getString(3)
        strEtHintFont = typedArray.getString(4)
        strEtErrorFont = typedArray.getString(2)
        strShowHideOptionFont = typedArray.getString(11)
        // Zero leaves the focused text color unset; see focusViews.
        focusedTextColor = typedArray.getInteger(6, 0)
        // Zero means no next-focus override; see focusViews.
        nextFocusViewId = typedArray.getInteger(9, 0)
    }

    //////////  Event listeners

    /**
     * Handles the events on the views. For example :
     * 1. Hits the focus handling when the field is touched by the user. 2. Toggles the password
     *    between shown and hidden when the show/hide option is pressed 3. Shows or hides the
     *    show/hide option as text is entered 4. Updates the views when the focus changes
     */
    private fun events() {

        // Set the event handler for when the user clicks on the actual edit text
        findViewById<EFCustomEditText>(R.id.etCustom).setOnTouchListener { view, event ->
            view?.performClick()
            // Only ACTION_UP triggers focus styling, so one tap runs focusViews once. Returning
            // false lets the edit text still handle the touch itself, for example to place the
            // cursor.
            if (event?.action == MotionEvent.ACTION_UP) {
                focusViews()
            }
            false
        }

        var intCursorIndex = 0

        // Show/Hide password for proper password fields
        findViewById<TextView>(R.id.tvPasswordChange).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Capture the cursor before swapping the transformation method so the same
                // position can be restored afterwards.
                intCursorIndex = findViewById<EFCustomEditText>(R.id.etCustom).selectionStart
                // The current label decides the direction, compared without regard to case. "hide"
                // means the text is currently visible and is about to be masked.
                if (findViewById<TextView>(R.id.tvPasswordChange).text.toString().equals(
                        context
                            .getString(R.string.hide), true
                    )
                ) {
                    findViewById<EFCustomEditText>(R.id.etCustom).transformationMethod =
                        PasswordTransformationMethod()
                    strShowHideOptionText = context.getString(R.string.show)
                } else {
                    findViewById<EFCustomEditText>(R.id.etCustom).transformationMethod =
                        SingleLineTransformationMethod.getInstance()
                    strShowHideOptionText = context.getString(R.string.hide)
                }

                findViewById<TextView>(R.id.tvPasswordChange).text = strShowHideOptionText
                // Masking does not change the text length, so the saved index stays within range.
                findViewById<EFCustomEditText>(R.id.etCustom).setSelection(intCursorIndex)
                findViewById<EFCustomEditText>(R.id.etCustom).isCursorVisible = true
            }
        })

        // Shows or hides the show/hide option depending on whether any text is entered
        findViewById<EFCustomEditText>(R.id.etCustom).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
                // A positive max length is what marks this field as a password field. Only then
                // does the show/hide label follow the text, shown when non-empty and INVISIBLE
                // when empty so the layout keeps its space.
                if (intMaxLength > 0) {
                    var layoutParams: RelativeLayout.LayoutParams =
                        findViewById<TextView>(R.id.tvPasswordChange).layoutParams as LayoutParams
                    // The width is reset to WRAP_CONTENT on every change so the label resizes to
                    // fit the current show/hide text.
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    findViewById<TextView>(R.id.tvPasswordChange).layoutParams = layoutParams
                    if (!TextUtils.isEmpty(s.toString())) {
                        findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvPasswordChange).text = strShowHideOptionText
                    } else {
                        findViewById<TextView>(R.id.tvPasswordChange).visibility = View.INVISIBLE
                    }
                } else if (TextUtils.isEmpty(s.toString()) && intSubDomainImage == 0) {
                    findViewById<TextView>(R.id.tvPasswordChange).visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Focus listener is hit on change of focus state
        findViewById<EFCustomEditText>(R.id.etCustom).onFocusChangeListener = object :
            OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    unFocusViews()
                } else if (hasFocus) {
                    focusViews()
                }
            }
        }
    }

    ///////////  Helper functions

    /**
     * The default behavior when the views have no focus. Set background color to transparent, make
     * certain views disappear when necessary, and adjust the padding of the edittext in case of
     * no text.
     */
    fun unFocusViews() {
        findViewById<RelativeLayout>(R.id.rlCustomEtTop).setBackgroundColor(Color.TRANSPARENT)

        setViewsColor(intUnFocusBorderColor)
        val strTextLength: Int = findViewById<EFCustomEditText>(R.id.etCustom).text.toString().length

        if (strTextLength > 0) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitle).text = strTitleText
            findViewById<EFCustomEditText>(R.id.etCustom).typeface = typefaceEtText

            setRequiredFieldIcon()

            if (intMaxLength > 0) {
                findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            findViewById<EFCustomEditText>(R.id.etCustom).typeface = typefaceHint

            if (intRequiredFieldImage != 0) {
                findViewById<ImageView>(R.id.imgRequiredFieldHintIndicator).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgRequiredFieldHintIndicator)
                    .setImageResource(intRequiredFieldImage)
                // While the hint-side required icon is shown the text has no left inset. Otherwise
                // it gets the d16dp inset, truncated to whole pixels.
                findViewById<EFCustomEditText>(R.id.etCustom).setPadding(0, 0, 0, 0)
                findViewById<ImageView>(R.id.imgRequiredFieldIndicator).visibility = View.GONE
            } else {
                findViewById<EFCustomEditText>(R.id.etCustom).setPadding(
                    context.resources.getDimension(
                        R.dimen.d16dp
                    ).toInt(),
                    0, 0, 0
                )
            }
        }
        // When unfocused the title doubles as the hint. focusViews clears the hint because the
        // title is then shown above the field.
        findViewById<EFCustomEditText>(R.id.etCustom).hint = strTitleText
        findViewById<EFCustomEditText>(R.id.etCustom).isCursorVisible = false

        // The option view serves two modes. It shows a subdomain background when intSubDomainImage
        // is set, and a show/hide label when intMaxLength > 0. The subdomain image wins when both
        // are set; when neither is set the view is GONE.
        if (intSubDomainImage == 0 && intMaxLength == 0) {
            findViewById<TextView>(R.id.tvPasswordChange).visibility = View.GONE
        } else if (intSubDomainImage != 0) {
            findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            if (intSubDomainImage != 0) {
                findViewById<TextView>(R.id.tvPasswordChange).setBackgroundResource(
                    intSubDomainImage
                )
            }
        } else if (intMaxLength != 0) {
            // A password field keeps its show/hide label hidden while empty.
            if (findViewById<EFCustomEditText>(R.id.etCustom).text.toString().length > 0) {
                findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles the focus of the main screen. Sets the background color to transparent, shows the
     * appropriate views when the view is focused, and sets the next focus view, ime action and
     * padding of the edittext.
     */
    fun focusViews() {
        findViewById<RelativeLayout>(R.id.rlCustomEtTop).setBackgroundColor(Color.TRANSPARENT)
        if (imm != null) {
            // SHOW_FORCED raises the soft keyboard even when focus comes from code rather than
            // from a tap.
            imm!!.showSoftInput(findViewById(R.id.etCustom), InputMethodManager.SHOW_FORCED)
        }

        setViewsColor(intFocusBorderColor)

        if (!TextUtils.isEmpty(strTitleText)) {
            findViewById<TextView>(R.id.tvTitle).text = strTitleText
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        }

        findViewById<EFCustomEditText>(R.id.etCustom).isCursorVisible = true
        findViewById<EFCustomEditText>(R.id.etCustom).typeface = typefaceEtText
        if (nextFocusViewId != 0) {
            findViewById<EFCustomEditText>(R.id.etCustom).nextFocusForwardId = nextFocusViewId
        }
        findViewById<EFCustomEditText>(R.id.etCustom).imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<EFCustomEditText>(R.id.etCustom).setPadding(
            context.resources.getDimension(R.dimen.d16dp).toInt(),
            0, 0, 0
        )
        // The title label replaces the hint while focused, so the hint is cleared to avoid showing
        // the text twice.
        findViewById<EFCustomEditText>(R.id.etCustom).hint = ""

        if (intSubDomainImage == 0 && intMaxLength == 0) {
            findViewById<TextView>(R.id.tvPasswordChange).visibility = View.GONE
        } else if (intSubDomainImage != 0) {
            findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPasswordChange).setBackgroundResource(intSubDomainImage)
        } else {
            if (findViewById<EFCustomEditText>(R.id.etCustom).text.toString().length > 0) {
                findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            }
        }

        setRequiredFieldIcon()

        // Focus swaps the hint-side required icon for the one shown next to the title.
        // setRequiredFieldIcon has just made the title-side icon visible.
        if (intRequiredFieldImage != 0) {
            findViewById<ImageView>(R.id.imgRequiredFieldHintIndicator).visibility = View.GONE
        }

        findViewById<EFCustomEditText>(R.id.etCustom).requestFocus()
        // Applied after setViewsColor so it overrides the border color on the text while the field
        // has focus. Zero means unset.
        if (focusedTextColor != 0) {
            findViewById<EFCustomEditText>(R.id.etCustom).setTextColor(focusedTextColor)
        }
    }

    /**
     * Marks the views as erroneous when an incorrect input is entered.
     *
     * @param errorMessage the message to be displayed in the hint when the field is empty
     */
    fun errorViews(errorMessage: String = "") {
        findViewById<RelativeLayout>(R.id.rlCustomEtTop).setBackgroundColor(Color.TRANSPARENT)

        if (!TextUtils.isEmpty(strTitleText)) {
            findViewById<TextView>(R.id.tvTitle).text = strTitleText
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        }

        if (intSubDomainImage != 0) {
            findViewById<TextView>(R.id.tvPasswordChange).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPasswordChange).setBackgroundResource(intSubDomainImage)
        }
        findViewById<EFCustomEditText>(R.id.etCustom).typeface = typefaceError
        setRequiredFieldIcon()

        setViewsColor(intErrorBorderColor)

        // The error message goes into the hint only when the field is empty. Entered text is kept,
        // and only its colors and font change.
        if (TextUtils.isEmpty(findViewById<EFCustomEditText>(R.id.etCustom).text.toString())) {
            findViewById<EFCustomEditText>(R.id.etCustom).hint = errorMessage
        }
    }

    /**
     * Sets the required field icon image according to specs. Removes any others from
     * consideration.
     */
    private fun setRequiredFieldIcon() {
        // A zero resource id means the field is not required, so both indicator icons are hidden.
        if (0 == intRequiredFieldImage) {
            findViewById<ImageView>(R.id.imgRequiredFieldHintIndicator).visibility =
                View.GONE
            findViewById<ImageView>(R.id.imgRequiredFieldIndicator).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imgRequiredFieldIndicator).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgRequiredFieldIndicator)
                .setImageResource(intRequiredFieldImage)
        }
    }

    /**
     * Sets the color of the borders, text, title and hint of the edit text. Falls back to the
     * default color if no color is given.
     *
     * @param colors The color to apply
     */
    fun setViewsColor(colors: Int) {
        var color = colors

        // Zero means "no color given" and falls back to the default grey. This also means
        // Color.TRANSPARENT, which is 0, can never be applied through this method.
        if (0 == colors) {
            color = Color.parseColor(strDefaultColor)
        }
        findViewById<View>(R.id.vwBorder1).setBackgroundColor(color)
        findViewById<View>(R.id.vwBorder2).setBackgroundColor(color)
        findViewById<View>(R.id.vwBorder3).setBackgroundColor(color)
        findViewById<View>(R.id.vwBorder4).setBackgroundColor(color)
        findViewById<View>(R.id.vwBorder5).setBackgroundColor(color)
        findViewById<EFCustomEditText>(R.id.etCustom).setTextColor(color)
        findViewById<TextView>(R.id.tvTitle).setTextColor(color)
        findViewById<EFCustomEditText>(R.id.etCustom).setHintTextColor(color)
    }

    /**
     * Sets up the relevant fonts as prescribed by their associated xml properties. Any font that
     * is not specified is set to the default font from strings.xml.
     */
    private fun initializeFonts() {
        val assetManager = resources.assets
        // Every typeface starts as the regular font so that any font attribute left unset still
        // has a value.
        val defaultFont = Typeface.createFromAsset(
            assetManager,
            context.getString(R.string.montserrat_regular_font_full_path)
        )
        typefaceError = defaultFont
        typefaceHint = defaultFont
        typefaceEtText = defaultFont
        typefaceTitle = defaultFont
        typefaceShowHideOption = defaultFont
        // getString returns null for an absent attribute, which keeps the default font. A given
        // name is resolved as a file under the "montserrat/" assets folder.
        // Typeface.createFromAsset throws if that asset does not exist.
        if (strEtErrorFont != null) {
            typefaceError =
                Typeface.createFromAsset(assetManager, "montserrat/" + strEtErrorFont!!)
        }
        if (strEtHintFont != null) {
            typefaceHint =
                Typeface.createFromAsset(assetManager, "montserrat/" + strEtHintFont!!)
        }
        if (strEtTextFont != null) {
            typefaceEtText =
                Typeface.createFromAsset(assetManager, "montserrat/" + strEtTextFont!!)
        }
        if (strTitleFont != null) {
            typefaceTitle =
                Typeface.createFromAsset(assetManager, "montserrat/" + strTitleFont!!)
        }
        if (strShowHideOptionFont != null) {
            typefaceShowHideOption =
                Typeface.createFromAsset(
                    assetManager,
                    "montserrat/" + strShowHideOptionFont!!
                )
        }

    }

    fun setText(text: String) {
        findViewById<EFCustomEditText>(R.id.etCustom)?.setText(text)
    }

    fun getText(): String {
        return findViewById<EFCustomEditText>(R.id.etCustom)?.text.toString()
    }
}
