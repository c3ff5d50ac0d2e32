package com.eldevo.facilities.utils

import android.content.Context
import android.util.Base64
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.request.Action
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.ExpenseHistory
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.InspectionDetail
import com.eldevo.facilities.network.request.Location
import com.eldevo.facilities.network.request.Note
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Problem
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.SignatureDetails
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Call
import java.io.File
import kotlin.random.Random

/**
 * A new request id: a random decimal number that fits in an Int and stays above the ids
 * (1..100000) the app gives to the work orders it creates.
 */
fun getRequestId(): String = Random.nextInt(1_000_000, Int.MAX_VALUE).toString()

/**
 * A new name for an image sent as a multipart part; the JSON of the request refers to the image
 * by this name.
 */
fun getRandomImageName(): String = "IMG_${getRequestId()}"

/**
 * The body of a request as text, e.g. the JSON of a Request.
 */
fun getAPIRequestBody(requestBody: RequestBody?): String {
    val buffer = Buffer()
    requestBody?.writeTo(buffer)
    return buffer.readUtf8()
}

/**
 * The work order as sent to the server. Ids of 0 (not set) are left out. With
 * isBackgroundSyncCall the notes and labour times added offline go with it.
 */
fun ModelWorkOrder.toWorkOrder(isBackgroundSyncCall: Boolean = false): WorkOrder {
    val workOrder = WorkOrder(
        assignedToUserId = (modelAssignedToUser?.assignedToUserId ?: companyEmployeeId).takeIf { it > 0 },
        maintenanceRequestId = maintenanceRequestId,
        propertyId = modelProperty?.propertyId ?: propertyId,
        companyStatusId = (modelWorkOrderStatus?.companyStatusId ?: maintenanceStatusId).takeIf { it > 0 },
        companyActionId = (maintenanceAction?.companyActionId ?: maintenanceActionId).takeIf { it > 0 },
        priority = (modelWorkOrderPriority?.companyPriorityId ?: maintenancePriorityId).takeIf { it > 0 }
    )
    workOrder.isCreatedFromApp = isCreatedFromApp
    workOrder.isDeleted = isDeleted.takeIf { it }
    workOrder.parentMaintenanceRequestId = parentMaintenanceRequestId.takeIf { it > 0 }
    workOrder.maintenanceRequestTypeId = requestTypeId.takeIf { it > 0 }
    workOrder.maintenanceLocationId = (modelWorkOrderLocation?.companyLocationId ?: maintenanceLocationId).takeIf { it > 0 }
    workOrder.maintenanceCategoryId = (modelWorkOrderCategory?.companyCategoryId ?: maintenanceCategoryId).takeIf { it > 0 }
    workOrder.maintenanceProblemId = (modelWorkOrderProblem?.companyProblemId ?: maintenanceProblemId).takeIf { it > 0 }
    workOrder.maintenanceTemplateId = maintenanceTemplateId.takeIf { it > 0 }
    workOrder.problemDescription = problemDescription
    workOrder.entryNote = entryNote
    workOrder.isVisibleToResident = isVisibleToResident
    workOrder.permissionToEnter = permissionToEnter
    workOrder.alarmCode = alarmCode
    workOrder.isAllowFloatingMaintenanceRequest = isAllowFloatingMaintenanceRequest
    workOrder.propertyUnitId = modelUnitInfo?.propertyUnitId?.takeIf { it > 0 }
    workOrder.unitSpaceId = modelUnitInfo?.unitSpaceId?.takeIf { it > 0 }
    workOrder.customerId = unitInfoCustomerId.takeIf { it > 0 }
    workOrder.leaseId = unitInfoLeaseId.takeIf { it > 0 }
    workOrder.createdOn = createdOn.takeIf { it > 0 }
    workOrder.dueDate = dueDate.takeIf { it > 0 }
    workOrder.scheduledStartDatetime = scheduledStartDatetime.takeIf { it > 0 }
    workOrder.scheduledEndDatetime = scheduledEndDatetime.takeIf { it > 0 }
    if (isBackgroundSyncCall) {
        WorkOrderNoteDao.fetchNativeUpdatedNoteList(maintenanceRequestId)?.takeIf { it.isNotEmpty() }?.let { notes ->
            workOrder.notes = notes.mapTo(arrayListOf()) {
                Note(it.note, it.isVisibleToResident, it.isClosingNote.takeIf { isClosing -> isClosing })
            }
        }
        WorkOrderExpenseHistoryDao.fetchNativeUpdatedExpenseHistoriesFor(maintenanceRequestId).takeIf { it.isNotEmpty() }?.let { histories ->
            workOrder.expenseHistory = histories.mapTo(arrayListOf()) {
                ExpenseHistory(
                    laborStartTime = it.labourStartTimeStamp,
                    createdOn = it.createdOn,
                    laborDate = it.labourDate,
                    laborEndTime = it.laborEndTimeStamp,
                    propertyId = it.modelProperty?.propertyId ?: workOrder.propertyId
                )
            }
        }
    }
    return workOrder
}

