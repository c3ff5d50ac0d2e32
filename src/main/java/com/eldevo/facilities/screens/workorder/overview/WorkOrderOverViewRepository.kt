/*
 * Acts as the work-order overview screen's data layer: local reads and writes go straight to DAO
 * objects, and server calls go through a Retrofit ApiRequests client whose base URL is built from
 * stored preferences. Server calls are enqueued asynchronously, and their results come back
 * through listener interfaces declared on WorkOrderOverViewPresenterImpl. A detail fetch first
 * replaces the work order's local notes, attachments, histories and materials with server data,
 * and may then chain a door-code fetch before reporting success. Every request is stored in one
 * shared field, so clearApiCallsIfInProgress cancels only the most recently stored call.
 */
package com.eldevo.facilities.screens.workorder.overview

import android.net.Uri
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.boolToInt
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.CompanyPreferencesDao
import com.eldevo.facilities.models.HistoryDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelCompanyPreferences
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.SmartDoorCodeDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.materials.MaterialsDao
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderExpenseHistory
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.CallBackResponse.CallBack
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.ExpenseHistory
import com.eldevo.facilities.network.request.Note
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.getLoggedInUserId
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.sql.SQLException

class WorkOrderOverViewRepository : WorkOrderOverViewContract.Repository {

	/**
	 * Holds the latest enqueued server call; each request method overwrites it and its callbacks
	 * reset it to null, so only one call at a time can be cancelled.
	 */
	private var currentApiRequestCall: Call<ServerResponse>? = null

	/**
	 * Built once in init and reused by getWorkOrderDetails and updateWorkOrderViaAPI;
	 * deleteSubTask and getSmartDoorCodesFor build their own client the same way instead.
	 */
	private var apiWorkOrderListCall: ApiRequests?

	init {
		// Both interceptors are added to the client builder before it is built, so every request
		// made by this client carries them.
		val apiBuilder = ApiBuilder()
		apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
		apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

		val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") +
				"." + Prefs.getString("KEY_CLOUD_DOMAIN",
				"eldevo.com") + "/api/em/"

		apiBuilder.retrofitBuilder.baseUrl(url)
		apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

		// Hosts ending in ".lcl" get the builder's unsafeOkHttpClient, which does not include the
		// interceptors added above; every other host gets a client built from httpClientBuilder
		// with both interceptors.
		if (Uri.parse(url).host?.endsWith(".lcl") == true) {
			apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
		} else {
			apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
		}


		apiWorkOrderListCall = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

	}

	override fun updateWorkOrder(modelWorkOrder: ModelWorkOrder) {
		WorkOrderDao.update(modelWorkOrder)
	}


	override fun insertOrUpdateAttachments(attachmentList: ArrayList<ModelAttachment>, modelWorkOrder: ModelWorkOrder) {
		AttachmentDao.insertOrUpdateAllAttachments(attachmentList, modelWorkOrder, null)
	}


	override fun insertOrUpdateHistory(historyList: ArrayList<ModelHistory>, modelWorkOrder: ModelWorkOrder) {
		HistoryDao.insertOrUpdateAllHistories(historyList, modelWorkOrder = modelWorkOrder)
	}


