package com.eldevo.facilities.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.UnitVacant
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderRequestType
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.PriorityType
import com.eldevo.facilities.ui.TextViewRoundCornerSpan
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions

/**
 * The texts and colours list rows and overview headers show for work orders and inspections.
 */

private const val DOT_SEPARATOR = " \u25cf "

//region Work order

/**
 * Colour of the priority badge: emergency red down to preventative green.
 */
@ColorInt
fun ModelWorkOrder.getPriorityColor(): Int {
    val colorRes = when (modelWorkOrderPriority?.priorityTypeId) {
        PriorityType.EMERGENCY.id -> R.color.priority_emergency
        PriorityType.HIGH.id -> R.color.priority_high
        PriorityType.MEDIUM.id -> R.color.priority_medium
        PriorityType.LOW.id -> R.color.priority_low
        PriorityType.PREVENTATIVE.id -> R.color.priority_preventative
        else -> R.color.priority_none
    }
    return ContextCompat.getColor(EFApplication.currentActivityContext, colorRes)
}

/**
 * Colour resource of an action's icon by its action type (repair, replace, clean).
 */
@ColorRes
fun getInspectionActionTypeColor(context: Context, actionTypeId: Int): Int = when (actionTypeId) {
    ACTION_TYPE_REPAIR -> R.color.action_type_repair
    ACTION_TYPE_REPLACE -> R.color.action_type_replace
    ACTION_TYPE_CLEAN -> R.color.action_type_clean
    else -> R.color.action_type_other
}

private const val ACTION_TYPE_REPAIR = 4
private const val ACTION_TYPE_REPLACE = 5
private const val ACTION_TYPE_CLEAN = 6

fun ModelWorkOrder?.getProblemName(): String? = this?.modelWorkOrderProblem?.problemName

fun ModelWorkOrderLocation?.locationName(): String? = this?.locationName

/**
 * Name of the work order's request type ("Service request"); "" for an unknown type.
 */
fun getRequestTypeName(workOrder: ModelWorkOrder): String = when (workOrder.requestTypeId) {
    WorkOrderRequestType.MAKE_READY.id -> getTextFromResourceId(R.string.request_type_make_ready)
    WorkOrderRequestType.SERVICE_REQUEST.id -> getTextFromResourceId(R.string.request_type_service_request)
    WorkOrderRequestType.RECURRING.id -> getTextFromResourceId(R.string.recurring)
    WorkOrderRequestType.FEATURE_UPGRADE.id -> getTextFromResourceId(R.string.request_type_feature_upgrade)
    else -> ""
}

/**
 * Type shown in a row's badge: "Subtask" for a subtask, else the request type's name.
 */
fun ModelWorkOrder.getRequestTypeTitle(): String =
    if (isSubTask) getTextFromResourceId(R.string.subtask) else getRequestTypeName(this)

/**
 * A make ready that is not itself a subtask: closing it needs the close-make-readies permission.
 */
fun isParentMakeReady(workOrder: ModelWorkOrder): Boolean =
    workOrder.requestTypeId == WorkOrderRequestType.MAKE_READY.id && !workOrder.isSubTask

/**
 * The unit's other work orders: the list without the current work order and without subtasks.
 */
fun MutableList<ModelWorkOrder>.getCountByExcludingCurrentWorkOrderAndSubTasks(currentWorkOrder: ModelWorkOrder): List<ModelWorkOrder> =
    filter { it.maintenanceRequestId != currentWorkOrder.maintenanceRequestId && !it.isSubTask }

/**
 * Row badge: priority on its colour, then status, request type and number in italics, separated
 * by dots, e.g. "High ● Open ● Service request ● 1234". A work order without priority starts at
 * the status.
 */
