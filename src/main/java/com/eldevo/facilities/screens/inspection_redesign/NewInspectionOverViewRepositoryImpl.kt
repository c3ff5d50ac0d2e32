/*
 * Reads and writes inspections, attachments, residents and assignees through the local DAOs, and
 * exchanges inspections and attachment uploads with the server. Each server call builds a fresh
 * Retrofit client through buildApiRequests, enqueues one request and reports back only through the
 * listener passed in, so a null listener drops the outcome. A fetched inspection is stored or
 * deleted locally before its listener hears success. A submitted inspection comes back from the
 * server and is written over the stored row, keeping that row's links. Local-only methods run
 * synchronously and return what the DAO layer gives.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.net.Uri
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.UnitDao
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
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Holds no state of its own: every call reaches the DAOs, the preferences or a newly built client.
 */
class NewInspectionOverViewRepositoryImpl : NewInspectionOverViewContract.Repository {

    override fun fetchInspectionFromLocalDatabase(inspectionId: Int): ModelInspection? {
        // An id of 0 means no inspection, so the database is not queried and null is returned.
        return if (inspectionId != 0) InspectionDao.fetchInspectionFor(inspectionId) else null
    }

    override fun fetchInspectionFromOurServer(inspectionId: Int, propertyId: Int?, onFetchInspectionResponse: NewInspectionOverViewContract.Repository.OnFetchInspectionResponse?) {
        // A null property id is sent as 0, so the request always carries a one-element property
        // array.
        val params =
            Params(propertyIds = intArrayOf(propertyId ?: 0), inspectionIds = inspectionId)
        val method = ApiMethod(ApiMethod.Method.GET_INSPECTIONS, params)
        val request = Request(Authentication(), appVersion = null, method = method)
        val requests = buildApiRequests()
        requests.sendInspectionServerRequest(request)
            .enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // The active list is tried before the historical one, and only the first
                    // element of either is used.
                    response.body()?.response?.result?.let { result ->
                        val inspection = if (!result.modelInspectionList.isNullOrEmpty()) result.modelInspectionList[0]
                        else if (!result.historicalInspectionList.isNullOrEmpty()) result.historicalInspectionList[0]
                        else null

                        if (inspection != null) {
                            // The database write runs in a background coroutine and the listener
                            // is called on the main thread only after it completes, so the screen
                            // reloads data that is already stored.
                            GlobalScope.launch {
                                if (inspection.isDeleted)
                                    InspectionDao.deleteInspectionsFor(inspection.inspectionId)
                                else InspectionDao.insertOrUpdateAllInspections(mutableListOf(inspection), System.currentTimeMillis() / 1000)
                                withContext(Dispatchers.Main) {
                                    onFetchInspectionResponse?.onFetchInspectionApiSuccess()
                                }
                            }
                        } else onFetchInspectionResponse?.onFetchInspectionApiFailed(CallBackResponse.ErrorCodes.UNKNOWN, "")
                    }
                    // This branch and the one above are exclusive: a missing result fails here,
                    // while a result without any inspection fails above, so each response triggers
                    // exactly one listener call.
                    if (response.body()?.response?.result == null)
                        onFetchInspectionResponse?.onFetchInspectionApiFailed(CallBackResponse.ErrorCodes.UNKNOWN, "")
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onFetchInspectionResponse?.onFetchInspectionApiFailed(errorCodes, message)
                }

            }))
    }

    override fun refreshInspection(inspection: ModelInspection) {
        // Reloads the passed object in place from its stored row, discarding unsaved field
        // changes.
        InspectionDao.dao.refresh(inspection)
    }

    override fun parseInspectionDetailsIfNeeded(inspection: ModelInspection) {
        inspection.parseInspectionLocationAndHistoryIfNeeded()
    }

    override fun fetchCurrentPropertyTimeZoneString(propertyId: Int): String {
        return PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)
    }

    override fun submitInspectionToLocalDatabase(inspection: ModelInspection) {
        // Marks the row as under review, dated with the inspection's own inspected-on date;
        // isNativeChange is false here and true in the sync-later path.
        InspectionDao.updateInspectionStatusFor(inspection.inspectionId, InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW,
            inspection.modelAssignedToUser, isNativeChange = false, currentDateAndTime = inspection.inspectedOnDate)
    }

    override fun submitInspectionToOurServer(
        inspection: Inspection,
        onFinishInspectionResponse: NewInspectionOverViewContract.Repository.OnFinishInspectionResponse?, isFromComplete: Boolean,
    ) {
        // The single inspection is wrapped in a one-element list, so the server answer is also
        // read as a list.
        val method = ApiMethod(ApiMethod.Method.SEND_INSPECTIONS_REQUEST, Params(inspections = arrayListOf(inspection)))
        val request = Request(Authentication(), appVersion = null, method = method)
        val requests = buildApiRequests()
        requests.sendInspectionServerRequest(request)
            .enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    response.body()?.response?.result?.let { result ->
                        result.modelInspectionList?.let {
                            // An empty list still counts as success and calls the finish callback
                            // with null, even when the call came from a save.
                            if (it.isNotEmpty()) {
                                val inspectionResult = it[0]

                                // The parsed answer has no links: it keeps the stored row's property, unit and assignee.
                                InspectionDao.fetchInspectionFor(inspectionResult.inspectionId)?.let { inspectionResult.apply { modelProperty = it.modelProperty; modelUnit = it.modelUnit; modelAssignedToUser = it.modelAssignedToUser } }
                                // The stored row is overwritten on the callback's thread, before
                                // the listener is told.
                                InspectionDao.update(inspectionResult)
                                // The same response is routed to finish or save depending on which
                                // action started the call.
                                if (isFromComplete)
                                    onFinishInspectionResponse?.onFinishInspectionApiSuccess(inspectionResult)
                                else
                                    onFinishInspectionResponse?.onSaveInspectionApiSuccess(inspectionResult)
                            } else
                                onFinishInspectionResponse?.onFinishInspectionApiSuccess(null)
                        }
                    }
                    // A null list, including a missing result, is the only case reported as
                    // failure; an empty list was already handled as success.
                    if (response.body()?.response?.result?.modelInspectionList == null)
                        onFinishInspectionResponse?.onFinishInspectionApiFailed(CallBackResponse.ErrorCodes.UNKNOWN, "")
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onFinishInspectionResponse?.onFinishInspectionApiFailed(errorCodes, message)
                }

            }))
    }

    override fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser? {
        return AssignedToUsersDao.fetchAssignedToUserById(getLoggedInCompanyEmployeeId(), propertyId)
    }

    override fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection, isToSave: Boolean) {
        // A save keeps the inspection's current status, converted from its integer id; any other
        // call moves it to under review.
        InspectionDao.updateInspectionStatusFor(inspection.inspectionId,
            if (isToSave) InspectionStatus.fromInt(inspection.inspectionStatusId) else InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW,
            inspection.modelAssignedToUser, isNativeChange = true, currentDateAndTime = inspection.inspectedOnDate)
    }

    override fun sendInspectionProblemAttachments(
        inspectionProblemAttachments: ModelAttachment,
        onInspectionProblemAttachmentsResponse: NewInspectionOverViewContract.Repository.OnInspectionProblemAttachmentsResponse
    ) {
        val inspectionAttachmentRequest =
            getInspectionAttachmentRequest(EFApplication.instance, inspectionProblemAttachments)
        // When no call could be built, nothing is enqueued and the listener is never called.
        if (inspectionAttachmentRequest.first != null) {
            inspectionAttachmentRequest.first?.enqueue(CallBackResponse(object :
                CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Success hands back the second value paired with the request, while failure
                    // passes null in its place, so the listener tells the two outcomes apart by
                    // that argument.
                    onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(
                        inspectionProblemAttachments,
                        inspectionAttachmentRequest.second
                    )
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onInspectionProblemAttachmentsResponse.onInspectionProblemAttachmentsApiSuccessOrFail(
                        inspectionProblemAttachments, null
                    )
                }

            }))
        }
    }

    override fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment) {
        // Writes the attachment as given, for example after the upload listener has updated its
        // fields.
        AttachmentDao.update(inspectionProblemAttachments)
    }

    override fun isMultiPropertyAssigned(): Boolean {
        // A missing preference reads as false, so the user counts as multi-property unless the
        // flag was stored as true.
        return !Prefs.getBoolean("isSinglePropertyAssigned", false)
    }

    override fun fetchAllCurrentResidentsOfUnit(propertyUnitId: Int, propertyId: Int): List<ModelResident> {
        val listUnitResidents: ArrayList<ModelResident> = arrayListOf()
        // Units without a resident are skipped, and a resident linked to several units is added
        // once per unit.
        UnitDao.fetchAllUnitsOf(propertyUnitId, propertyId).forEach { obj ->
            obj.foreignResidentObj?.let {
                listUnitResidents.add(it)
            }
        }
        return listUnitResidents
    }

    // Builds the API client for the configured sub-domain; local (.lcl) hosts use the unsafe client.
    private fun buildApiRequests(): ApiRequests {
        val builder = ApiBuilder()
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloudhost.example") + "/api/em/"
        builder.retrofitBuilder.baseUrl(baseUrl)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // The host check is made on the built URL, so in the example above the host demo.x.lcl
        // ends with .lcl and takes the first branch.
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true)
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        else
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        // A new client and interface proxy are created on every call; nothing is cached between
        // requests.
        return builder.retrofitBuilder.build().create(ApiRequests::class.java)
    }
}