	override fun fetchWorkOrder(maintenanceRequestId: Int): ModelWorkOrder? {
		return WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)

	}

	override fun fetchPropertyTimeZoneFor(propertyId: Int): String {
		return PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)
	}

	override fun storeStartLabourTimeFor(modelWorkOrder: ModelWorkOrder) {
		WorkOrderExpenseHistoryDao.storeStartLabourTimeFor(modelWorkOrder)
	}

	/**
	 * Returns the stored last-sync time for the property's work-order data, or 0 when no sync
	 * record exists, so the server receives 0 in that case.
	 */
	private fun getLastSyncOf(propertyId: Int): Long {
		return PropertySyncDao.fetchPropertySyncDataFor(propertyId, ApiName.WORK_ORDERS)?.lastSyncOn
				?: 0L
	}

	/*
	 	Fetch Work Order Details from Server and update Database
	*/
	override fun getWorkOrderDetails(modelWorkOrder: ModelWorkOrder,
	                                 getWorkOrderListener: WorkOrderOverViewPresenterImpl.GetWorkOrderListener,
	                                 isForReadOnlyMode: Boolean) {

		// Without a property there is nothing to send, so the method returns without calling the
		// listener at all.
		val modelProperty = modelWorkOrder.modelProperty ?: return

		val authentication = Authentication()

		// The request asks for this single maintenance request within its property, passing the
		// last sync time and asking for current user details.
		val modelParams = Params(
				maintenanceRequestIds = modelWorkOrder.maintenanceRequestId,
				lastSyncOn = getLastSyncOf(modelProperty.propertyId),
				currentUserDetails = true,
				propertyIds = intArrayOf(modelProperty.propertyId)
		)

		val modelApiMethod = ApiMethod(ApiMethod.Method.GET_WORK_ORDERS, modelParams, "r2")

		val request = Request(authentication, method = modelApiMethod)

		currentApiRequestCall = apiWorkOrderListCall?.sendWorkOrderServerRequest(request)

		currentApiRequestCall?.enqueue(CallBackResponse(object : CallBack {
			@Throws(SQLException::class)
			override fun onSuccess(response: Response<ServerResponse>) {

				// The result may be null when the body or its nested response is missing; the
				// deletes below still run in that case.
				val serverResponse = response.body()?.response?.result


				// Child records for this work order are cleared before the insert, so items
				// removed on the server do not stay in the local database.
				WorkOrderNoteDao.deleteWorkOrderNotes(modelWorkOrder.maintenanceRequestId)
				AttachmentDao.deleteWorkOrderAttachmentsFor(modelWorkOrder.maintenanceRequestId)
				HistoryDao.deleteSingleWorkOrderHistories(modelWorkOrder.maintenanceRequestId)
				MaterialsDao.deleteMaterialsFor(modelWorkOrder.maintenanceRequestId)

				// The sync time is passed in whole seconds; for example 5,250 ms of epoch time
				// becomes 5.
				WorkOrderDao.insertOrUpdateAllWorkOrders(serverResponse?.modelWorkOrderList, System.currentTimeMillis() / 1000)

				// The catalog setting is saved as a company preference for the logged-in user only
				// when the server sends a value; its stored text is the result of boolToInt.
				serverResponse?.useItemCatalog?.also {
					val preferences = ModelCompanyPreferences()
					preferences.userId = getLoggedInUserId()
					preferences.preference = "USE_ITEM_CATALOG"
					preferences.value = it.boolToInt().toString()

					CompanyPreferencesDao.insertOrUpdateAllCompanyPreferences(listOf(preferences))
				}

				// Door codes are fetched only for unit work orders opened for editing; in that
				// case the door-code request reports to the listener instead of this callback.
				if (modelWorkOrder.isForUnit && !isForReadOnlyMode) {
					getSmartDoorCodesFor(modelWorkOrder, getWorkOrderListener)
				} else {
					getWorkOrderListener.onGetWorkOrderSuccess()
				}

				currentApiRequestCall = null

			}

			// Any failure of the detail request reaches the listener as a plain failure, and the
			// error code and message are not passed on.
			override fun onFail(errorCodes: ErrorCodes, message: String?) {
				getWorkOrderListener.onGetWorkOrderFail()
				currentApiRequestCall = null
			}
		}))


    }

	override fun updateLaborEndTime(currentTime: Long, maintenanceRequestId: Int, isNativeUpdate: Boolean): ModelWorkOrderExpenseHistory? {
		return WorkOrderExpenseHistoryDao.storeEndLabourTimeFor(currentTime, maintenanceRequestId, isNativeUpdate)
	}

	override fun fetchAlreadyRunningExpenseHistoryFor(maintenanceRequestId: Int): ModelWorkOrderExpenseHistory? {
		return WorkOrderExpenseHistoryDao.fetchTimerRunningExpenseHistoryFor(maintenanceRequestId)
	}

	/*
     Update Work Order on Server
    */
    override fun updateWorkOrderViaAPI(modelWorkOrder: ModelWorkOrder,
                                       companyStatusId: Int?,
                                       modelExpenseHistory: ModelWorkOrderExpenseHistory?,
                                       updateStatusListener: WorkOrderOverViewPresenterImpl.UpdateStatusAPIListener,
                                       modelAssignedToUser: ModelAssignedToUser?,
                                       modelClosingNote: ModelWorkOrderNote?,
                                       isFromBulkCompleteSubtasks: Boolean?,
									   priority: Int?) {

        // These stay null unless the matching optional input is supplied, so only the parts that
        // are present go into the request.
        var expenseHistoryArray: ArrayList<ExpenseHistory>? = null
		var modelNoteArray: ArrayList<Note>? = null
		var modelRequest: Call<ServerResponse>? = null

		// Labor times are copied from the local expense history into one entry, together with its
		// creation time, labor date and property.
		if(modelExpenseHistory != null){

			val expenseHistory = ExpenseHistory(laborStartTime = modelExpenseHistory.labourStartTimeStamp,
					laborEndTime = modelExpenseHistory.laborEndTimeStamp,
					createdOn = modelExpenseHistory.createdOn,
					laborDate = modelExpenseHistory.labourDate,
					propertyId = modelExpenseHistory.modelProperty?.propertyId)

			expenseHistoryArray = arrayListOf(expenseHistory)
		}


		// A closing note is sent only when its text is non-empty; a null or empty note leaves
		// notes null.
		if(modelClosingNote != null && modelClosingNote.note?.isNotEmpty() == true){

			val note = Note(note = modelClosingNote.note,
					isVisibleToResident = modelClosingNote.isVisibleToResident,
					isClosingNote = modelClosingNote.isClosingNote)

			modelNoteArray = arrayListOf(note)
		}


        // When the work order has no property, no request is made and no listener is called.
        modelWorkOrder.modelProperty?.let {

            val authentication = Authentication()

            // Status, assignee, priority and the bulk-subtask flag are passed through as given,
            // null or not, alongside the built expense and note lists.
            val modelWorkOrderRequest = WorkOrder(maintenanceRequestId = modelWorkOrder.maintenanceRequestId,
                    propertyId = it.propertyId,
                    companyStatusId = companyStatusId,
					expenseHistory = expenseHistoryArray,
                    assignedToUserId = modelAssignedToUser?.assignedToUserId,
					notes = modelNoteArray,
					priority = priority,
                    isFromBulkCompleteSubtasks = isFromBulkCompleteSubtasks)

            val modelParams = Params(workOrders = arrayListOf(modelWorkOrderRequest))


            val modelApiMethod = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, modelParams)

            val request = Request(authentication, method = modelApiMethod)

            modelRequest = apiWorkOrderListCall?.sendWorkOrderServerRequest(request)

	        currentApiRequestCall = modelRequest

	        currentApiRequestCall?.enqueue(CallBackResponse(object : CallBack {
		        override fun onSuccess(response: Response<ServerResponse>) {
				    // A positive priority marks this as a priority update; for example priority 3
				    // reports onUpdatePrioritySuccess, while null or 0 reports
				    // onUpdateStatusSuccess.
				    if(priority != null && priority > 0) {
					    updateStatusListener.onUpdatePrioritySuccess()
				    }else {
					    updateStatusListener.onUpdateStatusSuccess()
				    }
				    currentApiRequestCall = null
		        }

		        override fun onFail(errorCodes: ErrorCodes, message: String?) {
			        // This error code is turned into a local resource string about closing
			        // subtasks; every other failure passes the server message, or an empty string
			        // when there is none.
			        if (errorCodes == ErrorCodes.NO_ACCESS_TO_CLOSE_SUB_TASK) {
				        updateStatusListener.onUpdateStatusFail(
						        errorMessage = getTextFromResourceId(R.string.sub_tasks_should_be_close_message))
			        } else {
				        updateStatusListener.onUpdateStatusFail(errorMessage = message ?: "")
			        }

			        currentApiRequestCall = null
		        }

	        }))
        }
    }

	/**
	 * Reloads the entity's fields from the database through the underlying DAO, discarding unsaved
	 * in-memory changes.
	 */
	override fun refreshWorkOrder(modelWorkOrder: ModelWorkOrder) {
		WorkOrderDao.dao.refresh(modelWorkOrder)
	}

	override fun fetchOpenAndSuspendedSubTaskFor(maintenanceRequestId: Int): Int {
		return WorkOrderDao.fetchOpenAndSuspendedNativeSubTaskListFor(maintenanceRequestId)
	}

    override fun insertOrUpdateNotes(noteList: java.util.ArrayList<ModelWorkOrderNote>) {
        WorkOrderNoteDao.insertOrUpdateAllNotes(noteList)
    }

    override fun insertOrUpdateMaterials(materials: java.util.ArrayList<ModelWorkOrdersMaterial>, workOrder: ModelWorkOrder?) {
        MaterialsDao.insertOrUpdateAllMaterials(materials, workOrder)
    }

    /**
     * Deletion is sent to the server as a work-order update with needsDelete set; the local row is
     * removed separately through deleteSubTaskInDatabase.
     */
    override fun deleteSubTask(modelWorkOrder: ModelWorkOrder, deleteSubTaskListener: WorkOrderOverViewPresenterImpl.DeleteSubTaskListener) {

		val apiBuilder = ApiBuilder()
	    apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
	    apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

	    val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") +
			    "." + Prefs.getString("KEY_CLOUD_DOMAIN",
			    "eldevo.com") + "/api/em/"

	    apiBuilder.retrofitBuilder.baseUrl(url)
	    apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

	    if (Uri.parse(url).host?.endsWith(".lcl") == true) {
		    apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
	    } else {
		    apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
	    }

	    val apiWorkOrderListCall = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

	    val authentication = Authentication()

	    // The property id is null when the work order has no property, and the request is still
	    // sent.
	    val modelWorkOrderRequest = WorkOrder(maintenanceRequestId = modelWorkOrder.maintenanceRequestId,
			    propertyId = modelWorkOrder.modelProperty?.propertyId, needsDelete = true)

	    val modelParams = Params(workOrders = arrayListOf(modelWorkOrderRequest))


	    val modelApiMethod = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, modelParams)

	    val request = Request(authentication, method = modelApiMethod)

	    val modelRequest = apiWorkOrderListCall.sendWorkOrderServerRequest(request)

	    currentApiRequestCall = modelRequest

	    currentApiRequestCall?.enqueue(CallBackResponse(object : CallBack {
		    override fun onSuccess(response: Response<ServerResponse>) {
			    // Success and failure both reset the shared call field; the failure passes the
			    // server message, which may be null.
			    deleteSubTaskListener.onDeleteSubTaskSuccess()
			    currentApiRequestCall = null
		    }

		    override fun onFail(errorCodes: ErrorCodes, message: String?) {

			    deleteSubTaskListener.onDeleteSubTaskFailed(message)
			    currentApiRequestCall = null
		    }

	    }))


    }

    override fun deleteSubTaskInDatabase(modelWorkOrder: ModelWorkOrder) {
        WorkOrderDao.delete(modelWorkOrder)
    }

    override fun updateSubTaskInDatabase(modelWorkOrder: ModelWorkOrder) {
		WorkOrderDao.update(modelWorkOrder)
    }

	override fun isDeletePermissionAvailable(): Boolean {
        // Each permission check counts as granted only when the stored value equals 1; any other
        // value counts as not granted.
        return UserPermissionDao.fetchPermissionValueByNameForUser("delete_work_orders_new",
                getLoggedInUserId()) == 1

    }

	override fun updateWorkOrderNote(modelNote: ModelWorkOrderNote) {
		WorkOrderNoteDao.dao.createOrUpdate(modelNote)
	}

	override fun fetchAllOpenOrSuspendedSubTaskFor(parentMaintenanceRequestId: Int): List<ModelWorkOrder> {
		return WorkOrderDao.fetchAllSubTaskFor(parentMaintenanceRequestId)
	}

	override fun isUserHavingCloseWorkOrderPermission(): Boolean {
		return UserPermissionDao.fetchPermissionValueByNameForUser("close_work_orders_new",
				getLoggedInUserId()) == 1
	}

	override fun isUserHavingCloseMakeReadyPermission(): Boolean {
		return UserPermissionDao.fetchPermissionValueByNameForUser("close_make_readies",
				getLoggedInUserId()) == 1
	}

	override fun isUserHavingSubTaskReopenPermission(): Boolean {
		return UserPermissionDao.fetchPermissionValueByNameForUser("edit_closed_work_orders_new",
				getLoggedInUserId()) == 1;
	}

	override fun fetchAllSortedAndPublishedStatusCount(propertyId: Int): Long {
		return WorkOrderStatusDao.fetchAllSortedAndPublishedStatusCount(propertyId)

	}

	override fun fetchAllPublishedStatusWithoutCancelAndCompletedCount(propertyId: Int): Long {
		return WorkOrderStatusDao.fetchAllPublishedStatusWithoutCancelAndCompletedCount(propertyId)

	}

	/**
	 * Cancels only the call currently held in currentApiRequestCall; earlier calls that were
	 * replaced are not tracked here.
	 */
	override fun clearApiCallsIfInProgress() {
		currentApiRequestCall?.cancel()
	}

	/*
	    Fetch Smart Door codes from Server and update Database
	*/
	private fun getSmartDoorCodesFor(modelWorkOrder: ModelWorkOrder,
	                                 getWorkOrderListener: WorkOrderOverViewPresenterImpl.GetWorkOrderListener) {

		// Builds a separate client with the same URL, interceptor and ".lcl" host rules as init.
		val apiBuilder = ApiBuilder()
		apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
		apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

		val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") +
				"." + Prefs.getString("KEY_CLOUD_DOMAIN", "eldevo.com") + "/api/em/"

		apiBuilder.retrofitBuilder.baseUrl(url)
		apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

		if (Uri.parse(url).host?.endsWith(".lcl") == true) {
			apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
		} else {
			apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
		}

		// The door-code request uses the singular maintenanceRequestId parameter, unlike the
		// detail fetch, which uses maintenanceRequestIds.
		val request = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
				.sendWorkOrderServerRequest(Request(Authentication(),
						method = ApiMethod(ApiMethod.Method.GET_MAINTENANCE_DOOR_LOCKS,
								Params(maintenanceRequestId = modelWorkOrder.maintenanceRequestId))))

		// Replacing the shared field lets clearApiCallsIfInProgress cancel this request too.
		currentApiRequestCall = request

		request?.enqueue(
				CallBackResponse(object : CallBack {

					override fun onSuccess(response: Response<ServerResponse>) {
						// Codes are stored only when the response contains them; an empty or
						// missing result stores nothing.
						response.body()?.response?.result?.smartDoorCodes?.also {
							SmartDoorCodeDao.insertDoorCodes(modelWorkOrder, it)

						}
						getWorkOrderListener.onGetWorkOrderSuccess()
					}

					override fun onFail(errorCodes: ErrorCodes, message: String?) {
						// A failed door-code request also reports success, so the listener sees
						// the same outcome whether or not codes arrived.
						getWorkOrderListener.onGetWorkOrderSuccess()
					}
				}))

	}

	override fun deleteAllDoorCodeFor(propertyUnitUnitSpaceId: Long, propertyId: Int) {
		SmartDoorCodeDao.deleteAllDoorCodeFor(propertyUnitUnitSpaceId, propertyId)
	}

	/**
	 * True when at least one subtask of the parent has one of the given status ids; a count of 0
	 * gives false.
	 */
	override fun isWorkOderWithOpenSubTask(parentMaintenanceRequestId: Int, statusIds: List<Int>): Boolean {
		return WorkOrderDao.fetchSubTaskForStatus(parentMaintenanceRequestId, statusIds) > 0
	}

	override fun fetchClosingNoteFor(maintenanceRequestId: Int): ModelWorkOrderNote? {
		return null
	}


}
