/*
 * Drives an inspections list: it reads the logged-in user's saved filter and sort preferences,
 * queries matching inspections from the local database on an IO thread, and updates the view on
 * the main thread. Two lists are kept in step: finalInspectionsList holds the full result of the
 * last load, and inspectionsList is the list the view shows, refilled from the full list on each
 * search. Saved filters are also counted, shown as chips and deleted here. An inspection can be
 * assigned to a user through a server request, then saved locally by a second call. Every load
 * subscription goes into one CompositeDisposable so onDestroyScreen can drop them together.
 */
package com.eldevo.facilities.screens.dashboard.fragments.inspections

import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Inspection
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortOptions
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet.SortingOptionsFor
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import com.eldevo.facilities.utils.EFConstants.ListingMessageType
import com.eldevo.facilities.utils.buildingUnitSpaceNumber
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.ifNullThenEmpty
import com.eldevo.facilities.utils.toDateDuration
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.eldevo.facilities.utils.toPreferenceValueArrayListKeyValueModelType
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong
import com.eldevo.facilities.utils.toSortOptions
import com.eldevo.facilities.utils.toTimingTypeFilterOptions
import com.eldevo.facilities.utils.updateInspectionStatusToInProgress
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import org.greenrobot.eventbus.EventBus

/**
 * view is the screen being driven. preferenceForTab chooses which tab's preferences
 * prepareFilterData, deleteFilter and deleteUserLocalPreferences work on. onLoadInspections,
 * onSortingClick and the read in setAppliedFiltersCount always use PreferenceForTab.INSPECTIONS.
 */
