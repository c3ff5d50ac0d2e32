/*
 * Drives the problem tab of work-order creation. It reads the property from the view's shared
 * createWorkOrderObject and picks one of three setup paths, by whether the property is integrated
 * and whether a hide-location preference applies. Those paths load location, category and problem
 * pick lists into its own fields, and later user choices narrow the lists through location–problem
 * association records or plain per-property lookups. The set methods write each choice back into
 * createWorkOrderObject and cascade downward: a new location clears the category, which clears the
 * problem, which resets the priority. createWorkOrderFlow must run first because it fills
 * propertyId and the mode flags that the other methods read.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem

import android.net.Uri
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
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
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.writeImageFileUsingUri

/**
 * Presenter Implementation class for Problem Tab
 */
class CreateWorkOrderProblemPresenterImpl
/**
 * Priorities are read through the repository, while locations, categories and problems come
 * straight from the static DAOs.
 */
internal constructor(private val view: CreateWorkOrderProblemContract.View,
                     private val repositoryImpl: CreateWorkOrderProblemRepositoryImpl) :
        CreateWorkOrderProblemContract.Presenter {

    // Only set inside the integrated branch of createWorkOrderFlow, so it stays false for
    // non-integrated properties.
    private var isHideLocation: Boolean = false
    // Pick lists cached by the setup paths and selection handlers; the click handlers show a list
    // only when it is non-empty, so an empty list makes its field do nothing on tap.
    private var locationList: MutableList<ModelWorkOrderLocation> = ArrayList()
    private var categoryList: MutableList<ModelWorkOrderCategory> = ArrayList()
    private var problemList: MutableList<ModelWorkOrderProblem> = ArrayList()
    private var isIntegratedProperty: Boolean = false
    // True when associated locations exist for this location type; categories and problems then
    // come from association records keyed by the chosen location, and validateProblemTab also
    // requires a location.
    private var isLocationProblemAssociated: Boolean = false
    // Stays 0 until createWorkOrderFlow finds a property on the shared object; every DAO lookup
    // here is scoped by it.
    private var propertyId: Int = 0

    init {
        // Priority is not required on this tab; validateProblemTab never checks it.
        view.removeRequiredIconToPriorityField()
    }

    /**
     * Function to check is property is integrated or not.
     */
    override fun createWorkOrderFlow() {
        val modelProperty = view.createWorkOrderObject.modelProperty
        if (modelProperty != null) {
            propertyId = modelProperty.propertyId
            isIntegratedProperty = modelProperty.isIntegrated
        }
        // Shows the property's default priority before any problem is chosen; setProblem later
        // swaps in the problem's own priority.
        val modelWorkOrderPriority = repositoryImpl.fetchDefaultPriorityFor(propertyId)
        setPriority(modelWorkOrderPriority)

        view.scrollToTop()

        // The preference is consulted only for integrated properties, so a non-integrated property
        // always shows the location layout.
        if (isIntegratedProperty) {
            isHideLocation = PropertyPreferenceDao.isThisPreferenceAvailableFor(PropertyPreference.HIDE_LOCATION_FOR_INTEGRATED_PROPERTY, propertyId)
        }

        // Without a location type no location list can be fetched, so setup stops here with the
        // unit view hidden and no pick lists loaded.
        if (view.createWorkOrderObject.locationType == null) {
            view.showUnitView(false)
            return
        }
        when {
            isIntegratedProperty -> if (isHideLocation) {
                integratedPropertyWithHideLocationSettingsYes()
            } else {
                integratedPropertyWithHideLocationSettingNo()
            }
            else -> notIntegratedPropertyFlow()
        }
    }

    // Integrated property with hidden location: categories are all integrated categories of the
    // property, and problems later come from userSelectedCategory with no location filter.
    private fun integratedPropertyWithHideLocationSettingsYes() {
        //Hiding Location Layout
        view.showLocationViewOnScreen(false)
        categoryList = WorkOrderCategoryDao.fetchAllIntegratedCategories(propertyId)
        // An empty category list shows the improper-setup alert and skips the unit and
        // assign-to-user views.
        if (categoryProblemsAreEmptyThenShowImproperSetup()) return
        enableCategoryDisableProblemAndValidateCreateWorkOrder()
        showUnitOrPropertyOnScreen()
    }

    // Integrated property with visible location: associated locations are tried first, and only
    // when none exist does it fall back to all published locations and integrated categories.
    private fun integratedPropertyWithHideLocationSettingNo() {
        //show location layout
        view.showLocationViewOnScreen(true)
        // The cast holds because createWorkOrderFlow returned earlier when the location type was
        // null.
        locationList = WorkOrderLocationDao.fetchAssociatedLocationsFor(view.createWorkOrderObject.locationType as LocationType, propertyId)
        if (locationList.isEmpty()) {
            locationList = WorkOrderLocationDao.fetchAllPublishedLocationsFor(view.createWorkOrderObject.locationType as LocationType, propertyId)
            categoryList = WorkOrderCategoryDao.fetchAllIntegratedCategories(propertyId)

            // Missing categories stop setup even if published locations exist, unlike the
            // non-integrated path, which stops only when both are empty.
            if (categoryProblemsAreEmptyThenShowImproperSetup()) return

            // With neither associated nor published locations, the location field is hidden and
            // category selection is enabled directly, because no location choice will enable it.
            if (locationList.isEmpty()) {
                view.showLocationViewOnScreen(false)
                enableCategoryDisableProblemAndValidateCreateWorkOrder()
            }
            isLocationProblemAssociated = false
        } else {
            // The category list is not loaded here; userSelectedLocation fills it from the
            // associations of the picked location.
            isLocationProblemAssociated = true
        }
        showUnitOrPropertyOnScreen()
    }

    private fun enableCategoryDisableProblemAndValidateCreateWorkOrder() {
        view.enableCategoryClick()
        view.disableProblemClick()
        view.validation()
    }

    // Returns true so the caller aborts its setup; the alert text is read from the current
    // activity context.
    private fun categoryProblemsAreEmptyThenShowImproperSetup(): Boolean {
        if (categoryList.isEmpty()) {
            view.showNativeAlertMessage(EFApplication.currentActivityContext.getString(R.string.improper_setup_error_message))
            return true
        }
        return false
    }

    // Non-integrated property: the same associated-then-published order, but with all property
    // categories and a company-level fallback.
    private fun notIntegratedPropertyFlow() {
        // Showing Location Layout
        view.showLocationViewOnScreen(true)
        locationList = WorkOrderLocationDao.fetchAssociatedLocationsFor(view.createWorkOrderObject.locationType as LocationType, propertyId)
        if (locationList.isEmpty()) {
            locationList = WorkOrderLocationDao.fetchAllPublishedLocationsFor(view.createWorkOrderObject.locationType as LocationType, propertyId)
            categoryList = WorkOrderCategoryDao.fetchAllCategories(propertyId)

            // Example: 0 published locations and 0 categories shows the alert and stops; 3
            // published locations and 0 categories goes on to the company-level fallback below.
            if (locationList.isEmpty() && categoryProblemsAreEmptyThenShowImproperSetup()) return

            if (locationList.isEmpty()) {
                view.showLocationViewOnScreen(false)
                enableCategoryDisableProblemAndValidateCreateWorkOrder()
            } else if (categoryList.isEmpty()) {
                // Reached only when published locations exist but the property has no categories;
                // if the company level has none either, the alert is shown and setup stops.
                categoryList = WorkOrderCategoryDao.fetchAllCompanyLevelCategories()

                if (categoryProblemsAreEmptyThenShowImproperSetup()) return
            }

            isLocationProblemAssociated = false
        } else {
            isLocationProblemAssociated = true
        }
        showUnitOrPropertyOnScreen()
    }

    // Shows the unit field only for UNIT; any other type leaves the unit view as it is, while
    // assign-to-user is shown in every case.
    private fun showUnitOrPropertyOnScreen() {
        when (view.createWorkOrderObject.locationType) {
            LocationType.UNIT -> view.showUnitView(true)
            LocationType.PROPERTY -> view.showUnitView(false)
            else -> {
            }
        }
        view.showAssignToUserView(true)
    }

    /**
     * Function to check if user has associated to any location or not if yes
     * it will load categories related to that location else it just load all integrated category related to that property.
     */
    override fun userSelectedLocation(modelLocation: ModelWorkOrderLocation) {

        // Only association mode reloads categories here; otherwise the list from setup stays in
        // use. The key is built from the location stored on the shared object, not from
        // modelLocation, so the stored location decides which categories load.
        if (isIntegratedProperty) { //It's Integrated Property
            if (!isHideLocation) { // Location Layout is visible
                if (isLocationProblemAssociated) { // There are Associated
                    val modelWorkOrderLocation = view.createWorkOrderObject.modelWorkOrderLocation
                    if (modelWorkOrderLocation != null) {
                        // The association key is DBUtils.keyOf(companyLocationId, propertyId) as
                        // text, the location's companyLocationPropertyId.
                        categoryList = WorkOrderLocationProblemAssociationDao.fetchAllIntegratedCategoriesFor(DBUtils.keyOf(modelWorkOrderLocation.companyLocationId, propertyId).toString(),
                                propertyId)
                    }
                } // Else -> No Association so Showing All Integrated categories related to that property
            }
        } else { //It's Not an Integrated Property
            if (isLocationProblemAssociated) { // All Location are Associated
                val modelWorkOrderLocation = view.createWorkOrderObject.modelWorkOrderLocation
                if (modelWorkOrderLocation != null) {
                    categoryList = WorkOrderLocationProblemAssociationDao.fetchAllCategoriesFor(DBUtils.keyOf(modelWorkOrderLocation.companyLocationId, propertyId).toString(), propertyId)
                }
            }// Else -> No Association so Showing All categories related to that property
        }

    }

    /**
     * Function to check if user has associated Problem to selected category or not if yes
     * it will load problem related to that category else it just load all problems related to that property.
     */
    override fun userSelectedCategory(modelCategory: ModelWorkOrderCategory) {
        // Hidden location or no association uses the category's published problems, and
        // association mode uses the location-and-category records; a missing category or location
        // leaves problemList unchanged.
        if (isIntegratedProperty) { //It's an Integrated Property
            if (isHideLocation) { // Hide Location Layout for Integrated Property
                val modelWorkOrderCategory = view.createWorkOrderObject.modelWorkOrderCategory
                if (modelWorkOrderCategory != null)
                    problemList = WorkOrderProblemDao.fetchAllIntegratedPublishedProblemsFor(modelWorkOrderCategory.companyCategoryId, propertyId)
            } else { // Show Location Layout for Integrated Property
                if (isLocationProblemAssociated) { // There are Location Problem Association
                    val modelWorkOrderLocation = view.createWorkOrderObject.modelWorkOrderLocation
                    if (modelWorkOrderLocation != null) {
                        val modelWorkOrderCategory = view.createWorkOrderObject.modelWorkOrderCategory
                        if (modelWorkOrderCategory != null)
                            problemList = WorkOrderLocationProblemAssociationDao.fetchAllIntegratedProblemsFor(DBUtils.keyOf(modelWorkOrderLocation.companyLocationId, propertyId).toString(),
                                    modelWorkOrderCategory.companyCategoryId, propertyId)
                    }
                } else { // Location Problem Association is Not Available so showing all integrated problems related to that category
                    val modelWorkOrderCategory = view.createWorkOrderObject.modelWorkOrderCategory
                    if (modelWorkOrderCategory != null)
                        problemList = WorkOrderProblemDao.fetchAllIntegratedPublishedProblemsFor(modelWorkOrderCategory.companyCategoryId, propertyId)
                }
            }
        } else { // It's not an Integrated Property
            if (isLocationProblemAssociated) {  // There are Location Problem Association
                val modelWorkOrderLocation = view.createWorkOrderObject.modelWorkOrderLocation
                if (modelWorkOrderLocation != null) {
                    val modelWorkOrderCategory = view.createWorkOrderObject.modelWorkOrderCategory
                    if (modelWorkOrderCategory != null)
                        problemList = WorkOrderLocationProblemAssociationDao.fetchAllProblemsFor(DBUtils.keyOf(modelWorkOrderLocation.companyLocationId, propertyId).toString(),
                                modelWorkOrderCategory.companyCategoryId, propertyId)
                }
            } else { // Location Problem Association is Not Available so showing all problems related to that category
                val modelWorkOrderCategory = view.createWorkOrderObject.modelWorkOrderCategory
                if (modelWorkOrderCategory != null)
                    problemList = WorkOrderProblemDao.fetchAllThePublishedProblemsFor(modelWorkOrderCategory.companyCategoryId, propertyId)
            }
        }
    }

    /**
     * Function to show Location(Unit/Property) List.
     */
    override fun onLocationClick() {
        if (!locationList.isEmpty())
            view.showLocationsOnList(locationList)
    }

    /**
     * Function to show problem List.
     */
    override fun onProblemClick() {
        if (!problemList.isEmpty())
            view.showProblemOnList(problemList)
    }

    /**
     * Function to show Category List.
     */
    override fun onCategoryClick() {
        if (!categoryList.isEmpty())
            view.showCategoriesOnList(categoryList)
    }

    /**
     * Function to show Priority List.
     */
    override fun onPriorityClick() {
        // Unlike the other pick lists, priorities are fetched fresh on every click.
        val modelWorkOrderPriorityList = WorkOrderPriorityDao.fetchPriorityList(propertyId)
        view.showPriorityOnList(modelWorkOrderPriorityList)
    }

    /**
     * Function for validate problem tab.
     */
    override fun validateProblemTab(): Boolean {
        // Example: in association mode with no location chosen this returns false even when
        // category, problem and description are filled; otherwise all three must be present and
        // the description non-empty.
        return if (isLocationProblemAssociated && view.createWorkOrderObject.modelWorkOrderLocation == null) {
            false
        } else view.createWorkOrderObject.modelWorkOrderCategory != null &&
                view.createWorkOrderObject.modelWorkOrderProblem != null &&
                !view.createWorkOrderObject.problemDescription.isStringEmpty()
    }

    /**
     * Function for add attachment.
     */
    override fun setAttachmentData(modelAttachment: ModelAttachment) {
        view.addAttachment(modelAttachment)
    }

    /**
     * Function for selected location.
     */
    override fun setLocation(modelLocation: ModelWorkOrderLocation?) {
        // setCategory(null) below clears the category, problem and priority and disables category
        // click, so enableCategoryClick must follow it to reopen category selection.
        if (modelLocation != null) {
            view.showLocationOnView(modelLocation.locationName.capitalize())
            view.createWorkOrderObject.modelWorkOrderCategory = null
            setCategory(view.createWorkOrderObject.modelWorkOrderCategory)
            view.enableCategoryClick()
        } else {
            view.showLocationOnView("")
        }
        // Stored after the category reset, and also when null, so a cleared location leaves no
        // stale choice on the shared object.
        view.createWorkOrderObject.modelWorkOrderLocation = modelLocation
        // Runs after setCategory, which re-enables problem click at its end, so problem selection
        // ends up disabled until a category is chosen.
        view.disableProblemClick()
        view.validation()
    }

    /**
     * Function for selected category .
     */
    override fun setCategory(modelWorkOrderCategory: ModelWorkOrderCategory?) {
        // A null category also disables category click; setLocation re-enables it afterwards.
        if (modelWorkOrderCategory != null) {
            view.showCategoryOnView(modelWorkOrderCategory.categoryName.capitalize())
            view.enableProblemClick()
        } else {
            view.showCategoryOnView("")
            view.disableCategoryClick()
        }
        view.createWorkOrderObject.modelWorkOrderCategory = modelWorkOrderCategory

        // Any category change, even the same category again, drops the chosen problem and resets
        // the priority through setProblem(null).
        view.createWorkOrderObject.modelWorkOrderProblem = null
        setProblem(null)
        view.enableProblemClick()
        view.validation()
    }

    /**
     * Function for selected problem.
     */
    override fun setProblem(modelProblem: ModelWorkOrderProblem?) {
        if (modelProblem != null) {
            view.showProblemOnView(modelProblem.problemName.capitalize())
            // Looked up with the problem's own propertyId; if neither the problem's priority nor
            // that property's default exists, the current priority is kept.
            var modelWorkOrderPriority = repositoryImpl.fetchPriorityFor(modelProblem.maintenancePriorityId, modelProblem.propertyId)
            if (modelWorkOrderPriority == null)
                modelWorkOrderPriority = repositoryImpl.fetchDefaultPriorityFor(modelProblem.propertyId)
            if (modelWorkOrderPriority != null)
                setPriority(modelWorkOrderPriority)
        } else {
            view.showProblemOnView("")
            view.disableProblemClick()
            // Clearing the problem returns the priority to the presenter property's default, which
            // shows an empty name when none exists.
            val modelWorkOrderPriority = repositoryImpl.fetchDefaultPriorityFor(propertyId)
            setPriority(modelWorkOrderPriority)
        }
        view.createWorkOrderObject.modelWorkOrderProblem = modelProblem
        view.validation()
    }

    /**
     * Function for selected priority.
     */
    override fun setPriority(modelPriority: ModelWorkOrderPriority?) {
        view.createWorkOrderObject.modelWorkOrderPriority = modelPriority

        if (modelPriority != null)
            view.showPriorityOnView(modelPriority.priorityName.capitalize())
        else
            view.showPriorityOnView("")
    }

    /**
     * Function for attachment from gallery list.
     */
    override fun saveAttachmentsFromGallery(uriList: List<Uri>, modelWorkOrder: ModelWorkOrder) {

        // Each URI becomes one attachment whose image file is written under its fileAssociationId,
        // taken from getRequestId; the work order is flagged as a native change too.
        uriList.forEach {
            /** creating attachment and setting FileAssociationId from requestId
             */
            val attachmentModel = ModelAttachment().apply {
                fileAssociationId = getRequestId().toLong()
                this.modelWorkOrder = modelWorkOrder
                fileName = "IMG_${getRequestId().toLong()}"
                this.isNativeChange = true
                this.modelWorkOrder?.isNativeChange = true
            }
            it.writeImageFileUsingUri(attachmentModel.fileAssociationId.toString())
            view.addAttachment(attachmentModel)
        }
    }

    /**
     * Function for workorder has resident.
     */
    override fun isWorkOrderHasResident(): Boolean
        = view.createWorkOrderObject.isWorkOrderHasResident
}
