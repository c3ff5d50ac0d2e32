/*
 * Runs the screen for one inspection location problem. It loads the problem, its actions and its
 * attachments through the repository and pushes them to the view. On save it decides pass or fail,
 * stores the result and submits the parent inspection. Attachments live in one list that the view
 * shows; attachments with no copy on disk are queued and downloaded one at a time, each finished
 * or failed download starting the next. After a successful online submit, non-deleted attachments
 * are uploaded one by one through the repository callback, and the view's save-complete navigation
 * runs when the queue ends, the connection drops or the submit fails. loadInspectionProblemDetails
 * must run before any method that reads inspectionProblem.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.fragment

import android.net.Uri
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.AttachmentImageLoader
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.getFileAssociationIdFromProviderUri
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.toInspection
import com.eldevo.facilities.utils.updateNativeChangeFlag
import com.eldevo.facilities.utils.updateNativeChangeFlagToFalse
import com.eldevo.facilities.utils.writeImageFileToDownloadDirectory
import com.eldevo.facilities.utils.writeImageFileUsingUri
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Serves as its own repository callback for both the inspection submit and each attachment upload,
 * so those results arrive in onFinishInspectionSubmitApiSuccess, onFinishInspectionSubmitApiFailed
 * and onInspectionProblemAttachmentsApiSuccessOrFail.
 */
