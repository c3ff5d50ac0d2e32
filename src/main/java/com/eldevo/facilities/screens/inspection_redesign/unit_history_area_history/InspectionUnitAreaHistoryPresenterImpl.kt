/*
 * Builds the history list for one inspection. For a unit inspection, it starts from the unit's own
 * earlier inspections. If that inspection is not consolidated and the unit has a space number, it
 * adds what the repository returns for the same unit and property. Otherwise it uses the earlier
 * inspections of the whole property. The current inspection and under-review ones are filtered out
 * of the unit history and property lists. The result is sorted newest first, and the view gets
 * either the list or the empty-state text.
 */
package com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history

import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isUnderReviewInspection

class InspectionUnitAreaHistoryPresenterImpl(private val view: InspectionUnitAreaHistoryContract.View, private val inspectionId: Int, private val repository: InspectionUnitAreaHistoryContract.Repository): InspectionUnitAreaHistoryContract.Presenter {
    /**
     * Assigned only when fetchInspection returns non-null, and read only after that point in
     * loadUnitHistoryOrAreaHistory.
     */
    private lateinit var inspection: ModelInspection

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadUnitHistoryOrAreaHistory() {
        val inspectionFetched = repository.fetchInspection(inspectionId)
        // If the inspection can't be loaded, nothing is shown: no title, no list and no
        // empty-state text.
        if(inspectionFetched != null)
            inspection = inspectionFetched
        else
            return

        val inspectionsList = arrayListOf<ModelInspection>()
        if(inspection.isForUnit) {
            view.setHeaderTitle(getTextFromResourceId(R.string.unit_history))
            // Joined with " - " only when both parts exist; for example, "Oak Park" and "B 12"
            // give "Oak Park - B 12", while "B 12" alone gives "B 12".
            var unitPropertyName = ""
            val propertyName = inspection.modelProperty?.propertyName
            if(!propertyName.isNullOrEmpty())
                unitPropertyName += propertyName
            val buildingNameAndUnitNumber = inspection.modelUnit?.buildingNameAndUnitNumber
            if(!buildingNameAndUnitNumber.isNullOrEmpty()) {
                if(unitPropertyName.isNotEmpty()) unitPropertyName += " - "
                unitPropertyName += buildingNameAndUnitNumber
            }
            view.setUnitPropertyName(unitPropertyName)
            // A null unit or a null history collection gives null here, which is replaced by an
            // empty list below.
            var unitInspectionHistory = inspection.modelUnit?.foreignCollectionModelInspectionHistory?.filter { it.inspectionId != inspectionId && !isUnderReviewInspection(it.inspectionStatusId) }
            if(unitInspectionHistory == null)
                unitInspectionHistory = emptyList()
            inspectionsList.addAll(unitInspectionHistory)
            if(!inspection.isConsolidatedInspection()) {
                val spaceNumber = inspection.modelUnit?.spaceNumber
                if (!spaceNumber.isNullOrEmpty()) {
                    // Missing ids fall back to 0 and are still passed to the repository.
                    val propertyUnitId = inspection.modelUnit?.propertyUnitId ?: 0
                    val propertyId = inspection.modelProperty?.propertyId ?: 0
                    inspectionsList.addAll(repository.fetchConsolidatedInspectionForSameUnit(propertyUnitId, propertyId))
                }
            }
        } else {
            view.setHeaderTitle(getTextFromResourceId(R.string.area_history))
            // With no property name, setUnitPropertyName is not called, so the view keeps its
            // existing text.
            inspection.modelProperty?.propertyName?.let { propertyName ->
                view.setUnitPropertyName(propertyName)
            }
            val propertyId = inspection.modelProperty?.propertyId ?: 0
            val propertyLevelInspections = repository.fetchPropertyLevelInspectionsFor(propertyId)
            inspectionsList.addAll(propertyLevelInspections.filter { it.inspectionId != inspectionId && !isUnderReviewInspection(it.inspectionStatusId)})
        }

        if(inspectionsList.isEmpty()) {
            view.showNoUnitOrAreaHistoryAvailableText(true)
        } else {
            if(inspectionsList.size > 1) {
                // sortByDescending is stable, so inspections with equal createdOn keep their
                // insertion order, with unit history ahead of the repository results.
                inspectionsList.sortByDescending { it.createdOn }
            }
            view.showNoUnitOrAreaHistoryAvailableText(false)
            view.setUnitOrAreaHistoryInspections(inspectionsList)
        }
    }
}
