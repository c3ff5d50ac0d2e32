package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.UserLocalPreferenceKeys

/**
 * Owns the list it is given: addFilterData replaces its contents in place, so the caller's list
 * changes too.
 */
class WorkOrdersFilterAdapter(
    private var activity: FragmentActivity?,
    private val filterList: ArrayList<FilterModel>,
    val onFilterClick: () -> Unit,
    val onDeleteFilterClick: (preferenceKey: UserLocalPreferenceKeys) -> Unit
) :
    RecyclerView.Adapter<WorkOrdersFilterAdapter.ViewHolder>() {

    // This method creates a new view holder object for each item in the data set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        val itemView =
            LayoutInflater.from(activity).inflate(R.layout.filter_chip_item, parent, false)

        // Return a new view holder instance
        return ViewHolder(itemView)
    }

    // This method returns the number of items in the data set
    override fun getItemCount(): Int {
        return filterList.size
    }

    // This method binds the data at the specified position to the corresponding view holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filterList[position]
        // Set the text of the text views in the view holder to the filter key and value
        holder.tvKey.text = "${filter.key}:"
        holder.tvValue.text = filter.value
        // Clicking the filter icon deletes this filter
        holder.ivFilter.setOnClickListener {
            // The preference key is captured at bind time, so delete reports this filter, not a
            // position.
            onDeleteFilterClick(filter.preferenceKey)
        }
        // Tapping the chip anywhere but the icon calls onFilterClick, which gets no filter
        // argument.
        holder.parentLayout.setOnClickListener { onFilterClick() }
    }

    // This class defines the view holder objects that hold the views for each item in the data set
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvKey: TextView
        val tvValue: TextView
        val ivFilter: ImageView
        val parentLayout: ConstraintLayout

        // Get the references to the views by their ids
        init {
            tvKey = itemView.findViewById(R.id.tvKey)
            tvValue = itemView.findViewById(R.id.tvValue)
            ivFilter = itemView.findViewById(R.id.ivFilter)
            parentLayout = itemView.findViewById(R.id.parentLayout)
        }
    }

    /**
     * An empty list removes every chip; notifyDataSetChanged then redraws all rows.
     */
    fun addFilterData(filterList: ArrayList<FilterModel>) {
        this.filterList.clear()
        this.filterList.addAll(filterList)
        notifyDataSetChanged()
    }

    data class FilterModel(
        val preferenceKey: UserLocalPreferenceKeys,
        val key: String,
        val value: String
    )
}
