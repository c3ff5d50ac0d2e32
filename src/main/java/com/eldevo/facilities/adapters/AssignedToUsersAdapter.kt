/*
 * Shows a list of users, each with a checkbox, and keeps a running count of selected users that it
 * reports to the listener after every toggle. The count starts in init from the isSelected flags.
 * Each checkbox click then adjusts it, and resetAllAssignedToUser sets it back to zero. The
 * selection lives in the ModelAssignedToUser objects, which the adapter changes in place, so
 * getSelectedAssignableUserId reads it back from the same list.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.ui.EFTextView

class AssignedToUsersAdapter(
    private var assignedToUserList: List<ModelAssignedToUser>,
    private var assignedToSelectedListener: AssignedToSelectedListener
) :
    RecyclerView.Adapter<AssignedToUsersAdapter.ViewHolder>() {

    /**
     * Must equal the number of list entries whose isSelected is true; init, the click handler and
     * the reset each keep it in step with those flags.
     */
    private var selectedUserCount:Int =0

    init {
        for (user in assignedToUserList){
            if (user.isSelected){
                selectedUserCount++
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_assigned_to_user, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return assignedToUserList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assignedToUser: ModelAssignedToUser = assignedToUserList[position]
        holder.tvAssignedToUserName.text = assignedToUser.nameFull
        holder.checkBox.isChecked = assignedToUser.isSelected

        // A tap anywhere on the row goes through the checkbox's own click, so both paths run the
        // same toggle code.
        holder.parentLayout.setOnClickListener {
            holder.checkBox.performClick()
        }

        // Flips the model's flag rather than reading the checkbox state. For example, with two
        // users selected, a tap on an unselected one sets its flag, raises the count to 3 and
        // reports 3.
        holder.checkBox.setOnClickListener {
            if (assignedToUser.isSelected){
                assignedToUser.isSelected = false
                selectedUserCount--
            } else {
                assignedToUser.isSelected = true
                selectedUserCount++
            }
            assignedToSelectedListener.onClick(selectedUserCount)
        }
    }

    /**
     * Returns the ids of selected entries in list order, or an empty list when none are selected.
     */
    fun getSelectedAssignableUserId(): ArrayList<Int> {
        val list: ArrayList<Int> = ArrayList()
        for (assignedToUser:ModelAssignedToUser in assignedToUserList){
            if (assignedToUser.isSelected) {
                list.add(assignedToUser.assignedToUserId)
            }
        }
        return list
    }

    fun resetAllAssignedToUser() {
        for (assignedToUser:ModelAssignedToUser in assignedToUserList){
            if (assignedToUser.isSelected) {
                assignedToUser.isSelected = false
            }
        }
        // The count can be set directly because every flag is now false; notifyDataSetChanged
        // rebinds the rows so their checkboxes show unticked.
        selectedUserCount = 0
        notifyDataSetChanged()
    }

    interface AssignedToSelectedListener {
        fun onClick(selectedCount: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAssignedToUserName: TextView = itemView.findViewById<EFTextView>(R.id.tvAssignedToUserName)
        val parentLayout: RelativeLayout = itemView.findViewById(R.id.parentLayout)
        val checkBox: CheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)
    }
}
