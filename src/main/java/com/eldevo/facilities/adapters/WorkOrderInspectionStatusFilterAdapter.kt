/*
 * Shows one selectable chip per status row and stores each row's selection on the row object
 * itself, so the caller's list is changed in place. Chip taps and updateStatuses change isSelected
 * flags and then pass the whole list to the listener, which reads the selection from the rows.
 * Work order and inspection statuses share numeric values, so statusTypeId, not value, picks out
 * completed and cancelled work order rows.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFChip

class WorkOrderInspectionStatusFilterAdapter(
    private var rowItemList: ArrayList<WorkOrderInspectionStatusFilterRow>,
    var onWorkOrderInspectionStatusClickedListener: OnWorkOrderInspectionStatusClickedListener
) : RecyclerView.Adapter<WorkOrderInspectionStatusFilterAdapter.ViewHolder>() {

    /**
     * Count of selected rows: seeded from the initial list, raised and lowered by chip taps, and
     * zeroed by resetAllSelections; updateStatuses leaves it unchanged.
     */
    private var selectedCount = 0

    init {
        for (item in rowItemList) {
            if (item.isSelected) {
                selectedCount++
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.list_single_item_filter, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rowItemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemRow = rowItemList[position]

        holder.chip.setTitle(itemRow.statusTitle)

        if (itemRow.isSelected) {
            holder.chip.setCheckSelected(true)
        } else {
            holder.chip.setCheckSelected(false)
        }

        // Holders are recycled, so the listener is set again on every bind; each one captures the
        // row bound at that moment, so a tap updates the row now shown.
        holder.chip.setListener(object : EFChip.ClickListener {
            override fun onClick(isSelected: Boolean) {
                itemRow.isSelected = isSelected
                if (isSelected) {
                    selectedCount += 1
                } else if (selectedCount > 0 && !isSelected) {
                    selectedCount -= 1
                }

                onWorkOrderInspectionStatusClickedListener.onStatusClick(rowItemList)
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chip: EFChip = itemView.findViewById(R.id.chip)
    }

    /**
     * Clears every row and redraws but does not call the listener, so the caller is not told of
     * this change.
     */
    fun resetAllSelections() {
        selectedCount = 0
        for (item in rowItemList) {
            item.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * With true, every row is reassigned: work order completed and cancelled rows become selected,
     * and all others are deselected, including inspection rows, whose statusTypeId is 0. With
     * false, only those two are cleared and other selections stay.
     */
    fun updateStatuses(isSelectCompletedStatuses: Boolean) {
        if (isSelectCompletedStatuses) {
            for (item in rowItemList) {
                item.isSelected = (isSelectCompletedStatuses && (item.statusTypeId == WorkOrderInspectionStatusFilterType.COMPLETED.value || item.statusTypeId == WorkOrderInspectionStatusFilterType.CANCELLED.value))
            }
        } else {
            for (item in rowItemList) {
                if (item.statusTypeId == WorkOrderInspectionStatusFilterType.COMPLETED.value || item.statusTypeId == WorkOrderInspectionStatusFilterType.CANCELLED.value) {
                    item.isSelected = false
                }
            }
        }
        notifyDataSetChanged()
        onWorkOrderInspectionStatusClickedListener.onStatusClick(rowItemList)
    }

    interface OnWorkOrderInspectionStatusClickedListener {
        fun onStatusClick(statusList: ArrayList<WorkOrderInspectionStatusFilterRow>)
    }

    data class WorkOrderInspectionStatusFilterRow(
        val statusTitle: String,
        val value: Int,
        var isSelected: Boolean = false,
        var statusTypeId: Int = 0
    )

    /**
     * Values repeat across the two groups, for example OPEN and NOT_STARTED are both 1, and
     * PAST_DUE and CANCELLED are both 4, so isForWorkOrder is needed to tell them apart.
     */
    enum class WorkOrderInspectionStatusFilterType(
        val value: Int,
        var isForWorkOrder: Boolean,
        var isSelected: Boolean = false
    ) {
        OPEN(1, true),
        SUSPENDED(2, true),
        NOT_STARTED(1, false),
        IN_PROGRESS(2, false),
        PAST_DUE(4, false),
        APPROVED(5, false),
        COMPLETED(3, true),
        CANCELLED(4, true);

        fun toWorkOrderInspectionStatusFilterRow(): WorkOrderInspectionStatusFilterRow {
            // statusTypeId takes the work order value here (0 otherwise), and updateStatuses matches on that field.
            return WorkOrderInspectionStatusFilterRow(
                statusTitle = getWorkOrderInspectionStatusFilterTypeText(),
                value = value,
                isSelected = false,
                statusTypeId = if (isForWorkOrder) value else 0
            )
        }

        /**
         * Reads the label through EFApplication.currentActivityContext, so that context must be
         * set when this is called.
         */
        fun getWorkOrderInspectionStatusFilterTypeText(): String {
            return when (this) {
                OPEN -> EFApplication.currentActivityContext.getString(R.string.open)
                SUSPENDED -> EFApplication.currentActivityContext.getString(R.string.suspended)
                NOT_STARTED -> EFApplication.currentActivityContext.getString(R.string.not_started)
                IN_PROGRESS -> EFApplication.currentActivityContext.getString(R.string.in_progress)
                PAST_DUE -> EFApplication.currentActivityContext.getString(R.string.past_due)
                APPROVED -> EFApplication.currentActivityContext.getString(R.string.approved)
                COMPLETED -> EFApplication.currentActivityContext.getString(R.string.completed)
                CANCELLED -> EFApplication.currentActivityContext.getString(R.string.cancelled)
            }
        }

        companion object {
            /**
             * Matches both value and group, so fromInt(4, false) gives PAST_DUE and fromInt(4,
             * true) gives CANCELLED; a pair with no constant, such as (3, false), makes first
             * throw NoSuchElementException.
             */
            fun fromInt(value: Int, isForWorkOrder: Boolean): WorkOrderInspectionStatusFilterType {
                return values().first { it.value == value && it.isForWorkOrder == isForWorkOrder }
            }
        }
    }
}