/**
 * The inspection as sent to the server: its answers per location and problem, and once it is
 * completed the signatures.
 * @param excludeNonNativeAndNonEditableFields only the locations, problems and actions changed in
 * the app are sent
 * @param isInspectionCompleted the signatures taken in the app are sent with it
 * @param isFromLocationDetailScreen only the locations changed in the app are sent
 */
fun ModelInspection.toInspection(
    excludeNonNativeAndNonEditableFields: Boolean = false,
    isInspectionCompleted: Boolean = false,
    isFromLocationDetailScreen: Boolean = false
): Inspection {
    val onlyNativeChanges = excludeNonNativeAndNonEditableFields || isFromLocationDetailScreen
    val locations = foreignCollectionInspectionLocationList
        ?.filter { !onlyNativeChanges || it.isNativeChange }
        ?.map { location ->
            Location(
                inspectionFormLocationId = location.inspectionFormLocationId,
                problems = location.foreignCollectionInspectionProblemList
                    ?.filter { !onlyNativeChanges || it.isNativeChange }
                    ?.map { problem ->
                        Problem(
                            inspectionFormLocationProblemId = problem.inspectionFormLocationProblemId,
                            isFailed = problem.isFailed,
                            note = problem.note,
                            actions = problem.foreignCollectionActionList
                                ?.map { Action(it.actionId, it.isSelected) },
                            // photos go up one by one through getInspectionAttachmentRequest; only
                            // the deletion of one on the server (flagged, not removed) is sent here
                            attachments = problem.foreignCollectionAttachment
                                ?.filter { it.isDeleted && it.isNativeChange }
                                ?.map { Attachment(fileAssociationId = it.fileAssociationId, isDeleted = true) },
                            maintenanceProblemId = problem.maintenanceProblemId
                        )
                    }
            )
        }
    return Inspection(
        inspectionId = inspectionId,
        inspectedBy = modelAssignedToUser?.assignedToUserId ?: inspectedBy,
        propertyId = inspectionPropertyId,
        inspectedOn = inspectedOnDate.takeIf { it > 0 },
        notes = notes,
        inspectionSignatureDetails = if (isInspectionCompleted) getSignatureDetails() else null,
        locations = locations
    )
}

/**
 * The signature of the inspection's resident and those of the other unit spaces of a consolidated
 * inspection, each read from the image file named after its signature id.
 */
private fun ModelInspection.getSignatureDetails(): List<SignatureDetails> {
    val signatures = arrayListOf(OtherUnitSpaces(unitSpaceId, customerId, leaseId, inspectionSignatureId))
    if (isConsolidatedInspection()) {
        signatures.addAll(
            ApiBuilder.gson.fromJson<List<OtherUnitSpaces>>(otherUnitSpacesList, object : TypeToken<List<OtherUnitSpaces>>() {}.type)
        )
    }
    return signatures.filter { it.inspectionSignatureId > 0 }.mapNotNull { signature ->
        val (isFileExist, filePath) = signature.inspectionSignatureId.toString().isFileExistInLocalDirectory()
        if (isFileExist) {
            val file = File(filePath)
            SignatureDetails(
                inspectionSignatureId = signature.inspectionSignatureId,
                customerId = signature.customerId,
                leaseId = signature.leaseId,
                unitSpaceId = signature.unitSpaceId,
                fileName = file.name,
                fileData = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            )
        } else null
    }
}

/**
 * The upload of one inspection photo (multipart: the image, then the JSON request), and the path of
 * the copy that is uploaded, for the caller to delete afterwards. Both are null when the photo has
 * no local file.
 */
fun getInspectionAttachmentRequest(context: Context, modelAttachment: ModelAttachment): Pair<Call<ServerResponse>?, String?> {
    val (isFileExist, localImagePath) = modelAttachment.fileAssociationId.toString().isFileExistInLocalDirectory()
    if (!isFileExist) return Pair(null, null)
    val absoluteFilePath = context.writeFileAndGetAbsolutePath(File(localImagePath).toURI().toString())
    val file = File(absoluteFilePath)
    val imageName = getRandomImageName()
    val imagePart = MultipartBody.Part.createFormData(imageName, file.name, RequestBody.create(MediaType.parse("image/*"), file))
    val problem = modelAttachment.modelInspectionProblem
    val inspection = problem?.modelInspectionLocation?.modelInspection
    val attachment = InspectionDetail(
        fileAssociationIds = imageName,
        inspectionFormLocationId = problem?.modelInspectionLocation?.inspectionFormLocationId,
        inspectionFormLocationProblemId = problem?.inspectionFormLocationProblemId,
        inspectionId = inspection?.inspectionId,
        propertyId = inspection?.modelProperty?.propertyId ?: problem?.propertyId
    )
    val request = Request(
        auth = Authentication(),
        method = ApiMethod(ApiMethod.Method.SEND_INSPECTION_ATTACHMENTS, Params(inspectionAttachmentList = listOf(attachment)))
    )
    val requestBody = RequestBody.create(null, ApiBuilder.gson.toJson(request))
    val call = ApiBuilder().getAdmNResidentApiService().sendMultipartFile(imagePart, requestBody, "application/json")
    return Pair(call, absoluteFilePath)
}
