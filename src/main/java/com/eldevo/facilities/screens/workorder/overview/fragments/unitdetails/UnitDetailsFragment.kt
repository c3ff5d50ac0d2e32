/*
 * Shows the resident and unit details of one work order and carries out the actions the presenter
 * asks for. onViewCreated reads the work order id and read-only flag from the arguments, builds
 * UnitDetailsPresenterImpl with this fragment as its view and asks it to show the data. The
 * presenter then calls the set and show methods to fill in text and toggle sections. Taps on call,
 * unit history and door codes go to the presenter, which answers through doCall,
 * onUnitHistoryClick and onSmartDoorUnlock. The profile image starts as a placeholder whose
 * touches ConsumeTouchListener swallows, and a successful real load swaps in a listener that lets
 * touches through.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import coil.api.load
import coil.request.CachePolicy
import coil.transform.CircleCropTransformation
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PetInfoAdapter
import com.eldevo.facilities.adapters.SmartDoorCodeAdapter
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.screens.contact.ContactActivity
import com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry.WorkOrderUnitHistoryActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.checkCallPermission
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.formatPhoneNumber
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.showDialogIfPermissionDenied
import kotlinx.android.synthetic.main.new_fragment_unit_details.view.*
import java.io.File

class UnitDetailsFragment : Fragment(), UnitDetailsContract.View,
    SmartDoorCodeAdapter.SmartDoorCodeClickListener {
    /**
     * Created in onViewCreated; because it is lateinit, any call that reaches it before then
     * throws.
     */
    lateinit var presenter: UnitDetailsContract.Presenter
    lateinit var viewX: View
    /**
     * Set only by setDoorCodes; onSmartDoorUnlock reads it, so door codes must be set before an
     * unlock is reported.
     */
    private lateinit var smartDoorCodeAdapter: SmartDoorCodeAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_fragment_unit_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewX = view
        val imgProfile = requireView().ivProfile
        // Shows the circular placeholder at once; setResidentProfile or setImageProfile may
        // replace it later.
        imgProfile.load(R.drawable.resident_placeholder) {
            crossfade(true)
            transformations(CircleCropTransformation())
        }
        // Swallows touches on the placeholder until a real image loads and a success callback
        // replaces this listener.
        requireView().ivProfile.setOnTouchListener(ConsumeTouchListener)
        // A missing bundle or key gives an id of 0 and a read-only flag of false.
        val workOrderId = arguments?.getInt("maintenanceRequestId") ?: 0
        val workOrderReadOnlyMode = arguments?.getBoolean("workOrderReadOnlyMode", false) ?: false
        presenter =
                UnitDetailsPresenterImpl(
                    this,
                    workOrderId,
                    UnitDetailsRepository(),
                    workOrderReadOnlyMode
                )

        // The presenter fills the screen by calling back this fragment's set and show methods.
        presenter.showWorkOrderData()

        requireView().ivCopy.setOnClickListener {
            // Copies the text as displayed, so the number is copied in the form setResidentNumber
            // gave it.
            copyNumber(requireView().txtNumber.text.toString())
        }

        requireView().groupCall.setAllOnClickListener {
            // When checkCallPermission returns a non-empty list, those permissions are requested
            // with code 301 and the call resumes in onRequestPermissionsResult; otherwise the
            // presenter handles the call at once.
            if (checkCallPermission().isNotEmpty()) requestPermissions(
                checkCallPermission().toTypedArray(),
                301
            )
            else {
                presenter.onCallClicked()
            }
        }

        requireView().groupSMS.setAllOnClickListener {
            // SMS and email both open ContactActivity for the same work order; SMS passes false as
            // the third argument, while email leaves that argument at the method's default.
            startActivity(
                ContactActivity.getIntent(
                    requireActivity(),
                    workOrderId,
                    false
                )
            )
        }

        requireView().groupEmail.setAllOnClickListener {
            startActivity(
                ContactActivity.getIntent(
                    requireActivity(),
                    workOrderId
                )
            )
        }

        requireView().vwUnitHistory.setOnClickListener {
            presenter.onUnitHistoryClick()
        }
    }

    override fun setResidentName(residentName: String) {
        requireView().txtName.text = residentName
    }

    override fun setResidentEmptyAction(residentName: String) {
        // Shows the header in place of the resident info and puts the given text in its subtitle.
        requireView().vwResidentHeader.visibility = View.VISIBLE
        requireView().vwResidentHeader.findViewById<EFTextView>(R.id.txtSubTitle).text = residentName
    }

    override fun setResidentNumber(residentNumber: String) {
        // An empty number is shown as it is instead of going through formatPhoneNumber.
        requireView().txtNumber.text =
                if (residentNumber.isNotEmpty()) residentNumber.formatPhoneNumber() else residentNumber
    }

    override fun setMoveInDate(moveInDate: String) {
        requireView().txtSince.text = moveInDate
    }

    override fun hideResidentSinceView() {
        requireView().txtSince.visibility = View.GONE
    }

    override fun setPermissionToEnter(permissionToEnter: String?) {
        requireView().vwPermissionToEnter.findViewById<EFTextView>(R.id.txtSubTitle).text = permissionToEnter
    }

    override fun setAlarmCode(alarmCode: String) {
        requireView().vwAlarmCode.findViewById<EFTextView>(R.id.txtSubTitle).text = alarmCode
    }

    override fun showPetInfoOnView(petInfoList: List<PetInfo>?) {
        // Null hides the pet group and keeps any old adapter; an empty list still shows the group,
        // with no rows.
        requireView().grpPet.visibility = if(petInfoList!=null) View.VISIBLE else View.GONE
        if(petInfoList!=null)
        requireView().rvPetInfo.adapter = PetInfoAdapter(petInfoList)
    }

    override fun setOtherOccupants(otherOccupants: String) {
        requireView().vwOtherOccupant.findViewById<EFTextView>(R.id.txtSubTitle).text = otherOccupants
    }

    override fun showPermissionToEnterView(isVisible: Boolean) {
        requireView().vwPermissionToEnter.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showAlarmCodeView(isVisible: Boolean) {
        requireView().vwAlarmCode.visibility = if (isVisible) View.VISIBLE else View.GONE

    }

    override fun showContactsView(isVisible: Boolean) {
        requireView().layoutContact.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setResidentProfile(profileImageURL: String) {
        val imgProfile = requireView().ivProfile

        // Ask for the large image instead of the thumbnail size
        imgProfile.load(profileImageURL.replace("w=70&h=70", "w=900&h=900")) {
            // Both caches are off, so every call fetches the image again, and allowHardware(false)
            // asks Coil for a software bitmap. A URL without the exact text w=70&h=70 is requested
            // unchanged.
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.DISABLED)
            allowHardware(false)
            placeholder(R.drawable.resident_placeholder)
            transformations(CircleCropTransformation())
            // With a custom target Coil does not fill the view itself, so onSuccess sets the
            // drawable and swaps the touch listener. It goes through view?, so nothing happens if
            // the fragment's view is gone by the time the load finishes.
            target(
                onSuccess = {
                    view?.ivProfile?.ivProfile?.setOnTouchListener(ResidentProfileTouchListener)
                    view?.ivProfile?.setImageDrawable(it)
                },
                onStart = {},
                onError = {}
            )
        }
    }

    override fun showContactNumberEmailGroupView(isNumberVisible: Boolean,isEmailVisible: Boolean) {
        requireView().groupEmail.visibility = if (isEmailVisible) View.VISIBLE else View.GONE
        requireView().groupCall.visibility = if (isNumberVisible) View.VISIBLE else View.GONE
        requireView().groupSMS.visibility = if (isNumberVisible) View.VISIBLE else View.GONE
        requireView().ivCopy.visibility = if (isNumberVisible) View.VISIBLE else View.GONE
        // The dividers follow the groups shown: with number and email both lines show, with number
        // only the first line shows, and with email only neither shows. With neither, the whole
        // contact layout is hidden, and only showContactsView makes it visible again.
        if(isNumberVisible && isEmailVisible) {
            requireView().viewLine1.visibility = View.VISIBLE
            requireView().viewLine2.visibility = View.VISIBLE
        } else if(isNumberVisible && !isEmailVisible) {
            requireView().viewLine1.visibility = View.VISIBLE
            requireView().viewLine2.visibility = View.GONE
        } else if(!isNumberVisible && isEmailVisible) {
            requireView().viewLine1.visibility = View.GONE
            requireView().viewLine2.visibility = View.GONE
        } else requireView().layoutContact.visibility = View.GONE
    }

    override fun showOtherOccupantView(isVisible: Boolean) {
        requireView().vwOtherOccupant.visibility = if (isVisible) View.VISIBLE else View.GONE

    }

    override fun doCall(residentPhoneNumber: String) {
        // ACTION_CALL dials without asking the user, so it depends on CALL_PHONE having been
        // granted through the check in the call click handler.
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$residentPhoneNumber")
        startActivity(intent)
    }

    override fun copyNumber(residentPhoneNumber: String) {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("phone", residentPhoneNumber)
        clipboard?.setPrimaryClip(clip)
        val toast = Toast.makeText(
            context,
            context?.getString(R.string.text_copied_to_clipboard),
            Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Runs for every request code, before the call-specific check below.
        activity?.showDialogIfPermissionDenied(
            permissions,
            grantResults,
            resources.getString(R.string.call_permission_message)
        )
        when (requestCode) {
            301 -> {
                // Checks CALL_PHONE again through the application's current activity context
                // instead of reading grantResults. Only when the permission is granted does it
                // repeat the call click that the permission request interrupted.
                if (ContextCompat.checkSelfPermission(
                        EFApplication.currentActivityContext,
                        android.Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    presenter.onCallClicked()
                }
            }
        }
    }

    override fun showResidentSection(isVisible: Boolean) {
        // The info layout and the resident header are always opposite, so showing one hides the
        // other.
        requireView().layoutResidentInfo.visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().vwResidentHeader.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    override fun showUnitHistoryView(isVisible: Boolean) {
        requireView().vwUnitHistory.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onUnitHistoryClick(maintenanceRequestId: Int) {
        val intent = Intent(activity, WorkOrderUnitHistoryActivity::class.java)
        // Uses the same key that onViewCreated reads from the fragment's own arguments.
        intent.putExtra("maintenanceRequestId", maintenanceRequestId)
        startActivity(intent)
    }

    override fun showDoorCodes(isShow: Boolean) {
        requireView().grpDoorCodes.visibility = isShow.visibleGone()
    }

    override fun setDoorCodes(doorCodes: List<ModelSmartDoorCode>) {
        // Each call builds a new adapter with this fragment as its click listener, replacing the
        // one used by onSmartDoorUnlock.
        smartDoorCodeAdapter = SmartDoorCodeAdapter(doorCodes, this)
        requireView().rvDoorCodeList.adapter = smartDoorCodeAdapter
    }

    override fun onDoorCodeButtonClick(position: Int, modelSmartDoorCode: ModelSmartDoorCode) {
        // Needs an attached activity and a connection; without either, the presenter is not asked
        // to lock or unlock.
        activity?.let { activity ->
            if (activity.checkInternetConnection()) {
                presenter.lockOrUnlockSmartDoorLock(position, modelSmartDoorCode)
            }
        }
    }

    override fun onSmartDoorUnlock(position: Int) {
        // Passes the position reported by the presenter on to the adapter's notifyItemAt.
        smartDoorCodeAdapter.notifyItemAt(position)
    }

    override fun setImageProfile(customerId: Int) {
        // The pair's first value says whether a file for this customer id exists, and its second
        // value gives its path. With no file, the current image stays as it is.
        val imagePaths = customerId.toString().isFileExistInDownloadDirectory()
        if (imagePaths.first) {
            requireView().ivProfile?.let { imgProfile ->
                val pathImageLocale = File(imagePaths.second)
                // Unlike setResidentProfile, this keeps Coil's default cache policies; as there,
                // the custom target sets the drawable and swaps the touch listener itself.
                imgProfile.load(pathImageLocale) {
                    placeholder(R.drawable.resident_placeholder)
                    transformations(CircleCropTransformation())
                    target(
                        onSuccess = {
                            view?.ivProfile?.ivProfile?.setOnTouchListener(ImageProfileTouchListener)
                            view?.ivProfile?.setImageDrawable(it)
                        },
                        onStart = {},
                        onError = {}
                    )
                }
            }
        }
    }

    companion object {
        /**
         * The bundle becomes the arguments read in onViewCreated, so it should hold
         * maintenanceRequestId and may hold workOrderReadOnlyMode.
         */
        fun getInstance(bundle: Bundle): UnitDetailsFragment {
            val unitDetailsFragment = UnitDetailsFragment()
            unitDetailsFragment.arguments = bundle
            return unitDetailsFragment
        }
    }
}
