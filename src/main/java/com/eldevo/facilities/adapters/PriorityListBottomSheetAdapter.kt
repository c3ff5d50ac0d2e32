/*
 * Lists work order priorities as plain text rows in a bottom sheet and reports a tap by passing
 * the tapped priority model to the supplied lambda. Rows hold no selection state, and each bind
 * resets the row's look.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.ui.EFTextView

class PriorityListBottomSheetAdapter(
    private val priorityList: List<ModelWorkOrderPriority>,
    private val onPrioritySelectedListener: (ModelWorkOrderPriority) -> Unit

) : RecyclerView.Adapter<PriorityListBottomSheetAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItemTitle: EFTextView = itemView.findViewById(R.id.tvItemTitle)
        val context: Context get() = itemView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.list_item_sort_single, null))
    }

    override fun getItemCount(): Int {
        return priorityList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        priorityList[position].apply {
            // capitalize raises only the first character, so a name like "high" shows as "High".
            holder.tvItemTitle.text = priorityName.capitalize()
            holder.tvItemTitle.setBackgroundColor(
                ContextCompat.getColor(
                    EFApplication.instance, R.color.white
                )
            )

            // Clear all four relative drawables so the row shows text only.
            holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

            // Inside apply, this is the priority at this position, captured on each bind so a
            // recycled row reports its current item.
            holder.tvItemTitle.setOnClickListener{
                onPrioritySelectedListener?.invoke(this)
            }
        }
    }
}
