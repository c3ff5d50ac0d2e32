/*
 * Shows a list of inspection actions where tapping a row toggles that action's `isSelected` flag
 * and redraws that row. Selected rows get the `selego` background and a visible check icon; other
 * rows are white with the icon hidden. The icon of each row is tinted from its action type. Colors
 * are resolved through `EFApplication.currentActivityContext`, not the row's own context.
 * `getActionList` returns the live list, while `getActions` returns a new list holding the same
 * action objects.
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
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.utils.getInspectionActionTypeColor

class NewInspectionActionsAdapter(private val actionList: ArrayList<ModelInspectionAction>) :
    RecyclerView.Adapter<NewInspectionActionsAdapter.ViewHolder>() {
    fun getActionList(): ArrayList<ModelInspectionAction> {
        return actionList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.new_action_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return actionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val action = actionList[position]
        holder.setActionName(action.name)
        holder.showSelectedIcon(action.isSelected)
        holder.setActionImageTint(action.actionTypeId)

        // The handler flips the flag on the model itself and calls `notifyItemChanged` with the
        // position captured at bind, so the change survives recycling and the row is redrawn by
        // `showSelectedIcon`.
        holder.parentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                action.isSelected = !action.isSelected
                notifyItemChanged(position)
            }
        })
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvAction: TextView = itemView.findViewById(R.id.tvAction)
        private val ivSelect: AppCompatImageView = itemView.findViewById(R.id.ivSelect)
        private val ivActionType: ImageView = itemView.findViewById(R.id.ivActionType)

        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.parentLayoutAction)

        fun showSelectedIcon(isShow: Boolean) {
            if (isShow) {
                parentLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        EFApplication.currentActivityContext,
                        R.color.selego
                    )
                )
                // `INVISIBLE` rather than `GONE` keeps the icon's space, so the row layout does
                // not shift when selection changes.
                ivSelect.visibility = View.VISIBLE
            } else {
                parentLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        EFApplication.currentActivityContext,
                        R.color.white
                    )
                )
                ivSelect.visibility = View.INVISIBLE
            }
        }

        fun setActionName(actionName: String) {
            tvAction.text = actionName
        }

        /**
         * `getInspectionActionTypeColor` yields a color resource id for the type, which is turned
         * into a color state list for the tint.
         */
        fun setActionImageTint(actionTypeId: Int) {
            val actionTypeColor = getInspectionActionTypeColor(
                EFApplication.currentActivityContext, actionTypeId
            )

            ivActionType.imageTintList = ContextCompat.getColorStateList(
                EFApplication.currentActivityContext,
                actionTypeColor
            )
        }
    }

    /**
     * A shallow copy: adding or removing entries leaves the adapter's list unchanged, but changing
     * an action's `isSelected` still affects the shown rows.
     */
    fun getActions(): ArrayList<ModelInspectionAction> {
        val actions = ArrayList<ModelInspectionAction>()
        actions.addAll(actionList)
        return actions
    }
}
