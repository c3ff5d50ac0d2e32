/*
 * Lists the materials of a work order, one row each, showing name and quantity, an optional Post
 * button, the posted date and an edit icon. onBindViewHolder derives every value from the
 * material, the read-only flag and the device's connection state, then pushes them into the
 * ViewHolder. The ViewHolder's setters look up their views with findViewById on every call. Edit
 * and Post taps both hand the row's material to onEditClick. A row can be edited or posted only
 * while the work order is writable, the device is online and the material has no posted date.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.toWellFormattedDate

/**
 * A [RecyclerView.Adapter] for displaying the list of [ModelWorkOrdersMaterial]
 *
 * @param materials List of materials to display
 * @param propertyTimeZone time zone of a related property used to format the posting date
 */
class MaterialAdapter(private val materials: List<ModelWorkOrdersMaterial>,
                      private val isWorkOrderInReadOnlyMode: Boolean,
                      private val propertyTimeZone: String,
                      val onEditClick: (ModelWorkOrdersMaterial) -> Unit) :
    RecyclerView.Adapter<MaterialAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.material_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return materials.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val material = materials[position]

        // With no purchase order, as judged by isStringEmpty, the plain material name is used;
        // otherwise the name is placed into the po_unknown format string. Either way the quantity
        // is appended, e.g. material "Filter" with quantity 2 gives "Filter (2)".
        val name = if (material.purchaseOrder.isStringEmpty()) {
            material.material
        } else {
            val formatStr = holder.getContext().getString(R.string.po_unknown)
            String.format(formatStr, material.material)
        }
        val qty = String.format(" (%s)", material.quantity)
        holder.setMaterialText(name + qty)
        holder.showPostButton(material.isPostLink)
        holder.enablePostButton(!material.isPostLinkDisabled)

        // A postedOn of 0 marks an unposted material; the date text is cleared as well as hidden
        // so a recycled row shows no stale date. Any other value is formatted in the property's
        // time zone with the MM_DD_YYYY pattern and wrapped in posted_on_unknown.
        if (material.postedOn == 0L) { //  Material is not posted
            holder.showPostDate(false)
            holder.setPostDate("")
        } else {  //  Material is posted
            holder.showPostDate(true)
            val formatStr = holder.getContext().getString(R.string.posted_on_unknown)
            val postedDate = String.format(formatStr, material.postedOn.toWellFormattedDate(
                propertyTimeZone,
                EFConstants.MM_DD_YYYY
            ))
            holder.setPostDate(postedDate)
        }

        // This block sets the final enabled state of both buttons for the row. The connection is
        // checked only at bind time, so rows already on screen keep their state until they are
        // rebound.
        if (isWorkOrderInReadOnlyMode || !holder.itemView.context.checkInternetConnection() ||
            material.postedOn != 0L) {
            holder.enableEditButton(false)
            holder.enablePostButton(false)
        } else {
            holder.enableEditButton(true)
            holder.enablePostButton(!material.isPostLinkDisabled)

            // Listeners are attached only in this branch. A recycled holder keeps the listeners
            // from an earlier row, and disabling the views is what keeps those from firing.
            holder.setEditClickListener(onEditClick, material)
            holder.setPostClickListener(onEditClick, material)
        }
    }

    //-----------------------------------------<< View Holder >>----------------------------------
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setMaterialText(name: String) {
            itemView.findViewById<EFTextView>(R.id.txtMaterialName)
                .text = name
        }

        fun showPostButton(isShow: Boolean) {
            itemView.findViewById<EFTextView>(R.id.btnPost)
                .visibility = isShow.visibleGone()
        }

        /**
         * Besides toggling isEnabled, the icon is recolored with SRC_IN, yellow when enabled and
         * nevada when disabled, so its look follows its state.
         */
        fun enableEditButton(isEnable: Boolean) {
            itemView.findViewById<AppCompatImageView>(R.id.ivEdit)
                .isEnabled = isEnable
            if (isEnable) {
                itemView.findViewById<AppCompatImageView>(R.id.ivEdit)
                    .setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.yellow),
                        PorterDuff.Mode.SRC_IN
                    )
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.ivEdit)
                    .setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.nevada),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        }

        fun enablePostButton(isEnable: Boolean) {
            itemView.findViewById<EFTextView>(R.id.btnPost)
                .isEnabled = isEnable
        }

        fun showPostDate(isShow: Boolean) {
            itemView.findViewById<EFTextView>(R.id.txtDate)
                .visibility = isShow.visibleGone()
        }

        fun setPostDate(date: String) {
            itemView.findViewById<EFTextView>(R.id.txtDate)
                .text = date
        }

        fun setEditClickListener(onEditClick: (ModelWorkOrdersMaterial) -> Unit,
                                 material: ModelWorkOrdersMaterial) {
            itemView.findViewById<AppCompatImageView>(R.id.ivEdit)
                .setOnClickListener { onEditClick(material) }
        }

        fun setPostClickListener(onEditClick: (ModelWorkOrdersMaterial) -> Unit,
                                 material: ModelWorkOrdersMaterial) {
            itemView.findViewById<EFTextView>(R.id.btnPost)
                .setOnClickListener { onEditClick(material) }
        }

        fun getContext(): Context = itemView.context
    }

}
