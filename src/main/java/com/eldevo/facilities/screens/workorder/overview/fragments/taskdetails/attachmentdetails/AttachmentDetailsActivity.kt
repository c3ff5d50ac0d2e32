/*
 * Shows one work-order attachment image with an editable note and a visible-to-resident checkbox,
 * and hands loading, saving and deleting to a presenter that calls back into the View methods
 * here. onCreate reads the attachment and flags from the intent before it builds the presenter,
 * because the presenter's constructor takes them. A global layout listener works out whether the
 * soft keyboard is open. That switches the note between a read-only overlay with pinch zoom and an
 * editable field with a Save button. Results go back to the caller as code 101 for an edit or 102
 * for a delete, with the list position.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import coil.api.load
import coil.target.Target

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.dpToPx
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard

import kotlinx.android.synthetic.main.activity_attachment_details.*

import java.io.File

/**
 * Intent extra key for showing the note UI; getAndSetIntent reads the same literal string, so the
 * two must stay equal.
 */
const val IS_NOTE_REQUIRE = "isNoteRequire"

/**
 * Implements the View contract so the presenter can drive the UI, and the observer interface so
 * WorkOrderOverViewActivity can trigger onUpdate.
 */
class AttachmentDetailsActivity : InspectionBaseActivity(), AttachmentDetailsContract.View, WorkOrderOverViewActivity.AttachmentUpdatedObserver {

    private lateinit var presenter: AttachmentDetailsContract.Presenter
    private lateinit var modelAttachment: ModelAttachment
    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    private var workOrderReadOnlyMode = false
    /**
     * Stays -1 when the caller passes no position; it is sent back unchanged in the result.
     */
    private var position = -1
    /**
     * Defaults to true, so the note field and menu item show unless the caller passes false.
     */
    private var isNoteRequire = true
    /**
     * Stays null until the image loads. Until then, setPinchInOutEnable(true) sets a null touch
     * listener, so the image takes no zoom gestures.
     */
    private var imageMatrixTouchHandler: ImageMatrixTouchHandler? = null

    /**
     * The intent must be read first: the presenter takes modelAttachment, which is lateinit and
     * would throw if it were read before it was assigned.
     */
    override fun onCreate() {
        getAndSetIntent()
        presenter = AttachmentDetailsPresenterImpl(this, modelAttachment, workOrderReadOnlyMode, position, AttachmentDetailsRepositoryImpl())
        presenter.setUpInitialUi()
        presenter.loadAttachment()
        presenter.loadNote()
        presenter.loadVisibleToResident()

    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }


    override var layoutResourceId: Int = R.layout.activity_attachment_details

    override fun onBackPressed() {
        this.closeKeyBoard(currentFocus?.windowToken)
        // Closes the keyboard, then lets the presenter decide what back does, given the current
        // connectivity.
        presenter.onBackPressClicked(this.checkInternetConnection())
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomActivityStack.pop()
        WorkOrderOverViewActivity.unRegisterAttachmentUpdatedObserver()
        // The lateinit check avoids a throw if setUpInitialUi never ran.
        if (isProgressDialogInitialized()) circularProgressDialog.showProgressDialog(false)

    }

