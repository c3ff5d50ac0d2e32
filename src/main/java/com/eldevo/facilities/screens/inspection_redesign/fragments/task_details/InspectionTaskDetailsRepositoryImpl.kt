/*
 * Reads and writes inspection, inspection-problem and inspection-location records through the DAO
 * singletons, and sends assignee or note changes for one inspection to the server. The class keeps
 * no state of its own. Each server method builds a fresh Retrofit client, posts one
 * SEND_INSPECTIONS_REQUEST that carries a single Inspection, and reports the result through the
 * caller's OnInspectionResponse. The note path also writes the server's answer back into the local
 * database before it signals success, so a screen that reloads on onNoteApiSuccess sees the
 * server's version of the record.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.task_details

import android.net.Uri
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionLocationDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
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
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.Callable

/**
 * Class [InspectionTaskDetailsRepositoryImpl] is responsible to handle
 * Local database operations and API calls for inspection task details
 */
class InspectionTaskDetailsRepositoryImpl : InspectionTaskDetailsContract.Repository {

    /**
     * fetch inspection with the given [inspectionId] from
     * local database
     */
    override fun fetchInspectionFromLocalDatabase(inspectionId: Int): ModelInspection? =
        if (inspectionId != 0) InspectionDao.fetchInspectionFor(inspectionId) else null

    /**
     * Update inspection's assignToUser for the given [inspectionId] in local database
     */
    override fun updateInspectionAssignToInLocalDatabase(
        inspectionId: Int,
        assignToUser: ModelAssignedToUser?,
        isAssignedToChangedNativelyUpdated: Boolean
    ) = InspectionDao.updateInspectionAssignToUser(
        inspectionId,
        assignToUser,
        isAssignedToChangedNativelyUpdated
    )

