/*
 * Shows one image attachment full-screen with pinch zoom, lets the user write a note and mark the
 * image visible to the resident, then saves it. Intent extras are read first and handed to an
 * AddAttachmentPresenter, which drives the screen back through the view methods here. A global
 * layout listener infers whether the soft keyboard is showing from height changes. It flips the
 * note field between editing mode (zoom off, Save shown) and read-only mode (zoom on, note pushed
 * to the presenter). After a save, the result sent back depends on the source, and the screen
 * finishes.
 */
package com.eldevo.facilities.screens.add_attachment

import android.app.Activity
import android.graphics.Typeface
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import coil.api.load

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.dpToPx
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard

import kotlinx.android.synthetic.main.activity_add_attachment.*

class AddAttachmentActivity : InspectionBaseActivity(), AddAttachmentContract.View {
    
    override var layoutResourceId: Int = R.layout.activity_add_attachment
    
    private lateinit var presenter: AddAttachmentContract.Presenter
    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    // Filled by getAndSetIntent from the attachment URI extra; it must be set before the presenter
    // is built, because reading an unset lateinit throws.
    private lateinit var imageUriString: String
    private var maintenanceRequestId = 0
    // Stays -1 when the caller sends no "add_attachment_source" extra; the presenter receives the
    // raw Int.
    private var addAttachmentSource = -1 //default -1
    private var isCreateWorkOrderHasResident = false
    
    //For zoom image
    private var imageMatrixTouchHandler: ImageMatrixTouchHandler? = null
    
    override fun onCreate() {
        // Must run first: the presenter constructor reads the lateinit URI and the other extras.
        getAndSetIntent()
        
        presenter = AddAttachmentPresenter(
            this,
            imageUriString,
            maintenanceRequestId,
            addAttachmentSource,
            isCreateWorkOrderHasResident,
            AddAttachmentRepositoryImpl()
        )
        // The three presenter calls run in this order, so UI setup is requested before the image
        // and checkbox state are loaded.
        presenter.setUpInitialUi()
        presenter.loadAttachment()
        presenter.loadVisibleToResident()
    }
    
    override fun onResume() {
        super.onResume()
        //Set current activity context
        EFApplication.currentActivityContext = this
    }
    
