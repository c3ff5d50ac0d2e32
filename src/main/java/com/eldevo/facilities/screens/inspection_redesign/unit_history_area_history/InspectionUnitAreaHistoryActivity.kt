/*
 * Shows a list of earlier inspections for the unit or property of one inspection, whose id arrives
 * as the "inspectionId" intent extra. onCreate builds the presenter with this activity as its view
 * and a repository. It then asks the presenter to set up the UI before loading, so the toolbar and
 * the list's layout manager exist before any data arrives. The presenter pushes a title, a name
 * line, and either the sorted list or the empty-state text back through the View methods below.
 */
package com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionUnitAreaHistoryAdapter
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import kotlinx.android.synthetic.main.activity_unit_history_area_history.*

const val NEW_INSPECTION_READ_ONLY_MODE = "inspectionReadOnlyMode"

class InspectionUnitAreaHistoryActivity(override var layoutResourceId: Int = R.layout.activity_unit_history_area_history) :
    InspectionBaseActivity(), InspectionUnitAreaHistoryContract.View {

    private var inspectionId: Int = 0
    private lateinit var presenter: InspectionUnitAreaHistoryContract.Presenter
    override fun onCreate() {
        // Defaults to 0 when the extra is absent, and that id is passed on to the repository
        // unchanged.
        inspectionId = intent.getIntExtra("inspectionId", 0)
        presenter = InspectionUnitAreaHistoryPresenterImpl(this, inspectionId, InspectionUnitAreaHistoryRepositoryImpl())
        presenter.setUpInitialUi()
        presenter.loadUnitHistoryOrAreaHistory()
    }

    override fun setUpInitialUi() {
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolBar.setNavigationOnClickListener {
            finish()
        }
        rcvInspectionUnitAreaHistory.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so the app-wide reference points back at this screen after
        // returning from another activity.
        EFApplication.currentActivityContext = this
    }

    override fun closeActivity() {
        finish()
    }

    override fun setHeaderTitle(title: String) {
        tvUnitAreaHistoryTitle.text = title
    }

    override fun setUnitPropertyName(unitPropertyName: String) {
        tvInspectionUnitAreaHistoryTitle.text = unitPropertyName
    }

    override fun setUnitOrAreaHistoryInspections(inspections: List<ModelInspection>) {
        // A new adapter is built on each call rather than updating an existing one.
        val adapter = InspectionUnitAreaHistoryAdapter(this, inspections)
        rcvInspectionUnitAreaHistory.adapter = adapter
    }

    override fun showNoUnitOrAreaHistoryAvailableText(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden text takes no layout space.
        tvInspectionUnitAreaHistoryNoMatchingResult.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
