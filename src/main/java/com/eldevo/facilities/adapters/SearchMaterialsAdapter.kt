/*
 * Renders a mixed list of header rows and AP code rows, and reports taps on AP code rows through
 * the supplied callback. getItemViewType turns each item's row kind into its enum ordinal,
 * onCreateViewHolder inflates the layout for that ordinal, and onBindViewHolder casts the payload
 * by the same kind. The row list is changed in place and replaced whole by
 * addMaterialCategoriesAndApCodes.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.ui.EFTextView

/**
 * Show Search Material List (Material category and Ap Code based on search text)
 */
class SearchMaterialsAdapter(
    private val materials: ArrayList<SearchMaterialItem>,
    private val onApCodeSelected: ((SearchMaterialItem) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class SearchMaterialHeaderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMaterialHeader: EFTextView = itemView.findViewById(R.id.tvMaterialHeader)
    }

    class SearchMaterialContentView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMaterialContent: EFTextView = itemView.findViewById(R.id.tvMaterialContent)
        val parentView: LinearLayout = itemView.findViewById(R.id.apCodeParent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the HEADER ordinal gets the content layout.
        return if (viewType == SearchMaterialListViewType.HEADER.ordinal) {
            SearchMaterialHeaderView(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_search_material_header_view, parent, false)
            )
        } else {
            SearchMaterialContentView(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_search_material_content_view, parent, false)
            )
        }
    }

    override fun getItemCount() = materials.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val searchMaterialItem: SearchMaterialItem = materials[position]
        if (searchMaterialItem.searchMaterialListViewType == SearchMaterialListViewType.HEADER) {
            // A HEADER item's data must be a String and a CONTENT item's data an ApCode; any other
            // payload throws ClassCastException.
            val header = searchMaterialItem.data as String
            (holder as SearchMaterialHeaderView).tvMaterialHeader.text = header
        } else {
            val apCodes = searchMaterialItem.data as ApCode
            (holder as SearchMaterialContentView).apply {
                tvMaterialContent.text = apCodes.apCodeName
                // The listener is set again on every bind, so a recycled row reports its current
                // item. The callback gets the whole item, not only the ApCode.
                parentView.setOnClickListener {
                    onApCodeSelected.invoke(searchMaterialItem)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (materials[position].searchMaterialListViewType == SearchMaterialListViewType.HEADER)
            SearchMaterialListViewType.HEADER.ordinal
        else SearchMaterialListViewType.CONTENT.ordinal
    }

    /**
     * Clears the rows before copying the new ones, so an empty argument leaves the list blank.
     * notifyDataSetChanged then rebinds every row.
     */
    fun addMaterialCategoriesAndApCodes(categoryAndApCodeList: List<SearchMaterialItem>) {
        materials.clear()
        materials.addAll(categoryAndApCodeList)
        notifyDataSetChanged()
    }
}
