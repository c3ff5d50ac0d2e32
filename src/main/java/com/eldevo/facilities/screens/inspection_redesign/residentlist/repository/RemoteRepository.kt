package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository

import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse

import javax.inject.Inject

import retrofit2.Response

/**
 * A network-based repository for getting data from the API.
 */
class RemoteRepository @Inject constructor(private val efAPI: ApiRequests) {

    /**
     * Requests the signature attachment from the server
     *
     * @return a [ServerResponse] for the request
     */
    suspend fun fetchSignature(signatureId: Int, propertyId: Int): Response<ServerResponse> {
        return efAPI.getMaintenanceAttachments(prepareFetchSignatureRequest(signatureId, propertyId))
    }

    /**
     * Prepares a [Request] object to be sent to the server, asking for the attachment
     * of the given signature
     */
    private fun prepareFetchSignatureRequest(signatureId: Int, propertyId: Int): Request {
        val inspectionParams = Params(
            propertyId = propertyId, inspectionSignatureId = signatureId
        )

        val apiMethod = ApiMethod(
            method = ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS, params = inspectionParams
        )

        val request = Request(
            auth = Authentication(),
            method = apiMethod
        )

        return request

    }

    /**
     * Attempts to send an Inspection request object to the server, may result in partial failure
     *
     * @return a [ServerResponse] for the request
     */
    suspend fun submitInspection(inspectionToSend: Inspection): Response<ServerResponse> {
        return efAPI.sendInspectionRequest(prepareSendInspectionRequest(inspectionToSend))
    }

    /**
     * Prepares a [Request] object to be sent to the server, containing the
     * [Inspection] object to submit
     */
    private fun prepareSendInspectionRequest(inspectionToSend: Inspection): Request {
        val inspectionList: MutableList<Inspection> = arrayListOf(inspectionToSend)
        val inspectionParams = Params(
            inspections = inspectionList
        )

        val apiMethod = ApiMethod(
            method = ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
            params = inspectionParams
        )

        val request = Request(
            auth = Authentication(),
            method = apiMethod
        )

        return request

    }


}
