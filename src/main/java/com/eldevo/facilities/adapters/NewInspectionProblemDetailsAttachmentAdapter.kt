/*
 * Shows attachments in a RecyclerView grid, sizing each cell from the screen width once, when the
 * adapter is built. An item whose fileAssociationId is 0 becomes an add-a-photo tile. Any other
 * item is looked up as a file, in the local directory first and then the download directory, with
 * a placeholder image when neither holds it. Taps go out through
 * OnAttachmentSectionItemClickedListener, and the read-only flag is only handed back in those
 * callbacks.
 */
package com.eldevo.facilities.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import coil.api.load
import coil.transform.RoundedCornersTransformation

import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.dpToPx
import com.eldevo.facilities.extensions.getDisplayMetrics
import com.eldevo.facilities.extensions.inflateLayout
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory

import java.io.File

/**
 * The attachments list is held by reference, not copied, so the caller and this adapter share it.
 */
class NewInspectionProblemDetailsAttachmentAdapter(val activity: Activity, private var attachments: ArrayList<ModelAttachment>, private val inspectionReadOnlyMode: Boolean, private var onAttachmentSectionItemClickedListener: OnAttachmentSectionItemClickedListener) : RecyclerView.Adapter<NewInspectionProblemDetailsAttachmentAdapter.ViewHolder>() {

    /**
     * This is the cell height in pixels. It stays 0 until init runs calculateAttachmentItemWidth,
     * which happens before any holder can be created.
     */
    private var attachmentItemWidth = 0


    companion object {
        /**
         * This value only divides the screen width when a cell is sized; nothing in this adapter
         * sets the number of grid columns.
         */
        const val NUMBER_OF_ATTACHMENTS_PER_ROW = 3
    }

    init {
        calculateAttachmentItemWidth()
    }
    /**
     * Every cell holds both the image and the add-a-photo layout, and binding shows exactly one of
     * them by setting both visibilities.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAttachment: AppCompatImageView
        val lvAddAPhotoLayout: LinearLayout

        init {
            ivAttachment = itemView.findViewById(R.id.ivAttachment)
            lvAddAPhotoLayout = itemView.findViewById(R.id.lvAddAPhotoLayout)
        }

        fun showAddAPhotoView(isShow: Boolean) {
            lvAddAPhotoLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        }

        fun showActualAttachmentView(isShow: Boolean) {
            ivAttachment.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }


    interface OnAttachmentSectionItemClickedListener {
        fun onAttachmentClicked(position: Int, inspectionReadOnlyMode: Boolean, attachment: ModelAttachment)
        fun onAddAPhotoClicked()
    }




    /**
     * All cells share one layout, so viewType is ignored, and the height is fixed once per holder
     * rather than on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.context.inflateLayout(R.layout.new_attachment_item)
        setAttachmentItemHeight(view)
        return ViewHolder(view)
    }


    /**
     * Width fills the parent while height equals attachmentItemWidth. On a 1080-pixel-wide display
     * the height is 360 pixels minus the pixel value of 10 dp.
     */
    private fun setAttachmentItemHeight(attachmentItemView: View) {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)
        layoutParams.height = attachmentItemWidth
        attachmentItemView.layoutParams = layoutParams
    }

    override fun getItemCount(): Int {
        return attachments.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment: ModelAttachment = attachments[position]

        // Both visibilities are set on every bind because recycled holders may still show the
        // other state from an earlier item.
        if (attachment.fileAssociationId == 0L) {
            // show add a photo layout
            holder.showAddAPhotoView(true)
            holder.showActualAttachmentView(false)
            holder.lvAddAPhotoLayout.setOnClickListener {
                onAttachmentSectionItemClickedListener.onAddAPhotoClicked()
            }
        } else {
            // show attachment

            val pairFileExistInLocalDirectory = attachment.fileAssociationId.toString().isFileExistInLocalDirectory()
            // The first value of the pair is the found flag and the second is the path. The local
            // directory is checked first, so a file present in both places loads from there.
            if (pairFileExistInLocalDirectory.first) {
                holder.showAddAPhotoView(false)
                holder.showActualAttachmentView(true)
                val file = File(pairFileExistInLocalDirectory.second)
                holder.ivAttachment.load(file) {
                    transformations(RoundedCornersTransformation(9f))
                }
                // The lambda keeps the position from this bind and is only replaced when the
                // holder is bound again.
                holder.ivAttachment.setOnClickListener {
                    onAttachmentSectionItemClickedListener.onAttachmentClicked(position,inspectionReadOnlyMode, attachment)
                }
            } else {
                val pairFileExistInDownloadDirectory = attachment.fileAssociationId.toString().isFileExistInDownloadDirectory()
                if (pairFileExistInDownloadDirectory.first) {
                    holder.showAddAPhotoView(false)
                    holder.showActualAttachmentView(true)
                    val file = File(pairFileExistInDownloadDirectory.second)
                    holder.ivAttachment.load(file) {
                        transformations(RoundedCornersTransformation(9f))
                    }
                    holder.ivAttachment.setOnClickListener {
                        onAttachmentSectionItemClickedListener.onAttachmentClicked(position,inspectionReadOnlyMode, attachment)
                    }
                } else {
                    // Neither directory has the file, so a rounded placeholder is shown, and it
                    // still reports taps for this attachment.
                    holder.showAddAPhotoView(false)
                    holder.showActualAttachmentView(true)
                    holder.ivAttachment.load(R.drawable.blank_loading_photo_background) {
                        transformations(RoundedCornersTransformation(9f))
                    }
                    holder.ivAttachment.setOnClickListener {
                        onAttachmentSectionItemClickedListener.onAttachmentClicked(position,inspectionReadOnlyMode, attachment)
                    }
                }
            }
        }
    }



    /**
     * For example, a 1080-pixel-wide display gives 1080 / 3 = 360 pixels, minus dpToPx(10).
     * Rotation after construction is not picked up.
     */
    private fun calculateAttachmentItemWidth() {
        attachmentItemWidth = (activity.getDisplayMetrics().widthPixels / NUMBER_OF_ATTACHMENTS_PER_ROW) - activity.dpToPx(10)
    }

    /**
     * This returns a new list, so removing an item leaves the adapter's list intact; the elements
     * themselves are shared. Index 0 is dropped whatever its fileAssociationId, and an empty list
     * gives an empty result.
     */
    fun getAttachmentList(): ArrayList<ModelAttachment> {
        val attachments = ArrayList<ModelAttachment>()
        attachments.addAll(this.attachments)
        if (attachments.size > 0) {
            attachments.removeAt(0)
        }
        return attachments
    }


}
