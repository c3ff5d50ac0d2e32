/*
 * Ties the history screen's three layers together: the presenter reads inspections through
 * Repository and writes results through View, so either side can be swapped, for example for a
 * fake in tests.
 */
package com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history

import com.eldevo.facilities.models.inspections.ModelInspection

interface InspectionUnitAreaHistoryContract {
    interface View {
        fun setUpInitialUi()
        fun closeActivity()
        fun setHeaderTitle(title: String)
        fun setUnitPropertyName(unitPropertyName: String)
        fun setUnitOrAreaHistoryInspections(inspections: List<ModelInspection>)
        fun showNoUnitOrAreaHistoryAvailableText(isShow: Boolean)
    }

    interface Presenter {
        fun setUpInitialUi()
        fun loadUnitHistoryOrAreaHistory()
    }

    interface Repository {
        /**
         * A null result makes the presenter stop without updating the view.
         */
        fun fetchInspection(inspectionId: Int): ModelInspection?
        fun fetchPropertyLevelInspectionsFor(propertyId: Int): List<ModelInspection>
        fun fetchConsolidatedInspectionForSameUnit(propertyUnitId: Int, propertyId: Int): List<ModelInspection>
    }
}
