/*
 * Drives the screen that adds a subtask under an existing work order: it seeds a new work order
 * from the parent, supplies the location, category, problem, priority and employee pick lists, and
 * writes the user's choices onto that order. Choices cascade: setting a location clears the
 * category, clearing the category clears the problem, and setting or clearing the problem resets
 * the priority. Each setter ends by re-evaluating whether the add button may be enabled. On submit
 * the order goes to the server with its images as multipart parts when the device is online, and
 * is otherwise saved locally to the database with its attachments.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask.fragment

import android.net.Uri
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.picklist.LocationType
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.WorkOrderCategoryDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderLocationDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderLocationProblemAssociationDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.deleteImageFileFromLocalDirectory
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.toWorkOrder
import com.eldevo.facilities.utils.writeImageFileUsingUri
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.util.Random
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Takes the parent's maintenance request id only as a constructor argument and resolves it to the
 * stored parent order during init.
 */
class AddSubTaskFragmentPresenterImpl(
    val view: AddSubTaskFragmentContract.View,
    private val propertyId: Int,
    parentMaintenanceId: Int,
    private val repository: AddSubTaskRepositoryImpl
) : AddSubTaskFragmentContract.Presenter {

    /**
     * The subtask being built; every setter writes into it, and both the save path and the send
     * path read it.
     */
    private var subTaskWorkOrder: ModelWorkOrder = ModelWorkOrder()
    /**
     * Stored parent order; it supplies the property, unit, lease, customer, request type and
     * floating flag copied onto the subtask.
     */
    private var parentWorkOrder: ModelWorkOrder
    /**
     * True when the property has location-specific associations, so categories and problems are
     * looked up per selected location and a location becomes required for the add button.
     */
    private var isLocationProblemsAssociated = false
    /**
     * Pick lists are replaced on selection and sorted in place when shown, so a later click reuses
     * the already sorted list.
     */
    private var locationList: MutableList<ModelWorkOrderLocation> = mutableListOf()
    private var categoryList: MutableList<ModelWorkOrderCategory> = mutableListOf()
    private var problemList: MutableList<ModelWorkOrderProblem> = mutableListOf()

    /**
     * Order matters: the parent must be fetched before setInitialDataToSubTask reads it, and the
     * lists are loaded last so the category field can be re-enabled when locations are absent.
     */
    init {
        //Initially disabled Category ,Problem fields
        view.setCategoryFieldEnable(false)
        view.setProblemFieldEnable(false)
        view.setPriorityFieldMandatory(false)
        view.setAssignEmployeeFieldMandatory(false)
        view.setAddSubTaskButtonEnabled(false)
        // Throws if no parent order is stored for the given id.
        parentWorkOrder = WorkOrderDao.fetchWorkOrderFor(parentMaintenanceId)!!
        setInitialDataToSubTask()
        // If the property has no default priority, the priority stays unset until a problem
        // supplies one.
        repository.fetchDefaultPriorityFor(this.propertyId)?.let {
            setSubTaskPriority(it)
        }
        notIntegratedPropertyFlow()
    }

    /**
     * Picks locations from associations first, then from published locations, and falls back to
     * hiding the location field or showing the improper-setup alert when nothing is configured.
     */
    private fun notIntegratedPropertyFlow() {
        view.showLocationViewOnScreen(true)
        val type: LocationType =
        //Fetch Unit Level Locations only if parent work order is done at unit level
            if (parentWorkOrder.modelUnitInfo != null) {
                LocationType.UNIT
            } else { //Property Level
                LocationType.PROPERTY
            }

        // A non-empty result means associations exist, so categories are loaded later per chosen
        // location and the flag is set true in the final else branch.
        locationList = WorkOrderLocationDao.fetchAssociatedLocationsFor(type, propertyId)

        // no location association defined for the given company
        if (locationList.isEmpty()) {
            locationList = WorkOrderLocationDao.fetchAllPublishedLocationsFor(type, propertyId)
            categoryList = WorkOrderCategoryDao.fetchAllCategories(propertyId)
            //case when database is empty
            if (locationList.isEmpty() && categoryProblemsAreEmptyThenShowImproperSetup()) return else if (locationList.isEmpty()) {
                //if location list is empty then disable "Location" field & show category/problems directly
                view.showLocationViewOnScreen(false)
                view.setCategoryFieldEnable(true)
                // Passing null clears any category, problem and priority shown and keeps the
                // problem field disabled until a category is picked.
                setSubTaskCategory(null)
                checkForAddTaskRequiredDetails()
            }
            //If category is not associated at location and category level
            //Then show complete Category List
            if (categoryList.isEmpty())
                // Runs only in the fallback branch, so an empty published category list is widened
                // to the company-level categories.
                categoryList = WorkOrderCategoryDao.fetchAllCompanyLevelCategories()
            isLocationProblemsAssociated = false
        } else isLocationProblemsAssociated = true
    }

    /**
     * Reads the location already stored on the subtask rather than the argument, so
     * setSubTaskLocation must run first for the category list to match the new choice.
     */
    override fun userSelectsLocation(location: ModelWorkOrderLocation) {
        if (isLocationProblemsAssociated) {
            var modelWorkOrderLocation: ModelWorkOrderLocation? = subTaskWorkOrder.modelWorkOrderLocation
            modelWorkOrderLocation?.let {
                categoryList = WorkOrderLocationProblemAssociationDao.fetchAllCategoriesFor(
                    DBUtils.keyOf(it.companyLocationId, propertyId).toString(), propertyId
                )
            }
        }
    }

    /**
     * In association mode problems depend on both the stored location and the stored category;
     * otherwise only the stored category matters, and a missing selection leaves the old problem
     * list untouched.
     */
    override fun userSelectsCategory(category: ModelWorkOrderCategory) {
        if (isLocationProblemsAssociated) {
            var modelWorkOrderLocation: ModelWorkOrderLocation? = subTaskWorkOrder.modelWorkOrderLocation
            modelWorkOrderLocation?.let {
                var modelWorkOrderCategory: ModelWorkOrderCategory? = subTaskWorkOrder.modelWorkOrderCategory
                modelWorkOrderCategory?.let {
                    problemList =
                        WorkOrderLocationProblemAssociationDao.fetchAllProblemsFor(DBUtils.keyOf(modelWorkOrderLocation.companyLocationId, propertyId).toString(),
                            modelWorkOrderCategory.companyCategoryId , propertyId)
                }
            }
        } else {
            var modelWorkOrderCategory: ModelWorkOrderCategory? = subTaskWorkOrder.modelWorkOrderCategory
            modelWorkOrderCategory?.let {
                problemList =
                    WorkOrderProblemDao.fetchAllThePublishedProblemsFor(modelWorkOrderCategory.companyCategoryId, propertyId)
            }
        }
    }

    /**
     * Check if categories are empty then show improper setup error message
     */
    private fun categoryProblemsAreEmptyThenShowImproperSetup() =
        if (categoryList.isEmpty()) {
            view.showNativeAlertMessage(EFApplication.currentActivityContext.getString(R.string.improper_setup_error_message))
            true
        } else false

    /**
     * Copies parent context onto the new subtask and gives it a temporary local id.
     */
    private fun setInitialDataToSubTask() {
        val parentWorkOrder = this.parentWorkOrder
        subTaskWorkOrder.apply {
            parentMaintenanceRequestId = parentWorkOrder.maintenanceRequestId
            //Below code added to identify if subtask was created from app
            isCreatedFromApp = true
            parentWorkOrder.modelProperty?.also {
                modelProperty = it
            }
            // Lease and customer are copied only when both are positive, so a parent with only one
            // of them set leaves both unset on the subtask.
            if (parentWorkOrder.unitInfoLeaseId > 0 && parentWorkOrder.unitInfoCustomerId > 0) {
                unitInfoLeaseId = parentWorkOrder.unitInfoLeaseId
                unitInfoCustomerId = parentWorkOrder.unitInfoCustomerId
            }
            requestTypeId = parentWorkOrder.requestTypeId
            // Stored in seconds, matching the timestamp passed to the DAO on save.
            createdOn = System.currentTimeMillis() / 1000
            // Picks a value from 1 to 100000 and retries until no locally stored work order
            // already uses it, so the local id cannot overwrite an existing record.
            var newRequestId = Random().nextInt(100000) + 1
            while (WorkOrderDao.fetchWorkOrderFor(newRequestId) != null)
                newRequestId = Random().nextInt(100000) + 1
            maintenanceRequestId = newRequestId
            parentWorkOrder.modelUnitInfo?.also {
                modelUnitInfo = it
            }

            parentWorkOrder.modelProperty?.also {
                this.propertyId = it.propertyId
            }
     // set allow floating maintenance request value
            parentWorkOrder.isAllowFloatingMaintenanceRequest?.also {
                isAllowFloatingMaintenanceRequest = it
            }
        }
    }

    /**
     * Shows nothing when the list is empty, so an unconfigured screen never opens an empty picker.
     */
    override fun onLocationClick() {
        if (locationList.isNotEmpty()) {
            if (locationList.size > 1) {
                // capitalize only upper-cases the first character, so the ordering stays
                // case-sensitive beyond the first letter.
                locationList.sortBy { it.locationName.capitalize() }
            }
            view.showLocationsList(locationList)
        }
    }

    override fun onCategoryClick() {
        if (categoryList.isNotEmpty()) {
            if (categoryList.size > 1) {
                categoryList.sortBy { it.categoryName.capitalize() }
            }
            view.showCategoriesList(categoryList)
        }
    }

    override fun onProblemClick() {
        if (problemList.isNotEmpty()) {
            if (problemList.size > 1) {
                problemList.sortBy { it.problemName.capitalize() }
            }
            view.showProblemsList(problemList)
        }
    }

    override fun onPriorityClick() {
        // Priorities are fetched fresh on every click rather than cached like the other lists.
        val priorityList = WorkOrderPriorityDao.fetchPriorityList(propertyId)
        if (priorityList.size > 1) {
            priorityList.sortBy { it.priorityName.capitalize() }
        }
        view.showPriorityList(priorityList)
    }


    override fun onAssignEmployeeClick() {
        view.showAssignEmployeeList(getModelProperty())
    }


    /**
     * A null location changes nothing on the subtask and only refreshes the add button state.
     */
    override fun setSubTaskLocation(location: ModelWorkOrderLocation?) {
        location?.let {
            subTaskWorkOrder.modelWorkOrderLocation = it
            view.showSelectedLocation(it.locationName.capitalize())
            //If location is selected then enable Category field to allows user set category
            view.setCategoryFieldEnable(true)
            //To clear data in view as well when location is changed
            setSubTaskCategory(null)
        }
        checkForAddTaskRequiredDetails()
    }

    override fun setSubTaskCategory(category: ModelWorkOrderCategory?) {
        subTaskWorkOrder.modelWorkOrderCategory = category
        category?.let {
            view.showSelectedCategory(category.categoryName.capitalize())
            //If category is selected then enable Problem field to allows user set problem
            view.setProblemFieldEnable(true)
        } ?: view.run {
            showSelectedCategory("")
            //If category is not selected then disable Problem field
            //so, user can't select problem when category is not selected
            setProblemFieldEnable(false)
        }
        //To clear data in view as well when category is changed
        setSubTaskProblem(null)
        checkForAddTaskRequiredDetails()
    }

    /**
     * Picks the problem's own priority, falling back to the default of the problem's property; if
     * both lookups return null the previously chosen priority is kept.
     */
    override fun setSubTaskProblem(problem: ModelWorkOrderProblem?) {
        subTaskWorkOrder.modelWorkOrderProblem = problem
        //set priority according to problem selection,set default priority if problem is null
        if (problem != null) {
            view.showSelectedProblem(problem.problemName.capitalize())
            val priority = repository.fetchPriorityFor(problem.maintenancePriorityId, problem.propertyId)
                ?: repository.fetchDefaultPriorityFor(problem.propertyId)
            priority?.let { setSubTaskPriority(it) }
        } else {
            view.showSelectedProblem("")
            // Unlike the branch above, this may set the priority to null when the property has no
            // default.
            setSubTaskPriority(repository.fetchDefaultPriorityFor(propertyId))
        }
        checkForAddTaskRequiredDetails()

    }

    /**
     * Only records the choice; priority is not a requirement checked for the add button.
     */
    override fun setSubTaskPriority(priority: ModelWorkOrderPriority?) {
        subTaskWorkOrder.modelWorkOrderPriority = priority
        priority?.let {
            view.showSelectedPriority(priority.priorityName.capitalize())
        } ?: view.showSelectedPriority("")
    }

    override fun setAssignToEmployee(assignToEmployee: ModelAssignedToUser?) {
        subTaskWorkOrder.modelAssignedToUser = assignToEmployee
        assignToEmployee?.let {
            view.showSelectedAssignEmployee(assignToEmployee.nameFull.capitalize())
        } ?: view.showSelectedAssignEmployee("")
    }

    /**
     * Enables the button when both category and problem are set, and additionally requires a
     * location in association mode; for example, with associations, a category and problem but no
     * location it stays disabled.
     */
    override fun checkForAddTaskRequiredDetails() {
        if (subTaskWorkOrder.run {
                modelWorkOrderProblem != null
                        && modelWorkOrderCategory != null
            }) {
            if (isLocationProblemsAssociated) {
                if (subTaskWorkOrder.modelWorkOrderLocation != null) {
                    view.setAddSubTaskButtonEnabled(true)
                } else
                    view.setAddSubTaskButtonEnabled(false)
            } else
                view.setAddSubTaskButtonEnabled(true)
        } else
            view.setAddSubTaskButtonEnabled(false)
    }

    override fun getSubTaskWorkOrder(): ModelWorkOrder = subTaskWorkOrder

    override fun setAttachmentData(modelAttachment: ModelAttachment) {
        view.addAttachment(modelAttachment)
    }

    /**
     * Refreshes the description from the view first, then picks the send path or the offline save
     * by the connectivity check.
     */
    override fun onAddSubTaskClick() {
        setProblemDescription()
        if (EFApplication.currentActivityContext.checkInternetConnection())
            sendSubTaskWorkOrderToServer()
        else saveWorkOrderToDatabase()
    }

    override fun setProblemDescription() {
        subTaskWorkOrder.problemDescription = view.getProblemDescriptionFromView()
    }

    /**
     * Offline save: marks the order as a local change, links the parent object only when the
     * parent itself was created in the app, and stores the order under its temporary local id.
     */
    override fun saveWorkOrderToDatabase() {
        view.showLoadingDialog(true)
        subTaskWorkOrder.apply {
            this.isNativeChange = true
        }
        val parentWorkOrder = this.parentWorkOrder
        subTaskWorkOrder.run {
            if (parentWorkOrder.isCreatedFromApp)
                this.parentWorkOrder = parentWorkOrder
            // Keeps any existing status when the property has no default status.
            setDefaultStatusToWorkOrder()
            problemDescription = view.getProblemDescriptionFromView()
            parentMaintenanceRequestId = parentWorkOrder.maintenanceRequestId

            // set allow floating maintenance request value
            parentWorkOrder.isAllowFloatingMaintenanceRequest?.also {
                isAllowFloatingMaintenanceRequest = it
            }

        }
        WorkOrderDao.insertOrUpdateAllWorkOrders(
            arrayListOf(subTaskWorkOrder),
            System.currentTimeMillis() / 1000
        )

        // Attachments whose id is zero are skipped, since their image was stored under that id.
        for (attachment in subTaskWorkOrder.modelAttachments) {
            if (attachment.fileAssociationId != 0L) {
                attachment.modelWorkOrder = subTaskWorkOrder
                AttachmentDao.add(attachment)
            }
        }
        // The success message reports the temporary local id, because no server id exists yet.
        view.showMessageDialog(EFApplication.currentActivityContext.getString(R.string.subtask_added_successfully),
            subTaskWorkOrder.maintenanceRequestId)
        view.showLoadingDialog(false)
    }

    /**
     * Builds a one-off Retrofit client whose base URL is assembled from the stored subdomain and
     * cloud domain preferences, then posts the subtask as a send-work-order request.
     */
    override fun sendSubTaskWorkOrderToServer() {
        view.showLoadingDialog(true)
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        var finalURL: String? = null
        val serverIP = "https://" + Prefs.getString("KEY_SUB_DO_MAIN",
            "") + "." + Prefs.getString("KEY_CLOUD_DOMAIN",
            "cloudhost.example") + "/api/em/"

        finalURL = serverIP
        apiBuilder.retrofitBuilder.baseUrl(finalURL)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Host names ending in ".lcl" get the builder's unsafeOkHttpClient, so the two
        // interceptors added above are used only for other hosts.
        if (Uri.parse(finalURL).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        // Status is applied before conversion so it is carried in the request payload.
        setDefaultStatusToWorkOrder()
        val eachWorkOrder = subTaskWorkOrder.toWorkOrder()
        val requestId = subTaskWorkOrder.maintenanceRequestId.toString()
        val attachmentsList = arrayListOf<Attachment>()
        val imagesParts = arrayListOf<MultipartBody.Part>()

        if (subTaskWorkOrder.modelAttachments.isNotEmpty()) {
            // Each attachment whose image file is found on disk becomes one multipart part; a
            // random image name serves both as the part name and as the fileId in the JSON, which
            // links each note to its image.
            for (attchment in subTaskWorkOrder.modelAttachments) {
                if (attchment.fileAssociationId != 0L) {
                    val (isFileExist, path) = attchment.fileAssociationId.toString().isFileExistInLocalDirectory()
                    if (isFileExist) {
                        val file = File(path)
                        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                        val imageName = getRandomImageName()
                        val imagesPart = MultipartBody.Part.createFormData(imageName, file.name, requestBody)
                        attachmentsList.add(Attachment(
                            note = attchment.fileNote,
                            fileId = imageName))
                        imagesParts.add(imagesPart)
                    }
                }
            }
        }

        // For orders flagged as created in the app the local random id is dropped from the
        // payload, and the server's id is taken from the response instead.
        if (eachWorkOrder.isCreatedFromApp) {
            eachWorkOrder.maintenanceRequestId = null
        }
        val call: Call<ServerResponse>
        val request: Request
        // With images the JSON travels as a separate body beside the parts; without them the
        // request object is sent directly.
        if (attachmentsList.isNotEmpty()) {
            eachWorkOrder.attachments = attachmentsList
            request = Request(Authentication(),
                method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST,
                    Params(workOrders = arrayListOf(eachWorkOrder))))
            // The local id string is used as the request id in both cases.
            request.requestId = requestId
            val requestJsonBody = RequestBody.create(null, ApiBuilder.gson.toJson(request))
            call = apiRequests.sendWorkOrderServerRequest(imagesParts, requestJsonBody, "application/json")

        } else {
            request = Request(Authentication(),
                method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST,
                    Params(workOrders = arrayListOf(eachWorkOrder))))
            request.requestId = requestId
            call = apiRequests.sendWorkOrderServerRequest(request)
        }
        call.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                val serverResponse = response.body()
                val result = serverResponse?.response?.result
                val mrId = result?.modelWorkOrderList?.firstOrNull()?.maintenanceRequestId

                // Local image files are deleted on any success callback, even when no id is
                // returned.
                if (subTaskWorkOrder.modelAttachments.isNotEmpty()) {
                    for (attchment in subTaskWorkOrder.modelAttachments) {
                        if (attchment.fileAssociationId != 0L) {
                            attchment.fileAssociationId.toString().deleteImageFileFromLocalDirectory()
                        }
                    }
                }

                view.showLoadingDialog(false)
                // Without a returned id the dialog is hidden and no message or analytics event
                // follows.
                if (mrId == null) {
                    return
                } else {
                    view.showMessageDialog(EFApplication.currentActivityContext.getString(R.string.subtask_added_successfully),
                        mrId)
                    logSubTaskAdded(mrId)
                }

            }

            // Shows the server's error message with the local id and keeps the image files, so the
            // attachments still exist on the device.
            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                view.showLoadingDialog(false)
                view.showMessageDialog(message, subTaskWorkOrder.maintenanceRequestId)
            }

        }))
    }

    private fun getModelProperty(): ModelProperty? = PropertyDao.fetchPropertyFor(propertyId)

    /**
     * Deletes the stored image for every attachment, including those whose id is zero, without
     * removing them from the list.
     */
    override fun deleteNativelyAddedAttachmentFromDevice() {
        subTaskWorkOrder.modelAttachments.also {
            if (it.isNotEmpty()) {
                for (attachment in it) {
                    attachment.fileAssociationId.toString().deleteImageFileFromLocalDirectory()
                }
            }
        }
    }

    /**
     * Each picked image is written to local storage under its fileAssociationId string, the same
     * key later used to find and delete it, then handed to the view.
     */
    override fun saveAttachmentsFromGallery(uriList: List<Uri>, modelWorkOrder: ModelWorkOrder) {
        for (uri in uriList) {
            val modelAttachment = ModelAttachment()
            modelAttachment.fileAssociationId = getRequestId().toLong()
            modelAttachment.modelWorkOrder = modelWorkOrder
            modelAttachment.fileName = "IMG_" + "${getRequestId().toLong()}"

            modelAttachment.isNativeChange = true
            // Marks the owning order as locally changed as well as the attachment.
            modelAttachment.modelWorkOrder?.isNativeChange = true
            uri.writeImageFileUsingUri(modelAttachment.fileAssociationId.toString())
            view.addAttachment(modelAttachment)
        }
    }

    /**
     * Leaves the current status untouched when the property has no default status.
     */
    override fun setDefaultStatusToWorkOrder() {
        val defaultStatus = repository.fetchDefaultStatusFor(propertyId)
        defaultStatus?.let {
            subTaskWorkOrder.modelWorkOrderStatus = it
        }
    }

    /**
     * Logs the server-assigned id, so it runs only after a successful send that returned one.
     */
    private fun logSubTaskAdded(maintenanceRequestId: Int) {
        AnalyticsUtils.addAnalyticsEvent(
            eventName = EFEventName.Subtask_Added.event,
            parameter = AnalyticsUtils.logWorkOrderEventParams(
                categoryType =  EFEventCategories.WORK_ORDER_TAB.category,
                description = EFEventActions.SubTask_Added.action,
                workOrderId = maintenanceRequestId) )
    }
}
