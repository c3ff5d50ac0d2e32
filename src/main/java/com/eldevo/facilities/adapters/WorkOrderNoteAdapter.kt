/*
 * Lists work order notes, each row showing the author name, the creation date formatted in its
 * property's time zone, the note text and an icon when residents can see the note. Time zones are
 * fetched once per adapter from PropertyTimeZoneDao into a SparseArray keyed by property id, so a
 * bind only does a lookup. On each bind copyTextToClipBoard is applied to the note view and
 * setTouchListener to the row.
 */
package com.eldevo.facilities.adapters

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.copyTextToClipBoard
import com.eldevo.facilities.utils.setTouchListener
import com.eldevo.facilities.utils.toWellFormattedDate

class WorkOrderNoteAdapter(
    private var activity: FragmentActivity?,
    private var noteList: List<ModelWorkOrderNote>
) : RecyclerView.Adapter<WorkOrderNoteAdapter.ViewHolder>() {

    /**
     * Loaded at construction, so time zones changed later are not seen by this adapter instance.
     */
    private val currentPropertyTimeZones: SparseArray<String> = PropertyTimeZoneDao.fetchPropertyTimeZones()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.list_item_note, parent, false)
        )
    }

    override fun getItemCount(): Int = noteList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        noteList[position].apply {
            // capitalize uppercases only the first character; a null companyUserName sets null
            // text.
            holder.tvUserName.text = companyUserName?.capitalize()
            // The date is cleared first and only set when the note carries a property to look up a time zone for.
            holder.tvDateTime.text = null
            // Without a property the time stays blank; a property id missing from the map makes
            // get return null, which is passed as the zone to toWellFormattedDate.
            modelWorkOrder?.modelProperty?.let {
                holder.tvDateTime.text = this.createdOn.toWellFormattedDate(
                    currentPropertyTimeZones.get(
                        it.propertyId
                    ), EFConstants.MM_DD_YYYY_DASH_HH_MM
                )
            }
            holder.tvNote.text = this.note
            holder.tvNote.copyTextToClipBoard()
            // GONE rather than INVISIBLE so a hidden icon takes no space; both branches are set
            // because holders are recycled.
            if (this.isVisibleToResident) {
                holder.ivVisibleToResident.visibility = View.VISIBLE
            } else {
                holder.ivVisibleToResident.visibility = View.GONE
            }
            holder.parentLayoutNote.setTouchListener()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUserName = itemView.findViewById<EFTextView>(R.id.tvUserName)
        val tvDateTime = itemView.findViewById<EFTextView>(R.id.tvDateTime)
        val tvNote = itemView.findViewById<EFTextView>(R.id.tvNote)
        val ivVisibleToResident = itemView.findViewById<AppCompatImageView>(R.id.ivVisibleToResident)
        val parentLayoutNote = itemView.findViewById<ConstraintLayout>(R.id.parentLayoutNote)
    }
}
