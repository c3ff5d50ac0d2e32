/*
 * Lays out attachment thumbnails for a new work order, three per row. An entry whose
 * fileAssociationId is 0 stands for the "add a photo" tile. The tile size is computed once from
 * the screen width when the adapter is built, and it is applied as the height of every inflated
 * item. Each bind picks one of three looks: the add tile, a locally stored image loaded by Coil
 * with rounded corners, or a placeholder background when no local file is found. Clicks go back to
 * the listener either as an add request or with the tapped position and attachment.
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
import com.eldevo.facilities.utils.isFileExistInLocalDirectory

import java.io.File

class CreateWorkOrderAttachmentAdapter(
    val activity: Activity,
    private var attachmentList: List<ModelAttachment>,
    private val onAttachmentSectionItemClickedListener: OnAttachmentSectionItemClickedListener
) : RecyclerView.Adapter<CreateWorkOrderAttachmentAdapter.ViewHolder>() {

    /**
     * Size in pixels from calculateAttachmentItemWidth; setAttachmentItemHeight uses it as each
     * item's height.
     */
    private var attachmentItemWidth: Int = 0

    interface OnAttachmentSectionItemClickedListener {
        fun onAddAPhotoClicked()
        fun onAttachmentClicked(position: Int, attachment: ModelAttachment)
    }

    init {
        // Must run before any view holder is created, because setAttachmentItemHeight reads the
        // value it sets.
        calculateAttachmentItemWidth()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val attachmentItemView: View =
            parent.context.inflateLayout(R.layout.new_attachment_item)

        setAttachmentItemHeight(attachmentItemView)
        return ViewHolder(attachmentItemView)
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = attachmentList[position]
        // A zero id marks the add-photo slot rather than a real file.
        if (attachment.fileAssociationId == 0L) {
            holder.showAddAPhotoView(true)
            holder.showActualAttachmentView(false)
            holder.lvAddAPhotoLayout.setOnClickListener {
                onAttachmentSectionItemClickedListener.onAddAPhotoClicked()
            }

        } else {
            // Looks up the id, as a string, in local storage; first says whether a file was found,
            // and second is the path handed to File for loading.
            val filePathPair = attachment.fileAssociationId.toString().isFileExistInLocalDirectory()
            if (filePathPair.first) {
                holder.showAddAPhotoView(false)
                holder.showActualAttachmentView(true)
                holder.ivAttachment.load(File(filePathPair.second)) {
                    transformations(RoundedCornersTransformation(9f))
                }
                holder.ivAttachment.setOnClickListener {
                    onAttachmentSectionItemClickedListener.onAttachmentClicked(
                        position,
                        attachment
                    )
                }
            } else {
                holder.showAddAPhotoView(false)
                holder.showActualAttachmentView(true)
                // Holders are reused, so a listener set when this holder was bound to a found file
                // would otherwise stay attached; clearing it stops the placeholder from opening an
                // attachment.
                holder.ivAttachment.setOnClickListener(null)
                holder.ivAttachment.load(R.drawable.blank_loading_photo_background) {
                    transformations(RoundedCornersTransformation(9f))
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAttachment: AppCompatImageView = itemView.findViewById(R.id.ivAttachment)
        val lvAddAPhotoLayout: LinearLayout = itemView.findViewById(R.id.lvAddAPhotoLayout)

        fun showAddAPhotoView(isShow: Boolean) {
            if (isShow) {
                lvAddAPhotoLayout.visibility = View.VISIBLE
            } else {
                lvAddAPhotoLayout.visibility = View.GONE
            }
        }

        fun showActualAttachmentView(isShow: Boolean) {
            if (isShow) {
                ivAttachment.visibility = View.VISIBLE
            } else {
                ivAttachment.visibility = View.GONE
            }
        }
    }

    /**
     * Width stays MATCH_PARENT while the height is fixed to the computed column width, so tiles
     * come out roughly square.
     */
    private fun setAttachmentItemHeight(attachmentItemView: View) {
        var attachmentItemLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        attachmentItemLayoutParams.height = attachmentItemWidth
        attachmentItemView.layoutParams = attachmentItemLayoutParams
    }

    private fun calculateAttachmentItemWidth() {
        val screenWidth = activity.getDisplayMetrics().widthPixels
        // Example: on a 1080 px wide screen each column gets 360 px; if dpToPx(10) gives 30, each
        // item is 330 px. Integer division drops any remainder.
        attachmentItemWidth =
            (screenWidth / NUMBER_OF_ATTACHMENTS_PER_ROW) - activity.dpToPx(10)
    }

    companion object {
        const val NUMBER_OF_ATTACHMENTS_PER_ROW = 3
    }
}
