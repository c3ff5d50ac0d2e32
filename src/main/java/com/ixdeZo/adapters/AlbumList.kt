/*
 * Turns a list of AlbumItem values into a scrolling list with two row kinds: header labels and
 * album tiles. getItemViewType passes each item's albumType to onCreateViewHolder, which inflates
 * item_header for -1 and item_album for any other value. onBindViewHolder picks the holder by
 * isHeader instead. Album rows load their cover from a file path through Glide and send taps on
 * the cover or the label to onAlbumClick. Both holders are inner classes, so they read the
 * adapter's current list when bound.
 */
package com.ixdeZo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixdeZo.R
import com.ixdeZo.dataSource.model.AlbumItem
import com.ixdeZo.dataSource.model.isHeader
import com.ixdeZo.utils.RoundedImageView
import java.io.File

/**
 * Shows header rows and album rows in one list. onAlbumClick receives the album item that was tapped.
 */
class AlbumList(
    val context: Context,
    var list: List<AlbumItem>,
    var onAlbumClick: (AlbumItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // view type -1 marks a header row
        return if (viewType == -1) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_header, parent, false)
            View2ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_album, parent, false)
            View1ViewHolder(view)
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // isHeader decides the cast here, while albumType decided which holder was created, so an
        // item's isHeader must be true exactly when its albumType is -1, or the cast throws.
        if (list[position].isHeader) {
            (holder as View2ViewHolder).bind(position)
        } else {
            (holder as View1ViewHolder).let {
                holder.bind(position)
                // The cover and the label send the same item; the lambda looks up list[position]
                // when tapped, using the position given at bind time.
                holder.ivPreview.setOnClickListener {
                    onAlbumClick(list[position])
                }
                holder.layoutLabel.setOnClickListener {
                    onAlbumClick(list[position])
                }
            }
        }
    }

    private inner class View1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPreview: RoundedImageView = itemView.findViewById(R.id.ivPreview)
        var tvAlbumName: TextView = itemView.findViewById(R.id.tvAlbumName)
        var layoutLabel: LinearLayout = itemView.findViewById(R.id.layoutLabel)
        fun bind(position: Int) {

            val item = list[position]

            tvAlbumName.text = item.name
            val imageLocation = item.imageLocation
            val imgFile = File(imageLocation)
            // A missing file skips loading and shows the placeholder for that row.
            if (imgFile.exists()) {
                Glide.with(ivPreview).applyDefaultRequestOptions(
                    RequestOptions().placeholder(R.drawable.album_placeholder)
                ).load(imageLocation).into(ivPreview)
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // older image cannot replace the placeholder afterwards.
                Glide.with(ivPreview).clear(ivPreview)
                ivPreview.setImageResource(R.drawable.album_placeholder)
            }
        }

    }

    private inner class View2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message: TextView = itemView.findViewById(R.id.label)

        fun bind(position: Int) {
            val item = list[position]
            message.text = item.name
        }
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].albumType
    }
}
