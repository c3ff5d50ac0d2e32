/*
 * Binds a list of task entries into rows of one shared layout. Each entry holds a work order or an
 * inspection, and entries that hold neither show a shimmer placeholder. For a filled row,
 * onBindViewHolder fills the title, description, location, priority, assignee and a date in the
 * property's time zone, taken from a time zone map loaded once when the adapter is built. Tapping
 * the row opens the matching overview screen through the hosting DashboardActivity, and tapping
 * the assignee area opens an assignment bottom sheet whose choice goes back through
 * onAssignmentChangeListener. setSortingOption picks which date is shown and is also passed to the
 * overview screens.
 */
package com.eldevo.facilities.adapters

import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.fragments.mytasks.MyTasksFragment
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.getInspectionBuildingNumber
import com.eldevo.facilities.utils.getInspectionPriorityLabel
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.getProblemName
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.getWorkOrderPriorityLabel
import com.eldevo.facilities.utils.locationName
import com.eldevo.facilities.utils.propertyBuildingUnitLocationName
import com.eldevo.facilities.utils.propertyBuildingUnitNumberBasedOnSingleMultiPropertyAssigned
import com.eldevo.facilities.utils.setAllOnClickListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.pixplicity.easyprefs.library.Prefs

/**
 * The activity is used for inflating rows, launching overview screens and showing bottom sheets.
 * Click handlers cast it to DashboardActivity, so it must be one, or the cast throws on tap.
 */