    override fun onBackPressed() {
        //close key board
        this.closeKeyBoard(currentFocus?.windowToken)
        
        super.onBackPressed()
    }
    
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.attachment_details_top_menu, menu)
        
        // The menu can be built before or after the presenter exists, so the guard avoids touching
        // an unset lateinit. onKeyboardClose calls invalidateOptionsMenu, which reruns this so
        // "Add note" and "Edit note" follow the current note text.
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
        return when (item?.itemId) {
            android.R.id.home -> {
                if (isPresenterInitialized()) {
                    presenter.onBackPressed()
                }
                true
            }
            R.id.menu_add_edit_note -> {
                // Only forces the keyboard up. The layout listener then sees the height drop and
                // calls onKeyboardOpen, which makes the note editable.
                showKeyboard()
                true
            }
            // Delete goes to the same presenter back handling as the home button; this class
            // removes nothing itself.
            R.id.menu_delete_attachment -> {
                if (isPresenterInitialized()) {
                    presenter.onBackPressed()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        //close key board
        this.closeKeyBoard(currentFocus?.windowToken)
        
        return super.onMenuOpened(featureId, menu)
    }
    
    override fun setUpInitialUi() {
        //Change status bar color
        window?.statusBarColor = ContextCompat.getColor(this, R.color.black)
        
        setSupportActionBar(toolbar)
        
        //push instance in stack
        CustomActivityStack.push(this)
        
        // The loader is drawn over topLayout and uses the blurring view, with the red loader
        // style.
        circularProgressDialog = EFCircularLoaderDialog(this, topLayout, blurringView as BlurringView, EFConstants.LoaderType.RED)
        chkAttachmentVisibleToResident.typeface = Typeface.createFromAsset(
            resources.assets,
            "montserrat/" + resources.getString(R.string.montserrat_regular_font)
        )
        
        /**
         * Manage keyboard show/hide using ViewTreeObserver.OnGlobalLayoutListener
         */
        topLayout.viewTreeObserver.addOnGlobalLayoutListener {
            // The listener fires on every layout pass, so the open or close handler runs
            // repeatedly. For example, a 2000 px root with a 1200 px layout gives 800 px, which
            // exceeds 200 dp at 3x density (600 px), so the keyboard counts as open.
            val heightDiff: Int = topLayout.rootView.height - topLayout.height
            if (heightDiff > dpToPx(200)) { //if more than 200 dp, it's probably a keyboard...
                onKeyboardOpen()
            } else {
                onKeyboardClose()
            }
        }
        
        //When tool bar click
        toolbar.setOnClickListener {
            //close key board
            this.closeKeyBoard(currentFocus?.windowToken)
        }
        
        //When top layout click
        topLayout.setOnTouchListener { v, _ ->
            //close key board
            this.closeKeyBoard(currentFocus?.windowToken)
            
            // Returning performClick's result keeps accessibility click handling and marks the
            // touch as consumed.
            v.performClick()
        }
        
        //When btn save click
        btnSave.setOnClickListener {
            //close key board
            this.closeKeyBoard(currentFocus?.windowToken)
            
            // The trimmed note is stored before saving, and the presenter is told whether a
            // network connection exists so it can choose its own path.
            presenter.setUserEnteredNote(tvDescription.text.toString().trim())
            presenter.onSaveClicked(this.checkInternetConnection())
        }
    }
    
    override fun showNativeAlertDialog(message: String?, isAttachmentSuccessfullyAdded: Boolean) {
        // show custom alert dialog
        val customAlertMaterialDlg = CustomNativeAlertDialog(this, message = message ?: "")
        customAlertMaterialDlg.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                customAlertMaterialDlg.dismissDialog()
                
                // A successful add goes to the presenter's post-save handling; any other outcome
                // is treated as going back.
                if (isPresenterInitialized() && isAttachmentSuccessfullyAdded) {
                    presenter.onSaveAttachmentNoteResponseDialogClicked()
                } else {
                    presenter.onBackPressed()
                }
            }
        }
        customAlertMaterialDlg.showDialog()
    }
    
    override fun setResultAttachmentAddedAndCloseScreen(
        modelAttachment: ModelAttachment,
        addAttachmentSource: AddAttachmentSource,
        imageUriString: String?
    ) {
        // The incoming intent is reused as the result data, so its original extras travel back
        // too. The create-work-order source gets result code 104 with the attachment. The overview
        // source gets RESULT_OK with both the attachment and its URI string. Every other source
        // gets RESULT_OK with no new extras.
        if (addAttachmentSource == AddAttachmentSource.CREATE_WORK_ORDER_AND_ADD_SUB) {
            intent.putExtra("attachments", modelAttachment)
            setResult(104, intent)
        } else if (addAttachmentSource == AddAttachmentSource.WORK_ORDER_OVERVIEW) {
            val intent = intent
            intent.putExtra("attachments", modelAttachment)
            intent.putExtra("attachmentUri", imageUriString)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }
    
    override fun getAttachmentAddedMessage(): String {
        return getString(R.string.attachment_saved)
    }
    
    private fun updateNoteViewSectionColors(backgroundColor: Int, textColor: Int) {
        tvDescription.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
        tvDescription.setTextColor(ContextCompat.getColor(this, textColor))
    }
    
    override fun goToBackScreen() {
        onBackPressed()
    }
    
    override fun setAttachment(imagePathUri: Uri) {
        // Hardware bitmaps are turned off so the loaded drawable is an ordinary software bitmap.
        // The zoom handler is only created once loading succeeds, so until then
        // imageMatrixTouchHandler is null. Double-tap zoom in and out are set to a factor of 0,
        // and the keyboard is then forced up so a note can be typed straight away.
        imgAttachment.load(imagePathUri) {
            allowHardware(false)
            placeholder(R.drawable.camera)
            target(onSuccess = { drawable ->
                imgAttachment.setImageDrawable(drawable)
                //set top image view on touch
                imageMatrixTouchHandler = ImageMatrixTouchHandler(this@AddAttachmentActivity)
                imageMatrixTouchHandler?.setDoubleTapZoomFactor(0F)
                imageMatrixTouchHandler?.setDoubleTapZoomOutFactor(0F)
                imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
                
                showKeyboard()
            })
        }
    }
    
    override fun showProgressDialog(isShow: Boolean) {
        // The presenter may request the loader before setUpInitialUi has created it, so
        // uninitialized calls are ignored.
        if (isProgressDialogInitialized()) {
            circularProgressDialog.showProgressDialog(isShow)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Balances the push done in setUpInitialUi, then hides any loader still showing so it does
        // not outlive the screen.
        CustomActivityStack.pop()
        if (isProgressDialogInitialized()) {
            circularProgressDialog.showProgressDialog(false)
        }
    }
    
    private fun getAndSetIntent() {
        intent.let {
            imageUriString = it.getStringExtra(EFConstants.ATTACHMENT_URI)
            // A missing ID falls back to 0, and a missing resident flag falls back to false.
            maintenanceRequestId = it.getIntExtra("maintenanceRequestId", 0)
            addAttachmentSource = it.getIntExtra("add_attachment_source", -1)
            isCreateWorkOrderHasResident =
                it.getBooleanExtra("isWorkOrderHasResident", false)
        }
    }
    
    override fun showAttachmentVisibleToResidentView(isShow: Boolean) {
        chkAttachmentVisibleToResident.visibility = isShow.visibleGone()
    }
    
    override fun getAttachmentVisibleToResidentValue(): Boolean {
        return chkAttachmentVisibleToResident.isChecked
    }
    
    override fun setVisibleToResidentValue(isChecked: Boolean) {
        chkAttachmentVisibleToResident.isChecked = isChecked
    }
    
    override fun isAttachmentVisibleToResidentViewIsVisible(): Boolean {
        // Reports the checkbox's real visibility, so the presenter can tell whether the resident
        // choice is shown to the user.
        return chkAttachmentVisibleToResident.visibility == View.VISIBLE
    }
    
    /**
     * Method which handle soft keyboard open action
     */
    private fun onKeyboardOpen() {
        updateNoteViewSectionColors(R.color.white, R.color.black)
        btnSave.visibility = View.VISIBLE
        
        // While typing, touches on the image close the keyboard instead of zooming.
        setPinchInOutEnable(false)
        
        tvDescription.isCursorVisible = true
        tvDescription.visibility = View.VISIBLE
        tvDescription.isClickable = true
        tvDescription.isFocusableInTouchMode = true
        // The field is made focusable here because onKeyboardClose turns focus off, and
        // requestFocus would fail otherwise.
        tvDescription.isFocusable = true
        // Places the cursor at the end of any existing note when it takes focus; later layout
        // passes leave the cursor where the user put it.
        if (!tvDescription.isFocused) tvDescription.setSelection(tvDescription.text?.length ?: 0)
        tvDescription.requestFocus()
    }
    
    /**
     * Method which handle soft keyboard close action
     */
    private fun onKeyboardClose() {
        // Closing the keyboard commits the typed note to the presenter. This feeds the menu title
        // and the visibility check below.
        if (isPresenterInitialized()) {
            presenter.setUserEnteredNote(tvDescription.text.toString().trim())
        }
        
        //invalidate option menu
        invalidateOptionsMenu()
        
        updateNoteViewSectionColors(R.color.black, R.color.white)
        btnSave.visibility = View.GONE
        
        setPinchInOutEnable(true)
        
        tvDescription.isCursorVisible = false
        if (isPresenterInitialized()) {
            // Once the keyboard is down, an empty note hides the field entirely; any text keeps it
            // visible.
            tvDescription.visibility = (presenter.getAttachmentNote().length > 0).visibleGone()
        }
        tvDescription.isClickable = false
        tvDescription.isFocusableInTouchMode = false
        tvDescription.isFocusable = false
        // Resets the caret to the start so the read-only note shows from its beginning.
        tvDescription.setSelection(0)
    }
    
    /**
     * Method which pinch in out for attachment image.
     */
    private fun setPinchInOutEnable(isEnable: Boolean) {
        if (isEnable) {
            // Restores the zoom handler. If the image has not loaded yet, the handler is null and
            // the image ends up with no touch listener.
            imgAttachment.setOnTouchListener(imageMatrixTouchHandler)
        } else {
            imgAttachment.setOnTouchListener { v, _ ->
                //close key board
                this.closeKeyBoard(currentFocus?.windowToken)
                
                v.performClick()
            }
        }
    }
    
    /**
     * Method which display keyboard
     */
    private fun showKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the soft input, so calling it while the keyboard is already up can hide it
        // instead of showing it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
    
    fun isPresenterInitialized(): Boolean {
        // Used by menu and dialog callbacks that may fire before onCreate has built the presenter.
        return ::presenter.isInitialized
    }
    
    private fun isProgressDialogInitialized(): Boolean {
        return ::circularProgressDialog.isInitialized
    }
}
