/*
 * Syncs a queue of properties one at a time, in one shared object whose state is process-wide. For
 * the property at the head of the queue it enqueues the pick-list and residents-and-units calls
 * and parses both results together. It then enqueues my-tasks, work orders and, when permitted,
 * inspections, and parses those results as a second batch. Finally it removes the property and
 * starts the next. The queue, current property, sync type, tab preference and loading status are
 * read by every stage, and stored per-API statuses decide success. Registered observers and
 * EventBus posts report progress at each stage.
 */
package com.eldevo.facilities.commonapis

import android.content.Context
import androidx.work.ExistingWorkPolicy
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.extensions.isApiCallSuccess
import com.eldevo.facilities.extensions.isEverythingCompleted
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.network.ApiCallHolder
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.LoadingStatus
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.network.RequestProvider
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Being an object, there is one queue and one status for the whole process, so only one load runs
 * at a time and later requests either merge into it or replace its settings.
 */
@Suppress("RedundantSuspendModifier", "unused")
object SinglePropertyLoadApi {
    ///////////// Initially Set Data

    private var properties: ArrayList<ModelProperty> = ArrayList()
    /**
     * Null means every list is requested for each property; it is replaced only when a new load
     * starts, so merged requests keep the running load's preference.
     */
    internal var preferenceForTab: PreferenceForTab? = null
    /**
     * Set once per property when its loading starts, in whole seconds: for example 12345678 ms
     * becomes 12345.
     */
    internal var modificationDate: Long = 0

    ///////////// Useful Data

    // Notified from worker threads too (the upload worker starts a sync) while screens register
    // and unregister on the main thread, so iteration works on a snapshot.
    private var propertySyncObservers = CopyOnWriteArrayList<PropertySyncObserver>()
    /**
     * Replaced only when a new load starts, so a request that merges into a running load leaves
     * the running type in place.
     */
    internal var syncType: SyncType = SyncType.INITIAL
    /**
     * Assigned from the head of the queue in startPropertyLoading; reading it before the first
     * assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var currentLoadingProperty: ModelProperty
    /**
     * Goes to IN_PROGRESS when a load starts online, to DONE when the queue counts as completed,
     * and back to IDLE when everything is cleared; most notifications fire only while IN_PROGRESS.
     */
    private var loadingStatus = LoadingStatus.IDLE

    //////////////// Loading Methods

    fun loadProperties(loadingProperties: List<ModelProperty>, loadSyncType: SyncType, preferenceForTab: PreferenceForTab? = null) {
        // Merges an initial request into a running initial load only when the list is empty or the
        // status reports already in progress. An empty list adds nothing. An initial request
        // during a differential load matches neither of the first two branches.
        if ((loadingProperties.isEmpty() || loadingStatus.isAlreadyInProgress()) && isInitialSyncLoadingInProgress() && loadSyncType.isInitialSync()) {
            // Only properties not queued yet join: the upload worker asks for the same unsynced
            // properties when the network returns during a first download.
            this.properties.addAll(loadingProperties.filter { property -> properties.none { it.propertyId == property.propertyId } })
        } else if (loadSyncType.isDifferentialSync() && loadingStatus.isAlreadyInProgress()) {
            // A differential request during a running load does not restart it; during a
            // differential run its properties that are not queued yet join the queue.
            if (syncType.isDifferentialSync()) {
                // When the running load is initial, a differential request is dropped entirely and
                // its properties are not queued.
                this.properties.addAll(loadingProperties.filter { property -> properties.none { it.propertyId == property.propertyId } })
            }
        } else {
            // This append is not deduplicated and does not clear the queue, so leftover properties
            // stay ahead of the new ones.
            this.properties.addAll(loadingProperties)
            this.syncType = loadSyncType
            this.preferenceForTab = preferenceForTab

            // When offline, the properties and settings above are already stored but the status
            // stays unchanged and nothing starts; only an alert is shown.
            if (EFApplication.currentActivityContext.checkInternetConnection()) {
                // The status is set before loading starts, because the notifications sent during
                // loading check for IN_PROGRESS.
                loadingStatus = LoadingStatus.IN_PROGRESS
                startPropertyLoading()
            } else {
                showNativeAlert(EFApplication.currentActivityContext, EFApplication.currentActivityContext.getString(R.string.internet_error_message))
            }
        }
    }

