/*
 * Shows assignable users as a tappable list. The selection lives in each item's isSelected flag,
 * so the passed items themselves are changed. With isFromFilter set, a tap toggles only that item,
 * so several users can be selected. Otherwise a tap clears every flag and selects only the tapped
 * user. Each tap calls notifyDataSetChanged, and onBindViewHolder restyles every row from its
 * flag. getSelectedAssignableUserId reads the same flags to collect the chosen ids.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.ui.EFTextView

class SingleAssignToSelectionAdapter(
    private val list: List<ModelAssignedToUser>,
    private val isFromFilter: Boolean = false
) :
    RecyclerView.Adapter<SingleAssignToSelectionAdapter.ViewHolder>() {
    /**
     * Index of the selected row most recently bound or tapped; -1 means none has been recorded
     * yet.
     */
    private var selectedPosition: Int = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // No parent is passed, so the layout_ attributes on the XML root are not applied.
        val listItem = View.inflate(parent.context, R.layout.list_item_sort_single, null)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val listItem: ModelAssignedToUser = list[position]
        // Only the first character is upper-cased; the rest of the text is kept as it is.
        holder.tvItemTitle.text =
            listItem.text.capitalize()

        // Filter mode marks a selected row with the selego background and a green tick.
        if (isFromFilter) {
            if (listItem.isSelected) {
                holder.tvItemTitle.setBackgroundColor(
                    ContextCompat.getColor(
                        EFApplication.instance,
                        R.color.selego
                    )
                )
                // SRC_IN turns every opaque pixel of the tick green, whatever its own colours.
                val tick = ContextCompat.getDrawable(
                    EFApplication.instance,
                    R.drawable.right_tick_red
                )
                // If the drawable cannot be loaded, the row keeps its highlight but shows no tick.
                if (tick != null) {
                    tick.setColorFilter(
                        PorterDuffColorFilter(
                            ContextCompat.getColor(
                                holder.context,
                                R.color.green
                            ), PorterDuff.Mode.SRC_IN
                        )
                    )
                    holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, tick, null
                    )
                }
                selectedPosition = position
            } else {
                // Holders are recycled, so the background and the tick must be reset here for
                // unselected rows.
                holder.tvItemTitle.setBackgroundColor(
                    ContextCompat.getColor(
                        EFApplication.instance,
                        R.color.white
                    )
                )
                holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null
                )
            }
            // Flips only this item's flag, leaving the other rows as they are. Tapping a selected
            // row deselects it.
            holder.tvItemTitle.setOnClickListener {
                listItem.isSelected = !listItem.isSelected
                notifyDataSetChanged()
            }
        } else {
            // In single-choice mode a selected row gets red text, the regular font, the active
            // background and an untinted tick. The else branch resets all four.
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
                // The row at selectedPosition is cleared, then every other row, since a selected
                // row may not be bound yet. The checks skip -1 and an index past the end of the list.
                if (selectedPosition != -1 && selectedPosition < list.size) {
                    list[selectedPosition].isSelected = false
                }
                list.forEach { it.isSelected = false }
                // Because every flag was cleared first, exactly one item is selected afterwards.
                // For example, if row 0 is selected and row 2 is tapped, row 0 becomes false, row
                // 2 becomes true and selectedPosition becomes 2.
                listItem.isSelected = true
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read from itemView on each access; it supplies the colour for the tick tint.
         */
        val context: Context get() = itemView.context
        val tvItemTitle: EFTextView = itemView.findViewById(R.id.tvItemTitle)
    }

    /**
     * Collects the ids of all flagged items in list order, and returns an empty list when none is
     * flagged. After any tap in single-choice mode it holds one id.
     */
    fun getSelectedAssignableUserId(): ArrayList<Int> {
        val listId: ArrayList<Int> = arrayListOf()
        list.forEach {
            if (it.isSelected) {
                listId.add(it.assignedToUserId)
            }
        }
        return listId
    }

}
