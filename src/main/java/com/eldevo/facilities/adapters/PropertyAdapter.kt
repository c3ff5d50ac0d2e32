/*
 * Shows properties as rows with a checkbox and keeps each selection in the model's isSelected
 * flag. Binding restores the checkbox from that flag and lets a tap on the title act as a checkbox
 * tap. On each change it flips the flag and sends the listener the ids of every selected property.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.ui.EFTextView

import java.util.ArrayList

class PropertyAdapter(
    private val propertyList: List<ModelProperty>,
    val listener: OnPropertySelectionAdapterListener
) : RecyclerView.Adapter<PropertyAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItemTitle: EFTextView = itemView.findViewById(R.id.tvItemTitle)
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val context: Context get() = itemView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context, R.layout.list_item_sort_single_check_box, null))
    }

    override fun getItemCount(): Int {
        return propertyList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        propertyList[position].apply {
            holder.tvItemTitle.text = propertyName.capitalize()
            holder.tvItemTitle.setBackgroundColor(
                ContextCompat.getColor(
                    EFApplication.instance, R.color.white
                )
            )
            // Detach the listener of a recycled row so restoring the check state doesn't toggle its old item
            holder.checkbox.setOnCheckedChangeListener(null)
            // Restore the state from the model, because recycled rows carry the checked state of
            // whatever they showed before.
            holder.checkbox.isChecked = isSelected

            holder.tvItemTitle.setOnClickListener {
                // performClick toggles the checkbox, which fires the change listener below, so
                // title and box taps share one path.
                holder.checkbox.performClick()
            }

            // Flips the model flag instead of reading isChecked; each change is one toggle, so the
            // two stay in step.
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                this.isSelected = !this.isSelected
                listener.onSelect(getSelectedPropertyIdList())
            }
        }
    }

    /**
     * Builds a fresh list of ids in propertyList order. With ids 4, 7 and 9 where 4 and 9 are
     * selected, it yields [4, 9]; with none selected, it yields an empty list.
     */
    fun getSelectedPropertyIdList(): ArrayList<Int> {
        return arrayListOf<Int>().apply {
            propertyList.filter {
                it.isSelected
            }.onEach {
                add(it.propertyId)
            }
        }
    }

    interface OnPropertySelectionAdapterListener {
        fun onSelect(selectedPropertyIdList: ArrayList<Int>)
    }
}
