/*
 * Runs a contact screen that sends either an email or an SMS about one maintenance request. The
 * mode and request id arrive as intent extras, and initializeViewBinding reads them to build one
 * of two layouts. Text watchers recolour the send button as the fields change, and the send button
 * hands the field values to ContactViewModel, whose callback hides the loader and shows a result
 * alert. In email mode, attachments flow from viewModel.liveAttachments into a grid. Photos come
 * back through onActivityResult: request 30 brings gallery paths and request 2 brings a camera
 * capture written to fileUri, while 101 is an attachment-details screen that can ask for a delete.
 */
package com.eldevo.facilities.screens.contact

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.NewWorkOrderAttachmentAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFCustomNote
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri
import com.eldevo.facilities.utils.getTextFromResourceId
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

/**
 * The value must match the literal key used by getIntent and initializeViewBinding, so a change
 * here has to be repeated there.
 */
const val CONTACT_IS_EMAIL = "isEmailMode"
const val CONTACT_PARAM_MAINTAIN_REQ_ID = "maintenanceRequestId"

@AndroidEntryPoint
class ContactActivity : Hilt_ContactActivity() {
    companion object {

        /**
         * Email mode is the default, which matches the default of true used when the extra is read
         * back.
         */
        fun getIntent(
            ctx: Context,
            maintenanceRequestId: Int,
            isEmailMode: Boolean = true
        ): Intent {
            return Intent(ctx, ContactActivity::class.java
            ).putExtra(
                "maintenanceRequestId",
                maintenanceRequestId
            ).putExtra("isEmailMode", isEmailMode)
        }
    }

    /**
     * The view model is scoped to this activity, so it outlives configuration changes while the
     * views are rebuilt.
     */
    private val viewModel by viewModels<ContactViewModel>()

    /**
     * Created in setUp; showLoading checks isInitialized so that a call made before then does
     * nothing instead of throwing.
     */
    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * Stays 0 when the intent carries no request id, and it is sent to the server unchanged.
     */
    private var maintenanceRequestId: Int = 0

    private lateinit var newWorkOrderAttachmentAdapter: NewWorkOrderAttachmentAdapter

    /**
     * Holds the camera output target between onPermissionGranted(2) and the request-2 result. It
     * is saved with the instance state so it survives the activity being recreated while the
     * camera app is in front.
     */
    private var fileUri: Uri? = null

    /**
     * setUp runs before either mode is set up, so the loader exists before any send button can be
     * pressed.
     */
    override fun initializeViewBinding() {

        setContentView(R.layout.activity_contact_email_sms)

        maintenanceRequestId = intent.getIntExtra("maintenanceRequestId", 0)

        setUp()

        if (intent.getBooleanExtra("isEmailMode", true)) {
            setUpEmailView()
        } else {
            setUpSMSView()
        }
    }

    /**
     * Nothing is observed here; attachments are observed only in setUpEmailView, so SMS mode never
     * loads or shows them.
     */
    override fun observeViewModel() {}

