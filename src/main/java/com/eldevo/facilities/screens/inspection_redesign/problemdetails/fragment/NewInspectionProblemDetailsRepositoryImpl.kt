/*
 * Implements the problem-details repository: most methods pass straight through to DAO objects for
 * actions, problems, attachments, property preferences and inspections.
 * submitInspectionToOurServer builds a new Retrofit client on each call, sends one inspection, and
 * on success writes the first inspection returned by the server back to the local database before
 * notifying the listener. sendInspectionProblemAttachments gets a call and a file path from a
 * helper and reports to one listener method in every case, passing the path only on success.
 * Writing a note also sets a native-change flag on the problem after the database update.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.fragment

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.inspections.InspectionActionDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getInspectionAttachmentRequest
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.updateNativeChangeFlag
import com.pixplicity.easyprefs.library.Prefs

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class NewInspectionProblemDetailsRepositoryImpl: NewInspectionProblemDetailsContract.Repository {
    override fun updateActionsInDatabase(actionList: List<ModelInspectionAction>) {
        // Each action gets its own DAO update; an empty list writes nothing.
        for (action in actionList) {
            InspectionActionDao.dao.update(action)
        }
    }

    override fun updateNoteAndProblemPassFail(note: String, modelInspectionProblem: ModelInspectionProblem) {
        // The note is set on the object first, because the DAO call persists the values the object
        // holds.
        modelInspectionProblem.note = note
        InspectionProblemDao.updateNoteAndIsFailedFor(modelInspectionProblem)
        // Runs after the database write, so the stored note is already updated when the change
        // flag is set.
        modelInspectionProblem.updateNativeChangeFlag()
    }

    override fun saveAttachmentsInDatabase(attachmentList: ArrayList<ModelAttachment>, modelInspectionProblem: ModelInspectionProblem) {
        AttachmentDao.insertOrUpdateAllAttachments(attachmentList, null, modelInspectionProblem)
    }

    override fun submitInspectionToOurServer(inspection: Inspection, onFinishInspectionResponse: NewInspectionProblemDetailsContract.Repository.OnFinishInspectionSubmitResponse?) {
        // The single inspection is wrapped in a one-element list to fit the batch request
        // parameters.
        val method = ApiMethod(
            ApiMethod.Method.SEND_INSPECTIONS_REQUEST, Params(inspections = arrayListOf(inspection))
        )

        val request = Request(Authentication(), method = method)
        // A new builder is created and given both interceptors on every submission, so separate
        // submissions share no client.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        // The host is built from two stored preferences, with the cloud domain falling back to a
        // default when it is not set.
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "facilities-cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Local development hosts use the client without certificate checks
        if (baseUrl.substringAfter("://").substringBefore("/").substringBefore(":").endsWith(".lcl")) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            // Every other host gets the client built from the builder that carries both
            // interceptors.
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests: ApiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        apiRequests.sendInspectionServerRequest(request).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                val serverResponse = response.body()
                // If the body or any nested level is missing, the chain yields null, which is
                // handled like an empty list and skips the local update.
                val modelInspectionList = serverResponse?.response?.result?.modelInspectionList
                if (!modelInspectionList.isNullOrEmpty()) {
                    // Only the first returned inspection is written locally; any others are
                    // ignored.
                    val inspectionResult = modelInspectionList.first()
                    InspectionDao.update(inspectionResult)
                }
                // The listener hears of success even when the server returned no inspection to
                // store.
                onFinishInspectionResponse?.onFinishInspectionSubmitApiSuccess()
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                // On failure nothing is written locally; the error codes and message go straight
                // to the listener.
                onFinishInspectionResponse?.onFinishInspectionSubmitApiFailed(errorCodes, message)
            }
        }))
    }

    override fun isRequirePhoto(propertyId: Int): Boolean {
        val preference = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
            PropertyPreference.REQUIRE_PHOTO_FOR_FAILED_STAFF_INSPECTION_ITEMS_WITH_A_NOTE_OR_ACTION,
            propertyId
        )
        // Returns true only when the preference exists and its value is exactly "1"; a missing
        // preference or any other value gives false.
        return (preference?.value == "1")
    }

    override fun fetchInspectionProblemFor(inspectionFormLocationId: Int): ModelInspectionProblem? {
        return InspectionProblemDao.fetchInspectionProblemFor(inspectionFormLocationId)
    }

    override fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser? {
        // Looks up the logged-in employee's id within the given property, and returns null when
        // that user is not stored.
        return AssignedToUsersDao.fetchAssignedToUserById(getLoggedInCompanyEmployeeId(), propertyId)
    }

    override fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection) {
        // The stored integer status id is converted to the enum before the DAO update.
        InspectionDao.updateInspectionStatusFor(
            inspection.inspectionId,
            InspectionStatus.fromInt(inspection.inspectionStatusId),
            inspection.modelAssignedToUser,
            true,
            inspection.inspectedOnDate
        )
    }

    override fun fetchSavedActionsForProblem(inspectionProblemId: Int): List<ModelInspectionAction> {
        return InspectionActionDao.fetchInspectionActionsByInspectionProblem(inspectionProblemId)
    }

    override fun fetchAttachmentListByInspectionProblem(inspectionProblemId: Int): List<ModelAttachment> {
        // The single id is wrapped in a list so the DAO's multi-problem lookup can be reused.
        return AttachmentDao.fetchAttachmentListByInspectionProblem(listOf(inspectionProblemId))
    }

    override fun sendInspectionProblemAttachments(
        inspectionProblemAttachments: ModelAttachment,
        onInspectionProblemAttachmentsResponse: NewInspectionProblemDetailsContract.Repository.OnInspectionProblemAttachmentsResponse
    ) {
        // The helper returns a pair: the call to enqueue, which may be null, and a path that is
        // forwarded only on success.
        val inspectionAttachmentRequest = getInspectionAttachmentRequest(EFApplication.instance, inspectionProblemAttachments)
        val call = inspectionAttachmentRequest.first
        // enqueue returns Unit, which is never null, so the elvis branch below runs only when the
        // helper built no call. In that case the listener is invoked right away on the current
        // thread.
        call?.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                // On success, the pair's path is passed so the listener can act on that file.
                onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(
                    inspectionProblemAttachments, inspectionAttachmentRequest.second
                )
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                // On failure, null is passed in place of the path, the same as when no call is
                // built.
                onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(
                    inspectionProblemAttachments, null
                )
            }
        })) ?: onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(
            inspectionProblemAttachments, null
        )
    }

    override fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment) {
        // Writes the attachment's current field values back to its stored record.
        AttachmentDao.update(inspectionProblemAttachments)
    }
}
