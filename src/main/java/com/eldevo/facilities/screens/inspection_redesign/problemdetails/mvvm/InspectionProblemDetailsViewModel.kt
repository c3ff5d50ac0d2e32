/*
 * Drives the problem details screen of an inspection. It loads one problem from the repository and
 * publishes its name, actions, note and attachments through LiveData. Missing attachment files are
 * downloaded one at a time through Base64AttachmentListener, which calls back into
 * removeOldAttachmentAndLoadNext. On save it decides pass or fail and writes actions, note and
 * attachments to the database. It then either submits the inspection to the server and uploads
 * pending attachments one by one, or stores it for later sync;
 * finishLoadingAndSaveFinishedLiveData marks the end of a save.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.eldevo.facilities.commonapis.AttachmentImageLoader
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.getFileAssociationIdFromProviderUri
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.toInspection
import com.eldevo.facilities.utils.updateNativeChangeFlag
import com.eldevo.facilities.utils.updateNativeChangeFlagToFalse
import com.eldevo.facilities.utils.writeImageFileUsingUri
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InspectionProblemDetailsViewModel(
    private val repository: InspectionProblemDetailsRepository
) : BaseViewModel() {

    /**
     * Set by loadInspectionProblemDetails; every other method reads it, so they must run after a
     * successful load.
     */
    private lateinit var inspectionProblem: ModelInspectionProblem
    private val problemActions = mutableListOf<ModelInspectionAction>()
    /**
     * Backs the adapter: attachmentLiveData posts this same list instance, so later additions,
     * removals and replacements show up through refreshAdapterForAttachmentsLiveData rather than
     * through a new post.
     */
    private val problemAttachments = arrayListOf<ModelAttachment>()
    /**
     * Queue of attachments whose files are in neither the download nor the local directory; only
     * its head is fetched at any time, and it shrinks as each download succeeds or fails.
     */
    private val attachmentToDownloadList = arrayListOf<ModelAttachment>()
    /**
     * Attachments still to upload after a successful server submit; sendInspectionAttachments
     * takes them from the front.
     */
    private val attachmentsToSend = arrayListOf<ModelAttachment>()
    /**
     * Holds the latest download subscription set by Base64AttachmentListener; each new download
     * replaces it.
     */
    internal var disposable: Disposable? = null

    val problemNameLiveData = MutableLiveData<String>()
    val noteLiveData = MutableLiveData<String>()
    val actionListLiveData = MutableLiveData<List<ModelInspectionAction>>()
    val readOnlyLiveData = MutableLiveData<Unit>()
    val attachmentLiveData = MutableLiveData<Pair<ArrayList<ModelAttachment>, Boolean>>()
    val refreshAdapterForAttachmentsLiveData = MutableLiveData<Unit>()
    val showErrorForPhotosOrActionsLiveData = MutableLiveData<Boolean>()
    val finishLoadingAndSaveFinishedLiveData = MutableLiveData<Unit>()

    fun loadInspectionProblemDetails(inspectionLocationProblemId: Int, isReadOnlyMode: Boolean) {
        viewModelScope.launch {
            repository.fetchInspectionProblemFor(inspectionLocationProblemId)?.let { inspectionProblem = it }
            loadProblemName()
            loadActions()
            loadNote()
            loadAttachments(isReadOnlyMode)
            setReadOnlyMode(isReadOnlyMode)
        }
    }

    private fun loadProblemName() {
        // Posts nothing when the problem has no location; otherwise it posts text such as "Lobby :
        // Leak".
        inspectionProblem.modelInspectionLocation?.let {
            problemNameLiveData.postValue("${it.locationName} : ${inspectionProblem.problemName}")
        }
    }

    private fun loadActions() {
        inspectionProblem.foreignCollectionActionList?.let {
            problemActions.addAll(it)
        }
        // Posted even when there are no actions, so the list shows empty; setPassFail later reads
        // selection state from these same objects.
        actionListLiveData.postValue(problemActions)
    }

    private fun loadNote() {
        // A null or empty note posts nothing and leaves the field as it was.
        inspectionProblem.note?.takeIf { it.isNotEmpty() }?.let { noteLiveData.postValue(it) }
    }

    private fun loadAttachments(isReadOnlyMode: Boolean) {
        if (!isReadOnlyMode) {
            // In editable mode an empty ModelAttachment is placed at index 0, ahead of the real
            // attachments; positions given to deleteAttachmentUsingPosition count it.
            problemAttachments.add(ModelAttachment())
        }
        // Posted before the loop fills the list; the refresh posted after the loop shows the real
        // entries.
        attachmentLiveData.postValue(Pair(problemAttachments, isReadOnlyMode))
        inspectionProblem.foreignCollectionAttachment?.let { attachmentsList ->
            for (attachment in attachmentsList) {
                // Deleted attachments are neither shown nor downloaded.
                if (attachment.isNotDeleted) {
                    // Only the Boolean first value of each check is used, and an attachment is
                    // queued only when both checks are false.
                    if (!attachment.fileAssociationId.toString().isFileExistInDownloadDirectory().first && !attachment.fileAssociationId.toString().isFileExistInLocalDirectory().first) {
                        attachmentToDownloadList.add(attachment)
                    }
                    problemAttachments.add(attachment)
                }
            }

            refreshAdapterForAttachmentsLiveData.postValue(Unit)

            if (attachmentToDownloadList.isNotEmpty()) {
                // Only the head is started; Base64AttachmentListener calls
                // removeOldAttachmentAndLoadNext after each result, which walks the rest of the
                // queue.
                getBase64AttachmentFor(attachmentToDownloadList[0])
            }
        }
    }

    private fun setReadOnlyMode(isInReadOnlyMode: Boolean) {
        if (isInReadOnlyMode) {
            readOnlyLiveData.postValue(Unit)
        }
    }

    private fun getBase64AttachmentFor(modelAttachment: ModelAttachment) {
        AttachmentImageLoader.loadAttachmentImageFor(modelAttachment, Base64AttachmentListener(this, modelAttachment))
    }

    internal fun removeOldAttachmentAndLoadNext(modelAttachment: ModelAttachment) {
        // Removal matches by equals. With queued entries A and B, finishing A leaves [B] and B is
        // fetched next; an empty queue ends the chain.
        attachmentToDownloadList.remove(modelAttachment)
        if (attachmentToDownloadList.isNotEmpty()) {
            getBase64AttachmentFor(attachmentToDownloadList[0])
        }
    }

    //region ===================== HANDLE SAVE AND COMPLETE AND MARK AS FAIL BUTTON =====================

    fun onSaveAndCompleteClick(note: String, attachments: ArrayList<ModelAttachment>, actionList: ArrayList<ModelInspectionAction>, isInternetAvailable: Boolean, inspectionLocationProblemId: Int) {
        // When the property requires photos, a note or a selected action without any attachment
        // posts an error instead of saving; every other case saves.
        if (repository.isRequirePhoto(inspectionProblem.propertyId)) {
            if (note.isNotEmpty() || actionList.any { action -> action.isActionIsSelected }) {
                if (attachments.isEmpty()) {
                    showErrorForPhotosOrActionsLiveData.postValue(problemActions.filter { it.isActionIsSelected }.size > 1)
                } else {
                    setPassFail(note, attachments, isInternetAvailable, inspectionLocationProblemId)
                }
            } else {
                setPassFail(note, attachments, isInternetAvailable, inspectionLocationProblemId)
            }
        } else {
            setPassFail(note, attachments, isInternetAvailable, inspectionLocationProblemId)
        }
    }

    //endregion

    // region =================== HANDLE DATA SAVING IN LOCAL DATABASE AND CLOUD SERVER =====================

    private fun setPassFail(note: String, attachments: ArrayList<ModelAttachment>, isInternetAvailable: Boolean, inspectionLocationProblemId: Int) {
        // Starts as a pass. For example, an empty note, no attachments and no selected action keep
        // it true, so isFailed is stored as false.
        var isPass = true
        if (problemActions.isNotEmpty()) {
            // Selections come from problemActions, the objects published by loadActions, not from
            // the actionList passed to onSaveAndCompleteClick.
            updateActionsInDatabase(problemActions)
        }
        // any note, attachment or selected action marks the problem as failed
        if (note.isNotEmpty() || attachments.isNotEmpty() || problemActions.any { it.isActionIsSelected }) {
            isPass = false
        }
        // isFailed is set on the in-memory problem before updateNoteAndIsFailed writes it, and the
        // native-change flag is raised before the submit step.
        setProblemAsPassInDatabase(isPass)
        updateNoteAndIsFailed(note)
        saveAttachmentsInDatabase(attachments)
        inspectionProblem.updateNativeChangeFlag()
        updateInspectionProblemStatusToServer(isInternetAvailable, inspectionLocationProblemId)
    }

    private fun updateActionsInDatabase(actionList: List<ModelInspectionAction>) {
        if (actionList.isNotEmpty()) {
            repository.updateActionsInDatabase(actionList)
        }
    }

    private fun setProblemAsPassInDatabase(isProblemPass: Boolean) {
        // isFailed is stored as the inverse of the pass result.
        inspectionProblem.isFailed = isProblemPass != true
    }

    private fun updateNoteAndIsFailed(note: String) {
        repository.updateNoteAndProblemPassFail(note, inspectionProblem)
    }

    private fun saveAttachmentsInDatabase(attachmentList: ArrayList<ModelAttachment>) {
        repository.saveAttachmentsInDatabase(attachmentList, inspectionProblem)
    }

    private fun updateInspectionProblemStatusToServer(isInternetAvailable: Boolean, inspectionLocationProblemId: Int) {
        val modelInspectionProblem = inspectionProblem.modelInspectionLocation
        val modelInspectionId = modelInspectionProblem?.modelInspection
        // A missing location or inspection falls back to id 0; when no inspection is found,
        // nothing is submitted and no finish signal is posted.
        val modelInspection = InspectionDao.fetchInspectionFor(modelInspectionId?.inspectionId ?: 0)
        modelInspection?.let {
            if (isInternetAvailable) {
                repository.submitInspectionToOurServer(it.toInspection(true)) { success ->
                    when(success) {
                        true -> {
                            // Clears the native-change flag only after the server has accepted the
                            // inspection.
                            updateNativeChangeFlagToFalse()
                            // send attachment to the server
                            repository.fetchAttachmentListByInspectionProblem(inspectionLocationProblemId)
                                ?.filter { !it.isDeleted && !it.hasImageUploaded }?.forEach { attachmentsToSend.add(it) }
                            sendInspectionAttachments()
                        }
                        false -> {
                            // On failure the local changes stay flagged, and the screen is still
                            // told the save finished.
                            finishLoadingAndSaveFinishedLiveData.postValue(Unit)
                        }
                    }
                }
            } else {
                // Offline, the inspection is kept locally for later sync and the save ends at
                // once.
                repository.submitInspectionToLocalDatabaseToSyncLater(modelInspection)
                finishLoadingAndSaveFinishedLiveData.postValue(Unit)
            }
        }
    }

    private fun updateNativeChangeFlagToFalse() {
        inspectionProblem.updateNativeChangeFlagToFalse()
    }

    //endregion

    //region ============================ INSPECTION ATTACHMENT HANDLING ============================

    private fun sendInspectionAttachments() {
        if (attachmentsToSend.isNotEmpty()) {
            // Uploads the head of the queue. On success the local record is deleted, the server's
            // record is saved in its place, the head leaves the queue, and the method calls itself
            // for the next one, so uploads run one after another.
            viewModelScope.launch {
                // Records whether a recursive call took over. If not (no response, failed response
                // or empty result), this call posts the finish signal, so it is posted once at the
                // end of the chain.
                var isAdvanced = false
                repository.sendInspectionProblemAttachments(attachmentsToSend[0])?.let {
                    if (it.isSuccessful()) {
                        attachmentsToSend.first().let { savedAttachment ->
                            it.body()?.response?.result?.firstOrNull()?.let { uploadedAttachment ->
                                val attachment = ModelAttachment()
                                attachment.fileAssociationId = uploadedAttachment.fileAssociationId
                                attachment.fileName = uploadedAttachment.fileName
                                attachment.hasImageUploaded = true
                                attachment.isNativeChange = false
                                // savedAttachment is the same head element that was uploaded, so
                                // the delete and the queue removal both act on that record.
                                AttachmentDao.delete(savedAttachment)
                                attachmentsToSend.remove(savedAttachment)
                                saveAttachmentsInDatabase(arrayListOf(attachment))
                                isAdvanced = true
                                sendInspectionAttachments()
                            }
                        }
                    }
                }
                if (!isAdvanced) {
                    finishLoadingAndSaveFinishedLiveData.postValue(Unit)
                }
            }
        } else {
            // Reached with an empty queue, which also ends the recursion after the last upload.
            finishLoadingAndSaveFinishedLiveData.postValue(Unit)
        }
    }

    fun saveAttachmentsFromGallery(uriList: List<Uri>) {
        // Each Uri becomes a new native-change attachment whose file is written under its
        // fileAssociationId; the size is logged only when the write returns a path.
        uriList.forEach { uri ->
            val attachment = ModelAttachment()
            attachment.modelInspectionProblem = inspectionProblem
            attachment.fileName = "IMG_${getRequestId().toLong()}"
            attachment.fileAssociationId = getRequestId().toLong()
            attachment.isNativeChange = true
            uri.writeImageFileUsingUri(attachment.fileAssociationId.toString())?.let {
                logAddAttachment((File(it).length()) / 1024)
            }
            problemAttachments.add(attachment)
        }
        inspectionProblem.updateNativeChangeFlag()
        // One refresh follows the whole batch rather than one per image.
        refreshAdapterForAttachmentsLiveData.postValue(Unit)
    }

    fun addCameraAttachment(uri: String, internetConnection: Boolean) {
        // Runs on the IO dispatcher. problemAttachments is changed only inside
        // withContext(Dispatchers.Main), and LiveData is updated with postValue because this is
        // not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            with(ModelAttachment()) {
                modelInspectionProblem = inspectionProblem
                fileName = "file ${getRequestId().toLong()}"
                // The id comes from the provider Uri, and the file written below is named after
                // it.
                fileAssociationId = uri.getFileAssociationIdFromProviderUri()
                Uri.parse(uri).writeImageFileUsingUri(fileAssociationId.toString())?.let { logAddAttachment((File(it).length()) / 1024) }
                isNativeChange = true
                inspectionProblem.updateNativeChangeFlag()
                withContext(Dispatchers.Main) { problemAttachments.add(this@with) }
                refreshAdapterForAttachmentsLiveData.postValue(Unit)

                // send attachment to the server if there is an internet connection
                if (internetConnection) {
                    // The server's record replaces the local entry only when the response is
                    // successful; otherwise the local entry stays with isNativeChange true.
                    repository.sendInspectionProblemAttachments(this@with)?.let {
                        if (it.isSuccessful()) {
                            it.body()?.response?.result?.first()?.let { attachment ->
                                val modelAttachment = ModelAttachment()
                                modelAttachment.fileAssociationId = attachment.fileAssociationId
                                modelAttachment.fileName = attachment.fileName
                                modelAttachment.hasImageUploaded = true
                                modelAttachment.isNativeChange = false
                                saveAttachmentsInDatabase(arrayListOf(modelAttachment))
                                // The local entry is replaced in place by the stored one, whose
                                // file is queued for download when missing; other entries stay.
                                withContext(Dispatchers.Main) {
                                    val index = problemAttachments.indexOf(this@with)
                                    // A negative index means the entry was removed in the
                                    // meantime, for example deleted by the user, so nothing is
                                    // replaced or queued.
                                    if (index >= 0) {
                                        problemAttachments[index] = modelAttachment
                                        if (!modelAttachment.fileAssociationId.toString().isFileExistInDownloadDirectory().first && !modelAttachment.fileAssociationId.toString().isFileExistInLocalDirectory().first) {
                                            attachmentToDownloadList.add(modelAttachment)
                                            // A download starts only when the queue was empty
                                            // before this add; otherwise the running chain reaches
                                            // this entry through removeOldAttachmentAndLoadNext.
                                            if (attachmentToDownloadList.size == 1) getBase64AttachmentFor(modelAttachment)
                                        }
                                    }
                                }
                                refreshAdapterForAttachmentsLiveData.postValue(Unit)
                            }
                        }
                    }
                }
            }
        }
    }

    fun deleteAttachmentUsingPosition(position: Int) {
        inspectionProblem.updateNativeChangeFlag()
        // position indexes problemAttachments directly, including the leading empty entry in
        // editable mode; a position outside the list throws.
        problemAttachments.removeAt(position)
        refreshAdapterForAttachmentsLiveData.postValue(Unit)
        logDeleteAttachment()
    }

    /**
     * Reflects changes flagged by the save and attachment methods until a successful server submit
     * clears the flag.
     */
    fun hasNativelyUpdatedInspection(): Boolean = inspectionProblem.isNativeChange


    //endregion

    //region ========================= ANALYTICS LOGGING =========================

    private fun logDeleteAttachment() {
        // Deletion events carry the inspection id from NewInspectionOverViewActivity but no size.
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Deleted.event, AnalyticsUtils.logInspectionEventParams(EFEventCategories.INSPECTION_TAB.category, EFEventActions.Attachment_Deleted.action, NewInspectionOverViewActivity.inspectionId))
    }

    fun logDownloadAttachment(size: Long) {
        // size is in kilobytes, as the callers compute it by integer division of the byte length
        // by 1024.
        AnalyticsUtils.addAnalyticsEvent(
            EFEventName.Attachment_Downloaded.event, AnalyticsUtils.logAttachmentEventParams(EFEventCategories.INSPECTION_TAB.category, EFEventActions.Attachment_Downloaded.action, null, NewInspectionOverViewActivity.inspectionId, size)
        )
    }

    fun logAddAttachment(size: Long) {
        AnalyticsUtils.addAnalyticsEvent(
            EFEventName.Attachment_Added.event, AnalyticsUtils.logAttachmentEventParams(EFEventCategories.INSPECTION_TAB.category, EFEventActions.Attachment_Added.action, null, NewInspectionOverViewActivity.inspectionId, size)
        )
    }

    //endregion

}
