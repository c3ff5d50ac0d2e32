/*
 * Adds, edits and deletes labor entries for a maintenance request, choosing between a server call
 * and local database writes based on connectivity. When online, each write wraps the property id,
 * the maintenance request id and a labor payload in a single work-order request, sends it
 * asynchronously, and passes the server's message to the onResponse callback. When offline, it
 * writes the change through LaborDao, flags the parent work order as having native changes, and
 * reports success with an empty message. The other methods read labor, permission and
 * property-preference data directly from the local DAOs.
 */
package com.eldevo.facilities.screens.labor

import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.models.workorder.maintenancerequests.LaborDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.ApiMethod.Method
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.NetworkHelper
import com.eldevo.facilities.utils.getLoggedInUserId
import java.sql.SQLException
import javax.inject.Inject
import retrofit2.Response
import retrofit2.Retrofit

class LaborRepository @Inject constructor(private val networkHelper: NetworkHelper) {
    companion object {
        /**
         * isLaborTime12Hr returns true only for this stored value; any other value, or a missing
         * preference, gives false.
         */
        const val TIME_START_END = "Start/End"
        const val TIME_TOTAL = "total time"
    }

    /**
     * Online, the local row is removed only after the server accepts the delete; offline, the row
     * is marked deleted instead of removed.
     */
    fun deleteLabor(labor: Labor, propertyId: Int, onResponse: (message: String?, success: Boolean) -> Unit) {
        if (networkHelper.isNetworkConnected()) {
            val apiBuilder = ApiBuilder().prepareBuilder()

            val retrofit: Retrofit = apiBuilder.retrofitBuilder.build()
            val requests: ApiRequests = retrofit.create(ApiRequests::class.java)
            val requestParam = Authentication()

            // The request carries exactly one WorkOrder, and its labor list holds the delete
            // payload built by the labor itself.
            val modelRequest = Request(
                    requestParam, method = ApiMethod(
                    Method.SEND_WORK_ORDER_REQUEST, Params(
                    workOrders = arrayListOf(
                    WorkOrder().apply {
                        this.propertyId = propertyId
                        maintenanceRequestId = labor.maintenanceRequestId
                        maintenanceRequestLabors = labor.requestDeleteLabor()
                    })
            )
            )
            )

            val sendPhotoCall = requests.sendWorkOrderServerRequest(modelRequest)

            sendPhotoCall.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                @Throws(SQLException::class)
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Runs before the callback, so callers see the local row already gone; a null
                    // laborId throws here and onResponse is never called.
                    deleteLabor(labor.laborId!!)
                    // The body is forced non-null, so a successful response without a body throws
                    // instead of reporting.
                    onResponse.invoke(response.body()!!.response.result.message, true)
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onResponse.invoke(message, false)
                }
            }))
        } else {
            // The row stays in the database with a deleted mark, so it can still be picked up
            // later.
            LaborDao.markLaborDeleted(labor)
            // The work order is flagged only when isRemote is set; otherwise only the labor row is
            // marked.
            if (labor.isRemote) {
                labor.maintenanceRequestId?.run {
                    WorkOrderDao.markWorkOrderAsNativeChanges(this)
                }
            }
            // Offline changes always report success with an empty message, so callers cannot tell
            // them apart from server results by the flag.
            onResponse.invoke("", true)
        }
    }

    /**
     * isEdit is passed to requestAddEditLabor, which chooses between add and edit payloads.
     */
    fun sendLabor(
            labor: Labor,
            propertyId: Int,
            isEdit: Boolean,
            onResponse: (message: String?, success: Boolean) -> Unit
    ) {
        if (networkHelper.isNetworkConnected()) {
            val apiBuilder = ApiBuilder().prepareBuilder()

            val retrofit: Retrofit = apiBuilder.retrofitBuilder.build()
            val requests: ApiRequests = retrofit.create(ApiRequests::class.java)
            val requestParam = Authentication()

            val modelRequest = Request(
                    requestParam, method = ApiMethod(
                    Method.SEND_WORK_ORDER_REQUEST, Params(
                    workOrders = arrayListOf(
                    WorkOrder().apply {
                        this.propertyId = propertyId
                        maintenanceRequestId = labor.maintenanceRequestId
                        maintenanceRequestLabors = labor.requestAddEditLabor(isEdit)
                    }
            )
            )
            )
            )

            val sendPhotoCall = requests.sendWorkOrderServerRequest(modelRequest)

            sendPhotoCall.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {

                    // Work orders returned by the server are upserted with the current time in
                    // seconds, for example 1700000000123 ms stored as 1700000000; a null list is
                    // passed through unchanged.
                    WorkOrderDao.insertOrUpdateAllWorkOrders(
                            response.body()?.response?.result?.modelWorkOrderList,
                            System.currentTimeMillis() / 1000
                    )

                    onResponse.invoke(response.body()!!.response.result.message, true)
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onResponse.invoke(message, false)
                }
            }))
        } else {
            // Unlike the offline delete, the work order is flagged whenever maintenanceRequestId
            // is non-null, regardless of isRemote.
            labor.isNativeChange = true
            LaborDao.insertOrUpdateAllLabors(arrayListOf(labor), true)
            labor.maintenanceRequestId?.run {
                WorkOrderDao.markWorkOrderAsNativeChanges(this)
            }
            onResponse.invoke("", true)
        }
    }

    fun loadLabors(maintenanceRequestId: Int): List<Labor> {
        return LaborDao.fetchAllLaborForWorkOrder(maintenanceRequestId)
    }

    @Throws(SQLException::class)
    fun deleteLabor(laborId: Int) {
        LaborDao.deleteSingleLabor(laborId)
    }

    fun isPermissionOfLogOvertimeOrHoliday(): Boolean {
        // Only a stored value of exactly 1 grants the permission; null or any other number returns
        // false.
        val permission = UserPermissionDao.fetchPermissionValueByNameForUser("log_overtime_holiday_labor", getLoggedInUserId())
        return permission == 1
    }

    fun isLaborTime12Hr(propertyId: Int): Boolean {
        val labourTimeIn = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.MAINTENANCE_LABOR_TIME, propertyId)
        return labourTimeIn?.value == TIME_START_END
    }
}
