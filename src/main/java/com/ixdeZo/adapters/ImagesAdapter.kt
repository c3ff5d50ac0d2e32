/*
 * Shows a grid of picked images from the images list and reports taps by position through an
 * ItemClickListener. A row is drawn only when its item's source is GALLERY. It then loads
 * imagePath with Glide behind a placeholder and switches between a selected look and a plain look
 * based on the selected count.
 */
package com.ixdeZo.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixdeZo.R
import com.ixdeZo.dataSource.model.ImageItem
import com.ixdeZo.dataSource.model.ImageSource
import com.ixdeZo.utils.RoundedImageView

class ImagesAdapter (var clickListener: ItemClickListener) :
    RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until the list is filled from outside.
     */
    var images: ArrayList<ImageItem> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_picker_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The listener keeps the position from this bind; SuppressLint silences the lint warning
        // about capturing it.
        holder.itemView.setOnClickListener {
            clickListener.onItemClicked(position)
        }
        val item = images[position]
        if (item.source == ImageSource.GALLERY) {
            holder.img.visibility = View.VISIBLE
            // Any selected value above zero gives the padded, bordered look with the selection
            // overlay: 20 px frame padding, 4 px image padding and full border alpha.
            if (item.selected > 0) {
                holder.frameView.setPadding(20, 20, 20, 20)
                holder.img.setPadding(4, 4, 4, 4)
                holder.selectionViews.visibility = View.VISIBLE
                holder.img.setBorderAlpha(1f)
                Glide.with(holder.img)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.album_placeholder))
                    .load(item.imagePath)
                    .into(holder.img)
            } else {
                // Every property the selected branch changes is reset here, because recycled
                // holders keep the values from their last bind.
                holder.img.setBorderAlpha(0f)
                holder.frameView.setPadding(0, 0, 0, 0)
                holder.img.setPadding(0, 0, 0, 0)
                holder.selectionViews.visibility = View.GONE
                Glide.with(holder.img)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.album_placeholder))
                    .load(item.imagePath)
                    .into(holder.img)
            }
            if (item.source == ImageSource.DUM) {
                holder.img.visibility = View.VISIBLE
            }
        }
    }



    class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val selectionViews: View
        val img: RoundedImageView
        val frameView: FrameLayout

        /**
         * Views are looked up once per holder, so each bind reuses the same references.
         */
        init {
            selectionViews = itemView.findViewById(R.id.v_group)
            img = itemView.findViewById(R.id.img_image)
            frameView = itemView.findViewById(R.id.view)
        }
    }

}
