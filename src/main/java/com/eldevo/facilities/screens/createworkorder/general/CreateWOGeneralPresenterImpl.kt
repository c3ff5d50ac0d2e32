/*
 * Drives the General tab of work-order creation. It takes the user's choice of property, type
 * (unit or property), unit, attach-to, visible-to-resident, permission to enter and assignee,
 * writes each into the View's ModelWorkOrder, and shows or hides the dependent sections. A
 * property change clears earlier selections and sets isBasicSetupPending. The next type selection
 * then reads the property's preferences for mandatory assignee, default assignee and permission to
 * enter, then clears that flag. setUnit cascades into the attach-to defaults and the entry-note
 * icon, and most mutators end with view.validation(). validateGeneralTabFields is the read-only
 * check of the same rules.
 */
package com.eldevo.facilities.screens.createworkorder.general

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfoDao
import com.eldevo.facilities.models.workorder.picklist.LocationType
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.isUnitVacant

class CreateWOGeneralPresenterImpl(val view: CreateWOGeneralContract.View) :
    CreateWOGeneralContract.Presenter {
    /**
     * Stays 0 until a property is chosen. setProperty compares against it, so choosing the same
     * property again changes nothing.
     */
    private var propertyId: Int = 0
    private var defaultAssignToUser: ModelAssignedToUser? = null
    private var isAssignedToUserMandatory = false
    /**
     * Set true on each new property and cleared by the first type selection that follows it.
     */
    private var isBasicSetupPending = true

    override fun propertySelectClick() {
        view.showPropertiesList(PropertySyncDao.fetchAllDifferentialSyncProperties())
    }

    override fun setProperty(property: ModelProperty) {
        // Reselecting the current property keeps every earlier choice, including type, unit and
        // assignee.
        if (propertyId != property.propertyId) {
            // Clearing runs before the new id is stored, wiping the previous property's type,
            // location type and assignee.
            clearOldPropertySelectedDetails()
            propertyId = property.propertyId
            view.getCreateWorkOrderObject().modelProperty = property
            view.getCreateWorkOrderObject().propertyId = property.propertyId
            view.setPropertyName(property.propertyName)
            view.showWorkOrderTypeView(true)
            isBasicSetupPending = true
            // When offline or while a load is running, no sync is started and no loading indicator
            // is shown. The form then works from the data already stored locally.
            if (EFApplication.currentActivityContext.checkInternetConnection() && !SinglePropertyLoadApi.isLoadingInProgress()) {
                view.showLoading(true)
                SinglePropertyLoadApi.callDifferentialSyncForProperties(arrayListOf(property))
            }
        }
    }

    override fun clearOldPropertySelectedDetails() {
        defaultAssignToUser = null
        view.getCreateWorkOrderObject().locationType = null
        view.showWorkOrderTypeView(true)
        view.showUnitView(false)
        view.setWorkOrderTypeSelectionToDefaultNone()
        view.showAssignToUserView(false)
        // Passes the field nulled above, so the work order's assignee and its label are cleared
        // and validation runs.
        setAssignedToUser(defaultAssignToUser)
    }

    /**
     * Example: after choosing a new property, tapping Unit resets the data and sets locationType
     * to UNIT. The inner check is skipped, and then the pending block runs all three preference
     * lookups. A later tap on Property blanks permission to enter, and tapping Unit again
     * re-applies it through the inner check.
     */
    override fun onTypeCheckClick(selected: Int) {
        // Resetting first drops location, category, problem, priority and unit from the previous
        // type before the new type is applied.
        resetAllWorkOrderData(selected)
        when (selected) {
            1 -> { //Unit Type
                view.getCreateWorkOrderObject().locationType = LocationType.UNIT
                if (!isBasicSetupPending) {
                    checkPermissionToEnterSetting()
                }
            }

            2 -> { //Property Type
                view.getCreateWorkOrderObject().locationType = LocationType.PROPERTY
                view.showAttachToView(false)
                view.showVisibleToResidentView(false)
            }
        }
        // Preference lookups run once per property selection, not on every type toggle. Unit type
        // re-applies permission to enter, which the Property type reset blanks.
        if (isBasicSetupPending) {
            checkIfAssignToFieldMandatory()
            setDefaultAssignToUserIfAvailable()
            checkPermissionToEnterSetting()
            isBasicSetupPending = false
        }
        view.refreshProblemTab()
    }

    private fun setDefaultAssignToUserIfAvailable() {
        val propertyPreference = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
            PropertyPreference.DEFAULT_ASSIGN_TO_USER_FOR_CREATE_WORK_ORDER,
            propertyId
        )
        propertyPreference?.let {
            // The preference value must parse as an integer user id, since toInt throws on other
            // text. If the lookup finds no user, the null result clears the assignee.
            val defaultUserId = it.value.toInt()
            defaultAssignToUser =
                AssignedToUsersDao.fetchAssignedToUserById(defaultUserId, propertyId)
            setAssignedToUser(defaultAssignToUser)
        }
    }

    private fun checkPermissionToEnterSetting() {
        val propertyPreference = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
            PropertyPreference.PERMISSION_TO_ENTER,
            propertyId
        )
        // A missing preference is handled exactly like HIDE.
        if (propertyPreference == null) {
            view.showPermissionToEnterView(EFConstants.PermissionToEnter.HIDE)
            view.getCreateWorkOrderObject().permissionToEnter = ""
        }
        propertyPreference?.let {
            // MANDATORY presets "Yes" and HIDE blanks the field. Any other stored value means
            // REQUIRE_RESPONSE and presets "No", which can make the entry note required when the
            // order is attached to a resident.
            if (it.value == EFConstants.PermissionToEnter.MANDATORY.value) {
                view.showPermissionToEnterView(EFConstants.PermissionToEnter.MANDATORY)
                view.getCreateWorkOrderObject().permissionToEnter = "Yes"
            } else if (it.value == EFConstants.PermissionToEnter.HIDE.value) {
                view.showPermissionToEnterView(EFConstants.PermissionToEnter.HIDE)
                view.getCreateWorkOrderObject().permissionToEnter = ""
            } else {
                view.showPermissionToEnterView(EFConstants.PermissionToEnter.REQUIRE_RESPONSE)
                view.getCreateWorkOrderObject().permissionToEnter = "No"
            }
        }
    }

    private fun checkIfAssignToFieldMandatory() {
        // The field starts as mandatory and is downgraded unless the preference value is exactly
        // "1". A missing preference also makes it optional.
        isAssignedToUserMandatory = true
        view.setMandatoryFieldIconToAssignedToField()
        val propertyPreference = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
            PropertyPreference.ASSIGNMENT_MANDATORY_WHILE_CREATE_WORK_ORDER,
            propertyId
        )
        propertyPreference?.let {
            if (it.value != "1") {
                isAssignedToUserMandatory = false
                view.removeRequiredIconToAssignedToField()
            }
        }
            ?: run {
                isAssignedToUserMandatory = false
                view.removeRequiredIconToAssignedToField()
            }
    }

    override fun onPermissionTypeClick(selected: Int) {
        // Any selection other than 1 records "No".
        if (selected == 1) { //Permission to enter is yes
            view.getCreateWorkOrderObject().permissionToEnter = "Yes"
        } else {
            view.getCreateWorkOrderObject().permissionToEnter = "No"
        }
        // Switching to "No" can make the entry note mandatory, so the icon is refreshed before
        // validation runs.
        setEntryFieldRequiredIcon()
        view.validation()
    }

    override fun setEntryFieldRequiredIcon() {
        val modelUnit = view.getCreateWorkOrderObject().modelUnitInfo
        if (checkEntryNoteRequired(modelUnit)) {
            view.showEntryNoteRequiredIcon(isMandatory = true)
        } else {
            view.showEntryNoteRequiredIcon(isMandatory = false)
        }
    }

    override fun onVisibleToResidentTypeClick(selected: Int) {
        // Only selection 1 marks the order visible to the resident.
        view.getCreateWorkOrderObject().isVisibleToResident = selected == 1
    }

    override fun assignedUserClick() {
        view.openAssignedToUserBottomSheet(defaultAssignToUser, getModelProperty())
    }

    override fun unitSelectionClick() {
        view.openUnitSelectionScreen()
    }

    override fun onAttachToClick(selected: Int) {
        // RESIDENT sets the floating flag to true and UNIT sets it to null. Any other value leaves
        // it unchanged, though the visibility check still runs.
        if (selected == EFConstants.AttachTo.RESIDENT.value) { //Resident option check
            view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest =
                true
        } else if (selected == EFConstants.AttachTo.UNIT.value) { //Unit option check
            view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest = null
        }
        checkVisibleToResidentView(selected)
        view.validation()
    }

    override fun resetAllWorkOrderData(workOrderTypeId: Int) {
        view.getCreateWorkOrderObject().modelWorkOrderLocation = null
        view.getCreateWorkOrderObject().modelWorkOrderCategory = null
        view.getCreateWorkOrderObject().modelWorkOrderProblem = null
        view.getCreateWorkOrderObject().modelWorkOrderPriority = null
        view.getCreateWorkOrderObject().modelUnitInfo = null
        // A null floating flag is read by the checks below as not attached to a resident.
        view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest = null
        view.getCreateWorkOrderObject().isVisibleToResident = false
        if (workOrderTypeId == 2) {
            //Type check is not unit/ do not need permission to enter because it is not related to any unit.
            view.getCreateWorkOrderObject().permissionToEnter = ""
            view.getCreateWorkOrderObject().entryNote = ""
        }
        // modelUnitInfo was nulled above, so setUnit takes its null branch. It blanks the unit
        // label and pet info, skips the attach-to defaults, hides the entry-note required icon and
        // runs validation.
        setUnit(view.getCreateWorkOrderObject().modelUnitInfo)
    }

    override fun validateGeneralTabFields(): Boolean {
        // Example: Unit type, unit chosen, attached to resident, permissionToEnter "no" and an
        // empty entryNote give false, because the permission comparison ignores case. With any
        // entry note filled, validity depends only on the assignee rule.
        if (view.getCreateWorkOrderObject().locationType == LocationType.UNIT) {
            if (view.getCreateWorkOrderObject().modelUnitInfo == null) {
                return false
            } else {
                if (view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest != null && view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest == true) { //Attached to resident
                    if (view.getCreateWorkOrderObject().permissionToEnter.equals(
                            "No", true
                        ) && view.getCreateWorkOrderObject().entryNote.isStringEmpty()
                    ) { //Required response and note empty
                        return false
                    }
                }
            }
        }
        // Applies to both types: when the property requires assignment, a work order without an
        // assignee is invalid.
        return !isAssignedToUserMandatory || view.getCreateWorkOrderObject().modelAssignedToUser != null
    }

    override fun checkEntryNoteRequired(modelUnit: ModelUnits?): Boolean {
        // The required condition is: a non-vacant unit, attached to the resident, and permission
        // "No" ignoring case. It is the same condition validation uses, minus the empty-note test.
        return if (modelUnit == null) {
            false
        } else {
            if (modelUnit.isUnitVacant()) { //Vacant unit -Not required entry note
                false
            } else {
                if (view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest != null && view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest == true) { //Attached to resident
                    view.getCreateWorkOrderObject().permissionToEnter.equals("No", true)
                } else {   //Attached to Unit-Not required entry note.
                    false
                }
            }
        }
    }

    override fun setUnit(modelUnit: ModelUnits?) {
        modelUnit?.let {
            view.getCreateWorkOrderObject().modelUnitInfo = it
            if (it.foreignResidentObj != null) {
                // An occupied unit with a resident is labelled as "buildingNameAndUnitNumber /
                // residentName".
                view.showUnitOnView(it.buildingNameAndUnitNumber + " / " + it.foreignResidentObj?.residentName)
            } else {
                view.showUnitOnView(it.buildingNameAndUnitNumber)
                view.showPetInfoOnView()
            }
            // Pets are looked up by the unit's propertyUnitId and propertyId. An empty list clears
            // the pet section through the no-argument call.
            val petList = PetInfoDao.fetchPetInfoForUnit(it.propertyUnitId, it.propertyId)
            if (petList.isNotEmpty()) {
                view.showPetInfoOnView(petList)
            } else {
                view.showPetInfoOnView()
            }
        } ?: run {
            view.showUnitOnView("")
            view.showPetInfoOnView()
        }
        // The attach-to defaults are applied before the icon refresh, so the icon sees the
        // floating flag those defaults may set.
        checkAttachToView(modelUnit)
        setEntryFieldRequiredIcon()
        view.validation()
    }

    override fun checkAttachToView(modelUnit: ModelUnits?) {
        modelUnit?.let {
            // For a vacant unit, both sections are hidden, and the floating and visibility flags
            // on the work order are left as they were.
            if (modelUnit.isUnitVacant()) {
                view.showAttachToView(false)
                view.showVisibleToResidentView(false)
            } else {
                // An occupied unit defaults to attached to the resident and visible to the
                // resident, with both the view selections and the work-order fields set to match.
                view.showAttachToView(true)
                view.setAttachToDefaultSelectionResident()
                view.getCreateWorkOrderObject().isAllowFloatingMaintenanceRequest = true
                view.showVisibleToResidentView(true)
                view.setVisibleToResidentSelectionYes()
                view.getCreateWorkOrderObject().isVisibleToResident = true
                setEntryFieldRequiredIcon()
            }
        }
    }

    override fun checkVisibleToResidentView(attachTo: Int) {
        // RESIDENT shows the section preset to yes. UNIT hides it and sets the flag to null. Other
        // values change nothing.
        if (attachTo == EFConstants.AttachTo.RESIDENT.value) {
            view.showVisibleToResidentView(true)
            view.setVisibleToResidentSelectionYes()
            view.getCreateWorkOrderObject().isVisibleToResident = true
        } else if (attachTo == EFConstants.AttachTo.UNIT.value) {
            view.showVisibleToResidentView(false)
            view.getCreateWorkOrderObject().isVisibleToResident = null
        }
    }

    /**
     * A null user clears both the work order's assignee and its label. Validation runs in either
     * case.
     */
    override fun setAssignedToUser(modelAssignedToUser: ModelAssignedToUser?) {
        view.getCreateWorkOrderObject().modelAssignedToUser = modelAssignedToUser
        modelAssignedToUser?.let {
            view.showAssignedToEmployeeOnView(it.nameFull)
        } ?: run {
            view.showAssignedToEmployeeOnView("")
        }
        view.validation()
    }

    /**
     * The property is read from PropertyDao by the stored id on every call rather than being
     * cached here.
     */
    private fun getModelProperty(): ModelProperty? {
        return PropertyDao.fetchPropertyFor(propertyId)
    }
}
