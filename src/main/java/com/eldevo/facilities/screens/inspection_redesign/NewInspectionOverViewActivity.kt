/*
 * Shows one inspection's overview: a collapsing header with title, status, location and date, an
 * optional hazard note, three tabs backed by fragments, and buttons to save, complete or gather
 * resident signatures. The activity is the passive view of a presenter built in onCreate from
 * intent extras. The presenter calls back into the view methods to fill the header, build the
 * fragments, choose the buttons and show dialogs, while clicks and toolbar navigation go to the
 * presenter. All three fragments sit in one container and are switched by show and hide. A
 * successful return from the resident list is passed on as RESULT_OK and the screen closes.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.AlertInformationDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import com.eldevo.facilities.screens.inspection_redesign.fragments.area_details.InspectionAreaDetailsFragment
import com.eldevo.facilities.screens.inspection_redesign.fragments.history_details.InspectionHistoryDetailsFragment
import com.eldevo.facilities.screens.inspection_redesign.fragments.task_details.InspectionTaskDetailsFragment
import com.eldevo.facilities.screens.inspection_redesign.fragments.unit_details.InspectionUnitDetailsFragment
import com.eldevo.facilities.screens.inspection_redesign.residentlist.view.ResidentSignatureListActivity
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.deleteImageFromDevice
import com.eldevo.facilities.utils.getInspectionBuildingNumber
import com.eldevo.facilities.utils.getInspectionPriorityLabel
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_new_inspection_over_view.*

const val OPACITY_TO_VIEW_IN_READ_ONLY_MODE = 0.3f // makes layout to 30% visible

/**
 * Each view callback from the presenter is done here on the activity's own widgets, and
 * View.OnClickListener is set on the tabs and buttons in setUpInitialUi.
 */
class NewInspectionOverViewActivity : InspectionBaseActivity(), NewInspectionOverViewContract.View, View.OnClickListener {

    companion object {

        /**
         * Holds at most one observer; registering again replaces the previous one, and notifying
         * with none registered does nothing.
         */
        private var attachmentUpdatedObserver: AttachmentUpdatedObserver? = null
        /**
         * Overwritten by each onCreate, so it holds the id of the most recently created overview
         * screen, not necessarily the visible one.
         */
        var inspectionId: Int = 0
        /**
         * Only the resident list is started with this code, so onActivityResult reacts only to
         * that screen's result.
         */
        const val REQUEST_COMPLETE_INSPECTION_FROM_SIGNATURE = 101

        fun registerAttachmentUpdatedObserver(attachmentUpdatedObserver: AttachmentUpdatedObserver) {
            Companion.attachmentUpdatedObserver = attachmentUpdatedObserver
        }

        fun unRegisterAttachmentUpdatedObserver() {
            attachmentUpdatedObserver = null
        }

        fun notifyAttachmentObservers() {
            attachmentUpdatedObserver?.onUpdate()
        }
    }

    override var layoutResourceId: Int = R.layout.activity_new_inspection_over_view

    /**
     * Read from the intent with a default of 0 when the extra is absent; it is reused for the
     * fragment bundle, analytics and both signature screens.
     */
    private var inspectionId: Int = 0
    private var isInReadOnlyMode = false
    private var sortingOption: Int = 0

    /**
     * These lateinit fields exist only after setUpFragments has run; selecting a tab before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var secondFragment: Fragment
    private lateinit var firstFragment: Fragment
    private lateinit var thirdFragment: Fragment

    private lateinit var presenter: NewInspectionOverViewContract.Presenter
    /**
     * Created in setUpInitialUi, which is why showLoading checks isInitialized before using it.
     */
    lateinit var circularProgressDialog: EFCircularLoaderDialog

