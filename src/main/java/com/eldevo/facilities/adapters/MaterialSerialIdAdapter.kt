/*
 * Shows one row per fixed asset with its serial number and reports a tapped row's asset to the
 * caller. The adapter holds a fixed list passed in at construction, so it offers no way to replace
 * it after creation. Binding first fills the title, then attaches a row click handler that calls
 * the `onSerialIdSelected` callback.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.ui.EFTextView

class MaterialSerialIdAdapter(
    private val fixedAssets: List<FixedAsset>,
    private val onSerialIdSelected: (FixedAsset) -> Unit,
) : RecyclerView.Adapter<MaterialSerialIdAdapter.ViewHolder>() {

  /**
   * Reassigned from the parent's context each time a view holder is created; reading it before the
   * first onCreateViewHolder call throws, because it is `lateinit`.
   */
  lateinit var context: Context

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    context = parent.context
    return ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_asset_serial_id, parent, false),
    )
  }

  override fun getItemCount() = fixedAssets.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val fixedAsset = fixedAssets[position]
    holder.setSerialId(fixedAsset)
    // The click handler is reattached on every bind, so a recycled row always reports the asset
    // now at its position, never the one it showed before.
    holder.setClickListener(onSerialIdSelected, fixedAsset)
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvItemTitle = itemView.findViewById<EFTextView>(R.id.tvItemTitle)
    private val serialIdParent = itemView.findViewById<LinearLayout>(R.id.serialIdParent)

    fun setSerialId(fixedAsset: FixedAsset) {
      tvItemTitle.text = fixedAsset.serialNumber
    }

    /**
     * The listener goes on the `serialIdParent` layout, so only taps inside that layout trigger
     * selection.
     */
    fun setClickListener(onSerialIdSelected: (FixedAsset) -> Unit, fixedAsset: FixedAsset) {
      serialIdParent.setOnClickListener { onSerialIdSelected(fixedAsset) }
    }
  }
}