    ///////////// Observable Methods

    fun registerPropertySyncObserver(propertySyncObserver: PropertySyncObserver) {
        // The list allows duplicates, so an observer registered twice is notified twice until
        // removed twice.
        propertySyncObservers.add(propertySyncObserver)
    }

    fun unRegisterPropertySyncObserver(propertySyncObserver: PropertySyncObserver) {
        // Removes only the first matching entry.
        propertySyncObservers.remove(propertySyncObserver)
    }

    /**
     * Unlike the neighbouring notifiers, this one uses isAlreadyInProgress rather than an equality
     * check against IN_PROGRESS; it fires only during initial sync.
     */
    internal fun notifyEachApiParsingCompleted() {
        if (loadingStatus.isAlreadyInProgress() && syncType.isInitialSync()) {
            propertySyncObservers.forEach {
                it.onEachApiParsingCompleted()
            }
        }
    }

    /**
     * Fires once per finished property, and only during a differential load.
     */
    internal fun notifyOnePropertyCompleted() {
        if (loadingStatus == LoadingStatus.IN_PROGRESS && syncType.isDifferentialSync()) {
            propertySyncObservers.forEach {
                it.onOnePropertyCompleted()
            }
        }
    }

    /**
     * Passes the id of the property currently loading, so it must be called before the queue
     * advances to the next property.
     */
    internal fun notifyAfterEveryPropertyCompleted() {
        if (loadingStatus == LoadingStatus.IN_PROGRESS && syncType.isInitialSync()) {
            propertySyncObservers.forEach {
                it.afterEveryPropertyCompleted(currentLoadingProperty.propertyId)
            }
        }
    }

    /**
     * Does not check the in-memory status; it relies only on the database. The flag is set and
     * observers told only when the stored unsynced list counts as completed.
     */
    fun notifyAllInitialSyncCompleted() {
        if (PropertyDao.fetchAllInitialUnSyncedProperties().isEverythingCompleted()) {
            Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", true)
            notifySyncCompletedToPropertySyncObservers()
        }
    }

    fun notifyAllDifferentialSyncIsCompleted() {
        // The current property leaves the queue only later, in
        // removeCurrentAndLoadNewPropertyIfAvailable, so a size of 1 means the last queued
        // property is finishing. For example, with queue [A, B], nothing fires after A (size 2),
        // but it fires after B (size 1).
        if (loadingStatus == LoadingStatus.IN_PROGRESS && syncType.isDifferentialSync() && properties.size == 1) {
            notifySyncCompletedToPropertySyncObservers()
        }
    }

    private fun notifySyncCompletedToPropertySyncObservers() {
        propertySyncObservers.forEach {
            // Written inside the loop, so the time is stored once per observer, and not at all
            // when no observer is registered.
            Prefs.putLong("last_sync_time", Date().time)
            it.allPropertySyncIsCompleted()
        }
    }

    ////////////// Private Methods

    internal fun removeCurrentAndLoadNewPropertyIfAvailable() {
        // Removes by equality, then starts the next head of the queue or marks the load DONE.
        ApiResponseHolder.clearAllData()
        properties.remove(currentLoadingProperty)
        startPropertyLoading()
    }

    private fun startPropertyLoading() {
        // Cleared again here because this is also the entry point for the first property of a
        // load.
        ApiResponseHolder.clearAllData()

        // When the queue counts as completed, only the status changes: no observer is notified
        // from here.
        if (properties.isEverythingCompleted()) {
            loadingStatus = LoadingStatus.DONE
        } else {
            try {
                // An empty queue that does not count as completed throws here; the failure is
                // logged and app data cleared, and the current property keeps any earlier value.
                currentLoadingProperty = properties[0]
            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().log(exception.message ?: "startPropertyLoading")
                EFApplication.clearData(null)
            }

            // Observers hear about the start before the property is refreshed or any status is
            // written.
            propertySyncObservers.forEach {
                it.onPropertySyncStarted(currentLoadingProperty)
            }

            if (::currentLoadingProperty.isInitialized) {
                // Refreshes the property from its DAO before the calls read flags such as
                // boolIsAccessInspectionManager.
                PropertyDao.getDao().refresh(currentLoadingProperty)

                if (syncType.isDifferentialSync()) {
                    // On differential sync the property's status rows are reset to not-started
                    // before new statuses are written.
                    PropertySyncDao.updatePropertiesStatusToNotStarted(currentLoadingProperty)
                }

                modificationDate = System.currentTimeMillis() / 1000
                // The second batch of calls is started elsewhere, after these results are parsed.
                callPickListAndResidentUnitsApis()
            }
        }
    }

