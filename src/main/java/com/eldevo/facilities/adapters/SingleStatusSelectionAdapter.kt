/*
 * Shows work order statuses as a single-choice list. The selection lives in each item's isSelected
 * flag. onBindViewHolder styles each row from its flag and records where it bound a selected row.
 * A tap clears the item at the recorded index, flags the tapped item and redraws every row. Each
 * tap clears only one earlier selection.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.ui.EFTextView

class SingleStatusSelectionAdapter(
    private val list: List<ModelWorkOrderStatus>
) :
    RecyclerView.Adapter<SingleStatusSelectionAdapter.ViewHolder>() {
    /**
     * Index of the selected row most recently bound or tapped; -1 means none has been recorded
     * yet.
     */
    private var selectedPosition: Int = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = View.inflate(parent.context, R.layout.list_item_sort_single, null)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val listItem: ModelWorkOrderStatus = list[position]
        holder.tvItemTitle.text =
            listItem.text.capitalize()

        // The else branch resets the text colour, font, background and tick, because a recycled
        // holder may still show them.
        if (listItem.isSelected) {
            holder.tvItemTitle.setTextColor(
                ContextCompat.getColor(
                    EFApplication.instance,
                    R.color.redSort
                )
            )
            holder.tvItemTitle.setFont(
                EFApplication.instance.getString(
                    R.string.montserrat_regular_font
                )
            )
            holder.tvItemTitle.setBackgroundColor(
                ContextCompat.getColor(
                    EFApplication.instance,
                    R.color.activeBgColor
                )
            )
            holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(EFApplication.instance, R.drawable.right_tick_red),
                null
            )
            selectedPosition = position
        } else {
            holder.tvItemTitle.setFont(
                EFApplication.instance.getString(
                    R.string.montserrat_light_font
                )
            )
            holder.tvItemTitle.setTextColor(
                ContextCompat.getColor(
                    EFApplication.instance,
                    R.color.default_text_color
                )
            )
            holder.tvItemTitle.setBackgroundColor(
                ContextCompat.getColor(
                    EFApplication.instance,
                    R.color.white
                )
            )
            holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
        holder.tvItemTitle.setOnClickListener {
            // When no selected row has been bound yet, the first flagged item is looked up. For
            // example, if item 3 is flagged and row 1 is tapped, item 3 is cleared and
            // selectedPosition becomes 1.
            if (selectedPosition == -1) {
                selectedPosition = list.indexOfFirst { it.isSelected }
            }
            // indexOfFirst gives -1 when nothing is flagged, so on a first selection nothing is
            // cleared.
            if (selectedPosition != -1 && selectedPosition < list.size) {
                list[selectedPosition].isSelected = false
            }
            listItem.isSelected = true
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItemTitle: EFTextView = itemView.findViewById(R.id.tvItemTitle)
    }

}
