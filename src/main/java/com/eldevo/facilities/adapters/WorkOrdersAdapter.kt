/*
 * Binds a list of ModelWorkOrder items into RecyclerView cards and turns card taps into
 * reassignment or navigation. A row whose maintenanceRequestId is 0 is drawn as a shimmering
 * placeholder; any other row gets its title, building, priority, hazard icon, assignee and a date
 * formatted in the property's time zone. Tapping the assignee area of an open work order shows a
 * picker, and a changed choice is passed to onAssignmentChangeListener. Tapping the card starts
 * the overview screen for result. The sort option set through setSortingOption decides both the
 * date shown and the sort mode sent to that screen.
 */
package com.eldevo.facilities.adapters

import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.getProblemName
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.getWorkOrderPriorityLabel
import com.eldevo.facilities.utils.locationName
import com.eldevo.facilities.utils.propertyBuildingUnitLocationName
import com.eldevo.facilities.utils.setAllOnClickListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.pixplicity.easyprefs.library.Prefs

class WorkOrdersAdapter(
        private var activity: FragmentActivity,
        private var workOrdersList: ArrayList<ModelWorkOrder>
) : RecyclerView.Adapter<WorkOrdersAdapter.ViewHolder>() {
    /**
     * Fetched once when the adapter is built. Each bind looks up the work order's property id
     * here, and a missing entry leaves the date empty.
     */
    private val currentPropertyTimeZones = PropertyTimeZoneDao.fetchPropertyTimeZones()
    /**
     * Called only when the picked assignee id differs from the current one. It receives the
     * adapter position captured when the row was bound.
     */
    var onAssignmentChangeListener: WorkOrdersFragment.OnAssignmentChangedListener? = null
    /**
     * Null until setSortingOption is called. Until then null is passed to getSortedDate and sent
     * as the sort-mode extra.
     */
    private var sortingOption: EFSortBottomSheet.SortOptions? = null
    private var isSinglePropertyAssignedToUser :Boolean= false

    init {
        // Read once at construction and defaults to true when the preference key is absent. It is
        // passed to propertyBuildingUnitLocationName on every bind.
        isSinglePropertyAssignedToUser = Prefs.getBoolean("isSinglePropertyAssigned",true)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Inflating with
        // parent still applies the layout params.
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_common_updated, parent, false))
    }

    override fun getItemCount(): Int {
        return workOrdersList.size
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val workOrder = workOrdersList[position]

        // An id of 0 marks a loading placeholder. Both the data group and the assign group are
        // hidden so a recycled row shows no stale text or click area.
        if (workOrder.maintenanceRequestId == 0) {
            holder.run {
                shimmerView.startShimmer()
                shimmerView.visibility = View.VISIBLE
                groupData.visibility = View.GONE
                groupAssignUser.visibility = View.GONE
            }
        } else {
            // A recycled holder may still be shimmering from an earlier placeholder, so the
            // animation is stopped before the view is hidden.
            if (holder.shimmerView.isShimmerStarted) {
                holder.shimmerView.stopShimmer()
            }
            holder.shimmerView.visibility = View.GONE
            holder.groupData.visibility = View.VISIBLE
            holder.groupAssignUser.visibility = View.VISIBLE
            holder.parentLayout.setPadding(0, 0, 0, 8)

            // When a location is present it becomes a prefix ending in a comma and a space, so the
            // title reads like "Kitchen, Leak".
            val location = if (workOrder.modelWorkOrderLocation != null) "${workOrder.modelWorkOrderLocation.locationName()?.capitalize()}, " else ""
            holder.tvProblemTitle.text = "$location${workOrder.getProblemName()?.capitalize()}"
            holder.tvDescription.text = workOrder.problemDescription.capitalize()

            // Property part and building/unit part are separated by a dot character
            val buildingParts = propertyBuildingUnitLocationName(workOrder,isSinglePropertyAssignedToUser, true).split("\u25cf")
            val propertyName = try {
                SpannableString(buildingParts[0].trim())
            } catch (e: Exception) {
                SpannableString("")
            }
            // When the text has no dot separator, split returns a single element and index 1
            // throws. The exception is caught and the unit name becomes empty.
            val unitName = try {
                SpannableString(buildingParts[1].trim())
            } catch (e: Exception) {
                SpannableString("")
            }
            // The two parts are rejoined around getDot(). For example "Oak Tower ● Unit 4" splits
            // into "Oak Tower" and "Unit 4", and the dot is added only when the unit part is not
            // empty.
            val buildingName = SpannableStringBuilder()
            buildingName.append(propertyName)
            if (unitName.isNotEmpty()) {
                buildingName.append(getDot())
                buildingName.append(unitName)
            }
            holder.tvBuildingName.text = buildingName

            // Setting both minLines and maxLines to 2 fixes this label at exactly two lines
            // whatever the label length.
            holder.tvPriorityWithStatus.minLines = 2
            holder.tvPriorityWithStatus.maxLines = 2
            holder.tvPriorityWithStatus.text = workOrder.getWorkOrderPriorityLabel(activity)


            //For Unit Hazard Alert
            if (workOrder.isForUnit) {
                // The alert icon shows only for unit work orders whose unit has an active hazard
                // note, and missing unit info counts as no note. The else branch hides the icon
                // again on recycled rows.
                holder.showAlertOnScreen(workOrder.modelUnitInfo?.isActiveHazardNote
                        ?: false)
            } else {
                holder.showAlertOnScreen(false)
            }


            holder.tvUnassigned.apply {
                // The down arrow is set on every bind. A null assignee shows the unassigned
                // string; otherwise the full name goes through ifEmptyThenDoubleDash.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
                text = (
                        if (workOrder.modelAssignedToUser != null)
                            workOrder.modelAssignedToUser?.nameFull?.ifEmptyThenDoubleDash()
                        else
                            activity.getString(R.string.unassigned))


            }

            // A missing property is looked up with key -1, and a missing time-zone entry makes the
            // date an empty string.
            val date = currentPropertyTimeZones.get(workOrder.modelProperty?.propertyId
                    ?: -1)?.let { workOrder.getSortedDate(sortingOption?.value, it) }
                    ?: ""

            holder.showDateOnView(date)
            // The picker opens only when the status is known and neither completed nor cancelled.
            // The analytics event below is logged on every click, even when no picker opens.
            holder.groupAssignUser.setAllOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(view: View) {

                    if(workOrder.modelWorkOrderStatus != null &&
                            workOrder.modelWorkOrderStatus?.isStatusCompleted != true &&
                            workOrder.modelWorkOrderStatus?.isStatusCancelled != true ) {
                        (activity as DashboardActivity).clearSearchFocus()
                        val bottomSheet = EFNewAssignToBottomSheet(workOrder.modelAssignedToUser, workOrder.modelProperty, true)
                        bottomSheet.onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                            override fun onAssignmentSelected(selectedModelAssignTo: ModelAssignedToUser?) {
                                // The check compares ids, so selecting the current user again, or
                                // null when already unassigned, does not fire the listener.
                                if (workOrder.modelAssignedToUser?.assignedToUserId != selectedModelAssignTo?.assignedToUserId) {
                                    onAssignmentChangeListener?.onAssignmentChange(position, selectedModelAssignTo, workOrder)
                                }
                            }
                        }
                        bottomSheet.show(activity.supportFragmentManager, "")
                    }
                    val params  = AnalyticsUtils.getWOAssignToDetails(workOrder, PreferenceForTab.WORK_ORDERS)
                    AnalyticsUtils.addAnalyticsEvent(params.first.event,AnalyticsUtils.logEventParams(params.second.category,
                                    EFEventActions.Assign_To_Updated.action))
                }
            })

            // This uses a plain click listener, unlike the single-click listener on the assign
            // group.
            holder.groupOverlay.setAllOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (activity as DashboardActivity).clearSearchFocus()
                    val intent = Intent(EFApplication.instance, WorkOrderOverViewActivity::class.java)
                    // A parentMaintenanceRequestId of 0 marks a top-level request, which opens by
                    // its own id. A subtask opens its parent's id and passes its own id as
                    // SUB_TASK_ID.
                    if (workOrder.parentMaintenanceRequestId == 0) {
                        intent.putExtra("maintenanceRequestId", workOrder.maintenanceRequestId)
                        intent.putExtra("SHOW_ALERT_DIALOG", true)
                        // Read-only mode is set only for top-level orders that are cancelled or
                        // completed.
                        workOrder.modelWorkOrderStatus?.run {
                            if (isStatusCancelled || isStatusCompleted) {
                                intent.putExtra("workOrderReadOnlyMode",true)
                            }
                        }
                    }
                    else {
                        intent.putExtra("maintenanceRequestId", workOrder.parentMaintenanceRequestId)
                        intent.putExtra("SUB_TASK_ID", workOrder.maintenanceRequestId)
                    }
                    intent.putExtra("sort_mode_dashboard", sortingOption?.value)
                    // Request code 2 routes the result to the hosting activity's onActivityResult.
                    activity.startActivityForResult(intent, 2)
                }
            })
        }
    }

    /**
     * The adapter is not notified here, so the new option applies only to rows bound after this
     * call.
     */
    fun setSortingOption(sortingOption: EFSortBottomSheet.SortOptions) {
        this.sortingOption = sortingOption
    }

    /**
     * Looks up the row's views once per holder so rebinding does not search the view tree again,
     * apart from the date view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shimmerView = itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerView)
        val tvBuildingName = itemView.findViewById<EFTextView>(R.id.tvBuildingName)
        val tvProblemTitle = itemView.findViewById<EFTextView>(R.id.tvProblemTitle)
        val tvDescription = itemView.findViewById<EFTextView>(R.id.tvDescription)
        val tvPriorityWithStatus = itemView.findViewById<EFTextView>(R.id.tvPriorityWithStatus)
        val tvUnassigned = itemView.findViewById<EFTextView>(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivUser)
        val groupAssignUser = itemView.findViewById<Group>(R.id.groupAssignUser)
        val groupData = itemView.findViewById<Group>(R.id.groupData)
        val parentLayout = itemView.findViewById<ConstraintLayout>(R.id.parentLayout)
        val groupOverlay = itemView.findViewById<Group>(R.id.groupOverlay)
        private val ivAlert = itemView.findViewById<AppCompatImageView>(R.id.ivAlert)

        fun showDateOnView(date: String) {
            // The date view is looked up on each call instead of being kept as a field.
            itemView.findViewById<EFTextView>(R.id.tvCreatedOnDate).text = date
        }

        fun showAlertOnScreen(isShow: Boolean) {
            // visibleGone turns the flag into the visibility applied to the alert icon.
            ivAlert.visibility = isShow.visibleGone()
        }
    }
}
