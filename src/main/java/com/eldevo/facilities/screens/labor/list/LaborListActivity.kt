/*
 * Shows the labor entries of one maintenance request as a list with a summed total time, and lets
 * the user add, edit or delete entries. Launch parameters arrive as intent extras, are copied into
 * fields, and are then passed on to AddLaborActivity and the view model. The view model's
 * liveLabors feeds setLabors, which rebuilds the adapter and the total. Returning from the add or
 * edit screen, or a successful delete, triggers loadLabors again, so the list refreshes through
 * that same observer.
 */
package com.eldevo.facilities.screens.labor.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.LaborListAdapter
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.screens.labor.add.AddLaborActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants

import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LaborListActivity : Hilt_LaborListActivity() {

    // Region which holds declaration of all Variables
    lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * Recreated on every list emission in setLabors, and its click callbacks drive delete and
     * edit.
     */
    private lateinit var laborAdapter: LaborListAdapter

    // Holds parameter required to load labors
    var maintenanceRequestId = 0
    var propertyId = 0
    var companyEmployeeId = 0
    /**
     * Forwarded unchanged to AddLaborActivity, and stays 0 when the launching intent lacks the
     * extra.
     */
    var workOrderCreatedOn:Long = 0
    var timeZone = ""  // Holds name of user selected timezone.

    // Companion object to declare custom ids and other static variables
    companion object {

        /**
         * One request code serves both the add and the edit launch, so onActivityResult cannot
         * tell them apart and reloads for either.
         */
        var RESULT_FROM_ADDEDIT = 1444
            private set

        /**
         * Keys written here must match those read in initializeViewBinding: timeZone travels as
         * "timeZoneName" and workOrderCreatedOn as "createdOn".
         */
        fun getIntent(
            ctx: Context,
            maintenanceRequestId: Int,
            propertyId: Int,
            timeZone: String,
            companyEmployeeId: Int,
            workOrderCreatedOn:Long
        ): Intent {
            return Intent(ctx, LaborListActivity::class.java)
                .putExtra("maintenanceRequestId", maintenanceRequestId)
                .putExtra("propertyId", propertyId)
                .putExtra("timeZoneName", timeZone)
                .putExtra("companyEmployeeId", companyEmployeeId)
                .putExtra("createdOn", workOrderCreatedOn)
        }
    }

    // ViewModel Variables
    val viewModel: LaborListViewModel by viewModels()

    override fun observeViewModel() {

    }

    /**
     * Extras are read before setUp and setUpListener, because setUpListener starts loadLabors with
     * maintenanceRequestId. A missing extra leaves the ids at 0 and the time zone empty.
     */
    override fun initializeViewBinding() {
        setContentView(R.layout.activity_labor_list)

        maintenanceRequestId =
            intent.getIntExtra("maintenanceRequestId", 0)
        propertyId = intent.getIntExtra("propertyId", 0)
        timeZone = intent.getStringExtra("timeZoneName") ?: ""
        workOrderCreatedOn = intent.getLongExtra("createdOn", 0)
        companyEmployeeId = intent.getIntExtra("companyEmployeeId", 0)
        setUp()
        setUpListener()
    }

    private fun setUp() {
        // Until this runs, showLoading does nothing because of its isInitialized check.
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            findViewById<ConstraintLayout>(R.id.layout_loading_view_container),
            findViewById<BlurringView>(R.id.labor_blurringView),
            EFConstants.LoaderType.RED
        )
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        // Set up toolbar or action bar with back button
        toolbar.setNavigationOnClickListener {
            finish()
        }

    }

    // Region which holds listener implementation for all views
    @SuppressLint("SetTextI18n")
    private fun setUpListener() {
        // Passes null where onEdit passes the serialized labor.
        findViewById<EFBorderLessButton>(R.id.btAddTime).setOnClickListener { view ->

            val intent =
                AddLaborActivity.getIntent(this, maintenanceRequestId, propertyId, timeZone, null, companyEmployeeId, workOrderCreatedOn)
            startActivityForResult(intent, RESULT_FROM_ADDEDIT)

        }

        // Every emission, including those after a delete or a return from add or edit, rebuilds
        // the list and total via setLabors.
        viewModel.liveLabors.observe(this, Observer { labors ->
            setLabors(labors)
        })

        viewModel.loadLabors(maintenanceRequestId)
    }

    override fun onResume() {
        super.onResume()
        // Each time this screen comes to the front, it records itself as the application-wide
        // current activity.
        EFApplication.currentActivityContext = this
    }

    fun showAlertScreen(message: String?, isExit: Boolean = false) {
        val okBtnText = getString(R.string.ok)
        // A null message falls back to the failed string. With isExit true, pressing OK also
        // closes this screen.
        val nativeAlertDialog =
            CustomNativeAlertDialog(
                context = this,
                message = message ?: getString(R.string.failed),
                neutralButtonTitle = okBtnText
            )
        nativeAlertDialog.neutralBtnListener = object :
            CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                nativeAlertDialog.dismissDialog()
                if (isExit) {
                    finish()
                }
            }
        }
        nativeAlertDialog.showDialog()
    }

    // Show loading if API is in progress. Pass true to show and false to dismiss.
    fun showLoading(isShow: Boolean) {
        if (::circularProgressDialog.isInitialized) {
            if (isShow) circularProgressDialog.show() else circularProgressDialog.dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads whatever the resultCode is, so a cancelled add or edit also refetches.
        if (requestCode == RESULT_FROM_ADDEDIT) {
            viewModel.loadLabors(maintenanceRequestId)
        }

    }

    private fun setLabors(labors: List<Labor>) {
        // The layout manager and adapter are replaced on each call rather than updated in place.
        findViewById<RecyclerView>(R.id.rvLabor).layoutManager = LinearLayoutManager(this)
        laborAdapter =
            LaborListAdapter(labors, this, timeZone, object :
                LaborListAdapter.OnLaborSectionItemClickedListener {
                override fun onDelete(labor: Labor) {
                    showLoading(true)
                    // Loading is hidden in both outcomes. Success shows no alert because the view
                    // model's reload repaints the list through liveLabors.
                    viewModel.apiDeleteLabor(labor, propertyId) { message, isSuccess ->
                        showLoading(false)
                        if (!isSuccess) {
                            showAlertScreen(message = message)
                        }
                    }
                }

                override fun onEdit(labor: Labor) {
                    // The selected labor travels to the add screen as a Gson JSON string in the
                    // intent.
                    val intent = AddLaborActivity.getIntent(
                        this@LaborListActivity,
                        maintenanceRequestId,
                        propertyId,
                        timeZone,
                        Gson().toJson(labor),
                        companyEmployeeId,
                        workOrderCreatedOn
                    )

                    startActivityForResult(intent, RESULT_FROM_ADDEDIT)
                }
            })
        findViewById<RecyclerView>(R.id.rvLabor).adapter = laborAdapter

        // An empty list clears the total text instead of showing zero.
        findViewById<EFTextView>(R.id.tvTotalTime).text = if (labors.isNotEmpty()) {
            var totalHr = 0
            var totalMin = 0
            labors.forEach {
                totalHr += it.totalHour.toInt()
                totalMin += it.totalMinute.toInt()
            }

            // Carries whole hours out of the minute sum. For example, 1 h 45 min plus 2 h 30 min
            // gives totalHr 3 and totalMin 75, which becomes 4 h 15 min.
            if (totalMin >= 60) {
                val hrDiff = (totalMin / 60)
                totalHr += hrDiff
                totalMin = totalMin % 60
            }

            "${getString(R.string.total)}: $totalHr ${getString(R.string.hrs)} $totalMin ${getString(R.string.min)}"
        } else ""
    }


}
