/*
 * Shows each KeyValueModel as a pill that displays its name with a close icon on the right, and
 * routes touches on the pill to a callback. onBindViewHolder writes the name, installs a touch
 * listener and then sets the right-hand drawable. The listener reads that drawable's width only
 * when a touch arrives, so the drawable is already in place by then. A press on the icon area
 * reports the item, this adapter and the bound position to onItemCancelClick and consumes the
 * touch. A press elsewhere calls onItemClick and lets the touch go on.
 */
package com.eldevo.facilities.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.KeyValueModel

class PropertySelectionPillAdapter(val context: Context, private var list: List<KeyValueModel>, val listener: PropertySelectionPillAdapterCallBack) : RecyclerView.Adapter<PropertySelectionPillAdapter.ViewHolder>()  {


    /**
     * The item's id is used as the view type, so items with different ids are recycled in separate
     * pools. onCreateViewHolder ignores the type and inflates the same layout for all of them.
     */
    override fun getItemViewType(pos: Int): Int {
        return list[pos].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_property_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(parent: ViewHolder, position: Int) {
        val itemType = list[position]
        parent.txtPropertyName.text = itemType.name


        parent.txtPropertyName.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A touch on the right-hand drawable cancels the pill, anywhere else is a plain click
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    // Index 2 is the right-hand drawable that is set below. For example, with
                    // width at 300 and a 40-wide drawable, a touch at x 260 or more counts as a
                    // cancel.
                    if (event.x >= (parent.txtPropertyName.width - parent.txtPropertyName.compoundDrawables[2].bounds.width())) {
                        // The adapter passes itself so the receiver can act on this adapter, and
                        // the position is the one captured when the row was bound.
                        listener.onItemCancelClick(itemType, this@PropertySelectionPillAdapter,position)
                        return true
                    } else
                        listener.onItemClick()
                }
                // Returning false for plain clicks and for every non-down event leaves the rest of
                // the touch to the view's own handling.
                return false
            }
        })
        parent.txtPropertyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_white_small, 0)

    }
    /**
     * Holds the single text view that shows both the name and the close icon.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val txtPropertyName: EFTextView = view.findViewById(R.id.txtPropertyName)
    }

    interface PropertySelectionPillAdapterCallBack{
        fun onItemCancelClick(modelProperty: KeyValueModel, adapter: PropertySelectionPillAdapter, position: Int)
        fun onItemClick()
    }
}
