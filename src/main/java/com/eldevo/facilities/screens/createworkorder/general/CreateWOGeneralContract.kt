/*
 * Declares the contract between the General tab of the create-work-order flow and its presenter.
 * The View owns the ModelWorkOrder under construction, returned by getCreateWorkOrderObject, which
 * the presenter reads and mutates field by field. The View also shows, hides and preselects the
 * property, type, unit, attach-to, visible-to-resident, permission-to-enter and assignee sections.
 * The presenter receives clicks as integer selection codes and reports tab validity through
 * validateGeneralTabFields.
 */
package com.eldevo.facilities.screens.createworkorder.general

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.EFConstants

import java.util.ArrayList

interface CreateWOGeneralContract {
    interface View {
        fun showPropertiesList(properties: ArrayList<ModelProperty>)
        fun setPropertyName(propertyName: String)
        fun showPropertyName(propertyName: String)
        fun showPropertyView(isPropertyShow: Boolean)
        fun showUnitView(isUnitShow: Boolean)
        fun showUnitOnView(buildingName: String)
        /**
         * The presenter calls this with no argument to clear the pet information.
         */
        fun showPetInfoOnView(petInfo: List<PetInfo>? = null)
        fun showWorkOrderTypeView(isShow: Boolean)
        fun setWorkOrderTypeSelectionToDefaultNone()
        fun refreshProblemTab()
        fun openUnitSelectionScreen()
        fun showAttachToView(isShown: Boolean)
        fun setAttachToDefaultSelectionResident()
        fun showVisibleToResidentView(isShown: Boolean)
        fun setVisibleToResidentSelectionYes()
        fun showAssignToUserView(isShow: Boolean)
        fun showAssignedToEmployeeOnView(nameFull: String)
        /**
         * Receives the presenter's default assignee, which may be null, together with the current
         * property as looked up from storage.
         */
        fun openAssignedToUserBottomSheet(defaultAssignToUser: ModelAssignedToUser?, modelProperty: ModelProperty?)
        fun showEntryNoteRequiredIcon(isMandatory: Boolean)
        fun setMandatoryFieldIconToAssignedToField()
        fun removeRequiredIconToAssignedToField()
        /**
         * The presenter calls this after most state changes so the View can re-evaluate its own
         * form state.
         */
        fun validation()
        /**
         * The presenter writes fields through separate calls to this getter, so those writes only
         * accumulate if the same object is returned each time.
         */
        fun getCreateWorkOrderObject(): ModelWorkOrder
        fun showLoading(isShow: Boolean)
        fun showPermissionToEnterView(type: EFConstants.PermissionToEnter)
    }

    interface Presenter {
        fun onPermissionTypeClick(selected: Int)
        fun setEntryFieldRequiredIcon()
        fun onVisibleToResidentTypeClick(selected: Int)
        fun propertySelectClick()
        fun setProperty(property: ModelProperty)
        fun clearOldPropertySelectedDetails()
        fun onTypeCheckClick(selected: Int)
        fun unitSelectionClick()
        fun setUnit(modelUnit: ModelUnits?)
        fun onAttachToClick(selected: Int)
        fun assignedUserClick()
        fun setAssignedToUser(modelAssignedToUser: ModelAssignedToUser?)
        /**
         * With the default 0, only the shared fields are reset. With 2, the Property type,
         * permission to enter and the entry note are also blanked.
         */
        fun resetAllWorkOrderData(workOrderTypeId: Int = 0)
        fun checkVisibleToResidentView(attachTo: Int)
        fun checkAttachToView(modelUnit: ModelUnits?)
        /**
         * Returns true when the entry note must be filled for the given unit under the current
         * attach-to and permission settings.
         */
        fun checkEntryNoteRequired(modelUnit: ModelUnits?): Boolean
        fun validateGeneralTabFields(): Boolean
    }

}
