/*
 * Defines the problem tab of the create-work-order flow. The view owns the work order being edited
 * and exposes it to the presenter. The view opens pick lists, shows chosen names, toggles
 * clickability and visibility, and keeps the attachment list in step. The presenter reacts to
 * field clicks and selections, runs the tab's flow and validation, and saves gallery attachments.
 * The repository supplies priority lookups by property.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem

import android.net.Uri
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem

interface CreateWorkOrderProblemContract {

    interface View {

        /**
         * Read-only property: the view, not the presenter, supplies the work order being edited.
         */
        val createWorkOrderObject: ModelWorkOrder

        fun validation()
        fun showLocationsOnList(locationList: List<ModelWorkOrderLocation>?)
        fun showProblemOnList(problemList: List<ModelWorkOrderProblem>?)
        fun showCategoriesOnList(categoriesList: List<ModelWorkOrderCategory>?)
        fun showPriorityOnList(priorityList: List<ModelWorkOrderPriority>)
        fun showPriorityOnView(priorityName: String)
        fun showAssignToUserView(isShow: Boolean)
        fun removeRequiredIconToPriorityField()
        fun showPropertyView(isShow: Boolean)
        fun showLocationViewOnScreen(isShow: Boolean)
        fun showUnitView(isShow: Boolean)
        fun refreshProblemTabAfterWorkOrderTypeChange()
        fun showLocationOnView(locationName: String)
        fun showCategoryOnView(categoryName: String)
        fun showProblemOnView(problemName: String)
        /**
         * Category and problem each have separate enable and disable calls, so the view toggles
         * them independently.
         */
        fun disableCategoryClick()
        fun disableProblemClick()
        fun enableProblemClick()
        fun enableCategoryClick()
        fun scrollToTop()
        fun showNativeAlertMessage(message: String)
        fun addAttachment(modelAttachment: ModelAttachment)
        fun onAttachmentDelete(attachmentPosition: Int)
        fun onEditAttachment(attachmentPosition: Int, attachment: ModelAttachment)
    }

    interface Presenter {

        fun onLocationClick()
        fun onProblemClick()
        fun onCategoryClick()
        fun onPriorityClick()
        fun setAttachmentData(modelAttachment: ModelAttachment)
        fun userSelectedLocation(modelLocation: ModelWorkOrderLocation)
        fun userSelectedCategory(modelCategory: ModelWorkOrderCategory)
        fun createWorkOrderFlow()
        fun setLocation(modelLocation: ModelWorkOrderLocation?)
        fun setCategory(modelWorkOrderCategory: ModelWorkOrderCategory?)
        fun setProblem(modelProblem: ModelWorkOrderProblem?)
        fun setPriority(modelPriority: ModelWorkOrderPriority?)
        /**
         * Both Boolean queries are answered by the presenter; isWorkOrderHasResident is passed by
         * the fragment to the attachment screens it opens.
         */
        fun validateProblemTab(): Boolean
        fun isWorkOrderHasResident(): Boolean
        fun saveAttachmentsFromGallery(uriList: List<Uri>, modelWorkOrder: ModelWorkOrder)
    }

    interface Repository {
        /**
         * Mirrors the priority lookups of the sub-task repository but has no default-status
         * lookup.
         */
        fun fetchPriorityFor(priorityId: Int, propertyId: Int): ModelWorkOrderPriority?
        fun fetchDefaultPriorityFor(propertyId: Int): ModelWorkOrderPriority?
    }
}
