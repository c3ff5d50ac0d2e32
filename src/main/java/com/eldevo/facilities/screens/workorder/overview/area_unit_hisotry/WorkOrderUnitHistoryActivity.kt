/*
 * Shows the history of work orders linked to one maintenance request's unit or property area, and
 * serves as the view for WorkOrderUnitHistoryPresenterImpl. onCreate reads the request id from the
 * intent, builds the presenter with a new repository and starts the load. The presenter then calls
 * back into the setters and notify methods here. When another screen returns a result, a single
 * row is refreshed in place instead of reloading the whole list.
 */
package com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.WorkOrderUnitHistoryAdapter
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.CustomActivityStack

class WorkOrderUnitHistoryActivity : BaseActivity(), WorkOrderUnitHistoryContract.View {

    private lateinit var presenterImpl: WorkOrderUnitHistoryPresenterImpl
    /**
     * Assigned by the first setWorkOrderList call, which loadWorkOrders makes straight away with
     * placeholder rows. The notify methods below therefore find it set once onCreate has finished.
     */
    private lateinit var workOrderHistoryAdapter: WorkOrderUnitHistoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_order_unit_history)

        val extras = intent
        // Falls back to -1 when the extra is absent; the presenter passes this value unchanged to
        // the repository lookup.
        val maintenanceRequestId: Int = extras.getIntExtra("maintenanceRequestId", -1)


        // Paired with the pop in onDestroy, so this screen stays on the stack exactly while the
        // activity exists.
        CustomActivityStack.push(this)
        findViewById<RecyclerView>(R.id.rvHistory).apply {
            // Only the layout manager is set here; the adapter arrives through setWorkOrderList
            // during the load below.
            layoutManager = LinearLayoutManager(this@WorkOrderUnitHistoryActivity)
        }
        presenterImpl = WorkOrderUnitHistoryPresenterImpl(
            maintenanceRequestId,
            this,
            WorkOrderUnitHistoryRepositoryImpl()
        )
        presenterImpl.loadWorkOrders()

        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun setHeaderTitle(title: String) {
        findViewById<EFTextView>(R.id.tvUnitAreaHistoryTitle).text = title
    }

    override fun setUnitName(unitName: String) {
        findViewById<EFTextView>(R.id.txtTitle).text = unitName
    }

    override fun setWorkOrderList(workOrderList: List<ModelWorkOrder>) {

        // Each call builds a new adapter over the given list. Later in-place changes to that list
        // reach the screen only through the two notify methods.
        workOrderHistoryAdapter = WorkOrderUnitHistoryAdapter(this, workOrderList)
        findViewById<RecyclerView>(R.id.rvHistory).apply {
            adapter = workOrderHistoryAdapter
        }
    }

    override fun closeScreen() {
        finish()
    }


    override fun onResume() {
        super.onResume()
        // Set on every resume, so it names this screen again whenever it comes back to the front.
        EFApplication.currentActivityContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomActivityStack.pop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on request code 2 with RESULT_OK. A null intent yields position -1 and id 0,
        // and either default skips the refresh.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val workOrderListItemPosition = data?.getIntExtra("listItemPosition", -1)?:-1
            val maintenanceRequestId = data?.getIntExtra("maintenanceRequestId", 0)?:0
            if (workOrderListItemPosition > -1 && maintenanceRequestId > 0) {
                // The presenter refreshes the stored order at that position, and then only that
                // one row is redrawn.
                presenterImpl.refreshOpenedWorkOrder(workOrderListItemPosition)
                notifyDatasetChangedFor(workOrderListItemPosition)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showNoMatchingResultView() {
        findViewById<EFTextView>(R.id.tvNoMatchingResult).visibility = View.VISIBLE
    }

    override fun notifyDatasetChangedFor(index: Int) {
        workOrderHistoryAdapter.notifyItemChanged(index)
    }

    override fun notifyDataSetChanged() {
        workOrderHistoryAdapter.notifyDataSetChanged()
    }
}
