/*
 * Shows the problem tab of the create-work-order flow. It edits the work order owned by the
 * hosting CreateWorkOrderActivity, reached through createWorkOrderObject, so every field change
 * lands on that object. Clicks on the four picker fields go to the presenter. The show...OnList
 * methods open a SearchDialog over a sorted list and pass the pick to the presenter's set and
 * userSelected calls. Attachments live in the work order's modelAttachments list and are mirrored
 * in a three-column grid. Camera, gallery, detail and edit screens report back through
 * onActivityResult. parent is set in onCreateView and must be present before any call that reads
 * createWorkOrderObject.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.MediaPermissionsBaseFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.CreateWorkOrderAttachmentAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentSource
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderActivity
import com.eldevo.facilities.screens.createworkorder.createworkorderproblem.attachmentdetails.CreateWorkOrderAttachmentDetailsActivity
import com.eldevo.facilities.screens.searchDialog.SearchDialog
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.utils.EFConstants.SearchDataCategory
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri
import kotlinx.android.synthetic.main.fragment_create_work_order_problem.*
import java.io.File

/**
 * Intent extra key with the same text as the literal passed to the attachment screens launched
 * below.
 */
const val IS_WORK_ORDER_HAS_RESIDENT = "isWorkOrderHasResident"

class CreateWorkOrderProblemFragment : MediaPermissionsBaseFragment(), CreateWorkOrderProblemContract.View,
    CreateWorkOrderAttachmentAdapter.OnAttachmentSectionItemClickedListener, AddAPhotoDialog.OnAddAPhotoDialogClickListener {

    /**
     * Null until onViewCreated builds it, so each call goes through ?. and is skipped before then.
     */
    var presenter : CreateWorkOrderProblemContract.Presenter? = null
    /**
     * Built over the work order's modelAttachments list; each attachment change below edits that
     * list and then calls notifyDataSetChanged.
     */
    private lateinit var workOrderAttachmentAdapter : CreateWorkOrderAttachmentAdapter

    /**
     * Hosting activity. createWorkOrderObject and the forwarding show... calls depend on it, and
     * createWorkOrderObject throws while it is null.
     */
    var parent : CreateWorkOrderActivity? = null

    //This is used to add a New Work Order
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // The cast throws if the fragment is placed in any other activity.
        parent = activity as CreateWorkOrderActivity
        return inflater.inflate(R.layout.fragment_create_work_order_problem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter gets this view and a fresh repository, and is rebuilt each time the view
        // is created.
        presenter = CreateWorkOrderProblemPresenterImpl(this, CreateWorkOrderProblemRepositoryImpl())

        // activity!! requires the fragment to be attached. Reading createWorkOrderObject here
        // relies on parent having been set in onCreateView.
        workOrderAttachmentAdapter = CreateWorkOrderAttachmentAdapter(activity!!, createWorkOrderObject.modelAttachments, this)
        rvAttachment.adapter = workOrderAttachmentAdapter
        // Attachments are laid out three per row.
        rvAttachment.layoutManager = GridLayoutManager(context, 3)

        presenter?.setAttachmentData(ModelAttachment())

        events()

        etDescription.focusViews()
        //Cursor stays hidden until the description field is touched
        etDescription.findViewById<EFCustomEditText>(R.id.etComment).isCursorVisible = false
    }

    override fun scrollToTop() {
        svOutside.smoothScrollTo(0, 0)
    }

    override fun showNativeAlertMessage(message: String) {
        // Nothing is shown when the fragment is detached, since context is null then.
        context?.let {
            val dialog = CustomNativeAlertDialog(it, message = message)
            // The neutral button both closes the dialog and clears the property chosen on the
            // parent activity.
            dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    dialog.dismissDialog()
                    parent?.clearSelectedProperty()
                }
            }
            dialog.showDialog()
        }
    }

    override fun showUnitView(isShow: Boolean) {
        parent?.showUnitView(isShow)
    }

    override fun showPropertyView(isShow: Boolean) {
        parent?.showPropertyView(isShow)
    }

    override fun showAssignToUserView(isShow: Boolean) {
        parent?.showAssignToUserView(isShow)
    }

    /**
     * Wires the four picker fields to the presenter and sets up the description box's text, touch
     * and scroll handling; called once from onViewCreated.
     */
    private fun events(){

        txtLocation.setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener{
            override fun onBorderedTextViewClickListener() {
                presenter?.onLocationClick()
            }
        })

        txtProblem.setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener{
            override fun onBorderedTextViewClickListener() {
                presenter?.onProblemClick()
            }
        })

        txtCategory.setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener{
            override fun onBorderedTextViewClickListener() {
                presenter?.onCategoryClick()
            }
        })

        txtPriority.setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener{
            override fun onBorderedTextViewClickListener() {
                presenter?.onPriorityClick()
            }
        })


        etDescription.findViewById<EFCustomEditText>(R.id.etComment).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit copies the full description into the shared work order and asks the
            // parent activity to revalidate the form.
            override fun afterTextChanged(s: Editable?) {
                createWorkOrderObject.problemDescription = s?.toString()!!
                validation()
            }
        })


        // Touching the empty layout hides the keyboard. Returning false lets the touch carry on to
        // other handlers.
        llMainLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                activity?.let { it.closeKeyBoard(llMainLayout?.windowToken!!) }
                return false
            }
        })

        // ScrollingMovementMethod lets a long description scroll inside the field itself.
        etDescription.findViewById<EFCustomEditText>(R.id.etComment).movementMethod = ScrollingMovementMethod()
        etDescription.findViewById<EFCustomEditText>(R.id.etComment).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                etDescription.findViewById<EFCustomEditText>(R.id.etComment).isCursorVisible = true
                // Stops the outer ScrollView from taking the gesture so the text field can scroll
                // its own content. The outer view is then moved so the description box sits at the
                // top.
                etDescription.findViewById<EFCustomEditText>(R.id.etComment).parent.requestDisallowInterceptTouchEvent(true)
                svOutside.scrollTo(0, etDescription.top)
                showKeyboard(etDescription.findViewById<EFCustomEditText>(R.id.etComment))
                // Returning false leaves the edit text's normal touch handling, such as cursor
                // placement, in place.
                return false
            }
        })

    }

    /**
     * Focuses the field at once but shows the soft keyboard 200 ms later. The runnable quits if
     * the fragment has lost its activity by then.
     */
    private fun showKeyboard(editText: AppCompatEditText) {
        editText.requestFocus()

        editText.postDelayed(Runnable {
            val imm = (activity ?: return@Runnable).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.showSoftInput(editText, 0)
        }, 200)
    }

    override fun showLocationsOnList(locationList: List<ModelWorkOrderLocation>?) {
        // locationList must be non-null. capitalize upper-cases only the first character, so
        // "attic" sorts before "Boiler", while a plain sort would put "Boiler" first because 'B' <
        // 'a'.
        val list = locationList!!.sortedWith(compareBy{ it.locationName.capitalize() })

        SearchDialog(requireContext(),
            SearchDataCategory.LOCATION, inputDataList = list,
            sDialogCallBack = object : SearchDialog.SDialogCallBack {
                override fun onSelect(bundle: Bundle, dialog: Dialog) {
                    // The dialog returns its pick as a Parcelable under the key "object". A null
                    // pick still closes the dialog without changing anything.
                    val model = bundle.getParcelable<ModelWorkOrderLocation>("object")

                    if (model != null){
                        // setLocation runs before userSelectedLocation, the same order as the
                        // onActivityResult path.
                        presenter?.setLocation(model)
                        presenter?.userSelectedLocation(model)
                    }

                    dialog.dismiss()
                }
            }).show()
    }

    override fun showProblemOnList(problemList: List<ModelWorkOrderProblem>?) {
        val list = problemList!!.sortedWith(compareBy{ it.problemName.capitalize() })

        SearchDialog(requireContext(), SearchDataCategory.PROBLEM, inputDataList = list, sDialogCallBack = object : SearchDialog.SDialogCallBack {
            override fun onSelect(bundle: Bundle, dialog: Dialog) {
                val model = bundle.getParcelable<ModelWorkOrderProblem>("object")

                // Unlike location and category, a null problem is handed to the presenter as is.
                presenter?.setProblem(model)

                dialog.dismiss()
            }
        }).show()
    }

    override fun showCategoriesOnList(categoriesList: List<ModelWorkOrderCategory>?) {
        val list = categoriesList!!.sortedWith(compareBy{ it.categoryName.capitalize() })

        SearchDialog(requireContext(), SearchDataCategory.CATEGORY, inputDataList = list, sDialogCallBack = object : SearchDialog.SDialogCallBack {
            override fun onSelect(bundle: Bundle, dialog: Dialog) {
                val model = bundle.getParcelable<ModelWorkOrderCategory>("object")
                if (model != null){
                    presenter?.setCategory(model)
                    presenter?.userSelectedCategory(model)
                }

                dialog.dismiss()
            }
        }).show()
    }

    override fun showLocationOnView(locationName: String) {
        txtLocation.setTextToView(locationName)
    }

    override fun showCategoryOnView(categoryName: String) {
        txtCategory.setTextToView(categoryName)
    }

    override fun showProblemOnView(problemName: String) {
        txtProblem.setTextToView(problemName)
    }

    override fun showPriorityOnList(priorityList: List<ModelWorkOrderPriority>) {
        // The priority list is non-null by type, so no !! is needed here.
        val list = priorityList.sortedWith(compareBy{ it.priorityName.capitalize() })

        SearchDialog(requireContext(), SearchDataCategory.PRIORITY, inputDataList = list, sDialogCallBack = object : SearchDialog.SDialogCallBack {
            override fun onSelect(bundle: Bundle, dialog: Dialog) {
                // A null priority is passed through, as with problem.
                presenter?.setPriority(bundle.getParcelable<ModelWorkOrderPriority>("object"))

                dialog.dismiss()
            }
        }).show()
    }

    override fun showPriorityOnView(priorityName: String) {
        txtPriority.setTextToView(priorityName)
    }

    /**
     * Re-applies the location, category and problem already stored on the work order through the
     * presenter, then re-runs createWorkOrderFlow, so the tab is rebuilt from the stored
     * selections.
     */
    override fun refreshProblemTabAfterWorkOrderTypeChange() {
        // Location is made clickable again before its stored value is re-applied.
        txtLocation.enableClickColor()
        presenter?.setLocation(createWorkOrderObject.modelWorkOrderLocation)
        presenter?.setCategory(createWorkOrderObject.modelWorkOrderCategory)
        presenter?.setProblem(createWorkOrderObject.modelWorkOrderProblem)
        presenter?.createWorkOrderFlow()
    }

    /**
     * Fetched from the parent activity on every access and never cached here; throws if parent is
     * null.
     */
    override val createWorkOrderObject: ModelWorkOrder get() {
        return parent!!.getWorkOrder()
    }

    companion object{

        fun getInstance(): CreateWorkOrderProblemFragment {
            return CreateWorkOrderProblemFragment()
        }

    }

    /**
     * Handles results from the search screens, the gallery picker, the attachment add, detail and
     * edit screens, and the camera. Every branch but the camera needs non-null data. The camera
     * result is checked separately below because the capture is written to fileUri rather than
     * carried in data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null){

            // Search results arrive in a bundle extra named "Extras". Location and category also
            // run the userSelected step, while problem and priority are only set.
            if (requestCode == SearchDataCategory.LOCATION.category){
                if (resultCode == Activity.RESULT_OK){

                    val model = data.getBundleExtra("Extras")?.getParcelable<ModelWorkOrderLocation>("object")

                    if (model != null) {
                        presenter?.setLocation(model)
                        presenter?.userSelectedLocation(model)
                    }
                }
            } else if (requestCode == SearchDataCategory.CATEGORY.category){
                if (resultCode == Activity.RESULT_OK){
                    val model = data.getBundleExtra("Extras")?.getParcelable<ModelWorkOrderCategory>("object")
                    if (model != null) {
                        presenter?.setCategory(model)
                        presenter?.userSelectedCategory(model)
                    }
                }
            } else if (requestCode == SearchDataCategory.PROBLEM.category){
                if (resultCode == Activity.RESULT_OK){
                    // The "Extras" bundle must be present here, or the !! throws.
                    presenter?.setProblem(data.getBundleExtra("Extras")!!.getParcelable<ModelWorkOrderProblem>("object"))
                }
            } else if (requestCode == SearchDataCategory.PRIORITY.category){
                if (resultCode == Activity.RESULT_OK){
                    presenter?.setPriority(data.getBundleExtra("Extras")!!.getParcelable<ModelWorkOrderPriority>("object"))
                }
            } else if (requestCode == 30){
                    val extras = data.extras
                    // Each returned path string becomes a file Uri; a missing or empty array adds
                    // nothing.
                    val imagesArray = extras?.getStringArray("images")
                    if (!imagesArray.isNullOrEmpty()) {
                        val uriList = ArrayList<Uri>()
                        imagesArray.forEach {
                            uriList.add(Uri.fromFile(File(it)))
                        }
                        presenter?.saveAttachmentsFromGallery(uriList, createWorkOrderObject)
                    }
            } else if (requestCode == 103 && resultCode == 104){
                val model   : ModelAttachment = data.getParcelableExtra("attachments")!!
                addAttachment(model)
            } else if (requestCode == 101){
                if (resultCode == 102){
                    onAttachmentDelete(data.getIntExtra("position", -1))
                } else if (resultCode == 101) {
                    val model: ModelAttachment = data.getParcelableExtra("attachments")!!
                    onEditAttachment(data.getIntExtra("position", -1), model)
                }
            }
        }

        // 106 is the camera request from onPermissionGranted. The captured file goes to
        // AddAttachmentActivity, whose answer comes back as 103/104 above. fileUri is then cleared
        // so a later result cannot reuse it.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK && fileUri != null){
            val intent = Intent(activity, AddAttachmentActivity::class.java)
            intent.putExtra("attachmentUri", fileUri.toString())
            // Falls back to false when the presenter is not yet built.
            intent.putExtra("isWorkOrderHasResident", presenter?.isWorkOrderHasResident() ?: false)
            intent.putExtra("add_attachment_source", AddAttachmentSource.CREATE_WORK_ORDER_AND_ADD_SUB.value)
            startActivityForResult(intent, 103)
            fileUri = null
        }
    }

    override fun enableCategoryClick() {
        txtCategory.enableClickColor()
    }

    override fun disableCategoryClick() {
        txtCategory.disableClickColor()
    }

    override fun enableProblemClick() {
        txtProblem.enableClickColor()
    }

    override fun disableProblemClick() {
        txtProblem.disableClickColor()
    }

    /**
     * Validation is owned by the parent activity; this only forwards.
     */
    override fun validation() {
        parent?.validate()
    }

    /**
     * Each of the three attachment edits changes the work order's list and then redraws the whole
     * grid.
     */
    override fun addAttachment(modelAttachment: ModelAttachment) {
        createWorkOrderObject.modelAttachments.add(modelAttachment)
        workOrderAttachmentAdapter.notifyDataSetChanged()
    }

    override fun onAttachmentDelete(attachmentPosition: Int) {
        // attachmentPosition must be a valid index into the list.
        createWorkOrderObject.modelAttachments.removeAt(attachmentPosition)
        workOrderAttachmentAdapter.notifyDataSetChanged()
    }

    override fun onEditAttachment(attachmentPosition: Int, attachment: ModelAttachment) {
        createWorkOrderObject.modelAttachments[attachmentPosition] = attachment
        workOrderAttachmentAdapter.notifyDataSetChanged()
    }

    override fun removeRequiredIconToPriorityField() {
        txtPriority.removeMandatoryFieldIcon()
    }

    override fun showLocationViewOnScreen(isShow: Boolean) {
        // GONE removes the field from the layout rather than leaving a blank gap.
        txtLocation.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    ////////////////////////////////////////////////  ATTACHMENT SCREEN CALLBACKS ////////////////////////////////////////////////
    override fun onAddAPhotoClicked() {
        // The dialog answers through onCameraClicked and onGalleryClicked below.
        AddAPhotoDialog(activity as BaseActivity, this).show()
    }

    override fun onAttachmentClicked(position: Int, attachment: ModelAttachment) {
        // Started from the application's current activity context, which AddSubTaskActivity, for
        // one, sets in onResume. The result still returns here because startActivityForResult is
        // called on the fragment.
        val intent = Intent(EFApplication.currentActivityContext, CreateWorkOrderAttachmentDetailsActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("isWorkOrderHasResident", presenter?.isWorkOrderHasResident() )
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
     * Permission 1 opens the gallery picker for up to 10 images with request code 30; permission 2
     * starts the camera.
     */
    override fun onPermissionGranted(permission: Int) {

        if (permission == 1) {
            GalleryPicker().limit(10).requestCode(30).withFragment(this).show()

        } else if(permission == 2){
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes to a new media file whose Uri is kept in fileUri for the 106
            // result. A null context leaves fileUri null, and the result branch then skips it.
            val outputMediaFile = context?.let { it.getOutputMediaFile(1) }
            val outputFileUri = context?.let { it.getOutputMediaFileUri(outputMediaFile!!) }
            fileUri = outputFileUri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(intent, 106)
        }
    }
    //////////////////////////////////////////////// END ////////////////////////////////////////////////


    fun reInitActivity(activity: CreateWorkOrderActivity){
        // Only fills parent while it is still null; an existing parent is kept even if a different
        // activity is passed.
        if (parent == null){
            parent = activity
        }
    }
}
