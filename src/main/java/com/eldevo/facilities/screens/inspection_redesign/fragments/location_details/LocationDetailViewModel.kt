/*
 * Holds one inspection location's problems as an unanswered list and an answered list, and
 * publishes them, their counts and screen flags through LiveData. setUp must run before
 * loadInspectionLocationDetails, which loads the location from the repository.
 * filterInspectionAnsweredAndUnAnsweredProblems then fills both lists and records the ids of
 * locally changed problems. Pass-icon clicks and the complete-all option move problems between the
 * lists, write the problem, location and inspection back through the repository, and repost the
 * lists and flags. Submitting either sends the inspection to the server and then uploads its
 * attachments one at a time, or stores it locally for a later sync.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details

import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.sendExceptionToCrashlytics
import com.eldevo.facilities.utils.toInspection
import com.eldevo.facilities.utils.updateNativeChangeFlagToFalse

/**
 * Implements the attachment response callback itself, so this instance receives each upload result
 * and starts the next upload.
 */
class LocationDetailViewModel(private val repository: LocationDetailRepository) :
    BaseViewModel(),
    LocationDetailRepository.OnInspectionLocationProblemAttachmentsResponse {

    /**
     * Set only when the repository returns a location, so reading it before
     * loadInspectionLocationDetails succeeds throws UninitializedPropertyAccessException.
     */
    private lateinit var inspectionLocation: ModelInspectionLocation

    private var inspectionFromLocationId: Int = 0
    var inspectionId: Int = 0
    var propertyId: Int = 0

    var isInReadOnlyMode: Boolean = false

    /**
     * Both lists are cleared and refilled by the filter method and then changed in place.
     * notifyAllTheProblems posts these same list instances, not copies.
     */
    val unAnsweredProblems: MutableList<ModelInspectionProblem> = mutableListOf()
    private val answeredProblems: MutableList<ModelInspectionProblem> = mutableListOf()
    /**
     * Works as a queue: index 0 is the attachment being uploaded, and it is removed when its
     * result callback arrives.
     */
    private val attachmentsToSend = arrayListOf<ModelAttachment>()
    /**
     * Filled when the problems are filtered. After a successful submit these ids select which
     * problems' attachments get uploaded.
     */
    private val updatedProblemIds = mutableListOf<Int>()

    // region => Live Data
    val liveDataLoading = MutableLiveData<Boolean>()
    val liveGoBack = MutableLiveData<Boolean>()

    val liveAnsweredListVisible = MutableLiveData<Boolean>()
    val liveResultToRefreshLocationOnOverviewScreen = MutableLiveData<Boolean>()

    val liveShowInspectedCountStrip = MutableLiveData<Boolean>()
    val liveCompleteAllProblemsOption = MutableLiveData<Boolean>()

    val liveAnsweredProblemsCount = MutableLiveData<Int>()

    val liveNotifyUnAnsweredProblems = MutableLiveData<List<ModelInspectionProblem>>()
    val liveNotifyAnsweredProblems = MutableLiveData<List<ModelInspectionProblem>>()

    // endregion

    // fun => Others
    fun setUp(
        inspectionId: Int,
        inspectionFromLocationId: Int,
        propertyId: Int,
        isInReadOnlyMode: Boolean
    ) {
        this.inspectionId = inspectionId
        this.inspectionFromLocationId = inspectionFromLocationId
        this.propertyId = propertyId
        this.isInReadOnlyMode = isInReadOnlyMode
    }

    // fun => Database
    fun loadInspectionLocationDetails() {
        // The safe call leaves the property unset on a null result, and the check below then
        // closes the screen.
        repository.fetchInspectionLocationDetailsFromDatabase(
            inspectionId,
            inspectionFromLocationId,
            propertyId = propertyId
        )?.let {
            inspectionLocation = it
        }
        informUsAndCloseScreenIfInvalid()
    }

    /**
     * For example, a template name "Fire Safety" and a location "Lobby" give "Fire Safety :
     * Lobby". A null or blank template name is replaced by the inspection string resource.
     */
    fun loadLocationName(): String {
        return StringBuilder().append(
            inspectionLocation.modelInspection?.templateName?.let {
                it.ifBlank {
                    // Use inspection if the template name is blank
                    getTextFromResourceId(R.string.inspection)
                }
            } ?: getTextFromResourceId(R.string.inspection)
        ).append(" : ").append(inspectionLocation.locationName).toString()
    }

    fun filterInspectionAnsweredAndUnAnsweredProblems() {
        answeredProblems.clear()
        unAnsweredProblems.clear()
        inspectionLocation.foreignCollectionInspectionProblemList?.let {
            for (problem in it) {
                // Each problem lands in exactly one of the two lists, depending on isUnAnswered.
                if (problem.isUnAnswered) {
                    unAnsweredProblems.add(problem) // Filter out the un answered problems
                } else {
                    answeredProblems.add(problem) // Filter out the answered problems
                }
            }
        }

        // Collect and save the updated problem ids , which we then use to upload the problem attachments , later
        updatedProblemIds.clear()
        // Only problems flagged as locally changed are recorded here.
        inspectionLocation.foreignCollectionInspectionProblemList?.filter { it.isNativeChange }
            ?.forEach { problem ->
                updatedProblemIds.add(problem.id)
            }
    }

    /**
     * Sorts the shared list in place, then returns a copy so the caller cannot change the view
     * model's list.
     */
    fun loadInspectionUnAnsweredProblems(): MutableList<ModelInspectionProblem> {
        sortByOrderNum(unAnsweredProblems)

        return unAnsweredProblems.toMutableList() // show all the un answered problems
    }

    /**
     * Also posts the strip and complete-all visibility, so it expects both lists to be filled
     * already.
     */
    fun loadInspectionAnsweredProblems(): MutableList<ModelInspectionProblem> {
        setInspectedCountStrip(answeredProblems.size, unAnsweredProblems.size)
        sortByOrderNum(answeredProblems)
        showCompleteAllProblemsOption(unAnsweredProblems.size)

        return answeredProblems.toMutableList() // show all the answered problems
    }

    /**
     * Flips the visibility: the posted value is the inverse of what the screen reports as shown.
     */
    fun onInspectedCountStripClicked(isAnsweredProblemListShown: Boolean) {
        liveAnsweredListVisible.postValue(!isAnsweredProblemListShown)
    }

    fun onProblemPassIconClick(
        modelInspectionProblem: ModelInspectionProblem
    ) {
        // Mark it passed
        if (modelInspectionProblem.isUnAnswered) {
            // A false isFailed counts as passed, so the problem leaves the unanswered list.
            modelInspectionProblem.isFailed = false
            moveToAnsweredProblem(modelInspectionProblem)
        } else {
            // Mark problem pending
            modelInspectionProblem.isFailed = null
            val actionList = modelInspectionProblem.foreignCollectionActionList?.toMutableList()
            actionList?.forEach { action ->
                action.isSelected = false
                action.isNativeChange = true
            }
            actionList?.let {
                repository.updateModelActions(it)
            }
            moveToUnAnsweredProblem(modelInspectionProblem)
        }

        // The moves append at the end of a list, so both lists are re-sorted to restore orderNum
        // order.
        sortByOrderNum(unAnsweredProblems)
        sortByOrderNum(answeredProblems)

        updateNativeOfProblemAndLocationAndInspectionInDatabase(modelInspectionProblem)

        setInspectedCountStrip(answeredProblems.size, unAnsweredProblems.size)
        showCompleteAllProblemsOption(unAnsweredProblems.size)

        // Callback to update the question count on overview screen
        liveResultToRefreshLocationOnOverviewScreen.postValue(true)

        // Once the last unanswered problem is answered, the answered list is shown.
        if (unAnsweredProblems.size == 0) {
            liveAnsweredListVisible.postValue(true)
        }

        notifyAllTheProblems()
    }

    private fun setInspectedCountStrip(
        answeredProblemsCount: Int,
        unAnsweredProblemsCount: Int
    ) {
        // For example, 3 answered and 0 unanswered posts the count 3 but hides the strip. With 0
        // answered the strip is hidden and no count is posted.
        if (answeredProblemsCount > 0) {
            liveAnsweredProblemsCount.postValue(answeredProblemsCount)
            // Show the strip only if we have both answered and un answered problems
            liveShowInspectedCountStrip.postValue(unAnsweredProblemsCount >= 1)
        } else {
            liveShowInspectedCountStrip.postValue(false)
        }
    }

    private fun showCompleteAllProblemsOption(problemCount: Int) {
        // If we have unAnswered problems , it means , we can show Complete All problems option to the user
        liveCompleteAllProblemsOption.postValue(problemCount > 0)
    }

    /**
     * Marks every unanswered problem as passed and saves each one, then saves the location and the
     * inspection once.
     */
    fun onCompleteAllOptionClicked() {
        for (problem in unAnsweredProblems) {
            problem.isFailed = false
            // Adds without removing, because removing from unAnsweredProblems inside this for loop
            // would throw ConcurrentModificationException. The list is cleared after the loop
            // instead.
            addToAnsweredProblems(problem)
            repository.updateModelProblem(problem)
        }

        repository.updateModelLocation(inspectionLocation)
        repository.updateModelInspection(inspectionLocation.modelInspection)

        unAnsweredProblems.clear()
        sortByOrderNum(answeredProblems)
        notifyAllTheProblems()
        setInspectedCountStrip(answeredProblems.size, unAnsweredProblems.size)
        showCompleteAllProblemsOption(unAnsweredProblems.size)

        // Callback to update the question count on overview screen
        liveResultToRefreshLocationOnOverviewScreen.postValue(true)
        liveAnsweredListVisible.postValue(true)
    }

    /**
     * Reposts the current lists and flags without re-filtering them from the location.
     */
    fun refreshBothProblemsListAndInspectionCount() {
        sortByOrderNum(unAnsweredProblems)
        liveNotifyUnAnsweredProblems.postValue(unAnsweredProblems)

        setInspectedCountStrip(answeredProblems.size, unAnsweredProblems.size)

        sortByOrderNum(answeredProblems)
        liveNotifyAnsweredProblems.postValue(answeredProblems)
        showCompleteAllProblemsOption(unAnsweredProblems.size)
    }

    private fun informUsAndCloseScreenIfInvalid() {
        // Closes the screen when there is no valid inspection id or no location was loaded.
        if (inspectionId <= 0 || !isInspectionLocationInitialized()) {
            sendExceptionToCrashlytics("inspectionId <= 0 || inspection location is not initialized , while operating on it")
            // Close Screen
            liveGoBack.postValue(true)
        }
    }

    private fun addToAnsweredProblems(modelInspectionProblem: ModelInspectionProblem) {
        answeredProblems.add(modelInspectionProblem)
    }

    private fun moveToAnsweredProblem(modelInspectionProblem: ModelInspectionProblem) {
        answeredProblems.apply {
            add(modelInspectionProblem)
        }

        unAnsweredProblems.run {
            removeAll {
                // Removes by inspectionFormLocationProblemId rather than by reference, so every
                // entry with that id leaves the other list.
                it.inspectionFormLocationProblemId == modelInspectionProblem.inspectionFormLocationProblemId
            }
        }
    }

    private fun moveToUnAnsweredProblem(modelInspectionProblem: ModelInspectionProblem) {
        unAnsweredProblems.apply {
            add(modelInspectionProblem)
        }

        answeredProblems.run {
            removeAll {
                it.inspectionFormLocationProblemId == modelInspectionProblem.inspectionFormLocationProblemId
            }
        }
    }

    private fun updateNativeOfProblemAndLocationAndInspectionInDatabase(modelInspectionProblem: ModelInspectionProblem) {
        repository.updateModelProblem(modelInspectionProblem)
        repository.updateModelLocation(modelInspectionProblem.modelInspectionLocation)
        repository.updateModelInspection(modelInspectionProblem.modelInspectionLocation?.modelInspection)
    }

    private fun notifyAllTheProblems() {
        liveNotifyAnsweredProblems.postValue(answeredProblems)
        liveNotifyUnAnsweredProblems.postValue(unAnsweredProblems)
    }

    private fun isInspectionLocationInitialized() = ::inspectionLocation.isInitialized

    // region => Submit Inspection
    fun onInspectionSubmitClick(isInternetAvailable: Boolean) {
        updateInspectionProblemStatusToServer(isInternetAvailable)
    }

    /**
     * Reads the lateinit location, so the location must already be loaded.
     */
    fun hasNativelyUpdatedInspection() = inspectionLocation.isNativeChange

    private fun updateInspectionProblemStatusToServer(isInternetAvailable: Boolean) {
        liveDataLoading.postValue(true)
        // With internet the inspection is converted and posted to the server; without it, the
        // inspection is stored for a later sync.
        InspectionDao.fetchInspectionFor(inspectionId)?.let {
            if (isInternetAvailable) {
                repository.submitInspectionToOurServer(
                    inspection = it.toInspection(
                        isFromLocationDetailScreen = true
                    ),
                    onFinishInspectionResponse = object : LocationDetailRepository.OnFinishInspectionSubmitResponse {
                        override fun onFinishInspectionSubmitApiSuccess() {
                            // After the server accepts the submit, the problems' change flags are
                            // cleared. The attachments of the recorded problem ids are then
                            // gathered, skipping deleted ones.
                            updateNativeChangeFlagToFalse()

                            val updatedAttachmentsToUpload =
                                repository.fetchAttachmentListByInspectionProblem(updatedProblemIds)
                            updatedAttachmentsToUpload?.filter { !it.isDeleted }
                                ?.forEach { eachAttachment ->
                                    attachmentsToSend.add(eachAttachment)
                                }

                            // Only the first attachment is sent here. The callback below chains
                            // the rest one by one.
                            if (attachmentsToSend.isNotEmpty())
                                repository.sendInspectionProblemAttachments(
                                    attachmentsToSend[0],
                                    onInspectionProblemAttachmentsResponse = this@LocationDetailViewModel
                                )
                            else {
                                liveDataLoading.postValue(false)
                                liveGoBack.postValue(true)
                            }
                        }

                        // On failure the loading indicator stops and the screen closes, and no
                        // attachments are uploaded.
                        override fun onFinishInspectionSubmitApiFailed(
                            errorCodes: CallBackResponse.ErrorCodes,
                            failedMessage: String?
                        ) {
                            liveDataLoading.postValue(false)
                            liveGoBack.postValue(true)
                        }
                    }
                )
            } else {
                repository.submitInspectionToLocalDatabaseToSyncLater(
                    inspection = it
                )
                liveDataLoading.postValue(false)
                liveGoBack.postValue(true)
            }
        }
    }

    // endregion

    // region => Send Image to Server
    override fun onInspectionProblemAttachmentsApiSuccessOrFail(
        inspectionProblemAttachments: ModelAttachment,
        imagePathToDelete: String?
    ) {
        // Runs on both success and failure. Only a success (which passes the image path) marks the
        // attachment as sent; a failed one keeps its change flag.
        if (imagePathToDelete != null) {
            inspectionProblemAttachments.isNativeChange = false // mark it as false so that we don't try to upload same image again to the server
            repository.updateProblemAttachment(inspectionProblemAttachments)
        }

        // Both a success and a failure remove the handled attachment, so a failed one is not
        // retried in this chain. The next one is sent only while the queue is non-empty and there
        // is a connection.
        attachmentsToSend.remove(inspectionProblemAttachments)
        if (attachmentsToSend.isNotEmpty() && EFApplication.instance.checkInternetConnection()) {
            repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
        } else {
            liveDataLoading.postValue(false)
            liveGoBack.postValue(true)
        }
    }
    // endregion

    private fun updateNativeChangeFlagToFalse() {
        inspectionLocation.foreignCollectionInspectionProblemList?.filter { it.isNativeChange }
            ?.forEach { problem ->
                problem.updateNativeChangeFlagToFalse()
            }
    }

    /**
     * Lists with 0 or 1 item are skipped. Otherwise orderNum values 3, 1, 2 become 1, 2, 3, and
     * sortBy keeps the original order of equal values.
     */
    private fun sortByOrderNum(problems: MutableList<ModelInspectionProblem>) {
        if (problems.size > 1) {
            problems.sortBy { it.orderNum }
        }
    }
}
