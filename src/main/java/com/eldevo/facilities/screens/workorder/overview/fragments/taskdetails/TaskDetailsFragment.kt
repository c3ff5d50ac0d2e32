/*
 * Shows one work order's task details: assignee, action, description, labor, subtasks, notes,
 * materials and attachments. It is the passive view for a presenter. onViewCreated reads the work
 * order id and read-only flag from the arguments, builds the presenter and asks it to fetch the
 * work order. The presenter then fills each expandable section through the set*, show* and notify*
 * callbacks. User actions go to the presenter, or start other screens with numeric request codes
 * that onActivityResult routes back. Adapters and the note view are lateinit and exist only after
 * their section setter has run, so their notify and reset callbacks must come after that setter.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.MediaPermissionsBaseFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.MaterialAdapter
import com.eldevo.facilities.adapters.NewWorkOrderAttachmentAdapter
import com.eldevo.facilities.adapters.SubTaskAdapter
import com.eldevo.facilities.adapters.WorkOrderNoteAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.extensions.inflateLayout
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentActivity
import com.eldevo.facilities.screens.add_attachment.AddAttachmentSource
import com.eldevo.facilities.screens.createworkorder.addsubtask.AddSubTaskActivity
import com.eldevo.facilities.screens.labor.list.LaborListActivity
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsActivity
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFExpandableView
import com.eldevo.facilities.ui.bottomsheet.EFMaintenaceActionBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet
import com.eldevo.facilities.utils.KeyBoardUtil
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.copyTextToClipBoard
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.setTouchListener

import java.io.File

import kotlinx.android.synthetic.main.attachment_section_layout.view.*
import kotlinx.android.synthetic.main.fragment_task_details.*
import kotlinx.android.synthetic.main.item_add_note.view.*
import kotlinx.android.synthetic.main.item_add_subtask.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements the subtask, attachment, photo-dialog and property-sync callback interfaces, so
 * adapters, dialogs and the sync layer call straight into this fragment; the fragment then
 * forwards most events to the presenter.
 */
