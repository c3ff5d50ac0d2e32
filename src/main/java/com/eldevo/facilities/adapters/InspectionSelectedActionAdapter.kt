/*
 * Shows inspection actions as toggleable chips, one per ModelInspectionAction. A chip tap writes
 * the new selection back into that action's isSelected, so the caller reads the choices from
 * actionList itself. The isClickable flag is copied into each chip when it is bound, so changing
 * it affects only rows bound afterwards.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.ui.EFChip

class InspectionSelectedActionAdapter(var actionList: List<ModelInspectionAction>) : RecyclerView.Adapter<InspectionSelectedActionAdapter.ViewHolder>() {

    /* Whether the chips react to clicks */
    var isClickable = true

    /**
     * The item layout holds two chips; only chip is used, efChip is hidden on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val efChip: EFChip = itemView.findViewById(R.id.chipAction)
        val chip: EFChip = itemView.findViewById(R.id.chip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_action, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rowItem = actionList[position]
        holder.efChip.visibility = View.GONE
        holder.chip.visibility = View.VISIBLE
        holder.chip.setTitle(rowItem.name)
        holder.chip.setCheckSelected(rowItem.isSelected)
        // Copies the adapter-wide flag into this chip at bind time.
        holder.chip.isClickEnabled = this.isClickable
        holder.chip.setListener(object : EFChip.ClickListener {
            override fun onClick(isSelect: Boolean) {
                // Updates the model in place without notifying the adapter, since the chip already
                // shows its new state.
                rowItem.isSelected = isSelect
                actionList[position].isSelected = isSelect
            }
        })
    }

    override fun getItemCount(): Int {
        return actionList.count()
    }

    /**
     * Sets the same field as assigning isClickable; rows already on screen keep their old setting
     * until rebound.
     */
    fun setIsClickable(isClickable: Boolean) {
        this.isClickable = isClickable
    }
}
