/*
 * Lists work order history events, one row per ModelHistory, with type name, description, date and
 * author, plus an icon. The icon comes from the event's sub type id:
 * getHistoryTypeEventImageResourceId searches the nested HistoryTypeEvent table and falls back to
 * a checkmark drawable when no entry matches. The adapter reads the list by index and never
 * changes it.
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

class WorkOrderHistoryAdapter(private val histories: List<ModelHistory>) :
    RecyclerView.Adapter<WorkOrderHistoryAdapter.ViewHolder>() {

    /**
     * The four views are looked up once per row and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHistoryEvent: AppCompatImageView = itemView.findViewById(R.id.imgHistoryEvent)
        val tvHistoryEventType: EFTextView = itemView.findViewById(R.id.tvHistoryEventType)
        val tvHistoryEventDescription: EFTextView = itemView.findViewById(R.id.tvHistoryEventDescription)
        val tvHistoryEventOwner: EFTextView = itemView.findViewById(R.id.tvHistoryEventOwner)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = histories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history = histories[position]
        holder.tvHistoryEventType.text = history.eventTypeName
        // capitalize upper-cases only the first character. A blank title stays blank after it, so
        // ifBlankThenDash still sees the blank case.
        holder.tvHistoryEventDescription.text = history.eventTitle.capitalize().ifBlankThenDash()
        // The date and author are joined with a spaced dash, so date "D" and author "B" show as "D
        // - B".
        holder.tvHistoryEventOwner.text = history.eventDate + " - " + history.eventBy
        // An id missing from HistoryTypeEvent, such as 36, gets the default checkmark icon.
        holder.imgHistoryEvent.setImageResource(history.eventSubTypeId.getHistoryTypeEventImageResourceId())
    }

    /**
     * Maps each event sub type id to a drawable icon. The ids are not contiguous: 36 and 68 to 78
     * have no entry. Several events share one icon. Lookup returns the first entry whose id
     * matches, so a repeated id would hide any later entry with the same id.
     */
    enum class HistoryTypeEvent(val eventSubTypeId: Int, val iconResourceId: Int) {
        WORK_ORDER_OPENED(32, R.drawable.ic_folder),
        WORK_ORDER_CLOSED(33, R.drawable.ic_circle_check),
        WORK_ORDER_ASSIGNED(34, R.drawable.ic_person),
        WORK_ORDER_PRINTED(35, R.drawable.ic_print),
        WORK_ORDER_CLOSE_NOTE(37, R.drawable.ic_note),
        WORK_ORDER_ENTRY_NOTE(38, R.drawable.ic_note),

        WORK_ORDER_NOTE_ADDED(39, R.drawable.ic_note),
        WORK_ORDER_VENDOR_ADDED(40, R.drawable.ic_circle_plus),
        WORK_ORDER_LABOR_ADDED(41, R.drawable.ic_clock),
        WORK_ORDER_MATERIAL_ADDED(42, R.drawable.ic_circle_plus),
        WORK_ORDER_ATTACHMENT_ADDED(43, R.drawable.ic_paperclip),
        WORK_ORDER_STATUS_UPDATED(44, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_LOCATION_UPDATED(45, R.drawable.ic_map),
        WORK_ORDER_PROBLEM_UPDATED(46, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_PRIORITY_UPDATED(47, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_SCHEDULED_START_UPDATED(48, R.drawable.ic_calendar),
        WORK_ORDER_SCHEDULED_END_UPDATED(49, R.drawable.ic_calendar),
        WORK_ORDER_REQUESTED_DATETIME_UPDATED(50, R.drawable.ic_calendar),
        WORK_ORDER_DUE_DATE_UPDATED(51, R.drawable.ic_calendar_blank),
        WORK_ORDER_COMPLETION_DATETIME_UPDATED(52, R.drawable.ic_calendar),
        WORK_ORDER_MILEAGE_ADDED(53, R.drawable.ic_car),
        WORK_ORDER_MILEAGE_UPDATED(54, R.drawable.ic_car),
        WORK_ORDER_MILEAGE_DELETED(55, R.drawable.ic_car),
        WORK_ORDER_SCHEDULED_CHARGE(56, R.drawable.ic_cash_money),
        WORK_ORDER_OUTGOING_EMAIL(57, R.drawable.ic_email),
        WORK_ORDER_ASSET_ASSOCIATED(58, R.drawable.ic_circle_plus),
        /**
         * The two direction-specific priority changes get arrow icons of their own, while the
         * plain priority update at 47 uses the back-and-forth icon.
         */
        WORK_ORDER_PRIORITY_UPDATED_HIGH_TO_LOW(59, R.drawable.ic_arrow_down_new),
        WORK_ORDER_PRIORITY_UPDATED_LOW_TO_HIGH(60, R.drawable.ic_arrow_up),
        WORK_ORDER_SUB_TASK_DELETED(61, R.drawable.ic_circle_x),
        WORK_ORDER_VENDOR_REMOVED(62, R.drawable.ic_circle_x),
        WORK_ORDER_PROBLEM_ACTION_UPDATED(63, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_COMPLETED(64, R.drawable.ic_circle_check),
        WORK_ORDER_CLOSED_AND_WORK_COMPLETED(65, R.drawable.ic_circle_check),
        WORK_ORDER_PERMISSION_TO_ENTER(66, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_DELETED(67, R.drawable.ic_circle_x),
        WORK_ORDER_EXCEPTION_UPDATED(79, R.drawable.ic_update),
        WORK_ORDER_EXCEPTION_REMOVED(80, R.drawable.ic_circle_x),
        WORK_ORDER_EXCEPTION_ADDED(81, R.drawable.ic_circle_plus),
        WORK_ORDER_CATEGORY_CHANGED(82, R.drawable.ic_arrow_back_and_forth),
        WORK_ORDER_PROBLEM_DESCRIPTION_UPDATED(83, R.drawable.ic_document),
        WORK_ORDER_ATTACHMENT_NOTE_ADDED(84, R.drawable.ic_note),
        /**
         * Ids jump from 84 to 125 here. Anything between them falls back to the checkmark.
         */
        WORK_ORDER_SATISFACTION_OUTGOING_EMAIL(125, R.drawable.ic_email),
        WORK_ORDER_SATISFACTION_RESPONSE(126, R.drawable.ic_email),
        WORK_ORDER_VISIBLE_TO_RESIDENT(137, R.drawable.ic_arrow_back_and_forth),
        /**
         * All six SMS events share the SMS icon. Their ids run from 267 to 271 and then jump to
         * 288.
         */
        WORK_ORDER_OPENED_SMS(267, R.drawable.ic_sms),
        WORK_ORDER_NOTE_SMS(268, R.drawable.ic_sms),
        WORK_ORDER_SCHEDULED_SMS(269, R.drawable.ic_sms),
        WORK_ORDER_STATUS_UPDATE_SMS(270, R.drawable.ic_sms),
        WORK_ORDER_CLOSE_STATUS_UPDATE_SMS(271, R.drawable.ic_sms),
        WORK_ORDER_ASSIGNED_SMS(288, R.drawable.ic_sms)
    }
}