class MyTasksAdapter(
    var activity: FragmentActivity,
    private var myTasksList: List<ModelMyTasks>
) :
    RecyclerView.Adapter<MyTasksAdapter.ViewHolder>() {


    /**
     * Null until setSortingOption is called; until then a null value is passed to getSortedDate
     * and to the overview intents.
     */
    private var sortingOption: EFSortBottomSheet.SortOptions? = null
    /**
     * Set by the owner; when it is null, assignment choices made in the bottom sheet are dropped.
     */
    var onAssignmentChangeListener: MyTasksFragment.OnAssignmentChangeListener? = null
    /**
     * Keyed by property id and fetched once at construction, so time zones stored later are not
     * seen by this adapter. Rows whose property is not in it show an empty date.
     */
    private val currentPropertyTimeZones: SparseArray<String> =
        PropertyTimeZoneDao.fetchPropertyTimeZones()
    /**
     * Read once at construction with a default of true. The work order branch uses this cached
     * value, while the inspection branch reads the same key again on each bind with a default of
     * false.
     */
    private var isSinglePropertyAssignedToUser = Prefs.getBoolean(
        "isSinglePropertyAssigned",
        true
    )

    /**
     * Every row, placeholder or filled, uses the same layout, so onBindViewHolder must reset each
     * visibility, line count and listener it changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.list_item_common_updated, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return myTasksList.size
    }

    /**
     * Picks one of three row states from the entry: placeholder when both work order and
     * inspection are null, work order when a work order is present (it wins if both are), and
     * inspection otherwise. Click listeners are replaced on every bind, so a recycled holder never
     * keeps the previous row's target.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tasks = myTasksList[position]

        // Placeholder row: the shimmer runs and the data and assignee groups are hidden. The no-op
        // listener replaces whatever handler the recycled holder had, so tapping a loading row
        // opens nothing.
        if (myTasksList[position].inspection == null && myTasksList[position].workOrder == null) {
            holder.shimmerView.startShimmer()
            holder.shimmerView.visibility = View.VISIBLE
            holder.groupData.visibility = View.GONE
            holder.groupAssignUser.visibility = View.GONE
            holder.groupOverlay.setAllOnClickListener(View.OnClickListener { })
        } else {
            // The shimmer is stopped only if it is running, then hidden so the data groups show in
            // its place.
            if (holder.shimmerView.isShimmerStarted) {
                holder.shimmerView.stopShimmer()
            }
            holder.shimmerView.visibility = View.GONE
            holder.groupData.visibility = View.VISIBLE
            holder.groupAssignUser.visibility = View.VISIBLE
            holder.parentLayout.setPadding(0, 0, 0, 8)

            val workOrder = tasks.workOrder
            var createdTime = ""
            if (workOrder != null) {
                holder.tvBuildingName.visibility = View.VISIBLE
                val str = StringBuilder()
                // Prefixes the title with the location and a comma. For example, location "lobby"
                // and problem "leak" give "Lobby, Leak"; with no location object the title is the
                // problem name alone.
                val buildingFloorLocation =
                    if (workOrder.modelWorkOrderLocation != null) {
                        str.append(workOrder.modelWorkOrderLocation.locationName()?.capitalize())
                            .append(", ").toString()
                    } else {
                        ""
                    }
                holder.tvProblemTitle.text =
                    buildingFloorLocation + workOrder.getProblemName()?.capitalize()
                holder.tvDescription.text = workOrder.problemDescription?.capitalize()

                // When there is no assigned user or no full name, the text is set to null and the
                // view shows nothing.
                holder.tvUnassigned.text = workOrder.modelAssignedToUser?.nameFull?.let { it ->
                    it.ifEmptyThenDoubleDash()
                }

                // Property/building and unit/location parts are separated by a bullet
                val enablePropertyDetails24Hrs =
                    propertyBuildingUnitLocationName(
                        workOrder,
                        isSinglePropertyAssignedToUser,
                        true
                    ).split("●")
                // Only the first two bullet-separated parts are used. For "Tower A ● Unit 5" the
                // parts trim to "Tower A" and "Unit 5" and are joined again with getDot(). With no
                // bullet, reading index 1 throws, the catch leaves the second part empty, and only
                // the first part is shown.
                var enablePropertyDetails241 = SpannableString("")

                try {
                    enablePropertyDetails241 =
                        SpannableString(enablePropertyDetails24Hrs[0].trim())
                } catch (ex: Exception) {
                    enablePropertyDetails241 = SpannableString("")
                }
                var enablePropertyDetails242 = SpannableString("")
                try {
                    enablePropertyDetails242 =
                        SpannableString(enablePropertyDetails24Hrs[1].trim())
                } catch (ex: Exception) {
                    enablePropertyDetails242 = SpannableString("")
                }
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(enablePropertyDetails241)
                if (enablePropertyDetails242.isNotEmpty()) {
                    spannableStringBuilder.append(getDot())
                    spannableStringBuilder.append(enablePropertyDetails242)
                }
                holder.tvBuildingName.text = spannableStringBuilder

                // Work order labels get exactly two lines and inspection labels one. Both branches
                // set the line count because holders are reused between the two kinds.
                holder.tvPriorityWithStatus.minLines = 2
                holder.tvPriorityWithStatus.maxLines = 2
                holder.tvPriorityWithStatus.text =
                    workOrder.getWorkOrderPriorityLabel(activity)
                // The hazard icon shows only for unit work orders whose unit has an active hazard
                // note. Every other case hides it, so a recycled holder doesn't keep it.
                if (workOrder.isForUnit) {
                    holder.showAlertOnScreen(workOrder.modelUnitInfo?.isActiveHazardNote ?: false)
                } else {
                    holder.showAlertOnScreen(false)
                }
                // A missing property id looks up -1, which the SparseArray returns as null.
                // createdTime then stays empty and the date view is cleared.
                val workOrderTimeZone =
                    currentPropertyTimeZones[workOrder.modelProperty?.propertyId ?: -1]
                if (workOrderTimeZone != null) {
                    createdTime =
                        workOrder.getSortedDate(sortingOption?.value, workOrderTimeZone) ?: ""
                }
                holder.showDateOnView(createdTime)
                // The listener reads sortingOption when tapped, so a sort change made after
                // binding still reaches the overview screen.
                holder.groupOverlay.setAllOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as DashboardActivity).clearSearchFocus()
                        val intent =
                            Intent(EFApplication.instance, WorkOrderOverViewActivity::class.java)
                        // A parent id of 0 marks a top-level work order, opened by its own id with
                        // the alert dialog flag. Otherwise the parent is opened, this work order's
                        // id is passed as SUB_TASK_ID, and the alert flag is not set.
                        if (workOrder.parentMaintenanceRequestId == 0) {
                            intent.putExtra("maintenanceRequestId", workOrder.maintenanceRequestId)
                            intent.putExtra("SHOW_ALERT_DIALOG", true)
                        } else {
                            intent.putExtra(
                                "maintenanceRequestId",
                                workOrder.parentMaintenanceRequestId
                            )
                            intent.putExtra("SUB_TASK_ID", workOrder.maintenanceRequestId)
                        }
                        intent.putExtra("sort_mode_dashboard", sortingOption?.value)
                        // Request code 2 is used for work orders and 3 for inspections.
                        activity.startActivityForResult(
                            intent,
                            2
                        )
                    }
                })
            } else if (tasks.inspection != null) {
                holder.tvBuildingName.text = ""
                val inspection = tasks.inspection!!

                holder.tvProblemTitle.text = inspection.templateName
                holder.tvDescription.text = inspection.notes?.capitalize()

                holder.tvUnassigned.text = inspection.modelAssignedToUser?.nameFull?.let { it ->
                    it.ifEmptyThenDoubleDash()
                }
                // Inverts the stored single-property flag. A missing key reads as false here, so
                // multiple properties are assumed.
                val isPropertyMultiplePropertiesAssignedToUser =
                    !Prefs.getBoolean("isSinglePropertyAssigned", false)
                val enablePropertyDetails24Hrs =
                    tasks.inspection?.let {
                        propertyBuildingUnitNumberBasedOnSingleMultiPropertyAssigned(
                            it,
                            isPropertyMultiplePropertiesAssignedToUser,
                            true
                        ).split("●")
                    }

                val inspectionTimeZone =
                    currentPropertyTimeZones[inspection.modelProperty?.propertyId ?: -1]
                if (inspectionTimeZone != null) {
                    createdTime =
                        inspection.getSortedDate(sortingOption?.value, inspectionTimeZone) ?: ""
                }
                holder.showDateOnView(createdTime)
                holder.tvPriorityWithStatus.minLines = 1
                holder.tvPriorityWithStatus.maxLines = 1

                holder.tvPriorityWithStatus.text = inspection.getInspectionPriorityLabel()

                // Removes any background drawable from the priority label.
                holder.tvPriorityWithStatus.setBackgroundResource(0)
                holder.tvBuildingName.text = inspection.getInspectionBuildingNumber(isPropertyMultiplePropertiesAssignedToUser)

                holder.groupOverlay.setAllOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as DashboardActivity).clearSearchFocus()
                        val intent =
                            Intent(
                                EFApplication.instance,
                                NewInspectionOverViewActivity::class.java
                            )
                        intent.putExtra("inspectionId", inspection.inspectionId)
                        intent.putExtra("SHOW_ALERT_DIALOG", true)
                        intent.putExtra("sort_mode_dashboard", sortingOption?.value)
                        activity.startActivityForResult(intent, 3)
                    }
                })
                // Same hazard rule as for work orders, read from the inspection's unit.
                if (inspection.isForUnit) {
                    holder.showAlertOnScreen(tasks.inspection!!.modelUnit?.isActiveHazardNote ?: false)
                } else {
                    holder.showAlertOnScreen(false)
                }

            }

            // Styling shared by both kinds of filled row, applied again on every bind.
            holder.tvUnassigned.setTextColor(
                ContextCompat.getColor(EFApplication.currentActivityContext, R.color.denim)
            )
            holder.ivUser.setImageResource(R.drawable.ic_person)
            holder.tvUnassigned.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_arrow_down,
                0
            )
            holder.groupAssignUser.setAllOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        (activity as DashboardActivity).clearSearchFocus()
                        val bottomSheetFragment: EFNewAssignToBottomSheet
                        // The bottom sheet starts from the task's current assignee and property.
                        // The third argument is true only for work orders.
                        if (tasks.workOrder != null) {
                            bottomSheetFragment =
                                EFNewAssignToBottomSheet(tasks.workOrder?.modelAssignedToUser, tasks.workOrder?.modelProperty, true,false)
                        } else {
                            val inspection = tasks.inspection
                            bottomSheetFragment =
                                EFNewAssignToBottomSheet(tasks.inspection?.modelAssignedToUser,inspection?.modelProperty,false,false)
                        }
                        bottomSheetFragment.onAssignmentSelectionListener = 
                            object :
                                EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                                override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                                    val loggedInCompanyEmployeeId =
                                        getLoggedInCompanyEmployeeId()
                                    // Reports a change when the assignment is cleared or given to
                                    // someone other than the logged-in employee; choosing the
                                    // logged-in employee reports nothing. The position passed is
                                    // the one captured when this row was bound.
                                    if (modelAssignedToUser == null || loggedInCompanyEmployeeId != modelAssignedToUser.assignedToUserId) {
                                        if (tasks.workOrder != null) {
                                            // Exactly one of the work order and inspection
                                            // arguments is non-null, matching the row's kind.
                                            onAssignmentChangeListener?.onAssignmentChange(
                                                position,
                                                modelAssignedToUser,
                                                tasks.workOrder,
                                                null
                                            )
                                        }else{
                                            onAssignmentChangeListener?.onAssignmentChange(
                                                position,
                                                modelAssignedToUser,
                                                null,
                                                tasks.inspection
                                            )
                                        }

                                    }
                                }
                            }
                        bottomSheetFragment.show(activity.supportFragmentManager, "")
                    }
                })
        }
    }

    /**
     * Does not refresh any rows. Shown dates change only on the next bind, while click handlers
     * pick up the new value at once.
     */
    fun setSortingOption(sortingOption: EFSortBottomSheet.SortOptions) {
        this.sortingOption = sortingOption
    }


    /**
     * Looks up each child view once when the holder is created. showDateOnView instead looks up
     * its date view on every call.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shimmerView: ShimmerFrameLayout = itemView.findViewById(R.id.shimmerView)
        val tvBuildingName: EFTextView = itemView.findViewById(R.id.tvBuildingName)
        val tvProblemTitle: EFTextView = itemView.findViewById(R.id.tvProblemTitle)
        val tvDescription: EFTextView = itemView.findViewById(R.id.tvDescription)
        val tvPriorityWithStatus: EFTextView = itemView.findViewById(R.id.tvPriorityWithStatus)
        val tvUnassigned: EFTextView = itemView.findViewById(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById(R.id.ivUser)
        val groupAssignUser: Group = itemView.findViewById(R.id.groupAssignUser)
        val groupData: Group = itemView.findViewById(R.id.groupData)
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayout)
        val groupOverlay: Group = itemView.findViewById(R.id.groupOverlay)
        private val ivAlert: AppCompatImageView = itemView.findViewById(R.id.ivAlert)

        fun showDateOnView(date: String) {
            itemView.findViewById<EFTextView>(R.id.tvCreatedOnDate).text = date
        }

        /**
         * Sets the alert icon's visibility from isShow through visibleGone.
         */
        fun showAlertOnScreen(isShow: Boolean) {
            ivAlert.visibility = isShow.visibleGone()
        }
    }


}
