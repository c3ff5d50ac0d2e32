/*
 * Shows one work-order attachment image full screen, with an editable note and a
 * visible-to-resident checkbox, and serves as the view half of a presenter contract. onCreate
 * reads the attachment, list position and resident flag from the intent, builds the presenter, and
 * then asks it to set up the UI and push the image, note and checkbox state back through the view
 * methods. A global layout listener switches the note between an editable field and a read-only
 * label, depending on whether the keyboard seems open. The result goes back to the caller with the
 * position and code 101 for an edit or 102 for a delete.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem.attachmentdetails

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.LoadRequestBuilder
import coil.target.Target
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.extensions.dpToPx
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import com.eldevo.facilities.utils.closeKeyBoard
import kotlinx.android.synthetic.main.activity_create_work_order_add_sub_task_attachment_activity.*
import java.io.File

class CreateWorkOrderAttachmentDetailsActivity : InspectionBaseActivity(),
    CreateWorkOrderAttachmentDetailsContract.View {

    override var layoutResourceId: Int = R.layout.activity_create_work_order_add_sub_task_attachment_activity

    private lateinit var presenter: CreateWorkOrderAttachmentDetailsContract.Presenter
    private lateinit var modelAttachment: ModelAttachment
    private var isWorkOrderHasResident = false
    /**
     * Stays -1 when the launching intent has no "position" extra; it passes through the presenter
     * untouched and is returned in the result.
     */
    private var position = -1

    /**
     * Null until the image loads successfully, so re-enabling pinch before then passes null and
     * leaves the image with no touch listener.
     */
    private var imageMatrixTouchHandler: ImageMatrixTouchHandler? = null

    // region onCreate etc...
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate() {
        // Must run before the presenter is built, because the lateinit attachment is read in the
        // constructor call below.
        getAndSetIntent()

        presenter = CreateWorkOrderAttachmentDetailsPresenterImpl(
            this,
            modelAttachment,
            isWorkOrderHasResident,
            position
        )
        // The UI setup comes first so the listeners and views exist before the presenter pushes
        // attachment, note and checkbox values into them.
        presenter.setUpInitialUi()
        presenter.loadAttachment()
        presenter.loadNote()
        presenter.loadVisibleToResident()
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.attachment_details_top_menu, menu)

        // Menu creation can happen before the presenter exists, so the title change is skipped
        // then; invalidateOptionsMenu in onKeyboardClose reruns this so the title follows the
        // saved note.
        if (isPresenterInitialized()) {
            if (presenter.getAttachmentNote().isEmpty()) {
                menu?.findItem(R.id.menu_add_edit_note)?.title = getString(R.string.add_note)
            } else {
                menu?.findItem(R.id.menu_add_edit_note)?.title = getString(R.string.edit_note)
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                if (isPresenterInitialized()) {
                    presenter.onBackPressed()
                }
            }

            R.id.menu_add_edit_note -> {
                // Only raises the keyboard; the layout listener then sees the height change and
                // switches the note into edit mode.
                showKeyboard()
            }

            R.id.menu_delete_attachment -> {
                if (isPresenterInitialized()) {
                    presenter.onDeleteAttachmentClick()
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // Hides the keyboard whenever the overflow menu opens, which also returns the note to
        // label mode through the layout listener.
        this.closeKeyBoard(currentFocus?.windowToken)
        return super.onMenuOpened(featureId, menu)
    }
    // endregion

    // region - implmented methods from CreateWorkOrderAttachmentDetailsContract view interface
    @SuppressLint("ClickableViewAccessibility")
    override fun setUpInitialUi() {
        window?.statusBarColor = ContextCompat.getColor(this, R.color.black)
        setSupportActionBar(toolbar)

        chkAttachmentVisibleToResident.setTypeface(
            Typeface.createFromAsset(
                resources.assets,
                "montserrat/" + resources.getString(R.string.montserrat_regular_font)
            )
        )

        // check keyboard open or not
        topLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // For example, a root height of 2000 px against a topLayout height of 1200 px
                // gives 800; if dpToPx(200) is 600, the keyboard counts as open.
                val heightDiff = topLayout.rootView.height - topLayout.height
                if (heightDiff > this@CreateWorkOrderAttachmentDetailsActivity.dpToPx(200)) {
                    // if more than 200 dp, it's probably a keyboard...
                    onKeyboardOpen()
                } else {
                    // Runs on every layout pass while the keyboard is down, so the note is saved
                    // and the menu is invalidated repeatedly, not just once per close.
                    onKeyboardClose()
                }
            }
        })

        // to close keyboard
        topLayout.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                this@CreateWorkOrderAttachmentDetailsActivity.closeKeyBoard(currentFocus?.windowToken)
                // Returning performClick's result lets the touch be consumed after the keyboard is
                // dismissed.
                return view.performClick()
            }
        })

        // to close keyboard
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@CreateWorkOrderAttachmentDetailsActivity.closeKeyBoard(currentFocus?.windowToken)
            }
        })

        // to save note value
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // to close keyboard
                this@CreateWorkOrderAttachmentDetailsActivity.closeKeyBoard(currentFocus?.windowToken)
                if (isPresenterInitialized()) {
                    // save note value
                    presenter.setUserEnteredNote(tvDescription.text.toString().trim())
                    presenter.onSaveClicked()
                }
            }
        })
    }

    override fun showDeleteAttachmentConfirmationDialog() {
        val dialogMsg = getString(R.string.delete_attachment_message)
        val positiveButton = getString(R.string.yes)
        val negativeButton = getString(R.string.no)
        val dialog = CustomNativeAlertDialog(
            this,
            message = dialogMsg,
            positiveButtonTitle = positiveButton,
            negativeButtonTitle = negativeButton
        )
        // Confirming dismisses the dialog before the presenter deletes the attachment; declining
        // only dismisses it.
        dialog.positiveNegativeBtnListener = object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
            override fun onPositiveButtonClick() {
                dialog.dismissDialog()
                if (isPresenterInitialized()) {
                    presenter.deleteAttachment()
                }
            }

            override fun onNegativeButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    override fun setAttachment(imagePath: String) {
        loadAttachmentOnImageView(imagePath)
    }

    override fun setNote(note: String?) {
        tvDescription.setText(note)
    }

    override fun setResultAttachmentEditedAndCloseScreen(
        position: Int,
        modelAttachment: ModelAttachment,
        isForDelete: Boolean
    ) {
        // The launching intent is reused as result data, so its original extras stay in it and
        // "position" is overwritten.
        val data = intent
        data.putExtra("position", position)
        // A delete sends back only the position, with no attachment parcel.
        if (!isForDelete) {
            data.putExtra("attachments", modelAttachment)
        }
        if (isForDelete) {
            setResult(102, data)
        } else {
            setResult(101, data)
        }
        finish()
    }

    /**
     * Closes the keyboard first so it does not stay up over the previous screen.
     */
    override fun goToBackScreen() {
        this.closeKeyBoard(currentFocus?.windowToken)
        onBackPressed()
    }

    override fun showAttachmentVisibleToResidentView(isShow: Boolean) {
        chkAttachmentVisibleToResident.visibility = isShow.visibleGone()
    }

    override fun setAttachmentVisibleToResidentToView(value: Boolean) {
        chkAttachmentVisibleToResident.isChecked = value
    }

    override fun getAttachmentVisibleToResidentValue(): Boolean {
        return chkAttachmentVisibleToResident.isChecked
    }

    override fun isAttachmentVisibleToResidentVisible(): Boolean {
        // INVISIBLE also counts as not visible; only View.VISIBLE returns true.
        return chkAttachmentVisibleToResident.visibility == View.VISIBLE
    }
    // endregion

    // region - private helpers
    private fun updateNoteViewSectionColors(@ColorRes backgroundColor: Int, @ColorRes textColor: Int) {
        tvDescription.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
        tvDescription.setTextColor(ContextCompat.getColor(this, textColor))
    }

    private fun onKeyboardOpen() {
        // Edit mode uses white background with black text; label mode in onKeyboardClose reverses
        // it.
        updateNoteViewSectionColors(R.color.white, R.color.black)
        btnSave.visibility = View.VISIBLE
        // Swaps the zoom handler for a listener that only closes the keyboard, so touching the
        // image ends editing instead of zooming.
        setPinchInOutEnable(false)
        tvDescription.isCursorVisible = true // to show the cursor
        tvDescription.visibility = View.VISIBLE // for edit
        tvDescription.isClickable = true
        tvDescription.isFocusableInTouchMode = true
        tvDescription.isFocusable = true
        // Puts the cursor at the end of the note when it takes focus; an empty or null text gives 0.
        // Later layout passes leave the cursor where the user put it.
        if (!tvDescription.isFocused) tvDescription.setSelection(tvDescription.text?.length ?: 0)
        tvDescription.requestFocus()
    }

    private fun onKeyboardClose() {
        if (isPresenterInitialized()) {
            // Saving on close keeps the presenter's note current even when the user never presses
            // save.
            presenter.setUserEnteredNote(tvDescription.text.toString().trim())
        }
        setPinchInOutEnable(true)
        // Rebuilds the menu so "add note" or "edit note" matches the note just stored.
        invalidateOptionsMenu()
        updateNoteViewSectionColors(R.color.black, R.color.white)
        btnSave.visibility = View.GONE
        tvDescription.isCursorVisible = false // to hide the cursor
        if (isPresenterInitialized()) {
            // An empty saved note hides the label entirely; without a presenter the visibility is
            // left as it was.
            tvDescription.visibility = presenter.getAttachmentNote().isNotEmpty().visibleGone() // for label
        }
        tvDescription.isClickable = false
        tvDescription.isFocusableInTouchMode = false
        tvDescription.isFocusable = false
        // Resets the cursor to the start while the field is read-only.
        tvDescription.setSelection(0)
    }

    private fun getAndSetIntent() {
        // Throws NullPointerException if the intent has no "attachments" extra, so callers must
        // always supply it.
        modelAttachment = intent.getParcelableExtra("attachments")!!
        position = intent.getIntExtra("position", -1)
        isWorkOrderHasResident = intent.getBooleanExtra(
            "isWorkOrderHasResident",
            false
        )
    }

    /**
     * Guards every presenter call made from callbacks that can fire before onCreate assigns it.
     */
    internal fun isPresenterInitialized() = this::presenter.isInitialized

    private fun showKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED with toggleSoftInput toggles, so a keyboard that is already showing gets
        // hidden instead.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setPinchInOutEnable(isEnable: Boolean) {
        if (isEnable) {
            imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
        } else {
            imgAttachment.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent): Boolean {
                    this@CreateWorkOrderAttachmentDetailsActivity.closeKeyBoard(currentFocus?.windowToken)
                    // Falls back to false, leaving the event unconsumed, when no view is passed.
                    return view?.performClick() ?: false
                }
            })
        }
    }

    private fun loadAttachmentOnImageView(imagePath: String) {
        val targetView = imgAttachment
        val imgFile = File(imagePath)

        val imageLoader = Coil.loader()
        // The request uses the loader's defaults, and the custom target below receives the result,
        // so it sets the drawable itself.
        val request = LoadRequestBuilder(targetView.context, imageLoader.defaults)
            .data(imgFile).apply {
                target(targetView)
                placeholder(R.drawable.camera)
                // Requests software bitmaps rather than hardware bitmaps for the decoded image.
                allowHardware(false)
                target(object: Target {
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        imgAttachment.setImageDrawable(result)

                        // pinchtozoom
                        imageMatrixTouchHandler = ImageMatrixTouchHandler(this@CreateWorkOrderAttachmentDetailsActivity).apply {
                            setDoubleTapZoomFactor(0f)
                            setDoubleTapZoomOutFactor(0f)
                        }
                        // If the keyboard is open when the load finishes, this replaces the
                        // keyboard-closing listener until the next close pass.
                        imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
                    }

                    // A failed load leaves the view's current drawable and no zoom handler.
                    override fun onError(error: Drawable?) {
                    }
                })
            }
            .build()
        // Starts the load asynchronously; the target callbacks run later, after this method
        // returns.
        imageLoader.load(request)
    }
    // endregion
}
