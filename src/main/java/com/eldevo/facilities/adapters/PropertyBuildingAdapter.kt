/*
 * Shows a flat list of Building entries in a RecyclerView. Entries flagged isHeader render as a
 * property title row, and the rest render as checkable building rows. Both row kinds inflate the
 * same layout and switch its header and content sections on or off. Checking a building flips its
 * isSelected flag in the shared list. The adapter then rebuilds the whole selection with
 * getSelectedPropertyIdList and sends it to the listener.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.KeyValueModel

class PropertyBuildingAdapter(private val buildingList: List<Building>, val listener: OnBuildingSelectionAdapterListener) : RecyclerView.Adapter<RecyclerView
.ViewHolder>() {

    // The view type constants are 0 for headers and 1 for buildings. getItemViewType returns one
    // of them per position, and onCreateViewHolder branches on it.
    private var TYPE_HEADER: Int = 0
    private val TYPE_ITEM: Int = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val v = View.inflate(parent.context, R.layout.list_item_building_header, null)
            vh = VHHeader(v)
        } else {
            // Building rows inflate the header layout too. That layout must therefore hold both
            // the header and content ids, and onBindViewHolder decides which section is visible.
            val v = View.inflate(parent.context, R.layout.list_item_building_header, null)
            vh = ViewHolder(v)
        }
        return vh
    }

    override fun getItemCount(): Int {
        return buildingList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header row shows only the property name from its entry and hides the checkbox section.
        if (holder is VHHeader) {
            val currentItem = buildingList[position]
            val header = holder as VHHeader
            header.txtTitle.text = currentItem.propertyName
            header.layHeader.visibility = View.VISIBLE
            header.layContent.visibility = View.GONE
        } else if (holder is ViewHolder) {
            val vhItem = holder as ViewHolder
            vhItem.layHeader.visibility = View.GONE
            vhItem.layContent.visibility = View.VISIBLE

            val listItem: Building = buildingList[position]
            // capitalize only upper-cases the first character, so "north wing" becomes "North
            // wing".
            vhItem.tvItemTitle.text = listItem.buildingName.capitalize()
            vhItem.tvItemTitle.setBackgroundColor(ContextCompat.getColor(EFApplication.instance, R.color.white))
            // Detach the listener of a recycled view so setting the state does not toggle the previous item
            vhItem.checkbox.setOnCheckedChangeListener(null)
            vhItem.checkbox.isChecked = listItem.isSelected

            // Tapping the title goes through performClick, which toggles the checkbox and fires
            // the change listener below, so both tap targets share one path.
            vhItem.tvItemTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    vhItem.checkbox.performClick()
                }
            })

            vhItem.checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                    // This flips the model flag instead of reading p1. It stays in step with the
                    // checkbox only because the listener was detached while isChecked was set
                    // above.
                    listItem.isSelected = !listItem.isSelected
                    // The listener gets the full current selection, not just the building that
                    // changed.
                    listener.onSelect(getSelectedPropertyIdList())
                }
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The isHeader flag on each Building, not its position, decides the row kind.
        return if (buildingList[position].isHeader) TYPE_HEADER else TYPE_ITEM
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvItemTitle = itemView.findViewById(R.id.tvItemTitle) as EFTextView
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val layContent: RelativeLayout = itemView.findViewById(R.id.content)
        val layHeader: RelativeLayout = itemView.findViewById(R.id.header)

        val context: Context
            get() = itemView.context

    }

    class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layContent: RelativeLayout = itemView.findViewById(R.id.content)
        val layHeader: RelativeLayout = itemView.findViewById(R.id.header)

        var txtTitle: TextView


        init {
            this.txtTitle = itemView.findViewById<View>(R.id.txtTitle) as TextView
        }
    }

    // Collects every entry with isSelected set, in list order, as an id and name pair. An empty
    // list comes back when nothing is selected.
    fun getSelectedPropertyIdList(): ArrayList<KeyValueModel> {
        val selectedPropertyIdList: ArrayList<KeyValueModel> = arrayListOf()
        val selectedPropertyList = buildingList.filter { it.isSelected }
        selectedPropertyList.forEach {
            selectedPropertyIdList.add(KeyValueModel(it.buildingId.toInt(), it.buildingName))
        }
        return selectedPropertyIdList
    }

    interface OnBuildingSelectionAdapterListener {
        fun onSelect(selectedBuildingIdList: java.util.ArrayList<KeyValueModel>)
    }
}
