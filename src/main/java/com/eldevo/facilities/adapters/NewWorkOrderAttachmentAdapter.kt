/*
 * Shows work-order attachments in a RecyclerView grid, sizing each cell from the screen width
 * once, at construction. An item with fileAssociationId 0 becomes the add-a-photo tile. Any other
 * item is looked up in the download directory first and then the local directory, with a
 * placeholder when neither has it. Taps go to OnAttachmentSectionItemClickedListener, and
 * reloadAttachments, deleteAttachmentAt and updateAttachmentAt edit the list in place and then
 * rebind every row.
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
 * Because attachments is kept by reference, the reload, delete and update methods also change the
 * caller's list.
 */
class NewWorkOrderAttachmentAdapter(val activity: Activity, private var attachments: ArrayList<ModelAttachment>, private var workOrderReadOnlyMode: Boolean, private var onAttachmentSectionItemClickedListener: OnAttachmentSectionItemClickedListener) : RecyclerView.Adapter<NewWorkOrderAttachmentAdapter.ViewHolder>() {

    /**
     * This value is used as each cell's height. It is set by init before onCreateViewHolder can
     * run; otherwise cells would get height 0.
     */
    private var attachmentItemWidth = 0


    companion object {
        const val NUMBER_OF_ATTACHMENTS_PER_ROW = 3
    }

    init {
        calculateAttachmentItemWidth()
    }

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


    /**
     * position is the adapter position when the row was bound. The read-only flag is passed
     * through unchanged and does not alter what this adapter draws.
     */
    interface OnAttachmentSectionItemClickedListener {
        fun onAttachmentClicked(position:Int,workOrderReadOnlyMode:Boolean,attachment: ModelAttachment)
        fun onAddAPhotoClicked()
    }

    /**
     * Every cell uses one layout, so viewType is ignored, and the height is fixed when the holder
     * is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.context.inflateLayout(R.layout.new_attachment_item)
        setAttachmentItemHeight(view)
        return ViewHolder(view)
    }

    /**
     * Width fills the parent and height equals attachmentItemWidth, so each cell is as tall as a
     * third of the display width minus 10 dp.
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
        // Both visibilities are set on each bind because a recycled holder may still show the
        // other state.
        if (attachment.fileAssociationId == 0L) { // this attachment is actually 'ADD A PHOTO'
            // show add a photo layout
            holder.showAddAPhotoView(true)
            holder.showActualAttachmentView(false)
            holder.lvAddAPhotoLayout.setOnClickListener {
                onAttachmentSectionItemClickedListener.onAddAPhotoClicked()
            }
        } else { // this attachment is actual attachment item which should be shown in the grid
            // show attachment from the download directory or the local directory
            val pairFileExistInDownloadDirectory = attachment.fileAssociationId.toString().isFileExistInDownloadDirectory()
            // The first value of the pair is the found flag and the second is the path. The
            // download directory is checked first here, so a file present in both places is read
            // from it.
            when {
                pairFileExistInDownloadDirectory.first -> {
                    holder.showAddAPhotoView(false)
                    holder.showActualAttachmentView(true)
                    val file = File(pairFileExistInDownloadDirectory.second)
                    holder.ivAttachment.load(file) {
                        transformations(RoundedCornersTransformation(9f))
                    }
                    // The listener is set again on every bind because holders are reused. It keeps
                    // this bind's position, and the full rebinds done by the edit methods keep
                    // that position current.
                    holder.ivAttachment.setOnClickListener {
                        onAttachmentSectionItemClickedListener.onAttachmentClicked(position,workOrderReadOnlyMode, attachment)
                    }
                }
                else -> {
                    // check if it's in the local directory
                    val pairFileExistInLocalDirectory = attachment.fileAssociationId.toString().isFileExistInLocalDirectory()
                    when {
                        pairFileExistInLocalDirectory.first -> {
                            holder.showAddAPhotoView(false)
                            holder.showActualAttachmentView(true)
                            val file = File(pairFileExistInLocalDirectory.second)
                            holder.ivAttachment.load(file) {
                                transformations(RoundedCornersTransformation(9f))
                            }

                            holder.ivAttachment.setOnClickListener {
                                onAttachmentSectionItemClickedListener.onAttachmentClicked(position,workOrderReadOnlyMode, attachment)
                            }
                        }
                        else -> {
                            // Neither directory has the file, so the placeholder loads without the
                            // rounded-corner transformation used in the other branches. The tile
                            // still reports taps.
                            holder.showAddAPhotoView(false)
                            holder.showActualAttachmentView(true)
                            holder.ivAttachment.load(R.drawable.blank_loading_photo_background)
                            holder.ivAttachment.setOnClickListener {
                                onAttachmentSectionItemClickedListener.onAttachmentClicked(position,workOrderReadOnlyMode, attachment)
                            }
                        }
                    }
                }
            }
        }
    }


    private fun calculateAttachmentItemWidth() {
        // For example, a 1080-pixel-wide display gives 1080 / 3 = 360 pixels, minus dpToPx(10).
        // This is computed only once per adapter.
        attachmentItemWidth = (activity.getDisplayMetrics().widthPixels / NUMBER_OF_ATTACHMENTS_PER_ROW) - activity.dpToPx(10)
    }

    /**
     * The same list object is cleared and refilled rather than swapped, so anyone holding it sees
     * the new contents. notifyDataSetChanged then rebinds every row.
     */
    fun reloadAttachments(attachment: List<ModelAttachment>) {
        this.attachments.clear()
        this.attachments.addAll(attachment)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws IndexOutOfBoundsException for a position outside 0 until size. The full
     * refresh rebinds all rows, so later rows' click listeners get their shifted positions.
     */
    fun deleteAttachmentAt(position:Int){
        attachments.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * The item is replaced in place and the size does not change. An out-of-range position throws,
     * just as it does for delete.
     */
    fun updateAttachmentAt(position:Int,modelAttachment: ModelAttachment){
        attachments[position] = modelAttachment
        notifyDataSetChanged()
    }
}
