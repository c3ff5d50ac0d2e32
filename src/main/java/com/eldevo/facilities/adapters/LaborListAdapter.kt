/*
 * Shows one card per labor entry with the employee name, services, start and end times, labor type
 * and total duration, and lets the user pick edit or delete from a popup menu. Label strings are
 * read once when the adapter is built and reused on every bind. Each bind resets and refills every
 * text field, because RecyclerView reuses holders. Tapping a row's more icon builds a fresh popup.
 * Choosing an item in it closes the popup and passes that row's Labor to the listener supplied by
 * the screen.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.models.workorder.maintenancerequests.LaborType
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getDot
import com.eldevo.facilities.utils.toWellFormattedDate

class LaborListAdapter(private var labors: List<Labor>, val context: Context, val timeZone: String, private var listener: OnLaborSectionItemClickedListener) :
    RecyclerView.Adapter<LaborListAdapter.ViewHolder>() {


    private var txtTotal = ""
    private var txtHrs = ""
    private var txtMin = ""
    private var spanDot = SpannableString("")

    /**
     * The labels are resolved once from the constructor's context, so binding a row does not look
     * up resources again.
     */
    init {
        txtTotal = context.getString(R.string.total)
        txtHrs = context.getString(R.string.hrs)
        txtMin = context.getString(R.string.min)
        spanDot = getDot(30)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.labor_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = labors.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val labor = labors[position]

        holder.tvTitle.text = labor.employeeName
        holder.tvDescription.text = labor.services

        val laborStartDatetime = labor.laborStartDatetime
        // The field is cleared first because holders are recycled, so a null start time must not
        // show the date left over from an earlier row.
        holder.tvStartDate.text = ""
        if (laborStartDatetime != null)
            // When showTime is set, the date and time are formatted and lowercased, so an "AM" or
            // "PM" marker becomes lowercase. Otherwise only the date is shown in the same time
            // zone.
            holder.tvStartDate.text =
                if (labor.showTime) laborStartDatetime.toLong().toWellFormattedDate(
                    timeZone,
                    EFConstants.MM_DD_YYYY_HH_MM_AA_DASH,
                    false
                ).toLowerCase()
                else laborStartDatetime.toLong().toWellFormattedDate(
                    timeZone,
                    EFConstants.MM_DD_YYYY
                )

        val laborEndDatetime = labor.laborEndDatetime
        // This is cleared for the same reason as the start date: a null end time leaves the field
        // empty rather than stale.
        holder.tvEndDate.text = ""
        if (laborEndDatetime != null)
            holder.tvEndDate.text =
                if (labor.showTime) laborEndDatetime.toLong().toWellFormattedDate(
                    timeZone,
                    EFConstants.MM_DD_YYYY_HH_MM_AA_DASH,
                    false
                ).toLowerCase()
                else laborEndDatetime.toLong().toWellFormattedDate(
                    timeZone,
                    EFConstants.MM_DD_YYYY
                )

        // Only the Holiday and Overtime ids get their own labels. Every other id, including
        // unknown ones, is shown as regular.
        holder.tvType.text = context.getString(when(labor.maintenanceRequestLaborTypeId){
            LaborType.Holiday.value -> R.string.holiday
            LaborType.Overtime.value -> com.eldevo.facilities.R.string.overtime
            else -> R.string.regular
        })

        // For example, with labels "Total", "hrs" and "min", a labor of 2 hours and 5 minutes
        // reads "Total: 2 hrs 5 min". The numbers are not padded or normalised.
        holder.tvTotalTime.text = (txtTotal + ": " + labor.totalHour + " " + txtHrs + " " + labor.totalMinute + " " + txtMin)

        // A new popup is inflated on each tap, and its actions capture the labor bound at this
        // moment.
        holder.ivMore.setOnClickListener {

            val layoutInflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val customView: View = layoutInflater!!.inflate(R.layout.labor_item_popup, null)

            val tvEdit = customView.findViewById<TextView>(R.id.tvEdit)
            val tvDelete = customView.findViewById<TextView>(R.id.tvDelete)

            val mPopupWindow = PopupWindow(customView)
            // Being focusable, the popup takes input focus away from the list while it is open.
            mPopupWindow.isFocusable = true
            mPopupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
            mPopupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
            mPopupWindow.contentView = customView

            // The popup is dismissed before the listener is called, so it does not stay open over
            // whatever the edit or delete handling shows next.
            tvEdit.setOnClickListener {
                mPopupWindow.dismiss()
                listener.onEdit(labor)
            }

            tvDelete.setOnClickListener {
                mPopupWindow.dismiss()
                listener.onDelete(labor)
            }
            // The popup is anchored below viewMore, not below the tapped icon itself.
            mPopupWindow.showAsDropDown(holder.viewMore)

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: EFTextView = itemView.findViewById(R.id.tvTitle)
        val ivMore: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivMore)
        val tvDescription: EFTextView = itemView.findViewById(R.id.tvDescription)
        val tvStartDate: EFTextView = itemView.findViewById(R.id.tvStartDate)
        val tvEndDate: EFTextView = itemView.findViewById(R.id.tvEndDate)
        val tvTotalTime: EFTextView = itemView.findViewById(R.id.tvTotalTime)
        val tvType: EFTextView = itemView.findViewById(R.id.tvType)
        val viewMore: View = itemView.findViewById(R.id.viewMore)
    }

    interface OnLaborSectionItemClickedListener {
        fun onDelete(labor: Labor)
        fun onEdit(labor: Labor)
    }
}