    ////////////// Common Apis

    @Throws(SQLException::class)
    private fun callPickListAndResidentUnitsApis() {
        // Both calls are enqueued back to back and so run concurrently; neither waits for the
        // other.
        pickListApiCall()
        residentAndUnitsApiCall()
    }

    @Throws(SQLException::class)
    private fun pickListApiCall() {
        // The stored status becomes IN_PROGRESS before the request is built, so a database failure
        // stops the call from being sent.
        updateApiStatusOfApiName(ApiName.PICK_LIST, ApiStatus.IN_PROGRESS)
        val call = RequestProvider.getPickListCall(currentLoadingProperty.propertyId, syncType)
        // Tracked so that a failure or a full clear can dispose of it.
        ApiCallHolder.addToApiCall(call)
        call.enqueue(CallBackResponse(PickListApiCallCallback()))
    }

    @Throws(SQLException::class)
    private fun residentAndUnitsApiCall() {
        updateApiStatusOfApiName(ApiName.RESIDENTS_AND_UNITS, ApiStatus.IN_PROGRESS)
        val call = RequestProvider.getResidentsAndUnitsCall(currentLoadingProperty.propertyId, syncType)
        ApiCallHolder.addToApiCall(call)
        call.enqueue(CallBackResponse(ResidentAndUnitsApiCallCallback()))
    }

    /**
     * Reads the stored status row for the current property, not the live call.
     */
    internal fun isPickListApiCallGotSuccess() = PropertySyncDao.fetchPropertySyncDataFor(currentLoadingProperty.propertyId, ApiName.PICK_LIST).isApiCallSuccess()

    internal fun isResidentAndUnitsApiCallGotSuccess() = PropertySyncDao.fetchPropertySyncDataFor(currentLoadingProperty.propertyId, ApiName.RESIDENTS_AND_UNITS).isApiCallSuccess()

    ////////////// Observer Methods

    internal fun parsePickListAndResidentAndUnitsData() {
        // The tracked calls are dropped before parsing starts.
        ApiCallHolder.clearApiCalls()

        // Each parser subscribes on its own new thread, so both run in parallel; the merged
        // results reach PickListAndUnitsParseObserver on the main thread.
        Observable.merge(getPickListDataParserObservable(), getResidentsAndUnitsDataParserObservable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PickListAndUnitsParseObserver())
    }

    /////////////// Obserable

    private fun getPickListDataParserObservable(): Observable<Response<ServerResponse>> {
        // The same parser object serves each new Observable created here.
        return Observable.create(GetPickListDataParser).subscribeOn(Schedulers.newThread())
    }

    private fun getResidentsAndUnitsDataParserObservable(): Observable<Response<ServerResponse>> {
        return Observable.create(GetResidentsAndUnitsDataParser).subscribeOn(Schedulers.newThread())
    }

    @Throws(SQLException::class)
    internal fun callMyTaskAndWorkOrderOrInspectionsApis() {
        // With no tab preference, my-tasks and work orders are always requested; inspections are
        // requested only with inspection-manager access and a permission value of exactly 1.
        if (preferenceForTab == null) {
            myTasksApiCall()
            workOrdersApiCall()

            if (currentLoadingProperty.boolIsAccessInspectionManager && UserPermissionDao.fetchPermissionValueByNameForUser("outstanding_inspections_new", getLoggedInUserId()) == 1) {
                inspectionsApiCall()
            }
        } else if (preferenceForTab != null) {
            // With a preference, only that tab's list is requested for the property.
            when (preferenceForTab) {
                PreferenceForTab.MY_TASKS -> myTasksApiCall()
                PreferenceForTab.WORK_ORDERS -> workOrdersApiCall()
                PreferenceForTab.INSPECTIONS -> {
                    if (currentLoadingProperty.boolIsAccessInspectionManager && UserPermissionDao.fetchPermissionValueByNameForUser("outstanding_inspections_new", getLoggedInUserId()) == 1) {
                        inspectionsApiCall()
                    } else MyTasksParseObserver2().onComplete() // nothing to load here: the property is done, go on to the next
                }
                // Makes no call and does not advance the queue.
                PreferenceForTab.NONE, null -> {}
            }
        }
    }

