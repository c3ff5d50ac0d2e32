/*
 * Binds a list of work orders into RecyclerView rows. Each row shows a location and problem title,
 * a styled badge line, a description, the assignee, and a created or scheduled date in the
 * property's time zone. Items whose request id is zero show a shimmer placeholder instead of data.
 * Property time zones are fetched once when the adapter is built and looked up by property id on
 * every bind. Tapping a row's overlay group opens the overview screen read-only for a result,
 * passing the request id and the row position.
 */
package com.eldevo.facilities.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.TextViewRoundCornerSpan
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.getPriorityColor
import com.eldevo.facilities.utils.getProblemName
import com.eldevo.facilities.utils.getRequestTypeTitle
import com.eldevo.facilities.utils.locationName
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.toWellFormattedDate
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Rows map one-to-one to workOrderList, so an empty list shows no rows.
 */
class WorkOrderUnitHistoryAdapter(private var activity: Activity, private var workOrderList: List<ModelWorkOrder>):
    RecyclerView.Adapter<WorkOrderUnitHistoryAdapter.ViewHolder>() {

    /**
     * Fetched once at construction, so time zones stored after that are not seen by this adapter.
     */
    private val currentPropertyTimeZones: SparseArray<String> = PropertyTimeZoneDao.fetchPropertyTimeZones()

    /**
     * Every child view is looked up once when the holder is created, so binding does not search
     * the view tree again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val shimmerView = itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerView)
        val tvBuildingName = itemView.findViewById<EFTextView>(R.id.tvBuildingName)
        val tvProblemTitle = itemView.findViewById<EFTextView>(R.id.tvProblemTitle)
        val tvDescription = itemView.findViewById<EFTextView>(R.id.tvDescription)
        val tvCreatedOnDate = itemView.findViewById<EFTextView>(R.id.tvCreatedOnDate)
        val tvPriorityWithStatus = itemView.findViewById<EFTextView>(R.id.tvPriorityWithStatus)
        val tvUnassigned = itemView.findViewById<EFTextView>(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivUser)
        val groupAssignUser = itemView.findViewById<Group>(R.id.groupAssignUser)
        val groupData = itemView.findViewById<Group>(R.id.groupData)
        val parentLayout = itemView.findViewById<ConstraintLayout>(R.id.parentLayout)
        private val ivAlert: AppCompatImageView = itemView.findViewById(R.id.ivAlert)

        val viewOverLay = itemView.findViewById<Group>(R.id.groupOverlay)

        // ivAlert is private, so the alert icon changes only through this method.
        fun showAlertOnScreen(isShow: Boolean) {
            ivAlert.visibility = isShow.visibleGone()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkOrderUnitHistoryAdapter.ViewHolder {
        val listItemView = LayoutInflater.from(activity).inflate(R.layout.list_item_common_updated, parent, false)
        return ViewHolder(listItemView)
    }

    override fun getItemCount(): Int {
        return workOrderList.size
    }

    override fun onBindViewHolder(holder: WorkOrderUnitHistoryAdapter.ViewHolder, position: Int) {

        val workOrder = workOrderList[position]

        // An item without a request id is a loading placeholder
        if (workOrder.maintenanceRequestId == 0) {

            // The placeholder branch touches only the shimmer view.
            holder.shimmerView.startShimmer()
            holder.shimmerView.visibility = View.VISIBLE

        } else {
            // A recycled holder may still be shimmering from an earlier placeholder, so the
            // shimmer is stopped before it is hidden.
            if (holder.shimmerView.isShimmerStarted) {
                holder.shimmerView.stopShimmer()
            }

            holder.shimmerView.visibility = View.GONE

            // Visibility is set on every bind because holders are reused across positions.
            holder.groupData.visibility = View.VISIBLE
            holder.groupAssignUser.visibility = View.VISIBLE
            holder.tvBuildingName.visibility = View.GONE

            // setPadding takes raw pixels, so the bottom padding is 8 px at any density.
            holder.parentLayout.setPadding(0, 0, 0, 8)

            // For example, location "Lobby" and problem "leak" give "Lobby, Leak". Without a
            // location only the problem name is shown. A null problem name becomes the text "null"
            // through the string template.
            val locationTitle = workOrder.modelWorkOrderLocation.locationName()?.capitalize()
            holder.tvProblemTitle.text = if (locationTitle != null)
                "$locationTitle, ${workOrder.getProblemName()?.capitalize()}" else "${workOrder.getProblemName()?.capitalize()}"

            val resources = activity.resources
            val scaledDensity = resources.displayMetrics.scaledDensity
            // This tracks font scaling. With a scaledDensity of 2.0, the radius is 20 px.
            val cornerRadius = 10 * scaledDensity

            // Priority is optional. When it is missing, priorityName stays null and both its spans
            // and its segment in the badge are skipped.
            val priorityName = workOrder.modelWorkOrderPriority?.priorityName?.capitalize()?.let { SpannableString(it) }
            val statusName = SpannableString(workOrder.modelWorkOrderStatus?.statusName?.capitalize().orEmpty())
            val requestType = SpannableString(workOrder.getRequestTypeTitle().capitalize())
            val workOrderId = SpannableString(workOrder.maintenanceRequestId.toString())

            // The rounded-corner span and the bold italic style both cover the whole priority
            // text.
            priorityName?.setSpan(
                TextViewRoundCornerSpan(activity, workOrder.getPriorityColor(), Color.WHITE, cornerRadius),
                0, priorityName.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priorityName?.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, priorityName.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Status, request type and id are each set wholly in the app's italic typeface.
            statusName.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, statusName.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            requestType.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, requestType.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            workOrderId.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, workOrderId.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

            val workOrderBadgeBuilder = SpannableStringBuilder()

            // Segments are joined with getDot(): priority, status, request type, id. When the
            // priority is absent, the line starts at the status with no leading separator.
            workOrderBadgeBuilder.apply {
                priorityName?.let {
                    append(priorityName)
                        .append(getDot())
                }
                append(statusName)
                    .append(getDot())
                    .append(requestType)
                    .append(getDot())
                    .append(workOrderId)
            }

            // Fixing the badge at exactly two lines keeps row heights uniform whether or not the
            // text wraps.
            holder.tvPriorityWithStatus.minLines = 2
            holder.tvPriorityWithStatus.maxLines = 2

            holder.tvPriorityWithStatus.text = workOrderBadgeBuilder
            holder.tvDescription.text = workOrder.problemDescription.capitalize()

            // Only unit work orders can show the alert, and only when their unit info has an
            // active hazard note. Missing unit info counts as no hazard.
            if(workOrder.isForUnit) {
                holder.showAlertOnScreen(workOrder.modelUnitInfo?.isActiveHazardNote ?: false)
            } else{
                holder.showAlertOnScreen(false)
            }

            // Puts the arrow drawable at the end (right) of the assignee text.
            holder.tvUnassigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)

            // An assigned user shows nameFull run through ifEmptyThenDoubleDash. With no user, the
            // unassigned string is shown.
            holder.tvUnassigned.text = when {
                workOrder.modelAssignedToUser != null -> workOrder.modelAssignedToUser?.nameFull?.ifEmptyThenDoubleDash()
                else -> activity.getString(R.string.unassigned)
            }

            // Cleared first so a recycled row does not keep an old date when modelProperty is
            // null.
            holder.tvCreatedOnDate.text = ""
            workOrder.modelProperty?.let {
                // indexOfKey is checked first so get is only called for a property id the map
                // holds.
                if (currentPropertyTimeZones.indexOfKey(it.propertyId) >= 0) {
                    // A scheduled start of 0 counts as unscheduled, so the created date is shown.
                    // Any other value shows the scheduled date. Both use the property's zone and
                    // the MM_DD_YYYY_HH_MM format.
                    if (workOrder.scheduledStartDatetime == 0L) {
                        holder.tvCreatedOnDate.text = String.format(
                            activity.getString(R.string.created_unknown),
                            workOrder.createdOn.toWellFormattedDate(
                                currentPropertyTimeZones.get(it.propertyId),
                                dateFormat = EFConstants.MM_DD_YYYY_HH_MM
                            )
                        )
                    } else {
                        holder.tvCreatedOnDate.text = String.format(
                            activity.getString(R.string.scheduler_unknown),
                            workOrder.scheduledStartDatetime.toWellFormattedDate(
                                currentPropertyTimeZones.get(it.propertyId),
                                dateFormat = EFConstants.MM_DD_YYYY_HH_MM
                            )
                        )
                    }
                } else {
                    holder.tvCreatedOnDate.text = ""
                }
            }

            // The listener captures workOrder and position as they were when this row was bound.
            // It must be set again on every bind so reused holders open the right order.
            holder.viewOverLay.setAllOnClickListener {
                val intent = Intent(
                    EFApplication.instance,
                    WorkOrderOverViewActivity::class.java
                )
                intent.putExtra("maintenanceRequestId", workOrder.maintenanceRequestId)
                intent.putExtra("workOrderReadOnlyMode", true)
                intent.putExtra("listItemPosition", position)
                // The activity receives the result under request code 2. The listItemPosition
                // extra identifies which row to update.
                activity.startActivityForResult(intent, 2)
            }
        }
    }

}
