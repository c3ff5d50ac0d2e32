/*
 * Reads per-property preference flags that steer the complete-work-order workflow: whether the
 * workflow is on, and whether assignment, an attachment or a closing note is required. Each check
 * fetches the property's preference record through PropertyPreferenceDao. A check is true only
 * when the record's value is exactly the string "1". A missing record or any other value, such as
 * "0" or "true", yields false. Nothing is cached, so every call queries again.
 */
package com.eldevo.facilities.screens.workorder.overview

import com.eldevo.facilities.models.ModelPropertyPreference
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao

object CompleteWorkOrderWorkFlowSettingProvider {

    fun isCompleteWorkOrderWorkFlowEnable(propertyId: Int): Boolean {
        return PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.ENABLE_COMPLETE_WORK_ORDER_WORKFLOW, propertyId)?.value == "1"
    }

    private fun getAssignmentRequirePermission(propertyId: Int): ModelPropertyPreference? {
        return PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.REQUIRE_ASSIGNMENT, propertyId)
    }

    private fun getAttachmentRequirePermission(propertyId: Int): ModelPropertyPreference? {
        return PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.REQUIRE_ATTACHMENT, propertyId)
    }

    private fun getClosingNoteRequirePermission(propertyId: Int): ModelPropertyPreference? {
        return PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.REQUIRE_CLOSING_NOTE, propertyId)
    }

    fun isAssignmentRequire(propertyId: Int): Boolean {
        return getAssignmentRequirePermission(propertyId)?.value == "1"
    }

    fun isAttachmentRequire(propertyId: Int): Boolean {
        return getAttachmentRequirePermission(propertyId)?.value == "1"
    }

    fun isClosingNoteRequire(propertyId: Int): Boolean {
        return getClosingNoteRequirePermission(propertyId)?.value == "1"
    }

}
