package com.eldevo.facilities.utils

import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionLocationDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import com.eldevo.facilities.models.inspections.ModelInspectionProblem

/**
 * Marks an answered problem as changed on the device, with its location and inspection, and
 * saves all three, so the background sync sends the inspection.
 */
fun ModelInspectionProblem.updateNativeChangeFlag() {
    isNativeChange = true
    InspectionProblemDao.update(this)
    modelInspectionLocation?.let { location ->
        location.isNativeChange = true
        InspectionLocationDao.dao.update(location)
        location.modelInspection?.let { inspection ->
            inspection.isNativeChange = true
            InspectionDao.update(inspection)
        }
    }
}

/**
 * After the server took the problem's answer, it no longer waits to be sent.
 */
fun ModelInspectionProblem.updateNativeChangeFlagToFalse() {
    isNativeChange = false
    InspectionProblemDao.update(this)
}
