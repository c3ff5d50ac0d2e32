/*
 * Shows the problem details screen for one inspection location problem. onCreate reads the problem
 * id and read-only flag from the launching intent and hands them to a presenter. The presenter
 * either finishes the screen for an invalid id or asks this activity to show a details fragment
 * carrying the same values. Toolbar back navigation only closes the screen in read-only mode;
 * otherwise it asks the fragment to save. The fragment answers through the listener wired in
 * onAttachFragment, which ends the screen with RESULT_OK.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.fragment.InspectionProblemDetailsFragment
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.EFConstants
import kotlinx.android.synthetic.main.new_activity_inspection_problem_details.*

class NewInspectionProblemDetailsActivity : BaseActivity(),
    NewInspectionProblemDetailsActivityContract.View,
    InspectionProblemDetailsFragment.InspectionProblemDetailsListener {

    companion object {
        const val REQUEST_INSPECTION_PROBLEM = 123
    }

    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    lateinit var presenter: NewInspectionProblemDetailsActivityContract.Presenter
    var readOnlyMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_inspection_problem_details)
        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The application-wide current activity reference is set here and again in onResume, so it
        // points at this screen whenever the screen is in front.
        EFApplication.currentActivityContext = this
        circularProgressDialog = EFCircularLoaderDialog(
            this, problemDetailsLayout, blurringView as BlurringView, EFConstants.LoaderType.RED
        )

        // A missing id extra defaults to 0, which the presenter treats as invalid and answers by
        // finishing the screen.
        val inspectionLocationProblemId = intent?.getIntExtra("id", 0)!!
        readOnlyMode = intent?.getBooleanExtra("inspectionReadOnlyMode", false)!!

        presenter =
            NewInspectionProblemDetailsActivityPresenterImpl(
                this,
                inspectionLocationProblemId,
                readOnlyMode
            )

        presenter.loadScreenDetails()
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (readOnlyMode) {
                    finish()
                } else {
                    sendUpdatedDataToServer()
                }
            }
        }
        return true
    }

    // The cast throws if the container holds no fragment of this type, so this must run only after
    // setScreenDetails has committed the fragment.
    private fun sendUpdatedDataToServer() {
        (supportFragmentManager.findFragmentById(R.id.problemDetailsFragment) as InspectionProblemDetailsFragment).onSaveAndCompleteClick()
    }

    override fun setScreenDetails(
        inspectionLocationProblemId: Int,
        readOnlyMode: Boolean
    ) {
        val inspectionProblemDetailsFragment = InspectionProblemDetailsFragment()
        val bundle = Bundle()
        bundle.putInt("id", inspectionLocationProblemId)
        bundle.putBoolean("inspectionReadOnlyMode", readOnlyMode)
        inspectionProblemDetailsFragment.arguments = bundle

        // replace keeps a single details fragment in the container even if this method is called
        // again.
        supportFragmentManager.beginTransaction()
            .replace(R.id.problemDetailsFragment, inspectionProblemDetailsFragment).commit()
    }

    override fun setInspectionLocationAndProblemName(locationAndProblemName: String) {
        tvInspectionLocationAndProblemName.text = locationAndProblemName
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is InspectionProblemDetailsFragment) {
            // Setting the listener on attach covers both the fragment added in setScreenDetails
            // and one that the fragment manager restores on its own.
            fragment.inspectionProblemDetailsListener = this
        }
    }

    override fun onSaveButtonClick() {
        // The launching intent is returned as the result data, so the caller gets back the same
        // extras it sent.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun destroyScreen() {
        finish()
    }

    fun showLoading(isShow: Boolean) {
        // Calls made before onCreate builds the dialog are ignored instead of failing on the
        // uninitialized property.
        if (this::circularProgressDialog.isInitialized) {
            if (isShow) {
                circularProgressDialog.show()
            } else {
                circularProgressDialog.dismiss()
            }
        }
    }

}
