/*
 * Reads and writes one inspection problem's data through the DAO objects: its note and failed
 * flag, its actions, its attachments and a photo-requirement preference for its property. It also
 * sends inspections out in one of two ways. One path sends the inspection now with a Retrofit
 * callback and stores the server's copy on success. The other only marks the stored inspection as
 * a native change so it is sent later. Attachment upload is a separate suspend call that returns
 * the raw response, so each caller handles the result itself. The class holds no state of its own,
 * so calls need no fixed order.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.inspections.InspectionActionDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.InspectionDetail
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerAttachmentResponse
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.updateNativeChangeFlag
import com.eldevo.facilities.utils.writeFileAndGetAbsolutePath
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Has a no-argument injectable constructor and no fields, so every method goes straight to the DAO
 * singletons or to an API service built for that call.
 */
class InspectionProblemDetailsRepository @Inject constructor() {

    fun updateActionsInDatabase(actionList: List<ModelInspectionAction>) {
        // Each action is written with its own update call, and an empty list writes nothing.
        actionList.forEach { action -> InspectionActionDao.dao.update(action) }
    }

    fun updateNoteAndProblemPassFail(note: String, modelInspectionProblem: ModelInspectionProblem) {
        // The note is set on the object before the DAO call so that the write saves the new text
        // together with the failed flag.
        modelInspectionProblem.note = note
        InspectionProblemDao.updateNoteAndIsFailedFor(modelInspectionProblem)
        modelInspectionProblem.updateNativeChangeFlag()
    }

    fun saveAttachmentsInDatabase(attachmentList: java.util.ArrayList<ModelAttachment>,
                                  modelInspectionProblem: ModelInspectionProblem) {
        AttachmentDao.insertOrUpdateAllAttachments(attachmentList, null, modelInspectionProblem)
    }

