package com.eldevo.facilities.screens.inspection_redesign.residentlist.view

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel
import com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel.ResidentListOperation
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.EFConstants

import dagger.hilt.android.AndroidEntryPoint

/**
 * Lists the residents of an inspection with their signatures and completes the inspection.
 * Started for a result by NewInspectionOverViewActivity with the "inspectionId" extra; RESULT_OK
 * tells the overview that the inspection was completed, so it closes too.
 */
@AndroidEntryPoint
class ResidentSignatureListActivity : Hilt_ResidentSignatureListActivity() {

    companion object {
        // The request code ResidentSignatureAdapter uses when it opens the signature screen.
        const val REQUEST_SIGNATURE = 100
    }

    private val viewModel: ResidentSignatureListViewModel by viewModels()

    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    private lateinit var residentSignatureAdapter: ResidentSignatureAdapter

    var inspectionId: Int = 0

    override fun initializeViewBinding() {
        setContentView(R.layout.activity_resident_signature_list)
        // A missing extra leaves the id at 0, and the view model then finds no inspection.
        inspectionId = intent.getIntExtra("inspectionId", 0)

        circularProgressDialog = EFCircularLoaderDialog(
            this,
            findViewById<ViewGroup>(R.id.rootLayout),
            findViewById<BlurringView>(R.id.blurringView),
            EFConstants.LoaderType.RED
        )
        findViewById<TextView>(R.id.tvResidentSignatureTitle).text = getString(R.string.resident_signatures)
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }

        residentSignatureAdapter = ResidentSignatureAdapter(this, ArrayList(), inspectionId)
        findViewById<RecyclerView>(R.id.rvResidents).apply {
            layoutManager = LinearLayoutManager(this@ResidentSignatureListActivity)
            adapter = residentSignatureAdapter
        }

        findViewById<TextView>(R.id.btnCompleteInspection).apply {
            text = getString(R.string.complete_inspection)
            setOnClickListener {
                showLoading(true)
                viewModel.completeInspection(inspectionId, isInternetAvailable())
            }
        }
    }

    override fun observeViewModel() {
        // A value already held means the screen was recreated and the resident list was shown before.
        val isRecreated = viewModel.residentLiveData.value != null
        viewModel.residentLiveData.observe(this) {
            when (it) {
                is ResidentListOperation.ResidentListSuccess -> {
                    residentSignatureAdapter.updateResidentList(it.residents)
                    // Signatures already taken are shown once their image is on the device.
                    val signatureIds = it.residents.map { resident -> resident.residentSignatureId }.filter { id -> id > 0 }
                    if (signatureIds.isNotEmpty()) {
                        viewModel.fetchSignatures(inspectionId, signatureIds)
                    }
                    // A single resident who has not signed yet goes straight to the signature pad.
                    if (!isRecreated && it.isToCheckSingleResident && it.residents.size == 1 && it.residents[0].residentSignatureId <= 0) {
                        openSignatureScreen(it.residents[0])
                    }
                }
                is ResidentListOperation.ResidentListEmpty -> {
                    residentSignatureAdapter.updateResidentList(ArrayList())
                }
                is ResidentListOperation.FetchSingleSignatureSuccess -> {
                    residentSignatureAdapter.updateSignatureData(it.signatureId, it.path)
                }
                is ResidentListOperation.FetchSingleSignatureToFailure -> {
                    // The resident keeps the empty signature image.
                }
                is ResidentListOperation.SendInspectionSuccess -> {
                    showMessageAndCloseWithResult(getString(R.string.inspection_submitted_for_review))
                }
                is ResidentListOperation.SendInspectionInternetUnavailable -> {
                    showMessageAndCloseWithResult(getString(R.string.to_complete_inspection_connect_to_wifi))
                }
                is ResidentListOperation.SendInspectionFailure -> {
                    showLoading(false)
                    showAlert(it.message)
                }
                is ResidentListOperation.ApiError -> {
                    showLoading(false)
                    showAlert(it.message)
                }
            }
        }
        // Loaded once the observer is registered; on the first load, true lets a single unsigned
        // resident go straight to the signature pad.
        viewModel.getResidentList(inspectionId, !isRecreated)
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A saved signature may have given a resident a new signature id, so the list is read again.
        if (requestCode == REQUEST_SIGNATURE && resultCode == Activity.RESULT_OK) {
            viewModel.getResidentList(inspectionId, false)
        }
    }

    private fun openSignatureScreen(resident: ModelResident) {
        val intent = Intent(this, InspectionSignatureActivity::class.java)
        intent.putExtra("inspectionId", inspectionId)
        intent.putExtra("customerId", resident.customerId)
        startActivityForResult(intent, REQUEST_SIGNATURE)
    }

    /**
     * The overview is told to refresh the dashboard tabs and close; this screen closes when the
     * user presses OK.
     */
    private fun showMessageAndCloseWithResult(message: String) {
        showLoading(false)
        setResult(Activity.RESULT_OK)
        showAlert(message, isExit = true)
    }

    private fun showAlert(message: String, isExit: Boolean = false) {
        val dialog = CustomNativeAlertDialog(this, message = message)
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
                if (isExit) {
                    finish()
                }
            }
        }
        dialog.showDialog()
    }

    private fun showLoading(isShow: Boolean) {
        if (::circularProgressDialog.isInitialized) {
            circularProgressDialog.showProgressDialog(isShow)
        }
    }
}
