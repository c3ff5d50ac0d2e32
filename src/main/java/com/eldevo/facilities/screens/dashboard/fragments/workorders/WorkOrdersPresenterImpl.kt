/*
 * Runs the work-orders tab. It reads the logged-in user's saved filter and sort preferences for
 * that tab, queries the local work-order store off the main thread, and pushes the rows to the
 * view along with the menu, count and empty-state flags. Two lists share state:
 * finalWorkOrdersList keeps the last full query result, and workOrdersList is the list the view
 * shows, which searching refills from it. Filter chips and the applied-filter count are rebuilt
 * from the same preferences. Assigning a work order sends a server request, and a separate call
 * writes the assignment locally and posts a bus event.
 */
package com.eldevo.facilities.screens.dashboard.fragments.workorders

import android.net.Uri
import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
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
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.EFConstants.ListingMessageType
import com.eldevo.facilities.utils.buildingUnitSpaceNumber
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.ifNullThenEmpty
import com.eldevo.facilities.utils.toDateDuration
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.eldevo.facilities.utils.toPreferenceValueArrayListKeyValueModelType
import com.eldevo.facilities.utils.toPreferenceValueArrayListPairType
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong
import com.eldevo.facilities.utils.toSortOptions
import com.eldevo.facilities.utils.toTimingTypeFilterOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.sql.SQLException
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The view is held for the presenter's whole lifetime. preferenceForTab chooses the tab for
 * deleteFilter, deleteUserLocalPreferences and the chip data. onLoadWorkOrders, onSortingClick and
 * the filter count always read the WORK_ORDERS tab.
 */
