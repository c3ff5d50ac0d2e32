/*
 * Defines how the unit details screen of a work order is split into a view, a presenter and a
 * repository. The presenter reads the work order, resident, property time zone, door codes and
 * profile image through the repository and pushes the results into the view as text setters and
 * visibility toggles. User actions such as calling, viewing unit history and unlocking a door go
 * back through presenter methods. Two repository operations report through callbacks instead of
 * return values: the profile image lambda, which may receive null, and the smart door listener.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.network.response.CustomerProfile

interface UnitDetailsContract {
    interface View {
        fun setOtherOccupants(otherOccupants: String)
        fun setPermissionToEnter(permissionToEnter: String?)
        fun setAlarmCode(alarmCode: String)
        fun setResidentName(residentName: String)
        fun hideResidentSinceView()
        fun setMoveInDate(stringBuilder: String)
        fun setResidentEmptyAction(ailment: String)
        fun setResidentNumber(number: String)
        fun showAlarmCodeView(isVisible: Boolean)
        fun showOtherOccupantView(isVisible: Boolean)
        fun showUnitHistoryView(isVisible: Boolean)
        fun showPermissionToEnterView(isVisible: Boolean)
        fun showContactsView(isVisible: Boolean)
        fun showResidentSection(isVisible: Boolean)
        fun setResidentProfile(profileImageURL: String)
        fun setImageProfile(profileImageURL: Int)
        fun showPetInfoOnView(petInfo: List<PetInfo>?)
        fun doCall(phoneNumber: String)
        fun copyNumber(phoneNumber: String)
        fun onUnitHistoryClick(id: Int)
        fun showDoorCodes(isShow: Boolean)
        fun setDoorCodes(doorCodes: List<ModelSmartDoorCode>)
        fun onSmartDoorUnlock(position: Int)
        /**
         * Takes two separate flags so the phone row and the email row of the contact group can be
         * shown or hidden independently.
         */
        fun showContactNumberEmailGroupView(isPhoneVisible: Boolean, isEmailVisible: Boolean)
    }

    interface Presenter {
        fun showWorkOrderData()
        fun onCallClicked()
        fun onUnitHistoryClick()
        fun lockOrUnlockSmartDoorLock(position: Int, modelSmartDoorCode: ModelSmartDoorCode)
    }

    interface Repository {
        /**
         * Returns null when there is no work order for the id, and the presenter then changes
         * nothing in the view.
         */
        fun fetchWorkOrder(id: Int): ModelWorkOrder?
        fun fetchResidentFor(customerId: Int, propertyId: Int): ModelResident?
        fun fetchPropertyTimeZoneFor(propertyId: Int): String
        fun loadCustomerProfileImage(
            customerId: Int,
            propertyId: Int,
            onProfileInspectionCallback: (customerProfile: CustomerProfile?) -> Unit
        )

        fun fetchDoorCodesFor(propertyUnitUnitSpaceId: Long, propertyId: Int): List<ModelSmartDoorCode>
        fun lockOrUnlockSmartDoorLock(
            maintenanceRequestId: Int,
            modelSmartDoorCode: ModelSmartDoorCode,
            smartDoorLockListener: UnitDetailsPresenterImpl.SmartDoorLockListener
        )
    }
}
