/*
 * Lists asset locations for materials, one tappable row each, labelled with the location name and
 * its cached remaining amount. onBindViewHolder hands each location to the ViewHolder, which sets
 * the label. Taps on the row's parent layout go to onLocationSelected with that location.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.ui.EFTextView

/**
 * Adapter class for the Material locations
 */
class MaterialLocationsAdapter(private val assetLocations: List<AssetLocation>,
                               private val onLocationSelected: (AssetLocation) -> Unit
) :
    RecyclerView.Adapter<MaterialLocationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_material_locations, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return assetLocations.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = assetLocations[position]

        holder.setLocationName(location)
        holder.setClickListener(onLocationSelected, location)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvItemTitle: EFTextView = itemView.findViewById(R.id.tvItemTitle)
        private val locationParent: LinearLayout = itemView.findViewById(R.id.locationParent)

        /**
         * The label joins the name and totalCachedRemaining in parentheses, e.g. name "Warehouse
         * A" and 12 gives "Warehouse A (12)".
         */
        fun setLocationName(assetLocation: AssetLocation) {
            tvItemTitle.text = assetLocation.assetLocationName + " (" +
                    assetLocation.totalCachedRemaining + ")"
        }

        /**
         * The listener is replaced on every bind, so a recycled holder always reports the location
         * it currently shows.
         */
        fun setClickListener(onLocationSelected: (AssetLocation) -> Unit,
                             location: AssetLocation) {
            locationParent.setOnClickListener {
                onLocationSelected(location)
            }
        }
    }
}
