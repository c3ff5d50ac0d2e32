/*
 * Shows the unit section of an inspection screen. It loads the inspection by id and builds the
 * resident list in one of two ways: from the unit's own resident record, or, for consolidated
 * inspections, from a JSON list of other unit spaces that are looked up one by one through the
 * repository. Each path either passes a title, a sorted resident list and the property time zone
 * to the view, or shows a double-dash placeholder. Pet info and the unit history control are set
 * apart from the resident path. showUnitRelatedData must run first, because every private flow
 * reads the lateinit inspection.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.unit_details

import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionResidents
import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfoDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.writeImageFileToDownloadDirectory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.reflect.Type

class InspectionUnitDetailsPresenterImpl(
    private val view: InspectionUnitDetailsContract.View,
    private val inspectionId: Int,
    private val isInspectionInReadOnlyMode: Boolean,
    private val repository: InspectionUnitDetailsContract.Repository
) : InspectionUnitDetailsContract.Presenter {
    /**
     * Assigned only in showUnitRelatedData when the repository returns an inspection; reading it
     * earlier throws UninitializedPropertyAccessException, and the background image loop also
     * reads it.
     */
    private lateinit var inspection: ModelInspection
    /**
     * Stays null until setResidentPhoneNumberToCall runs, so a call click before then does
     * nothing.
     */
    private var residentPhoneNumber: String? = null

    init {
        // Runs once at construction. An id of exactly 0 is reported, negative ids are not, and
        // construction continues either way.
        informUsIfSomethingIsInvalid()
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun showUnitRelatedData() {
        // A null result leaves inspection unassigned and the UI untouched.
        val inspection = repository.fetchInspection(inspectionId)
        if (inspection != null) {
            this.inspection = inspection
            findUnitAndShowUnitDetailsOnUi()
        }
    }

    override fun onCallResidentClicked() {
        residentPhoneNumber?.let { view.makeCallToResident(it) }
    }

    override fun onUnitHistoryClicked() {
        view.showUnitHistoryActivity(inspectionId)
    }

    override fun setResidentPhoneNumberToCall(residentPhoneNumber: String) {
        this.residentPhoneNumber = residentPhoneNumber
    }

    // private functions
    private fun findUnitAndShowUnitDetailsOnUi() {
        val unit = inspection.modelUnit
        if (unit != null) {
            // A consolidated inspection whose otherUnitSpacesList is null sets no resident views
            // at all, not even the placeholder.
            if (inspection.isConsolidatedInspection()) {
                inspection.otherUnitSpacesList?.let { followConsolidatedInspectionFlow(it) }
            } else {
                followNormalUnitInspectionFlow(unit)
            }
            // The history view is shown only when the unit has a history collection; the flag
            // passed is the inverse of read-only mode, so read-only true passes false.
            if (unit.foreignCollectionModelInspectionHistory != null) {
                if (isInspectionInReadOnlyMode) view.showUnitHistoryView(false)
                else view.showUnitHistoryView(true)
            }
            // An empty pet list leaves the pet view unchanged rather than clearing it.
            val pets =
                PetInfoDao.fetchPetInfoForUnit(
                    unit.propertyUnitId,
                    unit.propertyId
                )
            if (pets.isNotEmpty()) {
                view.showPetInfoOnView(pets)
            }
        }
    }

    private fun followNormalUnitInspectionFlow(unit: ModelUnits) {
        // This flow adds at most one entry, so the size-based sort below never runs here.
        val residents = ArrayList<ModelInspectionResidents>()
        val pastLease = unit.foreignResidentObj
        // A missing resident object, or a customerId of 0 or less, counts as no resident.
        if (pastLease != null && pastLease.customerId > 0) {
            residents.add(ModelInspectionResidents(unit, pastLease))
        }
        if (residents.isNotEmpty()) {
            // Even with a valid unit resident, an inspection customerId of 0 or less falls back to
            // the placeholder.
            if (inspection.customerId > 0) {
                if (residents.size > 1) {
                    residents.sortBy { it.modelUnit?.spaceNumber }
                }
                // The resource text is passed through String.format with no arguments; the
                // resident count goes to the view separately.
                val title = String.format(
                    getTextFromResourceId(R.string.residents)
                )
                view.setResidentTitle(title, residents.size)
                val projectTimeZone =
                    inspection.modelProperty?.let { repository.fetchPropertyTimeZoneFor(it.propertyId) }
                view.setResidentUnitSpaceList(residents, projectTimeZone)
                val expectedCollection = unit.foreignCollectionOtherOccupants
                // Occupant names are joined one per line, so occupants named A and B give "A\nB".
                // A null collection or an empty result hides the occupants section.
                val occupants = expectedCollection?.toMutableList()?.joinToString("\n") { it.residentName }

                if (!occupants.isNullOrEmpty()) {
                    view.setOtherOccupants(occupants)
                    view.showOtherOccupants(true)
                } else {
                    view.showOtherOccupants(false)
                }

            } else {
                view.setResidentName(
                    getTextFromResourceId(
                        R.string.double_dash
                    )
                )
            }
        } else {
            view.setResidentName(
                getTextFromResourceId(
                    R.string.double_dash
                )
            )
        }
    }

    private fun followConsolidatedInspectionFlow(otherUnitSpaces: String) {
        val list = getParsedOtherUnitSpacesList(otherUnitSpaces)
        if (list.isNotEmpty()) {
            // Spaces with a customerId of 0 or less are dropped before any repository lookup.
            val otherUnitSpacesFiltered = list.filter { it.customerId > 0 }
            if (otherUnitSpacesFiltered.isNotEmpty()) {
                val pastLeases = ArrayList<ModelInspectionResidents>()
                for (otherUnitSpace in otherUnitSpacesFiltered) {
                    // The inspection's unit id and property id default to 0 when missing. A space
                    // whose unit or past resident is not found is skipped without a placeholder
                    // entry.
                    val unit = repository.fetchModelUnit(
                        inspection.modelUnit?.propertyUnitId ?: 0,
                        otherUnitSpace.unitSpaceId,
                        inspection.modelProperty?.propertyId ?: 0
                    )
                    if (unit != null) {
                        val pastLease = repository.fetchPastResident(
                            otherUnitSpace.customerId,
                            inspection.modelProperty?.propertyId ?: 0
                        )
                        if (pastLease != null) {
                            pastLeases.add(
                                ModelInspectionResidents(
                                    unit,
                                    pastLease
                                )
                            )
                        }
                    }
                }
                if (pastLeases.isNotEmpty()) {
                    if (pastLeases.size > 1) {
                        // Sorts by spaceNumber ascending; entries with a null spaceNumber sort
                        // first.
                        pastLeases.sortBy { it.modelUnit?.spaceNumber }
                    }
                    val title = String.format(
                        getTextFromResourceId(R.string.residents)
                    )
                    view.setResidentTitle(title, pastLeases.size)


                    val projectTimeZone =
                        inspection.modelProperty?.let { repository.fetchPropertyTimeZoneFor(it.propertyId) }
                    // Profile pictures are requested only in this consolidated path, after the
                    // list is already on the view.
                    view.setResidentUnitSpaceList(pastLeases, projectTimeZone)
                    // now we are fetching resident's profile pictures
                    fetchCustomerProfilePicture(pastLeases)
                } else {
                    view.setResidentName(
                        getTextFromResourceId(
                            R.string.double_dash
                        )
                    )
                }
            } else {
                view.setResidentName(
                    getTextFromResourceId(
                        R.string.double_dash
                    )
                )
            }
        } else {
            view.setResidentName(
                getTextFromResourceId(
                    R.string.double_dash
                )
            )
        }
    }

    private fun getParsedOtherUnitSpacesList(otherUnitSpaces: String): List<OtherUnitSpaces> {
        // The anonymous TypeToken subclass keeps the generic List<OtherUnitSpaces> type at
        // runtime, so Gson builds OtherUnitSpaces items rather than plain maps.
        val itemType: Type =
            object : TypeToken<List<OtherUnitSpaces>>() {}.type
        return ApiBuilder.gson.fromJson(otherUnitSpaces, itemType)
    }

    private fun informUsIfSomethingIsInvalid() {
        if (inspectionId == 0) {
            FirebaseCrashlytics.getInstance()
                .recordException(java.lang.Exception("inspection == 0, while operating on it"))
        }
    }

    private fun fetchCustomerProfilePicture(inspectionResidents: ArrayList<ModelInspectionResidents>) {
        // The coroutine runs in GlobalScope, so it is not cancelled along with the screen; one
        // image request is issued per resident, in list order.
        GlobalScope.launch {
            for (residents in inspectionResidents) {
                repository.loadCustomerProfileImage(
                    residents.resident.customerId,
                    inspection.modelProperty?.propertyId ?: 0
                ) {
                    // A null model or empty fileData skips both the file write and the refresh.
                    // Otherwise the data goes to a file named after the customer id, for example
                    // 42 gives "42", and the adapter is refreshed once per written image.
                    it?.let {  model ->
                        try {
                            if (!model.fileData.isNullOrEmpty()) {
                                writeImageFileToDownloadDirectory(
                                    model.fileData,
                                    residents.resident.customerId.toString()
                                )
                                view.updateAdapter()
                            }
                        } catch (ex: Exception) {
                            // Write failures are printed and swallowed, so images for the
                            // remaining residents are still processed.
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }

    }
}
