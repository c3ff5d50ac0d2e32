/*
 * Drives the create-work-order screen by owning one draft ModelWorkOrder, set up in init with an
 * app-created flag, a creation time in seconds and a random local id, and by steering the view
 * between the general and problem tabs. The view fills the draft through getWorkOrder, then either
 * sendWorkOrderToServer or saveWorkOrderToDatabase finishes it. Both apply the property's default
 * status and the resident lease rule. The first posts the draft with Retrofit, as multipart when
 * local image files exist, and the second stores it, its entry note and attachments through the
 * DAOs. The in-progress flag is raised by the send and lowered by its callbacks.
 */
package com.eldevo.facilities.screens.createworkorder

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderRequestType
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.deleteImageFileFromLocalDirectory
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.toWorkOrder

import java.io.File
import java.util.Random

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

/**
 * The view is a var, and the callbacks below read it when they fire, so they report to whichever
 * view is set at that moment.
 */
class CreateWorkOrderPresenter(var view: CreateWorkOrderContract.View, private val repository: CreateWorkOrderContract.Repository):
        CreateWorkOrderContract.Presenter {

    /**
     * The single draft shared by every method; the view edits it in place through getWorkOrder, so
     * send and save see the user's input.
     */
    private var newWorkOrder: ModelWorkOrder = ModelWorkOrder()
    /**
     * True from the start of sendWorkOrderToServer until either network callback runs; the two
     * accessors at the end let the view read or change it.
     */
    private var isCreateWorkOrderApiInProgress: Boolean = false

    init {
        newWorkOrder.isCreatedFromApp = true
        // Epoch seconds, so 5,999 ms becomes 5.
        newWorkOrder.createdOn = System.currentTimeMillis() / 1000
        // nextInt(100000) returns 0 to 99999, so the local id is 1 to 100000: 0 gives 1 and 99999
        // gives 100000. It is later sent as the request id and used as the fallback id in the
        // success message.
        newWorkOrder.maintenanceRequestId = Random().nextInt(100000) + 1
        newWorkOrder.requestTypeId = WorkOrderRequestType.SERVICE_REQUEST.id
        // The screen opens on the general tab with Next shown and the create button hidden, the
        // same state onGeneralTabClick restores.
        view.selectGeneralTab()
        view.showNextButton(true)
        view.showCreateWorkOrderButton(false)
    }

    override fun onGeneralTabClick() {
        view.selectGeneralTab()
        view.showNextButton(true)
        view.showCreateWorkOrderButton(false)
    }

    override fun onProblemTabClick() {
        // The problem tab stays locked until a location type is chosen; while locationType is null
        // the click does nothing.
        if (newWorkOrder.locationType != null){
            view.selectProblemTab()
            view.showNextButton(false)
            view.showCreateWorkOrderButton(true)
        }
    }

    override fun sendWorkOrderToServer() {
        // Raised before any work, so callers checking isCreateWorkOrderApiInProgress see the send
        // as running.
        isCreateWorkOrderApiInProgress = true
        // A draft with no property looks up id 0; a null status leaves any status already set, for
        // example by setDefaultStatusToWorkOrderFor.
        val workOrderStatus = repository.fetchDefaultStatusFor(newWorkOrder.modelProperty?.propertyId ?: 0)
        if (workOrderStatus != null){
            newWorkOrder.modelWorkOrderStatus = workOrderStatus
        }
        view.showLoadingDialog(true)
        val service : ApiRequests = ApiBuilder().
                addInterceptor(BearerAuthenticationInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .setBaseUrl(null)
                .build()
                .create(ApiRequests::class.java)
        // The resident's lease and customer ids go with the online send too, on the same terms as saveWorkOrderToDatabase.
        newWorkOrder.modelUnitInfo?.foreignResidentObj?.takeIf { it.leaseId != 0 && !it.residentName.equals("vacant", true) && newWorkOrder.isAllowFloatingMaintenanceRequest == true }
                ?.let { newWorkOrder.unitInfoLeaseId = it.leaseId; newWorkOrder.unitInfoCustomerId = it.customerId }
        // Built only after the lease and customer ids are applied, so it reflects the updated
        // draft.
        val workOrder = newWorkOrder.toWorkOrder()
        val attachments=ArrayList<Attachment>()
        val multiparts=ArrayList<MultipartBody.Part>()
        if (newWorkOrder.modelAttachments.isNotEmpty()) {
            for (attachment in newWorkOrder.modelAttachments){
                // Only attachments with a nonzero id whose image file is still found locally are
                // uploaded; the rest are left out of both lists without notice.
                if (attachment.fileAssociationId != 0L){
                    val (isImageExist, imagePath) = attachment.fileAssociationId.toString().isFileExistInLocalDirectory()
                    if (isImageExist){
                        val file = File(imagePath)
                        val fileReqBody = RequestBody.create(MediaType.parse("image/*"), file)
                        // The generated name serves as both the multipart field name and the
                        // Attachment's name, which pairs each JSON entry with its file part; the
                        // two lists always grow together.
                        val imageName = getRandomImageName()
                        val part = MultipartBody.Part.createFormData(imageName, file.name, fileReqBody)
                        // Resident visibility is sent only when the work order has a resident;
                        // otherwise the option is null.
                        val fileOption =
                                if (newWorkOrder.isWorkOrderHasResident) attachment.attachmentVisibleToResident else null
                        val attachmentO = Attachment(null, null, attachment.fileNote,
                                imageName, fileOption)
                        attachments.add(attachmentO)
                        multiparts.add(part)
                    }
                }
            }
        }
        // Read from the draft before the payload id is cleared, so the local random id still
        // travels as the request id.
        val requestId = newWorkOrder.maintenanceRequestId.toString()
        // App-created orders carry no maintenanceRequestId in the payload; the id for the message
        // is read back from the response.
        if (workOrder.isCreatedFromApp){
            workOrder.maintenanceRequestId = null
        }
        // With uploadable files, the request is serialized to JSON and sent as one body beside the
        // file parts; otherwise the Request object goes to the plain call.
        if (attachments.isNotEmpty()){
            workOrder.attachments = attachments
            val request = Request(
                    Authentication(), appVersion = null,
                    method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, com.eldevo.facilities.network.request.Params(workOrders = arrayListOf(workOrder))))
            request.requestId = requestId
            val json = ApiBuilder.gson.toJson(request)
            // The body has no media type of its own; the call's third argument carries
            // application/json.
            val requestBody = RequestBody.create(null, json)
            service.sendWorkOrderServerRequest(multiparts, requestBody, "application/json").enqueue(CallBackResponse(object :CallBackResponse.CallBack{
                override fun onSuccess(response: Response<ServerResponse>) {
                    // Takes the first returned work order; a missing body or empty list yields
                    // null.
                    val workOrderResponse = response.body()?.response?.result?.modelWorkOrderList?.firstOrNull()
                    val workOrderID = workOrderResponse?.maintenanceRequestId
                    if (newWorkOrder.modelAttachments.isNotEmpty()) {
                        for (attachment in newWorkOrder.modelAttachments){
                            if (attachment.fileAssociationId != 0L){
                                // Local copies are deleted only on success, so a failed send
                                // leaves the files in place.
                                attachment.fileAssociationId?.toString()?.deleteImageFileFromLocalDirectory()
                            }
                        }
                    }
                    view.showLoadingDialog(false)
                    // Shows the server's id, falling back to the draft's local random id when the
                    // response has none.
                    view.showMessageDialog(EFApplication.currentActivityContext.getString(R.string.service_request_created), workOrderID ?: newWorkOrder.maintenanceRequestId!!)
                    isCreateWorkOrderApiInProgress = false
                }

                override fun onFail(errorCode: CallBackResponse.ErrorCodes, errorMessage: String?) {
                    view.showLoadingDialog(false)
                    // A failure with no message only hides the loading dialog and clears the flag;
                    // no error is shown.
                    if (errorMessage != null){
                        view.showErrorMessageDialog(errorMessage)
                    }
                    isCreateWorkOrderApiInProgress = false
                }
            }))
        }
        else{
            // Same request shape as the multipart branch, with no attachments on the payload.
            val request = Request(
                    Authentication(), appVersion = null,
                    method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, com.eldevo.facilities.network.request.Params(workOrders = arrayListOf(workOrder))))
            request.requestId = requestId
            // The callbacks mirror the multipart branch: delete the local files, report the id,
            // and clear the flag on either outcome.
            service.sendWorkOrderServerRequest(request).enqueue(CallBackResponse(object :CallBackResponse.CallBack{
                override fun onSuccess(response: Response<ServerResponse>) {
                    val workOrderResponse = response.body()?.response?.result?.modelWorkOrderList?.firstOrNull()
                    val workOrderID = workOrderResponse?.maintenanceRequestId
                    if (newWorkOrder.modelAttachments.isNotEmpty()) {
                        for (attachment in newWorkOrder.modelAttachments){
                            if (attachment.fileAssociationId != 0L){
                                attachment.fileAssociationId?.toString()?.deleteImageFileFromLocalDirectory()
                            }
                        }
                    }
                    view.showLoadingDialog(false)
                    view.showMessageDialog(EFApplication.currentActivityContext.getString(R.string.service_request_created), workOrderID ?: newWorkOrder.maintenanceRequestId!!)
                    isCreateWorkOrderApiInProgress = false
                }

                override fun onFail(errorCode: CallBackResponse.ErrorCodes, errorMessage: String?) {
                    view.showLoadingDialog(false)
                    if (errorMessage != null){
                        view.showErrorMessageDialog(errorMessage)
                    }
                    isCreateWorkOrderApiInProgress = false
                }
            })
            )
        }
    }

    /**
     * Offline path: stores the draft and its parts through the DAOs and reports success at once,
     * with no network call and no use of the in-progress flag.
     */
    override fun saveWorkOrderToDatabase() {
        view.showLoadingDialog(true)
        newWorkOrder.isNativeChange = true
        // Same default-status rule as the send, including the lookup with id 0 when there is no
        // property.
        val workOrderStatus = repository.fetchDefaultStatusFor(newWorkOrder.modelProperty?.propertyId ?: 0)
        if (workOrderStatus != null){
            newWorkOrder.modelWorkOrderStatus = workOrderStatus
        }
        // Lease and customer ids are copied only when the unit has a resident with a nonzero
        // lease, a name other than "vacant" in any case, and floating requests allowed. Lease 42
        // named "Vacant" is skipped, lease 42 with another name and the flag true is copied, and a
        // null or false flag leaves both ids unchanged.
        val unitInfo = newWorkOrder.modelUnitInfo
        if (unitInfo != null) {
            val foreignResident = unitInfo.foreignResidentObj
            if (foreignResident != null){
                val residentLeaseId = foreignResident.leaseId
                val isAllowFloatingMaintenanceRequest = newWorkOrder.isAllowFloatingMaintenanceRequest
                if (isAllowFloatingMaintenanceRequest != null){
                    val floating = isAllowFloatingMaintenanceRequest
                    val propertyLeaseId = residentLeaseId != 0
                    if (propertyLeaseId && !foreignResident.residentName.equals("vacant",true)){
                         if (floating){
                            newWorkOrder.unitInfoLeaseId = residentLeaseId
                            newWorkOrder.unitInfoCustomerId = foreignResident.customerId
                        }
                    }
                }
            }
        }
        // The second argument stamps the save with the current epoch seconds.
        WorkOrderDao.insertOrUpdateAllWorkOrders(arrayListOf(newWorkOrder),System.currentTimeMillis() / 1000)
        // An entry note is stored only when the draft's entryNote is not empty.
        if (!newWorkOrder.entryNote.isStringEmpty()){
            val entryNote = ModelWorkOrderNote()
            // The current milliseconds give the note a time-based id, separate from the work
            // order's random id.
            entryNote.noteId = System.currentTimeMillis()
            entryNote.note = newWorkOrder.entryNote
            entryNote.isEntryNote = true
            entryNote.isClosingNote = false
            entryNote.modelWorkOrder = newWorkOrder
            entryNote.maintenanceRequestId = newWorkOrder.maintenanceRequestId!! // insertOrUpdateAllNotes links the note by this id
            entryNote.isNativeChange = true
            // A null visibility leaves the note's own default in place.
            val isVisibleToResident = newWorkOrder.isVisibleToResident
            if (isVisibleToResident != null){
                entryNote.isVisibleToResident = isVisibleToResident
            }
            WorkOrderNoteDao.insertOrUpdateAllNotes(arrayListOf(entryNote))
        }
        // Attachments with a zero id are not stored; the others are linked to the draft before
        // being added.
        for (attachment in newWorkOrder.modelAttachments){
            if (attachment.fileAssociationId != 0L){
                attachment.modelWorkOrder = newWorkOrder
                AttachmentDao.add(attachment)
            }
        }
        // Reports the local random id, since nothing has been sent to the server.
        view.showMessageDialog(EFApplication.currentActivityContext.getString(R.string.service_request_created), newWorkOrder.maintenanceRequestId!!)
        // Posts a ModelMyTasks event carrying a fixed message on the default EventBus, after the
        // dialog is shown and before loading is hidden.
        EventBus.getDefault().post(ModelMyTasks(eventBusMessage = "Single Work Order Sync Done"))
        view.showLoadingDialog(false)
    }

    /**
     * Removes the local image file of every attachment with a non-null id, taking the list from
     * getWorkOrder.
     */
    override fun deleteNativelyAddedAttachmentFromDevice() {
        val workOrderAttachments = getWorkOrder().modelAttachments
        if (workOrderAttachments.isNotEmpty()){
            for (attachment in workOrderAttachments){
                attachment.fileAssociationId?.toString()?.deleteImageFileFromLocalDirectory()
            }
        }
    }

    /**
     * A null status from the repository leaves the draft's current status unchanged.
     */
    override fun setDefaultStatusToWorkOrderFor(propertyId: Int) {
       val status = repository.fetchDefaultStatusFor(propertyId)
        if (status != null){
            newWorkOrder.modelWorkOrderStatus = status
        }
    }

    override fun getWorkOrder(): ModelWorkOrder = newWorkOrder

    override fun isCreateWorkOrderApiInProgress(): Boolean = isCreateWorkOrderApiInProgress

    /**
     * Lets code outside the network callbacks set or clear the flag directly.
     */
    override fun setCreateWorkOrderApiInProgress(isInProgress: Boolean) {
        isCreateWorkOrderApiInProgress = isInProgress
    }

}
