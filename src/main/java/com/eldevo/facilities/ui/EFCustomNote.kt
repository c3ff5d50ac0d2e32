/*
 * A note input field built from its own inflated layout, with three looks: unfocused, focused and
 * error. Construction reads the styled attributes into fields, loads asset fonts from them,
 * attaches the layout and wires listeners on the inner etComment field. Touching or clicking the
 * field calls focusViews; losing focus calls unFocusViews unless isAlwaysFocus is set; errorViews
 * is called from outside. Each look recolours the borders, text and title through setViewsColor,
 * then sets the title, hint, padding and required-field icons. Callers read the entry through
 * text, value or isValid.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.isStringEmpty

import kotlinx.android.synthetic.main.ef_custom_note.view.*

class EFCustomNote : RelativeLayout {

    // Fallback grey used when a colour attribute is absent and whenever setViewsColor receives
    // zero.
    private val strDefaultColor = "#adadad"
    // Zero or a negative value means no length filter is installed.
    private var intMaxLength: Int = 0
    private var nextFocusViewId: Int = 0
    // Zero means unset, so the focused look keeps the colour that setViewsColor applied.
    private var focusedTextColor: Int = 0
    private var intUnFocusBorderColor: Int = 0
    private var intFocusBorderColor: Int = 0
    private var intErrorBorderColor: Int = 0
    // Resource id of the required-field icon; zero hides both required-field indicators.
    var intRequiredFieldImage: Int = 0
    // When true, losing focus leaves the focused look in place.
    private var isAlwaysFocus: Boolean = false
    private var intSubDomainImage: Int = 0
    private var intCursorDrawable: Int = 0
    private var strTitleText: String? = ""
    private var imm: InputMethodManager? = null
    private var hintText: String? = ""
    private var strTitleFont: String? = ""
    private var strEtHintFont: String? = ""
    private var strEtTextFont: String? = ""
    private var strEtErrorFont: String? = ""
    private var strShowHideOptionFont: String? = ""
    private var typefaceTitle: Typeface? = null
    private var typefaceHint: Typeface? = null
    private var typefaceEtText: Typeface? = null
    private var typefaceError: Typeface? = null
    private var typefaceShowHideOption: Typeface? = null
    private var intTextOptionColor: Int = 0
    private var isHintAllCaps: Boolean = false
    // Never assigned in this class, so inflate gets a null root and returns the unattached layout
    // root, which init then attaches with addView.
    private var parentViewGroup: ViewGroup? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    // Attributes must be read before initializeFonts, because the font fields it uses are filled
    // from the typed array.
    private fun init(attrs: AttributeSet?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.ef_custom_note, parentViewGroup)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EFCustomNote)
        initializeTypedArray(typedArray)
        initializeFonts()
        // Recycled only after both readers have finished with the array.
        typedArray!!.recycle()
        addView(view)
        // The synthetic view references look up children of this view, so they are usable only
        // after addView has run.
        // unFocusViews shows the title whenever the input holds text, so it carries the title from the start.
        tvNoteTitle.text = strTitleText
        tvNoteTitle.typeface = typefaceTitle
        tvNoteTitle.isAllCaps = isHintAllCaps
        // For example, maxLength 200 caps input at 200 characters, while 0 leaves input unlimited.
        if (intMaxLength > 0) {
            etComment.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(intMaxLength))
        }
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Applies the unfocused look before the listeners are attached, so the field starts idle
        // with its hint showing.
        unFocusViews()
        events()
    }

    // Missing colours fall back to the default grey. Missing strings come back as null, which
    // initializeFonts treats as "use the regular font". Integer ids default to 0, which later code
    // treats as unset.
    private fun initializeTypedArray(typedArray: TypedArray?) {
        intUnFocusBorderColor =
            typedArray!!.getColor(
                R.styleable.EFCustomNote_unFocusBorderColor,
                Color.parseColor(strDefaultColor)
            )
        intFocusBorderColor =
            typedArray.getColor(
                R.styleable.EFCustomNote_focusBorderColor,
                Color.parseColor(strDefaultColor)
            )
        intErrorBorderColor =
            typedArray.getColor(
                R.styleable.EFCustomNote_errorBorderColor,
                Color.parseColor(strDefaultColor)
            )
        intRequiredFieldImage =
            typedArray.getResourceId(R.styleable.EFCustomNote_requiredFieldIcon, 0)
        intSubDomainImage = typedArray.getResourceId(R.styleable.EFCustomNote_Icon, 0)
        intCursorDrawable = typedArray.getResourceId(R.styleable.EFCustomNote_cursorDrawable, 0)
        intTextOptionColor =
            typedArray.getColor(
                R.styleable.EFCustomNote_textOptionTextColor,
                Color.parseColor(strDefaultColor)
            )
        strTitleText = typedArray.getString(R.styleable.EFCustomNote_titleText)
        intMaxLength = typedArray.getInt(R.styleable.EFCustomNote_maxLength, 0)
        strTitleFont = typedArray.getString(R.styleable.EFCustomNote_titleTypeface)
        strEtTextFont = typedArray.getString(R.styleable.EFCustomNote_inputText_typeface)
        strEtHintFont = typedArray.getString(R.styleable.EFCustomNote_hintText_typeface)
        strEtErrorFont = typedArray.getString(R.styleable.EFCustomNote_errorText_typeface)
        strShowHideOptionFont =
            typedArray.getString(R.styleable.EFCustomNote_textOptionTextTypeface)
        focusedTextColor =
            typedArray.getInteger(
                R.styleable.EFCustomNote_focused_text_color,
                0
            )
        nextFocusViewId =
            typedArray.getInteger(R.styleable.EFCustomNote_next_focus_view_id, 0)
        isHintAllCaps = typedArray.getBoolean(R.styleable.EFCustomNote_isAllCaps, false)
        isAlwaysFocus = typedArray.getBoolean(R.styleable.EFCustomNote_isAlwaysFocus, false)
        hintText = typedArray.getString(R.styleable.EFCustomNote_hintText)
    }

    // Routes user interaction into the look-switching methods; only loss of focus is handled by
    // the focus listener.
    private fun events() {
        etComment.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            view?.performClick()
            // Returning false below lets the field still handle the touch itself, while
            // ACTION_DOWN switches to the focused look.
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                focusViews()
            }
            false
        })

        etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        etComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                focusViews()
            }

        })

        // Gaining focus here does nothing; the focused look comes only from touch or click.
        etComment.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (!isAlwaysFocus) {
                    unFocusViews()
                }
            }
        }
    }

    // With text present, the title stays visible above the value and the required icon is shown.
    // With an empty field, the title is hidden, the hint typeface is used, padding is an even 16dp
    // and the indicator is hidden.
    fun unFocusViews() {
        rlCustomEtTop.setBackgroundColor(Color.TRANSPARENT)
        setViewsColor(intUnFocusBorderColor)
        if (etComment.text.toString().length > 0) {
            tvNoteTitle.visibility = View.VISIBLE
            etComment.typeface = typefaceEtText
            setRequiredFieldIcon()
        } else {
            tvNoteTitle.visibility = View.GONE
            etComment.typeface = typefaceHint
            etComment.setPadding(
                context.resources.getDimension(R.dimen.d16dp)
                    .toInt(),
                context.resources.getDimension(R.dimen.d16dp)
                    .toInt(),
                context.resources.getDimension(R.dimen.d16dp)
                    .toInt(),
                context.resources.getDimension(R.dimen.d16dp)
                    .toInt()
            )
            imgRequiredFieldIndicator.visibility = View.GONE
        }
        // The hint falls back to the title, so a title "Notes" with no hint and isAllCaps set
        // shows "NOTES".
        if (hintText.isStringEmpty()) {
            etComment.hint = strTitleText
        } else {
            etComment.hint = hintText
        }
        if (isHintAllCaps) {
            etComment.hint = etComment.hint?.toString()?.toUpperCase()
        }
        // The cursor is hidden in the idle look and shown again by focusViews.
        etComment.isCursorVisible = false
    }

    // Switches to the editing look, shows the keyboard and takes focus; touch, click or outside
    // callers may trigger it.
    fun focusViews() {

        rlCustomEtTop.setBackgroundColor(Color.TRANSPARENT)

        setViewsColor(intFocusBorderColor)
        // The title is shown only when one was configured, so an untitled field shows neither
        // title nor hint while editing.
        if (!TextUtils.isEmpty(strTitleText)) {
            tvNoteTitle.text = strTitleText
            tvNoteTitle.visibility = View.VISIBLE
        }

        etComment.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isCursorVisible = true
            typeface = typefaceEtText
        }
        // Only a non-zero id overrides the default forward-focus target.
        if (nextFocusViewId != 0)
            etComment.nextFocusForwardId = nextFocusViewId
        etComment.imeOptions = EditorInfo.IME_ACTION_NEXT
        // The top padding is 15dp here, against 16dp on all sides in the empty unfocused look.
        etComment.setPadding(
            context.resources.getDimension(R.dimen.d16dp).toInt(),
            context.resources.getDimension(R.dimen.d15dp).toInt(),
            context.resources.getDimension(R.dimen.d16dp).toInt(),
            context.resources.getDimension(R.dimen.d16dp).toInt()
        )
        // The hint is cleared so the raised title is the only label while editing.
        etComment.hint = ""
        setRequiredFieldIcon()
        imm?.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT)

        if (intRequiredFieldImage != 0) {
            imgRequiredFieldHintIndicator.visibility = GONE
        }
        etComment.requestFocus()

        // Applied last so it overrides the text colour that setViewsColor just set.
        if (focusedTextColor != 0)
            etComment.setTextColor(focusedTextColor)
    }

    // Recolours with the error colour and uses the error typeface. The message appears only as the
    // hint of an empty field; with text entered, only the colours and font change.
    fun errorViews(errorMessage: String = "") {
        rlCustomEtTop.setBackgroundColor(Color.TRANSPARENT)
        if (!TextUtils.isEmpty(strTitleText)) {
            tvNoteTitle.text = strTitleText
            tvNoteTitle.visibility = View.VISIBLE
        }
        etComment.typeface = typefaceError
        setRequiredFieldIcon()
        setViewsColor(intErrorBorderColor)
        if (TextUtils.isEmpty(etComment.text.toString())) {
            etComment.hint = errorMessage
        }
    }

    // Zero hides both indicators; otherwise only the main indicator is shown, and the hint
    // indicator is left as it was.
    private fun setRequiredFieldIcon() {
        if (0 == intRequiredFieldImage) {
            imgRequiredFieldHintIndicator.visibility = GONE
            imgRequiredFieldIndicator.visibility = GONE
        } else {
            imgRequiredFieldIndicator.visibility = VISIBLE
            imgRequiredFieldIndicator.setImageResource(intRequiredFieldImage)
        }
    }

    // Text, hint and title share the border colour; a zero argument, such as an unset colour,
    // becomes the default grey.
    fun setViewsColor(colors: Int) {
        var colors = colors
        if (colors == 0) {
            colors = Color.parseColor(strDefaultColor)
        }
        vwBorder1.setBackgroundColor(colors)
        vwBorder2.setBackgroundColor(colors)
        vwBorder3.setBackgroundColor(colors)
        vwBorder4.setBackgroundColor(colors)
        vwBorder5.setBackgroundColor(colors)
        etComment.setTextColor(colors)
        tvNoteTitle.setTextColor(colors)
        etComment.setHintTextColor(colors)
    }

    // Each font attribute names a file under the montserrat asset folder: a titleTypeface of
    // "a.ttf" loads "montserrat/a.ttf". A null name falls back to the regular font path from the
    // string resource. A missing asset makes createFromAsset throw during construction.
    private fun initializeFonts() {
        val resources = resources
        val fontMedium: Typeface = Typeface.createFromAsset(
            resources.assets,
            context.getString(R.string.montserrat_regular_font_full_path)
        )
        typefaceError = if (null != strEtErrorFont) {
            Typeface.createFromAsset(resources.assets, "montserrat/$strEtErrorFont")
        } else {
            fontMedium
        }
        typefaceHint = if (null != strEtHintFont) {
            Typeface.createFromAsset(resources.assets, "montserrat/$strEtHintFont")
        } else {
            fontMedium
        }
        typefaceEtText = if (null != strEtTextFont) {
            Typeface.createFromAsset(resources.assets, "montserrat/$strEtTextFont")
        } else {
            fontMedium
        }
        typefaceTitle = if (null != strTitleFont) {
            Typeface.createFromAsset(resources.assets, "montserrat/$strTitleFont")
        } else {
            fontMedium
        }
        typefaceShowHideOption = if (null != strShowHideOptionFont) {
            Typeface.createFromAsset(resources.assets, "montserrat/$strShowHideOptionFont")
        } else {
            fontMedium
        }
    }

    // Current contents of the inner field as a String.
    val text: String
        get() = etComment?.text.toString()

    fun value(): String {
        return text
    }

    // True only when the field holds a non-whitespace character, so "   " is invalid.
    val isValid: Boolean
        get() = etComment?.text.toString().trim().length > 0

    // Exposes the inner field itself, letting callers attach their own listeners or watchers.
    fun textWatcher(): EFCustomEditText {
        return etComment
    }
}