    fun submitInspectionToOurServer(inspection: Inspection,
                                    onSubmitInspectionCallback: (isSubmitted: Boolean) -> Unit){
        // The single inspection is wrapped in a one-element list, because the request params take
        // a list of inspections.
        val request = Request(
            Authentication(),
            method = ApiMethod(ApiMethod.Method.SEND_INSPECTIONS_REQUEST, Params(inspections = arrayListOf(inspection)))
        )
        val apiService = ApiBuilder().getAdmNResidentApiService()

        apiService
            .sendInspectionServerRequest(request).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: retrofit2.Response<ServerResponse>) {
                    // If any level of this chain is null, the database update is skipped, but the
                    // callback below still reports success.
                    response.body()?.response?.result?.modelInspectionList?.let {
                        if (it.isNotEmpty()) {
                            // Only the first returned inspection is used, and any others are
                            // ignored.
                            val inspectionFromServer = it[0]
                            // The parsed answer has no links: it keeps the stored row's property, unit and assignee.
                            InspectionDao.fetchInspectionFor(inspectionFromServer.inspectionId)?.let { inspectionFromServer.apply { modelProperty = it.modelProperty; modelUnit = it.modelUnit; modelAssignedToUser = it.modelAssignedToUser } }
                            // The update runs even when no stored row was found, and in that case
                            // the server copy is saved without property, unit or assignee.
                            InspectionDao.update(inspectionFromServer)
                        }
                    }
                    // True means the call succeeded, not that a row was updated.
                    onSubmitInspectionCallback.invoke(true)
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    onSubmitInspectionCallback.invoke(false)
                }
            }))
    }

    fun isRequirePhoto(propertyId: Int): Boolean {
        val value = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
            PropertyPreference.REQUIRE_PHOTO_FOR_FAILED_STAFF_INSPECTION_ITEMS_WITH_A_NOTE_OR_ACTION, propertyId)?.value
        // Only the exact string "1" counts as required, so a missing preference, a null value or
        // any other text returns false.
        return value == "1"
    }

    fun fetchInspectionProblemFor(inspectionFormLocationId: Int): ModelInspectionProblem?{
        return InspectionProblemDao.fetchInspectionProblemFor(inspectionFormLocationId)
    }

    fun fetchCurrentLoggedInAssignedToUser(propertyId: Int) : ModelAssignedToUser? {
        // Looks up the logged-in employee as an assignee scoped to this property, and returns null
        // if they are not assigned there.
        return AssignedToUsersDao.fetchAssignedToUserById(getLoggedInCompanyEmployeeId(), propertyId)
    }

    /**
     * The status is rebuilt from the stored status id, and the inspected-on date is used as the
     * timestamp.
     */
    fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection) {
        // isNativeChange = true marks the inspection for a later sync instead of sending it now.
        InspectionDao.updateInspectionStatusFor(
            inspectionId = inspection.inspectionId,
            inspectionStatus = InspectionStatus.fromInt(inspection.inspectionStatusId),
            assignedToUser = inspection.modelAssignedToUser,
            isNativeChange = true,
            currentDateAndTime = inspection.inspectedOnDate
        )
    }

    fun fetchSavedActionsForProblem(inspectionProblemId: Int): MutableList<ModelInspectionAction> {
        return InspectionActionDao.fetchInspectionActionsByInspectionProblem(inspectionProblemId)
    }

    fun fetchAttachmentListByInspectionProblem(inspectionProblemId: Int): MutableList<ModelAttachment> {
        // The DAO takes a list of problem ids, so the single id is wrapped in a one-element list.
        return AttachmentDao.fetchAttachmentListByInspectionProblem(listOf(inspectionProblemId))
    }

    // Returns null when the attachment's file is not stored locally
    suspend fun sendInspectionProblemAttachments(modelAttachment: ModelAttachment) : Response<ServerAttachmentResponse>? {
        // The pair carries the exists flag first and the local path second. The flag is checked
        // with == true, so a null flag is treated the same as a missing file.
        val fileStatus = modelAttachment.fileAssociationId.toString().isFileExistInLocalDirectory()
        val isFileExistInLocalDirectory = fileStatus.first
        val localImagePath = fileStatus.second
        return if (isFileExistInLocalDirectory == true) {
            // The path is turned into a file URI and passed through writeFileAndGetAbsolutePath,
            // and the file at the path it returns is the one that gets uploaded.
            val imageUri = File(localImagePath).toURI().toString()
            val absoluteFilePath = EFApplication.instance.writeFileAndGetAbsolutePath(imageUri)
            val file = File(absoluteFilePath)
            val surveyBody = RequestBody.create(
                MediaType.parse("image/*"),
                file
            )
            // The same random name serves as the multipart part name and as fileAssociationIds in
            // the JSON metadata, which ties the file part to its detail entry.
            val randomImageName = getRandomImageName()
            val surveyImagePart = MultipartBody.Part.createFormData(
                randomImageName,
                file.name,
                surveyBody
            )

            val authentication = Authentication()

            // Every id is read through nullable links, so a problem with no location or inspection
            // sends nulls. The property id prefers the inspection's property and falls back to the
            // problem's own propertyId.
            val attachment = InspectionDetail(fileAssociationIds = randomImageName,
                                              inspectionFormLocationId = modelAttachment.modelInspectionProblem?.modelInspectionLocation?.inspectionFormLocationId,
                                              inspectionFormLocationProblemId = modelAttachment.modelInspectionProblem?.inspectionFormLocationProblemId,
                                              inspectionId = modelAttachment.modelInspectionProblem?.modelInspectionLocation?.modelInspection?.inspectionId,
                                              propertyId = modelAttachment.modelInspectionProblem?.modelInspectionLocation?.modelInspection?.modelProperty?.propertyId ?: modelAttachment.modelInspectionProblem?.propertyId)

            val attachmentList = listOf(attachment)

            val params = Params(inspectionAttachmentList = attachmentList)
            val method = ApiMethod(ApiMethod.Method.SEND_INSPECTION_ATTACHMENTS, params)
            val request = Request(auth = authentication, method = method)
            val gson = ApiBuilder.gson

            // The JSON part is created with no media type, and "application/json" is passed as its
            // own argument to the service call.
            val reqBody = RequestBody.create(
                null,
                gson.toJson(request)
            )

            val apiService = ApiBuilder().getAdmNResidentApiService()
            // The service call's response is returned as is, so its status and body are left for
            // the caller to check.
            apiService.sendMultipartFileWithUpdatedResponse(surveyImagePart, reqBody, "application/json")
        } else
            null
    }

    fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment) {
        // Writes the whole attachment object back to the database.
        AttachmentDao.update(inspectionProblemAttachments)
    }
}
