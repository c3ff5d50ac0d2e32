/*
 * Fills the unit details screen for one work order and handles its call, unit history and smart
 * door actions. showWorkOrderData must run first. It loads the work order, splits the unit's
 * residents into a current resident and other occupants, and pushes names, move-in text, contacts,
 * alarm and entry codes, history, door codes and pets into the view, hiding each section whose
 * data is empty. It also caches the work order and the resident phone, which onCallClicked and
 * onUnitHistoryClick read later. The profile photo and door lock results arrive later through
 * repository callbacks.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.PetInfoDao
import com.eldevo.facilities.models.unit.getResidentType
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getLastSyncOnDetailsForUnit
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isOverviewUnit
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.isUnitVacant
import com.eldevo.facilities.utils.writeImageFileToDownloadDirectory

/**
 * In this class, workOrderReadOnlyMode only decides whether the unit history entry is shown.
 */
class UnitDetailsPresenterImpl(
    val view: UnitDetailsContract.View,
    val maintenanceRequestId: Int = 0,
    val repository: UnitDetailsContract.Repository,
    private var workOrderReadOnlyMode: Boolean
) : UnitDetailsContract.Presenter {

    /**
     * Stays null until showWorkOrderData runs, or when the fetch finds nothing; onUnitHistoryClick
     * does nothing while it is null.
     */
    private var workOrder: ModelWorkOrder? = null
    /**
     * Set only when the contacts view is shown. It stays "" before showWorkOrderData runs, and is
     * also "" when the resident has an email but no phone, so onCallClicked can pass an empty
     * number.
     */
    private var residentPhoneNumber: String = ""

    override fun showWorkOrderData() {
        workOrder = repository.fetchWorkOrder(maintenanceRequestId)

        workOrder?.let { workOrder ->

            val currentResidentAndOtherOccupants = workOrder.getCurrentResidentAndOtherOccupants()

            // first is the newline-joined list of other occupant names; an empty string hides that
            // section.
            if (currentResidentAndOtherOccupants.first.isStringEmpty()) {
                view.showOtherOccupantView(false)
            } else
                view.setOtherOccupants(currentResidentAndOtherOccupants.first)

            if (currentResidentAndOtherOccupants.second != null) {

                currentResidentAndOtherOccupants.second?.let { residentObj ->
                    if (!residentObj.residentName.isStringEmpty()) {
                        view.setResidentName(residentObj.residentName)
                    } else {
                        // A resident with no name hides the resident section and shows the "--"
                        // placeholder, but the phone, photo and move-in steps below still run.
                        view.showResidentSection(false)
                        view.setResidentEmptyAction(getTextFromResourceId(R.string.double_dash))
                    }
                    view.setResidentNumber(if (!residentObj.residentPhone.isStringEmpty()) residentObj.residentPhone else "")

                    // The photo arrives asynchronously through the repository callback; a missing
                    // property falls back to property id 0.
                    fetchResidentPhoto(
                        residentObj.customerId,
                        workOrder.modelProperty?.propertyId ?: 0
                    )

                    view.showContactNumberEmailGroupView(!residentObj.residentPhone.isStringEmpty(), !residentObj.residentEmail.isStringEmpty())
                    // A move-in date of 0 means unknown and goes to the "--" branch. In this
                    // branch, setMoveInDate is skipped entirely if the property id is null or the
                    // formatted date comes back null.
                    if (residentObj.moveInDate != 0L) {
                        workOrder.modelProperty?.propertyId?.let {
                            (
                                residentObj.getMoveInDate(
                                    repository.fetchPropertyTimeZoneFor(it),
                                    EFConstants.MM_DD_YYYY
                                )
                            ).getLastSyncOnDetailsForUnit()
                        }?.also { residentSinceDate ->
                            var residentStayDetails = String.format(
                                getTextFromResourceId(
                                    R.string.resident_for,
                                ),
                                residentSinceDate
                            )
                            // Appends the lease status label in parentheses: a stay text X and a
                            // label Y become "X (Y)". When getResidentType returns null, X is left
                            // as it is.
                            getResidentType(residentObj.leaseStatusTypeId)?.let {
                                String.format(StringBuilder("(").append(getTextFromResourceId(it)).append(")").toString()).apply {
                                    residentStayDetails = StringBuilder(residentStayDetails).append(" ").append(this).toString()
                                }
                            }
                            view.setMoveInDate(residentStayDetails)
                        }
                    } else {
                        view.showResidentSection(false)
                        var residentStayDetails =
                            String.format(
                                getTextFromResourceId(
                                    R.string.resident_for,
                                ),
                                getTextFromResourceId(R.string.double_dash)
                            )
                        getResidentType(residentObj.leaseStatusTypeId)?.let {
                            String.format(StringBuilder("(").append(getTextFromResourceId(it)).append(")").toString()).apply {
                                residentStayDetails = StringBuilder(residentStayDetails).append(" ").append(this).toString()
                            }
                        }
                        view.setMoveInDate(residentStayDetails)
                    }
                    // Contacts show if either phone or email exists, and only then is the phone
                    // cached for calling.
                    if (residentObj.residentPhone.isStringEmpty() && residentObj.residentEmail.isStringEmpty()) {
                        view.showContactsView(false)
                    }
                    else {
                        view.showContactsView(true)
                        residentPhoneNumber = residentObj.residentPhone
                    }
                }
            } else {
                view.showResidentSection(false)
                view.setResidentEmptyAction(getTextFromResourceId(R.string.double_dash))
                view.hideResidentSinceView()
            }

            if (!workOrder.alarmCode.isStringEmpty())
                view.setAlarmCode(workOrder.alarmCode)
            else
                view.showAlarmCodeView(false)


            if (!workOrder.permissionToEnter.isStringEmpty())
                view.setPermissionToEnter(workOrder.permissionToEnter)
            else
                view.showPermissionToEnterView(false)

            // Unit history shows only when the unit has a history collection and the work order is
            // not read-only.
            if (workOrder.modelUnitInfo?.foreignCollectionModelWorkOrdersHistory != null) {
                if (!workOrderReadOnlyMode) {
                    view.showUnitHistoryView(true)
                } else {
                    view.showUnitHistoryView(false)
                }
            } else
                view.showUnitHistoryView(false)

            // Door codes and pets load only when unit info exists; door codes fall back to
            // property id 0 when the property is missing.
            workOrder.modelUnitInfo?.let { unitObject ->
                repository.fetchDoorCodesFor(
                    unitObject.propertyUnitUnitSpaceId,
                    workOrder.modelProperty?.propertyId ?: 0
                ).also { doorCodes ->
                    view.showDoorCodes(doorCodes.isEmpty().not())
                    if (doorCodes.isNotEmpty()) view.setDoorCodes(doorCodes)
                }

                // Pets are looked up by the unit's own propertyId, not by the work order's
                // property.
                PetInfoDao.fetchPetInfoForUnit(unitObject.propertyUnitId, unitObject.propertyId).apply {
                    if (isNotEmpty()) view.showPetInfoOnView(this)
                }
            }
        }

    }

    /**
     * Writes the returned image data to a file named after the customer id, then hands that id to
     * the view so it can load the file. A null profile or empty data leaves the image unchanged,
     * and any exception is printed and ignored.
     */
    private fun fetchResidentPhoto(customerId: Int, propertyId: Int) {
        repository.loadCustomerProfileImage(customerId, propertyId) {
            it?.let {
                try {
                    val fileData = it.fileData
                    if (!fileData.isNullOrEmpty()) {
                        writeImageFileToDownloadDirectory(it.fileData, customerId.toString())
                        view.setImageProfile(customerId)
                    }
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the occupant names joined by newlines and the current resident. Example: with
     * unitInfoCustomerId 7, a foreign resident with id 3, occupants with ids [5, 7] and a
     * non-vacant unit, the list becomes [5, 7, 3]. Resident 7 is then picked and removed, which
     * leaves "name5\nname3".
     */
    private fun ModelWorkOrder.getCurrentResidentAndOtherOccupants(): Pair<String, ModelResident?> {
        var currentResident: ModelResident? = null
        val otherOccupants = mutableListOf<ModelResident>()
        modelUnitInfo?.let { unitInfo ->
            if (unitInfoCustomerId > 0) {
                // A positive unitInfoCustomerId means the unit has a known current customer to
                // match against.
                unitInfo.foreignCollectionOtherOccupants?.let { otherOccupants.addAll(it) }
                val foreignResident = unitInfo.foreignResidentObj
                if (foreignResident != null && foreignResident.customerId == unitInfoCustomerId) {
                    //this means foreign obj is current resident and not any other occupant
                    currentResident = foreignResident
                } else {
                    //this means foreign obj is other occupant, so added into collection
                    if (foreignResident != null && !unitInfo.isUnitVacant()) {
                        otherOccupants.add(foreignResident)
                    }

                    /**
                     * Pick the current resident out of the occupant list, if it is there,
                     * and remove it from the list.
                     */
                    otherOccupants.filter { it.customerId == unitInfoCustomerId }.forEach { currentResident = it }
                    // If several entries match, the last one becomes the current resident, but
                    // only the first is removed from the list.
                    otherOccupants.firstOrNull { it.customerId == unitInfoCustomerId }?.let { otherOccupants.remove(it) }
                }

                // Falls back to a repository lookup only when no match was found and the work
                // order has a property; otherwise the result stays null.
                if (currentResident == null) {
                    modelProperty?.let { property ->
                        currentResident = repository.fetchResidentFor(unitInfoCustomerId, property.propertyId)
                    }
                }
            }

            // With no current customer id on an occupied, non-overview unit, the foreign resident
            // counts only as an occupant, so the current resident stays null and the view shows
            // the empty resident state.
            if (unitInfoCustomerId <= 0 && !unitInfo.isUnitVacant() && !unitInfo.isOverviewUnit()
            ) {
                unitInfo.foreignResidentObj?.let { otherOccupants.add(it) }
            }
        }


        val otherResidentNames = otherOccupants.joinToString("\n") { it.residentName }
        return Pair(otherResidentNames, currentResident)
    }

    override fun onCallClicked() {
        view.doCall(residentPhoneNumber)
    }

    override fun onUnitHistoryClick() {
        workOrder?.let { view.onUnitHistoryClick(it.maintenanceRequestId) }
    }

    /**
     * Both success and failure call onSmartDoorUnlock with the same position, so the view
     * refreshes that row whatever the outcome.
     */
    override fun lockOrUnlockSmartDoorLock(position: Int, modelSmartDoorCode: ModelSmartDoorCode) {
        repository.lockOrUnlockSmartDoorLock(maintenanceRequestId, modelSmartDoorCode, object : SmartDoorLockListener {
            override fun onSmartDoorUnlock() {
                view.onSmartDoorUnlock(position)
            }

            override fun onFailed() {
                view.onSmartDoorUnlock(position)
            }
        })
    }

    /**
     * Callback the repository uses to report the lock or unlock result back to the presenter.
     */
    interface SmartDoorLockListener {
        fun onSmartDoorUnlock()
        fun onFailed()
    }
}
