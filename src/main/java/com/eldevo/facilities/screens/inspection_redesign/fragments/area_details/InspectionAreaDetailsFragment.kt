/*
 * Shows area details for one inspection and opens the area history screen when tapped. The id
 * arrives in the arguments bundle given to getInstance and is read once the view exists. It is
 * then handed to a presenter, which calls back into this fragment to wire the click group. On a
 * click, the presenter has the fragment start the history activity with that same id.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.area_details

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.Group
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.inspection_redesign.base.BaseFragment
import com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history.InspectionUnitAreaHistoryActivity
import com.eldevo.facilities.utils.setAllOnClickListener

class InspectionAreaDetailsFragment: BaseFragment(), InspectionAreaDetailsContract.View {

    @LayoutRes
    override var layoutResourceId: Int = R.layout.fragment_inspection_area_details

    private lateinit var presenter: InspectionAreaDetailsContract.Presenter

    private var inspectionId = 0

    override fun onViewCreated() {
        // A missing bundle or key gives 0, and that 0 is still passed on unchanged.
        inspectionId = arguments?.getInt("inspectionId", 0) ?: 0
        presenter = InspectionAreaDetailsPresenterImpl(this, inspectionId)
        presenter.setupInitialUi()
    }

    override fun setUpInitialUi() {
        // requireView works here because this setup runs from onViewCreated, after the view has
        // been created.
        val groupOpenAreaHistory: Group = requireView().findViewById(R.id.groupInspectionAreaHistory)
        groupOpenAreaHistory.setAllOnClickListener {
            presenter.onAreaHistoryClick()
        }
    }

    override fun openAreaHistoryActivity(inspectionId: Int) {
        val intent = Intent(activity, InspectionUnitAreaHistoryActivity::class.java)
        intent.putExtra("inspectionId", inspectionId)
        startActivity(intent)
    }

    companion object {
        fun getInstance(bundle: Bundle): InspectionAreaDetailsFragment {
            val inspectionAreaDetails = InspectionAreaDetailsFragment()
            inspectionAreaDetails.arguments = bundle
            return inspectionAreaDetails
        }
    }
}
