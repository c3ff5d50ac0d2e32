/*
 * Collects a satisfaction rating and a free-text comment, then submits them through
 * FeedbackViewModel. Tapping an emoji row only calls viewModel.setAction. The isAction observer
 * then repaints the rows, stores selectedAction, re-runs validation and updates the required hint.
 * Edits to the comment also re-run validation, and the areAllFieldsValid observer recolours the
 * send button. Sending needs valid fields and a connection, then shows the loader. The
 * feedbackApiResponse observer hides the loader and shows either a full-screen thank-you dialog or
 * an alert.
 */
package com.eldevo.facilities.screens.feedback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getDiagnosticInfo
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_new_feedback.*

@AndroidEntryPoint
class NewFeedbackActivity : Hilt_NewFeedbackActivity() {
    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    private val viewModel: FeedbackViewModel by viewModels()
    // Mirrors the last value delivered by isAction. The click handlers read it to decide whether a
    // tap selects a row or clears it.
    var selectedAction = EMOJI_TYPE.NONE
    // name and email stay empty unless loggedInModelUser emits a non-null user, and they are sent
    // as they are.
    var name:String=""
    var email:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_feedback)
        viewModel.loadLoggedInUserDetailsIfAvailable()
        setUp()
    }

    override fun initializeViewBinding() {

    }

    override fun observeViewModel() {
        viewModel.loggedInModelUser.observe(this){user->
            user?.let {
                // For example, firstName "Ana" and lastName "Lee" give "Ana Lee".
                name = String.format("%s %s",user.firstName,user.lastName)
                email = user.email
            }
        }
        viewModel.isAction.observe(this) {
            closeKeyboard()
            
            // Every row is cleared before the chosen one is highlighted, so at most one row looks
            // selected. NONE leaves all rows cleared because its branch does nothing.
            resetAction()

            it?.let {
                when (it) {
                    EMOJI_TYPE.NOT_GREAT -> {
                        onActionSelection(true, layUnsatisfied,ivUnsatisfied,tvUnsatisfied)
                    }

                    EMOJI_TYPE.NEUTRAL -> {
                        onActionSelection(true, layNeutral,ivNeutral,tvNeutral)
                    }

                    EMOJI_TYPE.SATISFACTORY -> {
                        onActionSelection(true, laySatisfied,ivSatisfied,tvSatisfied)
                    }else->{}
                }
            }
            selectedAction = it

            viewModel.areAllFieldsValid(
                selectedAction,
                et_feedback_comment.text.toString()
            )

            // The hint is allowed only for values between NOT_GREAT and NEUTRAL in EMOJI_TYPE's
            // ordering, and only while the comment field lacks focus. isRequired also demands
            // empty text.
            isRequired((it >= EMOJI_TYPE.NOT_GREAT && it <= EMOJI_TYPE.NEUTRAL) && !et_feedback_comment.isFocused)
        }
        viewModel.areAllFieldsValid.observe(this) {
            // The red background marks a sendable form and the disabled background marks an
            // invalid one. The click handler re-checks validity rather than relying on this
            // colour.
            btn_send_feedback.background = getDrawable(if (it) R.drawable.radius_8_red else R.drawable.radius_8_disable)
        }

        viewModel.feedbackApiResponse.observe(this) {
            if (it is FeedbackApiResponseState.Success) {
                showLoading(false)
                showDialog()
            } else if (it is FeedbackApiResponseState.Fail) {
                showLoading(false)
                showAlertScreen(it.failedMessage)
                // Resetting after the alert stops the same failure from being handled again when
                // LiveData redelivers its latest value.
                viewModel.resetFeedbackApiResponseStateToNone()
            }
        }
    }

    fun setUp() {
        // The loader is drawn over layout_loading_view_container, with feedback_blurringView
        // behind it. showLoading does nothing until this assignment has run.
        circularProgressDialog = EFCircularLoaderDialog(this,
            layout_loading_view_container,
            feedback_blurringView as BlurringView, EFConstants.LoaderType.RED )

        toolBar.setNavigationOnClickListener {
            finish()
        }

        // Tapping the row that is already selected sends NONE, which toggles it off. For example,
        // with selectedAction NOT_GREAT, tapping layUnsatisfied clears every row.
        layUnsatisfied.setOnClickListener {
            viewModel.setAction(if (selectedAction != EMOJI_TYPE.NOT_GREAT) EMOJI_TYPE.NOT_GREAT else EMOJI_TYPE.NONE)
        }

        layNeutral.setOnClickListener {
            viewModel.setAction(if (selectedAction != EMOJI_TYPE.NEUTRAL) EMOJI_TYPE.NEUTRAL else EMOJI_TYPE.NONE)
        }

        laySatisfied.setOnClickListener {
            viewModel.setAction(if (selectedAction != EMOJI_TYPE.SATISFACTORY) EMOJI_TYPE.SATISFACTORY else EMOJI_TYPE.NONE)
        }

        et_feedback_comment?.movementMethod = ScrollingMovementMethod()
        // Returning false lets the EditText still handle the touch. Disallowing interception keeps
        // the parent from claiming the gesture, so the field scrolls its own text.
        et_feedback_comment?.setOnTouchListener { _, _ ->
            et_feedback_comment.isCursorVisible = true
            tvRequired.visibility = View.GONE
            et_feedback_comment.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        outlinedTextField.editText?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus){
                closeKeyboard()
            }
        }

        et_feedback_comment?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Validation here uses trimmed text, so a spaces-only comment is checked as empty.
                // The send button checks the untrimmed text instead.
                viewModel.areAllFieldsValid(
                    selectedAction,
                    p0?.trim().toString()
                )

                // With "   ", isShow is true but isRequired sees non-empty raw text, so the hint
                // stays hidden.
                isRequired(p0?.trim().toString().isEmpty())
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        btn_send_feedback.setOnClickListener {
            closeKeyboard()
            val messageText = et_feedback_comment.text.toString()
            // Calling this both returns the result and updates the observed state, so the button
            // colour is refreshed at send time too.
            if (viewModel.areAllFieldsValid(
                    selectedAction,
                    messageText
                )
            ) {
                if(isInternetAvailable()){
                    showLoading(true)
                    // The loader stays visible until feedbackApiResponse reports Success or Fail.
                    // The emoji is sent as selectedAction.value.
                    viewModel.sendFeedbackToServer(
                        name = name,
                        email = email,
                        comment = messageText,
                        deviceInformation = this.getDiagnosticInfo(),
                        emoji = selectedAction.value
                    )
                }else{
                    showAlertScreen(getString(R.string.internet_error_message))
                }

            }
        }
    }

    private fun resetAction() {
        onActionSelection(false, layUnsatisfied,ivUnsatisfied,tvUnsatisfied)
        onActionSelection(false, layNeutral,ivNeutral,tvNeutral)
        onActionSelection(false, laySatisfied,ivSatisfied,tvSatisfied)

    }

    private fun onActionSelection(isSelected:Boolean, linearLayout: LinearLayout,imageView: AppCompatImageView,textView:EFTextView) {
        if (isSelected){
            linearLayout.setBackgroundColor(getColor(R.color.alice_blue))
            imageView.imageTintList = ContextCompat.getColorStateList(this, R.color.royal_blue_2)
            textView.setTextColor(getColor(R.color.royal_blue_2))
        }else{
            linearLayout.setBackgroundColor(getColor(R.color.white))
            imageView.imageTintList = ContextCompat.getColorStateList(this, R.color.mine_shaft)
            textView.setTextColor(getColor(R.color.image_border_bg))
        }
    }

    private fun isRequired(isShow: Boolean){
        // Both conditions must hold: the raw text is empty and the caller asks to show the hint.
        tvRequired.visibility = if(et_feedback_comment.text.toString().isEmpty() && isShow) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the application's current activity context each time it
        // resumes.
        EFApplication.currentActivityContext = this
    }

    private fun showAlertScreen(message: String?, isExit:Boolean = false) {
        // A null message falls back to the R.string.failed text.
        val msg = message ?: getString(R.string.failed)
        val customDialog = CustomNativeAlertDialog(this, message = msg,
            positiveButtonTitle = getString(R.string.ok))
        // The OK button is handled through the neutral listener. When isExit is true, the activity
        // also finishes after the dialog is dismissed.
        customDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener { override fun onNeutralButtonClick() {
            customDialog.dismissDialog()
            if (isExit) finish()
        }}
        customDialog.showDialog()
    }

    private fun closeKeyboard(){
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_feedback_comment.windowToken, 0)
    }

    private fun showLoading(isShow:Boolean){
        // Guards against calls before setUp assigns the lateinit loader, which would otherwise
        // throw.
        if (this::circularProgressDialog.isInitialized) {
            if (isShow) {
                circularProgressDialog.show()
            } else {
                circularProgressDialog.dismiss()
            }
        }
    }

    fun showDialog(){
        // A full-screen thank-you dialog. Both its close icon and the back key finish the activity
        // rather than just dismissing the dialog.
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setContentView(R.layout.dialog_custum_app_feedback)
            (this.findViewById<View>(R.id.ivClose) as ImageView).setOnClickListener {
                finish()
            }
            this.setOnKeyListener { _, keyCode, _ ->
                if (keyCode ==  KeyEvent.KEYCODE_BACK) {
                    finish()
                }
                // Returning true consumes every key event, so keys other than back have no effect
                // while the dialog is shown.
                true
            }
            show()
        }
    }
}
