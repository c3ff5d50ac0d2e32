/*
 * Drives the My Tasks tab. It loads the work orders and inspections assigned to the logged-in
 * employee from the local database, filters and sorts them by the user's saved preferences for
 * that tab, and updates the view's list, counts, menus and empty states. Loading runs on an IO
 * thread and delivers its result on the main thread. There the result fills two lists:
 * finalMyTasksList keeps everything, and myTasksList holds what is shown, which search narrows and
 * restores from the full copy. Other methods send reassignment requests to the server, write the
 * new assignee into local rows, and count or delete saved filters.
 */
package com.eldevo.facilities.screens.dashboard.fragments.mytasks

import android.net.Uri
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType
import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.dashboard.DashboardActivity.OnAssignResult
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortingOptionsFor
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.buildingUnitSpaceNumber
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.ifNullThenEmpty
import com.eldevo.facilities.utils.isHavingInspectionModulePermission
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.eldevo.facilities.utils.toPreferenceValueArrayListKeyValueModelType
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong
import com.eldevo.facilities.utils.toSortOptions
import com.eldevo.facilities.utils.toTimingTypeFilterOptions
import com.eldevo.facilities.utils.updateInspectionStatusToInProgress
import com.eldevo.facilities.utils.sortByCreatedDateNewToOld
import com.eldevo.facilities.utils.sortByCreatedDateOldToNew
import com.eldevo.facilities.utils.sortByDueDateNewToOld
import com.eldevo.facilities.utils.sortByDueDateOldToNew
import com.eldevo.facilities.utils.sortByPriority
import com.eldevo.facilities.utils.sortByScheduledDateNewToOld
import com.eldevo.facilities.utils.sortByScheduledDateOldToNew
import com.eldevo.facilities.utils.sortByUnitForAscending
import com.eldevo.facilities.utils.sortByUnitForDescending
import com.eldevo.facilities.utils.toDateDuration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.sql.SQLException

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class MyTasksPresenterImpl(
    var view: MyTasksContract.View,
    val preferenceForTab: PreferenceForTab
) : MyTasksContract.Presenter {


    /**
     * The list handed to the view through setMyTasks and returned by onLoadMyTasks. It is cleared
     * and refilled in place, never replaced, so the adapter keeps seeing the same instance. It
     * holds shimmer placeholders while loading and the search-filtered subset afterwards.
     */
    private val myTasksList = ArrayList<ModelMyTasks>()
    /**
     * The complete, sorted result of the last load. searchMyTasks copies from it, so a search can
     * be undone without querying the database again.
     */
    private val finalMyTasksList = ArrayList<ModelMyTasks>()
    /**
     * Holds the load subscription so onDestroyScreen can cancel a query still in flight.
     */
    private val compositeDisposable = CompositeDisposable()


    /**
     * Read once when the presenter is built. Every load passes it as the only assignee, so only
     * tasks assigned to this employee are listed.
     */
    private val currentLoggedInUserCompanyEmployeeId: Int =
        getLoggedInCompanyEmployeeId()
    /**
     * Cached by setAppliedFiltersCount and only read back by areAnyFiltersApplied. It stays false
     * until that method has run.
     */
    private var areAnyFiltersApplied = false

    /**
     * Hides sort and filter while placeholders are shown, because they would act on rows with no
     * data.
     */
    override fun onLoadShimmerView(defaultRowCount: Int) {
        view.showMyTasksSortMenu(false)
        view.showMyTasksFilterMenu(false)
        view.showLoadingOnMyTasksCount(true)
        // Empty ModelMyTasks rows act as skeleton items. They are appended, not replacing what is
        // already there, so callers that want exactly defaultRowCount rows clear the list first.
        repeat(defaultRowCount) {
            myTasksList.add(ModelMyTasks())
        }
        view.showMyTasksList(true)
        view.setMyTasks(myTasksList)
    }

    override fun clearListAndShowShimmerView() {
        // Clearing first keeps the placeholder count at exactly ten, not added on top of old rows.
        myTasksList.clear()
        onLoadShimmerView(10)
        view.notifyDataSetChanged()
    }

    override fun onLoadMyTasks(): ArrayList<ModelMyTasks> {

        view.hideEmptyWorkOrderView()

        // All database work happens inside fromCallable on Schedulers.io(). Only the finished list
        // comes back to the main thread in doOnNext.
        compositeDisposable.add(
            Observable.fromCallable {
                // Whether the inspection module is permitted decides three things: whether
                // inspections can be listed, whether the status filter is applied, and how the
                // type filter is read.
                val isHavingInspectionModulePermission = isHavingInspectionModulePermission()
                val tempMyTasksList = ArrayList<ModelMyTasks>()
                // Every filter below is read from this single snapshot of the MY_TASKS
                // preferences, so a change saved during the load only shows up on the next load.
                val userPreferences = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
                    getLoggedInUserId(),
                    PreferenceForTab.MY_TASKS
                )
                val propertyUnitUnitSpaceId = userPreferences.toPreferenceValueLong(
                    UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID
                )
                val dateType =
                    userPreferences.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE).toDateTypeFilterOptions()

                val timingTypeId =
                    userPreferences.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)
                        .toTimingTypeFilterOptions()

                val startDate = userPreferences.toPreferenceValueLong(
                    UserLocalPreferenceKeys.START_DATE
                )
                val endDate =
                    userPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
                var selectedStatusIds = arrayListOf<Int>()
                val selectedWorkTypeIds =
                    userPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                val sortingOption = userPreferences.toPreferenceValueInt(
                    UserLocalPreferenceKeys.SORTING
                ).toSortOptions()

                var propertyIdsLists = userPreferences.toPreferenceValueArrayList(
                    UserLocalPreferenceKeys.PROPERTY
                )
                val buildingIdsLists = userPreferences.toPreferenceValueArrayListKeyValueModelType(
                    UserLocalPreferenceKeys.BUILDING
                )
                // With no property filter saved, the query falls back to the currently selected
                // properties whose sync type is DIFFERENTIAL. The result is never left
                // unrestricted by property.
                if (propertyIdsLists.isEmpty()) {
                    val properties =
                        PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.DIFFERENTIAL)
                            .map {
                                it.propertyId
                            }
                    // The DAO returns the ids without the element type this list declares, so the
                    // copy is cast unchecked.
                    @Suppress("UNCHECKED_CAST")
                    propertyIdsLists = ArrayList(properties) as ArrayList<Int>
                }


                val priotiesWorkOrder =
                    userPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)

                // The saved status filter is used only when there is no inspection permission.
                // Otherwise selectedStatusIds stays empty and neither query filters by status.
                if (!isHavingInspectionModulePermission) {
                    selectedStatusIds =
                        userPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                }

                // The inspections entry of the type filter selects inspections; the remaining types select work orders
                val isWorkOrderCheckEnabled: Boolean
                var isInspectionCheckEnabled: Boolean
                // The type filter is read like this. With INSPECTIONS selected, it is taken out of
                // the list, inspections are enabled, and work orders are fetched only if other
                // types remain. For example, [INSPECTIONS, X] gives both kinds, with work orders
                // filtered by [X], while [INSPECTIONS] alone gives inspections only. Without
                // INSPECTIONS, the first expression works out to false for any size, so only work
                // orders are fetched. With nothing selected, work orders are always fetched, and
                // inspections are fetched when permitted.
                if (selectedWorkTypeIds.isNotEmpty()) {
                    if (isHavingInspectionModulePermission) {
                        isInspectionCheckEnabled =
                            !selectedWorkTypeIds.size.let {
                                it == 1 && !selectedWorkTypeIds.contains(WorkOrderInspectionFilterType.INSPECTIONS.value) || it > 1
                            }

                        if (selectedWorkTypeIds.contains(
                                WorkOrderInspectionFilterType.INSPECTIONS.value
                            )
                        ) {
                            // Removing the entry changes selectedWorkTypeIds itself, so the
                            // work-order query below receives only real work-order types.
                            selectedWorkTypeIds.remove(WorkOrderInspectionFilterType.INSPECTIONS.value)
                            isInspectionCheckEnabled = true
                            isWorkOrderCheckEnabled = selectedWorkTypeIds.isNotEmpty()
                        } else {
                            isWorkOrderCheckEnabled = true
                        }
                    } else {
                        isInspectionCheckEnabled = false
                        isWorkOrderCheckEnabled = true
                    }
                } else {
                    isInspectionCheckEnabled = isHavingInspectionModulePermission
                    isWorkOrderCheckEnabled = true
                }

                // Any priority filter turns off inspections entirely. The priority list is only
                // ever applied to the work-order query.
                val isInspectionFetchEnabled =
                    if (priotiesWorkOrder.isNotEmpty()) false
                    else isInspectionCheckEnabled

                if (isWorkOrderCheckEnabled) {
                    // A SQLException here is logged to Crashlytics and the user is shown the
                    // data-clean alert. The inspections that follow are still loaded. Any other
                    // exception is only printed, and loading goes on with whatever was collected.
                    try {
                        val workOrder = WorkOrderDao.fetchWorkOrdersFor(
                            propertyUnitUnitSpaceId,
                            propertyIdsLists,
                            arrayListOf(currentLoggedInUserCompanyEmployeeId),
                            dateType,
                            timingTypeId,
                            startDate,
                            endDate,
                            priotiesWorkOrder,
                            selectedStatusIds,
                            selectedWorkTypeIds,
                            isAssignedToMeOnly = true
                        )
                        for (value in workOrder) {
                            tempMyTasksList.add(ModelMyTasks(value))
                        }


                    } catch (exc: SQLException) {
                        exc.printStackTrace()
                        FirebaseCrashlytics.getInstance()
                            .log(exc.message ?: "MyTasksPresenterImpl 135")
                        view.showDataCleanAlert()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (isInspectionFetchEnabled) {

                    // This call is not wrapped like the work-order query, so an exception here
                    // ends the callable and goes to the doOnError branch. Building filters reach
                    // only this query, not the work-order one.
                    val inspections = InspectionDao.fetchInspectionsFor(
                        propertyUnitUnitSpaceId,
                        propertyIdsLists,
                        arrayListOf(currentLoggedInUserCompanyEmployeeId),
                        dateType,
                        timingTypeId,
                        startDate,
                        endDate,
                        selectedStatusIds,
                        buildings = buildingIdsLists
                    )

                    for (inspection in inspections) {
                        tempMyTasksList.add(ModelMyTasks(inspection = inspection))
                    }
                }

                // Sorting runs after work orders and inspections are combined, so both kinds are
                // ordered together. For an option not handled here, the list keeps its fetch
                // order: all work orders first, then inspections.
                when (sortingOption) {
                    SortOptions.DATE_CREATED_NEW_TO_OLD -> {
                        tempMyTasksList.sortByCreatedDateNewToOld()
                    }
                    SortOptions.DATE_CREATED_OLD_TO_NEW -> {
                        tempMyTasksList.sortByCreatedDateOldToNew()
                    }
                    SortOptions.DATE_SCHEDULED_NEW_TO_OLD -> {
                        tempMyTasksList.sortByScheduledDateNewToOld()
                    }
                    SortOptions.DATE_SCHEDULED_OLD_TO_NEW -> {
                        tempMyTasksList.sortByScheduledDateOldToNew()
                    }
                    SortOptions.DATE_DUE_OLD_TO_NEW -> {
                        tempMyTasksList.sortByDueDateOldToNew()
                    }
                    SortOptions.DATE_DUE_NEW_TO_OLD -> {
                        tempMyTasksList.sortByDueDateNewToOld()
                    }
                    SortOptions.PRIORITY -> {
                        tempMyTasksList.sortByPriority()
                    }
                    SortOptions.UNIT_ASCENDING -> {
                        tempMyTasksList.sortByUnitForAscending()
                    }
                    SortOptions.UNIT_DESCENDING -> {
                        tempMyTasksList.sortByUnitForDescending()
                    }
                    else -> {
                    }
                }

                // The adapter is told the active sort option alongside the data, whether or not a
                // sort was applied.
                view.setSortOptionToAdapter(sortingOption)
                tempMyTasksList
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Both lists are rebuilt from the fresh result, so rows from an earlier load
                    // or shimmer placeholders never linger.
                    myTasksList.clear()
                    finalMyTasksList.clear()
                    val isListEmpty = it.isEmpty()
                    if (!isListEmpty) {
                        it.forEach { myTasks ->
                            myTasksList.add(myTasks)
                            finalMyTasksList.add(myTasks)
                        }
                        view.showLoadingOnMyTasksCount(false)
                        view.showMyTasksSortMenu(true)
                        view.showMyTasksFilterMenu(true)

                        // A search still typed on the dashboard is applied again straight away.
                        // Without this, a reload would show the full list even though the search
                        // text is still in place. searchMyTasks handles the notify, empty-state
                        // and count updates itself.
                        val dashboardSearchString = view.getDashboardSearchString()
                        if (dashboardSearchString.isNotEmpty()) {
                            searchMyTasks(dashboardSearchString)
                        } else {
                            view.notifyDataSetChanged()
                            checkListEmpty(EFConstants.ListingMessageType.NO_ITEMS)
                        }

                    } else {
                        // No tasks is different from no data loaded: the filter menu stays visible
                        // so the user can relax the filters that may have emptied the list.
                        view.showLoadingOnMyTasksCount(false)
                        view.showMyTasksSortMenu(false)
                        view.showMyTasksFilterMenu(true)
                        view.showMyTasksList(false)
                        view.setMyTasksCount(0)
                        view.showMyTasksEmptyTextAndIcon(true, EFConstants.ListingMessageType.NO_ITEMS)
                    }
                }
                .doOnError {
                    myTasksList.clear()
                    view.showLoadingOnMyTasksCount(false)
                    view.showMyTasksSortMenu(false)
                    view.showMyTasksFilterMenu(true)
                    view.showMyTasksList(false)
                    view.setMyTasksCount(0)
                    view.showMyTasksEmptyTextAndIcon(true, EFConstants.ListingMessageType.NO_ITEMS)
                }.subscribe({}, {})
        )

        // The list comes back before the query finishes. Callers get the live instance, which
        // doOnNext fills in later.
        return myTasksList
    }

    override fun assignInspectionsToThisUser(
        position: Int,
        modelAssignToUser: ModelAssignedToUser?,
        inspection: ModelInspection?,
        onAssignResult: OnAssignResult?
    ) {

        // A fresh Retrofit client is built on each call, with bearer-auth and user-agent
        // interceptors. The base URL is put together from the stored subdomain and cloud domain.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        val baseUrl = "https://" + Prefs.getString(
            "KEY_SUB_DO_MAIN",
            ""
        ) + "." + Prefs.getString(
            "KEY_CLOUD_DOMAIN",
            "tenant-cloud.example"
        ) + "/api/em/"

        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Hosts ending in .lcl use the builder's alternative client. All other hosts use the
        // client built with the interceptors above.
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        val authenticationRequest =
            Authentication()


        // Sends a single inspection entry whose inspector is the chosen user. Nulls in the
        // arguments are passed through as null fields.
        val method = ApiMethod(
            com.eldevo.facilities.network.request.ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
            com.eldevo.facilities.network.request.Params(
                inspections = arrayListOf(
                    Inspection(
                        inspectionId = inspection?.inspectionId,
                        inspectedBy = modelAssignToUser?.assignedToUserId,
                        propertyId = inspection?.modelProperty?.propertyId
                    )
                ),
            )
        )
        val request =
            Request(auth = authenticationRequest, method = method)

        val call = apiRequests.sendInspectionServerRequest(request)
        // Both outcomes are passed straight to onAssignResult. On success that is the HTTP
        // response's status message, not the server body. On failure it is the given message, or
        // an empty string when there is none. Nothing local changes here; the caller uses
        // updateInspectionAssignToUserInDatabase for that.
        val callback = CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                onAssignResult?.onSuccess(response.message())
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                onAssignResult?.onFailed(message ?: "")
            }
        })
        // enqueue runs asynchronously, so this method returns before the server answers.
        call.enqueue(callback)
    }

    override fun assignWorkOrderToThisUser(
        position: Int,
        modelAssignToUser: ModelAssignedToUser?,
        workOrder: ModelWorkOrder?,
        onAssignResult: OnAssignResult?
    ) {
        // The same client setup as assignInspectionsToThisUser, differing only in the request
        // method and the payload.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        val baseUrl = "https://" + Prefs.getString(
            "KEY_SUB_DO_MAIN",
            ""
        ) + "." + Prefs.getString(
            "KEY_CLOUD_DOMAIN",
            "tenant-cloud.example"
        ) + "/api/em/"

        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        val authenticationRequest =
            Authentication()


        // Sends a single work-order entry that sets its assignee to the chosen user. It is
        // identified by maintenance request id and property.
        val method = ApiMethod(
            com.eldevo.facilities.network.request.ApiMethod.Method.SEND_WORK_ORDER_REQUEST,
            com.eldevo.facilities.network.request.Params(
                workOrders = arrayListOf(
                    WorkOrder(
                        assignedToUserId = modelAssignToUser?.assignedToUserId,
                        maintenanceRequestId = workOrder?.maintenanceRequestId,
                        propertyId = workOrder?.modelProperty?.propertyId
                    )
                )
            )
        )
        val request =
            Request(auth = authenticationRequest, method = method)

        val call = apiRequests.sendWorkOrderServerRequest(request)
        // Results are passed through unchanged, in the same way as the inspection variant.
        val callback = CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                onAssignResult?.onSuccess(response.message())
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                onAssignResult?.onFailed(message ?: "")
            }
        })
        call.enqueue(callback)
    }

    override fun updateWorkOrderAssignToUserInDatabase(
        position: Int,
        hasNativeUpdate: Boolean,
        workOrder: ModelWorkOrder?,
        modelAssignToUser: ModelAssignedToUser?
    ) {
        // A null work order does nothing, and no row is refreshed. isNativeChange is set to the
        // given value, so false can clear an earlier true.
        workOrder?.let {
            it.isNativeChange = hasNativeUpdate
            it.modelAssignedToUser = modelAssignToUser
            // Marks the row as no longer expanded. Only the row at position is redrawn, on the
            // list's existing data.
            it.isAssignedOpened = false
            WorkOrderDao.update(it)
            view.notifyItemChanged(position)
        }

    }

    override fun updateInspectionAssignToUserInDatabase(
        position: Int,
        hasNativeUpdate: Boolean,
        inspection: ModelInspection?,
        modelAssignToUser: ModelAssignedToUser?
    ) {
        inspection?.let {
            // Reloading the inspection from the database first brings in its current stored values
            // before the assignment fields are changed, so the update below writes over those
            // rather than stale ones.
            InspectionDao.dao.refresh(it)
            // isNativeChange is only ever raised here, never cleared, unlike the work-order
            // variant.
            if (hasNativeUpdate) {
                it.isNativeChange = hasNativeUpdate
            }
            it.modelAssignedToUser = modelAssignToUser
            it.isAssignedOpened = false
            // Assigning an inspection also moves its status through
            // updateInspectionStatusToInProgress before it is saved.
            it.updateInspectionStatusToInProgress()
            InspectionDao.update(it)
            view.notifyItemChanged(position)
        }

    }

    /**
     * The empty state, the list and both menus follow whether myTasksList is empty. NO_ITEMS means
     * nothing was loaded, and NO_RESULT means a search matched nothing. The count always reflects
     * the displayed list, not the full one.
     */
    override fun checkListEmpty(listingMessageType: EFConstants.ListingMessageType) {
        if (myTasksList.size == 0) {
            view.showMyTasksEmptyTextAndIcon(true, listingMessageType)
            view.showMyTasksList(false)
            view.showMyTasksSortMenu(false)
            view.showMyTasksFilterMenu(false)
        } else {
            // When the list has rows, the message type only goes along with the hidden empty view.
            view.showMyTasksEmptyTextAndIcon(false, EFConstants.ListingMessageType.NO_RESULT)
            view.showMyTasksList(true)
            view.showMyTasksSortMenu(true)
            view.showMyTasksFilterMenu(true)
        }
        view.setMyTasksCount(myTasksList.size)
    }

    override fun onDestroyScreen() {
        // clear rather than dispose leaves the container usable, so a later onLoadMyTasks can
        // still add to it.
        compositeDisposable.clear()
    }

    /**
     * Matching is case-insensitive and against the full set in finalMyTasksList. A row matches
     * when the search text appears in its building, unit and space label or in the resident's
     * name. For example, "smith" matches a work order whose resident is "John Smith".
     */
    override fun searchMyTasks(searchString: String) {
        myTasksList.clear()
        if (searchString.isNotEmpty()) {
            for (i in finalMyTasksList.indices) {
                val workOrder = finalMyTasksList[i].workOrder
                val inspection = finalMyTasksList[i].inspection

                // Each row holds either a work order or an inspection. Work orders take the
                // resident from modelUnitInfo and inspections from modelUnit. Rows with neither
                // never match.
                if (workOrder != null) {
                    if (workOrder.buildingUnitSpaceNumber().ifNullThenEmpty().contains(
                            searchString,
                            true
                        ) ||
                        workOrder.modelUnitInfo?.foreignResidentObj?.residentName.ifNullThenEmpty().contains(
                            searchString,
                            true
                        )
                    ) {
                        myTasksList.add(finalMyTasksList[i])
                    }
                } else if (inspection != null) {
                    if (inspection.buildingUnitSpaceNumber().ifNullThenEmpty().contains(
                            searchString,
                            true
                        ) ||
                        inspection.modelUnit?.foreignResidentObj?.residentName.ifNullThenEmpty().contains(
                            searchString,
                            true
                        )
                    ) {
                        myTasksList.add(finalMyTasksList[i])
                    }
                }

            }
            checkListEmpty(EFConstants.ListingMessageType.NO_RESULT)
        } else {
            // An empty search restores every loaded row and reports the NO_ITEMS empty state, not
            // NO_RESULT.
            for (i in finalMyTasksList.indices) {
                myTasksList.add(finalMyTasksList[i])
            }
            checkListEmpty(EFConstants.ListingMessageType.NO_ITEMS)
        }
        view.notifyDataSetChanged()
        view.setMyTasksCount(myTasksList.size)
    }

    override fun onSortingClick() {
        // With no saved value, the sheet opens on DATE_CREATED_NEW_TO_OLD. Otherwise the stored
        // string is read as the sort option's integer.
        val selectedSortValue = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.SORTING,
            PreferenceForTab.MY_TASKS
        )
        var selectedSortingOption = SortOptions.DATE_CREATED_NEW_TO_OLD
        if (selectedSortValue.isNotEmpty()) {
            selectedSortingOption = selectedSortValue.toInt().toSortOptions()
        }
        view.showSortBottomSheet(SortingOptionsFor.MY_TASKS, selectedSortingOption)
    }

    override fun onFilterClick() {
        view.showFilterScreen()
    }

    override fun setAppliedFiltersCount() {
        // Rebuilds a FiltersCriteria from the saved MY_TASKS preferences, only to count the active
        // filters and to build the chips the view shows.
        val filteredData = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
            getLoggedInUserId(),
            PreferenceForTab.MY_TASKS
        )
        val filterModel = FiltersCriteria()
        filterModel.propertyUnitUnitSpaceId = filteredData.toPreferenceValueLong(
            UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID
        )
        filterModel.dateTypeId = filteredData.toPreferenceValueInt(
            UserLocalPreferenceKeys.DATE_TYPE
        )

        filterModel.timingId = filteredData.toPreferenceValueInt(
            UserLocalPreferenceKeys.TIMING
        )

        // A date filter counts only when both date type and timing are set, with -1 meaning not
        // set. Start and end dates are read only for CUSTOM_RANGE, so saved dates under any other
        // timing add nothing to the count.
        if (filterModel.dateTypeId != -1 && filterModel.timingId != -1) {

            if (filterModel.timingId == TimingFilterOptions.CUSTOM_RANGE.value) {
                filterModel.startDateTimeInMills = filteredData.toPreferenceValueLong(
                    UserLocalPreferenceKeys.START_DATE
                )
                filterModel.endDateDateTimeInMills = filteredData.toPreferenceValueLong(
                    UserLocalPreferenceKeys.END_DATE
                )
            }
        }

        filterModel.typeIds =
            filteredData.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
        filterModel.priorityIds =
            filteredData.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)

        // Status and assignee filters are counted only without inspection permission, which
        // matches how onLoadMyTasks reads status.
        if (!isHavingInspectionModulePermission()) {
            filterModel.statusIds =
                filteredData.toPreferenceValueArrayList(
                    UserLocalPreferenceKeys.STATUS
                )
            filterModel.assignedToUserIds =
                filteredData.toPreferenceValueArrayList(
                    UserLocalPreferenceKeys.ASSIGNED_TO
                )
        }
        filterModel.propertyIds =
            filteredData.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)

        filterModel.buildingIds =
            filteredData.toPreferenceValueArrayListKeyValueModelType(
                UserLocalPreferenceKeys.BUILDING
            )
        // Caching the result lets areAnyFiltersApplied answer without reading preferences again.
        val totalFiltersApplied = filterModel.getTotalAppliedFilters()
        areAnyFiltersApplied = totalFiltersApplied > 0
        view.setAppliedFiltersCount(totalFiltersApplied)
        // The chip data is prepared for this presenter's tab, so the same criteria class can serve
        // other tabs.
        val filters = filterModel.prepareFilterData(preferenceForTab)
        view.setAppliedFilters(filters)
    }

    override fun deleteFilter(userLocalPreferenceKeys: UserLocalPreferenceKeys) {
        // A date filter is stored as four keys: date type, timing, start and end. Removing its
        // chip deletes all four so no half-set range is left behind. Any other key is deleted
        // alone.
        if (userLocalPreferenceKeys == UserLocalPreferenceKeys.DATE_TYPE) {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.DATE_TYPE,
                preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.TIMING,
                preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.START_DATE,
                preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.END_DATE,
                preferenceForTab
            )
        } else {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(), userLocalPreferenceKeys,
                preferenceForTab
            )
        }
        // The view is told to react, for example by reloading. This method does not reload the
        // list or recount filters itself.
        view.onFilterDeleted()
    }

    override fun deleteUserLocalPreferences() {
        // Removes every saved preference for this tab, including the sort option and not only the
        // filters.
        UserLocalPreferencesDao.deleteAllUserLocalPreferenceFor(
            getLoggedInUserId(),
            preferenceForTab
        )
        view.onFilterDeleted()
    }

    override fun areAnyFiltersApplied(): Boolean {
        return areAnyFiltersApplied
    }

    override fun getLastSync() {
        // A stored time of zero or less, including no value stored, gives the fixed pair -2L to 0
        // in place of a formatted duration.
        val lastSyncTime = Prefs.getLong("last_sync_time", 0)
        view.setLastSync(
            if (lastSyncTime > 0) lastSyncTime.toDateDuration() else {
                -2L to 0
            }
        )
    }
}
