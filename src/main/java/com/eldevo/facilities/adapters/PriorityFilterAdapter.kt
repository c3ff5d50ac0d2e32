/*
 * Renders each priority filter option as a toggleable chip and keeps the selection on the row
 * objects themselves. Binding copies a row's title and isSelected onto the chip. It then installs
 * a click listener that writes the chip's new state back into that row, adjusts a running count
 * and hands the whole list to the callback. resetPrioritySelectedList clears every row and rebinds
 * all chips.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFChip

import java.util.ArrayList

class PriorityFilterAdapter(
    private var rowItemList: ArrayList<PriorityFilterTypeRow>,
    val onPriorityTypeClickedListener: OnPriorityTypeClickedListener
) : RecyclerView.Adapter<PriorityFilterAdapter.ViewHolder>() {
    /**
     * Number of rows currently selected, seeded in init from rows passed in already selected; for
     * example, two preselected rows start it at 2.
     */
    private var selectedCount = 0

    init {
        rowItemList.forEach {
            if (it.isSelected) {
                selectedCount++
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var chip: EFChip = view.findViewById(R.id.chip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.list_single_item_filter, null))
    }

    override fun getItemCount(): Int {
        return rowItemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rowItem = rowItemList[position]
        holder.chip.setTitle(rowItem.priorityTitle)
        holder.chip.setCheckSelected(rowItem.isSelected)
        holder.chip.setListener(object : EFChip.ClickListener {
            override fun onClick(isSelected: Boolean) {
                rowItem.isSelected = isSelected
                if (isSelected) {
                    selectedCount++
                } else {
                    // The guard keeps the count from going below zero if deselects outnumber
                    // counted selections.
                    if (selectedCount > 0 && !isSelected) {
                        selectedCount--
                    }
                }

                // The full list is passed, selected and unselected rows alike, so the receiver
                // must filter on isSelected.
                onPriorityTypeClickedListener.onPriorityClick(rowItemList)
            }
        })
    }

    fun resetPrioritySelectedList() {
        selectedCount = 0
        rowItemList.forEach {
            it.isSelected = false
        }
        onPriorityTypeClickedListener.onPriorityClick(rowItemList)
        // Rebind all rows so the chips drop their checked state; the callback above has already
        // seen the cleared list.
        notifyDataSetChanged()
    }

    interface OnPriorityTypeClickedListener {
        fun onPriorityClick(priorityList: ArrayList<PriorityFilterTypeRow>)
    }

    data class PriorityFilterTypeRow(
        val priorityTitle: String,
        val value: Int,
        var isSelected: Boolean = false,
        var priorityTypeId: Int = 0
    )

}