    /**
     * Update inspection's note for the given [inspectionId] in local database
     */
    override fun updateInspectionNoteDatabase(inspectionId: Int, note: String?, isNativeChange: Boolean) =
        GlobalScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher inside GlobalScope, so the write outlives the calling
            // screen. The Job from launch is the method's return value, and a caller can join it
            // to wait for the write and the pause after it.
            InspectionDao.updateInspectionNote(inspectionId, note, isNativeChange)
            delay(100)
        }

    /**
     * Update inspection's assignToUser for the given [inspectionId] on server
     * [propertyId] is associated with inspection
     */
    override fun updateInspectionAssignToOnServer(
        inspectionId: Int,
        assignToUserId: Int,
        propertyId: Int,
        onInspectionResponse: InspectionTaskDetailsContract.Repository.OnInspectionResponse
    ) {
        // A new builder and client are made on every call, and nothing is cached between requests.
        val builder = ApiBuilder()
        // Both interceptors are added before httpClientBuilder.build() runs in the else branch
        // below, so the client built there carries them in the order they were added.
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        // The base URL is the subdomain preference, a dot, the cloud-domain preference and then
        // the /api/em/ path. It is read fresh on each call, so a changed preference takes effect
        // on the next request.
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        builder.retrofitBuilder.baseUrl(baseUrl)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // local development hosts use the unchecked client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        } else {
            // If Uri.parse finds no host, the safe call yields null, the comparison with true
            // fails, and this branch is taken.
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        }
        // Only the inspection id, the property id and the new assignee id (sent as inspectedBy) go
        // in the request body.
        builder.retrofitBuilder.build().create(ApiRequests::class.java).sendInspectionServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
                    params = Params(
                        inspections = arrayListOf(
                            Inspection(
                                inspectionId = inspectionId,
                                inspectedBy = assignToUserId,
                                propertyId = propertyId
                            )
                        )
                    )
                )
            )
        ).enqueue(
            CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Success is reported without reading the response body, so nothing local
                    // changes here. Updating the local record is left to the caller, for example
                    // through updateInspectionAssignToInLocalDatabase.
                    onInspectionResponse.onAssignedToApiSuccess()
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes,message: String?) {
                    // The error code and message from CallBackResponse are passed on unchanged.
                    onInspectionResponse.onAssignedToApiFailed(errorCodes, message)
                }
            })
        )
    }

    /**
     * Update inspection's note for the given [inspectionId] on server
     * [propertyId] is associated with inspection
     */
    override fun updateInspectionNoteOnServer(
        inspectionId: Int,
        note: String,
        propertyId: Int,
        onInspectionResponse: InspectionTaskDetailsContract.Repository.OnInspectionResponse
    ) {
        // Builds the same client as updateInspectionAssignToOnServer, so a change to the URL or
        // the client choice has to be made in both methods.
        val builder = ApiBuilder()
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        builder.retrofitBuilder.baseUrl(baseUrl)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // local development hosts use the unchecked client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        } else {
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        }
        // Unlike the assignee request, inspectedBy is null here and the note goes in notes, so the
        // same request type carries only the note change.
        builder.retrofitBuilder.build().create(ApiRequests::class.java).sendInspectionServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
                    params = Params(
                        inspections = arrayListOf(
                            Inspection(
                                inspectionId = inspectionId,
                                inspectedBy = null,
                                propertyId = propertyId,
                                notes = note
                            )
                        )
                    )
                )
            )
        ).enqueue(
            CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Every success path ends in onNoteApiSuccess. That happens when the body,
                    // response, result or list is null (the elvis branch), when the list is empty
                    // or its first entry is null (the else branch), or after the local write
                    // below.
                    response.body()?.response?.result?.modelInspectionList?.let { modelInspectionList ->
                        if (modelInspectionList.isNotEmpty() && modelInspectionList[0] != null) {
                            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default,
                            // which keeps the database delete or update off the thread that
                            // delivered the response.
                            GlobalScope.launch {
                                // Only the first returned inspection is applied and any further
                                // entries are ignored. The note update passes null as the
                                // native-change flag, unlike the on-device path, which passes a
                                // Boolean.
                                modelInspectionList[0]?.let { inspection ->
                                    // remove the inspection locally if it was deleted,
                                    // otherwise store the returned note
                                    if (inspection.isDeleted) InspectionDao.deleteInspectionsFor(
                                        inspection.inspectionId
                                    )
                                    else InspectionDao.updateInspectionNote(
                                        inspection.inspectionId,
                                        inspection.notes,
                                        null
                                    )
                                    // The listener is called on Main and only after the delete or
                                    // update has finished, so a reload triggered by it reads the
                                    // new local state.
                                    withContext(Dispatchers.Main) {
                                        onInspectionResponse.onNoteApiSuccess()
                                    }
                                }
                            }
                        } else {
                            // On this path the listener runs on whatever thread CallBackResponse
                            // calls onSuccess on, not on an explicitly chosen Main dispatcher.
                            onInspectionResponse.onNoteApiSuccess()
                        }
                    } ?: onInspectionResponse.onNoteApiSuccess()
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes,message: String?) {
                    // A failure leaves the local note untouched, so any note already saved with
                    // updateInspectionNoteDatabase stays as it was.
                    onInspectionResponse.onNoteApiFailed(errorCodes, message)
                }
            })
        )
    }

    /**
     * update the given inspection problems in local Database
     */
    override fun updateInspectionProblem(inspectionProblems: List<ModelInspectionProblem>) {
        // All updates run inside a single callBatchTasks call, which lets the DAO group them. An
        // empty list runs the callable but updates nothing.
        InspectionProblemDao.dao.callBatchTasks(Callable {
            for (problem in inspectionProblems) {
                InspectionProblemDao.dao.update(problem)
            }
            // The Callable's result is Unit, because only the side effects of the updates matter.
            return@Callable
        })
    }

    /**
     * update the given inspection in local Database
     */
    override fun updateInspection(inspection: ModelInspection) {
        // Goes straight through InspectionDao's dao field, while updateInspectionToInProgress
        // calls InspectionDao.update. Both take the whole ModelInspection the caller holds.
        InspectionDao.dao.update(inspection)
    }

    /**
     * update the given inspectionLocation in local Database
     */
    override fun updateInspectionLocation(inspectionLocation: ModelInspectionLocation) {
        // Writes the given location object as is, with no lookup or merge against the stored row.
        InspectionLocationDao.dao.update(inspectionLocation)
    }

    /**
     * update the given in-progress inspection in local Database
     */
    override fun updateInspectionToInProgress(inspection: ModelInspection) {
        InspectionDao.update(inspection)
    }

    /**
     * mark the given inspection as under review in local Database
     */
    override fun submitInspectionToLocalDatabase(inspection: ModelInspection) {
        // Sets the status to under review whatever the current status is, keeps the inspection's
        // own assignee, and marks the change as not native. The date comes from inspectedOnDate
        // rather than the clock, so it stays whatever the inspection already holds.
        InspectionDao.updateInspectionStatusFor(
            inspectionId = inspection.inspectionId,
            inspectionStatus = InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW,
            assignedToUser = inspection.modelAssignedToUser,
            isNativeChange = false,
            currentDateAndTime = inspection.inspectedOnDate
        )

    }
}
