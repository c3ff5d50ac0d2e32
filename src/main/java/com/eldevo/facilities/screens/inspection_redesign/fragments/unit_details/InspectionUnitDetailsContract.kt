/*
 * Declares the contract of a model-view-presenter split for showing the unit and resident details
 * of one inspection. The presenter drives the view through the View methods, which render data or
 * launch screens, and it gets its data from the Repository. The view forwards user actions back to
 * the presenter. In the fragment, setUpInitialUi and then showUnitRelatedData are called on the
 * presenter right after it is created. setResidentPhoneNumberToCall is called before
 * onCallResidentClicked, so the call can still be placed once permission is granted.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.unit_details

import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionResidents
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.network.response.CustomerProfile

interface InspectionUnitDetailsContract {

    interface View {
        fun setUpInitialUi()
        fun setResidentTitle(title: String, size: Int)
        fun setResidentName(name: String)
        fun showPetInfoOnView(petInfoList: List<PetInfo>?)
        fun setMoveInDate(moveInDate: String)
        fun setOtherOccupants(otherOccupants: String)
        fun showOtherOccupants(isShow: Boolean)
        fun showUnitHistoryView(isShow: Boolean)
        fun makeCallToResident(residentPhoneNumber: String)
        fun copyNumber(residentPhoneNumber: String)
        fun showUnitHistoryActivity(inspectionId: Int)
        /**
         * timeZone may be null; the fragment passes it unchanged to the residents adapter.
         */
        fun setResidentUnitSpaceList(modelInspectionResidents: List<ModelInspectionResidents>, timeZone: String?)
        fun showDropDownIconForResidentSection()
        fun setResidentTitleClickListener()
        fun updateAdapter()
    }

    interface Presenter {
        fun setUpInitialUi()
        fun showUnitRelatedData()
        fun onUnitHistoryClicked()
        fun setResidentPhoneNumberToCall(residentPhoneNumber: String)
        fun onCallResidentClicked()
    }

    interface Repository {
        fun fetchInspection(inspectionId: Int) : ModelInspection?
        fun fetchModelUnit(propertyUnitId: Int, unitSpaceId: Int, propertyId: Int): ModelUnits?
        fun fetchPastResident(customerId: Int, propertyId: Int): ModelResident?
        fun loadCustomerProfileImage(
            customerId: Int,
            propertyId: Int,
            onProfileInspectionCallback: (CustomerProfile?) -> Unit
        )
        fun fetchAllCurrentResidentsOfUnit(
            propertyUnitId: Int,
            propertyId: Int
        ): List<ModelResident>
        fun fetchPropertyTimeZoneFor(propertyId: Int): String?
    }

}
