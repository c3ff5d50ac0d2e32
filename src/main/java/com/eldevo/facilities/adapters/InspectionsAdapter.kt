/*
 * Binds inspection rows into a RecyclerView, where any item whose inspectionId is 0 is shown only
 * as a shimmering placeholder and every other item gets its title, assignee, notes, building,
 * priority label, hazard icon and date filled in. The date depends on two things: the property's
 * time zone, taken from a table loaded once at construction, and the sort option set through
 * setSortingOption. Tapping a row opens the inspection overview for a result, carrying the same
 * sort option. Tapping the assignee opens a picker and reports a real change through
 * onAssignmentChangedListener, leaving the model to the listener.
 */
package com.eldevo.facilities.adapters

import android.content.Intent
import android.util.SparseArray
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
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.SingleClickListener
import com.eldevo.facilities.utils.getInspectionBuildingNumber
import com.eldevo.facilities.utils.getInspectionPriorityLabel
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.setAllOnClickListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList

class InspectionsAdapter(private var activity: FragmentActivity, private var inspectionsList: ArrayList<ModelInspection>) : RecyclerView.Adapter<InspectionsAdapter.ViewHolder>() {


    /**
     * Called only when the picked user's id differs from the current assignee's id; the adapter
     * never writes the new assignee into the inspection itself.
     */
    var onAssignmentChangedListener: InspectionsFragment.OnAssignmentChangedListener? = null
    /**
     * Stays null until setSortingOption is called, so early binds pass a null value both to
     * getSortedDate and to the overview intent extra.
     */
    private var sortingOption: EFSortBottomSheet.SortOptions? = null
    /**
     * Keyed by property id and read only once, so time zones stored after this adapter is created
     * are not seen by it.
     */
    private val currentPropertyTimeZones: SparseArray<String> = PropertyTimeZoneDao.fetchPropertyTimeZones()
    /**
     * A missing preference reads as false, so the default is to treat the user as having several
     * properties.
     */
    private val isMultiPropertyAssignedToUser = !Prefs.getBoolean("isSinglePropertyAssigned", false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_common_updated, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count includes placeholder items with id 0.
     */
    override fun getItemCount() = inspectionsList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val inspection = inspectionsList[position]

        // An item with id 0 is a loading placeholder that only shows the shimmer
        if (inspection.inspectionId == 0) {
            holder.shimmerView.startShimmer()
            holder.shimmerView.visibility = View.VISIBLE
            holder.groupData.visibility = View.GONE
            holder.groupAssignUser.visibility = View.GONE

        } else {
            // Holders are recycled, so one that last showed a placeholder may still be shimmering
            // and must be stopped here.
            if (holder.shimmerView.isShimmerStarted) {
                holder.shimmerView.stopShimmer()
            }
            holder.shimmerView.visibility = View.GONE
            holder.groupData.visibility = View.VISIBLE
            holder.groupAssignUser.visibility = View.VISIBLE
            holder.parentLayout.setPadding(0, 0, 0, 8)

            holder.tvProblemTitle.text = inspection.templateName
            holder.tvUnassigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
            // If an assignee object exists but nameFull is null, the let yields null and the view
            // shows no name.
            holder.tvUnassigned.text = if (inspection.modelAssignedToUser != null) {
                inspection.modelAssignedToUser?.nameFull?.let {
                    it.ifEmptyThenDoubleDash()
                }
            } else {
                activity.getString(R.string.unassigned)
            }

            // The alert shows only for unit inspections whose unit has an active hazard note; a
            // missing unit counts as no hazard.
            holder.showAlertOnScreen(if (inspection.isForUnit) inspection.modelUnit?.isActiveHazardNote
                    ?: false else false)

            holder.tvDescription.text = inspection.notes

            holder.tvBuildingName.text = inspection.getInspectionBuildingNumber(isMultiPropertyAssignedToUser)

            holder.tvPriorityWithStatus.text = inspection.getInspectionPriorityLabel()

            holder.viewOverLay.setAllOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (activity as DashboardActivity).clearSearchFocus()
                    val i = Intent(EFApplication.instance, NewInspectionOverViewActivity::class.java)
                    i.putExtra("inspectionId", inspection.inspectionId)
                    i.putExtra("SHOW_ALERT_DIALOG", true)
                    // Approved inspections open in read-only mode.
                    if (inspection.isStatusApproved) {
                        i.putExtra("inspectionReadOnlyMode", true)
                    }
                    i.putExtra("sort_mode_dashboard", sortingOption?.value)
                    // Request code 3 routes the result to the activity's onActivityResult, not to
                    // a fragment.
                    activity.startActivityForResult(i, 3)
                }
            })

            holder.groupAssignUser.setAllOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(view: View) {
                    // Approved inspections ignore taps on the assignee area.
                    if (!inspection.isStatusApproved) {
                        (activity as DashboardActivity).clearSearchFocus()
                        EFNewAssignToBottomSheet(
                                inspection.modelAssignedToUser, inspection.modelProperty, false
                        ).apply {
                            onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                                override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                                    // Comparing by id: if the current assignee is 5, picking 5
                                    // again does nothing while picking 7 fires the callback;
                                    // unassigned to unassigned (null to null) also does nothing.
                                    if (inspection.modelAssignedToUser?.assignedToUserId != modelAssignedToUser?.assignedToUserId) {
                                        // Passes the position captured at bind time together with
                                        // the inspection, so the listener can update the model and
                                        // refresh that row.
                                        onAssignmentChangedListener?.onAssignmentChange(position, modelAssignedToUser, inspection)
                                    }
                                }
                            }
                            show(this@InspectionsAdapter.activity.supportFragmentManager, "")
                        }
                    }
                }
            })

            // A missing property looks up key -1. The elvis also catches a null date, because the
            // outer let returns the inner let's result, so either a missing time zone or a null
            // sorted date clears the date text.
            currentPropertyTimeZones[inspection.modelProperty?.propertyId ?: -1]?.let { timeZone ->

                inspection.getSortedDate(sortingOption?.value, timeZone)?.let { date ->
                    holder.showDateOnView(date)
                }

            } ?: holder.showDateOnView("")
        }

    }

    /**
     * Only stores the option; rows show the new date and pass the new extra only after the caller
     * rebinds them.
     */
    fun setSortingOption(sortingOption: EFSortBottomSheet.SortOptions) {
        this.sortingOption = sortingOption
    }


    /**
     * Each view is looked up once per holder, and the holder is reused across items.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shimmerView = itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerView)
        val tvProblemTitle = itemView.findViewById<EFTextView>(R.id.tvProblemTitle)
        val tvBuildingName = itemView.findViewById<EFTextView>(R.id.tvBuildingName)
        val tvDescription = itemView.findViewById<EFTextView>(R.id.tvDescription)
        val tvCreatedOnDate = itemView.findViewById<EFTextView>(R.id.tvCreatedOnDate)
        val tvPriorityWithStatus = itemView.findViewById<EFTextView>(R.id.tvPriorityWithStatus)
        val tvUnassigned = itemView.findViewById<EFTextView>(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivUser)
        val groupAssignUser = itemView.findViewById<Group>(R.id.groupAssignUser)
        val groupData = itemView.findViewById<Group>(R.id.groupData)
        private val ivAlert = itemView.findViewById<AppCompatImageView>(R.id.ivAlert)
        val parentLayout = itemView.findViewById<ConstraintLayout>(R.id.parentLayout)
        val viewOverLay = itemView.findViewById<Group>(R.id.groupOverlay)


        /**
         * An empty string clears any date left over from a recycled row.
         */
        fun showDateOnView(date: String) {
            itemView.findViewById<EFTextView>(R.id.tvCreatedOnDate).apply {
                text = date
            }
        }

        /**
         * Driven by the hazard flag computed in onBindViewHolder.
         */
        fun showAlertOnScreen(isShow: Boolean) {
            ivAlert.visibility = isShow.visibleGone()
        }

    }

}
