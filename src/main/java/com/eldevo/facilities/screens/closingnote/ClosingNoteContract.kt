/*
 * Declares the three roles of the closing-note screen. The View renders the note, the save button
 * and the resident-visibility checkbox. The Presenter owns the note model and the rules for those
 * widgets. The Repository supplies stored notes, work orders and property preferences.
 */
package com.eldevo.facilities.screens.closingnote

import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote

interface ClosingNoteContract {
    interface View {
        fun setUpInitialUi(isNoteMandatory: Boolean)
        fun setResult()
        fun destroyScreen()

        fun showClosingNoteView(note: String)
        fun showSaveButtonEnabled(isNoteMandatory: Boolean, isEnable: Boolean)
        fun showVisibleToResidentView(isShow: Boolean)
        fun setDefaultVisibleToResidentValue(defaultValue: Boolean)

    }

    interface Presenter {
        fun setUpInitialUi()
        fun onLoad(maintenanceRequest: Int)
        fun prePopulateOldClosingNotIfAny()
        fun onSaveClick()
        fun validateSaveButton()
        fun setClosingNote(closingNote: String)
        fun setVisibleToResidentValue(isVisibleToResident: Boolean)

        /**
         * Holds the note being edited; it is null until onLoad runs, and the view reads it when
         * building its result.
         */
        var modelClosingNote: ModelWorkOrderNote?
    }

    interface Repository {
        /**
         * Returns null when the request has no stored closing note, which makes the presenter
         * build a new one.
         */
        fun fetchClosingNote(maintenanceRequest: Int): ModelWorkOrderNote?
        fun isThisPreferenceAvailableFor(propertyId: Int): Boolean
        fun fetchWorkOrder(maintenanceRequest: Int): ModelWorkOrder?
    }
}
