/*
 * Serves the unit-details screen from local stores and two server calls. The four fetch methods
 * pass DAO lookups straight back to the caller. The two network methods each build a new API
 * client per call, with bearer-auth and user-agent interceptors and a base URL made from two
 * stored preferences, and then report later through a listener or lambda. Toggling a door lock
 * changes the stored status only after the server confirms it, and then saves the changed object
 * through SmartDoorCodeDao.dao.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.SmartDoorCodeDao
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ResidentDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.CustomerProfile
import com.eldevo.facilities.network.response.ServerResponse
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response

class UnitDetailsRepository : UnitDetailsContract.Repository {
    /**
     * The nullable result from the DAO is returned unchanged, so callers must handle a missing
     * work order.
     */
    override fun fetchWorkOrder(maintenanceRequestId: Int): ModelWorkOrder? {
        return WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
    }

    override fun fetchResidentFor(customerId: Int, propertyId: Int): ModelResident? {
        return ResidentDao.fetchResidentFor(customerId, propertyId)
    }

    override fun fetchPropertyTimeZoneFor(propertyId: Int): String {
        return PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)
    }

    /**
     * Door codes are looked up by both the unit space id and the property id, so the same space
     * under another property gives a different list.
     */
    override fun fetchDoorCodesFor(propertyUnitUnitSpaceId: Long, propertyId: Int): List<ModelSmartDoorCode> {
        return SmartDoorCodeDao.fetchDoorCodesFor(propertyUnitUnitSpaceId, propertyId)
    }

    /**
     * Chooses the action from the code's current status, sends it with the device id as the lock
     * id, and inverts the status only when the server answers with a true result.
     */
    override fun lockOrUnlockSmartDoorLock(maintenanceRequestId: Int, modelSmartDoorCode: ModelSmartDoorCode, smartDoorLockListener: UnitDetailsPresenterImpl.SmartDoorLockListener) {
        val retrofit = ApiBuilder()
                .addInterceptor(BearerAuthenticationInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .setBaseUrl("https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example")}/api/em/")
                .build()
                .create(ApiRequests::class.java)

        // A locked door is asked to unlock, any other state is asked to lock
        val status = if(modelSmartDoorCode.status == SmartDoorCodeDao.Status.LOCKED.status)  "unlockDoor" else "lockDoor"

                // The call is enqueued, so this method returns before any listener method runs.
                retrofit.sendWorkOrderServerRequest(Request(
                        auth = Authentication(),
                        method = ApiMethod(ApiMethod.Method.CHANGE_MAINTENANCE_DOOR_LOCK,
                                Params(maintenanceRequestId = maintenanceRequestId,
                                        maintenanceDoorLockId = modelSmartDoorCode.deviceId,
                                        maintenanceDoorLockAction = status)))).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        // If the body, response or result is missing, the request is reported as
                        // failed.
                        response.body()?.response?.result?.let {
                            // The comparison ignores case, so "TRUE" or "True" also count as
                            // success, and any other string goes to onFailed.
                            if (it.status!!.toLowerCase() == "true") {
                                // LOCKED becomes UNLOCKED and any other value becomes LOCKED,
                                // which mirrors the action chosen before the request. The caller's
                                // object is changed in place.
                                modelSmartDoorCode.status = if(modelSmartDoorCode.status == SmartDoorCodeDao.Status.LOCKED.status) SmartDoorCodeDao.Status.UNLOCKED.status else SmartDoorCodeDao.Status.LOCKED.status
                                // Saving after the change keeps the stored row in step with the
                                // object that was just inverted.
                                SmartDoorCodeDao.dao.update(modelSmartDoorCode)
                                // This method is called after both a lock and an unlock succeed,
                                // not only after an unlock.
                                smartDoorLockListener.onSmartDoorUnlock()
                            } else smartDoorLockListener.onFailed()
                        } ?: smartDoorLockListener.onFailed()
                    }

                    // Every error code and message leads to the same onFailed call, and the
                    // details are dropped.
                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        smartDoorLockListener.onFailed()
                    }
                }))

    }

    /**
     * Uses the GET_MAINTENANCE_ATTACHMENTS method for this property and customer, and passes the
     * lambda exactly one profile or null.
     */
    override fun loadCustomerProfileImage(customerId: Int, propertyId: Int, onProfileInspectionCallback: (CustomerProfile?) -> Unit) {
        ApiBuilder()
                .addInterceptor(BearerAuthenticationInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .setBaseUrl("https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example")}/api/em/")
                .build()
                .create(ApiRequests::class.java)
                .sendWorkOrderServerRequest(Request(auth = Authentication(),
                        method = ApiMethod(method = ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS,
                                params = Params(propertyId = propertyId, customerId = customerId)))).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        // A missing or empty profile list reports null, and extra profiles after
                        // the first are ignored.
                        response.body()?.response?.result?.customerProfiles?.let {
                            if (it.isNotEmpty())
                                onProfileInspectionCallback(it.first())
                            else
                                onProfileInspectionCallback(null)
                        } ?: onProfileInspectionCallback(null)
                    }

                    // A failed request also gives null, so the caller cannot tell a failure apart
                    // from a customer who has no profile.
                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        onProfileInspectionCallback(null)
                    }
                }))
    }
}
