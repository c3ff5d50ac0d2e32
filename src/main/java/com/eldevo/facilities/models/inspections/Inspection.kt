/*
 * Extension functions add ordering and filter clauses to ORMLite queries over inspections, based
 * on options picked in the sort and filter bottom sheets. The sort extension works on the
 * QueryBuilder, while the filters append to a Where. Most filters start with and(), so they expect
 * an earlier clause on that Where; appendStatusFilter does not, so it can open the expression. A 0
 * in a date column is treated as having no date. Sorting and filtering by unit reach the unit
 * table through a left join or a nested UnitDao query.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.CompanyPreferencesDao
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.getStartEndDateByDifferenceOfDaysFromCurrent
import com.eldevo.facilities.utils.getYesterdayStartEndDate
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

fun QueryBuilder<ModelInspection, Int>.appendSortBy(sortOptions: EFSortBottomSheet.SortOptions?) {
    when (sortOptions) {
        EFSortBottomSheet.SortOptions.DATE_CREATED_OLD_TO_NEW -> {
            orderBy("createdOn", true)
        }
        EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD -> {
            orderBy("createdOn", false)
        }
        EFSortBottomSheet.SortOptions.DATE_SCHEDULED_OLD_TO_NEW -> {
            // The CASE gives 1 to rows whose scheduledStartDatetime is 0 and 0 to all others, so
            // undated rows sort after dated ones, which are then ordered ascending. The descending
            // case needs no such term, because 0 already sorts last there.
            orderByRaw("(CASE WHEN scheduledStartDatetime == 0 THEN 1 ELSE 0 END), scheduledStartDatetime")
        }
        EFSortBottomSheet.SortOptions.DATE_SCHEDULED_NEW_TO_OLD -> {
            orderBy("scheduledStartDatetime", false)
        }
        EFSortBottomSheet.SortOptions.DATE_DUE_OLD_TO_NEW -> {
            orderByRaw("(CASE WHEN inspectionDueDate == 0 THEN 1 ELSE 0 END), inspectionDueDate")
        }
        EFSortBottomSheet.SortOptions.DATE_DUE_NEW_TO_OLD -> {
            orderBy("inspectionDueDate", false)
        }
        EFSortBottomSheet.SortOptions.UNIT_ASCENDING -> {
            // Rows with no unit sort last, and the left join keeps them in the result. The
            // orderings set on the unit builder are carried into the joined query. Ties fall back
            // to the newest inspection first, and that column is qualified with Inspections so it
            // names the inspection's own column once the tables are joined.
            orderByRaw("(CASE WHEN objUnitInfo IS NULL THEN 1 ELSE 0 END)")
            val unitQBuilder = UnitDao.dao.queryBuilder()
            unitQBuilder.orderByRaw("buildingName COLLATE NOCASE")
            unitQBuilder.orderByRaw("unitNumber COLLATE NOCASE")
            unitQBuilder.orderByRaw("spaceNumber COLLATE NOCASE")
            unitQBuilder.orderByRaw("`Inspections`.`createdOn` DESC")
            this.leftJoin(unitQBuilder)
        }
        EFSortBottomSheet.SortOptions.UNIT_DESCENDING -> {
            // This mirrors the ascending case with descending name orderings. Rows with no unit
            // still go last, and ties still fall back to newest first.
            orderByRaw("(CASE WHEN objUnitInfo IS NULL THEN 1 ELSE 0 END)")
            val unitQBuilder = UnitDao.dao.queryBuilder()
            unitQBuilder.orderByRaw("buildingName COLLATE NOCASE DESC")
            unitQBuilder.orderByRaw("unitNumber COLLATE NOCASE DESC")
            unitQBuilder.orderByRaw("spaceNumber COLLATE NOCASE DESC")
            unitQBuilder.orderByRaw("`Inspections`.`createdOn` DESC")
            this.leftJoin(unitQBuilder)
        }
        else -> {
            // A null option, or any option not matched above, falls back to newest created first.
            orderBy("createdOn", false)
        }
    }
}

fun Where<ModelInspection, Int>.appendDateTypeTimingFilter(
    dateTypeOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions?,
    timingOption: EFTimeFilterBottomSheet.TimingFilterOptions?,
    startDateTimeInMills: Long,
    endDateDateTimeInMills: Long
) {
    // The column stays createdOn for a null date type or any option other than SCHEDULED or
    // DUE_BY.
    var dateTypeColumnName = "createdOn"
    when(dateTypeOptions) {
        EFDateTypeFilterBottomSheet.DateTypeFilterOptions.SCHEDULED -> dateTypeColumnName = "scheduledStartDatetime"
        EFDateTypeFilterBottomSheet.DateTypeFilterOptions.DUE_BY -> dateTypeColumnName = "inspectionDueDate"
        else -> {
        }
    }

    when(timingOption) {
        EFTimeFilterBottomSheet.TimingFilterOptions.ANYTIME -> {
            // ANYTIME, like a null or unmatched option below, only excludes rows whose chosen date
            // column is 0.
            this.and().ne(dateTypeColumnName, 0L)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.TODAY -> {
            // The preset ranges below pass a negative day count to the same helper, and yesterday
            // has its own helper.
            val todayFiltered = getStartEndDateByDifferenceOfDaysFromCurrent()
            this.and().between(dateTypeColumnName, todayFiltered.first, todayFiltered.second)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.YESTERDAY -> {
            val todayFiltered = getYesterdayStartEndDate()
            this.and().between(dateTypeColumnName, todayFiltered.first, todayFiltered.second)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.LAST_7_DAYS -> {
            val todayFiltered = getStartEndDateByDifferenceOfDaysFromCurrent(-7)
            this.and().between(dateTypeColumnName, todayFiltered.first, todayFiltered.second)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.LAST_30_DAYS -> {
            val todayFiltered = getStartEndDateByDifferenceOfDaysFromCurrent(-30)
            this.and().between(dateTypeColumnName, todayFiltered.first, todayFiltered.second)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.LAST_90_DAYS -> {
            val todayFiltered = getStartEndDateByDifferenceOfDaysFromCurrent(-90)
            this.and().between(dateTypeColumnName, todayFiltered.first, todayFiltered.second)
        }
        EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE -> {
            // between is inclusive at both ends, and the end value is widened by 86399 first. For
            // example, an end of 1000 becomes 87399.
            this.and().between(dateTypeColumnName, startDateTimeInMills, endDateDateTimeInMills+ 86399)
        }
        else ->{
            this.and().ne(dateTypeColumnName, 0L)
        }
    }
}

fun Where<ModelInspection, Int>.appendUnit(propertyUnitUnitSpaceId: Long) {
    // -1 means no unit was chosen, and then nothing is appended.
    if (propertyUnitUnitSpaceId != -1L) {
        this.and().eq("objUnitInfo", propertyUnitUnitSpaceId)
    }
}

fun Where<ModelInspection, Int>.appendStatusFilter(statusIds: ArrayList<Int>) {
    if (statusIds.isNotEmpty()) {
        // When ids are given, an IN clause matches any of them. When the list is empty, the filter
        // defaults to not started or in progress, plus past due if the logged-in user's company
        // preference allows it.
        this.`in`("inspectionStatusId", statusIds)
    } else {
        this.eq("inspectionStatusId", InspectionStatus.STATUS_INSPECTION_NOT_STARTED.value).or()
            .eq("inspectionStatusId", InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value)
        if (CompanyPreferencesDao.isDisplayPastDueInspectionPermissionAvailable(getLoggedInUserId()))
            // This or() combines the past-due test with the preceding not-started-or-in-progress
            // expression.
            this.or().eq("inspectionStatusId", InspectionStatus.STATUS_INSPECTION_PAST_DUE.value)
    }
}

fun Where<ModelInspection, Int>.appendAssignedToUserFilter(assignedToUserIds: ArrayList<Int>) {
    if (assignedToUserIds.isNotEmpty()) {
        // Id 0 stands for inspections with no inspector. If 0 is the only id, just a null
        // objInspectedBy is required. Otherwise, a null inspector or one of the AssignedToUsers
        // rows whose assignedToUserId is in the list matches, and and(2) joins that group to the
        // clause before it. The nested query runs at once, and its result list feeds the IN.
        if (assignedToUserIds.contains(0)) {
            if (assignedToUserIds.size == 1)
                this.and().isNull("objInspectedBy")
            else
                this.isNull("objInspectedBy")
                    .or().`in`("objInspectedBy", AssignedToUsersDao.dao.queryBuilder().where().`in`("assignedToUserId", assignedToUserIds).query())
                    .and(2)
        } else
            this.and().`in`("objInspectedBy", AssignedToUsersDao.dao.queryBuilder().where().`in`("assignedToUserId", assignedToUserIds).query())
    }
}

fun Where<ModelInspection, Int>.appendBuildingToFilter(buildingsIds: ArrayList<KeyValueModel>) {
    // Only each model's name is used. It is matched against buildingName through a unit query that
    // runs immediately.
    val builder: ArrayList<String> = arrayListOf()
    buildingsIds.forEach {
        builder.add(it.name)
    }
    this.and()
        .`in`("objUnitInfo", UnitDao.dao.queryBuilder().where().`in`("buildingName", builder).query())
}
