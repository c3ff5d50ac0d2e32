/*
 * Extension functions that turn sort and filter choices into ORMLite queries over ModelWorkOrder
 * rows. appendSortBy adds ORDER BY terms to a QueryBuilder, and each filter adds conditions to a
 * Where. Every filter that adds a condition ends it with and(), which leaves the Where open for
 * the next one, so another condition must follow the last filter before the query runs. Several
 * filters match a work order's foreign column against rows that a separate DAO query fetches
 * first. appendStatusFilter is the only filter that adds a condition even when given an empty
 * list.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions.COMPLETED
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions.DUE_BY
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions.RESPOND_BY
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions.SCHEDULED
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_CREATED_OLD_TO_NEW
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_DUE_NEW_TO_OLD
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_DUE_OLD_TO_NEW
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_SCHEDULED_NEW_TO_OLD
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.DATE_SCHEDULED_OLD_TO_NEW
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.PRIORITY
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.UNIT_ASCENDING
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions.UNIT_DESCENDING
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.ANYTIME
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.LAST_30_DAYS
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.LAST_7_DAYS
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.LAST_90_DAYS
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.TODAY
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions.YESTERDAY
import com.eldevo.facilities.utils.getStartEndDateByDifferenceOfDaysFromCurrent
import com.eldevo.facilities.utils.getYesterdayStartEndDate
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * Adds the ORDER BY terms for the chosen option; any option not handled below adds nothing, so the
 * query keeps whatever order it already had.
 */
fun QueryBuilder<ModelWorkOrder, Int>.appendSortBy(sortOptions: EFSortBottomSheet.SortOptions) {
    when (sortOptions) {
        PRIORITY -> {
            orderBy("maintenancePriorityTypeId", false)
            // Within one priority type id, rows are ordered by maintenanceRequestId, largest
            // first.
            orderBy("maintenanceRequestId", false)
        }
        DATE_CREATED_OLD_TO_NEW -> {
            orderBy("createdOn", true)
        }
        DATE_CREATED_NEW_TO_OLD -> {
            orderBy("createdOn", false)
        }
        DATE_SCHEDULED_OLD_TO_NEW -> {
            // The CASE term gives 1 to rows whose scheduledStartDatetime is 0, so they sort after
            // every nonzero time instead of first; for example, 0, 500 and 200 come out as 200,
            // 500, 0.
            val sqlStatement = "(CASE WHEN scheduledStartDatetime == 0 THEN 1 ELSE 0 END), scheduledStartDatetime"
            orderByRaw(sqlStatement)
        }
        DATE_SCHEDULED_NEW_TO_OLD -> {
            // In descending order, rows with 0 already fall last, so this option needs no CASE
            // term.
            orderBy("scheduledStartDatetime", false)
        }
        DATE_DUE_OLD_TO_NEW -> {
            // This uses the same CASE trick as the scheduled sort, so rows with a dueDate of 0
            // come after all rows with a real due date.
            val sqlStatement = "(CASE WHEN dueDate == 0 THEN 1 ELSE 0 END), dueDate"
            orderByRaw(sqlStatement)
        }
        DATE_DUE_NEW_TO_OLD -> {
            orderBy("dueDate", false)
        }
        UNIT_ASCENDING -> {
            // Rows with no unit get 1 and are placed after rows that have one.
            orderByRaw("(CASE WHEN objUnitInfo IS NULL THEN 1 ELSE 0 END)")
            // The unit ordering is built on a separate unit QueryBuilder and reaches this query
            // through the left join, which also keeps work orders that have no unit.
            val queryBuilder = UnitDao.dao.queryBuilder()
            queryBuilder.orderByRaw("buildingName COLLATE NOCASE") //case insensitive sorting
            queryBuilder.orderByRaw("unitNumber COLLATE NOCASE")
            queryBuilder.orderByRaw("spaceNumber COLLATE NOCASE")
            // The table-qualified name points this tie-break at the work-order table rather than
            // the joined unit table.
            queryBuilder.orderByRaw("`MaintenanceRequest`.`createdOn` DESC")//if all data is same
            leftJoin(queryBuilder)
        }
        UNIT_DESCENDING -> {
            orderByRaw("(CASE WHEN objUnitInfo IS NULL THEN 1 ELSE 0 END)")
            val queryBuilder = UnitDao.dao.queryBuilder()
            queryBuilder.orderByRaw("buildingName COLLATE NOCASE DESC")
            queryBuilder.orderByRaw("unitNumber COLLATE NOCASE DESC")
            queryBuilder.orderByRaw("spaceNumber COLLATE NOCASE DESC")
            // The tie-break stays newest-first even when the unit order is reversed.
            queryBuilder.orderByRaw("`MaintenanceRequest`.`createdOn` DESC")
            leftJoin(queryBuilder)
        }
        else -> {
            //nothing to do
        }
    }
}