    /**
     * Runs again on every invalidateOptionsMenu, which onKeyboardClose calls, so the note item's
     * title follows the stored note: empty gives Add note, otherwise Edit note. Before the
     * presenter exists, only the inflated defaults show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.attachment_details_top_menu, menu)
        if (isPresenterInitialized()) {
            val workOrderInReadOnlyMode = presenter.isWorkOrderInReadOnlyMode()
            if (workOrderInReadOnlyMode) {
                menu?.findItem(R.id.menu_delete_attachment)?.isEnabled = false
                menu?.findItem(R.id.menu_add_edit_note)?.isEnabled = false
            }
            if (presenter.getAttachmentNote().isEmpty())
                menu?.findItem(R.id.menu_add_edit_note)?.title = getString(R.string.add_note)
            else menu?.findItem(R.id.menu_add_edit_note)?.title = getString(R.string.edit_note)
            menu?.findItem(R.id.menu_add_edit_note)?.isVisible = isNoteRequire
        }
        return true
    }

    //handle toolbar menu items...
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // Before the presenter exists, Home is consumed and does nothing.
                if (isPresenterInitialized())
                    onBackPressed()
                true
            }

            R.id.menu_add_edit_note -> {
                // Only forces the soft keyboard up. The layout listener then sees the height
                // change and calls onKeyboardOpen, which makes the note editable and focuses it.
                showKeyboard()
                true
            }

            R.id.menu_delete_attachment -> {
                if (isPresenterInitialized())
                    presenter.onDeleteAttachmentClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        this.closeKeyBoard(currentFocus?.windowToken)
        return super.onMenuOpened(featureId, menu)
    }


    /**
     * Yes dismisses the dialog and asks the presenter to delete, passing the current connectivity;
     * No only dismisses.
     */
    override fun showDeleteAttachmentConfirmationDialog() {
        val dialog = CustomNativeAlertDialog(this, message = getString(R.string.delete_attachment_message), positiveButtonTitle = getString(R.string.yes), negativeButtonTitle = getString(R.string.no))
        dialog.positiveNegativeBtnListener = object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
            override fun onPositiveButtonClick() {
                dialog.dismissDialog()
                if (isPresenterInitialized())
                    presenter.deleteAttachment(this@AttachmentDetailsActivity.checkInternetConnection())
            }

            override fun onNegativeButtonClick() =
                    dialog.dismissDialog()
        }
        dialog.showDialog()
    }


    override fun setUpInitialUi() {
        window?.statusBarColor = ContextCompat.getColor(this, R.color.black)
        setSupportActionBar(toolbar)
        CustomActivityStack.push(this)
        // The loader draws over topLayout using the blurring view, cast to BlurringView.
        circularProgressDialog = EFCircularLoaderDialog(this, topLayout, blurringView as BlurringView, EFConstants.LoaderType.RED)
        // Registered here; removed after the first successful image load and in onDestroy.
        WorkOrderOverViewActivity.registerAttachmentUpdatedObserver(this)
        chkAttachmentVisibleToResident.typeface = Typeface.createFromAsset(resources.assets, "montserrat/" + resources.getString(R.string.montserrat_regular_font))
        // Runs on every layout pass and treats a height gap above 200dp as an open keyboard. For
        // example, a 2000px root over a 1200px topLayout gives 800px; on a density of 2 that is
        // over 400px, so onKeyboardOpen runs. Because either handler can run many times in a row,
        // both must be safe to repeat.
        topLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val heightDiff = topLayout.rootView.height - topLayout.height
                if (heightDiff > this@AttachmentDetailsActivity.dpToPx(200))
                    onKeyboardOpen()
                else
                    onKeyboardClose()
            }
        })
        topLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val view = currentFocus
                this@AttachmentDetailsActivity.closeKeyBoard(view?.windowToken)
                // Assumes a non-null view and returns whether performClick handled the touch.
                return v!!.performClick()
            }
        })
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = currentFocus
                this@AttachmentDetailsActivity.closeKeyBoard(view?.windowToken)
            }
        })

        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = currentFocus
                this@AttachmentDetailsActivity.closeKeyBoard(view?.windowToken)
                if (isPresenterInitialized()) {
                    // The trimmed text is stored before onSaveClicked so the presenter saves what
                    // is on screen.
                    presenter.setUserEnteredNote(tvDescription.text.toString().trim())
                    presenter.onSaveClicked(this@AttachmentDetailsActivity.checkInternetConnection())
                }
            }
        })
        // isNoteRequire is already set from the intent here, so both note views are hidden when
        // the caller turns notes off.
        ignoreDescription.visibility = if (isNoteRequire) View.VISIBLE else View.GONE
        tvDescription.visibility = if (!isNoteRequire) View.GONE else View.VISIBLE
    }

    override fun setNote(note: String?) {
        tvDescription.setText(note)
    }

    override fun showProgressDialog(isShow: Boolean) {
        if (isProgressDialogInitialized())
            circularProgressDialog.showProgressDialog(isShow)
    }

    /**
     * One-button result dialog; when the presenter exists, its button leads to the delete
     * follow-up or the save follow-up, chosen by isForDelete.
     */
    override fun showNativeAlertDialog(message: String?, isForDelete: Boolean) {
        val dialog = CustomNativeAlertDialog(this, message = message
                ?: "")
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
                if (isPresenterInitialized()) {
                    if (isForDelete)
                        presenter.onDeleteAttachmentResponseDialogClicked()
                    else
                        presenter.onSaveNoteResponseDialogClicked()
                }
            }

        }
        dialog.showDialog()
    }


    /**
     * Writes into the intent that started this screen, so the caller's extras come back too. On
     * delete, the attachment passed in stays under "attachments", because only an edit overwrites
     * it.
     */
    override fun setResultAttachmentEditedAndCloseScreen(position: Int, modelAttachment: ModelAttachment, isForDelete: Boolean) {
        intent.putExtra("position", position)
        if (!isForDelete)
            intent.putExtra("attachments", modelAttachment)

        if (isForDelete) setResult(102, intent)
        else setResult(101, intent)

        finish()
    }

    override fun getAttachmentNoteEditedMessage(): String = getString(R.string.attachment_note_edited)

    override fun getAttachmentNoteDeletedMessage(): String = getString(R.string.attachment_deleted)

    /**
     * Observer callback from the overview screen: reloads the image through the presenter.
     */
    override fun onUpdate() {
        if (isPresenterInitialized())
            presenter.loadAttachment()
    }

    override fun showAttachmentVisibleToResidentView(isShow: Boolean) {
        chkAttachmentVisibleToResident.visibility = isShow.visibleGone()
    }

    override fun isAttachmentVisibleToResidentViewIsVisible(): Boolean {
        return chkAttachmentVisibleToResident.visibility == View.VISIBLE
    }

    override fun setAttachmentVisibleToResidentToView(isShow: Boolean) {
        chkAttachmentVisibleToResident.isChecked = isShow
    }
    override fun getAttachmentVisibleToResidentValue(): Boolean =chkAttachmentVisibleToResident.isChecked

    override fun disableVisibleToResidentInReadOnlyMode() {
        chkAttachmentVisibleToResident.isEnabled = false
    }

    override fun finishScreen() {
        finish()
    }

    /**
     * Dismissing the dialog closes the screen, but only once the presenter exists.
     */
    override fun showNativeAlertDialogForVisibleToResident(message: String?) {
        val dialog = CustomNativeAlertDialog(this, message = message
                ?: "")
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
                if (isPresenterInitialized()) {
                    finishScreen()

                }
            }

        }
        dialog.showDialog()
    }
    /**
     * Stores the trimmed text in the presenter and rebuilds the menu so its title matches. Then it
     * restores the black read-only overlay, hides Save and turns pinch zoom back on.
     */
    private fun onKeyboardClose() {
        if (isPresenterInitialized())
            presenter.setUserEnteredNote(tvDescription.text.toString().trim())
        invalidateOptionsMenu()
        updateNoteViewSectionColors(R.color.black, R.color.white)
        btnSave.visibility = View.GONE
        setPinchInOutEnable(true)
        tvDescription.apply {
            isCursorVisible = false
            if (isPresenterInitialized())
                // An empty stored note hides the overlay, so nothing covers the image.
                visibility = presenter.getAttachmentNote().isNotEmpty().visibleGone()
            isClickable = false
            isFocusableInTouchMode = false
            isFocusable = false
            // Moves the cursor to the start, so the overlay shows the beginning of the note.
            setSelection(0)
        }
    }

    /**
     * Reverse of onKeyboardClose: a white editable field with Save showing, and zoom swapped for a
     * tap that closes the keyboard.
     */
    private fun onKeyboardOpen() {
        updateNoteViewSectionColors(R.color.white, R.color.black)
        btnSave.visibility = View.VISIBLE
        setPinchInOutEnable(false)

        tvDescription.apply {
            isCursorVisible = true
            visibility = View.VISIBLE
            isClickable = true
            isFocusableInTouchMode = true
            isFocusable = true
            // Puts the cursor after the existing text when the note takes focus, so typing appends
            // to it; later layout passes leave the cursor where the user put it.
            if (!isFocused) setSelection(text?.length ?: 0)
            requestFocus()
        }
    }

    /**
     * Enabling before the image has loaded passes a null handler, which clears any listener.
     */
    private fun setPinchInOutEnable(isEnable: Boolean) {
        if (isEnable) {
            imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
        } else {
            // While editing, a touch on the image closes the keyboard instead of zooming.
            imgAttachment.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val view = currentFocus
                    this@AttachmentDetailsActivity.closeKeyBoard(view?.windowToken)
                    return v!!.performClick()
                }
            })
        }
    }

    private fun updateNoteViewSectionColors(backgroundColor: Int, textColor: Int) {
        tvDescription.apply {
            setBackgroundColor(ContextCompat.getColor(this@AttachmentDetailsActivity, backgroundColor))
            setTextColor(ContextCompat.getColor(this@AttachmentDetailsActivity, textColor))
        }
    }

    override fun setAttachment(imagePath: String) {
        loadAttachmentOnImageView(imagePath)
    }

    /**
     * The custom Target sets the drawable itself, and its onStart ignores the placeholder it is
     * given. Hardware bitmaps are turned off for this load.
     */
    private fun loadAttachmentOnImageView(imagePath: String) {
        imgAttachment.load(File(imagePath)) {
            target(imgAttachment)
            allowHardware(false)
            placeholder(R.drawable.camera)
            target(object : Target {
                override fun onStart(placeholder: Drawable?) {}
                override fun onSuccess(result: Drawable) {
                    imgAttachment.setImageDrawable(result)
                    // A new zoom handler is made for each successful load; zoom factors of 0 are
                    // set for double-tap zoom in and out.
                    imageMatrixTouchHandler = ImageMatrixTouchHandler(this@AttachmentDetailsActivity)
                    imageMatrixTouchHandler?.setDoubleTapZoomFactor(0F)
                    imageMatrixTouchHandler?.setDoubleTapZoomOutFactor(0F)
                    imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
                    // Stops listening after the first success, so later updates from the overview
                    // no longer reload the image here.
                    WorkOrderOverViewActivity.unRegisterAttachmentUpdatedObserver()
                }

                override fun onError(error: Drawable?) {}
            })

        }
    }


    private fun getAndSetIntent() {
        // A missing or differently typed extra makes this cast throw, so callers must always pass
        // the attachment.
        modelAttachment = intent.getParcelableExtra<Parcelable>("attachments") as ModelAttachment
        workOrderReadOnlyMode = intent.getBooleanExtra("workOrderReadOnlyMode", false)
        isNoteRequire = intent.getBooleanExtra("isNoteRequire", true)
        position = intent.getIntExtra("position", -1)
    }
    private fun showKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft input, so its effect depends on whether the keyboard is already
        // showing.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Public guard used before every presenter call, because the presenter is lateinit and is
     * assigned only in onCreate.
     */
    fun isPresenterInitialized() = this::presenter.isInitialized

    private fun isProgressDialogInitialized() = this::circularProgressDialog.isInitialized



}