    ///// Parallel

    @Throws(SQLException::class)
    private fun myTasksApiCall() {
        // Call Api
        updateApiStatusOfApiName(ApiName.GET_MY_TASKS, ApiStatus.IN_PROGRESS)
        // The tab preference and the access flag go into the request itself, so one endpoint
        // serves both full and tab-only loads.
        val call = RequestProvider.getMyTasksCall(currentLoadingProperty.propertyId, syncType, preferenceForTab, currentLoadingProperty.boolIsAccessInspectionManager)
        ApiCallHolder.addToApiCall(call)
        call.enqueue(CallBackResponse(MyTasksApiCallCallback()))
    }

    @Throws(SQLException::class)
    private fun workOrdersApiCall() {
        // Call Api
        updateApiStatusOfApiName(ApiName.WORK_ORDERS, ApiStatus.IN_PROGRESS)
        // Tracked like the other calls so that a failure can dispose of it.
        val call = RequestProvider.getWorkOrdersCall(currentLoadingProperty.propertyId, syncType, preferenceForTab)
        ApiCallHolder.addToApiCall(call)
        call.enqueue(CallBackResponse(WorkOrdersApiCallCallback()))
    }

    @Throws(SQLException::class)
    private fun inspectionsApiCall() {
        // Call Api
        updateApiStatusOfApiName(ApiName.INSPECTIONS, ApiStatus.IN_PROGRESS)
        val call = RequestProvider.getInspectionsCall(currentLoadingProperty.propertyId, syncType, preferenceForTab)
        ApiCallHolder.addToApiCall(call)
        call.enqueue(CallBackResponse(InspectionsApiCallBack()))
    }

    //////////////////// Utilty Methods

    internal fun throwRefreshDashboardEventOnDifferentialSyncFor() {
        // Posts the refresh-done event only while the last queued differential property is
        // finishing; initial sync never posts it here.
        if (syncType.isDifferentialSync() && properties.size == 1) {
            EventBus.getDefault().post("swipe_refresh_work_done")
        }
    }

    // Is Failure or Not

    internal fun isInspectionApiCallGotSuccessBasedOnPermission(): Boolean {
        // Without inspection-manager access or the inspection permission, inspections are never
        // requested, so they count as successful.
        return if (currentLoadingProperty.boolIsAccessInspectionManager && UserPermissionDao.fetchPermissionValueByNameForUser("outstanding_inspections_new", getLoggedInUserId()) == 1) {
            // Same permission rule as the call site, so the result matches whether the call was
            // made.
            PropertySyncDao.fetchPropertySyncDataFor(currentLoadingProperty.propertyId, ApiName.INSPECTIONS).isApiCallSuccess()
        } else {
            true
        }
    }

    /**
     * Reads the stored status row for the current property.
     */
    internal fun isMyTasksApiCallGotSuccess() = PropertySyncDao.fetchPropertySyncDataFor(currentLoadingProperty.propertyId, ApiName.GET_MY_TASKS).isApiCallSuccess()

    internal fun isWorkOrdersApiCallGotSuccess() = PropertySyncDao.fetchPropertySyncDataFor(currentLoadingProperty.propertyId, ApiName.WORK_ORDERS).isApiCallSuccess()

    ///////////// Parallel Observer

    internal fun parseMyTasksAndWorkOrdersOrInspections() {
        // The tracked calls are dropped before the second batch is parsed.
        ApiCallHolder.clearApiCalls()

        // The merged parsers must match the calls that were made: inspections are parsed only for
        // properties with inspection-manager access and the inspection permission.
        if (currentLoadingProperty.boolIsAccessInspectionManager && UserPermissionDao.fetchPermissionValueByNameForUser("outstanding_inspections_new", getLoggedInUserId()) == 1) {
            // Both branches deliver to MyTasksParseObserver1 on the main thread; only the number
            // of merged parsers differs.
            Observable.merge(getMyTasksDataParserObservable(), getWorkOrdersDataParserObservable(), getInspectionsDataParserObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyTasksParseObserver1())
        } else {
            Observable.merge(getMyTasksDataParserObservable(), getWorkOrdersDataParserObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyTasksParseObserver1())
        }

    }

