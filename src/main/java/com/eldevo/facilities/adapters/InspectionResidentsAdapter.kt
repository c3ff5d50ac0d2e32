/*
 * Binds a list of inspection residents into rows. Each row shows the resident's name with the unit
 * space, a move-in line with lease status, the phone number with copy and call actions, and a
 * profile picture. onBindViewHolder reads each ModelInspectionResidents entry and passes text to
 * the ViewHolder helpers. It shows or hides contact views depending on whether the phone or email
 * is non-empty. It loads a downloaded image keyed by customerId, or a placeholder if there is
 * none. Copy and call taps go to OnResidentDetailsClickListener with the phone string. Every row
 * formats its date with the one timeZone given at construction.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.api.load
import coil.transform.CircleCropTransformation
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspectionResidents
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.getResidentType
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getLastSyncOnDetailsForUnit
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.setAllOnClickListener
import java.io.File

class InspectionResidentsAdapter(
    private var inspectionResidents: List<ModelInspectionResidents>,
    private val timeZone : String?,
    private val onResidentDetailsClickListener: OnResidentDetailsClickListener
) : RecyclerView.Adapter<InspectionResidentsAdapter.ViewHolder>() {

    /**
     * Callbacks the hosting screen implements; this adapter only ever invokes the copy and call
     * callbacks, each with the resident's phone number.
     */
    interface OnResidentDetailsClickListener {
        fun onCopyClickedListener(residentNumber: String)
        fun onCallClickedListener(residentNumber: String)
        fun onSMSClickedListener(residentNumber: String)
        fun onEmailClickedListener(residentEmail: String)
    }


    /**
     * Looks up the row's views once per inflated layout; public fields are changed directly by
     * onBindViewHolder, private ones only through the helper methods below.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val inspectionResidentUnitSpaceName : EFTextView = itemView.findViewById(R.id.txtName)
        val txtNumber : EFTextView = itemView.findViewById(R.id.txtNumber)
        private val residentSince : EFTextView = itemView.findViewById(R.id.txtSince)
        private val layoutContact : ConstraintLayout = itemView.findViewById(R.id.layoutContact)
        val ivCopy : AppCompatImageView = itemView.findViewById(R.id.ivCopy)
        val groupCall : Group = itemView.findViewById(R.id.groupCall)
        val groupSMS : Group = itemView.findViewById(R.id.groupSMS)
        val groupEmail : Group = itemView.findViewById(R.id.groupEmail)
        val ivProfile : ImageView = itemView.findViewById(R.id.ivProfile)

        fun setInspectionResidentAndUnitSpaceName(residentName: String, unitSpaceNumber: String) {
            // For example, a name "Resident" and space number "104" give "Resident - 104".
            inspectionResidentUnitSpaceName.text = String.format("%s - %s", residentName, unitSpaceNumber)
        }

        fun setResidentMoveInDate(resident: ModelResident, timeZone: String?) {
            var strText = ""

            // A moveInDate of 0 counts as unknown and fills the resident_for template with a
            // double dash. Any other value is formatted in timeZone. If timeZone is null, the text
            // is empty, and only the lease type part (if any) appears, with a leading space.
            strText = if (resident.moveInDate != 0L) {
                timeZone?.let {
                    String.format(
                        getTextFromResourceId(R.string.resident_for),
                        resident.getMoveInDate(timeZone, EFConstants.MM_DD_YYYY).getLastSyncOnDetailsForUnit()
                    )
                }.orEmpty()

            } else {
                String.format(
                    getTextFromResourceId(R.string.resident_for),
                    getTextFromResourceId(R.string.double_dash)
                )
            }

            // getResidentType yields a string resource id or null for the lease status; when
            // present its text is appended after a space in parentheses, so a known date becomes
            // "<date text> (<type>)".
            getResidentType(resident.leaseStatusTypeId)?.let {
                strText = strText + " " + String.format(
                    "(" + getTextFromResourceId(it) + ")"
                )
            }

            residentSince.text = strText
        }

        fun showInspectionResidentContactOptions(isShow: Boolean) {
           layoutContact.isVisible = isShow
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.layout_resident_with_contact, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return inspectionResidents.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val inspectionResident = inspectionResidents[position]

        holder.setInspectionResidentAndUnitSpaceName(
            inspectionResident.resident.residentName,
            inspectionResident.modelUnit.spaceNumber
        )
        holder.setResidentMoveInDate(inspectionResident.resident,timeZone)
        // The contact layout stays visible when only an email exists, even though the email group
        // is hidden below for every row.
        val checkValidEmailOrMobile = inspectionResident.resident.residentPhone.isNotEmpty() || inspectionResident.resident.residentEmail.isNotEmpty()
        holder.showInspectionResidentContactOptions(checkValidEmailOrMobile)

        /*Number*/
        holder.txtNumber.text = inspectionResident.resident.residentPhone
        // Every visibility is reassigned on each bind because a recycled holder keeps whatever the
        // previous row set.
        holder.txtNumber.isVisible = inspectionResident.resident.residentPhone.isNotEmpty()
        holder.ivCopy.isVisible = inspectionResident.resident.residentPhone.isNotEmpty()
        holder.groupCall.isVisible = inspectionResident.resident.residentPhone.isNotEmpty()
        holder.groupSMS.isVisible = false
        holder.groupEmail.isVisible = false
        // The returned pair's first value says whether a file for this customerId was found; the
        // second is the path used to build the File.
        val residentImage = inspectionResident.resident.customerId.toString().isFileExistInDownloadDirectory()
        if (residentImage.first){
            holder.ivProfile.load(
                File(residentImage.second)) {
                placeholder(R.drawable.resident_placeholder)
                transformations(CircleCropTransformation())
                // With a custom target Coil does not set the drawable itself, so onSuccess sets
                // it; its touch listener returns false so touches are not consumed.
                target(
                    onSuccess = {
                       holder.ivProfile.findViewById<ImageView>(R.id.ivProfile).setOnTouchListener { v, event -> false }
                       holder.ivProfile.setImageDrawable(it)
                    },
                    onError = {

                    },
                    onStart = {
                    }
                )
            }
        }else{
            holder.ivProfile.load(R.drawable.resident_placeholder) {
                crossfade(true)
                transformations(CircleCropTransformation())
            }
            // Returning true consumes every touch on the placeholder image, so it does not respond
            // to taps.
            holder.ivProfile.setOnTouchListener { v, event -> true }
        }

        // The listeners capture this row's phone. The else branch replaces any call listener left
        // by a recycled row with an empty one, so a tap cannot act on an earlier resident's
        // number.
        if(inspectionResident.resident.residentPhone.isNotEmpty()){
            holder.ivCopy.setOnClickListener {
                onResidentDetailsClickListener.onCopyClickedListener(inspectionResident.resident.residentPhone)
            }
            holder.groupCall.setAllOnClickListener {
                onResidentDetailsClickListener.onCallClickedListener(inspectionResident.resident.residentPhone)
            }
        }else holder.groupCall.setAllOnClickListener {}
    }
}
