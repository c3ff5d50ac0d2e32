/*
 * Runs as a WorkManager worker that uploads natively edited inspections one at a time, and after
 * each one uploads its pending problem attachments one at a time. Each step is an asynchronous
 * Retrofit callback that calls back into the next step until the queue is empty. doWork loads the
 * queue, starts the chain and then blocks on a one-shot latch that finishSync releases with the
 * retry decision. The two lists are the shared state: the head element is sent and removed when
 * done, and the next step reads the list again. Losing the connection clears both lists and asks
 * WorkManager to retry.
 */
package com.eldevo.facilities.commonapis.backgroundsync

import android.content.Context
import android.net.Uri

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.deleteImageFromDevice
import com.eldevo.facilities.utils.getInspectionAttachmentRequest
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.isUnderReviewInspection
import com.eldevo.facilities.utils.toInspection
import com.pixplicity.easyprefs.library.Prefs

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.CountDownLatch

class InspectionBackgroundSync(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * Queue of inspections still to upload; index 0 is the one in flight and is removed only after
     * all its attachments are handled.
     */
    private var inspectionRequests: ArrayList<ModelInspection> = ArrayList()
    /**
     * Attachments of the current inspection still to upload, rebuilt for each inspection and
     * consumed from the front.
     */
    private var inspectionProblemsAttachments: ArrayList<ModelAttachment> = ArrayList()
    /**
     * Has a count of one, so the single countDown in finishSync releases doWork.
     */
    private val syncFinished = CountDownLatch(1)
    /**
     * Written by finishSync and read by doWork after the latch opens.
     */
    private var needsRetry = false

    override fun doWork(): Result {
        inspectionRequests = InspectionDao.fetchNativelyUpdatedInspectionsFor(true)
        sendInspection()
        // Without this wait doWork would return while requests were still queued, and WorkManager
        // would end the work before the uploads finish.
        syncFinished.await()

        return if (needsRetry) Result.retry() else Result.success()
    }

    private fun sendInspection() {
        // Set again on every pass, so the total shrinks as inspections are removed; three queued
        // inspections give 3, then 2, 1 and 0. addObserver reads this value for new observers.
        WorkOrderBackgroundSync.totalItemsToSync = inspectionRequests.size

        if (context.checkInternetConnection()) {
            if (inspectionRequests.isNotEmpty()) {
                // Only the head is sent; its completion chain calls sendInspection again, so
                // uploads never overlap.
                sendInspectionRequest(inspectionRequests[0])
            } else {
                // Queue is empty: observers are told, property data loading is started, the status
                // becomes COMPLETED and the worker succeeds.
                BackgroundSync.notifyOnAllSyncComplete()
                SinglePropertyLoadApi.callInitialOrDifferentialBasedOnRemainingPropertySync()
                WorkOrderBackgroundSync.backgroundSyncStatus = BackgroundSyncStatus.COMPLETED
                finishSync(retry = false)
            }
        } else {
            // Offline: the queue is dropped and a retry is asked for; the next run rebuilds it
            // from the DAO in doWork.
            inspectionRequests.clear()
            finishSync(retry = true)
        }
    }

    private fun sendInspectionRequest(modelInspection: ModelInspection) {
        // Throws if the inspection has no property, because the property id is needed to look up
        // the logged-in employee's assignment.
        val modelAssignedToUser = AssignedToUsersDao.fetchAssignedToUserById(
            getLoggedInCompanyEmployeeId(),
            modelInspection.modelProperty?.propertyId ?: throw NullPointerException()
        )

        // Keeps the current assignee unless none is set or the inspection is under review; in
        // those cases the logged-in employee's assignment is used instead.
        modelInspection.modelAssignedToUser = when {
            modelInspection.modelAssignedToUser == null -> modelAssignedToUser
            isUnderReviewInspection(modelInspection.inspectionStatusId) -> modelAssignedToUser
            else -> modelInspection.modelAssignedToUser
        }

        val inspection = modelInspection.toInspection(
            excludeNonNativeAndNonEditableFields = true
        )
        // Each request carries exactly one inspection, which matches the one-at-a-time queue.
        val request =
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
                    Params(inspections = arrayListOf(inspection))
                )
            )
        val apiBuilder = ApiBuilder()
        // Interceptors go on the builder before httpClientBuilder.build() runs below, so the
        // client built there carries them.
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // local environments use a client without certificate checks
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiService = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        // The result arrives asynchronously, and this method returns before it does.
        apiService.sendInspectionServerRequest(request).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                sendInspectionProblemsAttachments(modelInspection)
                // Runs after sendInspectionProblemsAttachments returns. When there are no
                // attachments, that call may already have sent the next inspection.
                logCompleteInspection(modelInspection.inspectionId)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                // Any other error is final for this inspection: it still goes on to attachments
                // and is later stored with isNativeChange false. Maintenance or no network ends
                // the run with a retry.
                if (errorCodes != CallBackResponse.ErrorCodes.SCHEDULED_MAINTENANCE &&
                    errorCodes != CallBackResponse.ErrorCodes.NETWORK_NOT_AVAILABLE
                )
                    sendInspectionProblemsAttachments(modelInspection)
                else
                    finishSync(retry = true)
            }

        }))
    }

    private fun sendInspectionProblemsAttachments(inspection: ModelInspection) {
        // Cleared first because the list is shared by all inspections in the run.
        inspectionProblemsAttachments.clear()

        val inspectionLocations = inspection.foreignCollectionInspectionLocationList

        inspectionLocations?.let { locations ->
            locations.forEach { location ->
                location.foreignCollectionInspectionProblemList?.let {
                    it.forEach { problem ->
                        problem.foreignCollectionAttachment?.let {
                            val attachments: MutableCollection<ModelAttachment> = it
                            // Only attachments that were changed locally, are not deleted and are
                            // not yet uploaded qualify. A null location, problem or attachment
                            // collection is skipped.
                            attachments.filter { attachment -> attachment.isNativeChange && !attachment.isDeleted && !attachment.hasImageUploaded }
                                .forEach { attachment ->
                                    inspectionProblemsAttachments.add(
                                        attachment
                                    )
                                }
                        }
                    }
                }
            }
        }
        sendSingleAttachmentSerially(inspection)
    }

    private fun sendSingleAttachmentSerially(inspection: ModelInspection) {
        // Connectivity is checked again before every attachment, because the chain can run long
        // after the run started.
        if (context.checkInternetConnection()) {
            if (inspectionProblemsAttachments.isNotEmpty()) {
                val modelAttachment = inspectionProblemsAttachments[0]
                // The first value is the call to enqueue and the second is the local image path.
                val pairOfCallResponseAndImageAbsolutePath =
                    getInspectionAttachmentRequest(context, modelAttachment)
                pairOfCallResponseAndImageAbsolutePath.first?.enqueue(
                    CallBackResponse(object : CallBackResponse.CallBack {
                        override fun onSuccess(response: Response<ServerResponse>) {
                            // The uploaded image file is deleted from the device; a missing path
                            // throws.
                            deleteImageFromDevice(
                                context,
                                pairOfCallResponseAndImageAbsolutePath.second
                                    ?: throw NullPointerException()
                            )
                            removeAttachmentAndSendNextAttachment(modelAttachment, inspection)

                        }

                        override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                            if (errorCodes != CallBackResponse.ErrorCodes.SCHEDULED_MAINTENANCE &&
                                errorCodes != CallBackResponse.ErrorCodes.NETWORK_NOT_AVAILABLE
                            )
                                // As with inspections, an error other than maintenance or no
                                // network still marks the attachment uploaded, so it is not sent
                                // again.
                                removeAttachmentAndSendNextAttachment(modelAttachment, inspection)
                            else
                                finishSync(retry = true)
                        }

                    })
                ) ?: run {
                    // No call could be built, so the attachment leaves the list without a DAO
                    // update and the next one is tried.
                    inspectionProblemsAttachments.remove(modelAttachment)
                    sendSingleAttachmentSerially(inspection)
                }
            } else {
                // no attachments
                updateInspectionStatus(inspection.inspectionId, inspection.inspectedOnDate)
                inspectionRequests.remove(inspection)
                BackgroundSync.notifyOnOneSyncCompleteCount()
                sendInspection()
            }
        }
        else {
            // Offline partway through: both lists are dropped and a retry is asked for.
            // Attachments already uploaded were stored with hasImageUploaded set, so the filter
            // skips them next time.
            inspectionRequests.clear()
            inspectionProblemsAttachments.clear()
            finishSync(retry = true)
        }

    }

    private fun removeAttachmentAndSendNextAttachment(
        modelAttachment: ModelAttachment,
        inspection: ModelInspection
    ) {
        // The flags are stored before removal, so a later run's filter in
        // sendInspectionProblemsAttachments leaves this attachment out.
        modelAttachment.run {
            isNativeChange = false
            hasImageUploaded = true
            AttachmentDao.update(modelAttachment)
        }
        inspectionProblemsAttachments.remove(modelAttachment)
        // Continues with the new head; three attachments give three callbacks, and each starts the
        // next send.
        sendSingleAttachmentSerially(inspection)
    }


    private fun updateInspectionStatus(
        inspectionId: Int,
        inspectedOn: Long
    ) {
        // Reloads the inspection, so the review check uses the stored status id, not the copy held
        // in memory.
        val modelInspection = InspectionDao.fetchInspectionFor(inspectionId)

        // If the inspection is gone from the database, nothing is updated, but the queue still
        // moves on.
        if (modelInspection != null) {
            // Under-review inspections are set to STATUS_INSPECTION_UNDER_REVIEW. Others are
            // updated with no status argument, only the cleared native flag and the inspected
            // date.
            if (isUnderReviewInspection(modelInspection.inspectionStatusId)) {
                InspectionDao.updateInspectionStatusFor(
                    inspectionId = inspectionId,
                    inspectionStatus = InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW,
                    isNativeChange = false,
                    currentDateAndTime = inspectedOn
                )
            } else {
                InspectionDao.updateInspectionStatusFor(
                    inspectionId = inspectionId,
                    isNativeChange = false,
                    currentDateAndTime = inspectedOn
                )
            }
        }
    }

    /**
     * Ends the run by recording the retry choice and opening the latch; after the first countDown,
     * later calls leave it open.
     */
    private fun finishSync(retry: Boolean) {
        needsRetry = retry
        // A retry means offline or maintenance: this run ends here, so the sync is not running.
        if (retry) WorkOrderBackgroundSync.backgroundSyncStatus = BackgroundSyncStatus.IDLE
        syncFinished.countDown()
    }

    /**
     * Records an analytics event for an offline-edited inspection; it is called only after the
     * server accepts the inspection.
     */
    fun logCompleteInspection(inspectionId: Int) {
        AnalyticsUtils.addAnalyticsEvent(
            eventName = EFEventName.Offline_Inspection_Edited.event,
            parameter = AnalyticsUtils.logInspectionEventParams(
                categoryType = EFEventCategories.OFFLINE.category,
                description = EFEventActions.Offline_Inspection_Modification.action,
                inspectionId = inspectionId
            )
        )
    }

}
