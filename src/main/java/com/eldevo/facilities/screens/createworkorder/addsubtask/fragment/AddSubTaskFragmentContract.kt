/*
 * Defines the three roles of the sub-task form. Presenter methods take field clicks, picked values
 * and attachments, and hand back the sub-task work order. View methods take pick lists, display
 * names, mandatory and enabled flags and dialog messages. Repository methods return nullable
 * priority and status records looked up by property id.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask.fragment

import android.net.Uri
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus

interface AddSubTaskFragmentContract {

    interface Presenter {

        fun onLocationClick()
        fun onProblemClick()
        fun onCategoryClick()
        fun onPriorityClick()
        fun onAssignEmployeeClick()
        fun userSelectsLocation(location: ModelWorkOrderLocation)
        fun userSelectsCategory(category: ModelWorkOrderCategory)
        /**
         * The set methods take nullable values, unlike the userSelects calls above, so a field can
         * be handed an absent value.
         */
        fun setSubTaskCategory(category: ModelWorkOrderCategory?)
        fun setSubTaskLocation(location: ModelWorkOrderLocation?)
        fun setSubTaskPriority(priority: ModelWorkOrderPriority?)
        fun setSubTaskProblem(problem: ModelWorkOrderProblem?)
        fun setAssignToEmployee(assignToEmployee: ModelAssignedToUser?)
        fun checkForAddTaskRequiredDetails()
        fun setProblemDescription()
        fun getSubTaskWorkOrder(): ModelWorkOrder
        fun setAttachmentData(modelAttachment: ModelAttachment)
        fun onAddSubTaskClick()
        fun saveWorkOrderToDatabase()
        fun setDefaultStatusToWorkOrder()
        fun sendSubTaskWorkOrderToServer()
        fun deleteNativelyAddedAttachmentFromDevice()
        fun saveAttachmentsFromGallery(uriList: List<Uri>, modelWorkOrder: ModelWorkOrder)
    }

    interface Repository {
        /**
         * Each lookup returns a nullable record, so callers must handle the case where nothing is
         * found for the given ids.
         */
        fun fetchPriorityFor(priorityId: Int, propertyId: Int): ModelWorkOrderPriority?
        fun fetchDefaultPriorityFor(propertyId: Int): ModelWorkOrderPriority?
        fun fetchDefaultStatusFor(propertyId: Int): ModelWorkOrderStatus?
    }

    interface View {

        /**
         * The list arguments are nullable except the priority list, so an implementation has to
         * cope with a missing location, problem or category list.
         */
        fun showLocationsList(locationList: List<ModelWorkOrderLocation>?)
        fun showProblemsList(problemsList: List<ModelWorkOrderProblem>?)
        fun showCategoriesList(categoriesList: List<ModelWorkOrderCategory>?)
        fun showPriorityList(priorityList: List<ModelWorkOrderPriority>)
        fun showAssignEmployeeList(modelProperty: ModelProperty?)
        fun showMessageDialog(message: String?, maintenanceRequestId: Int)
        fun showLoadingDialog(isLoading: Boolean)
        fun showNativeAlertMessage(message: String)
        fun showLocationViewOnScreen(isShow: Boolean)
        fun showSelectedLocation(locationName: String)
        fun showSelectedAssignEmployee(assignToEmployeeName: String)
        fun showSelectedCategory(categoryName: String)
        fun showSelectedPriority(priorityName: String)
        fun showSelectedProblem(problemName: String)
        fun setPriorityFieldMandatory(isMandatory: Boolean)
        fun setAssignEmployeeFieldMandatory(isMandatory: Boolean)
        fun setProblemFieldEnable(isEnable: Boolean)
        /**
         * The only View method that returns a value; it is the presenter's way to read the typed
         * description.
         */
        fun getProblemDescriptionFromView(): String
        fun setCategoryFieldEnable(isEnable: Boolean)
        fun addAttachment(modelAttachment: ModelAttachment)
        fun onAttachmentDelete(attachmentPosition: Int)
        fun setAddSubTaskButtonEnabled(isEnable: Boolean)
    }
}