    /////////////// Obserable


    private fun getMyTasksDataParserObservable(): Observable<Response<ServerResponse>> {
        // Each parser runs on its own new thread, which takes precedence over the outer io
        // scheduler.
        return Observable.create(GetMyTasksDataParser).subscribeOn(Schedulers.newThread())
    }

    private fun getWorkOrdersDataParserObservable(): Observable<Response<ServerResponse>> {
        return Observable.create(GetWorkOrdersDataParser).subscribeOn(Schedulers.newThread())
    }

    private fun getInspectionsDataParserObservable(): Observable<Response<ServerResponse>> {
        return Observable.create(GetInspectionsDataParser).subscribeOn(Schedulers.newThread())
    }

    //////////// Utility Methods


    internal fun onFailOfApiCall(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
        // A maintenance message only shows a dialog: the queue, the status and the current
        // property are left untouched here.
        if (errorCodes == CallBackResponse.ErrorCodes.SCHEDULED_MAINTENANCE && !message.isNullOrEmpty()) {
            val customNativeAlertDialog = CustomNativeAlertDialog(EFApplication.currentActivityContext, message = message)
            customNativeAlertDialog.setNeutralBtnListener(OnFailAlertNeutralClickListener(customNativeAlertDialog))
            customNativeAlertDialog.showDialog()
        } else {
            if (EFApplication.currentActivityContext.checkInternetConnection()) {
                // Online failures cancel every tracked call and skip to the next property instead
                // of retrying.
                ApiCallHolder.disposeAndClearApiCalls()

                if (syncType.isInitialSync()) {
                    // All statuses of this property are marked failed first, so the overall
                    // completion check that follows sees the failure as finished.
                    PropertySyncDao.updateAllApiAndParsingStatusToFailedOfProperty(currentLoadingProperty)
                    notifyAfterEveryPropertyCompleted()
                    notifyAllInitialSyncCompleted()
                    notifyEachApiParsingCompleted()
                }

                if (syncType.isDifferentialSync()) {
                    throwRefreshDashboardEventOnDifferentialSyncFor()
                    notifyOnePropertyCompleted()
                }
                // Runs for both sync types, after their notifications, while the failed property
                // is still current.
                removeCurrentAndLoadNewPropertyIfAvailable()
            } else {
                // When offline, the whole load stops rather than moving on to the next property.
                closeProgressLoaderAndClearData()
            }
        }
    }

    fun clearOutEverythingWithCallsAndProperties() {
        // During a differential load, every queued property is marked successful for both API and
        // parsing before the queue is emptied.
        if (isDifferentialSyncLoadingInProgress()) {
            properties.forEach {
                PropertySyncDao.updateApiStatusParsingStatusTo(ApiStatus.SUCCESS, ParsingStatus.SUCCESS, it)
            }
        }

        // The status becomes IDLE even in mid-load, so a later loadProperties call starts a new
        // load.
        loadingStatus = LoadingStatus.IDLE
        properties.clear()

        ApiResponseHolder.clearAllData()
        ApiCallHolder.disposeAndClearApiCalls()
    }

    private fun navigateToDashboardByEvent() {
        // Posts a plain string event, so subscribers must match this exact text.
        EventBus.getDefault().post("CloseProgressBarWithSuccess")
    }

    @Throws(SQLException::class)
    internal fun updateApiStatusOfApiName(apiName: ApiName, apiStatus: ApiStatus) {
        // Always targets the current property, so it must already be assigned.
        PropertySyncDao.updateApiStatusOfApiNameAndProperty(apiName, currentLoadingProperty, apiStatus)
    }

    @Throws(SQLException::class)
    internal fun updateParsingStatusOfApiName(apiName: ApiName, parsingStatus: ParsingStatus) {
        PropertySyncDao.updateParsingStatusOfApiNameAndProperty(apiName, currentLoadingProperty, parsingStatus)
    }

    ///// Getters

    fun isLoadingInProgress() = loadingStatus == LoadingStatus.IN_PROGRESS

