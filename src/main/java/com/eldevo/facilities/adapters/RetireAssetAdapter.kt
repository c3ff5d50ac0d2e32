/*
 * Lists retire asset items as tappable label rows and hands the tapped item to a lambda given at
 * construction. For each position, onBindViewHolder writes the item's label into the title and
 * attaches a click listener to the row container that passes that same item to the lambda. The
 * list is fixed when the adapter is built, and nothing here changes it.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.ui.EFTextView

/** this adapter class is responsible for displaying serial Ids/retire asset labels */
class RetireAssetAdapter(
    private val fixedAssets: List<RetireAssetItem>,
    private val onSerialIdSelected: (RetireAssetItem) -> Unit
) : RecyclerView.Adapter<RetireAssetAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_asset_serial_id, parent, false)
        )
    }

    override fun getItemCount() = fixedAssets.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = fixedAssets[position]
        holder.setSerialId(currentItem)
        holder.setClickListener(onSerialIdSelected, currentItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvItemTitle : EFTextView = itemView.findViewById(R.id.tvItemTitle)
        private val serialIdParent  : LinearLayout = itemView.findViewById(R.id.serialIdParent)

        /**
         * Shows the computed label, so a nonzero asset id appears in brackets after the code name.
         */
        fun setSerialId(retireAssetItem : RetireAssetItem){
            tvItemTitle.text = retireAssetItem.retireAssetLabel
        }

        /**
         * The listener is replaced on every bind, so a recycled holder reports the item it
         * currently shows and not an earlier one.
         */
        fun setClickListener(onSerialIdSelected: (RetireAssetItem) -> Unit, retireAssetItem : RetireAssetItem){
            serialIdParent.setOnClickListener {
                onSerialIdSelected(retireAssetItem)
            }
        }
    }

    /**
     * Pairs an AP code name with its fixed asset for a single row.
     */
    data class RetireAssetItem(
        val apCodeName : String,
        val fixedAsset: FixedAsset
    ){
        /**
         * The label is built on each read. For example, apCodeName "Pump" with assetId 42 gives
         * "Pump (42)", while an assetId of 0 gives just "Pump".
         */
        val retireAssetLabel get() =
            if (fixedAsset.assetId != 0) "$apCodeName (${fixedAsset.assetId})" else apCodeName
    }
}
