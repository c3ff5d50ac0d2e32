/*
 * Keeps a local ORMLite table of inspections in step with incoming inspection lists and with edits
 * made on the device. The batch method links each incoming inspection to a current property, an
 * assigned user and a unit, deletes rows flagged as deleted, and writes the rest unless that would
 * overwrite a pending on-device change. The query methods build where clauses for unit, property,
 * search, filter and sort screens. The update methods set single columns by id and record whether
 * a change came from the device, and the natively-updated fetch and count methods read those flags
 * back. All access goes through the one shared dao field.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.isApprovedInspection
import com.eldevo.facilities.utils.isUnderReviewInspection
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A Kotlin object, so every caller in the process shares the single dao created when the object is
 * first touched.
 */
object InspectionDao {
    val dao: Dao<ModelInspection, Int> = EFDatabaseHelper.getDao(
        ModelInspection::class.java
    )
    fun insertOrUpdateAllInspections(
        inspections: List<ModelInspection>?,
        modificationDate: Long
    ): Job {
        // Runs at once on the calling thread, which for every caller is a background thread, and
        // returns the finished Job, so the rows are written before the caller goes on. A null list
        // does nothing.
        return GlobalScope.launch(Dispatchers.Unconfined) {
            inspections?.let {
                // callBatchTasks turns off auto-commit while the block runs, so the lookups,
                // deletes and writes for the whole list are committed together rather than one
                // statement at a time.
                dao.callBatchTasks {
                    if (inspections.isNotEmpty()) {
                        // The result is indexed by propertyId below. If it is null, or the list is
                        // empty, nothing is written and no row is deleted.
                        val currentProperties = PropertyDao.fetchCurrentProperties()
                        currentProperties?.let {
                            for (inspection in inspections) {
                                // This is checked for each inspection. When the stored current
                                // properties are empty, every inspection in the list is skipped.
                                if (getCurrentPropertiesFromPrefs().isNotEmpty()) {
                                    inspection.modelProperty =
                                        currentProperties[inspection.propertyId]
                                    // Inspections whose property is not among the current ones are
                                    // neither stored nor deleted. A deleted flag on such an
                                    // inspection therefore leaves any existing row in place.
                                    if(inspection.modelProperty == null){
                                        continue
                                    }
                                    if (inspection.isDeleted) {
                                        deleteInspectionsFor(inspection.inspectionId)
                                        continue
                                    }
                                    // If no assigned user is found for this inspector and
                                    // property, modelAssignedToUser keeps whatever value the
                                    // incoming object already holds.
                                    AssignedToUsersDao.fetchAssignedToUserById(
                                        inspection.inspectedBy,
                                        inspection.modelProperty?.propertyId!!
                                    )?.let { assignedToUser ->
                                        inspection.modelAssignedToUser = assignedToUser
                                    }
                                    // Every row written in one call gets the same modificationDate
                                    // value.
                                    inspection.modificationDate = modificationDate
                                    // The API lists are stored as their toString() text. A null
                                    // list leaves the stored column null.
                                    inspection.locationList =
                                        inspection.locationAPIList?.toString()
                                    inspection.historyList =
                                        inspection.historyAPIList?.toString()
                                    inspection.otherUnitSpacesList =
                                        inspection.otherUnitSpacesAPIList?.toString()

                                    // The unit is first looked up with its unit space, then by
                                    // unit alone. For example, with propertyUnitId 12 and
                                    // unitSpaceId 3 and no match for that pair, unit 12 of the
                                    // property is used. If both lookups miss, modelUnit becomes
                                    // null. Ids of zero or below skip the lookup, so the incoming
                                    // modelUnit is kept.
                                    if (inspection.propertyUnitId > 0) {
                                        UnitDao.fetchUnitFor(
                                            inspection.propertyUnitId,
                                            inspection.unitSpaceId, inspection.modelProperty?.propertyId!!
                                        )?.let { unit ->
                                            inspection.modelUnit = unit
                                        } ?: run {
                                            inspection.modelUnit =
                                                UnitDao.fetchUnitFor(
                                                    inspection.propertyUnitId,
                                                    inspection.modelProperty?.propertyId!!
                                                )
                                        }
                                    }

                                    val dbInspection = fetchInspectionFor(inspection.inspectionId)
                                    if (dbInspection != null) {
                                        // An existing row's modification date is refreshed even
                                        // when its content is kept below, so the row still carries
                                        // this batch's date.
                                        updateInspectionModificationDateFor(
                                            dbInspection.inspectionId,
                                            modificationDate
                                        )
                                        // An existing row is overwritten when the incoming status
                                        // is approved or under review, or when the row has no
                                        // pending native change. A local edit with isNativeChange
                                        // true therefore survives a batch unless the incoming
                                        // status is one of those two.
                                        if (isApprovedInspection(inspection.inspectionStatusId) || isUnderReviewInspection(
                                                inspection.inspectionStatusId
                                            ) || !dbInspection.isNativeChange
                                        ) {
                                            createOrUpdateInspection(inspection)
                                        }
                                    } else {
                                        createOrUpdateInspection(inspection)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * createOrUpdate inserts the object, or updates the row that has the same id.
     */
    internal fun createOrUpdateInspection(inspection: ModelInspection) {
        dao.createOrUpdate(inspection)
    }

    fun update(modelInspection: ModelInspection) = dao.update(modelInspection)

    internal fun updateInspectionModificationDateFor(
        inspectionId: Int,
        modificationDate: Long
    ) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("modificationDate", modificationDate).where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * Returns the first row whose inspectionId column matches, or null when none does.
     */
    fun fetchInspectionFor(
        inspectionId: Int
    ): ModelInspection? {
        val items = dao.queryBuilder()
            .where()
            .eq("inspectionId", inspectionId)
        return items.queryForFirst()
    }
    /**
     * A SQL comparison with an empty string is not true for NULL, so rows whose otherUnitSpaces is
     * null are left out along with rows where it is empty.
     */
    fun fetchInspectionsFor(propertyUnitId: Int, propertyId:Int): MutableList<ModelInspection> {
        return dao.queryBuilder()
            .where().eq("objUnitInfo", propertyUnitId)
            .and().eq("modelProperty_id", propertyId)
            .and().ne("otherUnitSpaces", "")
            .query()
    }
    /**
     * Returns only inspections of the property that are not tied to any unit.
     */
    fun fetchInspectionsForPropertyId(propertyId: Int): MutableList<ModelInspection> {
        return dao.queryBuilder()
            .where().eq("modelProperty_id", propertyId)
            .and().isNull("objUnitInfo")
            .query()
    }

    /**
     * Fetch list of inspections for search, filters and/or sort criteria passed in parameters.
     *
     * @param propertyUnitUnitSpaceId  : Unit / unit space to filter by, -1 by default.
     * @param propertyIds   : Property ids to fetch inspections for.
     * @param assignToUserIds   : User Ids to whom inspections are assigned.
     * @param dateTypeOptions   : Date Type options e.g. Due By/Completed etc.
     * @param timingOption      : Time slot options e.g. Today, Week, Month etc.
     * @param startDateTimeInMills  : Start date custom date range option.
     * @param endDateDateTimeInMills  : END date custom date range option.
     * @param statusIds     : Status ids e.g Open and On Hold
     * @param sortOptions   : Sort options e.g Due Date (Low to High)
     * @param reference     : Inspection id to fetch directly, -1 to apply the filters instead.
     * @param buildings     : Buildings to filter by.
     *
     * @return list of ModelInspection objects, empty if the query fails.
     *
     */
    fun fetchInspectionsFor(
        propertyUnitUnitSpaceId: Long = -1, propertyIds: MutableList<Int>,
        assignToUserIds: ArrayList<Int>,
        dateTypeOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions? = null,
        timingOption: EFTimeFilterBottomSheet.TimingFilterOptions,
        startDateTimeInMills: Long,
        endDateDateTimeInMills: Long,
        statusIds: ArrayList<Int>,
        sortOptions: EFSortBottomSheet.SortOptions? = null,
        reference: Long = -1,
        buildings:ArrayList<KeyValueModel> = ArrayList()
    ): MutableList<ModelInspection> {
        val queryBuilder = dao.queryBuilder()
        return try {
            // A reference lookup skips every other filter and the sort. It still excludes
            // under-review inspections, so an under-review id gives an empty list.
            if (reference != -1L) {
                return queryBuilder.where().eq("inspectionId", reference)
                    .and()
                    .ne(
                        "inspectionStatusId",
                        InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW.value
                    )
                    .query()
            }
            // Collects the property ids that pass the due-time check below. These ids become the
            // IN list of the last condition.
            val propertiesListForScheduledInspectionPermission =
                ArrayList<Int>()
            // The sort is put on the query builder before the where clause is built, and it
            // applies to the final query.
            queryBuilder.appendSortBy(sortOptions)
            // Append filters
            val whereCondition = queryBuilder.where()
            whereCondition.appendStatusFilter(statusIds)
            whereCondition.appendUnit(propertyUnitUnitSpaceId)
            whereCondition.appendAssignedToUserFilter(assignToUserIds)
            whereCondition.appendDateTypeTimingFilter(dateTypeOptions, timingOption, startDateTimeInMills, endDateDateTimeInMills)

            // The building filter is added only when at least one building is given.
            if (buildings.size > 0) {
                whereCondition.appendBuildingToFilter(buildings)
            }
            // Under Due By, only properties whose ENABLE_DUE_TIME preference is "1" stay in the
            // list. For example, with propertyIds [4, 7] and only property 7 set to "1", the list
            // is [7]. Every other date type keeps all the ids.
            if (dateTypeOptions == EFDateTypeFilterBottomSheet.DateTypeFilterOptions.DUE_BY) {
                for (id in propertyIds) {
                    val propertyPreference =
                        PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
                            PropertyPreference.ENABLE_DUE_TIME,
                            id
                        )
                    if (propertyPreference != null && propertyPreference.value == "1") {
                        // property.value = "1" means DueTime is enabled for this property.
                        propertiesListForScheduledInspectionPermission.add(id)
                    }
                }
            } else {
                propertiesListForScheduledInspectionPermission.addAll(propertyIds)
            }

            // The collected ids go through
            // PropertyDao.checkSelectedPropertiesInspectionPermission, and its result is used as
            // the IN list on modelProperty_id.
            whereCondition.and()
                .`in`(
                    "modelProperty_id",
                    PropertyDao.checkSelectedPropertiesInspectionPermission(
                        propertiesListForScheduledInspectionPermission
                    )
                )


            return whereCondition.query()
        } catch (ex: Exception) {
            // Any exception while building or running the query yields an empty list, so callers
            // see a failure the same way as a query with no matches.
            mutableListOf()
        }
    }



    /**
     * Selects rows where either hasNativeUpdate or isAssignToChange equals the argument. Passing
     * true therefore finds inspections with any pending device change.
     */
    fun fetchNativelyUpdatedInspectionsFor(isNativeChange: Boolean): ArrayList<ModelInspection> {
        return dao.queryBuilder().where()
            .eq("hasNativeUpdate", isNativeChange).or()
            .eq("isAssignToChange", isNativeChange).query() as ArrayList<ModelInspection>
    }

    /**
     * Uses the same condition as the fetch above, but returns only the number of matching rows.
     */
    fun fetchNativelyUpdatedInspectionsCountFor(isNativeChange: Boolean): Int {
        return dao.queryBuilder().where()
            .eq("hasNativeUpdate", isNativeChange).or()
            .eq("isAssignToChange", isNativeChange)
            .countOf().toInt()
    }

    /**
     * Removes every row whose inspectionId matches. An id with no row deletes nothing.
     */
    fun deleteInspectionsFor(inspectionId: Int) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("inspectionId", inspectionId)
        deleteBuilder.delete()
    }

    /**
     * Sets the native flag, the inspection time and the status of one row by its id. The assigned
     * user is left as it is.
     */
    fun updateInspectionStatusFor(
        inspectionId: Int,
        inspectionStatus: InspectionStatus,
        isNativeChange: Boolean,
        currentDateAndTime: Long
    ) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("hasNativeUpdate", isNativeChange).updateColumnValue(
            "inspectedOn", currentDateAndTime
        ).updateColumnValue("inspectionStatusId", inspectionStatus.value).where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * Same as the overload above, but also sets objInspectedBy. A null assignedToUser clears that
     * column.
     */
    fun updateInspectionStatusFor(
        inspectionId: Int,
        inspectionStatus: InspectionStatus,
        assignedToUser: ModelAssignedToUser?,
        isNativeChange: Boolean,
        currentDateAndTime: Long
    ) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("hasNativeUpdate", isNativeChange).updateColumnValue(
            "inspectedOn", currentDateAndTime
        ).updateColumnValue("objInspectedBy", assignedToUser).updateColumnValue(
            "inspectionStatusId", inspectionStatus.value).where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * Sets both isAssignToChange and hasNativeUpdate to the same value and stamps inspectedOn. The
     * status is not changed.
     */
    fun updateInspectionStatusFor(inspectionId: Int, isNativeChange: Boolean, currentDateAndTime: Long) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("isAssignToChange", isNativeChange).updateColumnValue(
            "inspectedOn", currentDateAndTime).updateColumnValue("hasNativeUpdate",
            isNativeChange).where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * Both column values go into one UPDATE. Each where() call uses the same id, so the statement
     * touches only that row.
     */
    fun updateInspectionAssignToUser(inspectionId: Int, assignToUser: ModelAssignedToUser?, isAssignedToChangedNativelyUpdated: Boolean) {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("objInspectedBy", assignToUser).where()
            .idEq(inspectionId)
        updateBuilder.updateColumnValue("isAssignToChange", isAssignedToChangedNativelyUpdated).where()
            .idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * A null isNativeChange leaves hasNativeUpdate unchanged. The note, author and time are always
     * written.
     */
    fun updateInspectionNote(inspectionId: Int, note: String?, isNativeChange: Boolean?) {
        val updateBuilder = dao.updateBuilder()
        isNativeChange?.let { nativeChange ->
            updateBuilder.updateColumnValue("hasNativeUpdate", nativeChange).where()
                .idEq(inspectionId)
        }
        // The note is passed as a bound SelectArg, so quotes or other SQL characters in the text
        // are sent as data.
        updateBuilder.updateColumnValue("notes", SelectArg(note)).where()
            .idEq(inspectionId)
        updateBuilder.updateColumnValue("noteCreatedBy", UserDao.fetchLoggedUserName()).where()
            .idEq(inspectionId)
        // Stored in seconds since the epoch, by dividing the millisecond clock by 1000.
        updateBuilder.updateColumnValue(
            "noteCreatedOn", System.currentTimeMillis() / 1000
        ).where().idEq(inspectionId)
        updateBuilder.update()
    }

    /**
     * A minimal row with only id, property and modification date is created when the inspection is
     * not stored yet. An existing row is left untouched.
     */
    fun createOrUpdateInspectionForPushNotification(modelNotificationDetails: ModelNotificationDetails?) {
        modelNotificationDetails?.let { notificationDetails ->
            val isExist = fetchInspectionFor(notificationDetails.inspectionId)
            if (isExist == null) {
                val inspection =
                    ModelInspection()
                inspection.inspectionId = notificationDetails.inspectionId
                inspection.modelProperty = PropertyDao.fetchPropertyFor(notificationDetails.propertyId)
                // Seconds since the epoch, like the note time above. The batch method instead
                // stores whatever modificationDate its caller passes.
                inspection.modificationDate = System.currentTimeMillis() / 1000
                dao.createOrUpdate(inspection)
            }
        }
    }
}
