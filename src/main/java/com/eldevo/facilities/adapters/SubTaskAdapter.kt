/*
 * Binds a list of sub-tasks (ModelWorkOrder items) of a parent work order to swipeable rows in a
 * RecyclerView. When the parent work order has a property, construction loads that property's time
 * zone, the user's close and reopen permissions, and the property's status counts. Every bind then
 * reads these fields to build each row. Each row shows the title, a description, a styled
 * priority/status/type/id line, a date and the assignee. It also gets a tap target for details, a
 * status circle and a swipe-to-delete action. Items with a maintenanceRequestId of 0 show a
 * shimmer in place of data. Row actions go out through SubTaskEventListener and
 * onAssignmentChangeListener.
 */
package com.eldevo.facilities.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.extensions.isEmpty
import com.eldevo.facilities.extensions.isNotEmpty
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.TaskDetailsFragment
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.TextViewRoundCornerSpan
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.SwipeRevealLayout
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.getPriorityColor
import com.eldevo.facilities.utils.getProblemName
import com.eldevo.facilities.utils.getRequestTypeTitle
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.locationName
import com.eldevo.facilities.utils.setAllEnabled
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.setTouchListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.list_item_subtask.view.*

class SubTaskAdapter(
    private var activity: FragmentActivity,
    private var subTasksList: List<ModelWorkOrder>?,
    private var parentWorkOrder: ModelWorkOrder?,
    private var subTaskEventListener: SubTaskEventListener,
    private var workOrderReadOnlyMode: Boolean,
    private val isDeletePermissionAvailable: Boolean = false
) : RecyclerView.Adapter<SubTaskAdapter.ViewHolder>() {

    // Assigned only when the parent work order has a property. Without it the rows show no date.
    private var currentPropertyTimeZone: String? = null
    // Set from outside the adapter; while it is null, picking a different assignee in the bottom
    // sheet has no effect beyond closing the sheet.
    var onAssignmentChangeListener: TaskDetailsFragment.OnAssignmentChangedListener? = null

    private var isSinglePropertyAssignedToUser = Prefs.getBoolean("isSinglePropertyAssigned", true)
    private var isUserHavingPermissionToCloseWorkOrder = false
    private var isUserHavingPermissionToReopenSubTask = false
    // Filled once in fetchAllPermissions. Both counts stay 0 when the parent has no property, and
    // setCompleteIncompleteIcon reads them to decide whether the status circle is usable.
    private var allOpenOrSuspendedStatusCount: Long = 0
    private var allCompletedStatusCount: Long = 0

    // Runs once per adapter. Permissions and status counts are not reloaded later, so a new
    // adapter is needed to pick up changes. With no parent property, both permission flags stay
    // false and the time zone stays null.
    init {
        //fetching the property timezone
        parentWorkOrder?.modelProperty?.let {
            currentPropertyTimeZone = PropertyTimeZoneDao.fetchPropertyTimeZoneFor(it.propertyId)
            //fetching the subtask permissions and status counts for the user
            fetchAllPermissions(it.propertyId)
        }
    }

    // Inflates against the parent with attachToRoot false, so the RecyclerView gets correct layout
    // params and attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_subtask, parent, false)
        return ViewHolder(itemView)
    }

    // The list must be non-null whenever the RecyclerView asks for the count; the !! throws a
    // NullPointerException otherwise.
    override fun getItemCount() = subTasksList!!.size

    // Views are recycled, so every visibility and state that some rows change has to be set again
    // on each bind. That is why the data branch re-shows groups and the status circle that a
    // placeholder or cancelled row may have hidden.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        subTasksList?.get(position)?.let { modelWorkOrder ->
            if (modelWorkOrder.maintenanceRequestId == 0) {
                //showing shimmer view for sub-task title
                holder.shimmerView.startShimmer()
                // Placeholder rows (id 0) show only the shimmer; the data, overlay and assign
                // groups are hidden so they can't be tapped.
                holder.shimmerView.visibility = View.VISIBLE
                holder.groupData.visibility = View.GONE
                holder.viewOverLay.visibility = View.GONE
                holder.groupAssignUser.visibility = View.GONE
            } else {
                // Only stops the shimmer when it is running, for holders that showed a placeholder
                // before being recycled into a data row.
                holder.shimmerView.takeIf { it.isShimmerStarted }?.stopShimmer()
                holder.shimmerView.visibility = View.GONE
                holder.groupData.visibility = View.VISIBLE
                holder.viewOverLay.visibility = View.VISIBLE
                holder.groupAssignUser.visibility = View.VISIBLE
                holder.tvBuildingName.visibility = View.GONE
                // Resets the circle to visible before setCompleteIncompleteIcon, which may hide it
                // again for cancelled or non-closable sub-tasks.
                holder.showCircleUpdateStatus(true)

                holder.parentLayout.setPadding(0, 0, 0, 8)

                //setting location and problem name in Title
                holder.tvProblemTitle.text = StringBuilder().append(modelWorkOrder.modelWorkOrderLocation.locationName()?.capitalize()?.plus(", ").orEmpty()).append(modelWorkOrder.getProblemName()?.capitalize()).toString()
                // capitalize only uppercases the first character, e.g. "water leak" becomes "Water
                // leak".
                holder.tvDescription.text = modelWorkOrder.problemDescription.capitalize()

                //setting the 'COMPLETED'/'INCOMPLETE' icon here
                holder.setCompleteIncompleteIcon(
                    modelWorkOrder,
                    isUserHavingPermissionToCloseWorkOrder,
                    isUserHavingPermissionToReopenSubTask,
                    allOpenOrSuspendedStatusCount,
                    allCompletedStatusCount
                )

                //now fetching the date from task and setting it to view
                holder.tvCreatedOnDate.text = modelWorkOrder.getSortedDate(WorkOrderOverViewActivity.sortingOption, currentPropertyTimeZone)

                //getting priority and setting the color around it and changing the colors
                val priorityName = modelWorkOrder.modelWorkOrderPriority?.priorityName?.capitalize()?.let { SpannableString(it) }
                // A missing status gives an empty span, so the text then starts with a dot.
                val statusName = SpannableString(modelWorkOrder.modelWorkOrderStatus?.statusName?.capitalize().orEmpty())

                //Work order type and id
                val workOrderTypeName = modelWorkOrder.getRequestTypeTitle()?.capitalize()
                // workOrderTypeName may be null here.
                val workOrderTypeSpan = SpannableString(workOrderTypeName)
                val workOrderID = modelWorkOrder.maintenanceRequestId
                // Scales the 10-unit padding by the font density, e.g. a scaledDensity of 2.0
                // gives 20 pixels inside the priority badge.
                val mDensity = activity.resources.displayMetrics.scaledDensity
                var padding = 10f

                padding *= mDensity
                //setting priority name
                priorityName?.setSpan(
                    TextViewRoundCornerSpan(activity, modelWorkOrder.getPriorityColor(), Color.WHITE, padding),
                    0, priorityName.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The badge span and the bold-italic span both cover the whole priority text, from
                // 0 to its length.
                priorityName?.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, priorityName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // applying new font
                statusName.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, statusName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Status, type and id each get the same italic typeface span, so only the priority
                // is set apart by its badge.
                workOrderTypeSpan.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, workOrderTypeSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                //adding a spannable for id
                val workOrderIDSpan = SpannableString(workOrderID.toString())
                workOrderIDSpan.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, workOrderIDSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                //adding all these span in a spannable string builder
                val spannableStringBuilder = SpannableStringBuilder()
                // The text reads priority, status, type and then id, with a dot between each; a
                // sub-task without priority starts at the status.
                priorityName?.let { spannableStringBuilder.append(it).append(getDot()) }
                // With priority "High", status "Open", type "Service" and id 1234, the builder
                // holds High, dot, Open, dot, Service, dot, 1234.
                spannableStringBuilder.append(statusName).append(getDot())
                    .append(workOrderTypeSpan).append(getDot())
                    .append(workOrderIDSpan)

                //priority/status/type/id
                holder.tvPriorityWithStatus.minLines = 2
                holder.tvPriorityWithStatus.maxLines = 2
                holder.tvPriorityWithStatus.text = spannableStringBuilder

                holder.tvUnassigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
                // An assigned user shows nameFull passed through ifEmptyThenDoubleDash; no user
                // shows the "unassigned" string.
                holder.tvUnassigned.text = if (modelWorkOrder.modelAssignedToUser != null) modelWorkOrder.modelAssignedToUser?.nameFull?.ifEmptyThenDoubleDash() else activity.getString(R.string.unassigned)
                //opening the assign-to bottom sheet
                holder.groupAssignUser.setAllOnClickListener(object : SingleClickListener() {
                    // SingleClickListener is used here instead of a plain listener, so rapid taps
                    // are meant to open only one bottom sheet.
                    override fun onSingleClick(v: View?) {
                        val assignToUserBottomSheet = EFNewAssignToBottomSheet(
                            modelWorkOrder.modelAssignedToUser, modelWorkOrder.modelProperty, true
                        )
                        assignToUserBottomSheet.onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                            // The callback fires only when the assignee id changes. Choosing the
                            // same user, or nobody when already unassigned (null equals null),
                            // does nothing.
                            override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                                //checking if old and new assignedToUserId are same or not
                                if (modelWorkOrder.modelAssignedToUser?.assignedToUserId != modelAssignedToUser?.assignedToUserId) {
                                    // Passes the position captured at bind time together with the
                                    // model, so the receiver can update this row.
                                    onAssignmentChangeListener?.onAssignmentChange(position, modelAssignedToUser, modelWorkOrder)
                                }
                            }
                        }
                        assignToUserBottomSheet.show(activity.supportFragmentManager, "")
                        AnalyticsUtils.addAnalyticsEvent(EFEventName.Subtask_Assign_To_Updated.event, AnalyticsUtils.logEventParams(EFEventCategories.WORK_ORDER_TAB.category, EFEventActions.Assign_To_Updated.action))
                    }
                })
                //open task details onClick
                holder.viewOverLay.setAllOnClickListener(View.OnClickListener {
                    // Passes the read-only flag on, so the task details open in the same mode as
                    // the list.
                    subTaskEventListener.onSubTaskClick(modelWorkOrder.maintenanceRequestId, workOrderReadOnlyMode, position)
                })
                // Rebinds the status-circle click to this row's model, replacing the listener from
                // the previous bind of the holder.
                holder.setCircleStatusUpdateClick(modelWorkOrder, subTaskEventListener)

                // The open or closed state lives on the model, not the view, so a recycled holder
                // shows the state of the sub-task it now displays.
                if (modelWorkOrder.isAssignedOpened) {
                    holder.swipeLayout.open(false)
                } else {
                    holder.swipeLayout.close(false)
                }
                // remembering the open/closed swipe state per sub-task
                holder.swipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
                    // Together with onClosed, this keeps isAssignedOpened in step with user
                    // swipes, which the next bind reads back.
                    override fun onOpened(view: SwipeRevealLayout) {
                        modelWorkOrder.isAssignedOpened = true
                    }

                    override fun onClosed(view: SwipeRevealLayout) {
                        modelWorkOrder.isAssignedOpened = false
                    }

                    override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) { /*not used*/
                    }
                })

                //deleting is allowed only with delete permission and outside read-only mode
                if (isDeletePermissionAvailable && !workOrderReadOnlyMode) {
                    // Drag is unlocked only together with a delete handler, so a row can be swiped
                    // open only when deleting is allowed.
                    holder.swipeLayout.setLockDrag(false)
                    holder.rlDelete.setOnClickListener {
                        subTaskEventListener.deleteSubTask(modelWorkOrder)
                    }
                } else {
                    // Locking the drag keeps the row from being swiped open to the delete action.
                    holder.swipeLayout.setLockDrag(true)
                    holder.rlDelete.visibility = View.GONE
                }

                // In read-only mode the assign group and the status circle are disabled. The
                // assignee text, user icon and dropdown arrow are tinted regent gray with SRC_IN,
                // so the drawables take that color.
                if (workOrderReadOnlyMode) {
                    holder.groupAssignUser.setAllEnabled(false)
                    holder.setEnabledCircleUpdate(false)
                    holder.tvUnassigned.setTextColor(ContextCompat.getColor(EFApplication.currentActivityContext, R.color.regent_gray))
                    holder.ivUser.setColorFilter(ContextCompat.getColor(EFApplication.currentActivityContext, R.color.regent_gray), PorterDuff.Mode.SRC_IN)
                    // compoundDrawables has four slots (start, top, end, bottom) and empty ones
                    // are null, hence the safe call.
                    holder.tvUnassigned.compoundDrawables.forEach {
                        it?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(holder.tvUnassigned.context, R.color.regent_gray), PorterDuff.Mode.SRC_IN)
                    }
                }
            }
            // Runs for placeholder and data rows alike.
            holder.parentLayout.setTouchListener()
        }
    }

    // A flag is set to true only when the permission value equals exactly 1. The flags are never
    // set back to false, so this is meant to run once, from init.
    private fun fetchAllPermissions(propertyId: Int) {
        //Permission for CLOSE WORK ORDER
        if (UserPermissionDao.fetchPermissionValueByNameForUser("close_work_orders_new", getLoggedInUserId()) == 1) {
            isUserHavingPermissionToCloseWorkOrder = true
        }
        //Permission for RE-OPEN SUB-TASK
        if (UserPermissionDao.fetchPermissionValueByNameForUser("edit_closed_work_orders_new", getLoggedInUserId()) == 1) {
            isUserHavingPermissionToReopenSubTask = true
        }
        //getting all the statuses which are available on this property of current subtask to make clicks on COMPLETE/INCOMPLETE enabled/disabled
        allOpenOrSuspendedStatusCount = WorkOrderStatusDao.fetchAllPublishedStatusWithoutCancelAndCompletedCount(propertyId)
        // Counts completed statuses. If none exist, an open sub-task has nothing to be completed
        // into and its circle is hidden.
        allCompletedStatusCount = WorkOrderStatusDao.fetchAllSortedAndPublishedCompletedStatusCount(propertyId)
    }

    // Each view is looked up once per holder, so binds don't repeat findViewById. The status
    // circle is instead reached through the synthetic imgCircleStatusUpdate property on each call.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shimmerView: ShimmerFrameLayout = itemView.findViewById(R.id.shimmerView)
        val tvBuildingName: EFTextView = itemView.findViewById(R.id.tvBuildingName)
        val tvProblemTitle: EFTextView = itemView.findViewById(R.id.tvProblemTitle)
        val tvDescription: EFTextView = itemView.findViewById(R.id.tvDescription)
        val tvPriorityWithStatus: EFTextView = itemView.findViewById(R.id.tvPriorityWithStatus)
        val tvCreatedOnDate: EFTextView = itemView.findViewById(R.id.tvCreatedOnDate)
        val tvUnassigned: EFTextView = itemView.findViewById(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById(R.id.ivUser)
        val groupAssignUser: Group = itemView.findViewById(R.id.groupAssignUser)
        val groupData: Group = itemView.findViewById(R.id.groupData)
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayout)
        val viewOverLay: Group = itemView.findViewById(R.id.groupOverlay)
        val rlDelete: LinearLayout = itemView.findViewById(R.id.rlDelete)
        val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipeLayout)

        /**
         * A disabled circle (see setEnabledCircleUpdate) does not deliver this click, so the
         * listener can stay attached on every row.
         */
        fun setCircleStatusUpdateClick(modelWorkOrder: ModelWorkOrder, subTaskEventListener: SubTaskEventListener) {
            itemView.imgCircleStatusUpdate.setOnClickListener {
                subTaskEventListener.updateSubTaskStatus(modelWorkOrder)
            }
        }

        /**
         * Checks run in order: completed, cancelled, then permission to close. Completed shows a
         * green checkmark and is enabled only when reopening is possible. Cancelled is always
         * hidden. Any other status shows the incomplete icon only when the user may close and
         * completed statuses exist; otherwise it is hidden.
         */
        fun setCompleteIncompleteIcon(
            modelWorkOrder: ModelWorkOrder,
            isUserHavingPermissionToCloseWorkOrder: Boolean,
            isUserHavingPermissionToReopenSubTask: Boolean,
            allOpenOrSuspendedStatusCount: Long,
            allCompletedStatusCount: Long
        ) {
            if (modelWorkOrder.modelWorkOrderStatus?.isStatusCompleted == true) {
                // The tint is applied to the drawable before it is set.
                itemView.imgCircleStatusUpdate.setImageDrawable(ContextCompat.getDrawable(itemView.imgCircleStatusUpdate.context, R.drawable.ic_checkmark)?.also {
                    DrawableCompat.setTint(it, ContextCompat.getColor(itemView.imgCircleStatusUpdate.context, R.color.green))
                })
                //if user is not having permission to re-open this subtask
                setEnabledCircleUpdate(
                    isUserHavingPermissionToReopenSubTask && (!isUserHavingPermissionToReopenSubTask || !allOpenOrSuspendedStatusCount.isEmpty())
                )
            } else if (modelWorkOrder.modelWorkOrderStatus?.isStatusCancelled == true) {
                showCircleUpdateStatus(false)
            } else if (isUserHavingPermissionToCloseWorkOrder && allCompletedStatusCount.isNotEmpty()) {
                itemView.imgCircleStatusUpdate.setImageDrawable(
                    ContextCompat.getDrawable(itemView.imgCircleStatusUpdate.context, R.drawable.ic_incomplete)
                )
                setEnabledCircleUpdate(true)
            } else {
                showCircleUpdateStatus(false)
            }
        }

        /**
         * Uses GONE rather than INVISIBLE, so the hidden circle takes no space in the layout.
         */
        fun showCircleUpdateStatus(isShow: Boolean) {
            itemView.imgCircleStatusUpdate.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        /**
         * A disabled circle stays visible but drops to 30% opacity, so it reads as inactive
         * without leaving the row.
         */
        fun setEnabledCircleUpdate(isEnable: Boolean) {
            itemView.imgCircleStatusUpdate.apply {
                isEnabled = isEnable
                alpha = if (isEnable) 1F else 0.3F
            }
        }
    }


    // Implemented by the screen that owns the list. The adapter calls it for row taps, delete taps
    // and status-circle taps, and never for placeholder rows, because their handlers are set only
    // in the data branch.
    interface SubTaskEventListener {
        fun onSubTaskClick(maintenanceRequestId: Int, workOrderReadOnlyMode: Boolean, position: Int)
        fun deleteSubTask(modelWorkOrder: ModelWorkOrder)
        fun updateSubTaskStatus(modelWorkOrder: ModelWorkOrder)

    }
}
