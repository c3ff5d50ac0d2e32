/*
 * Reads an inspection's histories through InspectionDao and orders them by history id, highest
 * first.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.history_details

import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.inspections.InspectionDao

class InspectionHistoryDetailsRepositoryImpl : InspectionHistoryDetailsContract.Repository {

    override fun fetchInspectionHistories(inspectionId: Int): List<ModelHistory>? {
        var histories: MutableList<ModelHistory>? = null
        // Id 0 skips the lookup and returns null, as does an inspection that is not found.
        if (inspectionId != 0) {
            val inspection = InspectionDao.fetchInspectionFor(inspectionId)

            inspection?.let {
                histories = inspection.foreignCollectionInspectionHistory?.toMutableList()
                // Sorting happens only for two or more entries, so ids 3, 7, 5 become 7, 5, 3.
                if (histories?.size != null && histories!!.size > 1) {
                    histories?.sortByDescending { it.historyId }
                }
            }
        }
        return histories
    }
}