class InspectionsPresenterImpl(
    var view: InspectionsContract.View,
    val preferenceForTab: PreferenceForTab
) : InspectionsContract.Presenter {

    /**
     * Holds the subscription from each onLoadInspections call; clearing it in onDestroyScreen
     * stops pending results from reaching the view after the screen is gone.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * List the view displays; it is only ever cleared and refilled, never reassigned, so the
     * reference passed to setInspections and returned by onLoadInspections keeps showing the
     * current rows.
     */
    private val inspectionsList = ArrayList<ModelInspection>()
    /**
     * Full, unsearched result of the last load; searchMyTasks copies from it, so a search can be
     * narrowed or cleared without querying again.
     */
    private val finalInspectionsList = ArrayList<ModelInspection>()
    /**
     * Set by setAppliedFiltersCount and returned by areAnyFiltersApplied; false until the count
     * has been computed once.
     */
    private var areAnyFiltersApplied = false

    /**
     * Appends defaultRowCount blank ModelInspection rows as loading placeholders and hides the
     * sort and filter menus. It does not clear the list first, so callers clear it when old rows
     * must go.
     */
    override fun onLoadShimmerView(defaultRowCount: Int) {
        view.showInspectionsSortMenu(false)
        view.showInspectionsFilterMenu(false)
        view.showLoadingOnInspectionsCount(true)

        // For example, clearListAndShowShimmerView passes 10, giving ten blank rows until the
        // query result replaces them.
        for (i in 0 until defaultRowCount)
            inspectionsList.add(ModelInspection())
        view.setInspections(inspectionsList)
        view.showInspectionsList(true)
    }

    /**
     * Clearing before adding placeholders keeps old inspections from mixing with the blank rows.
     */
    override fun clearListAndShowShimmerView() {
        inspectionsList.clear()
        onLoadShimmerView(10)
        view.notifyDataChanged()
    }

    override fun onDestroyScreen() {
        compositeDisposable.clear()
    }

    /**
     * Returns inspectionsList at once, still holding whatever it had, such as placeholders; the
     * real rows arrive later when doOnNext refills the same list on the main thread.
     */
    override fun onLoadInspections(): ArrayList<ModelInspection> {

        view.hideEmptyWorkOrderView()
        val disposable =
            Observable.fromCallable {

                val inspectionsFilters = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
                    getLoggedInUserId(), PreferenceForTab.INSPECTIONS
                )

                val propertyUnitUnitSpaceId =
                    inspectionsFilters.toPreferenceValueLong(UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID)

                val propertyUnitUnitSpaceReferenceNumber =
                    inspectionsFilters.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)

                // Date type, timing and sorting are stored as ints and turned back into their
                // option enums before the query.
                val dateTypeFilterOption =
                    inspectionsFilters.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)
                        .toDateTypeFilterOptions()

                val timingFilterOption =
                    inspectionsFilters.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)
                        .toTimingTypeFilterOptions()

                val startDateTimeInMills =
                    inspectionsFilters.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)

                val endDateDateTimeInMills =
                    inspectionsFilters.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)

                val statusIds =
                    inspectionsFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)

                val assignedIds =
                    inspectionsFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)

                val sortingId =
                    inspectionsFilters.toPreferenceValueInt(UserLocalPreferenceKeys.SORTING)
                        .toSortOptions()

                var propertyIds =
                    inspectionsFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)

                val buildingIds =
                    inspectionsFilters.toPreferenceValueArrayListKeyValueModelType(UserLocalPreferenceKeys.BUILDING)

                // Without a property filter, fall back to the currently selected properties
                if (propertyIds.isNullOrEmpty()) {
                    // Only properties whose sync type is DIFFERENTIAL are used here, so an empty
                    // property filter still limits the query to those properties.
                    propertyIds = ArrayList(
                        PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.DIFFERENTIAL)
                            .map { it.propertyId })
                }
                // This call happens inside the callable, so it runs on the IO thread before the
                // query.
                view.setSortOptionToAdapter(sortingId)
                return@fromCallable InspectionDao.fetchInspectionsFor(
                    propertyUnitUnitSpaceId, propertyIds, assignedIds,
                    dateTypeFilterOption, timingFilterOption, startDateTimeInMills,
                    endDateDateTimeInMills, statusIds, sortingId, propertyUnitUnitSpaceReferenceNumber,
                    buildingIds
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { inspection ->
                    val size = inspection.size
                    // Empty result: both lists are cleared and the count set to 0. The sort menu
                    // is hidden, but the filter menu stays visible so the filters can still be
                    // changed.
                    if (size == 0) {
                        finalInspectionsList.clear()
                        inspectionsList.clear()
                        view.notifyDataChanged()
                        view.showInspectionsList(false)
                        view.showInspectionsEmptyAndIcon(true, ListingMessageType.NO_ITEMS)
                        view.showLoadingOnInspectionsCount(false)
                        view.showInspectionsSortMenu(false)
                        view.showInspectionsFilterMenu(true)
                        view.setInspectionCount(0)


                    } else {
                        view.showInspectionsList(true)
                        view.showInspectionsEmptyAndIcon(false, ListingMessageType.NO_ITEMS)
                        // Both lists get the same rows; finalInspectionsList keeps the full set
                        // for later searches while inspectionsList may be narrowed.
                        inspectionsList.clear()
                        finalInspectionsList.clear()

                        for (i in 0 until size) {
                            inspectionsList.add(inspection[i])
                            finalInspectionsList.add(inspection[i])
                        }
                        view.showLoadingOnInspectionsCount(false)
                        view.showInspectionsSortMenu(true)
                        view.showInspectionsFilterMenu(true)

                        // With an active dashboard search the fresh rows are filtered straight
                        // away, and searchMyTasks does its own notify and count. For example, 8
                        // loaded rows with 3 matching the search give a count of 3.
                        val searchString = view.getDashboardSearchString()
                        if (searchString.isNotEmpty()) {
                            searchMyTasks(searchString)
                        } else {
                            view.notifyDataChanged()
                            view.setInspectionCount(inspectionsList.size)
                        }

                    }

                }
                .doOnError {
                    // Errors are handled only in this block; the empty error consumer passed to
                    // subscribe keeps them from being raised as unhandled.
                    inspectionsList.clear()
                    finalInspectionsList.clear()
                    view.setInspectionCount(0)
                    view.showInspectionsEmptyAndIcon(true, ListingMessageType.NO_ITEMS)
                    view.showInspectionsList(false)
                    view.showInspectionsSortMenu(false)
                    view.showInspectionsFilterMenu(true)

                }.subscribe({}, {})


        // Registered so onDestroyScreen can dispose it.
        compositeDisposable.add(disposable)
        return inspectionsList
    }

    /**
     * Toggles between the empty message, using the given message type, and the list, based only on
     * inspectionsList. The filter menu is shown in both cases.
     */
    override fun checkListEmpty(listingMessageType: ListingMessageType) {

        if (inspectionsList.size == 0) {
            view.showInspectionsEmptyAndIcon(true, listingMessageType)
            view.showInspectionsList(false)
            view.showInspectionsSortMenu(false)
            view.showInspectionsFilterMenu(true)
        } else {
            view.showInspectionsEmptyAndIcon(false, ListingMessageType.NO_RESULT)
            view.showInspectionsList(true)
            view.showInspectionsSortMenu(true)
            view.showInspectionsFilterMenu(true)
        }
    }

    /**
     * An empty stored value means no sort was saved, so the sheet opens with
     * DATE_CREATED_NEW_TO_OLD selected.
     */
    override fun onSortingClick() {

        val sort = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(
            getLoggedInUserId(), UserLocalPreferenceKeys.SORTING, PreferenceForTab.INSPECTIONS
        )

        var selectedSortingOption = SortOptions.DATE_CREATED_NEW_TO_OLD

        if (sort.isNotEmpty()) {
            selectedSortingOption = sort.toInt().toSortOptions()
        }

        view.showSortBottomSheet(
            SortingOptionsFor.INSPECTIONS,
            selectedSortingOption
        )
    }

    override fun onFilterClick() {
        view.showFilterScreen()
    }

    /**
     * Builds a FiltersCriteria from the same preference keys onLoadInspections uses, then sends
     * the view both the applied count and the filter data for display.
     */
    override fun setAppliedFiltersCount() {

        val inspectionFilters = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
            getLoggedInUserId(), PreferenceForTab.INSPECTIONS
        )
        val filtersCriteria = FiltersCriteria()
        filtersCriteria.propertyUnitUnitSpaceId =
            inspectionFilters.toPreferenceValueLong(UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID)

        filtersCriteria.referenceId =
            inspectionFilters.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)

        filtersCriteria.dateTypeId =
            inspectionFilters.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)

        filtersCriteria.timingId =
            inspectionFilters.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)

        // Start and end dates are read only when date type and timing are both set, meaning not
        // -1, and timing is CUSTOM_RANGE. For any other timing, stored dates stay out of the
        // criteria.
        if (filtersCriteria.dateTypeId != -1 && filtersCriteria.timingId != -1 && filtersCriteria.timingId == TimingFilterOptions.CUSTOM_RANGE.value) {
            filtersCriteria.startDateTimeInMills =
                inspectionFilters.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)

            filtersCriteria.endDateDateTimeInMills =
                inspectionFilters.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
        }

        filtersCriteria.statusIds =
            inspectionFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
        filtersCriteria.assignedToUserIds =
            inspectionFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
        filtersCriteria.propertyIds =
            inspectionFilters.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
        filtersCriteria.buildingIds =
            inspectionFilters.toPreferenceValueArrayListKeyValueModelType(UserLocalPreferenceKeys.BUILDING)

        val appliedFilters = filtersCriteria.getTotalAppliedFilters()
        areAnyFiltersApplied = (appliedFilters > 0)
        view.setAppliedFiltersCount(appliedFilters)
        view.setAppliedFilters(filtersCriteria.prepareFilterData(preferenceForTab))
    }

    /**
     * Removing the date type also removes TIMING, START_DATE and END_DATE, so no timing or date
     * range is left behind without its date type. Any other key removes only that preference.
     */
    override fun deleteFilter(userLocalPreferenceKeys: UserLocalPreferenceKeys) {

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
                getLoggedInUserId(),
                userLocalPreferenceKeys,
                preferenceForTab
            )
        }
        // Lets the view react to the removal after the preference rows are deleted.
        view.onFilterDeleted()
    }

    /**
     * Removes every saved preference of this tab for the logged-in user, then notifies the view
     * the same way deleteFilter does.
     */
    override fun deleteUserLocalPreferences() {
        UserLocalPreferencesDao.deleteAllUserLocalPreferenceFor(
            getLoggedInUserId(),
            preferenceForTab
        )
        view.onFilterDeleted()
    }

    override fun areAnyFiltersApplied(): Boolean {
        return areAnyFiltersApplied
    }

    /**
     * Rebuilds inspectionsList from finalInspectionsList. A non-empty search keeps rows whose
     * building, unit and space number or resident name contains it, ignoring case. For example,
     * "b2" matches "B2-101". An empty search restores every row.
     */
    override fun searchMyTasks(searchString: String) {
        inspectionsList.clear()
        val search = searchString
        val length = search.length

        if (length > 0) {

            for (i in 0 until finalInspectionsList.size) {

                val inspection = finalInspectionsList[i]

                // The safe-call chain lets a missing unit, resident or name reach ifNullThenEmpty
                // instead of throwing.
                if (inspection.buildingUnitSpaceNumber().ifNullThenEmpty().contains(search, true)
                    || inspection.modelUnit?.foreignResidentObj?.residentName.ifNullThenEmpty()
                        .contains(
                            search, true
                        )
                ) {
                    inspectionsList.add(finalInspectionsList[i])
                }
            }

            // A search with no matches shows NO_RESULT, while an empty list with no search shows
            // NO_ITEMS.
            checkListEmpty(ListingMessageType.NO_RESULT)
        } else {

            for (i in 0 until finalInspectionsList.size)
                inspectionsList.add(finalInspectionsList[i])

            checkListEmpty(ListingMessageType.NO_ITEMS)
        }

        view.notifyDataChanged()
        view.setInspectionCount(inspectionsList.size)
    }

    /**
     * Sends a request assigning one inspection to a user; it does nothing when isOnline is false.
     * This method changes no local data itself, and the outcome goes only to onAssignResult.
     */
    override fun assignInspectionsToThisUser(
        position: Int,
        isOnline: Boolean,
        modelAssignToUser: ModelAssignedToUser?,
        inspection: ModelInspection?,
        onAssignResult: DashboardActivity.OnAssignResult?
    ) {

        if (isOnline) {

            val apiBuilder = ApiBuilder()
            apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

            val clusterUrl =
                "https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example")}/api/em/"
            apiBuilder.retrofitBuilder.baseUrl(clusterUrl)
            apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            // The HTTP client is built only after both interceptors are added; interceptors added
            // to the builder later would not be in this client.
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())

            val retrofit: Retrofit = apiBuilder.retrofitBuilder.build()
            val apiService = retrofit.create(ApiRequests::class.java)

            // A null modelAssignToUser or inspection leaves the matching fields null in the
            // request rather than stopping it.
            val assignedTo = modelAssignToUser?.assignedToUserId
            val authentication = Authentication()
            val apiMethod = ApiMethod(
                ApiMethod.Method.SEND_INSPECTIONS_REQUEST,
                Params(
                    inspections = arrayListOf(
                        Inspection(
                            inspectionId = inspection?.inspectionId,
                            inspectedBy = assignedTo,
                            propertyId = inspection?.modelProperty?.propertyId
                        )
                    )
                )
            )

            val request = apiService.sendInspectionServerRequest(
                Request(authentication, method = apiMethod)
            )
            // enqueue sends the request asynchronously. Success passes the HTTP response message
            // on, and failure passes the error text, or an empty string when there is none.
            request.enqueue(
                CallBackResponse(
                    object : CallBackResponse.CallBack {
                        override fun onSuccess(response: Response<ServerResponse>) {
                            onAssignResult?.onSuccess(response.message())
                        }

                        override fun onFail(errorCode: ErrorCodes, error: String?) {
                            onAssignResult?.onFailed(error ?: "")

                        }
                    }
                )
            )
        }
    }

    /**
     * Saves a new assignee on an inspection; nothing happens when inspection is null.
     */
    override fun updateInspectionAssignToUser(
        position: Int,
        hasNativeUpdate: Boolean,
        inspection: ModelInspection?,
        modelAssignToUser: ModelAssignedToUser?
    ) {

        if (inspection != null) {
            // The object is reloaded through the DAO before the changes below, so those changes
            // are applied on top of its stored values.
            InspectionDao.dao.refresh(inspection)
            // isAssignedToChange is only ever set to true here; when hasNativeUpdate is false its
            // current value is left as is.
            if (hasNativeUpdate) {
                inspection.isAssignedToChange = hasNativeUpdate
            }
            inspection.modelAssignedToUser = modelAssignToUser
            inspection.isAssignedOpened = false
            inspection.updateInspectionStatusToInProgress()
            InspectionDao.update(inspection)
            // Posts an event on the default EventBus after the row is saved, then redraws only the
            // row at position.
            EventBus.getDefault().post(ModelMyTasks(eventBusMessage = "Single Inspection Sync Done"))
            view.notifyItemChanged(position)
        }
    }


    /**
     * Reads the stored last sync time. A value of 0, or any value not above 0, sends the fixed
     * pair (-2L, 0) instead of a duration.
     */
    override fun getLastSync() {
        val timeInMillis = Prefs.getLong("last_sync_time", 0)
        view.setLastSync(timeInMillis.takeIf { it > 0 }?.toDateDuration() ?: Pair(-2L, 0))
    }

}
