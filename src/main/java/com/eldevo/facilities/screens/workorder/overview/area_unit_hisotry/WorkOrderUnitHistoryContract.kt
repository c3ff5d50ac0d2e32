/*
 * Declares the three roles of the unit history screen. The repository reads work orders, the
 * presenter drives loading and refreshing, and the view shows titles, the list and the empty
 * state. The presenter holds one View and one repository and calls into both.
 */
package com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry

import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem

interface WorkOrderUnitHistoryContract {

    interface Repository {
        /**
         * A null result makes loadWorkOrders stop after showing its placeholder rows.
         */
        fun fetchWorkOrder(maintenanceRequestId: Int): ModelWorkOrder?
        fun fetchPropertyLevelWorkOrderFor(
            propertyId: Int,
            maintenanceRequestId: Int,
            modelWorkOrderProblem: ModelWorkOrderProblem,
            modelWorkOrderLocation: ModelWorkOrderLocation?
        ): List<ModelWorkOrder>
        fun refreshOpenedWorkOrder(workOrder: ModelWorkOrder)
    }

    interface Presenter {
        fun loadWorkOrders()
        fun refreshOpenedWorkOrder(position: Int)
    }

    interface View {
        fun setWorkOrderList(workOrderList: List<ModelWorkOrder>)
        fun setHeaderTitle(title: String)
        fun setUnitName(unitName: String)
        fun notifyDatasetChangedFor(index: Int)
        fun closeScreen()
        fun showNoMatchingResultView()
        fun notifyDataSetChanged()
    }
}
