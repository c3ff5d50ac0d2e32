/*
 * Fills a RecyclerView of pet rows from a list of PetInfo. Each row shows the item's type as text
 * and the string returned by its getAdapterData in a second text view.
 */
package com.eldevo.facilities.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.unit.PetInfo

class PetInfoAdapter(private var petInfo: List<PetInfo>) : RecyclerView.Adapter<PetInfoAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvType: TextView
        var tvWeightBreed: TextView

        init {
            tvType = itemView.findViewById(R.id.tvType)
            tvWeightBreed = itemView.findViewById(R.id.tvWeightBreed)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.list_item_pet_info, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return petInfo.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The local petInfo shadows the list property, so below this line it is the single item at
        // position.
        val petInfo = petInfo[position]
        holder.tvType.text = petInfo.type.toString()
        holder.tvWeightBreed.text = petInfo.getAdapterData()
    }

}