//region Filters
fun Where<ModelWorkOrder, Int>.appendUnit(propertyUnitUnitSpaceId: Long) {
    // A value of -1 means no unit was chosen, so the Where is left unchanged; appendReference
    // below uses the same rule.
    if (propertyUnitUnitSpaceId != -1L) {
        eq("objUnitInfo", propertyUnitUnitSpaceId).and()
    }
}

fun Where<ModelWorkOrder, Int>.appendReference(reference: Long) {
    if (reference != -1L) {
        eq("maintenanceRequestId", reference).and()
    }
}

/**
 * Restricts one date column to a time window; startDateTimeInMills and endDateDateTimeInMills are
 * read only for CUSTOM_RANGE.
 */
fun Where<ModelWorkOrder, Int>.appendDateTypeTimingFilter(
    dateTypeOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions?,
    timingOption: EFTimeFilterBottomSheet.TimingFilterOptions?,
    startDateTimeInMills: Long,
    endDateDateTimeInMills: Long
) {

    val dateField = when (dateTypeOptions) {
        CREATED -> "createdOn"
        SCHEDULED -> "scheduledStartDatetime"
        RESPOND_BY -> "respondDateTime"
        DUE_BY -> "dueDate"
        COMPLETED -> "completedDate"
        else -> null
    }
    when (timingOption) {
        ANYTIME -> {
            // ANYTIME does not bound the date and only drops rows where the chosen column is 0.
            ne(dateField, 0L).and()
        }
        TODAY -> {
            val (startDate, endDate) = getStartEndDateByDifferenceOfDaysFromCurrent()
            // between() is inclusive at both ends, so values equal to startDate or endDate match.
            between(
                dateField,
                startDate,
                endDate
            ).and()
        }
        YESTERDAY -> {
            val (startDate, endDate) = getYesterdayStartEndDate()
            between(
                dateField,
                startDate,
                endDate
            ).and()
        }
        LAST_7_DAYS -> {
            // The helper gets -7 as the day offset; the 30-day and 90-day branches below differ
            // only in this number.
            val (startDate, endDate) = getStartEndDateByDifferenceOfDaysFromCurrent(-7)
            between(
                dateField,
                startDate,
                endDate
            ).and()
        }
        LAST_30_DAYS -> {
            val (startDate, endDate) = getStartEndDateByDifferenceOfDaysFromCurrent(-30)
            between(
                dateField,
                startDate,
                endDate
            ).and()
        }
        LAST_90_DAYS -> {
            val (startDate, endDate) = getStartEndDateByDifferenceOfDaysFromCurrent(-90)
            between(
                dateField,
                startDate,
                endDate
            ).and()
        }
        // Since both bounds are inclusive, a range whose start and end are the same day S still
        // covers that whole day: it matches S through S+86399.
        CUSTOM_RANGE -> {
            between(
                dateField,
                startDateTimeInMills,
                endDateDateTimeInMills + 86399
            )//extends the end to the last second (23:59:59) of the end day
                .and()
        }
        else -> {
            //nothing to do
        }
    }
}

/**
 * Priorities are picked by companyPriorityId, but work orders reference the priority row through
 * objPriority. The matching priority rows are therefore fetched first with query(), and that list
 * is passed to in(); an empty id list adds no condition.
 */