class TaskDetailsFragment : MediaPermissionsBaseFragment(), TaskDetailsContract.View, SubTaskAdapter.SubTaskEventListener,
    NewWorkOrderAttachmentAdapter.OnAttachmentSectionItemClickedListener,
    AddAPhotoDialog.OnAddAPhotoDialogClickListener, PropertySyncObserver {

    companion object {
        /**
         * The bundle should carry "maintenanceRequestId" and "workOrderReadOnlyMode", which
         * onViewCreated reads; missing keys fall back to 0 and false.
         */
        fun getInstance(bundle: Bundle) = TaskDetailsFragment().apply { arguments = bundle }
    }

    /**
     * Created in onViewCreated; because it is lateinit, any callback that reaches it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: TaskDetailsContract.Presenter
    private lateinit var materialAdapter: MaterialAdapter
    /**
     * When true, onViewCreated and the section setters hide or skip the add, assign and
     * subtask-creation controls.
     */
    internal var workOrderReadOnlyMode: Boolean = false
    /**
     * This one instance is handed to every SubTaskAdapter built in setSubTaskDetails, so all
     * subtask rows share it.
     */
    private val onAssignmentChangeListener = AssignmentChangeListener(this)
    /**
     * Built in setAttachmentSection; the attachment add, delete and update callbacks check
     * isInitialized first, but notifyAttachmentAdapter does not.
     */
    internal lateinit var newWorkOrderAttachmentAdapter: NewWorkOrderAttachmentAdapter
    /**
     * Inflated in setNoteDetails; the keyboard listener guards with isInitialized, while
     * resetAddNoteView and the resident-checkbox setters assume it already exists.
     */
    private lateinit var noteDetailsView: View
    private lateinit var workOrderNoteAdapter: WorkOrderNoteAdapter
    internal lateinit var subTaskAdapter: SubTaskAdapter
    /**
     * Stays 0 when there are no arguments, and is then passed as-is to the presenter and to every
     * intent built here.
     */
    private var maintenanceRequestId: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get the param passed to the fragment
        val bundle = arguments
        bundle?.let {
            // Bundle.getInt and getBoolean return 0 and false for absent keys, so a bare bundle
            // gives an editable view of id 0.
            maintenanceRequestId = it.getInt("maintenanceRequestId")
            workOrderReadOnlyMode = it.getBoolean("workOrderReadOnlyMode")
        }

        // Must be assigned before any listener below runs, since each of them calls the presenter.
        presenter =
            TaskDetailsPresenterImpl(this, maintenanceRequestId, workOrderReadOnlyMode, TaskDetailsRepository())
        // Starts the load whose results come back through the view callbacks further down.
        presenter.fetchWorkOrder()
        parentLayout.setTouchListener()
        scrollView.setTouchListener()

        activity?.let {
            // When the soft keyboard hides, focus is cleared from the note editor, but only once
            // setNoteDetails has inflated it; without the guard, reading the lateinit view would
            // throw.
            KeyBoardUtil.addKeyboardToggleListener(it, object : KeyBoardUtil.SoftKeyboardToggleListener {
                override fun onToggleSoftKeyboard(isVisible: Boolean) {
                    if (!isVisible && ::noteDetailsView.isInitialized) {
                        noteDetailsView.etNote.unFocusViews()
                    }
                }
            })
        }

        // Assign To
        if (!workOrderReadOnlyMode) {
            // Only editable work orders get a tap handler here; in read-only mode the row does
            // nothing, and setAssignedUserName greys it out.
            groupAssignedToUser.setAllOnClickListener(View.OnClickListener { presenter.onAssignedToUserClick() })
        }

        // Action
        groupAction.setAllOnClickListener(View.OnClickListener { presenter.onActionClick() })

        // Labor
        laborLayout.setIsExpandable(false)
        // The labor section never expands; its header works as a button that opens the labor list
        // screen.
        laborLayout.setHeaderClickListener(object : EFExpandableView.HeaderClickListener {

            override fun onHeaderClick() {
                // Nothing opens unless the presenter has a property id; the time zone passed to
                // the labor screen is looked up for that same id.
                presenter.getPropertyId()?.let {
                    val timeZone = presenter.getTimeZone(it)
                    startActivity(
                        LaborListActivity.getIntent(
                            requireContext(),
                            maintenanceRequestId,
                            presenter.getPropertyId() ?: 0,
                            timeZone, presenter.getCompanyEmployeeId() ?: 0,
                            presenter.getWorkOrderCreatedOn()
                        )
                    )
                } ?: run {
                    // Leaves onHeaderClick without starting any activity when there is no property
                    // id.
                    return
                }
            }
        })
    }

    override fun setAssignedUserName(assignedUserName: String, isAssigned: Boolean) {
        // The passed name is shown only when isAssigned is true; otherwise the localized
        // unassigned label is shown, whatever the name holds.
        tvWorkOrderAssignedTo.text = if (isAssigned) assignedUserName else getString(R.string.unassigned)
        // Read-only mode tints both icons and the text to muted colours, to match the missing tap
        // handler.
        if (workOrderReadOnlyMode) {
            imgWorkOrderAssignTo.imageTintList =
                ContextCompat.getColorStateList(EFApplication.currentActivityContext, R.color.rhino)
            ivAssignedToUserArrow.imageTintList =
                ContextCompat.getColorStateList(EFApplication.currentActivityContext, R.color.rhino)
            tvWorkOrderAssignedTo.setTextColor(ContextCompat.getColor(EFApplication.instance, R.color.dark_gray))
        }
    }

    override fun hideLaborView(isHide: Boolean) {
        laborLayout.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    override fun setDescription(description: String) {
        tvDescription.text = description
        tvDescription.copyTextToClipBoard()
    }

    override fun showActionView(isShow: Boolean) {
        groupAction.visibility = isShow.visibleGone()
    }

    override fun setAction(actionName: String) {
        tvAction.text = actionName
    }

    override fun setActionColor(color: Int) {
        // The colour argument is a colour resource id, resolved against the current activity
        // context.
        ivAction.imageTintList = ContextCompat.getColorStateList(EFApplication.currentActivityContext, color)
    }

    /**
     * The online check runs when the user picks an action, not when the sheet opens. So going
     * offline while the sheet is open sends the change to the local database instead of the
     * server.
     */
    override fun showActionList(actionList: List<MaintenanceAction>) {
        val maintenanceActionBottomSheet =
            EFMaintenaceActionBottomSheet(actionList, object : EFMaintenaceActionBottomSheet.ActionListListener {
                override fun onActionSelected(action: MaintenanceAction) {
                    activity?.let {
                        if (it.checkInternetConnection()) {
                            presenter.updateActionToServer(action)
                        } else {
                            presenter.updateActionToLocalDatabase(action)
                        }
                    }
                }
            })

        activity?.let { maintenanceActionBottomSheet.show(it.supportFragmentManager, "ActionListBottomSheet") }
    }

    override fun setSubTaskTitle(title: String) {
        subTaskLayout.setTitle(title)
    }

    /**
     * Each call inflates a new subtask list view and adds it as a child of subTaskLayout.
     */
    override fun setSubTaskDetails(subTaskList: List<ModelWorkOrder>, isDeletePermissionAvailable: Boolean) {
        val view = View.inflate(activity, R.layout.item_add_subtask, null)
        val rvSubTask: RecyclerView = view.findViewById(R.id.rvSubTask)
        rvSubTask.layoutManager = LinearLayoutManager(context)
        // The parent work order is read straight from the DAO using this fragment's own id, and
        // given to the adapter along with the subtasks.
        val parentWorkOrder = WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
        // Delete rights for the rows come from this presenter permission check on the
        // "delete_work_orders_new" key.
        val isDeleteSubTaskPermissionAvailable = presenter.isDeletePermissionAvailable("delete_work_orders_new")
        // activity!! makes this throw if the fragment is no longer attached when the presenter
        // calls back.
        subTaskAdapter = SubTaskAdapter(
            activity!!,
            subTaskList,
            parentWorkOrder,
            this,
            workOrderReadOnlyMode,
            isDeleteSubTaskPermissionAvailable
        )
        rvSubTask.adapter = subTaskAdapter
        // Turns off the list's own nested scrolling, so it moves with the page's outer scroll
        // view.
        rvSubTask.isNestedScrollingEnabled = false
        subTaskAdapter.onAssignmentChangeListener = onAssignmentChangeListener
        subTaskLayout.addChildView(view)
        subTaskLayout.setHeaderClickListener(object : EFExpandableView.HeaderClickListener {
            override fun onHeaderClick() {
                activity?.let { it.closeKeyBoard(this@TaskDetailsFragment.view?.windowToken) }
            }
        })

        if (workOrderReadOnlyMode) {
            view.btnAddSubTask.visibility = View.GONE
        } else {
            // In editable mode the add button shows only when the presenter reports create-subtask
            // permission.
            view.btnAddSubTask.visibility = presenter.isCreateSubTaskPermissionAvailable().visibleGone()
            view.btnAddSubTask.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(activity, AddSubTaskActivity::class.java)
                    intent.putExtra("maintenanceRequestId", maintenanceRequestId)
                    intent.putExtra("propertyId", presenter.getPropertyId())
                    // Request code 12 comes back in onActivityResult, where a RESULT_OK reloads
                    // the subtasks and also refreshes the host's third tab.
                    startActivityForResult(intent, 12)
                }
            })
        }
    }

    /**
     * Asks for confirmation first; the confirm and cancel handling lives in
     * DeleteSubTaskButtonListener, which gets the dialog, this fragment and the subtask.
     */
    override fun deleteSubTask(modelWorkOrder: ModelWorkOrder) {
        context?.let { context ->
            val msg =
                EFApplication.currentActivityContext.resources.getString(R.string.delete_subtask_messege)
            val dialog = CustomNativeAlertDialog(
                context,
                message = msg
            )
            dialog.positiveNegativeBtnListener = DeleteSubTaskButtonListener(dialog, this, modelWorkOrder)
            dialog.showDialog()
        }
    }

    /**
     * Opens the subtask in a new overview screen with its own id and read-only flag, carrying over
     * the dashboard sort option. Request 11 reloads the subtask list when it returns RESULT_OK.
     */
    override fun onSubTaskClick(maintenanceRequestId: Int, workOrderReadOnlyMode: Boolean, position: Int) {
        val intent = Intent(
            EFApplication.instance,
            WorkOrderOverViewActivity::class.java
        )
        intent.putExtra("maintenanceRequestId", maintenanceRequestId)
        intent.putExtra("workOrderReadOnlyMode", workOrderReadOnlyMode)
        intent.putExtra("sort_mode_dashboard", WorkOrderOverViewActivity.sortingOption)
        startActivityForResult(intent, 11)
    }

    override fun updateSubTaskStatus(modelWorkOrder: ModelWorkOrder) {
        // The presenter decides what a status change means for this subtask; it may call back into
        // showStatusBottomSheet.
        presenter.checkDefaultStatusFor(modelWorkOrder)
    }

    override fun setNoteTitle(title: String) {
        notesLayout.setTitle(title)
    }

    /**
     * Assigns noteDetailsView; until this runs, the keyboard listener skips its work, and
     * resetAddNoteView or the checkbox setters would throw.
     */
    override fun setNoteDetails(noteList: List<ModelWorkOrderNote>) {
        noteDetailsView = View.inflate(activity, R.layout.item_add_note, null)
        val rvNotes: RecyclerView = noteDetailsView.findViewById(R.id.rvNotes)
        rvNotes.layoutManager = LinearLayoutManager(context)
        workOrderNoteAdapter = WorkOrderNoteAdapter(activity, noteList)
        rvNotes.adapter = workOrderNoteAdapter
        noteDetailsView.btnSave.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    val noteText: Editable? =
                        noteDetailsView.etNote.findViewById<EFCustomEditText>(R.id.etComment).text
                    // Blank or whitespace-only text is never saved; for example, "   " trims to
                    // empty and the tap does nothing. The online state is read at tap time and
                    // passed to the presenter.
                    if (noteText != null && noteText.trim().isNotEmpty()) {
                        noteDetailsView.etNote.unFocusViews()

                        presenter.saveNote(
                            activity!!.checkInternetConnection(),
                            noteText.toString(),
                            noteDetailsView.cbVisibleToResident.isChecked
                        )
                    }
                }
            })
        // The presenter decides whether the visible-to-resident checkbox shows, and replies
        // through showAddNoteVisibleToResidentView.
        presenter.showAddNoteVisibleToResidentView()

        // When the editor loses focus, its inner views are unfocused and the keyboard is hidden
        // for the view that lost focus.
        noteDetailsView.etNote.findViewById<EFCustomEditText>(R.id.etComment).setOnFocusChangeListener { view, isFocused ->
            if (!isFocused) {
                noteDetailsView.etNote.unFocusViews()
               activity?.let { it.closeKeyBoard(view.windowToken) }
            }
        }

        noteDetailsView.etNote.findViewById<EFCustomEditText>(R.id.etComment).addTextChangedListener(object : TextWatcher {

            // Keeps the save button's tint in step with the save rule: blank after trimming gives
            // the inactive loblolly tint, any other text gives red.
            override fun afterTextChanged(editable: Editable?) {
                context?.let { context ->
                    if (editable?.trim().isNullOrEmpty()) {
                        noteDetailsView.btnSave.backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.loblolly)
                    } else {
                        noteDetailsView.btnSave.backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.red)
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        noteDetailsView.parentLayoutAddNote.setTouchListener()
        notesLayout.setHeaderClickListener(object : EFExpandableView.HeaderClickListener {
            override fun onHeaderClick() {
                activity?.let { it.closeKeyBoard(view?.windowToken) }
            }
        })
        notesLayout.addChildView(noteDetailsView)

        // Runs after the editor setup and hides both the add-note group and the checkbox, so a
        // read-only work order shows notes without any input.
        if (workOrderReadOnlyMode) {
            noteDetailsView.groupAddNote.visibility = View.GONE
            noteDetailsView.cbVisibleToResident.visibility = View.GONE
        }
    }

    /**
     * The workOrderReadOnlyMode parameter shadows the field, so this section follows the value the
     * presenter passes in.
     */
    override fun setMaterialsDetails(
        materials: List<ModelWorkOrdersMaterial>,
        workOrderReadOnlyMode: Boolean,
        propertyTimeZone: String
    ) {
        val view = View.inflate(activity, R.layout.expandable_material_item, null)
        val rvMaterial: RecyclerView = view.findViewById(R.id.rvMaterials)
        rvMaterial.layoutManager = LinearLayoutManager(context)
        materialAdapter = MaterialAdapter(
            materials,
            workOrderReadOnlyMode,
            propertyTimeZone,
            { materialToEdit ->
                val intent = Intent(
                    activity,
                    AddEditMaterialActivity::class.java
                )
                // The edit path sends the same extras as the add path, plus isEdit and the
                // material itself; both use request 108, which reloads the host screen.
                intent.putExtra("isEdit", true)
                intent.putExtra("propertyId", presenter.getPropertyId())
                intent.putExtra("material", materialToEdit)
                intent.putExtra("maintenanceRequestId", maintenanceRequestId)
                startActivityForResult(intent, 108)
            })
        rvMaterial.adapter = materialAdapter
        materialLayout.addChildView(view)
        val btnAddMaterials =
            materialLayout.findViewById<EFBorderLessButton>(R.id.btnAddMaterials)
        // Visible only with an attached activity, a connection at the moment this runs, and an
        // editable work order. Connectivity is not checked again later, so the button keeps this
        // state until the section is rebuilt.
        btnAddMaterials.visibility = (
            (activity != null &&
                    activity!!.checkInternetConnection()) && !workOrderReadOnlyMode
        ).visibleGone()
        btnAddMaterials.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    activity,
                    AddEditMaterialActivity::class.java
                ) //New Activity for Add Material
                intent.putExtra("propertyId", presenter.getPropertyId())
                intent.putExtra("maintenanceRequestId", maintenanceRequestId)
                startActivityForResult(intent, 108)
            }
        })
        materialLayout.setHeaderClickListener(object : EFExpandableView.HeaderClickListener {
            override fun onHeaderClick() {
                activity?.let { it.closeKeyBoard(this@TaskDetailsFragment.view?.windowToken) }
            }
        })
    }

    /**
     * Informational alert whose single neutral button only dismisses it; unlike showNativeAlert,
     * it never finishes the activity.
     */
    fun showNativeAlertDialogForAssign(message: String) {
        context?.let {
            val dialog = CustomNativeAlertDialog(it, message = message)
            dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    dialog.dismiss()
                }
            }
            dialog.showDialog()
        }
    }

    /**
     * A null message shows nothing. With isExit true, the host activity finishes once the user
     * dismisses the alert.
     */
    public override fun showNativeAlert(message: String?, isExit: Boolean) {
        context?.let {
            message?.let { message ->
                val dialog = CustomNativeAlertDialog(it, message = message)
                dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                    override fun onNeutralButtonClick() {
                        dialog.dismiss()
                        if (isExit) {
                            activity?.finish()
                        }
                    }
                }
                dialog.showDialog()
            }
        }
    }

    public override fun showProgressDialog() {
        (activity as WorkOrderOverViewActivity).circularProgressDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    public override fun dismissProgressDialog() {
        (activity as WorkOrderOverViewActivity).circularProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    public override fun notifySubTaskData() {
        // Needs setSubTaskDetails to have run first, because subTaskAdapter is lateinit.
        subTaskAdapter.notifyDataSetChanged()
    }

    public override fun refreshMyTasks() {
        // Posts a plain string on the default EventBus; this fragment's own onEvent matches it and
        // reloads its subtask list.
        EventBus.getDefault().post("SUBTASK_DELETED")
    }

    public override fun notifyNoteData() {
        // Needs setNoteDetails to have run first, because workOrderNoteAdapter is lateinit.
        workOrderNoteAdapter.notifyDataSetChanged()
    }

    /**
     * Restores the add-note area after a save: empty text, no focus, checkbox visibility asked
     * from the presenter again, and the inactive save tint. context!! requires the fragment to be
     * attached.
     */
    public override fun resetAddNoteView() {
        noteDetailsView.etNote.findViewById<EFCustomEditText>(R.id.etComment).setText("")
        noteDetailsView.etNote.unFocusViews()
        presenter.showAddNoteVisibleToResidentView()

        noteDetailsView.btnSave.backgroundTintList =
            ContextCompat.getColorStateList(context!!, R.color.loblolly)
    }

    public override fun showViewParentLayout() {
        // The group starts hidden; only this call shows it and routes taps on the parent link to
        // the presenter.
        groupSubTask.visibility = View.VISIBLE
        tvViewParent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onViewParentClick()
            }
        })
    }

    public override fun setParentWorkOrderProblemName(problemName: String) {
        tvProblemName.text = problemName
    }

    /**
     * Finishes the host activity, so the screen below it in the back stack comes back.
     */
    public override fun openParentWorkOrder() {
        activity?.finish()
    }

    public override fun hideSubTaskSection() {
        subTaskLayout.visibility = View.GONE
    }

    public override fun hideMaterialSection() {
        materialLayout.visibility = View.GONE
    }

    override fun setAttachmentSection(attachments: ArrayList<ModelAttachment>) {
        val attachmentSectionView = activity.inflateLayout(R.layout.attachment_section_layout)
        // Attachment tiles are laid out three per row.
        attachmentSectionView.rvAttachments.layoutManager = GridLayoutManager(context, 3)

        val attachmentItemClickListener = this
        newWorkOrderAttachmentAdapter = NewWorkOrderAttachmentAdapter(
            activity as BaseActivity,
            attachments,
            workOrderReadOnlyMode,
            attachmentItemClickListener
        )

        attachmentSectionView.rvAttachments.adapter = newWorkOrderAttachmentAdapter
        attachmentsLayout.setHeaderClickListener(object : EFExpandableView.HeaderClickListener {
            override fun onHeaderClick() {
                activity?.let {
                    it.closeKeyBoard(view?.windowToken)
                }
            }
        })

        attachmentsLayout.addChildView(attachmentSectionView)
    }

    override fun onAttachmentAdded() {
        // Callbacks that arrive before setAttachmentSection are ignored, not thrown on.
        if (::newWorkOrderAttachmentAdapter.isInitialized) {
            newWorkOrderAttachmentAdapter.reloadAttachments(presenter.getAllAttachments(workOrderReadOnlyMode))
            // The count shown is the adapter's item count minus one; for example, an adapter
            // holding 4 items gives a title count of 3.
            setAttachmentCount(newWorkOrderAttachmentAdapter.itemCount - 1)
        }
    }

    override fun deleteAttachmentAt(position: Int) {
        if (::newWorkOrderAttachmentAdapter.isInitialized) {
            newWorkOrderAttachmentAdapter.deleteAttachmentAt(position)
            setAttachmentCount(newWorkOrderAttachmentAdapter.itemCount - 1)
        }
    }

    override fun onAttachmentUpdated(position: Int, modelAttachment: ModelAttachment) {
        if (::newWorkOrderAttachmentAdapter.isInitialized) {
            newWorkOrderAttachmentAdapter.updateAttachmentAt(position, modelAttachment)
            setAttachmentCount(newWorkOrderAttachmentAdapter.itemCount - 1)
        }
    }

    override fun onAddAPhotoClicked() {
        // The dialog's gallery and camera choices come back through onGalleryClicked and
        // onCameraClicked.
        AddAPhotoDialog(activity as BaseActivity, this@TaskDetailsFragment).show()
    }

    override fun onAttachmentClicked(position: Int, workOrderReadOnlyMode: Boolean, attachment: ModelAttachment) {
        val intent = Intent(EFApplication.currentActivityContext, AttachmentDetailsActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("workOrderReadOnlyMode", workOrderReadOnlyMode)
        intent.putExtra("attachments", attachment)
        // Request 101: result code 102 leads to a delete and result code 101 to an update, both
        // handled in onActivityResult.
        startActivityForResult(intent, 101)
    }

    override fun setAttachmentCount(count: Int) {
        // The safe call skips the title update when the synthetic layout lookup returns null.
        attachmentsLayout?.let { view ->
            val title = String.format(getString(R.string.attachments), count)
            view.setTitle(title)
        }
    }

    override fun removeAttachmentsSectionRightIcon() {
        attachmentsLayout?.removeRightIcon()
    }

    public override fun notifyMaterialsAdapter() {
        materialAdapter.notifyDataSetChanged()
    }

    public override fun setMaterialsCount(count: Int) {
        // Fills the count into the localized materials title, in the same way as the attachment
        // title.
        val title = String.format(getString(R.string.materials_unknown), count)
        materialLayout.setTitle(title)
    }

    public override fun showMaterialView(isVisible: Boolean) {
        materialLayout.visibility = isVisible.visibleGone()
    }

    /**
     * Routes results by request code; every code handled here comes from a startActivityForResult
     * or picker call in this class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // fileUri was set in onPermissionGranted before the camera opened. It is
                    // forwarded to the add-attachment screen under request 103, then cleared so a
                    // later result cannot reuse it.
                    fileUri?.let { uri ->
                        val intent = Intent(activity, AddAttachmentActivity::class.java)
                        intent.putExtra("add_attachment_source", AddAttachmentSource.WORK_ORDER_OVERVIEW.value)
                        intent.putExtra("attachmentUri", uri.toString())
                        intent.putExtra("maintenanceRequestId", maintenanceRequestId)
                        startActivityForResult(intent, 103)
                        fileUri = null
                    }
                }
            }
            101 -> {
                data?.let {
                    // Result code 102 passes the returned position to the presenter as a delete;
                    // 101 passes the edited attachment and its position as an update. Any other
                    // code is ignored, and -1 is used when no position was returned.
                    if (resultCode == 102) {
                        val position = it.getIntExtra("position", -1)
                        presenter.onAttachmentDeleted(position)
                    } else if (resultCode == 101) {
                        // The cast throws if the result has no "attachments" parcelable.
                        val modelAttachment = it.getParcelableExtra<ModelAttachment>("attachments") as ModelAttachment
                        val adapterPosition = it.getIntExtra("position", -1)
                        presenter.onAttachmentUpdated(adapterPosition, modelAttachment)
                    }
                }
            }

            103 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A RESULT_OK without the attachment extra makes this cast throw. The current
                    // connection state decides how the presenter stores the new attachment.
                    val modelAttachment = data.getParcelableExtra<ModelAttachment>("attachments") as ModelAttachment
                    val attachmentUriString: String = data.getStringExtra("attachmentUri")
                    presenter.onAttachmentAdded(attachmentUriString, modelAttachment, isOnline())
                }
            }
            30 -> {
                // Paths returned by the gallery picker. A null or empty array does nothing, and
                // the result code is not checked.
                val selectedImagesPath: Array<String>? = data?.extras?.getStringArray("images")
                if (selectedImagesPath != null && selectedImagesPath.isNotEmpty()) {
                    val selectedImagePathUris: MutableList<Uri> = mutableListOf()
                    selectedImagesPath.forEach {
                        val file = File(it)
                        // Each path becomes a file Uri; for example, three selected images give
                        // three Uris sent in one presenter call.
                        selectedImagePathUris.add(file.toUri())
                    }
                    activity?.let {
                        if (selectedImagePathUris.isNotEmpty()) {
                            presenter.saveAttachmentsFromGallery(
                                it.checkInternetConnection(),
                                maintenanceRequestId, selectedImagePathUris
                            )
                        }
                    }
                }
            }

            // A returning subtask detail screen (11) or a new subtask (12) reloads the subtask
            // list on RESULT_OK; only 12 also refreshes the host's third tab.
            12, 11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.refreshSubTaskList()
                    if (requestCode == 12) {
                        (activity as WorkOrderOverViewActivity).refreshThirdTab()
                    }
                }
            }
            // The whole host screen reloads after the material editor closes, whatever its result
            // code.
            108 -> {
                (activity as WorkOrderOverViewActivity).reloadScreen()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun showToast(message: String) {
        // activity!! makes this throw when the fragment is detached.
        Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Value 1 opens the gallery picker for up to 10 images, with results under request 30. Value 2
     * opens the camera, with results under request 2. Any other value does nothing.
     */
    override fun onPermissionGranted(permission: Int) {
        if (permission == 1) {
            GalleryPicker()
                .limit(10)
                .requestCode(30)
                .withFragment(this).show()
        } else if (permission == 2) {
            val captureImageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val imageFile = context?.let { it.getOutputMediaFile(1) }
            fileUri = context?.let {
                // With a context but no output file, this throws NullPointerException. With no
                // context at all, the lambda is skipped and fileUri becomes null.
                it.getOutputMediaFileUri(imageFile ?: throw NullPointerException())
            }
            // The camera writes the photo to this Uri; onActivityResult reads the same field back
            // for request 2.
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(captureImageIntent, 2)
        }
    }

    override fun onGalleryClicked() {
        launchGalleryWithPermissionIfNotAvailable()
    }

    override fun onCameraClicked() {
        launchCameraWithPermissionIfNotAvailable()
    }

    override fun refresh() {
        // Called from the property sync side; it re-runs the presenter's data setup, which drives
        // the section callbacks again.
        presenter.setData()
    }

    override fun notifyAttachmentAdapter() {
        newWorkOrderAttachmentAdapter.notifyDataSetChanged()
        // Besides redrawing the grid, it notifies the observers registered on the overview
        // activity, so other tabs can see attachment changes.
        WorkOrderOverViewActivity.notifyAttachmentObservers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // EventBus throws when a subscriber registers twice, so registration is skipped if this
        // fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters before notifying the presenter, so no EventBus event reaches a fragment
        // whose presenter has been detached.
        EventBus.getDefault().unregister(this)
        presenter.onDetach()
    }

    /**
     * Subscribes to every event type on the default bus and runs in the poster's thread by
     * default; only the exact string "SUBTASK_DELETED" causes a reload.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event == "SUBTASK_DELETED") {
            presenter.refreshSubTaskList()
        }
    }

    override fun showAddNoteVisibleToResidentView(isShow: Boolean) {
        noteDetailsView.cbVisibleToResident.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setDefaultVisibleToResidentValue(defaultValue: Boolean) {
        noteDetailsView.cbVisibleToResident.isChecked = defaultValue
    }

    override fun isOnline(): Boolean {
        // Returns false when the fragment has no activity.
        return activity?.let { it.checkInternetConnection() } == true
    }

    override fun showStatusBottomSheet(modelWorkOrder: ModelWorkOrder, statusShowOption: EFStatusBottomSheet.StatusShowType) {
        val statusBottomSheet = EFStatusBottomSheet()
        val bundle = Bundle()
        // The sheet gets the work order's property id, or 0 when it has no property, plus the show
        // type chosen by the presenter.
        bundle.putInt("PropertyId", modelWorkOrder.modelProperty?.propertyId ?: 0)
        bundle.putSerializable("statusShowType", statusShowOption)
        statusBottomSheet.arguments = bundle
        statusBottomSheet.onSelectedItemListener = 
        object : EFStatusBottomSheet.OnSelectedItemListener {

                override fun onItemSelected(pickerItem: ModelWorkOrderStatus) {
                    // The chosen status is applied to the work order passed into this call, which
                    // may be a subtask rather than this screen's work order.
                    pickerItem?.let { presenter.updateStatusFor(modelWorkOrder, it) }
                }
            }
        activity?.let { currentActivity ->
            currentActivity.supportFragmentManager?.let { fragmentManager ->
                statusBottomSheet.show(fragmentManager, "Update Status")
            }

        }
    }

    override fun removeNoteSectionRightIconInReadOnlyMode(count: Int) {
        // The section's right icon is removed only when the count is zero; any other count leaves
        // it in place.
        if (count == 0) {
            notesLayout.removeRightIcon()
        }
    }

    override fun removeSubTaskSectionRightIconInReadOnlyMode(count: Int) {
        if (count == 0) {
            subTaskLayout.removeRightIcon()
        }
    }

    override fun removeMaterialsSectionRightIconInReadOnlyMode(count: Int) {
        if (count == 0)
            materialLayout.removeRightIcon()
    }

    // called on assigned user click and show list of assigned user for selection
    override fun showAssignedToUserList(
        workOrder: ModelWorkOrder,
        assignedToUser: ModelAssignedToUser?,
        property: ModelProperty?
    ) {
        activity?.let {
            val efAssignToBottomSheet = EFNewAssignToBottomSheet(assignedToUser, property, true)
            // The selection listener gets the activity, this fragment, the current assignee, the
            // property and the work order, so it can apply and report the change itself.
            efAssignToBottomSheet.onAssignmentSelectionListener = AssignedToUserSelectionListener(it, this, assignedToUser, property, workOrder)
            efAssignToBottomSheet.show(it.supportFragmentManager, "")
        }
    }

    override fun setSubTasksSectionExpandable(isExpandable: Boolean) {
        // Each of these four setters passes the presenter's decision straight to its section view.
        subTaskLayout.setIsExpandable(isExpandable)
    }

    override fun setAttachmentSectionExpandable(isExpandable: Boolean) {
        attachmentsLayout.setIsExpandable(isExpandable)
    }

    override fun setNotesSectionExpandable(isExpandable: Boolean) {
        notesLayout.setIsExpandable(isExpandable)
    }

    override fun setMaterialsSectionExpandable(isExpandable: Boolean) {
        materialLayout.setIsExpandable(isExpandable)
    }

    interface OnAssignResult {
        fun onFailed()
        fun onSuccess()
    }

    interface OnAssignmentChangedListener {
        /**
         * position is the row that changed; pickerItem may be null, and workOrder is the item the
         * change belongs to.
         */
        fun onAssignmentChange(position: Int, pickerItem: ModelAssignedToUser?, workOrder: ModelWorkOrder)
    }
}
