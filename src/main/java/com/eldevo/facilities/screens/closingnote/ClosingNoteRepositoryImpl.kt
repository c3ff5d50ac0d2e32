/*
 * Answers the presenter's data needs by delegating to the DAO singletons. It fetches the stored
 * closing note and work order for a maintenance request. It also checks whether a property has the
 * preference that checks visible-to-resident by default when a note is added.
 */
package com.eldevo.facilities.screens.closingnote

import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao

class ClosingNoteRepositoryImpl : ClosingNoteContract.Repository {
    override fun fetchClosingNote(maintenanceRequest: Int): ModelWorkOrderNote? {
        return WorkOrderNoteDao.fetchClosingNoteFor(maintenanceRequest)
    }

    override fun isThisPreferenceAvailableFor(
        propertyId: Int
    ): Boolean {
        // The preference key is fixed, so this method answers only for the visible-to-resident
        // default.
        return PropertyPreferenceDao.isThisPreferenceAvailableFor(
            PropertyPreference.VISIBLE_TO_RESIDENT_DEFAULT_CHECK_ON_ADD_NOTE,
            propertyId
        )
    }

    override fun fetchWorkOrder(maintenanceRequest: Int): ModelWorkOrder? {
        return WorkOrderDao.fetchWorkOrderFor(maintenanceRequest)
    }
}