    override fun onCreate() {

        inspectionId = intent.getIntExtra("inspectionId", 0)
        isInReadOnlyMode = intent.getBooleanExtra("inspectionReadOnlyMode", false)
        sortingOption = intent.getIntExtra("sort_mode_dashboard", 0)

        // The presenter gets the read-only flag and the dashboard sort mode, which this activity
        // otherwise uses only for the read-only analytics flag.
        presenter = NewInspectionOverviewPresenterImpl(this, inspectionId, isInReadOnlyMode,
            NewInspectionOverViewRepositoryImpl(), sortingOption)

        Companion.inspectionId = inspectionId

        (presenter as NewInspectionOverviewPresenterImpl).isItOpeningForFirstTime = intent.getBooleanExtra("SHOW_ALERT_DIALOG",false)
        // The first-opening flag is set on the presenter before these two calls, so it is already
        // in place when they run.
        presenter.setUpInitialUi()
        // Connectivity is sampled once here; later actions query it again through
        // isInternetConnectionAvailable.
        presenter.loadInspectionDetails(this.checkInternetConnection())

        // Fade the title out while the app bar collapses
        appBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->

            val seekPosition = Math.abs(verticalOffset / appBarLayout.totalScrollRange.toFloat())

            // A larger divisor fades the title faster: with a hazard note, alpha reaches 0 at a
            // quarter of the scroll range (0.25 × 4 = 1); without one, at half (0.5 × 2 = 1).
            val divideBy = if (presenter.isHazardNoteIsAvailable()) {
                4
            } else {
                2
            }

            tvInspectionOverViewTitle.alpha = 1f - (seekPosition * divideBy)
        }

