/*
 * Loads the work order for one maintenance request and fills the view with either the matching
 * property-level orders or its unit's order history. A single ArrayList is handed to the view
 * once, filled with placeholder rows, then cleared and refilled in place before the view is told
 * to redraw. The opened-order refresh reads from that same list by position, so positions must
 * match the rows on screen.
 */
package com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry

import com.eldevo.facilities.R
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.getCountByExcludingCurrentWorkOrderAndSubTasks
import com.eldevo.facilities.utils.getTextFromResourceId

class WorkOrderUnitHistoryPresenterImpl(
    val maintenanceRequestId: Int,
    private val view: WorkOrderUnitHistoryContract.View,
    private val repositoryImpl: WorkOrderUnitHistoryRepositoryImpl,
) : WorkOrderUnitHistoryContract.Presenter {

    /**
     * Passed to the view through setWorkOrderList and mutated in place afterwards, never replaced.
     */
    private val workOrderList = ArrayList<ModelWorkOrder>()
    override fun loadWorkOrders() {
        onLoadShimmerView()
        // If no order is found, nothing beyond the placeholder rows is shown and the view is not
        // notified again.
        repositoryImpl.fetchWorkOrder(maintenanceRequestId)?.let {
            // Property-level orders show area history for the property. Other orders show unit
            // history, which is empty when unit info is missing.
            if (it.isPropertyLevelWorkOrder) {
                view.setHeaderTitle(getTextFromResourceId(R.string.area_history))
                it.modelProperty?.propertyName?.let { propertyName ->
                    view.setUnitName(propertyName)
                }
                fetchPropertyLevelWorkOrder(it)
            } else {
                it.modelUnitInfo?.let { modelUnits ->
                    view.setHeaderTitle(getTextFromResourceId(R.string.unit_history))
                    it.modelProperty?.let { modelProperty ->
                        view.setUnitName("${modelProperty.propertyName} - ${modelUnits.buildingNameAndUnitNumber}")
                    }
                    fetchUnitLevelWorkOrderList(
                        modelUnits, it
                    )
                } ?: run {
                    view.setHeaderTitle(getTextFromResourceId(R.string.unit_history))
                    workOrderList.clear()
                    view.notifyDataSetChanged()
                    view.showNoMatchingResultView()
                }
            }
        }
    }

    // Fills the list with empty placeholder rows while the real data loads
    private fun onLoadShimmerView() {
        // Rows are appended rather than set, so each call to loadWorkOrders adds ten more to
        // whatever the list already holds.
        for (i in 0 until 10) {
            workOrderList.add(ModelWorkOrder())
        }
        view.setWorkOrderList(workOrderList)
    }

    private fun fetchPropertyLevelWorkOrder(modelWorkOrder: ModelWorkOrder) {
        // The !! requires the order to carry a problem; a missing property id is passed as 0.
        val filteredWorkOrders = repositoryImpl.fetchPropertyLevelWorkOrderFor(
            modelWorkOrder.modelProperty?.propertyId ?: 0,
            modelWorkOrder.maintenanceRequestId,
            modelWorkOrder.modelWorkOrderProblem!!,
            modelWorkOrder.modelWorkOrderLocation
        )
        if (filteredWorkOrders.isNotEmpty()) {
            workOrderList.clear()
            workOrderList.addAll(filteredWorkOrders)
            // Sorted descending by createdOn: orders created at 5, 9 and 7 end up in the order 9,
            // 7, 5.
            if (workOrderList.size > 1) {
                workOrderList.sortByDescending {
                    it.createdOn
                }
            }
        } else {
            workOrderList.clear()
        }
        view.notifyDataSetChanged()
        if (workOrderList.isEmpty()) {
            view.showNoMatchingResultView()
        }
    }

    private fun fetchUnitLevelWorkOrderList(modelUnit: ModelUnits, workOrder: ModelWorkOrder) {
        val allUnitWorkOrders = modelUnit.foreignCollectionModelWorkOrdersHistory
        // When the collection is null the list is left as it was, so the placeholder rows stay and
        // the no-result view is not shown.
        if (allUnitWorkOrders != null) {
            if (!allUnitWorkOrders.isEmpty()) {
                val filteredWorkOrders =
                    allUnitWorkOrders.toMutableList()
                        .getCountByExcludingCurrentWorkOrderAndSubTasks(workOrder)
                workOrderList.clear()
                workOrderList.addAll(filteredWorkOrders)
                if (workOrderList.size > 1) {
                    workOrderList.sortByDescending {
                        it.createdOn
                    }
                }
            } else {
                workOrderList.clear()
            }
        }
        view.notifyDataSetChanged()
        if (workOrderList.isEmpty()) {
            view.showNoMatchingResultView()
        }
    }

    override fun refreshOpenedWorkOrder(position: Int) {
        // Indexes the shared list directly, so it throws for a position outside it. The activity
        // only calls this with a non-negative position.
        repositoryImpl.refreshOpenedWorkOrder(workOrderList[position])
    }

}