class WorkOrdersPresenterImpl(
    var view: WorkOrdersContract.View, val preferenceForTab: PreferenceForTab
) : WorkOrdersContract.Presenter {

    /**
     * The view gets this same instance through setWorkOrders, and onLoadWorkOrders returns it. It
     * is changed in place, and the view is told through notify calls rather than given a new list.
     */
    private val workOrdersList = ArrayList<ModelWorkOrder>()
    /**
     * Holds an unfiltered copy of the last query result. searchMyTasks filters from this list, so
     * clearing a search restores every row without querying again.
     */
    private val finalWorkOrdersList = ArrayList<ModelWorkOrder>()
    /**
     * Holds the load subscriptions. onDestroyScreen disposes them, so a query that finishes later
     * no longer reaches the view.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Only setAppliedFiltersCount sets this, and it stays false until that method has run.
     */
    private var areAnyFiltersApplied = false

    /**
     * Fills the list with defaultRowCount empty ModelWorkOrder placeholders and hides the sort and
     * filter menus while loading. It appends without clearing, so calling it twice with 10 gives
     * 20 rows; callers must clear first, as clearListAndShowShimmerView does.
     */
    override fun onLoadShimmerView(defaultRowCount: Int) {
        view.showWorkOrderSortMenu(false)
        view.showWorkOrderFilterMenu(false)
        view.showLoadingOnWorkOrdersCount(true)
        for (i in 0 until defaultRowCount) {
            workOrdersList.add(ModelWorkOrder())
        }
        view.setWorkOrders(workOrdersList)
        view.showWorkOrdersList(true)
    }

    override fun clearListAndShowShimmerView() {
        workOrdersList.clear()
        // The list was cleared just before, so exactly 10 placeholder rows are shown.
        onLoadShimmerView(10)
        view.notifyDataSetChanged()
    }

    /**
     * Starts an asynchronous load and returns workOrdersList at once, before it is filled. That
     * returned list is updated later on the main thread. The results replace both lists, and then
     * the current dashboard search is applied again.
     */
    override fun onLoadWorkOrders(): ArrayList<ModelWorkOrder> {
        view.hideEmptyWorkOrderView()
        val getWorkOrdersDisposable = Observable.fromCallable {
            // Every filter is read from the stored work-orders preferences. The to... helpers turn
            // each stored value into the type that WorkOrderDao.fetchWorkOrdersFor expects.
            val userLocalPreferences = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
                getLoggedInUserId(),
                PreferenceForTab.WORK_ORDERS
            )
            val propertyUnitUnitSpaceId = userLocalPreferences.toPreferenceValueLong(
                UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID
            )
            val referenceId = userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
            val dateTypeId = userLocalPreferences.toPreferenceValueInt(
                UserLocalPreferenceKeys.DATE_TYPE
            ).toDateTypeFilterOptions()
            val timingId = userLocalPreferences.toPreferenceValueInt(
                UserLocalPreferenceKeys.TIMING
            ).toTimingTypeFilterOptions()
            val startDateTimeInMills = userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)
            val endDateDateTimeInMills = userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
            val priorityIds =
                userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
            val statusIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
            val typeIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
            val assignedToUserIds =
                userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
            val templateIds = userLocalPreferences.toPreferenceValueArrayListPairType(UserLocalPreferenceKeys.TEMPLATE)
            val buildingIds =
                userLocalPreferences.toPreferenceValueArrayListKeyValueModelType(UserLocalPreferenceKeys.BUILDING)
            val sortingId =
                userLocalPreferences.toPreferenceValueInt(UserLocalPreferenceKeys.SORTING).toSortOptions()

            // Passes the stored sort choice to the view before the query runs, so the adapter and
            // the query use the same ordering.
            view.setSortingOptionToAdapter(sortingId)
            var propertyIds =
                userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
            // When no property filter is saved, the query uses all currently selected properties
            // with sync type DIFFERENTIAL. An empty filter therefore still limits rows to those
            // properties.
            if (propertyIds.isEmpty()) {
                propertyIds =
                    PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.DIFFERENTIAL)
                        .mapTo(ArrayList(), ModelProperty::propertyId)
            }

            // A database error shows the data-clean alert and yields an empty list. That list goes
            // through the empty-result branch below, not through doOnError.
            return@fromCallable try {
                WorkOrderDao.fetchWorkOrdersFor(
                    propertyUnitUnitSpaceId = propertyUnitUnitSpaceId,
                    propertyIds = propertyIds,
                    assignedToUserIds = assignedToUserIds,
                    dateTypeOptions = dateTypeId,
                    timingOption = timingId,
                    startDateTimeInMills = startDateTimeInMills,
                    endDateDateTimeInMills = endDateDateTimeInMills,
                    priorityIds = priorityIds,
                    statusIds = statusIds,
                    typeIds = typeIds,
                    sortOptions = sortingId,
                    reference = referenceId,
                    templates = ArrayList(templateIds),
                    buildings = buildingIds
                )
            } catch (e: SQLException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().log(e.message ?: "MyTasksPresenterImpl 135")
                view.showDataCleanAlert()
                ArrayList()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext { workOrders ->
                when {
                    // For an empty result, both lists are cleared and the NO_ITEMS message is
                    // shown. The sort menu is hidden, the filter menu stays visible, and the count
                    // is set to 0.
                    workOrders.size == 0 -> {
                        workOrdersList.clear()
                        finalWorkOrdersList.clear()
                        view.notifyDataSetChanged()
                        view.showWorkOrdersList(false)
                        view.showWorkOrdersEmptyAndIcon(true, ListingMessageType.NO_ITEMS)
                        view.showLoadingOnWorkOrdersCount(false)
                        view.showWorkOrderSortMenu(false)
                        view.showWorkOrderFilterMenu(true)
                        view.setWorkOrdersCount(0)
                    }

                    else -> {
                        view.showWorkOrdersList(true)
                        view.showWorkOrdersEmptyAndIcon(false, ListingMessageType.NO_ITEMS)
                        workOrdersList.clear()
                        finalWorkOrdersList.clear()
                        for (workOrder in workOrders) {
                            workOrdersList.add(workOrder)
                            finalWorkOrdersList.add(workOrder)
                        }
                        view.showLoadingOnWorkOrdersCount(false)
                        view.showWorkOrderSortMenu(true)
                        view.showWorkOrderFilterMenu(true)
                        // An active dashboard search is applied again, so reloading keeps it.
                        // searchMyTasks notifies the view and sets the count itself, which is why
                        // only the no-search branch does that here.
                        val searchWords = view.getDashboardSearchString()
                        when {
                            searchWords.isNotEmpty() -> {
                                searchMyTasks(searchWords)
                            }

                            else -> {
                                view.notifyDataSetChanged()
                                view.setWorkOrdersCount(workOrdersList.size)
                            }
                        }
                    }
                }
            }.doOnError {
                // An error in the chain clears both lists, sets the count to 0 and shows the
                // NO_ITEMS empty state.
                workOrdersList.clear()
                finalWorkOrdersList.clear()
                view.setWorkOrdersCount(0)
                view.showWorkOrdersList(false)
                view.showWorkOrdersEmptyAndIcon(true, ListingMessageType.NO_ITEMS)
            }.subscribe({ }, { })
        compositeDisposable.add(getWorkOrdersDisposable)
        return workOrdersList
    }

    /**
     * Builds a new Retrofit client on each call and sends one assignment request. The outcome goes
     * only to onAssignResult; this method changes no local data, and
     * updateWorkOrderAssignToUserInDatabase does that part.
     */
    override fun assignWorkOrderToThisUser(
        position: Int, modelAssignToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?,
        onAssignResult: DashboardActivity.OnAssignResult?
    ) {
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseURL: String? =
            "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseURL!!)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        baseURL.let {
            // Local (.lcl) hosts use the unsafe client
            if (Uri.parse(it).host?.endsWith(".lcl") == true) {
                apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
            } else {
                apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
            }
        }
        val api = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        val authentication = Authentication()
        // The request carries exactly one WorkOrder. A null user, work order or property is sent
        // as a null field rather than stopping the call.
        val apiMethod: ApiMethod = ApiMethod(
            ApiMethod.Method.SEND_WORK_ORDER_REQUEST,
            Params(
                workOrders = arrayListOf(
                    WorkOrder(
                        assignedToUserId = modelAssignToUser?.assignedToUserId,
                        maintenanceRequestId = workOrder?.maintenanceRequestId,
                        propertyId = workOrder?.modelProperty?.propertyId
                    )
                )
            )
        )
        val sendWorkOrderCall =
            api.sendWorkOrderServerRequest(Request(auth = authentication, method = apiMethod))
        // CallBackResponse decides which callback runs. On failure, a null message becomes an
        // empty string before it reaches onAssignResult.
        sendWorkOrderCall.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                onAssignResult!!.onSuccess(
                    response.message()
                )
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                onAssignResult?.onFailed(message ?: "")
            }
        }))
    }

    /**
     * Saves the new assignee and hasNativeUpdate (as isNativeChange) to the local store and clears
     * isAssignedOpened. It then posts a ModelMyTasks event on the default EventBus and refreshes
     * only the row at position.
     */
    override fun updateWorkOrderAssignToUserInDatabase(
        position: Int, hasNativeUpdate: Boolean, workOrder: ModelWorkOrder?,
        modelAssignToUser: ModelAssignedToUser?
    ) {
        workOrder?.isNativeChange = hasNativeUpdate
        workOrder?.modelAssignedToUser = modelAssignToUser
        workOrder?.isAssignedOpened = false
        WorkOrderDao.update(workOrder!!)
        // The event is posted after WorkOrderDao.update, so it follows the saved change. It
        // carries two nulls and a text marker.
        EventBus.getDefault().post(
            ModelMyTasks(
                null,
                null,
                "Single Work Order Sync Done"
            )
        )
        view.notifyItemChanged(position)
    }

    override fun onDestroyScreen() {
        // clear disposes the pending loads but leaves the container usable, so a later
        // onLoadWorkOrders can still add to it.
        compositeDisposable.clear()
    }

    /**
     * Rebuilds workOrdersList from finalWorkOrdersList. A non-empty search keeps rows whose
     * building/unit/space text or resident name contains it, ignoring case; for example, "b2"
     * matches "B2-101". Null texts become empty and never match. An empty search copies every row
     * back.
     */
    override fun searchMyTasks(searchString: String) {
        workOrdersList.clear()
        if (searchString.isNotEmpty()) {
            for (order in finalWorkOrdersList.indices) {
                if (finalWorkOrdersList[order].buildingUnitSpaceNumber()
                        .ifNullThenEmpty().contains(searchString, true) ||
                    finalWorkOrdersList[order].modelUnitInfo?.foreignResidentObj?.residentName.ifNullThenEmpty()
                        .contains(searchString, true)
                ) {
                    workOrdersList.add(finalWorkOrdersList[order])
                }
            }
            // An empty search result shows NO_RESULT, while an empty list without a search shows
            // NO_ITEMS.
            checkListEmpty(ListingMessageType.NO_RESULT)
        } else {
            for (order in finalWorkOrdersList.indices) {
                workOrdersList.add(finalWorkOrdersList[order])
            }
            checkListEmpty(ListingMessageType.NO_ITEMS)
        }
        view.notifyDataSetChanged()
        view.setWorkOrdersCount(workOrdersList.size)
    }

    /**
     * Shows or hides the empty message, the list and the sort menu depending on whether
     * workOrdersList is empty. The filter menu is shown in both cases.
     */
    override fun checkListEmpty(listingMessageType: ListingMessageType) {
        if (workOrdersList.size == 0) {
            view.showWorkOrdersEmptyAndIcon(true, listingMessageType)
            view.showWorkOrdersList(false)
            view.showWorkOrderSortMenu(false)
            view.showWorkOrderFilterMenu(true)
        } else {
            view.showWorkOrdersEmptyAndIcon(false, listingMessageType)
            view.showWorkOrdersList(true)
            view.showWorkOrderSortMenu(true)
            view.showWorkOrderFilterMenu(true)
        }
    }

    override fun onSortingClick() {
        val lastAppliedSorting = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
            getLoggedInUserId(), UserLocalPreferenceKeys.SORTING, PreferenceForTab.WORK_ORDERS
        )
        // When no sorting is stored for the work-orders tab, the sheet opens with date created,
        // new to old, selected.
        view.showSortBottomSheet(EFSortBottomSheet.SortingOptionsFor.WORK_ORDERS,
            if (lastAppliedSorting.isNotEmpty()) lastAppliedSorting.toInt().toSortOptions() else EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD
        )
    }

    override fun onFilterClick() {
        view.showFilterScreen()
    }

    /**
     * Rebuilds FiltersCriteria from the stored preferences to count the active filters and build
     * the chip data. Start and end dates are read only when both date type and timing are set (not
     * -1) and timing is CUSTOM_RANGE. A leftover range under a preset timing is therefore not
     * counted.
     */
    override fun setAppliedFiltersCount() {
        val userLocalPreferences = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
            getLoggedInUserId(),
            PreferenceForTab.WORK_ORDERS
        )
        val criteria = FiltersCriteria()
        criteria.propertyUnitUnitSpaceId =
            userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID)
        criteria.referenceId = userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
        criteria.dateTypeId = userLocalPreferences.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)
        criteria.timingId = userLocalPreferences.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)
        if (criteria.dateTypeId != -1 && criteria.timingId != -1) {
            if (criteria.timingId == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value) {
                criteria.startDateTimeInMills =
                    userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)
                criteria.endDateDateTimeInMills =
                    userLocalPreferences.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
            }
        }
        criteria.priorityIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
        criteria.typeIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
        criteria.statusIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
        criteria.assignedToUserIds =
            userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
        criteria.propertyIds = userLocalPreferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
        criteria.templateIds =
            userLocalPreferences.toPreferenceValueArrayListPairType(UserLocalPreferenceKeys.TEMPLATE)
        criteria.buildingIds =
            userLocalPreferences.toPreferenceValueArrayListKeyValueModelType(UserLocalPreferenceKeys.BUILDING)
        val totalAppliedFilters = criteria.getTotalAppliedFilters()
        // This flag is what areAnyFiltersApplied returns until the next call of this method.
        areAnyFiltersApplied = totalAppliedFilters > 0
        view.setAppliedFiltersCount(totalAppliedFilters)
        view.setAppliedFilters(criteria.prepareFilterData(preferenceForTab))
    }

    override fun deleteFilter(userLocalPreferenceKeys: UserLocalPreferenceKeys) {
        // Date type, timing, start date and end date are deleted together, so removing the date
        // chip leaves no partial date filter behind. Any other key deletes only itself.
        if (userLocalPreferenceKeys == UserLocalPreferenceKeys.DATE_TYPE) {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.DATE_TYPE, preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.TIMING, preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.START_DATE, preferenceForTab
            )
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.END_DATE, preferenceForTab
            )
        } else {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                userLocalPreferenceKeys, preferenceForTab
            )
        }
        view.onFilterDeleted()
    }

    override fun deleteUserLocalPreferences() {
        // Removes every stored preference for this presenter's tab for the logged-in user, then
        // tells the view the same way a single deletion does.
        UserLocalPreferencesDao.deleteAllUserLocalPreferenceFor(getLoggedInUserId(), preferenceForTab)
        view.onFilterDeleted()
    }

    override fun getLastSync() {
        // A missing value reads as 0. Any value that is not positive sends Pair(-2L, 0) instead of
        // a duration.
        val lastSync = Prefs.getLong("last_sync_time", 0L)
        view.setLastSync(if (lastSync > 0L) lastSync.toDateDuration() else Pair(-2L, 0))
    }

    /**
     * Reflects the last setAppliedFiltersCount result, and is false before that method has run.
     */
    override fun areAnyFiltersApplied() = areAnyFiltersApplied
}