        // Logged once per onCreate as an inspection view with item-viewed action, never as a work
        // order.
        logViewEvent(isWorkOrder = false, workOrderReadOnlyMode = isInReadOnlyMode)
    }

    override fun onResume() {
        super.onResume()

        // Set again on each resume so the shared context points at this screen after returning
        // from another activity.
        EFApplication.currentActivityContext = this@NewInspectionOverViewActivity
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvFirstTab -> selectFirstTab()
            R.id.tvSecondTab -> selectSecondTab()
            R.id.tvThirdTab -> selectThirdTab()
            // Both complete buttons reach the same presenter call with current connectivity, even
            // when the full-width button is labelled Save.
            R.id.btnInspectionCompleteFull ,R.id.btnInspectionComplete -> {
                sendUpdatedDataToServer()
            }
            R.id.tvHazardNoteViewMessage -> presenter.onHazardNoteViewMessageClick()
            R.id.btnResidentSignature -> {
                presenter.onSignatureButtonClick()
            }
        }
    }

    override fun getStringResource(stringResourceId: Int): String = getString(stringResourceId)

    override fun setUpInitialUi() {

        EFApplication.currentActivityContext = this
        setSupportActionBar(toolBar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        // Up navigation does not finish directly; it asks the presenter to save, and the presenter
        // decides whether goToBackScreen is called.
        toolBar.setNavigationOnClickListener {
            presenter.onSaveInspectionClick(isInternetConnectionAvailable())
        }

        // The loader draws over rootLayout using blurringView for its background.
        circularProgressDialog = EFCircularLoaderDialog(this, rootLayout, blurringView,
            EFConstants.LoaderType.RED)

        tvFirstTab.setOnClickListener(this)
        tvSecondTab.setOnClickListener(this)
        tvThirdTab.setOnClickListener(this)
        btnInspectionComplete.setOnClickListener(this)
        tvHazardNoteViewMessage.setOnClickListener(this)
        btnResidentSignature.setOnClickListener(this)
        btnInspectionCompleteFull.setOnClickListener(this)
    }

    private fun sendUpdatedDataToServer() {
        presenter.onFinishInspectionClick(isInternetConnectionAvailable())
    }

    override fun setInspectionTemplateName(templateName: String) {
        tvInspectionOverViewTitle.text = templateName
    }

    /**
     * One bundle is shared by all three fragments; it relies on inspectionId having already been
     * read in onCreate.
     */
    override fun setUpFragments(isForPropertyLevel: Boolean, isReadOnly: Boolean) {

        val bundle = Bundle()
        bundle.putInt("inspectionId", inspectionId)
        bundle.putBoolean("inspectionReadOnlyMode", isReadOnly)

        firstFragment = InspectionTaskDetailsFragment.getInstance(bundle)
        // Property-level inspections show areas on the second tab, others show units.
        secondFragment = if (isForPropertyLevel) {
            InspectionAreaDetailsFragment.getInstance(bundle)
        } else {
            InspectionUnitDetailsFragment.getInstance(bundle)
        }

        thirdFragment = InspectionHistoryDetailsFragment.getInstance(bundle)

        // setFragment may return an existing restored instance, so the fields are reassigned to
        // the fragments actually in the container.
        firstFragment = setFragment(firstFragment)
        secondFragment = setFragment(secondFragment)
        thirdFragment = setFragment(thirdFragment)
    }

    override fun updateSecondTabTitle(tabSecondTitle: String) {
        tvSecondTab.text = tabSecondTitle
    }

    override fun showInspectionStatus(inspection: ModelInspection) {
        tvInspectionStatus.text = inspection.getInspectionPriorityLabel()
    }

    override fun showInspectionLocation(inspection: ModelInspection) {
        // When the single-property preference is missing it defaults to false, so the
        // multi-property format is used.
        tvInspectionLocation.text = inspection.getInspectionBuildingNumber(isMultiPropertyFeatureEnabled = !Prefs.getBoolean("isSinglePropertyAssigned", false))
    }

    override fun showInspectionDueOrCreatedDate(date: String?) {
        tvInspectionDueDate.text = date
    }

    override fun showLoading(isShow: Boolean) {
        // onDestroy also calls this, and on that path the loader may never have been created.
        if (::circularProgressDialog.isInitialized) {
            circularProgressDialog.showProgressDialog(isShow)
        }
    }

    override fun showSecondTab(isShow: Boolean) {
        tvSecondTab.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun showMessageDialog(message: String?, isCloseScreen: Boolean) {

        val errorMessage = getString(R.string.the_item_you_were_viewing_is_no_longer_available)

        // A null or empty message falls back to the item-no-longer-available text.
        val dialog = CustomNativeAlertDialog(this, message = if (!message.isNullOrEmpty()) message else errorMessage)
        dialog.neutralBtnListener = 
            object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {

                    dialog.dismissDialog()

                    // With isCloseScreen false the dialog only dismisses and the screen stays
                    // open.
                    if (isCloseScreen) {
                        goToBackScreen()
                    }
                }
            }
        

        dialog.showDialog()
    }

    /**
     * Three layouts result: finish with signatures shows Complete plus Resident Signature side by
     * side; finish without signatures shows only the full-width Complete; otherwise only the
     * full-width Save shows.
     */
    override fun isToShowFinishOrSaveButton(isFinish: Boolean) {

        when {
            isFinish -> {

                if (presenter.isToShowResidentSignatureButton()) {
                    btnInspectionComplete.text = getString(R.string.complete_inspection)
                    btnResidentSignature.visibility = View.VISIBLE
                    btnInspectionComplete.visibility = View.VISIBLE
                    btnInspectionCompleteFull.visibility = View.GONE

                } else {
                    btnInspectionCompleteFull.text = getString(R.string.complete_inspection)
                    btnInspectionCompleteFull.visibility = View.VISIBLE
                    btnInspectionComplete.visibility = View.GONE
                    btnResidentSignature.visibility = View.GONE
                }

            }
            else -> {
                btnInspectionCompleteFull.text = getString(R.string.save)
                btnInspectionComplete.visibility = View.GONE
                btnInspectionCompleteFull.visibility = View.VISIBLE
                btnResidentSignature.visibility = View.GONE
            }
        }

    }

    override fun onDestroy() {
        // Hides the loader before the activity goes away so it is not left showing over a
        // destroyed window.
        showLoading(isShow = false)
        super.onDestroy()
    }

    /**
     * Each tab pairs an indicator view, a red label with grey siblings, and one shown fragment
     * with the other two hidden.
     */
    override fun selectFirstTab() {

        viewTaskDetails.visibility = View.VISIBLE
        viewUnitDetails.visibility = View.INVISIBLE
        viewHistory.visibility = View.INVISIBLE

        setTabTextColor(tvFirstTab, tvSecondTab, tvThirdTab)

        showFragment(firstFragment, secondFragment, thirdFragment)
    }

    override fun selectSecondTab() {
        viewTaskDetails.visibility = View.INVISIBLE
        viewUnitDetails.visibility = View.VISIBLE
        viewHistory.visibility = View.INVISIBLE

        setTabTextColor(tvSecondTab, tvFirstTab, tvThirdTab)

        showFragment(secondFragment, firstFragment, thirdFragment)
    }

    override fun selectThirdTab() {
        viewTaskDetails.visibility = View.INVISIBLE
        viewUnitDetails.visibility = View.INVISIBLE
        viewHistory.visibility = View.VISIBLE

        setTabTextColor(tvThirdTab, tvFirstTab, tvSecondTab)

        showFragment(thirdFragment, firstFragment, secondFragment)
    }

    // A fragment of the same class restored with a recreated activity is reused rather than added
    // again.
    private fun setFragment(fragment: Fragment): Fragment {
        // Matching is by class only, so at most one instance per fragment class is reused.
        supportFragmentManager.fragments.firstOrNull { it.javaClass == fragment.javaClass }?.let { return it }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        // commitAllowingStateLoss lets the commit run after state has been saved, accepting that
        // such a transaction may not be restored.
        fragmentTransaction.commitAllowingStateLoss()
        return fragment
    }

    /**
     * Hiding rather than replacing keeps each fragment and its view alive, so switching tabs does
     * not rebuild them.
     */
    private fun showFragment(fragmentSelected: Fragment, fragmentUnselected: Fragment, fragmentUnselected1: Fragment) {
        val supportFragmentTransaction = supportFragmentManager.beginTransaction()
        supportFragmentTransaction.show(fragmentSelected)
        supportFragmentTransaction.hide(fragmentUnselected)
        supportFragmentTransaction.hide(fragmentUnselected1)
        supportFragmentTransaction.commitAllowingStateLoss()
    }

    private fun setTabTextColor(tvSelected: TextView, tvUnselected: TextView, tvUnselected1: TextView) {
        tvSelected.setTextColor(ContextCompat.getColor(this, R.color.red))
        tvUnselected.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
        tvUnselected1.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
    }

    /**
     * Only the result code is set; the activity still has to finish for the caller to receive it.
     */
    override fun setResultToRefreshMyTasksAndInspectionTab() {
        setResult(Activity.RESULT_OK)
    }

    /**
     * Public hooks, not part of the presenter callbacks, that delegate straight to the presenter.
     */
    fun refreshInspectionStatus() {
        presenter.showInspectionStatus()
    }

    fun validateInspectionFinishButton() {
        presenter.validateInspectionFinishButton()
    }

    override fun isInternetConnectionAvailable(): Boolean = this.checkInternetConnection()

    override fun deleteImageFromLocalDirectory(imagePath: String) {
        deleteImageFromDevice(this@NewInspectionOverViewActivity, imagePath)
    }

    // Read-only: none of the buttons may complete or save the inspection, nor open the signatures to complete it.
    override fun showViewForReadOnlyMode() {
        // Dimming plus disabling is applied to all three buttons regardless of which ones are
        // currently visible.
        listOf(btnInspectionComplete, btnInspectionCompleteFull, btnResidentSignature).forEach {
            it.isEnabled = false
            it.alpha = 0.3f
        }
    }

    override fun showHazardNoteLayout(isShow: Boolean) {
        layoutHazardNote.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showHazardDialog(message: String) {
        AlertInformationDialog(this, message).show()
    }

    interface AttachmentUpdatedObserver {
        fun onUpdate()
    }

    fun logViewEvent(isWorkOrder: Boolean, workOrderReadOnlyMode: Boolean) {
        // The returned pair supplies the category from its first value and the event from its
        // second.
        val overviewEventDetails = AnalyticsUtils.getOverviewEventDetails(isWorkOrder, isSubTask = false, workOrderReadOnlyMode)
        AnalyticsUtils.addAnalyticsEvent(
            overviewEventDetails.second.event,
            AnalyticsUtils.logInspectionEventParams(overviewEventDetails.first.category, EFEventActions.Item_Viewed.action, inspectionId)
        )
    }

    override fun goToBackScreen() {
        finish()
    }

    override fun navigateToResidentListView() {
        val intent = Intent(this, ResidentSignatureListActivity::class.java)
        intent.putExtra("inspectionId", inspectionId)
        startActivityForResult(intent, REQUEST_COMPLETE_INSPECTION_FROM_SIGNATURE)
    }

    /**
     * Started without a result code, so finishing the signature screen does not close this one.
     */
    override fun navigateToSignatureView(inspectionSignatureId: Int) {
        val intent = Intent(this, InspectionSignatureActivity::class.java)
        intent.putExtra("inspectionId", inspectionId)
        intent.putExtra("inspectionSignatureId", inspectionSignatureId)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled resident list, leaves the screen open with its
        // result unchanged.
        if (requestCode == REQUEST_COMPLETE_INSPECTION_FROM_SIGNATURE && resultCode == Activity.RESULT_OK) {
            setResultToRefreshMyTasksAndInspectionTab()
            goToBackScreen()
        }
    }
}
