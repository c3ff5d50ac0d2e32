/*
 * Builds the request for an inspection signature and sends it through
 * ApiRequests.getMaintenanceAttachments, returning that call's response to the caller.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository

import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import javax.inject.Inject

class RemoteRepository @Inject constructor(private val efAPI: ApiRequests) {

    suspend fun fetchSignature(signatureId: Int, propertyId: Int) = efAPI.getMaintenanceAttachments(prepareFetchSignatureRequest(signatureId, propertyId))

    /**
     * The request pairs a default Authentication with the GET_MAINTENANCE_ATTACHMENTS method, and
     * Params carries both the property id and the signature id.
     */
    private fun prepareFetchSignatureRequest(signatureId: Int, propertyId: Int): Request = Request(
        Authentication(),
        method = ApiMethod(
            ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS,
            Params(propertyId = propertyId, inspectionSignatureId = signatureId)
        )
    )
}
