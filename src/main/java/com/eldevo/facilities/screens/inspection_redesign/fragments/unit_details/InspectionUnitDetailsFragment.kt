/*
 * Renders the unit details screen of an inspection as the View half of the contract, while a
 * presenter built in onViewCreated decides what to show. The arguments supply the inspection id
 * and the read-only flag, and the presenter is created with a new repository. Then setUpInitialUi
 * and showUnitRelatedData run, and they call back into the render methods here. Resident rows
 * report call, copy, SMS and email taps through the adapter listener. A call first stores the
 * number in the presenter, then either dials at once or waits for the permission result in
 * onRequestPermissionsResult.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.unit_details

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionResidentsAdapter
import com.eldevo.facilities.adapters.PetInfoAdapter
import com.eldevo.facilities.models.inspections.ModelInspectionResidents
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.screens.contact.ContactActivity
import com.eldevo.facilities.screens.inspection_redesign.base.BaseFragment
import com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history.InspectionUnitAreaHistoryActivity
import com.eldevo.facilities.ui.EFOverviewView
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.checkCallPermission
import com.eldevo.facilities.utils.showDialogIfPermissionDenied

class InspectionUnitDetailsFragment : BaseFragment(), InspectionUnitDetailsContract.View, InspectionResidentsAdapter.OnResidentDetailsClickListener {
    override var layoutResourceId: Int = R.layout.fragment_new_inspection_unit_details

    /**
     * Tint for the resident title arrows; it is assigned in onViewCreated before the presenter
     * exists, and the non-null assertions below depend on that order.
     */
    var color: Int? = null

    /**
     * Both values are read from the arguments bundle; a missing id stays 0 and a missing flag
     * reads as false.
     */
    private var inspectionId = 0
    private var isInspectionInReadOnlyMode = false
    private lateinit var presenter: InspectionUnitDetailsContract.Presenter
    /**
     * Kept so updateAdapter can refresh the rows; it stays null until setResidentUnitSpaceList
     * runs.
     */
    var residentsAdapter: InspectionResidentsAdapter? = null

    override fun onViewCreated() {
        arguments?.let {
            inspectionId = it.getInt("inspectionId", 0)
            isInspectionInReadOnlyMode = it.getBoolean("inspectionReadOnlyMode")
        }
        color = ContextCompat.getColor(requireContext(), R.color.mine_shaft)
        // Built after color is set, so any render callback that tints a drawable finds color
        // non-null.
        presenter = InspectionUnitDetailsPresenterImpl(this, inspectionId, isInspectionInReadOnlyMode, InspectionUnitDetailsRepositoryImpl())
        presenter.setUpInitialUi()
        presenter.showUnitRelatedData()

    }

    override fun setUpInitialUi() {
        requireView().findViewById<EFOverviewView>(R.id.vwInspectionUnitHistory).setOnClickListener {
            presenter.onUnitHistoryClicked()
        }
    }

    /**
     * Installs a tap handler that flips the residents list between shown and hidden and swaps the
     * arrow to match. If the list is hidden, the tap is about to show it, so the title gets the up
     * arrow; otherwise it gets the down arrow.
     */
    override fun setResidentTitleClickListener() {
        requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).setOnClickListener {
            activity?.let {
                var drawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_down)
                if (!requireView().findViewById<RecyclerView>(R.id.rvResidentsList).isShown) {
                    drawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_up_drop_down)
                }
                if (drawable != null) {
                    drawable.setTint(color!!)
                }
                requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

                // Toggle the residents list
                requireView().findViewById<RecyclerView>(R.id.rvResidentsList).isGone = requireView().findViewById<RecyclerView>(R.id.rvResidentsList).isShown
            }


        }
    }

    /**
     * Shares tvResidentSubtitle with setMoveInDate, so whichever of the two runs last decides the
     * text.
     */
    override fun setResidentName(name: String) {
        requireView().findViewById<EFTextView>(R.id.tvResidentSubtitle).visibility = View.VISIBLE
        requireView().findViewById<EFTextView>(R.id.tvResidentSubtitle).setText(name)
    }

    /**
     * With size 1 the single resident is shown expanded with no arrow. With size above 1 the list
     * starts collapsed and gets the toggle and a down arrow. With size 0 the list visibility and
     * the icon are left unchanged. The title text is set in every case.
     */
    override fun setResidentTitle(title: String, size: Int) {
        if(size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvResidentsList).visibility = if(size == 1) View.VISIBLE else View.GONE

            if(size > 1) {
                setResidentTitleClickListener()
                activity?.let {
                    val drawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_down)
                    if (drawable != null) {
                        drawable.setTint(color!!)
                    }
                    requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

                }
            } else {
                requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
        }
        requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).text = title
    }

    override fun showPetInfoOnView(petInfoList: List<PetInfo>?) {
        // A null list hides the whole pet group; an empty but non-null list still shows the group,
        // with an empty adapter.
        requireView().findViewById<Group>(R.id.grpPet).visibility = petInfoList?.let{ View.VISIBLE } ?: View.GONE
        petInfoList?.let {
            requireView().findViewById<RecyclerView>(R.id.rvPetInfo).adapter = PetInfoAdapter(it)
        }
    }

    override fun setMoveInDate(moveInDate: String) {
        requireView().findViewById<EFTextView>(R.id.tvResidentSubtitle).visibility = View.VISIBLE
        requireView().findViewById<EFTextView>(R.id.tvResidentSubtitle).text = moveInDate
    }

    override fun setOtherOccupants(otherOccupants: String) {
        requireView().findViewById<EFOverviewView>(R.id.vwInspectionOtherOccupant).findViewById<EFTextView>(R.id.txtSubTitle).text = otherOccupants
    }

    override fun showOtherOccupants(isShow: Boolean) {
        requireView().findViewById<EFOverviewView>(R.id.vwInspectionOtherOccupant).visibility = if(isShow) View.VISIBLE else View.GONE
    }

    override fun showUnitHistoryView(isShow: Boolean) {
        requireView().findViewById<EFOverviewView>(R.id.vwInspectionUnitHistory).visibility = if(isShow) View.VISIBLE else View.GONE
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE. The presenter's call action is reached from
     * this fragment only after the permission checks in onCallClickedListener or
     * onRequestPermissionsResult.
     */
    override fun makeCallToResident(residentPhoneNumber: String) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:" + residentPhoneNumber)
        startActivity(intent)
    }

    override fun showUnitHistoryActivity(inspectionId: Int) {
        val intent = Intent(activity, InspectionUnitAreaHistoryActivity::class.java)
        // The history screen gets the id under the same inspectionId key used for this fragment's
        // arguments.
        intent.putExtra("inspectionId", inspectionId)
        startActivity(intent)
    }

    override fun setResidentUnitSpaceList(modelInspectionResidents: List<ModelInspectionResidents>, timeZone: String?) {
        // This fragment is the adapter's click listener, so row taps arrive at the listener
        // methods below.
        residentsAdapter = InspectionResidentsAdapter(modelInspectionResidents, timeZone,this)
        requireView().findViewById<RecyclerView>(R.id.rvResidentsList).adapter = residentsAdapter
    }

    /**
     * Unlike setResidentTitle, this method does not tint the arrow with color.
     */
    override fun showDropDownIconForResidentSection() {
        activity?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_down)
            requireView().findViewById<EFTextView>(R.id.tvIgnoreResidentTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    override fun onCopyClickedListener(residentNumber: String) {
        copyNumber(residentNumber)
    }

    override fun onCallClickedListener(residentNumber: String) {
        // The number is stored first so that, if a permission request is needed, the call can
        // still be placed from onRequestPermissionsResult.
        presenter.setResidentPhoneNumberToCall(residentNumber)

        // A non-empty result from checkCallPermission is requested under code 301; an empty result
        // lets the call go ahead at once.
        if (checkCallPermission().isNotEmpty()) {
            val os = checkCallPermission().toTypedArray()
            // 301: call permission request code
            requestPermissions(os, 301)
        } else {
            presenter.onCallResidentClicked()
        }
    }

    override fun onSMSClickedListener(residentNumber: String) {
        val activity = requireActivity()
        // The tapped number is not used; the contact screen opens for this inspection id with
        // false as its third argument.
        startActivity(ContactActivity.getIntent(activity, inspectionId, false))
    }

    override fun onEmailClickedListener(residentEmail: String) {
        // Shows a centered "Email" toast; the address is not used.
        val toast = Toast.makeText(context, "Email", Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    override fun copyNumber(residentPhoneNumber: String) {
        // If the clipboard service comes back null, the copy is skipped but the confirmation toast
        // still appears.
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("phone", residentPhoneNumber)
        clipboard?.setPrimaryClip(clip)
        val toast = Toast.makeText(context, context?.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * The denial dialog helper runs for every request code. Only code 301 can then place the call,
     * and only if CALL_PHONE is now granted. When the fragment is detached, the application's
     * current activity context is used for the check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        activity?.let {
            val message = resources.getString(R.string.call_permission_message)
            it.showDialogIfPermissionDenied(permissions, grantResults, message)
        }
        if (requestCode == 301) {
            if (ContextCompat.checkSelfPermission(activity ?: EFApplication.currentActivityContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                presenter.onCallResidentClicked()
            }
        }
    }

    override fun updateAdapter() {
        // Rebinds every row of the residents list; it does nothing before an adapter exists.
        residentsAdapter?.notifyDataSetChanged()
    }

    companion object {

        /**
         * The bundle should carry the inspectionId and inspectionReadOnlyMode keys that
         * onViewCreated reads.
         */
        fun getInstance(bundle: Bundle): InspectionUnitDetailsFragment {
            return InspectionUnitDetailsFragment().apply {
                arguments = bundle
            }
        }
    }
}
