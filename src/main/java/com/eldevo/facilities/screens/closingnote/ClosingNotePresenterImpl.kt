/*
 * Keeps the closing note being edited and decides what the screen shows. onLoad either takes the
 * stored note or builds a new closing note for the work order. It then fills the text field, sets
 * the save button state and sets up the resident-visibility checkbox. Later edits and checkbox
 * changes arrive through setClosingNote and setVisibleToResidentValue, and saving hands control
 * back to the view, which reads modelClosingNote.
 */
package com.eldevo.facilities.screens.closingnote

import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.utils.getRequestId

class ClosingNotePresenterImpl(
    private val view: ClosingNoteContract.View,
    private val repository: ClosingNoteContract.Repository,
    val isNoteMandatory: Boolean
) : ClosingNoteContract.Presenter {

    override var modelClosingNote: ModelWorkOrderNote? = null

    override fun setUpInitialUi() {
        view.setUpInitialUi(isNoteMandatory)
    }

    override fun onLoad(maintenanceRequest: Int) {

        var modelWorkOrderNote = repository.fetchClosingNote(maintenanceRequest)
        if (modelWorkOrderNote == null) {

            modelWorkOrderNote = ModelWorkOrderNote()
            // A new note gets its id from getRequestId and is flagged as a closing note before
            // being attached to the request's work order, which may be null.
            modelWorkOrderNote.noteId = getRequestId().toLong()
            modelWorkOrderNote.isClosingNote = true
            modelWorkOrderNote.modelWorkOrder = repository.fetchWorkOrder(maintenanceRequest)

        }

        modelClosingNote = modelWorkOrderNote

        prePopulateOldClosingNotIfAny()
        // The checkbox is considered only for work orders that allow floating maintenance
        // requests; a missing work order or flag counts as false.
        showVisibleToResidentView(modelClosingNote?.modelWorkOrder?.isAllowFloatingMaintenanceRequest ?: false)
    }

    override fun prePopulateOldClosingNotIfAny() {
        val oldNote = if (modelClosingNote?.note.isNullOrEmpty()) "" else modelClosingNote?.note
        // oldNote here is either the empty string or a non-empty note, so the !! cannot fail.
        view.showClosingNoteView(oldNote!!)
        validateSaveButton()
    }

    override fun onSaveClick() {
        view.setResult()
    }

    override fun validateSaveButton() {
        // The button is enabled only for a non-null, non-empty note, so "" disables it; the view
        // ignores this unless the note is mandatory.
        view.showSaveButtonEnabled(
            isNoteMandatory,
            !modelClosingNote?.note.isNullOrEmpty()
        )
    }

    override fun setClosingNote(closingNote: String) {
        // Does nothing before onLoad has set the model.
        modelClosingNote?.note = closingNote
    }

    override fun setVisibleToResidentValue(isVisibleToResident: Boolean) {
        modelClosingNote?.isVisibleToResident = isVisibleToResident
    }

    private fun showVisibleToResidentView(isVisibleToResident: Boolean) {

        if (isVisibleToResident) {
            // Shown only with a work order that is not a make-ready one; the null check
            // short-circuits before isMakeReady is read.
            val isShown = modelClosingNote?.modelWorkOrder != null && !modelClosingNote?.modelWorkOrder?.isMakeReady!!
            view.showVisibleToResidentView(isShown)
            // Falls back to property id 0 when the work order has no property.
            val propertyId = modelClosingNote?.modelWorkOrder?.modelProperty?.propertyId ?: 0
            val isVisibleToResidentDefaultEnabled =
                isShown && repository.isThisPreferenceAvailableFor(propertyId)
            view.setDefaultVisibleToResidentValue(isVisibleToResidentDefaultEnabled)
            // The default goes into both the checkbox and the model, replacing whatever value a
            // loaded note carried. Example: floating allowed, not make-ready and the preference on
            // for the property gives a shown, checked box, while a make-ready work order gives a
            // hidden, unchecked one.
            setVisibleToResidentValue(isVisibleToResidentDefaultEnabled)
        } else {
            view.showVisibleToResidentView(false)
            view.setDefaultVisibleToResidentValue(false)
            setVisibleToResidentValue(false)
        }
    }
}
