/*
 * Screen for requesting a password reset from an email and a subdomain, acting as the View side of
 * ForgotPasswordContract with ForgotPasswordPresenterImpl built on ForgotPasswordRepositoryImpl.
 * onCreate inflates the layout, builds the loader and the presenter, and only then calls events()
 * to attach listeners, so the presenter exists before any text change reaches afterTextChange.
 * Each edit to either field revalidates both values through the presenter and toggles the send
 * button. Tapping send checks connectivity and the subdomain locally, then passes the request to
 * the presenter, which reports back through the View methods for field errors, alerts and the
 * loader.
 */
package com.eldevo.facilities.screens.forgotpassword

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.dialogs.SubDomainDialog
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFSimpleEditText
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import com.eldevo.facilities.utils.EFTextWatcher
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getTrimmedSubDomainBeforeFirstDotOccurance
import com.eldevo.facilities.utils.isSubdomainURLValid
import com.eldevo.facilities.utils.toPx

class ForgotPasswordActivity : BaseActivity(), EFTextWatcher.TextChangeListener, ForgotPasswordContract.View {

    /**
     * One watcher is shared by both fields, so afterTextChange cannot tell which field changed and
     * always revalidates both.
     */
    private val textWatcher = EFTextWatcher()
    /**
     * Assigned in onCreate before events() runs; showLoadingDialog and onDestroy read it, so
     * calling either before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var circularProgressDialog: EFCircularLoaderDialog
    private lateinit var presenter: ForgotPasswordContract.Presenter

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            findViewById(R.id.rootLayout),
            findViewById(R.id.blurringView),
            EFConstants.LoaderType.RED
        )
        // The presenter receives this activity as its View, and it must exist before events()
        // attaches listeners that call it.
        presenter = ForgotPasswordPresenterImpl(this, ForgotPasswordRepositoryImpl())
        findViewById<Toolbar>(R.id.toolBar).navigationIcon?.setTint(
            (resources.getColor(R.color.black, theme))
        )

        // All login edit text views should have keyboard type of Text Type
        findViewById<EFSimpleEditText>(R.id.etEmail).findViewById<EFCustomEditText>(R.id.editText).inputType =
            InputType.TYPE_CLASS_TEXT
        findViewById<EFSimpleEditText>(R.id.etSubdomain).findViewById<EFCustomEditText>(R.id.editText).inputType =
            InputType.TYPE_CLASS_TEXT
        events()
    }

    private fun events() {
        // Fires on every layout pass of topLayout, including those caused by window resizes, so
        // the title visibility is re-evaluated each time; the listener is never removed.
        findViewById<ConstraintLayout>(R.id.topLayout).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    showHideForgotPasswordTitle()
                }
            }
        )
        // Returning false leaves the touch unconsumed, so normal touch handling still runs after
        // the keyboard is hidden and focus is cleared.
        findViewById<ConstraintLayout>(R.id.topLayout).setOnTouchListener { _, _ ->
            hideKeyboard()
            clearComponentsFocus()
            false
        }
        textWatcher.textChangeListener = this
        findViewById<EFSimpleEditText>(R.id.etEmail).textWatcher = textWatcher
        findViewById<EFSimpleEditText>(R.id.etSubdomain).textWatcher = textWatcher
        findViewById<EFSimpleEditText>(R.id.etSubdomain).onSimpleEditTextClickListener = object : EFSimpleEditText.OnSimpleEditTextClickListener {
            override fun onRightIconClick() {
                clearComponentsFocus()
                showSubDomainHelpDialog()
            }

        }
        findViewById<EFBorderLessButton>(R.id.btnSendPasswordReset).setOnClickListener {
            hideKeyboard()
            clearComponentsFocus()
            // Clears error marks from any earlier attempt first, so only errors from this attempt
            // remain visible.
            findViewById<EFSimpleEditText>(R.id.etSubdomain).showErrorToView(false)
            findViewById<EFSimpleEditText>(R.id.etEmail).showErrorToView(false)
            if(this.checkInternetConnection()) {
                // The trimmed subdomain, not the raw field text, is both validated and sent to the
                // presenter.
                var subdomain = findViewById<EFSimpleEditText>(R.id.etSubdomain).getText().getTrimmedSubDomainBeforeFirstDotOccurance()
                if(subdomain.isSubdomainURLValid()) {
                    showLoadingDialog(true)
                    // The current selected domain's name is passed as the cloudDomain argument
                    // together with the email and the trimmed subdomain.
                    presenter.sendPasswordReset(findViewById<EFSimpleEditText>(R.id.etEmail).getText(),
                        subdomain,
                        presenter.currentSelectedDomain.domainName)
                }
                else {
                    // A subdomain that fails isSubdomainURLValid never reaches the presenter: the
                    // field is marked and an OK-only alert is shown.
                    findViewById<EFSimpleEditText>(R.id.etSubdomain).showErrorToView(true)
                    showNativeAlert(getString(R.string.unable_to_load_database_error_message), false)
                }
            } else {
                showNativeAlert(getString(R.string.internet_error_message), false)
            }

        }
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun hideKeyboard() {
        // Uses the focused view's window token, so when nothing has focus the token passed is
        // null.
        this.closeKeyBoard(currentFocus?.windowToken)
    }

    private fun clearComponentsFocus() {
        findViewById<EFSimpleEditText>(R.id.etEmail).clearFocus()
        findViewById<EFSimpleEditText>(R.id.etSubdomain).clearFocus()
    }

    // Hide the forgot password title when the keyboard pushes the subdomain field over the button.
    private fun showHideForgotPasswordTitle() {
        // Both arrays receive screen x,y, and only index 1 (y) is compared. Example: subdomain top
        // 900 plus height 120 gives 1020, which is past the button top of 1000, so the title group
        // is hidden.
        val array = IntArray(2)
        findViewById<EFBorderLessButton>(R.id.btnSendPasswordReset).getLocationOnScreen(array)
        val array2 = IntArray(2)
        findViewById<EFSimpleEditText>(R.id.etSubdomain).getLocationOnScreen(array2)
        if (((array2[1]) + (findViewById<EFSimpleEditText>(R.id.etSubdomain).height) >
                (array[1]))) {
            findViewById<Group>(R.id.forgotPasswordTitleTextGroup).visibility =
                View.GONE
        }
        else {
            // Shows the title again only when rootView height minus topLayout height is under the
            // constant converted by toPx. Example: root 2000 and layout 1900 give 100, which may
            // fall below it, but 2000 and 1200 give 800, and then visibility is left unchanged.
            if(findViewById<ConstraintLayout>(R.id.topLayout).rootView.height -
                findViewById<ConstraintLayout>(R.id.topLayout).height <
                DEFAULT_KEYBOARD_AND_NAVIGATION_BAR_HEIGHT.toPx()) {
                findViewById<Group>(R.id.forgotPasswordTitleTextGroup).visibility = View.VISIBLE
            }
        }
    }

    override fun setStatusBarColor() {
        val decor: View = window.decorView
        // Assigning systemUiVisibility replaces every earlier flag with just the light status bar
        // flag, which gives dark status bar icons.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun showErrorOnSubDomain() {
        findViewById<EFSimpleEditText>(R.id.etSubdomain).showErrorToView(true)
    }

    override fun showErrorOnEmail() {
        findViewById<EFSimpleEditText>(R.id.etEmail).showErrorToView(true)
    }

    override fun showNativeAlert(message: String, isSuccess: Boolean) {
        if(isSuccess) {
            // On success the single button is labelled with the login string, and it both
            // dismisses the dialog and finishes this activity, returning to the previous screen.
            CustomNativeAlertDialog(context = this, message = message,
                neutralButtonTitle =  getString(R.string.login)).run {
                neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                    override fun onNeutralButtonClick() {
                        dismissDialog()
                        finish()

                    }

                }
                showDialog()
            }
        }
        else {
            // On failure the OK button only dismisses the dialog, so the user stays on the form to
            // correct input.
            CustomNativeAlertDialog(context = this, message = message,
                neutralButtonTitle =  getString(R.string.ok)).run {
                neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                    override fun onNeutralButtonClick() {
                        dismissDialog()
                    }

                }
                showDialog()
            }
        }
    }

    override fun setHeaderTitleWithFont() {
        val titleOnePartOne =  resources.getString(R.string.entrata)
        val spannable = SpannableStringBuilder(titleOnePartOne)
        val typeface1 = Typeface.createFromAsset(assets,  getString(R.string.brown_entrata_bold_font_full_path))
        // The spans alternate the bold and display faces over character ranges 0-2, 2-3, 3-5, 5-6
        // and 6-7, so the string resource must be at least 7 characters long or setSpan throws.
        spannable.setSpan(EFCustomTypefaceSpan("", typeface1), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val typeface2 = Typeface.createFromAsset(assets,  getString(R.string.brown_entrata_display_font_full_path))
        spannable.setSpan(EFCustomTypefaceSpan("", typeface2), 2, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val typeface3 = Typeface.createFromAsset(assets,  getString(R.string.brown_entrata_bold_font_full_path))
        spannable.setSpan(EFCustomTypefaceSpan("", typeface3), 3, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val typeface4 = Typeface.createFromAsset(assets,  getString(R.string.brown_entrata_display_font_full_path))
        spannable.setSpan(EFCustomTypefaceSpan("", typeface4), 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val typeface5 = Typeface.createFromAsset(assets,  getString(R.string.brown_entrata_bold_font_full_path))
        spannable.setSpan(EFCustomTypefaceSpan("", typeface5), 6, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<EFTextView>(R.id.tvHeaderTitle).text = spannable
    }

    override fun showLoadingDialog(isLoading: Boolean) {
        circularProgressDialog.showProgressDialog(isLoading)
    }

    private fun showSubDomainHelpDialog() {
        SubDomainDialog(this).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the loader in case a request was still in progress when the screen is destroyed.
        showLoadingDialog(false)
    }

    override fun afterTextChange() {
       // The button is enabled and turned red only while the presenter accepts both current
       // values; otherwise it is disabled and dimmed.
       if(presenter.validateFields(findViewById<EFSimpleEditText>(R.id.etEmail).getText(),
               findViewById<EFSimpleEditText>(R.id.etSubdomain).getText())) {
           with(findViewById<EFBorderLessButton>(R.id.btnSendPasswordReset)) {
               setBackgroundColor(ContextCompat.getColor(this@ForgotPasswordActivity, R.color.red))
               isEnabled = true
           }
       } else {
           findViewById<EFBorderLessButton>(R.id.btnSendPasswordReset).run {
               isEnabled = false
               setBackgroundColor(ContextCompat.getColor(this@ForgotPasswordActivity, R.color.blackOpacity))
           }
       }
    }
}
