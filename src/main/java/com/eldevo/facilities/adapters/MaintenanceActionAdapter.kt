/*
 * Shows a list of maintenance actions as rows, each with the action name, a fixed maintenance icon
 * tinted by the action's type, and a hidden selection check. onBindViewHolder reads the row's
 * action from actionList and drives the ViewHolder setters. Tapping anywhere on the row's parent
 * layout passes that action to onActionSelected. The adapter reads actionList by position, so
 * changes to the list need a matching notify call before the RecyclerView redraws.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.utils.getInspectionActionTypeColor

class MaintenanceActionAdapter(val actionList: ArrayList<MaintenanceAction>,
                               val onActionSelected: (MaintenanceAction) -> Unit) :
    RecyclerView.Adapter<MaintenanceActionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.new_action_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return actionList.size
    }

    /**
     * Every setter runs on each bind, so a recycled holder never keeps the previous row's name,
     * tint or click target.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val action = actionList[position]
        holder.setActionName(action.actionName)
        holder.setActionImage()
        holder.setActionImageTint(action.actionTypeId)
        holder.hideSelectCheck()
        holder.parentLayout.setOnClickListener { onActionSelected(action) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvAction: TextView = itemView.findViewById(R.id.tvAction)
        private val ivSelect: AppCompatImageView = itemView.findViewById(R.id.ivSelect)
        private val ivActionType: ImageView = itemView.findViewById(R.id.ivActionType)
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayoutAction)

        fun setActionName(actionName: String) {
            tvAction.text = actionName
        }

        fun setActionImage() {
            ivActionType.setImageResource(R.drawable.ic_maintenance)
        }

        /**
         * Looks up a color resource for the type id through getInspectionActionTypeColor and
         * applies it as a tint over the whole icon; both calls use
         * EFApplication.currentActivityContext rather than the row's own context.
         */
        fun setActionImageTint(actionTypeId: Int) {
            val colorRes = getInspectionActionTypeColor(EFApplication.currentActivityContext, actionTypeId)
            ivActionType.imageTintList = ContextCompat.getColorStateList(EFApplication.currentActivityContext, colorRes)
        }

        fun hideSelectCheck() {
            ivSelect.visibility = View.GONE
        }
    }
}
