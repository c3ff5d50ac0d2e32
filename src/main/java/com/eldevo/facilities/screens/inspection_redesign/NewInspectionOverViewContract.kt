/*
 * Defines the three roles of the inspection overview screen: the View, which
 * NewInspectionOverViewActivity implements, the Presenter that drives it, and the Repository for
 * local database and server calls. The activity builds the presenter, then calls setUpInitialUi
 * and loadInspectionDetails in that order, and the presenter answers through View methods.
 * Repository results come back through the nested listener interfaces rather than return values.
 */
package com.eldevo.facilities.screens.inspection_redesign

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.request.Inspection

interface NewInspectionOverViewContract {

    interface View {

        fun setUpInitialUi()

        fun setUpFragments(isForPropertyLevel: Boolean, isReadOnly: Boolean)

        fun showInspectionLocation(inspection: ModelInspection)

        fun showInspectionStatus(inspection: ModelInspection)

        fun showHazardNoteLayout(isShow: Boolean)

        fun showHazardDialog(message: String)

        fun showSecondTab(isShow: Boolean)

        /**
         * These need setUpFragments first, since the activity's fragments are lateinit.
         */
        fun selectFirstTab()

        fun selectSecondTab()

        fun selectThirdTab()

        fun showLoading(isShow: Boolean)

        /**
         * Implementations inherit these defaults. A null or empty message shows the
         * item-no-longer-available text, and the screen stays open unless isCloseScreen is true.
         */
        fun showMessageDialog(message: String? = null , isCloseScreen: Boolean = false)

        fun setInspectionTemplateName(templateName: String)

        fun updateSecondTabTitle(tabSecondTitle: String)

        fun deleteImageFromLocalDirectory(imagePath: String)

        /**
         * The activity starts this for a result, and RESULT_OK from it closes the overview as
         * well.
         */
        fun navigateToResidentListView()

        fun getStringResource(stringResourceId: Int): String

        fun isInternetConnectionAvailable(): Boolean

        fun setResultToRefreshMyTasksAndInspectionTab()

        fun showInspectionDueOrCreatedDate(date: String?)

        /**
         * True shows the complete-inspection buttons, and false shows a single save button.
         */
        fun isToShowFinishOrSaveButton(isFinish: Boolean)

        fun navigateToSignatureView(inspectionSignatureId: Int)

        fun goToBackScreen()

        fun showViewForReadOnlyMode()
    }

    interface Presenter {

        fun setUpInitialUi()

        /**
         * The activity passes the result of the connectivity check it makes at creation.
         */
        fun loadInspectionDetails(isInternetAvailable: Boolean)

        fun onFinishInspectionClick(isInternetAvailable: Boolean)

        /**
         * The activity binds this to the toolbar back arrow, so leaving the screen goes through
         * the save flow.
         */
        fun onSaveInspectionClick(isInternetAvailable: Boolean)

        fun onHazardNoteViewMessageClick()

        fun showInspectionStatus()

        fun validateInspectionFinishButton()

        fun hasNativelyUpdatedInspection(): Boolean

        fun isToShowResidentSignatureButton(): Boolean

        fun onSignatureButtonClick()

        /**
         * Queried on every app bar offset change to pick how fast the title fades.
         */
        fun isHazardNoteIsAvailable(): Boolean
    }

    interface Repository {

        fun fetchInspectionFromLocalDatabase(inspectionId: Int): ModelInspection?

        fun fetchInspectionFromOurServer(inspectionId: Int, propertyId: Int? = 0, onFetchInspectionResponse: OnFetchInspectionResponse?)

        interface OnFetchInspectionResponse {

            fun onFetchInspectionApiSuccess()

            fun onFetchInspectionApiFailed(errorCodes: ErrorCodes, failedMessage: String?)
        }

        /**
         * isFromComplete defaults to false, and OnFinishInspectionResponse has separate success
         * calls for finishing and for saving.
         */
        fun submitInspectionToOurServer(inspection: Inspection, onFinishInspectionResponse: OnFinishInspectionResponse?, isFromComplete: Boolean = false)

        fun submitInspectionToLocalDatabase(inspection: ModelInspection)

        fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection, isToSave: Boolean = false)

        fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment)
        interface OnFinishInspectionResponse {

            fun onFinishInspectionApiSuccess(inspection: ModelInspection?)

            // errorCodes is nullable here, unlike in OnFetchInspectionResponse.
            fun onFinishInspectionApiFailed(errorCodes: ErrorCodes?, failedMessage: String?)

            fun onSaveInspectionApiSuccess(inspection: ModelInspection?)
        }

        fun fetchCurrentPropertyTimeZoneString(propertyId: Int): String

        fun fetchAllCurrentResidentsOfUnit(propertyUnitId: Int, propertyId: Int): List<ModelResident>

        fun sendInspectionProblemAttachments(inspectionProblemAttachments: ModelAttachment,
                                             onInspectionProblemAttachmentsResponse: OnInspectionProblemAttachmentsResponse)

        interface OnInspectionProblemAttachmentsResponse {
            // One call serves success and failure alike.
            fun onInspectionProblemAttachmentsApiSuccessOrFail(inspectionProblemAttachments: ModelAttachment, imagePathToDelete: String?)
        }

        fun refreshInspection(inspection: ModelInspection)

        fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser?

        fun parseInspectionDetailsIfNeeded(inspection: ModelInspection)

        fun isMultiPropertyAssigned(): Boolean
    }
}
