package com.eldevo.facilities.utils

import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The label helpers' branches the dashboard rows and overview headers rest on (J25-J27, J50). */
@RunWith(AppTestRunner::class)
class LabelRulesTest {

    private fun workOrder(parentId: Int = 0, typeId: Int = 2, priority: String? = "High") = ModelWorkOrder().apply {
        maintenanceRequestId = 1234
        parentMaintenanceRequestId = parentId
        requestTypeId = typeId
        modelWorkOrderStatus = ModelWorkOrderStatus().apply { statusName = "open" }
        modelWorkOrderPriority = priority?.let { ModelWorkOrderPriority().apply { priorityName = it } }
        modelProperty = ModelProperty().apply { propertyName = "Maple Grove" }
        modelUnitInfo = ModelUnits().apply { buildingName = "B1"; unitNumber = "101"; spaceNumber = "A" }
    }

    @Test
    fun requestTypeAndRowBadge() {
        assertEquals("Subtask", workOrder(parentId = 7, typeId = 1).getRequestTypeTitle())
        assertEquals("Make ready", workOrder(typeId = 1).getRequestTypeTitle())
        assertEquals("", workOrder(typeId = 99).getRequestTypeTitle())
        val dot = " \u25cf "
        assertEquals("High${dot}Open${dot}Service request${dot}1234", workOrder().getWorkOrderPriorityLabel(AppHost.app).toString())
        assertEquals("Open${dot}Service request${dot}1234", workOrder(priority = null).getWorkOrderPriorityLabel(AppHost.app).toString())
    }

    @Test
    fun placeLabelWithOneOrSeveralProperties() {
        assertEquals("Maple Grove \u25cf B1 - 101 - A", propertyBuildingUnitLocationName(workOrder(), false, true))
        assertEquals("B1, 101 - A", propertyBuildingUnitLocationName(workOrder(), true, false))
        assertEquals("Maple Grove", propertyBuildingUnitLocationName(workOrder().apply { modelUnitInfo = null }, true, false))
    }

    @Test
    fun rowDateFollowsTheSortAndTimingLabels() {
        val wo = workOrder().apply { createdOn = 0; dueDate = 1_700_000_000 }
        assertEquals("Due 11/14/2023", wo.getSortedDate(SortOptions.DATE_DUE_NEW_TO_OLD.value, "UTC"))
        assertEquals("Created --", wo.getSortedDate(null, "UTC"))
        assertNull(wo.getSortedDate(null, ""))
        assertEquals(TimingFilterOptions.ANYTIME, 999.toTimingTypeFilterOptions())
        assertEquals("", 999.toTimingTypeFilterOptionsTitle())
    }
}
