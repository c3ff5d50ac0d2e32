/*
 * Shows properties with a checkbox each and keeps the presenter's selectedPropertiesCount in step
 * with each entry's isCurrentProperty flag. On creation it marks the property whose id was stored
 * in Prefs from a deep link or notification. It then adds every current property to the count and
 * updates the save button. Row taps toggle the flag and the count together. After each change,
 * validateSavePropertyButton enables saving only when the count is above zero and passes the count
 * on for the button text.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.screens.propertyselection.PropertySelectionContract
import com.eldevo.facilities.ui.EFTextView
import com.pixplicity.easyprefs.library.Prefs

class PropertySelectionAdapter(
    val context: Context, private var propertyList: List<ModelProperty>,
    val presenter: PropertySelectionContract.Presenter
)
    : RecyclerView.Adapter<PropertySelectionAdapter.ViewHolder>() {

    /**
     * Read once when the adapter is built. It is 0 when the key is absent.
     */
    private val propertyIdFromDeepLinkOrNotification = Prefs.getInt("PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)

    init {
        //Mark the property from a deep link or notification as selected
        for (property in propertyList) {
            if (propertyIdFromDeepLinkOrNotification == property.propertyId) {
                property.isCurrentProperty = true
            }
        }

        // Adds one to the presenter count for each current property, whether it was flagged before
        // or just marked above. For example, two flagged properties raise the count by 2 from
        // whatever the presenter held.
        propertyList.filter {
            it.isCurrentProperty
        }.map {
            presenter.selectedPropertiesCount++
        }

        // Runs after counting so the button reflects the initial selection.
        validateSavePropertyButton()
    }

    override fun getItemViewType(position: Int): Int {
        // Each property id becomes its own view type, so rows are only recycled for the same
        // property. onCreateViewHolder ignores the type and uses one layout for all.
        return propertyList[position].propertyId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertySelectionAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_property_selection, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return propertyList.size
    }

    override fun onBindViewHolder(holder: PropertySelectionAdapter.ViewHolder, position: Int) {
        val property = propertyList[position]

        holder.txtPropertyName.text = property.propertyName

        // The whole row handles taps. The checkbox is made non-clickable below, so every change
        // goes through here and keeps the count matched to the flags.
        holder.llPropertySelectionTick.setOnClickListener {
            if (property.isCurrentProperty) {
                presenter.selectedPropertiesCount--
                property.isCurrentProperty = false
                holder.checkBox.isChecked = false
                // Deselecting the deep-link or notification property removes all three stored ids
                // from Prefs.
                if (propertyIdFromDeepLinkOrNotification == property.propertyId) {
                    Prefs.remove("PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    Prefs.remove("MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    Prefs.remove("INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                }
            } else {
                presenter.selectedPropertiesCount++
                property.isCurrentProperty = true
                holder.checkBox.isChecked = true
            }
            // Refreshes the enabled state and text after every toggle.
            validateSavePropertyButton()
        }


        holder.checkBox.isChecked = property.isCurrentProperty
        // Without this line, the checkbox could change state on its own, and the count and flags
        // would fall out of step.
        holder.checkBox.isClickable = false
    }

    fun validateSavePropertyButton() {
        if (presenter.selectedPropertiesCount > 0) {
            presenter.enableSavePropertiesButton(true)
        } else {
            presenter.enableSavePropertiesButton(false)
        }

        // The text gets the raw count, including 0 when nothing is selected.
        presenter.setSaveButtonText(presenter.selectedPropertiesCount)

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The !! assertions throw at creation if item_property_selection lacks any of these ids.
         */
        val txtPropertyName: EFTextView = itemView.findViewById<EFTextView>(R.id.tvPropertyName)!!
        val llPropertySelectionTick: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.parentLayout)!!
        val checkBox: AppCompatCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.chkPropertySelection)!!

    }
}
