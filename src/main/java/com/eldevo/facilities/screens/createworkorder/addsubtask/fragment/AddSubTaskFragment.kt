/*
 * Drives the screen that builds a sub-task under a parent maintenance request: the fragment wires
 * its views to a presenter, forwards each tap to it, and draws whatever state the presenter pushes
 * back through the View contract. Picking a location, category, problem or priority opens
 * SearchActivity, and assigning an employee opens a bottom sheet; each choice is handed back to
 * the presenter. Attachments live in the attachment list of the presenter's sub-task work order,
 * which both the grid adapter and this fragment's result handling read and edit. Photos arrive
 * from the gallery, or from the camera by way of AddAttachmentActivity, after the base class
 * reports that the permission is granted.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.MediaPermissionsBaseFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.CreateWorkOrderAttachmentAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentSource
import com.eldevo.facilities.screens.createworkorder.createworkorderproblem.attachmentdetails.CreateWorkOrderAttachmentDetailsActivity
import com.eldevo.facilities.screens.search.SearchActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFCustomNote
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri

import java.io.File

/**
 * Implements the presenter's View plus the photo-dialog and attachment-grid listeners, so every
 * user path starts here and ends in a presenter call or a list change followed by a grid refresh.
 */
class AddSubTaskFragment : MediaPermissionsBaseFragment(),
    AddSubTaskFragmentContract.View,
    AddAPhotoDialog.OnAddAPhotoDialogClickListener,
    CreateWorkOrderAttachmentAdapter.OnAttachmentSectionItemClickedListener {

    /**
     * Assigned in onViewCreated only while an activity is attached; showLoadingDialog relies on it
     * being set by then.
     */
    lateinit var circularProgressDialog: EFCircularLoaderDialog
    /**
     * Built over the work order's attachment list; every add, replace or delete below edits that
     * list and then calls notifyDataSetChanged.
     */
    private lateinit var workOrderAttachmentAdapter: CreateWorkOrderAttachmentAdapter
    private lateinit var presenter: AddSubTaskFragmentContract.Presenter
    /**
     * Both ids stay 0 when the fragment has no arguments or the keys are absent, and the presenter
     * is built with them either way.
     */
    private var propertyId = 0
    private var parentMaintenanceRequestId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_subtask, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ids must be read before the presenter exists, because they are passed to its
        // constructor.
        val bundle = arguments
        bundle?.let {
            parentMaintenanceRequestId = it.getInt("parentMaintenanceRequestId", 0)
            propertyId = it.getInt("propertyId", 0)
        }
        // Created before the adapter, since the adapter is given the list owned by the presenter's
        // work order.
        presenter = AddSubTaskFragmentPresenterImpl(this, propertyId, parentMaintenanceRequestId, AddSubTaskRepositoryImpl())
        activity?.let {
            workOrderAttachmentAdapter = CreateWorkOrderAttachmentAdapter(it, presenter.getSubTaskWorkOrder().modelAttachments, this)
            // Throws if the layout has no blurringView, so the loader always has a view to blur
            // behind it.
            circularProgressDialog = EFCircularLoaderDialog(it, view.findViewById<RelativeLayout>(R.id.rootLayout), view.findViewById<BlurringView>(R.id.blurringView)?: throw TypeCastException("null cannot be cast to non-null type com.eldevo.facilities.ui.BlurringView"), EFConstants.LoaderType.RED)
        }

        // Uses the lateinit adapter, so the fragment must be attached to an activity by this point
        // or this read fails.
        requireView().findViewById<RecyclerView>(R.id.rvAttachment).adapter = workOrderAttachmentAdapter
        // Shows attachment thumbnails three per row.
        requireView().findViewById<RecyclerView>(R.id.rvAttachment).layoutManager = GridLayoutManager(activity,3)

        // Runs after the adapter is bound and hands the presenter a newly built, empty
        // ModelAttachment.
        presenter.setAttachmentData(ModelAttachment())

        requireView().findViewById<EFBorderLessButton>(R.id.btnCancelAddSubTask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Removes files the app itself wrote for attachments before the screen closes, so
                // a cancelled sub-task leaves none behind.
                presenter.deleteNativelyAddedAttachmentFromDevice()
                activity?.finish()
                activity?.setResult(Activity.RESULT_CANCELED)
            }
        })

        requireView().findViewById<EFBorderLessButton>(R.id.btnAddSubTask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               presenter.onAddSubTaskClick()
            }
        })

        requireView().findViewById<EFBorderedTextView>(R.id.txtLocation).setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                presenter.onLocationClick()
            }
        })

        requireView().findViewById<EFBorderedTextView>(R.id.txtCategory).setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                presenter.onCategoryClick()
            }
        })

        requireView().findViewById<EFBorderedTextView>(R.id.txtProblem).setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                presenter.onProblemClick()
            }
        })

        requireView().findViewById<EFBorderedTextView>(R.id.txtPriority).setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                presenter.onPriorityClick()
            }
        })

        requireView().findViewById<EFBorderedTextView>(R.id.txtAssignedToUser).setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                presenter.onAssignEmployeeClick()
            }
        })

        // Any touch on the scroll area hides the soft keyboard.
        requireView().findViewById<ScrollView>(R.id.svAddSubTask).setOnTouchListener { _, _ ->
            activity?.let {
                it.closeKeyBoard(requireView().findViewById<RelativeLayout>(R.id.rootLayout)?.windowToken)
            }
            // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
            // normally.
            return@setOnTouchListener false
        }
    }

    override fun showLocationViewOnScreen(isShow: Boolean) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtLocation).visibility = if(isShow) View.VISIBLE else View.GONE
    }

    /**
     * Acknowledging this alert closes the whole host activity, not just the dialog.
     */
    override fun showNativeAlertMessage(message: String) {
        activity?.let {
            val dialog = CustomNativeAlertDialog(it, message = message)
            dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    dialog.dismissDialog()
                    it.finish()
                }
            }
            dialog.showDialog()
        }
    }

    /**
     * Only the click colour changes here; the click listener stays attached, so the presenter
     * decides whether a tap does anything.
     */
    override fun setCategoryFieldEnable(isEnable: Boolean) {
        if(isEnable) {
            requireView().findViewById<EFBorderedTextView>(R.id.txtCategory).enableClickColor()
        }else {
            requireView().findViewById<EFBorderedTextView>(R.id.txtCategory).disableClickColor()
        }
    }

    override fun setProblemFieldEnable(isEnable: Boolean) {
        if(isEnable) {
            requireView().findViewById<EFBorderedTextView>(R.id.txtProblem).enableClickColor()
        }else {
            requireView().findViewById<EFBorderedTextView>(R.id.txtProblem).disableClickColor()
        }
    }

    /**
     * Toggles the mandatory-field icon and nothing else; the presenter decides when the field is
     * required.
     */
    override fun setPriorityFieldMandatory(isMandatory: Boolean) {
        if(isMandatory){
            requireView().findViewById<EFBorderedTextView>(R.id.txtPriority).setMandatoryFieldIcon()
        }else {
            requireView().findViewById<EFBorderedTextView>(R.id.txtPriority).removeMandatoryFieldIcon()
        }
    }

    override fun setAssignEmployeeFieldMandatory(isMandatory: Boolean) {
        if(isMandatory) {
            requireView().findViewById<EFBorderedTextView>(R.id.txtAssignedToUser).setMandatoryFieldIcon()
        }else {
            requireView().findViewById<EFBorderedTextView>(R.id.txtAssignedToUser).removeMandatoryFieldIcon()
        }
    }

    /**
     * The list goes out under "dataList" and the enum under "dataType", and the enum's category
     * number doubles as the request code that onActivityResult matches on return.
     */
    override fun showLocationsList(locationList: List<ModelWorkOrderLocation>?) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putParcelableArrayListExtra("dataList", ArrayList(locationList!!))
        intent.putExtra("dataType", EFConstants.SearchDataCategory.LOCATION)
        startActivityForResult(intent, EFConstants.SearchDataCategory.LOCATION.category)
    }

    override fun showCategoriesList(categoriesList: List<ModelWorkOrderCategory>?) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putParcelableArrayListExtra("dataList", categoriesList as ArrayList<ModelWorkOrderCategory>)
        intent.putExtra("dataType", EFConstants.SearchDataCategory.CATEGORY)
        startActivityForResult(intent, EFConstants.SearchDataCategory.CATEGORY.category)
    }

    override fun showProblemsList(problemsList: List<ModelWorkOrderProblem>?) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putParcelableArrayListExtra("dataList", problemsList as ArrayList<ModelWorkOrderProblem>)
        intent.putExtra("dataType", EFConstants.SearchDataCategory.PROBLEM)
        startActivityForResult(intent, EFConstants.SearchDataCategory.PROBLEM.category)
    }

    override fun showPriorityList(priorityList: List<ModelWorkOrderPriority>) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putParcelableArrayListExtra("dataList", priorityList as ArrayList<ModelWorkOrderPriority>)
        intent.putExtra("dataType", EFConstants.SearchDataCategory.PRIORITY)
        startActivityForResult(intent, EFConstants.SearchDataCategory.PRIORITY.category)
    }

    /**
     * When modelProperty is null nothing opens; otherwise a picked user reaches the presenter only
     * when the sheet returns a non-null one.
     */
    override fun showAssignEmployeeList(modelProperty: ModelProperty?) {
        modelProperty?.let {
            val bottomSheetFragment = EFNewAssignToBottomSheet(null, modelProperty, true)
            bottomSheetFragment.onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                    modelAssignedToUser?.let {
                        presenter.setAssignToEmployee(it)
                    }
                }
            }
            // Shown through the activity's fragment manager with an empty tag, so nothing appears
            // when the fragment is detached.
            activity?.let { bottomSheetFragment.show(it.supportFragmentManager, "") }
        }
    }

    override fun showSelectedLocation(locationName: String) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtLocation).setTextToView(locationName)
    }

    override fun showSelectedCategory(categoryName: String) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtCategory).setTextToView(categoryName)
    }

    override fun showSelectedProblem(problemName: String) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtProblem).setTextToView(problemName)
    }

    override fun showSelectedPriority(priorityName: String) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtPriority).setTextToView(priorityName)
    }

    override fun showSelectedAssignEmployee(assignToEmployeeName: String) {
        requireView().findViewById<EFBorderedTextView>(R.id.txtAssignedToUser).setTextToView(assignToEmployeeName)
    }

    /**
     * Both isEnabled and isClickable are switched, and the alpha gives a visible cue: 0.9 when
     * enabled, 0.3 when disabled.
     */
    override fun setAddSubTaskButtonEnabled(isEnable: Boolean) {
        requireView().findViewById<EFBorderLessButton>(R.id.btnAddSubTask).isEnabled = isEnable

        requireView().findViewById<EFBorderLessButton>(R.id.btnAddSubTask).isClickable = isEnable

        if(isEnable) {
            requireView().findViewById<EFBorderLessButton>(R.id.btnAddSubTask).alpha = 0.9f
        }else {
            requireView().findViewById<EFBorderLessButton>(R.id.btnAddSubTask).alpha = 0.3f
        }
    }

    /**
     * Routes each returning activity by request code: the four search categories, 30 for the
     * gallery picker, 106 for the camera, 103 for AddAttachmentActivity and 101 for the attachment
     * details screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Search results come back in a bundle under "Extras" with the chosen item under "object";
        // a cancel, missing data or a null item leaves the presenter unchanged.
        if (requestCode == EFConstants.SearchDataCategory.LOCATION.category) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val bundle = data.getBundleExtra("Extras")
                var selectedData: ModelWorkOrderLocation? = null
                if (bundle != null) {
                    selectedData = bundle.getParcelable("object")
                }
                if(selectedData != null) {
                    presenter.setSubTaskLocation(selectedData) //This method is set the value to the presenter
                    // Location and category get a second presenter call after the value is stored;
                    // problem and priority below are only stored.
                    presenter.userSelectsLocation(selectedData)
                }
            }
        } else if (requestCode == EFConstants.SearchDataCategory.CATEGORY.category) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val bundle = data.getBundleExtra("Extras")
                var selectedData: ModelWorkOrderCategory? = null
                if (bundle != null) {
                    selectedData = bundle.getParcelable("object")
                }
                if(selectedData != null) {
                    presenter.setSubTaskCategory(selectedData) //This method is set the value to the presenter
                    presenter.userSelectsCategory(selectedData)
                }
            }
        }else if (requestCode == EFConstants.SearchDataCategory.PROBLEM.category) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val bundle = data.getBundleExtra("Extras")
                // Unlike location and category, this branch unwraps the bundle with !!, so a
                // result without "Extras" throws here.
                val selectedData = bundle!!.getParcelable<ModelWorkOrderProblem>("object")
                presenter.setSubTaskProblem(selectedData) //This method is set the value to the presenter
            }
        }else if (requestCode == EFConstants.SearchDataCategory.PRIORITY.category) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val bundle = data.getBundleExtra("Extras")
                val selectedData = bundle!!.getParcelable<ModelWorkOrderPriority>("object")
                presenter.setSubTaskPriority(selectedData) //This method is set the value to the presenter
            }
        } else if (requestCode == 30) {
            var imagesPath: Array<String>? = null
            if (data != null) {
                val bundle = data.extras
                if(bundle != null) {
                    imagesPath = bundle.getStringArray("images")
                }
            }
            if(!imagesPath.isNullOrEmpty()){
                val attachmentsList = ArrayList<Uri>()
                // Each path becomes a file Uri; for example two picked images give a list of two
                // Uris, handed over together with the current work order.
                for(image in imagesPath) {
                    attachmentsList.add(Uri.fromFile(File(image)))
                }
                presenter.saveAttachmentsFromGallery(attachmentsList, presenter.getSubTaskWorkOrder())
            }
        } else if (requestCode == 106) {
            // fileUri is kept in the saved state, so it survives a recreation while the camera is
            // open. If it is null when the photo comes back, the photo is not forwarded.
            if (resultCode == Activity.RESULT_OK && fileUri != null) {
                // The captured photo is not added straight away but sent to AddAttachmentActivity,
                // whose result returns under code 103.
                val intent = Intent(activity, AddAttachmentActivity::class.java)
                intent.putExtra("add_attachment_source", AddAttachmentSource.CREATE_WORK_ORDER_AND_ADD_SUB.value)
                intent.putExtra("attachmentUri", fileUri.toString())
                startActivityForResult(intent, 103)
                // Cleared once forwarded, so a later camera result cannot resend the same file.
                fileUri = null
            }
        } else if(requestCode == 103) {
            // Only result code 104 carries a finished attachment; it is appended at the end of the
            // grid, and a missing "attachments" extra throws.
            if (resultCode == 104) {
                val modelAttachment = data?.getParcelableExtra<ModelAttachment>("attachments")?:throw TypeCastException("null cannot be cast to non-null type com.eldevo.facilities.models.ModelAttachment")
                addAttachment(modelAttachment)
            }
        } else if(requestCode == 101) {
            // From the details screen, result 102 means delete the attachment at the returned
            // position, while result 101 means replace it with the edited attachment.
            if(resultCode == 102) {
                data?.let {
                    onAttachmentDelete(it.getIntExtra("position",-1))
                }

            }else if(resultCode == 101 && data != null) {
                val modelAttachment = data.getParcelableExtra<ModelAttachment>("attachments")?:throw TypeCastException("null cannot be cast to non-null type com.eldevo.facilities.models.ModelAttachment")
                // Defaults to -1 when "position" is absent; the edited attachment overwrites the
                // slot the details screen was opened for.
                val position = data.getIntExtra("position",-1)
                presenter.getSubTaskWorkOrder().modelAttachments[position] = modelAttachment
                workOrderAttachmentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Appends to the shared work-order list and redraws the whole grid rather than one item.
     */
    override fun addAttachment(modelAttachment: ModelAttachment) {
        presenter.getSubTaskWorkOrder().modelAttachments.add(modelAttachment)
        workOrderAttachmentAdapter.notifyDataSetChanged()
    }

    /**
     * Removes by index from the same list the adapter draws, so the position must be one the grid
     * currently shows.
     */
    override fun onAttachmentDelete(attachmentPosition: Int) {
        presenter.getSubTaskWorkOrder().modelAttachments.removeAt(attachmentPosition)
        workOrderAttachmentAdapter.notifyDataSetChanged()
    }

    override fun showLoadingDialog(isLoading: Boolean) {
        if(isLoading){
            circularProgressDialog.show()
        }else {
            circularProgressDialog.dismiss()
        }
    }

    /**
     * Nothing is shown for a null message and the activity stays open; otherwise acknowledging it
     * returns RESULT_OK with an empty intent and closes the activity.
     */
    override fun showMessageDialog(message: String?, maintenanceRequestId: Int) {
        activity?.let {
            if (message != null) {
                val dialog = CustomNativeAlertDialog(it, message = message)
                dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                    override fun onNeutralButtonClick() {
                        dialog.dismissDialog()
                        val intent = Intent()
                        it.setResult(Activity.RESULT_OK, intent)
                        it.finish()
                    }
                }
                dialog.showDialog()
            }
        }
    }

    override fun getProblemDescriptionFromView(): String {
        // The description is the text of the edit field nested inside the note view, read as a
        // plain string at the moment the presenter asks.
        return requireView().findViewById<EFCustomNote>(R.id.etDescription).findViewById<EFCustomEditText>(R.id.etComment).text.toString()
    }

    override fun onAddAPhotoClicked() {
        // The cast requires the host activity to be a BaseActivity; the dialog reports camera or
        // gallery back through onCameraClicked and onGalleryClicked.
        AddAPhotoDialog(activity as BaseActivity, this).show()
    }

    override fun onAttachmentClicked(position: Int, attachment: ModelAttachment) {
        // Built from EFApplication.currentActivityContext rather than this fragment's activity,
        // and the result still comes back here under request code 101.
        val intent = Intent(EFApplication.currentActivityContext, CreateWorkOrderAttachmentDetailsActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("attachments", attachment)
        startActivityForResult(intent, 101)
    }

    override fun onCameraClicked() {
        launchCameraWithPermissionIfNotAvailable()
    }

    override fun onGalleryClicked() {
        launchGalleryWithPermissionIfNotAvailable()
    }

    /**
     * Pops one entry from CustomActivityStack every time the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        CustomActivityStack.pop()
    }

    /**
     * Not an override, so the host must call it; it only deletes natively added attachment files
     * and leaves closing the screen to the caller.
     */
    fun onBackPressed() {
        presenter.deleteNativelyAddedAttachmentFromDevice()
    }

    /**
     * Permission 1 opens the gallery picker and permission 2 the camera; any other value is
     * ignored.
     */
    override fun onPermissionGranted(permission: Int) {
        if (permission == 1) {
            // At most 10 images can be picked, and they come back under request code 30 through
            // this fragment.
            GalleryPicker()
                .limit(10)
                .requestCode(30)
                .withFragment(this).show()
        } else if (permission == 2) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The output file is created and its Uri stored in fileUri before launch, so the 106
            // branch can pass the same Uri on to AddAttachmentActivity.
            val mediaFile = context?.getOutputMediaFile(1)
            fileUri = context?.getOutputMediaFileUri(mediaFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(takePictureIntent, 106)
        }
    }
}