    private fun setUp() {
        circularProgressDialog =
            EFCircularLoaderDialog(
                this,
                findViewById<RelativeLayout>(R.id.rootLayout),
                findViewById<View>(R.id.blurringView) as BlurringView,
                loaderType = EFConstants.LoaderType.RED
            )

        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }

    }

    private fun setUpEmailView() {

        (findViewById<EFCustomNote>(R.id.etSubject).textWatcher() as TextView).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    doEmailValidation()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )

        (findViewById<EFCustomNote>(R.id.etBody).textWatcher() as TextView).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    doEmailValidation()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )

        // Connectivity is checked first. If either field is invalid the click does nothing, and
        // the button tint is the only sign of that. A true status from the callback makes the
        // alert's button close the screen.
        findViewById<EFBorderLessButton>(R.id.btSend).setOnClickListener {
            if (this.checkInternetConnection()) {
                if (findViewById<EFCustomNote>(R.id.etSubject).isValid && findViewById<EFCustomNote>(R.id.etBody).isValid) {
                    showLoading(true)
                    viewModel.sendEmailToServer(
                        findViewById<EFCustomNote>(R.id.etSubject).value(),
                        findViewById<EFCustomNote>(R.id.etBody).value(),
                        findViewById<Switch>(R.id.swUserEmail).isChecked,
                        maintenanceRequestId
                    ) { message, status ->
                        showLoading(false)
                        showAlertScreen(
                            message,
                            isExit = status
                        )
                    }
                }
            } else {
                showAlertScreen(getTextFromResourceId(R.string.internet_error_message), false)
            }
        }

        // An empty list is skipped, so the grid is built only once there is at least one item.
        // Each non-empty emission builds a fresh adapter.
        viewModel.liveAttachments.observe(this, {

            if (it.isEmpty()) {
                return@observe
            }

            setAttachmentSection(it)

        })

        // Called after the observer is registered, so the first loaded list is delivered to it.
        viewModel.loadAttachments()
    }

    /**
     * The button turns red only when both subject and body are valid. For example, a valid subject
     * with an invalid body gives loblolly.
     */
    private fun doEmailValidation() {
        findViewById<EFBorderLessButton>(R.id.btSend).backgroundTintList =
            ContextCompat.getColorStateList(
                this,
                if (findViewById<EFCustomNote>(R.id.etSubject).isValid && findViewById<EFCustomNote>(R.id.etBody)
                        .isValid
                ) R.color.red else R.color.loblolly
            )
    }

    /**
     * The SMS version of the tint rule, which depends on the single message field.
     */
    private fun doSMSValidation() {
        findViewById<EFBorderLessButton>(R.id.btSend).backgroundTintList =
            ContextCompat.getColorStateList(
                this,
                if (findViewById<EFCustomNote>(R.id.etMessage).isValid) R.color.red else R.color.loblolly
            )
    }

    /**
     * Reuses the email layout: it retitles the screen, hides the email-only group and reveals the
     * message field, which is hidden unless this runs.
     */
    private fun setUpSMSView() {
        findViewById<EFTextView>(R.id.tvUnitAreaHistoryTitle).setText(R.string.create_message)
        findViewById<Group>(R.id.groupEmailSpecific).visibility = View.GONE
        findViewById<EFCustomNote>(R.id.etMessage).visibility = View.VISIBLE

        (findViewById<EFCustomNote>(R.id.etMessage).textWatcher() as TextView).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    doSMSValidation()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )

        // Same flow as the email send, except only the message text and request id go to the view
        // model.
        findViewById<EFBorderLessButton>(R.id.btSend).setOnClickListener {
            if (this.checkInternetConnection()) {
                if (findViewById<EFCustomNote>(R.id.etMessage).isValid) {
                    showLoading(true)
                    viewModel.sendSMSToServer(
                        findViewById<EFCustomNote>(R.id.etMessage).value(),
                        maintenanceRequestId
                    ) { message, status ->
                        showLoading(false)
                        showAlertScreen(
                            message,
                            isExit = status
                        )
                    }
                }
            } else {
                showAlertScreen(getTextFromResourceId(R.string.internet_error_message), false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This context is later used to build the attachment-details intent in
        // onAttachmentClicked.
        EFApplication.currentActivityContext = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("fileUri", fileUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        fileUri = savedInstanceState.getParcelable("fileUri")
    }

    /**
     * A null message falls back to the failed string. The button press is handled through
     * neutralBtnListener, which dismisses the dialog and finishes the activity only when isExit is
     * true.
     */
    fun showAlertScreen(message: String?, isExit: Boolean = false) {
        CustomNativeAlertDialog(
            this,
            message = message ?: getString(R.string.failed),
            positiveButtonTitle = getString(R.string.ok)
        ).apply {
            neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener { override fun onNeutralButtonClick() {
                dismissDialog()
                if (isExit) {
                    finish()
                }
            }}
            showDialog()
        }
    }

    /**
     * Silently does nothing if setUp has not yet created the loader.
     */
    fun showLoading(isShow: Boolean) {
        if (::circularProgressDialog.isInitialized) {
            if (isShow) {
                circularProgressDialog.show()
            } else {
                circularProgressDialog.dismiss()
            }
        }
    }

    /**
     * Lays the attachments out in three columns and replaces any earlier adapter, so the grid
     * always reflects the latest list passed in.
     */
    private fun setAttachmentSection(attachments: ArrayList<ModelAttachment>) {

        findViewById<RecyclerView>(R.id.rvAttachments).layoutManager = GridLayoutManager(this, 3)

        newWorkOrderAttachmentAdapter =
            NewWorkOrderAttachmentAdapter(this,
                attachments,
                false,
                object :
                    NewWorkOrderAttachmentAdapter.OnAttachmentSectionItemClickedListener {
                    // Offers gallery or camera. Each choice goes through a launcher that is
                    // expected to end in onPermissionGranted with code 1 or 2.
                    override fun onAddAPhotoClicked() {
                        AddAPhotoDialog(
                            this@ContactActivity,
                            object : AddAPhotoDialog.OnAddAPhotoDialogClickListener {
                                override fun onGalleryClicked() {
                                    launchGalleryWithPermissionIfNotAvailable()
                                }

                                override fun onCameraClicked() {
                                    launchCameraWithPermissionIfNotAvailable()
                                }
                            }
                        )
                            .show()
                    }

                    // The read-only flag received here is not forwarded; the details screen gets
                    // false for both workOrderReadOnlyMode and isNoteRequire.
                    override fun onAttachmentClicked(
                        position: Int,
                        workOrderReadOnlyMode: Boolean,
                        attachment: ModelAttachment
                    ) {
                        val intent =
                            Intent(
                                EFApplication.currentActivityContext,
                                AttachmentDetailsActivity::class.java
                            )
                        intent.putExtra("position", position)
                        intent.putExtra("workOrderReadOnlyMode", false)
                        intent.putExtra("isNoteRequire", false)
                        // Only the tapped attachment is passed, under the key "attachments",
                        // together with its position in the list.
                        intent.putExtra("attachments", attachment)

                        // 101: attachment details, may come back with a delete request
                        startActivityForResult(
                            intent,
                            101
                        )
                    }
                })

        findViewById<RecyclerView>(R.id.rvAttachments).adapter = newWorkOrderAttachmentAdapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // attachment details; result 102 asks to delete the attachment
            101 -> {
                // The returned position defaults to -1 when the extra is absent, and that value is
                // passed to the view model as is.
                if (resultCode == 102) {
                    intent?.let {
                        viewModel.deleteAttachmentUsingPosition(
                            it.getIntExtra("position", -1)
                        )
                    }
                }
            }
            // camera capture
            2 -> {
                // fileUri is cleared after use so that a later camera result cannot add the same
                // file twice. A cancelled capture leaves it set until the next capture overwrites
                // it.
                if (resultCode == RESULT_OK && fileUri != null) {
                    fileUri?.let {
                        viewModel.addAttachmentItemAsAddAPhoto(it)
                    }
                    fileUri = null
                }
            }
            // gallery picker
            30 -> {
                // The result code is not checked here; any non-empty "images" array is used. Each
                // path becomes a file Uri, so two paths produce two Uris in one save call.
                val images = intent?.extras?.getStringArray("images")
                if (!images.isNullOrEmpty()) {
                    val uris = ArrayList<Uri>()
                    images.forEach {
                        uris.add(Uri.fromFile(File(it)))
                    }
                    viewModel.saveAttachmentsFromGallery(uris)
                }
            }
            else -> {
                // Unhandled request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    override fun onPermissionGranted(permission: Int) {
        // 1 opens the gallery picker, 2 opens the camera
        if (permission == 1) {
            // The request code 30 must match the gallery branch of onActivityResult, and limit(10)
            // caps the selection at ten images.
            GalleryPicker()
                .limit(10)
                .requestCode(30)
                .withActivity(this)
                .show()
        } else if (permission == 2) {

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The !! on the next line throws NullPointerException if no output file can be made,
            // and that happens before the camera is started.
            val dir = this.getOutputMediaFile(1)
            fileUri = this.getOutputMediaFileUri(dir!!)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // Request code 2 must match the camera branch of onActivityResult, which reads fileUri
            // set just above.
            startActivityForResult(cameraIntent, 2)
        }
    }
}