class NewInspectionProblemDetailsPresenterImpl(private val view: NewInspectionProblemDetailsContract.View, private val inspectionLocationProblemId: Int, private val isInReadOnlyMode: Boolean
                                               , private val repository: NewInspectionProblemDetailsContract.Repository) : NewInspectionProblemDetailsContract.Presenter,
        NewInspectionProblemDetailsContract.Repository.OnFinishInspectionSubmitResponse, NewInspectionProblemDetailsContract.Repository.OnInspectionProblemAttachmentsResponse{

    /**
     * Filled from the problem in loadActions and replaced whole by updateActionList, so the save
     * logic reads whichever list was set last.
     */
    override var problemActions: MutableList<ModelInspectionAction> = ArrayList()
    /**
     * Set only when the repository returns a problem; after a null result the field stays
     * uninitialized and any later read throws.
     */
    private lateinit var inspectionProblem: ModelInspectionProblem
    lateinit var inspectionActionsFromDB: List<ModelInspectionAction>
    lateinit var attachmentListFromDB: List<ModelAttachment>
    /**
     * Handed to the view by reference in loadAttachments, so later adds and removals show after
     * updateAndNotifyAttachments, and view positions index straight into it.
     */
    private val problemAttachments: ArrayList<ModelAttachment> = ArrayList()
    /**
     * Download queue; its head is the attachment currently being fetched.
     */
    private var attachmentToDownloadList: ArrayList<ModelAttachment> = ArrayList()

    /**
     * Upload queue filled after a successful submit; its head is the attachment in flight.
     */
    private val attachmentsToSend = ArrayList<ModelAttachment>()

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadInspectionProblemDetails() {
        // A null result leaves inspectionProblem unset instead of failing here.
        repository.fetchInspectionProblemFor(inspectionLocationProblemId)?.let { inspectionProblem = it }

        inspectionActionsFromDB = repository.fetchSavedActionsForProblem(inspectionLocationProblemId)

        attachmentListFromDB = repository.fetchAttachmentListByInspectionProblem(inspectionLocationProblemId) ?: emptyList()

        // Runs after the fetches, so it sees whether the problem fetch assigned the field.
        informUsIfAnythingIsInvalid()
    }

    override fun loadProblemName() {
        // Nothing is shown when the problem has no location; for example, location "Lobby" and
        // problem "Leak" give "Lobby : Leak".
        inspectionProblem.modelInspectionLocation?.let {
            view.setLocationAndProblemName(it.locationName + " : ${inspectionProblem.problemName}")
        }
    }

    override fun loadActions() {
        inspectionProblem.foreignCollectionActionList?.let {
            // Appends to the current list, so a second call adds the same actions again.
            problemActions.addAll(it)
        }
        view.setSelectedActionList(problemActions)
        view.setSelectActionVisible(problemActions.isNotEmpty())
    }

    override fun loadNote() {
        inspectionProblem.note?.let {
            // Empty notes are not pushed to the view.
            if (it.isNotEmpty())
                view.setInspectionProblemNote(it)
        }
    }

    override fun loadAttachments() {
        // In edit mode an empty ModelAttachment is added before the stored ones, so the view's
        // list holds one extra entry.
        if (!isInReadOnlyMode) problemAttachments.add(ModelAttachment())
        view.setAttachmentSection(problemAttachments, isInReadOnlyMode)

        inspectionProblem.foreignCollectionAttachment?.let { attachments ->
            attachments.forEach {
                if (it.isNotDeleted) {
                    // Queued for download only when no file named by its fileAssociationId is in
                    // either the download or the local directory (the first value of each returned
                    // pair is false).
                    if (!it.fileAssociationId.toString().isFileExistInDownloadDirectory().first && !it.fileAssociationId.toString().isFileExistInLocalDirectory().first)
                        attachmentToDownloadList.add(it)
                    problemAttachments.add(it)
                }
            }

            view.updateAndNotifyAttachments()
            if (attachmentToDownloadList.isNotEmpty())
                // Starts the chain with the head of the queue; removeOldAttachmentAndLoadNext
                // carries it on.
                getBase64AttachmentFor(attachmentToDownloadList[0])
        }
    }

    override fun setReadOnlyMode() {
        if (isInReadOnlyMode) view.showViewsForReadOnlyMode()
    }

    override fun setProblemPassInDatabaseAndOnUi(isProblemPass: Boolean) {
        // Changes only the in-memory problem; the flag reaches the repository when
        // updateNoteAndIsFailed passes the problem on.
        inspectionProblem.isFailed = !isProblemPass
        // Clears the view's selection but leaves problemActions as it is.
        view.setSelectedActionList(ArrayList())
    }

    override fun setProblemAsPassInDatabase(isProblemPass: Boolean) {
        inspectionProblem.isFailed = !isProblemPass
    }

    override fun updateActionList(actionList: ArrayList<ModelInspectionAction>){
        problemActions = actionList
    }

    override fun updateActionsInDatabase(actionList: List<ModelInspectionAction>) {
        // An empty list makes no repository call.
        if (actionList.isNotEmpty())
            repository.updateActionsInDatabase(actionList)
    }

    override fun updateNoteAndIsFailed(note: String) {
        repository.updateNoteAndProblemPassFail(note, inspectionProblem)
    }

    override fun saveAttachmentsFromGallery(uriList: List<Uri>) {
        for (uri in uriList) {
            val modelAttachment = ModelAttachment()
            modelAttachment.modelInspectionProblem = inspectionProblem
            modelAttachment.fileName = "IMG_${getRequestId().toLong()}"
            // getRequestId is called apart for the name and for the id, so the two numbers need
            // not match.
            modelAttachment.fileAssociationId = getRequestId().toLong()
            modelAttachment.isNativeChange = true
            // The copy is named by the association id, the same key loadAttachments checks on
            // disk.
            val imagePath = uri.writeImageFileUsingUri(modelAttachment.fileAssociationId.toString())

            // Size is logged in whole kilobytes; for example, 5000 bytes / 1024 gives 4. A null
            // path logs nothing.
            imagePath?.let { logAddAttachment(File(it).length()/1024) }

            problemAttachments.add(modelAttachment)
        }
        inspectionProblem.updateNativeChangeFlag()
        view.updateAndNotifyAttachments()
    }

    override fun addAttachment(uri: String) {
        val modelAttachment = ModelAttachment()
        modelAttachment.modelInspectionProblem = inspectionProblem
        modelAttachment.fileName = "file " + getRequestId().toLong()
        modelAttachment.fileAssociationId = getRequestId().toLong()
        modelAttachment.isNativeChange = true
        // Replaces the id from getRequestId with the one parsed from the provider uri, so the id
        // and the number in fileName differ.
        modelAttachment.fileAssociationId = uri.getFileAssociationIdFromProviderUri()

        problemAttachments.add(modelAttachment)

        inspectionProblem.updateNativeChangeFlag()
        // The list refreshes before the file is written, so the entry can show before its copy
        // exists.
        view.updateAndNotifyAttachments()

        val imagePath = Uri.parse(uri).writeImageFileUsingUri(modelAttachment.fileAssociationId.toString())
        imagePath?.let { logAddAttachment(File(it).length()/1024) }
    }

    override fun deleteAttachmentUsingPosition(position: Int) {
        inspectionProblem.updateNativeChangeFlag()
        // The position indexes problemAttachments directly, so in edit mode position 0 is the
        // empty entry.
        problemAttachments.removeAt(position)
        view.updateAndNotifyAttachments()
        logDeleteAttachment()
    }

    override fun saveAttachmentsInDatabase(attachmentList: ArrayList<ModelAttachment>) {
        repository.saveAttachmentsInDatabase(attachmentList, inspectionProblem)
    }

    override fun getBase64AttachmentFor(modelAttachment: ModelAttachment) {
        // Runs asynchronously; both callbacks move the download queue on, so one failure doesn't
        // stop later downloads.
        AttachmentImageLoader.loadAttachmentImageFor(modelAttachment, object : AttachmentImageLoader.AttachmentLoaderListener {
            override fun onSuccess(base64: String?) {
                // The file write runs on the io thread and the list refresh runs on the main
                // thread. The next download starts right after subscribing, without waiting for
                // this write to finish, so each download disposes only its own subscription.
                var ownDisposable: Disposable? = null
                ownDisposable = Observable.create<ModelAttachment> { emitter ->
                    val imagePath = base64?.let {
                        writeImageFileToDownloadDirectory(it, modelAttachment.fileAssociationId.toString())
                    } ?: ""
                    // A null base64 writes nothing and skips the size log; the io-thread logging
                    // can run after the main-thread refresh.
                    emitter.onComplete()

                    if (imagePath.isNotEmpty()) {
                        val imageSize = File(imagePath).length() / 1024
                        logDownloadAttachment(imageSize)
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { }
                        .doOnComplete {
                            view.updateAndNotifyAttachments()
                            ownDisposable?.dispose()
                        }
                        .subscribe({ }, { })
                removeOldAttachmentAndLoadNext(modelAttachment)
            }

            override fun onFailed() {
                removeOldAttachmentAndLoadNext(modelAttachment)
            }
        })
    }

    override fun onSaveAndCompleteClick(note: String, attachments: ArrayList<ModelAttachment>, isInternetAvailable: Boolean) {
        // When the property needs photos, a failing result must carry an attachment; for example,
        // an empty note with two selected actions and no attachments shows
        // require_photo_location_problem_actions.
        if (repository.isRequirePhoto(inspectionProblem.propertyId)) {
            if (note.isEmpty()) {
                if (problemActions.isEmpty()) {
                    setPassFail(note, attachments, isInternetAvailable)
                } else {
                    if (!problemActions.any { it.isActionIsSelected }) {
                        setPassFail(note, attachments, isInternetAvailable)
                    } else {
                        if (attachments.isEmpty()) {
                            view.showError(view.getStringResource(if (problemActions.count { it.isActionIsSelected } > 1) R.string.require_photo_location_problem_actions
                            else R.string.require_photo_location_problem))
                        } else setPassFail(note, attachments, isInternetAvailable)
                    }
                }
            } else {
                // A non-empty note alone requires a photo; with zero or one selected action the
                // singular message is used.
                if (attachments.isEmpty()) {
                    view.showError(view.getStringResource(if (problemActions.count { it.isActionIsSelected } > 1) R.string.require_photo_location_problem_actions
                    else R.string.require_photo_location_problem))
                } else setPassFail(note, attachments, isInternetAvailable)
            }

        } else {
            setPassFail(note, attachments, isInternetAvailable)
        }
    }

    private fun setPassFail(note: String, attachments: ArrayList<ModelAttachment>, isInternetAvailable: Boolean){
        // The problem fails on a note, an attachment or any selected action; an empty note, no
        // attachments and all actions unselected give a pass.
        var isProblemPass = true

        if (problemActions.isNotEmpty()) {
            // Actions are saved before the decision, whether selected or not.
            updateActionsInDatabase(problemActions)
        }

        if (note.isNotEmpty() || attachments.isNotEmpty()) {
            isProblemPass = false
        } else {
            if (problemActions.isNotEmpty()) {
                if (problemActions.any { it.isActionIsSelected })
                    isProblemPass = false
            }
        }

        // The flag is set on the problem first, so updateNoteAndIsFailed passes the problem on
        // with it.
        setProblemAsPassInDatabase(isProblemPass)
        updateNoteAndIsFailed(note)

        saveAttachmentsInDatabase(attachments)

        // Marked as changed before submitting; only a successful submit clears the flag.
        inspectionProblem.updateNativeChangeFlag()
        updateInspectionProblemStatusToServer(isInternetAvailable)
    }

    override fun hasNativelyUpdatedInspection(): Boolean {
        return inspectionProblem.isNativeChange
    }

    private fun updateInspectionProblemStatusToServer(isInternetAvailable: Boolean) {
        view.showLoading(true)
        // Looks up the parent inspection, using id 0 when the location or inspection is missing;
        // if none is found, nothing further runs here.
        val inspection = InspectionDao.fetchInspectionFor(inspectionProblem.modelInspectionLocation?.modelInspection?.inspectionId
                ?: 0)
        inspection?.let {
            if (isInternetAvailable) {
                // The result comes back through onFinishInspectionSubmitApiSuccess or
                // onFinishInspectionSubmitApiFailed, which end the loading.
                repository.submitInspectionToOurServer(
                        it.toInspection(true), this)
            } else {
                // Offline, the inspection is stored for later sync and the view navigates at once;
                // no attachments are uploaded on this path.
                repository.submitInspectionToLocalDatabaseToSyncLater(it)
                view.showLoading(false)
                view.onSaveCompleteAndNavigationClick()
            }
        }
    }

    fun removeOldAttachmentAndLoadNext(modelAttachment: ModelAttachment) {
        // Removes by equality and then downloads the new head; the chain stops once the queue is
        // empty.
        attachmentToDownloadList.remove(modelAttachment)
        if (attachmentToDownloadList.isNotEmpty())
            getBase64AttachmentFor(attachmentToDownloadList[0])
    }

    private fun informUsIfAnythingIsInvalid() {
        // Reports and leaves the screen when the problem fetch returned nothing.
        if (!::inspectionProblem.isInitialized) {
            view.sendExceptionToCrashlytics("inspectionProblem is not initialized it, while operating on it")
            view.goToBackScreen()
        }
    }

    override fun onFinishInspectionSubmitApiSuccess() {
        // Clears the problem's flag first; each attachment keeps its own flag until its upload
        // succeeds.
        updateNativeChangeFlagToFalse()
        // Attachments are read again from the repository, so those saved in setPassFail are
        // included; deleted ones are skipped.
        repository.fetchAttachmentListByInspectionProblem(inspectionLocationProblemId)?.forEach {
            if (!it.isDeleted)
                attachmentsToSend.add(it)
        }

        if (attachmentsToSend.isNotEmpty())
            // Uploads one at a time; onInspectionProblemAttachmentsApiSuccessOrFail sends the
            // next.
            repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
        else {
            //no attachment to send, make sure to redirect to overview screen
            view.showLoading(false)
            view.onSaveCompleteAndNavigationClick()
        }
    }

    override fun onFinishInspectionSubmitApiFailed(errorCodes: CallBackResponse.ErrorCodes?, failedMessage: String?) {
        // A failed submit still ends loading and navigates; the change flag stays set and no
        // attachments are sent.
        view.showLoading(false)
        view.onSaveCompleteAndNavigationClick()
    }

    fun logAddAttachment(attachmentSize: Long) {
        // Tags the event with the inspection id held by NewInspectionOverViewActivity and the size
        // in kilobytes.
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Added.event, AnalyticsUtils.logAttachmentEventParams(EFEventCategories.INSPECTION_TAB.category,
                EFEventActions.Attachment_Added.action, null, NewInspectionOverViewActivity.inspectionId, attachmentSize))
    }

    private fun logDeleteAttachment() {
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Deleted.event, AnalyticsUtils.logInspectionEventParams(EFEventCategories.INSPECTION_TAB.category, EFEventActions.Attachment_Deleted.action, NewInspectionOverViewActivity.inspectionId))
    }

    fun logDownloadAttachment(attachmentSize: Long) {
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Downloaded.event,
                AnalyticsUtils.logAttachmentEventParams(EFEventCategories.INSPECTION_TAB.category, EFEventActions.Attachment_Downloaded.action, null,
                        NewInspectionOverViewActivity.inspectionId, attachmentSize))
    }

    private fun updateNativeChangeFlagToFalse(){
        inspectionProblem.updateNativeChangeFlagToFalse()
    }

    override fun onInspectionProblemAttachmentsApiSuccessOrFail(inspectionProblemAttachments: ModelAttachment, imagePathToDelete: String?) {
        // Both leave the queue; only a success (which passes the image path) clears the native
        // change flag, so a failed attachment keeps it.
        if (imagePathToDelete != null) {
            inspectionProblemAttachments.isNativeChange = false
            repository.updateProblemAttachment(inspectionProblemAttachments)
        }
        attachmentsToSend.remove(inspectionProblemAttachments)

        // The connection is checked again between uploads; if it has dropped, the rest stay unsent
        // with their change flags still set.
        if (attachmentsToSend.isNotEmpty() && view.hasInternetConnection()) {
            repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
        } else {
            //no more attachments to send or no connection, redirect to overview screen
            view.showLoading(false)
            view.onSaveCompleteAndNavigationClick()
        }
    }
}
