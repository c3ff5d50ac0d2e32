/*
 * Shows a list of inspection problems in a RecyclerView, one row per problem, with a status icon,
 * note and attachment counters, an add-action icon and chips for selected actions.
 * onBindViewHolder reads each problem model and drives the ViewHolder's setters, which only toggle
 * visibility, text and listeners on views found once per holder. Row clicks go to a
 * ProblemClickListener supplied by the owner, which receives either the problem id or the whole
 * model. The owner edits the backing list through itemRemoved, addItem and changeItem, which pair
 * each list change with the matching notify call.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.ui.EFChip
import com.eldevo.facilities.ui.EFTextView
import com.google.android.flexbox.FlexboxLayout

/**
 * isInReadOnlyMode is fixed for the adapter's lifetime and picks, per bind, between a dimmed row
 * with one row-wide click and separate clicks on the title, icons and counters.
 */
class InspectionProblemAdapter(
        private var inspectionProblems: MutableList<ModelInspectionProblem>,
        private val problemClick: ProblemClickListener,
        private val isInReadOnlyMode: Boolean) : RecyclerView.Adapter<InspectionProblemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inspection_problem, parent, false), problemClick)
    }

    override fun getItemCount(): Int = inspectionProblems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentInspectionProblem = inspectionProblems[position]
        holder.setProblemName(currentInspectionProblem.problemName)
        // Any non-null isFailed, true or false, counts as answered and gets the green checkmark;
        // only null shows the incomplete icon and hides both counters.
        when (currentInspectionProblem.isFailed) {
            null -> {
                holder.setInspectionCompleteIncompleteSymbol(R.drawable.ic_incomplete)
                holder.showNoteCountView(false)
                holder.showAttachmentCountView(false)
            }
            else -> {
                holder.setInspectionCompleteIncompleteSymbol(R.drawable.ic_checkmark)
                // Only attachments not marked deleted are counted, so with three attachments of
                // which two are deleted the badge reads 1. If all are deleted the count is set to
                // 0 but the badge is hidden, and a null collection also hides it.
                currentInspectionProblem.foreignCollectionAttachment?.filter { !it.isDeleted }?.apply {
                    holder.setAttachmentCount(this.size)
                    holder.showAttachmentCountView(isNotEmpty())
                } ?: holder.showAttachmentCountView(false)
                // A problem holds at most one note string, so the note badge can only read 1. When
                // the note is null or empty the text is left as is, but the badge is hidden.
                holder.showNoteCountView(currentInspectionProblem.note != null && currentInspectionProblem.note!!.isNotEmpty())
                if (currentInspectionProblem.note != null && currentInspectionProblem.note!!.isNotEmpty())
                    holder.setNoteCount(1)
            }
        }
        // The add-action icon shows only with no note, a non-null action list without selections
        // and an existing but empty attachment collection.
        var shouldShowAddActionView = (currentInspectionProblem.note.isNullOrEmpty())
                && (currentInspectionProblem.foreignCollectionActionList?.any {
                    it.isActionIsSelected
                } ?: true).not()
        // The attachment check runs only when the note and action tests already passed. For
        // example, an empty note, two unselected actions and an empty attachment list show the
        // icon, while a null attachment list hides it.
        if (shouldShowAddActionView)
            shouldShowAddActionView = currentInspectionProblem.foreignCollectionAttachment?.any()?.not() ?: false
        holder.showAddActionView(shouldShowAddActionView)

        // Order matters: isUnAnswered is tested before isProblemIsFailed, so an unanswered problem
        // never shows chips even if it also reports failed. In that branch the old chips are only
        // hidden, not removed.
        when {
            currentInspectionProblem.isUnAnswered ->
                holder.showAlreadySelectedActionsView(false)
            currentInspectionProblem.isProblemIsFailed -> {
                // Recycled holders still carry chips from the row they showed before, so they are
                // cleared before new ones are added to avoid duplicates.
                holder.removeAllActionViews()
                val selectedActions = currentInspectionProblem.foreignCollectionActionList?.filter {
                    it.isActionIsSelected
                }
                holder.showAlreadySelectedActionsView(!selectedActions.isNullOrEmpty())
                if (!selectedActions.isNullOrEmpty())
                    holder.addSelectedActionView(selectedActions)
            }
            else -> {
                holder.removeAllActionViews()
                holder.showAlreadySelectedActionsView(false)
            }
        }
        if (isInReadOnlyMode) {
            holder.setAlphaOnReadOnlyMode()
            holder.setParentClickListener(currentInspectionProblem)
        } else {
            holder.setTitleClickListener(currentInspectionProblem)
            holder.setAddActionIconClickListener(currentInspectionProblem)
            holder.setPassFailIconClickListener(currentInspectionProblem)
        }
    }

    /**
     * The index must be looked up before removal, since afterwards indexOf would return -1 and the
     * wrong row would be animated.
     */
    fun itemRemoved(modelInspectionProblem: ModelInspectionProblem) {
        notifyItemRemoved(inspectionProblems.indexOf(modelInspectionProblem))
        inspectionProblems.remove(modelInspectionProblem)
    }

    /**
     * Only the reference is swapped and no notify call is made, so rows already on screen are
     * redrawn only after a separate notify.
     */
    fun updateList(problems: MutableList<ModelInspectionProblem>) {
        inspectionProblems = problems
    }

    /**
     * index must lie in 0..size, otherwise MutableList.add throws IndexOutOfBoundsException before
     * any notify happens.
     */
    fun addItem(problem: ModelInspectionProblem, index: Int) {
        inspectionProblems.add(index, problem)
        notifyItemInserted(index)
    }

    fun changeItem(problem: ModelInspectionProblem, index: Int) {
        inspectionProblems[index] = problem
        notifyItemChanged(index)
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it skip the adapter's
     * notify calls.
     */
    fun getList(): MutableList<ModelInspectionProblem> {
        return inspectionProblems
    }

    /**
     * Title-type clicks pass only the problem id, while the pass/fail icon passes the whole model.
     */
    interface ProblemClickListener {
        fun onProblemTitleClick(inspectionLocationProblemId: Int)
        fun onProblemPassIconClick(modelInspectionProblem: ModelInspectionProblem)
    }

    /**
     * The child views are looked up once when the holder is created and then reused on every bind.
     */
    class ViewHolder(itemView: View, private val problemClickListener: ProblemClickListener) : RecyclerView.ViewHolder(itemView) {

        private val imgInspectionProblem = itemView.findViewById<AppCompatImageView>(R.id.imgInspectionProblem)
        private val tvInspectionProblem = itemView.findViewById<EFTextView>(R.id.tvInspectionProblem)
        private val txtAttachmentCount = itemView.findViewById<EFTextView>(R.id.txtAttachmentCount)
        private val txtNoteCount = itemView.findViewById<EFTextView>(R.id.txtNoteCount)
        private val imgAddActions = itemView.findViewById<View>(R.id.imgAddActions)
        private val flexAlreadyAddedActions = itemView.findViewById<FlexboxLayout>(R.id.flexActionContainer)

        fun setProblemName(problemName: String) {
            tvInspectionProblem.text = problemName
        }

        /**
         * Only the checkmark is tinted green; any other resource keeps the colors from its
         * drawable.
         */
        fun setInspectionCompleteIncompleteSymbol(@DrawableRes resource: Int) {
            imgInspectionProblem?.let { imgView ->
                ContextCompat.getDrawable(imgView.context, resource)?.apply {
                    if (resource == R.drawable.ic_checkmark)
                        DrawableCompat.setTint(this, ContextCompat.getColor(imgView.context, R.color.green))
                    imgView.setImageDrawable(this)
                }
            }
        }

        fun setAttachmentCount(count: Int) {
            txtAttachmentCount.text = count.toString()
        }

        fun showAttachmentCountView(isShow: Boolean) {
            txtAttachmentCount.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        fun setNoteCount(count: Int) {
            txtNoteCount.text = count.toString()
        }

        fun showNoteCountView(isShow: Boolean) {
            txtNoteCount.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        fun removeAllActionViews() {
            flexAlreadyAddedActions.removeAllViews()
        }

        fun showAlreadySelectedActionsView(isShow: Boolean) {
            flexAlreadyAddedActions.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        fun showAddActionView(isShow: Boolean) {
            imgAddActions.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        /**
         * Each action inflates its own chip with no parent and appends it to the flex container,
         * so the caller must clear the container first.
         */
        fun addSelectedActionView(actionList: List<ModelInspectionAction>) {
            actionList.forEach {
                val chipView = View.inflate(itemView.context, R.layout.item_selected_action, null)
                chipView?.apply {
                    chipView.findViewById<EFChip>(R.id.chipAction).setTitle(it.name)
                    flexAlreadyAddedActions.addView(this)
                }
            }
        }

        fun setPassFailIconClickListener(modelInspectionProblem: ModelInspectionProblem) {
            imgInspectionProblem?.setOnClickListener {
                problemClickListener.onProblemPassIconClick(modelInspectionProblem)
            }
        }

        /**
         * The add-action icon reports the same title callback directly, without the isUnAnswered
         * guard used by onTitleClick.
         */
        fun setAddActionIconClickListener(modelInspectionProblem: ModelInspectionProblem) {
            imgAddActions?.setOnClickListener {
                problemClickListener.onProblemTitleClick(modelInspectionProblem.id)
            }
        }

        /**
         * The title, both counters and the chip area all lead to the same guarded title click.
         */
        fun setTitleClickListener(modelInspectionProblem: ModelInspectionProblem) {
            tvInspectionProblem.setOnClickListener { onTitleClick(modelInspectionProblem) }
            txtNoteCount.setOnClickListener { onTitleClick(modelInspectionProblem) }
            txtAttachmentCount.setOnClickListener { onTitleClick(modelInspectionProblem) }
            flexAlreadyAddedActions.setOnClickListener { onTitleClick(modelInspectionProblem) }
        }

        /**
         * 0.3 alpha dims the two icons that take no clicks in read-only mode.
         */
        fun setAlphaOnReadOnlyMode() {
            imgAddActions.alpha = .3F
            imgInspectionProblem.alpha = .3F
        }

        /**
         * Clicks on unanswered problems are ignored, so the listener only sees problems that
         * already have a pass or fail.
         */
        private fun onTitleClick(modelInspectionProblem: ModelInspectionProblem) {
            if (!modelInspectionProblem.isUnAnswered)
                problemClickListener.onProblemTitleClick(modelInspectionProblem.id)
        }

        /**
         * In read-only mode the whole row takes one click, still filtered by the unanswered guard.
         */
        fun setParentClickListener(modelInspectionProblem: ModelInspectionProblem) {
            itemView.setOnClickListener { onTitleClick(modelInspectionProblem) }
        }

    }
}
