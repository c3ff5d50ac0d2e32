/*
 * Shows one inspection location's problems in two lists, unanswered and answered, and lets the
 * user pass a problem, open its detail screen, complete all problems, or submit. onCreate reads
 * the intent extras and configures the view model, then builds the toolbar and both adapters,
 * registers the LiveData observers, and loads the first data into the adapters. Later changes
 * reach the screen through the observers, which apply item-level adapter updates through
 * makeOperationOnAdapter. When the detail screen returns with request code 123, the data is
 * reloaded and a result is set so the overview screen can refresh the location at
 * LOCATION_POSITION.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionProblemAdapter
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.setAllEnabled
import com.eldevo.facilities.utils.setAllOnClickListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_inspection_location_details.*

@AndroidEntryPoint
class InspectionLocationDetailsActivity : Hilt_InspectionLocationDetailsActivity(), InspectionProblemAdapter.ProblemClickListener {

    companion object {
        /**
         * Intent extra keys read by getAndSetIntent; LOCATION_POSITION is also the key in the
         * result intent sent back to the overview screen.
         */
        const val LOCATION_POSITION = "locationPosition"
        const val IS_APPROVE_ALL = "isApproveAll"
    }

    override var layoutResourceId: Int = R.layout.activity_inspection_location_details

    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    private val viewModel: LocationDetailViewModel by viewModels()

    private var inspectionId: Int = 0
    private var inspectionFormLocationId: Int = 0
    private var propertyId = 0
    private var isInReadOnlyMode = false
    // Set from the intent with a default of -1, so the returned result carries -1 when the caller
    // passed no position.
    private var locationPosition = 0
    // Gates the complete-all group: showCompleteAllProblemsOption only ever makes it visible when
    // this is true.
    private var isApproveAll = false

    private lateinit var unAnsweredProblemsAdapter: InspectionProblemAdapter
    private lateinit var answeredProblemsAdapter: InspectionProblemAdapter

    // Order matters: extras must be read before setUp and setUpInitialUi, because both the view
    // model and the adapters take isInReadOnlyMode, and the adapters must exist before updateList
    // is called.
    override fun onCreate() {
        getAndSetIntent()
        viewModel.setUp(inspectionId, inspectionFormLocationId, propertyId, isInReadOnlyMode)
        setUpInitialUi()
        setUpObserve()
        viewModel.loadInspectionLocationDetails()
        viewModel.filterInspectionAnsweredAndUnAnsweredProblems()
        tvInspectionLocationTitle.text = viewModel.loadLocationName()
        unAnsweredProblemsAdapter.updateList(viewModel.loadInspectionUnAnsweredProblems())
        answeredProblemsAdapter.updateList(viewModel.loadInspectionAnsweredProblems())
        showViewsForReadOnlyMode()
        // With no unanswered problems the complete-all option is hidden; otherwise it follows
        // isApproveAll.
        showCompleteAllProblemsOption(if (viewModel.unAnsweredProblems.isEmpty()) false else isApproveAll)
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }

    private fun setUpObserve() {
        viewModel.liveGoBack.observe(this) { isGoBack ->
            if (isGoBack) {
                onBackPressed()
            }
        }

        viewModel.liveDataLoading.observe(this) { isShown ->
            showLoading(isShown)
        }

        viewModel.liveAnsweredListVisible.observe(this) { isShown ->
            rcvAnsweredProblems.visibility = isShown.visibleGone()
        }

        viewModel.liveResultToRefreshLocationOnOverviewScreen.observe(this) { isNeedToRefresh ->
            if (isNeedToRefresh)
                setResultToRefreshLocationOnOverviewScreen()
        }

        viewModel.liveCompleteAllProblemsOption.observe(this) { isShow ->
            showCompleteAllProblemsOption(isShow)
        }

        viewModel.liveShowInspectedCountStrip.observe(this) { isShow ->
            tvInspectionInspectedByCount.visibility = isShow.visibleGone()
        }

        viewModel.liveAnsweredProblemsCount.observe(this) { count ->
            tvInspectionInspectedByCount.text = getString(R.string.inspected, count)
        }


        // The isInitialized check keeps an emission that arrives before setUpInitialUi creates the
        // adapter from touching an uninitialized lateinit field.
        viewModel.liveNotifyUnAnsweredProblems.observe(this) { updatedList ->
            if (::unAnsweredProblemsAdapter.isInitialized) {
                makeOperationOnAdapter(unAnsweredProblemsAdapter, updatedList)
            }
        }

        viewModel.liveNotifyAnsweredProblems.observe(this) { updatedList ->
            if (::answeredProblemsAdapter.isInitialized) {
                makeOperationOnAdapter(answeredProblemsAdapter, updatedList)
            }
        }


    }

    // Turns a new list into item-level adapter calls, choosing the operation by comparing sizes.
    // For example, previous [A,B,C] and updated [A,C] means removal, and B is removed. Previous
    // [A,C] and updated [A,B,C] means addition, and B is inserted at index 1. Equal sizes are
    // treated as changes only, so a swap of one item for another at the same count is applied as a
    // change, not as a remove and an add.
    private fun makeOperationOnAdapter(adapter: InspectionProblemAdapter, updatedList: List<ModelInspectionProblem>) {

        val previousList = adapter.getList()
        val diffList = mutableListOf<Pair<Int, ModelInspectionProblem>>()

        when {
            // Removal and addition match items on problemName plus
            // inspectionFormLocationProblemId, so an item whose other fields changed still counts
            // as present.
            previousList.size > updatedList.size -> {
                previousList.forEach { prevItem ->
                    val tempItem = updatedList.find { item ->
                        item.problemName == prevItem.problemName &&
                                item.inspectionFormLocationProblemId == prevItem.inspectionFormLocationProblemId
                    }
                    if (tempItem == null) {
                        // The index 0 is a placeholder, because itemRemoved receives only the
                        // item.
                        diffList.add(Pair(0, prevItem))
                    }
                }
                diffList.forEach { item ->
                    adapter.itemRemoved(item.second)
                }
            }

            previousList.size < updatedList.size -> {
                updatedList.forEachIndexed { index, currentItem ->
                    val tempItem = previousList.find { item ->
                        item.problemName == currentItem.problemName &&
                                item.inspectionFormLocationProblemId == currentItem.inspectionFormLocationProblemId
                    }
                    if (tempItem == null) {
                        // The index is the item's position in the updated list, and items are
                        // inserted in ascending index order.
                        diffList.add(Pair(index, currentItem))
                    }
                }
                diffList.forEach { item ->
                    adapter.addItem(item.second, item.first)
                }
            }

            else -> {
                // Here matching uses equality (==) on the whole object, so any item with no equal
                // in the previous list is replaced at its index in the updated list.
                updatedList.forEachIndexed { index, currentItem ->
                    val tempItem = previousList.find { item ->
                        item == currentItem
                    }
                    if (tempItem == null) {
                        diffList.add(Pair(index, currentItem))
                    }
                }
                diffList.forEach { item ->
                    adapter.changeItem(item.second, item.first)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123 is the request code that openProblemDetailScreen uses to launch the detail screen.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            viewModel.loadInspectionLocationDetails()
            viewModel.filterInspectionAnsweredAndUnAnsweredProblems()
            // After reloading and refiltering, this makes the view model push both lists and the
            // inspected count, and the observers then apply them.
            viewModel.refreshBothProblemsListAndInspectionCount()
            // The detail screen may have changed answers, so the overview screen is told to
            // refresh this location.
            setResultToRefreshLocationOnOverviewScreen()
        }
    }

    fun setUpInitialUi() {
        EFApplication.currentActivityContext = this
        circularProgressDialog =
            EFCircularLoaderDialog(this, rootLayout, blurringView as BlurringView, EFConstants.LoaderType.RED)
        setSupportActionBar(toolBar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)

        // Toolbar up navigation runs the same submit path as the Done button rather than a plain
        // back press.
        toolBar.setNavigationOnClickListener {
            submitInspectionToServer()
        }

        tvInspectionInspectedByCount.setOnClickListener {
            // Passes whether the answered list is currently shown, so the view model can toggle
            // its visibility through liveAnsweredListVisible.
            viewModel.onInspectedCountStripClicked(rcvAnsweredProblems.isShown)
        }

        btnDone.setOnClickListener {
            submitInspectionToServer()
        }

        grpCompleteAll.setAllOnClickListener {
            viewModel.onCompleteAllOptionClicked()

        }

        rcvUnAnsweredProblems.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        unAnsweredProblemsAdapter =
            InspectionProblemAdapter(mutableListOf(), this, isInReadOnlyMode)
        rcvUnAnsweredProblems.layoutManager = LinearLayoutManager(this)
        rcvUnAnsweredProblems.adapter = unAnsweredProblemsAdapter

        rcvAnsweredProblems.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        answeredProblemsAdapter =
            InspectionProblemAdapter(mutableListOf(), this, isInReadOnlyMode)
        rcvAnsweredProblems.layoutManager = LinearLayoutManager(this)
        rcvAnsweredProblems.adapter = answeredProblemsAdapter

    }

    private fun submitInspectionToServer() {
        // Submits only when the inspection was changed locally. The internet check result is
        // handed to the view model, which can signal liveGoBack to close the screen. With no local
        // changes the screen just finishes.
        if (viewModel.hasNativelyUpdatedInspection()) {
            viewModel.onInspectionSubmitClick(this.checkInternetConnection()) // Submit inspection answered
        } else {
            finish()
        }
    }

    private fun showCompleteAllProblemsOption(isShow: Boolean) {
        // A false value always hides the group. A true value shows it only when isApproveAll is
        // set, and otherwise leaves the visibility unchanged.
        if (!isShow) {
            grpCompleteAll.visibility = false.visibleGone()
            return
        }
        if (isApproveAll) {
            grpCompleteAll.visibility = isShow.visibleGone()
        }
    }

    private fun openProblemDetailScreen(
        inspectionFormLocationProblemId: Int,
        isInReadOnlyMode: Boolean
    ) {

        val intent = Intent(this, InspectionProblemDetailsActivity::class.java).apply {
            putExtra("id", inspectionFormLocationProblemId)
            putExtra("inspectionReadOnlyMode", isInReadOnlyMode)
        }
        // The result is handled in onActivityResult under the same request code 123.
        startActivityForResult(intent, 123)

    }

    override fun onProblemPassIconClick(modelInspectionProblem: ModelInspectionProblem) {
        viewModel.onProblemPassIconClick(modelInspectionProblem)
    }

    override fun onProblemTitleClick(inspectionLocationProblemId: Int) {
        openProblemDetailScreen(inspectionLocationProblemId, isInReadOnlyMode)
    }


    // Sets RESULT_OK with the location position. This runs only when the observer fires with true
    // or when the detail screen returns OK, so otherwise no result is set.
    private fun setResultToRefreshLocationOnOverviewScreen() {
        val intent = Intent()
        intent.putExtra(LOCATION_POSITION, locationPosition)
        setResult(Activity.RESULT_OK, intent)
    }

    private fun showViewsForReadOnlyMode() {
        if (isInReadOnlyMode) {
            // In read-only mode the complete-all group and the Done button are disabled, and their
            // views are dimmed to 0.3 alpha.
            grpCompleteAll.setAllEnabled(
                false
            ) // if isReadOnlyModeActivated then disable click on approve all option
            btnDone.isEnabled = false
            tvInspectionProblem.alpha = 0.3f
            imgInspectionProblem.alpha = 0.3f
            btnDone.alpha = 0.3f
        }
    }

    private fun getAndSetIntent() {
        intent.apply {
            inspectionId = getIntExtra("inspectionId", 0)
            inspectionFormLocationId = getIntExtra("inspectionFormLocationId", 0)
            propertyId = getIntExtra("propertyId", 0)
            isInReadOnlyMode = getBooleanExtra("inspectionReadOnlyMode", false)
            locationPosition = getIntExtra(LOCATION_POSITION, -1)
            isApproveAll = getBooleanExtra(IS_APPROVE_ALL, false)

        }

    }

    fun showLoading(isShow: Boolean) {
        // The dialog is created in setUpInitialUi, so a loading signal that arrives before that is
        // ignored.
        if (::circularProgressDialog.isInitialized) {
            if (isShow)
                circularProgressDialog.show()
            else
                circularProgressDialog.dismiss()
        }
    }


}
