/*
 * Shows inspection and work order type filters as chips, each bound to a
 * WorkOrderInspectionFilterRow whose isSelected flag the chip toggles. Every chip click writes the
 * new state into its row and passes the whole row list to the listener, so it always sees every
 * row's selection. addTypes also fires the listener, while resetAllSelections clears the flags
 * without firing it. The nested enum turns its four fixed types into rows titled from string
 * resources.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFChip

class WorkOrderInspectionTypeFilterAdapter(
    private var rowItemList: ArrayList<WorkOrderInspectionFilterRow>,
    var onWorkOrderInspectionTypeClickedListener: OnWorkOrderInspectionTypeClickedListener
) : RecyclerView.Adapter<WorkOrderInspectionTypeFilterAdapter.ViewHolder>() {
    /**
     * Number of selected rows, seeded from the initial list, then adjusted by chip clicks and
     * zeroed by resetAllSelections; a click never takes it below zero.
     */
    private var selectedCount: Int = 0

    init {
        rowItemList.forEach { seat ->
            if (seat.isSelected) {
                selectedCount++
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.list_single_item_filter, null))
    }

    override fun getItemCount(): Int {
        return rowItemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        rowItemList[position].run {
            holder.chip.setTitle(filterTitle)
            // The checked state is set in both branches because a recycled holder may still show
            // the previous row's selection.
            if (isSelected) {
                holder.chip.setCheckSelected(true)
            } else {
                holder.chip.setCheckSelected(false)
            }
            holder.chip.setListener(object : EFChip.ClickListener {
                override fun onClick(isSelected: Boolean) {
                    // this@run is the row, not the click listener, so the click updates the data
                    // item that later rebinds read.
                    this@run.isSelected = isSelected
                    if (isSelected) {
                        selectedCount++
                    } else if (selectedCount > 0 && !isSelected) {
                        selectedCount--
                    }
                    onWorkOrderInspectionTypeClickedListener.onTypeClick(rowItemList)
                }
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chip: EFChip = itemView.findViewById(R.id.chip)
    }

    fun addTypes(typeList: ArrayList<WorkOrderInspectionFilterRow>) {
        // The list received in the constructor is cleared and refilled in place rather than
        // replaced, then redrawn and reported to the listener.
        this.rowItemList.clear()
        this.rowItemList.addAll(typeList)
        notifyDataSetChanged()
        onWorkOrderInspectionTypeClickedListener.onTypeClick(rowItemList)
    }

    fun resetAllSelections() {
        // Unlike a chip click, this does not call the listener.
        selectedCount = 0
        rowItemList.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * True as soon as one row flagged isForWorkOrder is selected; an empty list gives false.
     */
    fun isWorkOrderTypeSelected(): Boolean {
        rowItemList.forEach {
            if (it.isForWorkOrder && it.isSelected) {
                return true
            }
        }
        return false
    }

    interface OnWorkOrderInspectionTypeClickedListener {
        fun onTypeClick(typeList: ArrayList<WorkOrderInspectionFilterRow>)
    }

    enum class WorkOrderInspectionFilterType(val value: Int) {
        MAKE_READY(1),
        SERVICE_REQUEST(2),
        RECURRING(3),
        INSPECTIONS(4);

        val workOrderInspectionFilterTypeText: String
            get() {
                return when (this) {
                    MAKE_READY -> EFApplication.currentActivityContext.getString(R.string.make_readies)
                    SERVICE_REQUEST -> EFApplication.currentActivityContext.getString(R.string.service_requests)
                    RECURRING -> EFApplication.currentActivityContext.getString(R.string.recurring)
                    INSPECTIONS -> EFApplication.currentActivityContext.getString(R.string.inspections)
                }
            }

        companion object {
            fun fromInt(value: Int): WorkOrderInspectionFilterType {
                // first throws NoSuchElementException when no constant matches, for example
                // fromInt(5).
                return WorkOrderInspectionFilterType.values().first { x -> x.value == value }
            }
        }

        /**
         * Builds an unselected row carrying the enum's number, for example RECURRING gives value
         * 3.
         */
        fun toWorkOrderInspectionFilterRow(isForWorkOrder: Boolean = false): WorkOrderInspectionFilterRow {
            return WorkOrderInspectionFilterRow(
                this.workOrderInspectionFilterTypeText, this.value, isForWorkOrder = isForWorkOrder
            )
        }
    }

    data class WorkOrderInspectionFilterRow(
        val filterTitle: String,
        val value: Int,
        var isSelected: Boolean = false,
        val isForWorkOrder: Boolean = false
    )
}
