/*
 * Handles the pick-list response for the current property: records its last sync time, stores the
 * response in ApiResponseHolder and marks PICK_LIST as SUCCESS. The shared parse of pick-list and
 * resident/unit data starts only once the residents-and-units call has also succeeded.
 * ResidentAndUnitsApiCallCallback makes the mirror check, so whichever of the two succeeds second
 * starts the parse. Failures are passed to onFailOfApiCall.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.currentLoadingProperty
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.isResidentAndUnitsApiCallGotSuccess
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.onFailOfApiCall
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.parsePickListAndResidentAndUnitsData
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.updateApiStatusOfApiName
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.response.ServerResponse
import retrofit2.Response
import java.sql.SQLException

class PickListApiCallCallback : CallBackResponse.CallBack {

    @Throws(SQLException::class)
    override fun onSuccess(response: Response<ServerResponse>) {
        PropertySyncDao.updateLastSyncOnOfApiNameAndProperty(ApiName.PICK_LIST, currentLoadingProperty, response)
        ApiResponseHolder.addPickLists(response)
        updateApiStatusOfApiName(ApiName.PICK_LIST, ApiStatus.SUCCESS)
        // If residents and units have not succeeded yet, nothing more happens here and the parse
        // is left to that callback.
        if (isResidentAndUnitsApiCallGotSuccess()) {
            parsePickListAndResidentAndUnitsData()
        }
    }

    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
        onFailOfApiCall(errorCodes, message)
    }
}
