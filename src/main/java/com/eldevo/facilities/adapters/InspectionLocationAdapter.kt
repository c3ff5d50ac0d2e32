/*
 * Shows a list of inspection locations in a RecyclerView, one row per ModelInspectionLocation.
 * Each row is labelled with the location's name and problem count and marked with a status icon.
 * onBindViewHolder works out the label and the icon from the location's foreign collection of
 * problems and passes them to a ViewHolder through its setter methods. The listener given to the
 * adapter is handed to every ViewHolder, so row taps and icon taps both reach it with the
 * location's form-location id and the bound position. The read-only flag is fixed for the whole
 * adapter: it dims each row's icon and is passed along with icon taps.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.ui.EFTextView
import com.j256.ormlite.dao.ForeignCollection

class InspectionLocationAdapter(
    val inspectionLocations: List<ModelInspectionLocation>,
    private val isInReadOnlyMode: Boolean,
    private val onInspectionLocationClickListener: OnInspectionLocationClickListener
) :
    RecyclerView.Adapter<InspectionLocationAdapter.ViewHolder>() {

    /**
     * Callbacks the host implements. Taps on the whole row and taps on the status icon are
     * reported separately, and only icon taps carry the model and the read-only flag.
     */
    interface OnInspectionLocationClickListener {
        fun onInspectionLocationClick(
            inspectionFormLocationId: Int,
            locationPosition: Int
        )
        fun onInspectionLocationIconClick(
            inspectionLocation: ModelInspectionLocation,
            isInReadOnlyMode: Boolean,
            inspectionFormLocationId: Int,
            locationPosition: Int
        )
    }

    /**
     * Finds the row's views once, when the holder is built. Data for each bind arrives only
     * through the setters below.
     */
    class ViewHolder(
        itemView: View,
        private val onInspectionLocationClickListener: OnInspectionLocationClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        private val imgInspectionLocation: AppCompatImageView = itemView.findViewById(R.id.imgInspectionLocation)
        private val tvInspectionLocation: EFTextView = itemView.findViewById(R.id.tvInspectionLocation)
        private val inspectionLocationRowView: ConstraintLayout = itemView.findViewById(R.id.inspectionLocationRowView)

        fun setInspectionLocationName(locationNameAndProblemCount: String) {
            tvInspectionLocation.text = locationNameAndProblemCount
        }

        fun setInspectionCompleteIncompleteIcon(inspectionIcon: Int) {
            // Only the checkmark is tinted green; any other icon is set as loaded, with no tint.
            if (inspectionIcon == R.drawable.ic_checkmark) {
                val drawable = ContextCompat.getDrawable(imgInspectionLocation.context, inspectionIcon)
                drawable?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(imgInspectionLocation.context, R.color.green))
                }
                imgInspectionLocation.setImageDrawable(drawable)
            } else {
                imgInspectionLocation.setImageDrawable(
                    ContextCompat.getDrawable(
                        imgInspectionLocation.context,
                        inspectionIcon
                    )
                )
            }
        }

        fun setInspectionLocationClickListener(inspectionFormLocationId: Int, locationPosition: Int) {
            // Setting a listener replaces the one from an earlier bind, so a recycled holder
            // reports the id and position from its latest bind.
            inspectionLocationRowView.setOnClickListener {
                onInspectionLocationClickListener.onInspectionLocationClick(inspectionFormLocationId, locationPosition)
            }
        }

        fun setInspectionLocationIconClickListener(
            inspectionLocation: ModelInspectionLocation,
            isInReadOnlyMode: Boolean,
            inspectionFormLocationId: Int,
            locationPosition: Int
        ) {
            imgInspectionLocation.setOnClickListener {
                onInspectionLocationClickListener.onInspectionLocationIconClick(
                    inspectionLocation,
                    isInReadOnlyMode,
                    inspectionFormLocationId,
                    locationPosition
                )
            }
        }

        /**
         * Dims only the icon, not the row's text or background.
         */
        fun setAlphaOnReadOnlyMode() {
            imgInspectionLocation.alpha = 0.3f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates a new row view for each holder that RecyclerView asks this adapter to create.
        val view: View = View.inflate(parent.context, R.layout.item_inspection_location, null)
        return ViewHolder(view, onInspectionLocationClickListener)
    }

    override fun getItemCount(): Int {
        return inspectionLocations.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val inspectionLocation: ModelInspectionLocation = inspectionLocations[position]
        // The collection may be null; in that case both the total and the counted problems become
        // 0.
        val inspectionLocationProblems: ForeignCollection<ModelInspectionProblem>? =
            inspectionLocation.foreignCollectionInspectionProblemList
        val inspectionProblemTotalCount: Int =
            inspectionLocationProblems?.size ?: 0
        val locationNameAndProblemCount =
            String.format("%s (%d)", inspectionLocation.locationName, inspectionProblemTotalCount)
        holder.setInspectionLocationName(locationNameAndProblemCount)
        // A problem is counted whenever isFailed is non-null, whatever its value.
        val inspectionProblemFailedCount = inspectionLocationProblems?.count {
            it.isFailed != null
        } ?: 0
        // Example: 5 problems with 3 counted gives the label "name (5)" and the partial icon. With
        // 0 problems the first branch wins, so the incomplete icon is shown, never the checkmark.
        if (inspectionProblemFailedCount == 0) {
            holder.setInspectionCompleteIncompleteIcon(R.drawable.ic_incomplete)
        } else if (inspectionProblemTotalCount == inspectionProblemFailedCount) {
            holder.setInspectionCompleteIncompleteIcon(R.drawable.ic_checkmark)
        } else {
            holder.setInspectionCompleteIncompleteIcon(R.drawable.ic_partial_complete)
        }
        // The position is captured at bind time, not looked up when the tap happens.
        holder.setInspectionLocationClickListener(
            inspectionFormLocationId = inspectionLocation.inspectionFormLocationId,
            locationPosition = position
        )
        // The alpha is only ever lowered here; this adapter never sets it back to full opacity.
        if (isInReadOnlyMode) {
            holder.setAlphaOnReadOnlyMode()
        }
        // Passes the whole model and the read-only flag, so the listener can decide what an icon
        // tap does in each mode.
        holder.setInspectionLocationIconClickListener(
            inspectionLocation = inspectionLocation,
            isInReadOnlyMode = isInReadOnlyMode,
            inspectionFormLocationId = inspectionLocation.inspectionFormLocationId,
            locationPosition = position
        )
    }

}
