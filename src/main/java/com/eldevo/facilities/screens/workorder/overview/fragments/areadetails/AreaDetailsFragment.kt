/*
 * Shows the area details layout for one maintenance request and opens WorkOrderUnitHistoryActivity
 * for it. The request id comes from the fragment arguments, which getInstance sets. A tap on the
 * history group goes to the presenter, which calls back openAreaHistory to start the activity with
 * that id.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.areadetails

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment

import com.eldevo.facilities.R
import com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry.WorkOrderUnitHistoryActivity
import com.eldevo.facilities.utils.setAllOnClickListener

class AreaDetailsFragment : Fragment(), AreaDetailsContract.View {
    private lateinit var presenter: AreaDetailsContract.Presenter
    /**
     * Stays 0 if there are no arguments or no such key, because Bundle.getInt defaults to 0.
     */
    private var maintenanceRequestId: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.layout_area_details,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            maintenanceRequestId = it.getInt("maintenanceRequestId")
        }
        // Assigned before the click listener below, which reads this lateinit field.
        presenter = AreaDetailsPresenterImpl(this)
        requireView().findViewById<Group>(R.id.groupAreaHistory).setAllOnClickListener {
            presenter.onAreaHistoryClick()
        }
    }

    override fun openAreaHistory() {
        val intent = Intent(requireActivity(), WorkOrderUnitHistoryActivity::class.java)
        // Passes the id read in onViewCreated. If the arguments were missing, this is 0.
        intent.putExtra("maintenanceRequestId", maintenanceRequestId)
        startActivity(intent)
    }

    companion object{
        fun getInstance(bundle: Bundle): AreaDetailsFragment {
            val areaDetailsFragment = AreaDetailsFragment()
            areaDetailsFragment.arguments = bundle
            return areaDetailsFragment
        }
    }
}
