/*
 * Stores and queries work orders in a local ORMLite table through one shared singleton DAO. A
 * batch from the API enters through insertOrUpdateAllWorkOrders, which handles each record in
 * turn. For a live record it resolves the property and the picklist, unit, user and action
 * references from other DAOs, turns raw API lists into JSON strings or background parse jobs, and
 * upserts the row; a record flagged deleted is removed together with its dependent rows instead.
 * The query methods build ORMLite where clauses on column names, where a
 * parentMaintenanceRequestId of 0 marks a top-level work order and a positive value marks a sub
 * task. updateActionFor and markWorkOrderAsNativeChanges set hasNativeUpdate, which the
 * fetchNativeUpdated queries later read.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.HistoryDao
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.MaintenanceActionDao
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.WorkOrderCategoryDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderLocationDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object WorkOrderDao {

    /**
     * Obtained once, when the object is first accessed, and shared by every method here, including
     * the batch block and the delete, update and query builders.
     */
    val dao: Dao<ModelWorkOrder, Int> =
        EFDatabaseHelper.getDao(ModelWorkOrder::class.java)

    /**
     * Works through the list in order: non-deleted records with a resolvable property are enriched
     * and upserted, and deleted records trigger a cascading local delete. A null list does
     * nothing.
     */
    fun insertOrUpdateAllWorkOrders(
        workOrders: List<ModelWorkOrder>?,
        modificationDate: Long
    ) {

        // Both lookups run once before the batch, so every record in the call sees the same
        // property map and the same logged-in user.
        val propertyMap = PropertyDao.fetchCurrentProperties()
        val currentUser: ModelUser? = UserDao.fetchLoggedInUser()

        // ORMLite runs the whole block as one batch; the history and labor coroutines launched
        // inside it run outside that batch.
        dao.callBatchTasks {

            // The current-properties preference is read again for each record; when it is empty,
            // every record is skipped, deletions included.
            workOrders?.forEach { workOrder ->

                if (getCurrentPropertiesFromPrefs().isNotEmpty()) {

                    // A deleted record is never upserted; it only goes down the else branch to
                    // deleteWorkOrdersFor.
                    if (!workOrder.isDeleted) {

                        if (propertyMap != null) {
                            // A propertyId missing from the map sets modelProperty to null, so the
                            // let below skips the record and it is not stored at all. When the map
                            // itself is null, modelProperty keeps whatever the record already
                            // carried.
                            workOrder.modelProperty = propertyMap[workOrder.propertyId]
                        }

                        // Only records with a property reach the picklist lookups, because those
                        // lookups are keyed by property.propertyId.
                        workOrder.modelProperty?.let { property ->

                            workOrder.jsonAttachmentApiList = workOrder.attachmentApiList.toString()

                            // Returns as soon as the coroutine is launched, so histories may be
                            // written after this record's createOrUpdate and after the batch ends.
                            unParseHistory(workOrder)

                            // Also launched in the background and not awaited, the same as the
                            // history parsing above.
                            unParseLabor((workOrder))

                            workOrder.jsonNotesApiList = workOrder.notesApiList.toString()

                            workOrder.jsonMaterialsApiList = workOrder.materialApiList.toString()

                            workOrder.completedDate = workOrder.completedDate

                            // The status, location, problem, priority and assigned-user lookups
                            // are scoped to the record's property. When a lookup returns null, the
                            // field keeps its previous value instead of being cleared.
                            WorkOrderStatusDao.fetchWorkOrderStatusById(
                                workOrder.maintenanceStatusId,
                                property.propertyId
                            )?.let { modelStatus ->
                                workOrder.modelWorkOrderStatus = modelStatus
                            }

                            WorkOrderLocationDao.fetchLocationFor(
                                workOrder.maintenanceLocationId,
                                property.propertyId
                            )?.let { modelLocation ->
                                workOrder.modelWorkOrderLocation = modelLocation
                            }

                            WorkOrderProblemDao.fetchProblemFor(
                                workOrder.maintenanceProblemId,
                                property.propertyId
                            )?.let { modelPriority ->
                                workOrder.modelWorkOrderProblem = modelPriority
                            }

                            WorkOrderPriorityDao.fetchWorkOrderPriorityById(
                                workOrder.maintenancePriorityId,
                                property.propertyId
                            )?.let { modelPriority ->
                                workOrder.modelWorkOrderPriority = modelPriority
                            }

                            AssignedToUsersDao.fetchAssignedToUserById(
                                workOrder.companyEmployeeId,
                                property.propertyId
                            )?.let { modelPriority ->
                                workOrder.modelAssignedToUser = modelPriority
                            }

                            // Unlike the lookups above, the category lookup takes only the
                            // category id and no property.
                            WorkOrderCategoryDao.fetchWorkOrderCategoryById(workOrder.maintenanceCategoryId)?.let { modelCategory ->
                                workOrder.modelWorkOrderCategory = modelCategory
                            }

                            // With no API unit info, the customer, lease, floating flag and unit
                            // fields stay as they were.
                            workOrder.modelAPIUnitInfo?.let { unitInfo ->

                                workOrder.unitInfoCustomerId = unitInfo.customerId

                                workOrder.unitInfoLeaseId = unitInfo.leaseId

                                // Both ids must be positive. For example, customerId 12 with
                                // leaseId 0 gives false, and customerId 12 with leaseId 4 gives
                                // true.
                                workOrder.isAllowFloatingMaintenanceRequest =
                                    unitInfo.customerId > 0 && unitInfo.leaseId > 0

                                // A positive unitSpaceId picks the lookup by unit, space and
                                // property. For example, unitSpaceId 0 falls to the lookup by unit
                                // and property only.
                                if (unitInfo.unitSpaceId > 0) {
                                    UnitDao.fetchUnitFor(
                                        unitInfo.propertyUnitId,
                                        unitInfo.unitSpaceId,
                                        property.propertyId
                                    )?.let {
                                        workOrder.modelUnitInfo = it
                                    }
                                } else {
                                    UnitDao.fetchUnitFor(
                                        unitInfo.propertyUnitId,
                                        property.propertyId
                                    )?.let {
                                        workOrder.modelUnitInfo = it
                                    }
                                }
                            }

                            // Every record saved in this call gets the same caller-supplied
                            // modificationDate, along with the user fetched before the batch.
                            workOrder.modificationDate = modificationDate
                            workOrder.modelUser = currentUser

                            // Delete the natively updated attachments of this work order
                            AttachmentDao.deleteNativelyUpdatedAttachmentsFor(workOrder.maintenanceRequestId)

                            // An action id of 0 skips the lookup. A failed lookup leaves
                            // maintenanceAction unchanged.
                            if (workOrder.maintenanceActionId != 0) {
                                val modelAction =
                                    MaintenanceActionDao.fetchActionFor(workOrder.maintenanceActionId)
                                if (modelAction != null) {
                                    workOrder.maintenanceAction = modelAction
                                }
                            }

                            // Inserts a new row or updates the existing row with the same id.
                            dao.createOrUpdate(workOrder)
                        }
                    } else {
                        // Removes the local row together with its attachments, notes, expense
                        // history and histories; it does nothing if no row exists.
                        deleteWorkOrdersFor(workOrder.maintenanceRequestId)
                    }
                }
            }
        }
    }

    /**
     * Gson turns the history API payload into a List<ModelHistory> on Dispatchers.Default and
     * passes the owning work order along with it. The launched Job is returned but not used by the
     * caller.
     */
    private fun unParseHistory(modelWorkOrder: ModelWorkOrder) = GlobalScope.launch(Dispatchers.Default) {
        HistoryDao.insertOrUpdateAllHistories(
            ApiBuilder.gson.fromJson(
                modelWorkOrder.historyApiList,
                object : TypeToken<List<ModelHistory>>() {}.type
            ), modelWorkOrder = modelWorkOrder
        )
    }

    /**
     * Parses the labor payload into a List<Labor> the same way. Unlike histories, no work order is
     * passed to insertOrUpdateAllLabors.
     */
    private fun unParseLabor(modelWorkOrder: ModelWorkOrder) = GlobalScope.launch(Dispatchers.Default) {
        LaborDao.insertOrUpdateAllLabors(
            ApiBuilder.gson.fromJson(
                modelWorkOrder.laborsApiList,
                object : TypeToken<List<Labor>>() {}.type
            )
        )
    }

    /**
     * Returns the number of rows ORMLite updated, matched by the entity's id.
     */
    fun update(workOrder: ModelWorkOrder): Int {
        return dao.update(workOrder)
    }

    /**
     * Returns the number of rows deleted, matched by the entity's id.
     */
    fun delete(workOrder: ModelWorkOrder): Int {
        return dao.delete(workOrder)
    }

    /**
     * Returns the parent's sub tasks, newest createdOn first. The Boolean selects deleted or
     * non-deleted sub tasks, not both.
     */
    fun fetchAllSubTaskFor(parentWorkOrderId: Int, isDeletedSubTask: Boolean): List<ModelWorkOrder> {
        return dao.queryBuilder()
            .orderBy("createdOn", false).where()
            .eq("parentMaintenanceRequestId", parentWorkOrderId).and()
            .eq("isDeleted", isDeletedSubTask).query()
    }

    /**
     * The inner query loads the status rows whose maintenanceStatusTypeId is in statusIds, and
     * in() matches objStatus against them. The result is counted by loading the rows and taking
     * the list size, not with a count query.
     */
    fun fetchSubTaskForStatus(parentWorkOrderId: Int, statusIds : List<Int>): Int {
        return dao.queryBuilder()
            .where()
            .eq("parentMaintenanceRequestId", parentWorkOrderId)
            .and().eq("isDeleted", false)
            .and()
            .`in`(
                "objStatus",
                WorkOrderStatusDao.dao.queryBuilder().where()
                    .`in`(
                        "maintenanceStatusTypeId",
                        statusIds
                    )
                    .query()
            ).query().size
    }

    /**
     * Returns the first row with this id, or null when none exists.
     */
    fun fetchWorkOrderFor(workOrderId: Int): ModelWorkOrder? {
        return dao.queryBuilder().where().eq("maintenanceRequestId", workOrderId).queryForFirst()
    }

    /**
     * Finds other top-level, non-deleted work orders on the same property with the same problem
     * and no unit. notIn with the single id excludes the work order being checked.
     */
    fun fetchWorkOrderFor(
        propertyId: Int,
        maintenanceRequestId: Int,
        modelProblem: ModelWorkOrderProblem,
        modelLocation: ModelWorkOrderLocation?
    ): List<ModelWorkOrder> {
        // A given location adds an equality on objLocation. Otherwise the location column is left
        // unconstrained.
        if (modelLocation != null) {
            return dao.queryBuilder().where()
                .eq("objProperty", propertyId)
                .and()
                .eq("objLocation", modelLocation.companyLocationPropertyId)
                .and()
                .eq("objProblem", modelProblem.companyProblemPropertyId)
                .and()
                .eq("parentMaintenanceRequestId", 0)
                .and()
                .eq("isDeleted", false)
                .and()
                .notIn("maintenanceRequestId", maintenanceRequestId)
                .and()
                .isNull("objUnitInfo")
                .query()
        }
        // This is the same query as above without the location condition.
        return dao.queryBuilder().where()
            .eq("objProperty", propertyId)
            .and()
            .eq("objProblem", modelProblem.companyProblemPropertyId)
            .and()
            .eq("parentMaintenanceRequestId", 0)
            .and()
            .eq("isDeleted", false)
            .and()
            .notIn("maintenanceRequestId", maintenanceRequestId)
            .and()
            .isNull("objUnitInfo")
            .query()
    }

    /**
     * The conditions are the hasNativeUpdate and isCreatedFromApp flags joined by or, then
     * membership in properties flagged isCurrentProperty, then top-level rows only. ORMLite
     * combines the or/and chain in the order the calls are made.
     */
    fun fetchNativeUpdatedParentWorkOrdersFor(isCreatedFromApp: Boolean, isNativeUpdate: Boolean): List<ModelWorkOrder> {
        return dao.queryBuilder().where()
            .eq("hasNativeUpdate", isNativeUpdate)
            .or()
            .eq("isCreatedFromApp", isCreatedFromApp)
            .and()
            .`in`(
                "objProperty",
                PropertyDao.getDao().queryBuilder()
                    .where()
                    .eq("isCurrentProperty", true)
                    .query()
            )
            .and()
            .eq("parentMaintenanceRequestId", 0)
            .query()
    }

    /**
     * Returns sub tasks (positive parent id) that carry a native update and have no linked parent
     * row in objParentWorkOrder.
     */
    fun fetchNativeUpdatedSubTaskWOList(): List<ModelWorkOrder> {
        return dao.queryBuilder().where()
            .eq("hasNativeUpdate",true)
            .and()
            .gt("parentMaintenanceRequestId", 0)
            .and().isNull("objParentWorkOrder")
            .query()
    }

    /**
     * Filters maintenance requests on the basis of
     * assigned to, date created, date modified
     * completed date, priority, type, status,
     *
     */
    fun fetchWorkOrdersFor(

        propertyUnitUnitSpaceId: Long = -1L,
        propertyIds: List<Int>,
        assignedToUserIds: ArrayList<Int>,
        dateTypeOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions? = null,
        timingOption: EFTimeFilterBottomSheet.TimingFilterOptions? = null,
        startDateTimeInMills: Long, endDateDateTimeInMills: Long,
        priorityIds: ArrayList<Int>,
        statusIds: ArrayList<Int>,
        typeIds: ArrayList<Int>,
        sortOptions: EFSortBottomSheet.SortOptions = EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD,
        isAssignedToMeOnly: Boolean = false,
        reference: Long = -1L,
        templates : ArrayList<Pair<Int, String?>> = arrayListOf(),
        buildings : ArrayList<KeyValueModel> = arrayListOf()
    ): List<ModelWorkOrder> {

        // The sort is put on the builder before the where clause is built, so it applies to the
        // final query.
        val queryBuilder = dao.queryBuilder()

        // Any reference other than -1 ends the method here. Only that id is returned, and every
        // other filter and the sort are ignored.
        if (reference != -1L) {
            return queryBuilder.where().eq("maintenanceRequestId", reference).query()
        }

        queryBuilder.appendSortBy(sortOptions)

        val where = queryBuilder.where()

        where.appendUnit(propertyUnitUnitSpaceId)

        where.appendReference(reference)

        where.appendDateTypeTimingFilter(
            dateTypeOptions,
            timingOption,
            startDateTimeInMills,
            endDateDateTimeInMills
        )

        where.appendPriorityFilter(priorityIds)

        where.appendStatusFilter(statusIds)

        where.appendTypeFilter(typeIds)

        where.appendAssignedToFilter(assignedToUserIds)

        where.appendTemplateToFilter(templates)

        // The building filter is added only for a non-empty list.
        if (buildings.size > 0) {
            where.appendBuildingToFilter(buildings)
        }

        // Starts empty and is filled below with the properties that get the objProperty in()
        // condition.
        val finalPropertyIds: MutableList<Int> = ArrayList()

        // For RESPOND_BY, only properties whose ENABLE_RESPONSE_TIME preference value is "1" are
        // kept. For example, with ids [3, 7] and only 7 enabled, the result is [7]. A missing
        // preference counts as disabled.
        if(dateTypeOptions == EFDateTypeFilterBottomSheet.DateTypeFilterOptions.RESPOND_BY) {
            propertyIds.forEach {
                val responseTimeEnable = PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
                    PropertyPreference.ENABLE_RESPONSE_TIME,
                    it)
                if (responseTimeEnable != null && responseTimeEnable.value == "1") {
                    finalPropertyIds.add((it))
                }
            }
        } else
            finalPropertyIds.addAll(propertyIds)

        // Assigned-to-me mode includes sub tasks but excludes deleted rows. The other mode limits
        // results to top-level work orders and adds no deleted filter here.
        if (isAssignedToMeOnly) {
            where.`in`("objProperty", finalPropertyIds).and().eq("isDeleted", false)
        } else {
            where.eq("parentMaintenanceRequestId", 0).and().`in`("objProperty", finalPropertyIds)
        }
        // Runs the combined query with the sort applied earlier.
        return queryBuilder.query()
    }

    /**
     * Deletes the work order with the given id together with
     * its sub tasks that were created from the app.
     */
    fun deleteWorkOrderFor(workOrderId: Int) {

        // Sub tasks that point to this work order through objParentWorkOrder and were created in
        // the app are deleted first. Other sub tasks stay.
        val deleteBuilderSubTask = dao.deleteBuilder()
        deleteBuilderSubTask.where().eq("objParentWorkOrder", workOrderId).and().eq("isCreatedFromApp", true)
        deleteBuilderSubTask.delete()

        // Then the work order row itself is deleted. Its attachments, notes and histories are not
        // touched here, unlike in deleteWorkOrdersFor.
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("maintenanceRequestId", workOrderId)
        deleteBuilder.delete()
    }

    /**
     * Deletes one synced work order, removing its dependent rows before the row itself. A missing
     * row makes it do nothing.
     */
    private fun deleteWorkOrdersFor(workOrderId: Int) {

        val workOrder = dao.queryBuilder().where().eq("maintenanceRequestId", workOrderId).queryForFirst()

        if (workOrder != null) {

            // Attachments, notes, labour expense history and histories are all keyed by
            // maintenanceRequestId and deleted before the work order row.
            AttachmentDao.deleteWorkOrderAttachmentsFor(workOrder.maintenanceRequestId)

            WorkOrderNoteDao.deleteWorkOrderNotes(workOrder.maintenanceRequestId)

            WorkOrderExpenseHistoryDao.deleteWorkOrderLabourDetailsFor(maintenanceRequestId = workOrder.maintenanceRequestId)

            HistoryDao.deleteSingleWorkOrderHistories(workOrder.maintenanceRequestId)

            dao.delete(workOrder)
        }
    }

    /**
     * Upserts minimal work order rows from a notification, filling in only the id, property and
     * modification time. A null notification does nothing.
     */
    fun createOrUpdateWorkOrderForPushNotification(modelNotificationDetails: ModelNotificationDetails?) {

        if(modelNotificationDetails != null) {

            // When the notification names a parent, the parent row is upserted first, so both
            // parent and child exist locally.
            if(modelNotificationDetails.parentMaintenanceRequestId > 0){
                dao.createOrUpdate(
                    ModelWorkOrder().apply {
                        this.maintenanceRequestId = modelNotificationDetails.parentMaintenanceRequestId
                        this.modelProperty =  PropertyDao.fetchPropertyFor(modelNotificationDetails.propertyId)
                        // Current time in whole seconds from milliseconds. For example, 5500 ms
                        // becomes 5.
                        this.modificationDate = System.currentTimeMillis()/1000
                    }
                )
            }
            dao.createOrUpdate(
                ModelWorkOrder().apply {
                    this.maintenanceRequestId = modelNotificationDetails.maintenanceRequestId
                    this.modelProperty =  PropertyDao.fetchPropertyFor(modelNotificationDetails.propertyId)
                    this.modificationDate = System.currentTimeMillis()/1000
                    // Carries the parent id over. A value of 0 leaves the row as a top-level work
                    // order.
                    this.parentMaintenanceRequestId = modelNotificationDetails.parentMaintenanceRequestId
                }
            )
        }
    }

    /**
     * Returns the non-deleted sub tasks whose status row has maintenanceStatusTypeId 1 or 2.
     */
    fun fetchAllSubTaskFor(parentWorkOrderId: Int): List<ModelWorkOrder> {
        val queryWhere = dao.queryBuilder()
            .where()
            .eq("parentMaintenanceRequestId", parentWorkOrderId)
            .and()
            .eq("isDeleted", false)
            .and()
            .`in`(
                "objStatus",
                WorkOrderStatusDao.dao.queryBuilder()
                    .where()
                    .eq("maintenanceStatusTypeId", 2)
                    .or()
                    .eq("maintenanceStatusTypeId", 1)
                    .query()
            ).query()
        return queryWhere
    }

    /**
     * Uses the same filter as the method above, but counts in the database with countOf; the Long
     * count is narrowed with toInt.
     */
    fun fetchOpenAndSuspendedNativeSubTaskListFor(parentWorkOrderId: Int): Int {

        val countOf = dao.queryBuilder()
            .where()
            .eq("parentMaintenanceRequestId", parentWorkOrderId)
            .and()
            .eq("isDeleted", false)
            .and()
            .`in`(
                "objStatus",
                WorkOrderStatusDao.dao.queryBuilder()
                    .where()
                    .eq("maintenanceStatusTypeId", 2)
                    .or()
                    .eq("maintenanceStatusTypeId", 1).query()
            )
            .countOf()
        return countOf.toInt()
    }

    /**
     * A single UPDATE sets the action and hasNativeUpdate on the row with this id, so the change
     * is picked up by the native-update queries.
     */
    fun updateActionFor(maintenanceRequestId: Int, action: MaintenanceAction) {

        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("objAction", action)
        updateBuilder.updateColumnValue("hasNativeUpdate", true)
        updateBuilder.where().eq("maintenanceRequestId", maintenanceRequestId)
        updateBuilder.update()
    }

    /**
     * Sets only hasNativeUpdate on the matching row. An unknown id updates nothing.
     */
    fun markWorkOrderAsNativeChanges(maintenanceRequestId: Int) {

        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("hasNativeUpdate", true)
        updateBuilder.where().eq("maintenanceRequestId", maintenanceRequestId)
        updateBuilder.update()
    }
}