    /**
     * Uses direct equality on both fields, unlike the isAlreadyInProgress check used in
     * loadProperties.
     */
    fun isInitialSyncLoadingInProgress() = loadingStatus == LoadingStatus.IN_PROGRESS && syncType == SyncType.INITIAL

    fun isDifferentialSyncLoadingInProgress() = loadingStatus == LoadingStatus.IN_PROGRESS && syncType == SyncType.DIFFERENTIAL

    ////// Extras


    private fun showNativeAlert(context: Context, message: String?) {
        // A null message shows an empty dialog text.
        val customNativeAlertDialog = CustomNativeAlertDialog(context, message = message ?: "")
        customNativeAlertDialog.setNeutralBtnListener(ShowNativeAlertNeutralClickListener(customNativeAlertDialog))
        customNativeAlertDialog.showDialog()
    }

    // Common Api Call Methods

    fun callInitialOrDifferentialBasedOnRemainingPropertySync() {
        // Initial sync takes priority: differential sync runs only when no initial sync is left.
        val allUnsyncedProperties = PropertyDao.fetchAllInitialUnSyncedProperties()
        if (allUnsyncedProperties.isEverythingCompleted()) {
            callDifferentialSyncForAllItsProperties()
        } else {
            loadProperties(allUnsyncedProperties, SyncType.INITIAL)
        }
    }

    fun callManualSync() {
        clearOutEverythingWithCallsAndProperties()
        // In-memory state and calls are cleared before the tables, so no running stage writes into
        // the wiped data.
        EFDatabaseHelper.clearAllTableData(false)

        val propertiesForSync = PropertyDao.fetchCurrentSelectedProperties(true)

        // Both flags are reset before the new load can set them again.
        Prefs.putBoolean("CurrentPropertyHavingInspectionPermission", false) // Reset
        Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false) // Reset

        // The previously current properties are unmarked before the new selection is marked, so a
        // property in both sets ends up marked.
        PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(), false)
        // For example, selected properties with ids 7 and 9 give [7, 9].
        val propertyIds = propertiesForSync.map { it.propertyId }.toIntArray()
        PropertyDao.updateCurrentPropertyInDatabase(propertyIds, true)

        propertyIds.setCurrentPropertiesInPrefs()

        // Sync rows are created before loading starts, because starting a property writes statuses
        // for it.
        PropertySyncDao.createPropertySyncRowsInDatabase(propertiesForSync)
        loadProperties(propertiesForSync, SyncType.INITIAL)

        EFApplication.currentActivityContext.cancelNotification(104)
    }

    fun callDifferentialSyncForAllItsProperties() {
        // With nothing to sync, only the refresh-done event is posted, so a pull-to-refresh still
        // ends.
        val allDifferentialProerties = PropertySyncDao.fetchAllDifferentialSyncProperties()
        if (allDifferentialProerties.isEmpty()) {
            EventBus.getDefault().post("swipe_refresh_work_done")
        } else {
            callDifferentialSyncForProperties(allDifferentialProerties)
        }
    }

    fun callDifferentialSyncForProperties(properties: List<ModelProperty>) {
        // Stored partial statuses are reset before the queue is loaded.
        PropertySyncDao.updatePartialSyncPropertyStatusToNotStartedForDifferentialSync()
        loadProperties(properties, SyncType.DIFFERENTIAL)
    }

    fun checkOfflineDataThenInitialSyncOrDifferentialSync() {
        // With REPLACE, any pending or running work under this unique name is cancelled and
        // replaced by the new request.
        EFApplication.workManager.enqueueUniqueWork("workOrderWorker", ExistingWorkPolicy.REPLACE, EFApplication.workOrderRequest)
    }

    ////// Progressbar Error Closing Code

    internal fun closeProgressLoaderAndClearData() {
        // The notifications below run while the status is still IN_PROGRESS; everything is
        // cleared after them.
        if (syncType.isInitialSync()) {
            notifyAfterEveryPropertyCompleted()
            // Only initial sync closes the progress bar; differential sync ends the refresh
            // instead.
            EventBus.getDefault().post("CloseProgressBar")
        }

        if (syncType.isDifferentialSync()) {
            EventBus.getDefault().post("swipe_refresh_work_done")
            notifyOnePropertyCompleted()
        }

        // Resets the status, empties the queue and disposes of calls, so this must come last.
        clearOutEverythingWithCallsAndProperties()
    }
}
