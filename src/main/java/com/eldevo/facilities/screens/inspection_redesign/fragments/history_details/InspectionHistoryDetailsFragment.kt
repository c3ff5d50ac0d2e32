/*
 * Lists the history entries of one inspection in a vertical list, or shows a no-data message. The
 * id is read from the arguments bundle once the view exists. A presenter built with a new
 * repository then sets up the list and loads the entries, in that order. It reports the result
 * back through setHistories and showNoHistoryAvailable.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.history_details

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionHistoryAdapter
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.screens.inspection_redesign.base.BaseFragment
import com.eldevo.facilities.ui.EFTextView

class InspectionHistoryDetailsFragment: BaseFragment(), InspectionHistoryDetailsContract.View {

    @LayoutRes
    override var layoutResourceId: Int = R.layout.fragment_inspection_history_details

    private lateinit var presenter: InspectionHistoryDetailsContract.Presenter

    private var inspectionId = 0

    override fun onViewCreated() {
        // Without arguments the id becomes 0, for which the repository returns null and nothing is
        // shown.
        inspectionId = arguments?.getInt("inspectionId", 0) ?: 0
        presenter = InspectionHistoryDetailsPresenterImpl(
            view = this,
            inspectionId = inspectionId,
            repository = InspectionHistoryDetailsRepositoryImpl()
        )
        // Setup must run first so the list has its layout manager before setHistories gives it an
        // adapter.
        presenter.setUpInitialUi()
        presenter.loadInspectionHistories()
    }

    override fun setUpInitialUi() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rcvInspectionHistory)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun setHistories(histories: List<ModelHistory>) {
        // Each call builds a new adapter for the whole list rather than updating an existing one.
        val adapter = InspectionHistoryAdapter(histories)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rcvInspectionHistory)
        recyclerView.adapter = adapter
    }

    override fun showNoHistoryAvailable(isShow: Boolean) {
        val txtNoHistoryAvailable: EFTextView = requireView().findViewById(R.id.tvNoHistoryData)
        txtNoHistoryAvailable.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    companion object {
        fun getInstance(bundle: Bundle): InspectionHistoryDetailsFragment {
            val inspectionHistoryDetails = InspectionHistoryDetailsFragment()
            inspectionHistoryDetails.arguments = bundle
            return inspectionHistoryDetails
        }
    }
}
