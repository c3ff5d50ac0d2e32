/*
 * Lists ModelProperty entries as checkable rows whose state lives in each entry's isSelected flag.
 * A click on the checkbox or the name flips that flag and notifies the listener without passing
 * data. Callers then pull the chosen ids with getSelectedPropertyIdList, or clear them all with
 * resetAllProperties.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.ui.EFTextView

class PropertyFilterAdapter(private val propertyList: ArrayList<ModelProperty>, private val propertySelectedListener: PropertySelectedListener) : RecyclerView
.Adapter<PropertyFilterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyFilterAdapter.ViewHolder {
        // Reuses the item_assigned_to_user layout, so the name is read from its
        // tvAssignedToUserName view.
        val v = View.inflate(parent.context, R.layout.item_assigned_to_user, null)
        return PropertyFilterAdapter.ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return propertyList.size
    }

    override fun onBindViewHolder(holder: PropertyFilterAdapter.ViewHolder, position: Int) {
        val property = propertyList[position]
        holder.tvPropertyName.text = property.propertyName
        // The checkbox uses an OnClickListener rather than a change listener, so setting isChecked
        // while rebinding a recycled row never flips any flag.
        holder.cbProperty.isChecked = property.isSelected
        holder.tvPropertyName.setOnClickListener {
            // Routes name taps through the checkbox so both paths toggle the box and the flag
            // once.
            holder.cbProperty.performClick()
        }
        holder.cbProperty.setOnClickListener {
            // By the time this runs, the click has already toggled the checkbox itself. This line
            // only mirrors that change into the model.
            property.isSelected = !property.isSelected
            propertySelectedListener.onPropertyClick()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvPropertyName: EFTextView = itemView.findViewById(R.id.tvAssignedToUserName)
        var cbProperty: CheckBox = itemView.findViewById(R.id.checkbox)

    }

    // Returns the ids of selected properties in list order, or an empty list when none are
    // selected.
    fun getSelectedPropertyIdList(): ArrayList<Int> {
        val selectedPropertyIdList: ArrayList<Int> = arrayListOf()
        val selectedPropertyList = propertyList.filter { it.isSelected }
        selectedPropertyList.forEach {
            selectedPropertyIdList.add(it.propertyId)
        }
        return selectedPropertyIdList
    }

    fun resetAllProperties() {
        propertyList.forEach {
            if (it.isSelected) {
                it.isSelected = false
            }
        }
        // Rebinds every row so visible checkboxes are cleared to match the reset flags.
        notifyDataSetChanged()
    }

    interface PropertySelectedListener {
        fun onPropertyClick()
    }

}
