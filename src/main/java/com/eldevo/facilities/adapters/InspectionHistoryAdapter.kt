/*
 * Shows an inspection's history events, one row each, with a type name, a description, a "date -
 * author" line and an icon. The adapter reads each ModelHistory and passes its fields to the
 * ViewHolder setters, which only write into views. Icons come from an enum that pairs numeric
 * event sub type ids with drawables. They are looked up through an Int extension, so the holder
 * needs only the id.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.ifBlankThenDash

class InspectionHistoryAdapter(
    private val histories: List<ModelHistory>
) :
    RecyclerView.Adapter<InspectionHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history: ModelHistory = histories[position]
        holder.setHistoryEventType(history.eventTypeName)
        // Capitalizes the title's first letter, then applies ifBlankThenDash to the result.
        holder.setHistoryEventDescription(history.eventTitle.capitalize().ifBlankThenDash())
        // Joins the date and author with " - ", so "2 PM" and "Sam" would give "2 PM - Sam"; blank
        // parts are not checked.
        holder.setHistoryEventOwnerAndDate(history.eventDate + " - " + history.eventBy)
        holder.setHistoryEventIconMapping(history.eventSubTypeId)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgHistoryEvent: AppCompatImageView = itemView.findViewById(R.id.imgHistoryEvent)
        private val tvHistoryEventType: EFTextView = itemView.findViewById(R.id.tvHistoryEventType)
        private val tvHistoryEventDescription: EFTextView = itemView.findViewById(R.id.tvHistoryEventDescription)
        private val tvHistoryEventOwner: EFTextView = itemView.findViewById(R.id.tvHistoryEventOwner)

        fun setHistoryEventType(eventTypeName: String) {
            tvHistoryEventType.text = eventTypeName
        }

        fun setHistoryEventDescription(eventDescription: String) {
            tvHistoryEventDescription.text = eventDescription
        }

        fun setHistoryEventOwnerAndDate(eventOwnerAndDate: String) {
            tvHistoryEventOwner.text = eventOwnerAndDate
        }

        fun setHistoryEventIconMapping(eventSubTypeId: Int)  {
            imgHistoryEvent.setImageResource(eventSubTypeId.getInspectionHistoryTypeEventImageResourceId())
        }
    }

    /**
     * Each listed id maps to one icon, but several ids share an icon: 91, 93 and 94 all use
     * ic_note. Ids not listed here get their icon from the default in the lookup function.
     */
    enum class InspectionHistoryTypeEvent(val eventSubTypeId: Int, val iconResourceId: Int) {
        INSPECTION_COMPLETED(87, R.drawable.ic_circle_check),
        INSPECTION_APPROVED(88, R.drawable.ic_checkmark),
        INSPECTION_ASSIGNED(89, R.drawable.ic_person),
        INSPECTION_SCHEDULED(90, R.drawable.ic_calendar),
        INSPECTION_NOTE_ADDED(91, R.drawable.ic_note),
        INSPECTION_GENERAL_NOTE_ADDED(93, R.drawable.ic_note),
        INSPECTION_GENERAL_NOTE_UPDATED(94, R.drawable.ic_note),
        INSPECTION_ATTACHMENT_UPLOADED(97, R.drawable.ic_paperclip),
        INSPECTION_DELETED(100, R.drawable.ic_circle_x),
        INSPECTION_CREATED(101, R.drawable.ic_checkmark),
        INSPECTION_ADD_PHYSICAL_COPY(103, R.drawable.ic_checkmark),
        INSPECTION_DELETE_PHYSICAL_COPY(104, R.drawable.ic_checkmark),
        INSPECTION_DUE_DATE(116, R.drawable.ic_calendar_blank),
        INSPECTION_VISIBLE_TO_RESIDENT(132, R.drawable.ic_arrow_back_and_forth),
        INSPECTION_OUTGOING_SMS_TO_RESIDENT(289, R.drawable.ic_sms),
        INSPECTION_EMAIL_SENT(316, R.drawable.ic_email);
    }
}

// Falls back to the checkmark icon for unknown event sub types
fun Int.getInspectionHistoryTypeEventImageResourceId(): Int {
    // Scans the constants in declaration order and returns the icon of the first one whose id
    // matches. For example, 289 gives ic_sms, while 95, which is not listed, gives ic_checkmark.
    return InspectionHistoryAdapter.InspectionHistoryTypeEvent.values()
        .find { it.eventSubTypeId == this }?.iconResourceId ?: R.drawable.ic_checkmark
}
