/*
 * Shows one RecyclerView row per resident, with the resident's name, a circle-cropped placeholder
 * portrait, and either a signature image or a sign button. A row whose signature id is positive
 * loads its image from a local file named by that id; otherwise only the button shows. Tapping
 * either view starts the signature screen for a result through the hosting activity, with request
 * code 100. The list can be replaced whole, or one resident's signature path can be set; each
 * change redraws every row.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.view

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import coil.api.load
import coil.transform.CircleCropTransformation

import com.eldevo.facilities.R
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.utils.isFileExistInLocalDirectory

import java.io.File

class ResidentSignatureAdapter(
    val activity: ResidentSignatureListActivity,
    residentList: ArrayList<ModelResident>,
    private val inspectionId: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * init and updateResidentList assign the caller's list by reference, so changes the caller
     * makes to it appear after the next notify call.
     */
    private var localResidentList = ArrayList<ModelResident>()

    init {
        localResidentList = residentList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.resident_signature_list_adapter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val resident = localResidentList[position]
        val viewHolder = holder as ViewHolder
        viewHolder.setResidentName(resident.residentName)

        // A zero or negative id means unsigned. Both branches set both visibilities because a
        // recycled holder keeps the previous row's state.
        if (resident.residentSignatureId > 0) {
            viewHolder.imgSignature.visibility = View.VISIBLE
            viewHolder.btnSignature.visibility = View.GONE

            viewHolder.setSignature(resident.residentSignatureId)
        } else {
            viewHolder.btnSignature.visibility = View.VISIBLE
            viewHolder.imgSignature.visibility = View.GONE
        }

        // The listeners are set again on each bind, so a recycled row always launches with the
        // current resident's ids.
        viewHolder.btnSignature.setOnClickListener {

            val intent = Intent(activity, InspectionSignatureActivity::class.java)
            intent.putExtra("inspectionId", inspectionId)
            intent.putExtra("customerId", resident.customerId)
            activity.startActivityForResult(intent, 100)

        }

        viewHolder.imgSignature.setOnClickListener {

            val intent = Intent(activity, InspectionSignatureActivity::class.java)
            intent.putExtra("inspectionId", inspectionId)
            // Only this path sends the existing signature id to the signature screen; the button
            // path sends just the inspection and customer ids.
            intent.putExtra("inspectionSignatureId", resident.residentSignatureId)
            intent.putExtra("customerId", resident.customerId)
            activity.startActivityForResult(intent, 100)

        }

    }

    override fun getItemCount(): Int {
        return localResidentList.size
    }

    fun updateResidentList(residentList: ArrayList<ModelResident>) {
        localResidentList = residentList
        notifyDataSetChanged()
    }

    fun updateSignatureData(signatureId: Int, path: String?) {

        // first throws NoSuchElementException if no resident has this signature id. If several
        // residents share the id, only the first match gets the path.
        localResidentList.first { it.residentSignatureId == signatureId }.residentSignaturePath = path
        notifyDataSetChanged()

    }

    class ViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        val btnSignature: EFBorderLessButton = view.findViewById(R.id.btnResidentSignature)
        val imgSignature: AppCompatImageView = view.findViewById(R.id.imgResidentSignature)

        init {

            // The placeholder is the same for every row, so it is loaded once per holder rather
            // than on each bind.
            val imageView: ImageView = view.findViewById(R.id.imgResident)
            imageView.load(R.drawable.resident_placeholder) {
                transformations(
                    CircleCropTransformation()
                )
            }

        }

        fun setResidentName(name: String) {

            val txtResidentName: TextView = view.findViewById(R.id.txtResidentName)
            txtResidentName.text = name

        }

        fun setSignature(signatureId: Int) {

            val imgSignature = view.findViewById<AppCompatImageView>(R.id.imgResidentSignature)

            imgSignature.load(getPathFromSignatureId(signatureId)){
                // Hardware bitmaps are turned off for the signature image.
                allowHardware(false)
            }

        }

        private fun getPathFromSignatureId(inspectionSignatureId: Int): Uri? {

            // The id's decimal text names the file, so 42 looks for "42". The pair's first value
            // says whether the file exists, and its second value is the path used when it does.
            val file = inspectionSignatureId.toString().isFileExistInLocalDirectory()
            if(file.first){
                return Uri.fromFile(File(file.second))
            }else{
                return null
            }

        }

    }

}
