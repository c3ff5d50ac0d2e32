/*
 * Backs an inspection location screen by saving edited inspections, locations, problems, actions
 * and attachments through the DAOs, and by sending inspections and problem attachments to the
 * server. An inspection submit wraps one inspection in a SEND_INSPECTIONS request to a tenant URL
 * built from Prefs. On success it merges the server's copy of the inspection into the stored row
 * before telling the optional listener. The attachment upload reports both outcomes through one
 * callback, passing the local image path only on success. Most local update methods set
 * isNativeChange before saving, and updateModelInspection also moves an inspection that is not in
 * progress to in progress.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details

import android.net.Uri
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionActionDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionLocationDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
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
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.sql.SQLException
import javax.inject.Inject

class LocationDetailRepository @Inject constructor() {

    /**
     * submitInspectionToOurServer reports its result through this listener; since the listener is
     * nullable there, a caller may pass none and still get the local merge.
     */
    interface OnFinishInspectionSubmitResponse {
        fun onFinishInspectionSubmitApiSuccess()

        fun onFinishInspectionSubmitApiFailed(
            errorCodes: CallBackResponse.ErrorCodes,
            failedMessage: String?
        )
    }

    /**
     * Success and failure both come through this single method; imagePathToDelete is null on
     * failure and on success carries the path returned with the request.
     */
    interface OnInspectionLocationProblemAttachmentsResponse {
        fun onInspectionProblemAttachmentsApiSuccessOrFail(
            inspectionProblemAttachments: ModelAttachment,
            imagePathToDelete: String?
        )
    }



    /**
     * Sends the inspection asynchronously and returns at once, so callers learn the result only
     * through the listener.
     */
    fun submitInspectionToOurServer(
        inspection: Inspection,
        onFinishInspectionResponse: OnFinishInspectionSubmitResponse?
    ) {
        // The request params take a list of inspections, so the single inspection is wrapped in a
        // one-item list.
        val inspectionList: MutableList<Inspection> = mutableListOf()
        inspectionList.add(inspection)

        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
                params = Params( inspections = inspectionList)
            )
        )

        // A new builder, client and Retrofit instance are made on every call, with the bearer-auth
        // and user-agent interceptors added to the builder's HTTP client.
        val builder = ApiBuilder()
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "eldevo.com") + "/api/em/"

        builder.retrofitBuilder.baseUrl(url)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Only a host ending in ".lcl", such as demo.lcl, uses the builder's unsafeOkHttpClient;
        // any other host uses the client built from httpClientBuilder.
        if (Uri.parse(url).host?.endsWith(".lcl") == true) {
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        } else {
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        }
        val api = builder.retrofitBuilder.build().create(ApiRequests::class.java)
        val call = api.sendInspectionServerRequest(request)
        call.enqueue(
            CallBackResponse(object: CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Any null along this chain gives a null list, which skips the merge below.
                    val modelInspectionList = response.body()?.response?.result?.modelInspectionList
                    if (!modelInspectionList.isNullOrEmpty()) {
                        // The parsed answer has no links: it keeps the stored row's property, unit and assignee.
                        InspectionDao.fetchInspectionFor(modelInspectionList[0].inspectionId)?.let { modelInspectionList[0].apply { modelProperty = it.modelProperty; modelUnit = it.modelUnit; modelAssignedToUser = it.modelAssignedToUser } }
                        // Only the first returned inspection is saved, even if the server sends
                        // several.
                        InspectionDao.update(modelInspectionList[0])
                    }

                    // The listener hears success even when the body held no inspections and
                    // nothing was saved.
                    onFinishInspectionResponse?.onFinishInspectionSubmitApiSuccess()
                }

                override fun onFail(code: CallBackResponse.ErrorCodes, errorMessage: String?) {
                    onFinishInspectionResponse?.onFinishInspectionSubmitApiFailed(code, errorMessage)
                }
            })
        )
    }



    /**
     * Uploads the problem attachment; on success the local image path is passed back to the listener
     *
     */
    fun sendInspectionProblemAttachments(
        inspectionProblemAttachments: ModelAttachment,
        onInspectionProblemAttachmentsResponse: OnInspectionLocationProblemAttachmentsResponse
    ) {
        // The pair holds the call to enqueue and the image path; if the call is null, nothing is
        // sent and the listener is never called.
        val inspectionAttachmentRequest = getInspectionAttachmentRequest(EFApplication.instance, inspectionProblemAttachments)
        inspectionAttachmentRequest.first?.enqueue(CallBackResponse(object: CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(inspectionProblemAttachments, inspectionAttachmentRequest.second)
            }

            override fun onFail(code: CallBackResponse.ErrorCodes, errorMessage: String?) {
                onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(inspectionProblemAttachments, null)
            }
        }))
    }


    fun fetchInspectionLocationDetailsFromDatabase(inspectionId: Int, inspectionFormLocationId: Int, propertyId: Int) : ModelInspectionLocation? {
        // An inspectionId of 0 counts as no inspection and returns null without querying.
        return if (inspectionId != 0) InspectionLocationDao.fetchInspectionLocationFor(inspectionId, inspectionFormLocationId, propertyId) else null
    }

    fun updateModelProblem(modelInspectionProblem: ModelInspectionProblem) {
        // The flag is set before saving so that it is stored in the same update.
        modelInspectionProblem.isNativeChange = true
        InspectionProblemDao.dao.update(modelInspectionProblem)
    }

    fun updateModelInspection(modelInspection: ModelInspection?) {
        modelInspection?.let {
            modelInspection.isNativeChange = true
            // The status is moved to in progress before the final save; updateInspectionStatus may
            // already have saved once.
            updateInspectionStatus(modelInspection)
            InspectionDao.dao.update(modelInspection)
        }

    }

    fun updateModelLocation(modelInspectionLocation: ModelInspectionLocation?) {
        // A null location skips setting the flag but is still passed to update.
        modelInspectionLocation?.isNativeChange = true
        InspectionLocationDao.dao.update(modelInspectionLocation)
    }



    @Throws(SQLException::class)
    private fun updateInspectionStatus(modelInspection: ModelInspection) {
        // For example, an inspection that is not in progress gets STATUS_INSPECTION_IN_PROGRESS
        // and is saved immediately; one already in progress is left unchanged.
        if (modelInspection.isInspectionNotInProgress()) {
            modelInspection.inspectionStatusId = InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value
            InspectionDao.dao.update(modelInspection)
        }
    }

    /**
     * Update the list of action locally
     */
    fun updateModelActions(actions: MutableList<ModelInspectionAction>) {
        // Each action is saved one by one without setting isNativeChange, unlike the other update
        // methods.
        for (action in actions) {
            InspectionActionDao.dao.update(action)
        }
    }

    fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection) {
        val lastAssignedToId = inspection.modelAssignedToUser
        // Writes the inspection's current status, assignee and inspected-on date to the stored row
        // by inspectionId instead of sending them to the server.
        InspectionDao.updateInspectionStatusFor(inspection.inspectionId,
            InspectionStatus.fromInt(inspection.inspectionStatusId),
            lastAssignedToId,
            true,
            inspection.inspectedOnDate
        )
    }

    /**
     * Get all the attachment against the given Problem Id
     */
    fun fetchAttachmentListByInspectionProblem(inspectionProblemId: MutableList<Int>) : List<ModelAttachment> {
        // Takes a list of problem ids and returns the attachments for all of them in one query.
        return AttachmentDao.fetchAttachmentListByInspectionProblem(inspectionProblemId)
    }

    fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment) {
        // Called with the attachment the upload callback returned, so its saved state follows the
        // upload result.
        AttachmentDao.update(inspectionProblemAttachments)
    }
}
