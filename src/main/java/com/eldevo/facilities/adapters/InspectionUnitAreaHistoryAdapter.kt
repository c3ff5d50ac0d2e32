/*
 * Binds a list of inspections to rows of a shared list-item layout for a read-only history view.
 * Each bind hides the shimmer placeholder and fills in the title, notes, assignee, hazard alert, a
 * date line and an italic "status • id" line. Property time zones are loaded once, when the
 * adapter is built, into a sparse array keyed by property id, and every bind reads from it.
 * Tapping a row's overlay group opens the inspection overview screen in read-only mode, using the
 * application's current activity context.
 */
package com.eldevo.facilities.adapters

import android.app.Activity
import android.content.Intent
import android.text.Spannable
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
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.toWellFormattedDate
import com.facebook.shimmer.ShimmerFrameLayout

class InspectionUnitAreaHistoryAdapter(private var activity: Activity, private val inspections: List<ModelInspection>) : RecyclerView.Adapter<InspectionUnitAreaHistoryAdapter.ViewHolder>() {
    /**
     * This is filled once at construction. A property whose zone is not present here gets an empty
     * date line for as long as the adapter lives.
     */
    private val currentPropertyTimeZones: SparseArray<String> = PropertyTimeZoneDao.fetchPropertyTimeZones()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_common_updated, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return inspections.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val inspection = inspections[position]

        // Each bind sets these visibilities explicitly. A row therefore always shows the data and
        // assignee groups and hides the shimmer and building name, whatever the layout defaults or
        // the recycled holder held before.
        holder.shimmerView.visibility = View.GONE
        holder.groupData.visibility = View.VISIBLE
        holder.groupAssignUser.visibility = View.VISIBLE
        holder.tvBuildingName.visibility = View.GONE

        // setPadding takes pixels, so this is an 8 px bottom gap that does not scale with screen
        // density.
        holder.parentLayout.setPadding(0, 0, 0, 8)

        holder.tvProblemTitle.text = inspection.templateName
        holder.tvDescription.text = inspection.notes

        holder.tvUnassigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)

        // An assigned user shows its full name after ifEmptyThenDoubleDash. A user whose nameFull
        // is null yields null text, because of the safe call. No assigned user shows the
        // "unassigned" string instead.
        holder.tvUnassigned.text = if (inspection.modelAssignedToUser != null) inspection.modelAssignedToUser?.nameFull?.ifEmptyThenDoubleDash() else activity.getString(R.string.unassigned)

        /*show red alert label*/
        if (inspection.isForUnit) {
            // Only unit inspections can show the alert. A null unit counts as having no active
            // hazard note.
            holder.showAlertOnScreen(inspection.modelUnit?.isActiveHazardNote ?: false)
        } else {
            // Hiding the icon explicitly stops a recycled holder from keeping an alert left by an
            // earlier unit row.
            holder.showAlertOnScreen(false)
        }

        val modelProperty = inspection.modelProperty
        if (null != modelProperty) {
            // indexOfKey returns a negative value when the property has no stored zone. In that
            // case the date line is cleared rather than formatted in an unknown zone.
            if (currentPropertyTimeZones.indexOfKey(modelProperty.propertyId) >= 0) {
                // A due date of 0L counts as unset. For example, a due date of 0L takes the else
                // branch and shows createdOn with the time (MM_DD_YYYY_HH_MM). Any other value
                // shows the due date as a short MM_DD_YY date.
                if (inspection.inspectionDueDate != 0L) {
                    val inspectionDueDate = java.lang.String.format(
                        getTextFromResourceId(R.string.due_date_unknown),
                        inspection.inspectionDueDate.toWellFormattedDate(
                            currentPropertyTimeZones[modelProperty.propertyId],
                            EFConstants.MM_DD_YY
                        )
                    )
                    holder.setInspectionDueOrCreatedDate(inspectionDueDate)
                } else {
                    val createdDate = java.lang.String.format(
                        getTextFromResourceId(R.string.created_unknown),
                        inspection.createdOn.toWellFormattedDate(
                            currentPropertyTimeZones[modelProperty.propertyId],
                            EFConstants.MM_DD_YYYY_HH_MM
                        )
                    )
                    holder.setInspectionDueOrCreatedDate(createdDate)
                }
            } else {
                // Setting an empty string clears any date left by a recycled row.
                holder.setInspectionDueOrCreatedDate("")
            }
        } else {
            holder.setInspectionDueOrCreatedDate("")
        }

        // The status and the id are each styled italic over their full length, then joined with
        // the getDot() separator. For a status "pending" and id 42, the result is "Pending", the
        // dot, then "42".
        val spInspectionStatus = SpannableString(inspection.toInspectionStatus()?.capitalize())
        spInspectionStatus.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, spInspectionStatus.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val inspectionId = SpannableString(inspection.inspectionId.toString())
        inspectionId.setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, inspectionId.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val stringBuilder = SpannableStringBuilder()
        stringBuilder
            .append(spInspectionStatus).append(getDot()).append(inspectionId)

        holder.tvPriorityWithStatus.text = stringBuilder

        // The lambda captures this position's inspection. The extras ask the overview screen for
        // read-only mode and no alert dialog.
        holder.groupOverlay.setAllOnClickListener {
            val intent = Intent(EFApplication.currentActivityContext, NewInspectionOverViewActivity::class.java)
            intent.putExtra("inspectionId", inspection.inspectionId)
            intent.putExtra("inspectionReadOnlyMode", true)
            intent.putExtra("SHOW_ALERT_DIALOG", false)
            EFApplication.currentActivityContext.startActivity(intent)
        }
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse these references. The alert
     * icon is private and changes only through showAlertOnScreen.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shimmerView: ShimmerFrameLayout = itemView.findViewById(R.id.shimmerView)
        val tvProblemTitle: EFTextView = itemView.findViewById(R.id.tvProblemTitle)
        val tvDescription: EFTextView = itemView.findViewById(R.id.tvDescription)
        val tvBuildingName: EFTextView = itemView.findViewById(R.id.tvBuildingName)
        val tvCreatedOnDate: EFTextView = itemView.findViewById(R.id.tvCreatedOnDate)
        val tvPriorityWithStatus: EFTextView = itemView.findViewById(R.id.tvPriorityWithStatus)
        val tvUnassigned: EFTextView = itemView.findViewById(R.id.tvUnassigned)
        val ivUser: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivUser)
        val groupAssignUser: Group = itemView.findViewById(R.id.groupAssignUser)
        val groupData: Group = itemView.findViewById(R.id.groupData)
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayout)
        val groupOverlay: Group = itemView.findViewById(R.id.groupOverlay)
        private val ivAlert: AppCompatImageView = itemView.findViewById(R.id.ivAlert)

        fun setInspectionDueOrCreatedDate(dueOrCreatedDate: String) {
            tvCreatedOnDate.text = dueOrCreatedDate
        }

        fun showAlertOnScreen(isShow: Boolean) {
            // The boolean is mapped through visibleGone, so a hidden icon takes no space.
            ivAlert.visibility = isShow.visibleGone()
        }
    }
}