fun Where<ModelWorkOrder, Int>.appendPriorityFilter(priorityIds: ArrayList<Int>) {
    if (priorityIds.isNotEmpty()) {
        `in`(
            "objPriority",
            WorkOrderPriorityDao.dao.queryBuilder().where()
                .`in`(
                    "companyPriorityId",
                    priorityIds
                ).query()
        ).and()
    }
}

/**
 * Chosen statuses are matched the same way as priorities, through a fetched list of status rows.
 */
fun Where<ModelWorkOrder, Int>.appendStatusFilter(statusIds: ArrayList<Int>) {
    if (statusIds.isNotEmpty()) {
        `in`(
            "objStatus",
            WorkOrderStatusDao.dao.queryBuilder().where()
                .`in`(
                    "companyStatusId",
                    statusIds
                ).query()
        ).and()
    } else {
        // With no status chosen, results are still limited to statuses whose
        // maintenanceStatusTypeId is 1 or 2, rather than showing all statuses.
        `in`(
            "objStatus",
            WorkOrderStatusDao.dao.queryBuilder().where()
                .eq(
                    "maintenanceStatusTypeId",
                    1
                )
                .or()
                .eq(
                    "maintenanceStatusTypeId",
                    2
                )
                .query()
        ).and()
    }
}

fun Where<ModelWorkOrder, Int>.appendTypeFilter(typeIds: ArrayList<Int>) {
    if (typeIds.isNotEmpty()) {
        // Type ids are compared directly with the work order's own column, so no lookup query is
        // needed.
        `in`("maintenanceRequestTypeId", typeIds).and()
    }
}

/**
 * An id of 0 stands for unassigned. For example, [0] alone matches rows with no assigned user, [0,
 * 5] matches unassigned rows or rows assigned to user 5, and [5] matches only rows assigned to
 * user 5.
 */
fun Where<ModelWorkOrder, Int>.appendAssignedToFilter(assignedToUserIds: ArrayList<Int>) {
    if (assignedToUserIds.isNotEmpty()) {
        if (assignedToUserIds.contains(0)) {
            if(assignedToUserIds.size==1){
                isNull("objAssignedUser").and()

            }else{
                // 0 plus real users: unassigned work orders or those assigned to any listed user.
                // The always-true id check fills the and() left open by the previous filter, so
                // and(2) can group the OR on its own instead of the OR taking in earlier filters.
                isNotNull("maintenanceRequestId")
                isNull("objAssignedUser").or()
                    .`in`(
                        "objAssignedUser",
                        AssignedToUsersDao.dao.queryBuilder().where()
                            .`in`(
                                "assignedToUserId",
                                assignedToUserIds
                            ).query()
                    ).and(2).and()
            }

        } else {
            // Ids are matched on assignedToUserId, and the fetched user rows are then compared
            // with objAssignedUser.
            `in`(
                "objAssignedUser",
                AssignedToUsersDao.dao.queryBuilder().where()
                    .`in`(
                        "assignedToUserId",
                        assignedToUserIds
                    ).query()
            ).and()
        }
    }
}

fun Where<ModelWorkOrder, Int>.appendTemplateToFilter(templateIds: ArrayList<Pair<Int, String?>>) {
    // Only the Int of each pair is used; the String part plays no role in the filter.
    val list = templateIds.map { it.first }
    if (list.isNotEmpty()) {
        `in`("maintenanceTemplateId", list).and()
    }
}

fun Where<ModelWorkOrder, Int>.appendBuildingToFilter(buildingsIds: ArrayList<KeyValueModel>) {
    // Buildings are matched by the name of each KeyValueModel against the units' buildingName, so
    // every unit in a chosen building qualifies.
    val list = buildingsIds.map { it.name }
    if (list.isNotEmpty()) {
        `in`(
            "objUnitInfo",
            UnitDao.dao.queryBuilder().where()
                .`in`("buildingName", list)
                .query()
        ).and()
    }
}
//endregion
