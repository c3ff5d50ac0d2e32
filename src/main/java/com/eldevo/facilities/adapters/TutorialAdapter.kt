/*
 * Shows tutorial pages, filling each row's image, title and body from the resource ids in a
 * TutorialItem. Every field is set on every bind, so a recycled row never keeps text or an image
 * from an earlier page.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.getTextFromResourceId

class TutorialAdapter(private val tutorialItems: List<TutorialItem>): RecyclerView.Adapter<TutorialAdapter.ViewHolder>() {

    /**
     * The three views are looked up once when the row is created and then reused on each bind.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imgTutorial = itemView.findViewById<AppCompatImageView>(R.id.img_tutorial)
        val tvTutorialTitle = itemView.findViewById<EFTextView>(R.id.tv_tutorial_Title)
        val tvTutorialBody = itemView.findViewById<EFTextView>(R.id.tv_tutorial_body)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = tutorialItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tutorialItem = tutorialItems[position]
        // Title and body hold string resource ids that are resolved to text here. The image id is
        // passed straight to the image view as a drawable.
        holder.tvTutorialTitle.text = getTextFromResourceId(tutorialItem.title)
        holder.tvTutorialBody.text = getTextFromResourceId(tutorialItem.body)
        holder.imgTutorial.setImageResource(tutorialItems[position].image)
    }
}