fun ModelWorkOrder?.getWorkOrderPriorityLabel(context: Context): CharSequence {
    val workOrder = this ?: return ""
    val cornerRadius = 10 * context.resources.displayMetrics.scaledDensity
    val priorityName = workOrder.modelWorkOrderPriority?.priorityName?.capitalize()?.let { SpannableString(it) }
    priorityName?.setSpan(TextViewRoundCornerSpan(context, workOrder.getPriorityColor(), Color.WHITE, cornerRadius), 0, priorityName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    priorityName?.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, priorityName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val builder = SpannableStringBuilder()
    priorityName?.let { builder.append(it).append(getDot()) }
    builder.append(italic(workOrder.modelWorkOrderStatus?.statusName?.capitalize() ?: ""))
        .append(getDot())
        .append(italic(workOrder.getRequestTypeTitle().capitalize()))
        .append(getDot())
        .append(italic(workOrder.maintenanceRequestId.toString()))
    return builder
}

private fun italic(text: String): SpannableString = SpannableString(text).apply {
    setSpan(EFCustomTypefaceSpan("", EFApplication.italicTypeface), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Building, unit and space of a unit work order, e.g. "B1 - 101 - A"; null for a property-level
 * one.
 */
fun ModelWorkOrder?.buildingUnitSpaceNumber(): String? =
    this?.modelUnitInfo?.let { it.buildingName.concatBuildingNameAndUnitForSearch(it.unitNumber, it.spaceNumber) }

/**
 * Where a work order is, in two parts: with several properties assigned, the property, then
 * building - unit - space; with one property, the building, then unit - space. A property-level
 * work order shows the property only. The parts are joined by " ● " (isSeparatedByDot) or ", ".
 */
fun propertyBuildingUnitLocationName(workOrder: ModelWorkOrder?, isSinglePropertyAssigned: Boolean, isSeparatedByDot: Boolean): String {
    if (workOrder == null) return ""
    return placeLabel(workOrder.modelProperty?.propertyName ?: "", workOrder.modelUnitInfo, !isSinglePropertyAssigned, isSeparatedByDot)
}

/**
 * The overview header's location: where the work order is, then its location inside the unit or
 * property, e.g. "B1, 101 - A, Kitchen".
 */
fun ModelWorkOrder.propertyBuildingUnitLocationNameUpdated(isSinglePropertyAssigned: Boolean): String =
    listOf(propertyBuildingUnitLocationName(this, isSinglePropertyAssigned, false), modelWorkOrderLocation.locationName() ?: "")
        .filter { it.isNotBlank() }.joinToString(", ")

//endregion

//region Inspection

fun isNotStartedInspection(statusId: Int): Boolean = statusId == InspectionStatus.STATUS_INSPECTION_NOT_STARTED.value
fun isInProgressInspection(statusId: Int): Boolean = statusId == InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value
fun isUnderReviewInspection(statusId: Int): Boolean = statusId == InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW.value
fun isPastDueInspection(statusId: Int): Boolean = statusId == InspectionStatus.STATUS_INSPECTION_PAST_DUE.value
fun isApprovedInspection(statusId: Int): Boolean = statusId == InspectionStatus.STATUS_INSPECTION_APPROVED.value

/**
 * Row badge: status and number in italics, e.g. "In progress ● 512".
 */
fun ModelInspection.getInspectionPriorityLabel(): CharSequence =
    SpannableStringBuilder()
        .append(italic(toInspectionStatus().capitalize()))
        .append(getDot())
        .append(italic(inspectionId.toString()))

/**
 * Where an inspection is, as propertyBuildingUnitLocationName gives it for a work order, joined
 * by " ● ".
 */
fun ModelInspection.getInspectionBuildingNumber(isMultiPropertyFeatureEnabled: Boolean): String =
    propertyBuildingUnitNumberBasedOnSingleMultiPropertyAssigned(this, isMultiPropertyFeatureEnabled, true)

fun propertyBuildingUnitNumberBasedOnSingleMultiPropertyAssigned(inspection: ModelInspection, isMultiplePropertiesAssigned: Boolean, isSeparatedByDot: Boolean): String =
    placeLabel(inspection.modelProperty?.propertyName ?: "", inspection.modelUnit, isMultiplePropertiesAssigned, isSeparatedByDot)

fun ModelInspection?.buildingUnitSpaceNumber(): String? =
    this?.modelUnit?.let { it.buildingName.concatBuildingNameAndUnitForSearch(it.unitNumber, it.spaceNumber) }

/**
 * The status that counts as started once someone is assigned: a not-started inspection becomes
 * in progress. Only the object changes; the caller saves it.
 */
fun ModelInspection?.updateInspectionStatusToInProgress() {
    if (this != null && isNotStartedInspection(inspectionStatusId)) {
        inspectionStatusId = InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value
    }
}

//endregion

//region Unit

/**
 * Vacant units (rented or not, ready or not) have no current resident.
 */
fun ModelUnits?.isUnitVacant(): Boolean =
    this != null && UnitVacant.values().any { it.value == unitSpaceStatusTypeId }

/**
 * The row of the unit itself (unit space id 0) rather than one of its spaces.
 */
fun ModelUnits.isOverviewUnit(): Boolean = unitSpaceId == 0

/**
 * Unit label for search results with its property: "Property ● B1 - 101 - A".
 */
fun propertyNameWithBuildingAndUnit(propertyId: Int, buildingName: String, unitNumber: String, spaceNumber: String, unitNumberCache: String): String {
    val propertyName = PropertyDao.fetchPropertyFor(propertyId)?.propertyName ?: ""
    val unitLabel = getBuildingNameUnitNumberCacheForSearch(buildingName, unitNumber, spaceNumber, unitNumberCache)
    return listOf(propertyName, unitLabel).filter { it.isNotBlank() }.joinToString(DOT_SEPARATOR)
}

private fun placeLabel(propertyName: String, unit: ModelUnits?, showProperty: Boolean, isSeparatedByDot: Boolean): String {
    val parts = if (unit == null) {
        listOf(propertyName, "")
    } else if (showProperty) {
        listOf(propertyName, unit.buildingName.concatBuildingNameAndUnitForSearch(unit.unitNumber, unit.spaceNumber))
    } else {
        listOf(unit.buildingName, "".concatBuildingNameAndUnitForSearch(unit.unitNumber, unit.spaceNumber))
    }
    return parts.filter { it.isNotBlank() }.joinToString(if (isSeparatedByDot) DOT_SEPARATOR else ", ")
}

//endregion

//region Dates

/**
 * The date a row shows, matching the sort: scheduled date when sorted by schedule, due date when
 * sorted by due date, else the created date, e.g. "Due 03/04/24". A date not set shows "--". Null
 * without a time zone.
 */
fun ModelWorkOrder.getSortedDate(sortingOption: Int?, timeZone: String?): String? =
    sortedDate(sortingOption, timeZone, createdOn, scheduledStartDatetime, dueDate)

fun ModelInspection.getSortedDate(sortingOption: Int?, timeZone: String?): String? =
    sortedDate(sortingOption, timeZone, createdOn, scheduledStartDatetime, inspectionDueDate)

private fun sortedDate(sortingOption: Int?, timeZone: String?, createdOn: Long, scheduledOn: Long, dueOn: Long): String? {
    if (timeZone.isNullOrEmpty()) return null
    val (format, date, pattern) = when (sortingOption) {
        SortOptions.DATE_SCHEDULED_OLD_TO_NEW.value, SortOptions.DATE_SCHEDULED_NEW_TO_OLD.value ->
            Triple(R.string.scheduler_unknown, scheduledOn, EFConstants.MM_DD_YYYY_HH_MM)
        SortOptions.DATE_DUE_OLD_TO_NEW.value, SortOptions.DATE_DUE_NEW_TO_OLD.value ->
            Triple(R.string.due_date_unknown, dueOn, EFConstants.MM_DD_YY)
        else -> Triple(R.string.created_unknown, createdOn, EFConstants.MM_DD_YYYY_HH_MM)
    }
    val text = if (date > 0) date.toWellFormattedDate(timeZone, pattern) else "--"
    return String.format(getTextFromResourceId(format), text)
}

//endregion
