/*
 * Hosts the dashboard's three list tabs (my tasks, work orders, inspections) as fragments that are
 * all added once to one container and then switched by show/hide transactions, while tab clicks go
 * through the presenter, which calls back into the select methods here. One search box sends each
 * query to every fragment, reaching inspections only when the presenter reports inspection
 * permission. Sync progress arrives three ways: property-sync observer callbacks, background-sync
 * observer callbacks that drive the unsynced-items progress bar, and EventBus events that dismiss
 * the loader and reload every tab from the database. Push notifications and deep-link ids saved in
 * Prefs become navigation to work-order or inspection overview screens, whose results under
 * request codes 2 and 3 reload the affected lists. Fragments report their list sizes back through
 * DataChangeListener so the app bar only scrolls when the rows overflow the space above the bottom
 * navigation.
 */
package com.eldevo.facilities.screens.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.EFApplication.Companion.currentActivityContext
import com.eldevo.facilities.R
import com.eldevo.facilities.broadcast.PushNotificationHandlerBroadcast
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSync
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncObserver
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.dialogs.AppUpdateDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.inflateLayout
import com.eldevo.facilities.models.ModelEventMessage
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.notificationmessage.ModelNotificationMessage
import com.eldevo.facilities.models.notificationmessage.isNotificationForBulkUpdate
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.dashboard.fragments.mytasks.MyTasksFragment
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.notification.PushNotificationRedirectionActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.bottomnavigation.AppBarStateChangeListener
import com.eldevo.facilities.ui.bottomnavigation.BlockableAppBarLayoutBehavior
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator.BottomNavigationMenu.INSPECTION
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator.BottomNavigationMenu.MORE
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator.BottomNavigationMenu.MY_TASK
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator.BottomNavigationMenu.WORK_ORDER
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getPushNotificationData
import com.eldevo.facilities.utils.setBadgeCount
import com.google.android.material.appbar.AppBarLayout
import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.math.roundToInt

/**
 * Registers itself in onCreate as both a property-sync and a background-sync observer and removes
 * both registrations in onDestroy.
 */
class DashboardActivity : BaseActivity(), DashboardContract.View, PropertySyncObserver, BackgroundSyncObserver {

    /**
     * Assigned in onCreate after the fragments exist; it also holds totalItemsCount and
     * completedItemsCount, which the background-sync callbacks use to compute the progress bar
     * percentage.
     */
    private lateinit var presenter : DashboardContract.Presenter
    /**
     * Natural height in pixels of one list_item_common row, measured at the end of onCreate and
     * multiplied by a list's item count in dataChangeListener.
     */
    var rowItemHeight: Int = 0
    /**
     * Updated only when the my-tasks fragment reports a change, yet reused for every tab's scroll
     * check, so the other tabs compare against the my-tasks parent height.
     */
    var rowParentHeight: Int = 0
    /**
     * Holds the bottom-navigation menu id of the tab chosen through a select method;
     * dataChangeListener compares it with dataChangeFrom so that only the shown tab's list size
     * changes app bar scrolling.
     */
    var currentTab: Int = 0
    /**
     * One-way latch: showDataCleanAlert clears it on first use, so that dialog appears at most
     * once per activity instance.
     */
    var isDataCleanAlertNotShown : Boolean = true


    /**
     * The three fragment fields are assigned in onCreate and stay attached for the activity's
     * life; switching tabs only shows and hides them, so each keeps its own list and search state.
     */
    private lateinit var myTasksFragment: MyTasksFragment
    private lateinit var workOrdersFragment: WorkOrdersFragment
    private lateinit var inspectionsFragment: InspectionsFragment
    /**
     * Red loader drawn over the blurring view; the event handler, dismissProgressDialog and
     * showDataCleanAlert's neighbours dismiss it, but nothing in this class shows it.
     */
    lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * Tab changes are routed to the presenter rather than straight to showFragment; MORE only
     * opens the settings bottom sheet, so the visible fragment and currentTab stay as they were.
     */
    private val onBottomNavigationItemSelectedListener = object : BottomNavigationWithIndicator.BottomNavigationItemSelectedListener {
        override fun onItemSelected(viewId: Int) {
            when(viewId) {
                MY_TASK.menu -> {
                    presenter.onMyTasksTabClick()
                }
                WORK_ORDER.menu -> {
                    presenter.onWorkOrdersClick()
                }
                INSPECTION.menu -> {
                    presenter.onInspectionsClick()
                }
                MORE.menu -> {
                    EFSettingsBottomSheet().show(supportFragmentManager, "SettingBottomSheet")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Publishes this activity as the app-wide current context, which the no-internet alert in
        // onEvent reads; onResume sets it again after other screens.
        currentActivityContext = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        myTasksFragment = MyTasksFragment.getInstance()
        workOrdersFragment = WorkOrdersFragment.getInstance()
        inspectionsFragment = InspectionsFragment.getInstance()

        // Each call commits a separate add transaction into fragmentContainer; none is hidden
        // here, and the select methods later hide the two tabs not chosen.
        setFragment(myTasksFragment)
        setFragment(workOrdersFragment)
        setFragment(inspectionsFragment)

        // The cast requires the layout's blurringView to be a BlurringView; any other view type
        // throws ClassCastException here.
        circularProgressDialog = EFCircularLoaderDialog(this,rootLayout,blurringView as BlurringView,EFConstants.LoaderType.RED)
        // Created only after the three fragment fields are assigned, because the select methods
        // and search listeners dereference those lateinit fields.
        presenter = DashboardPresenterImpl(this, DashBoardRepositoryImpl())

        bottomNavigation.setBottomNavigationItemSelectedListener(onBottomNavigationItemSelectedListener)

        // Handles a push notification carried by the launching intent; onNewIntent routes later
        // intents through the same method.
        onPushRedirectUserToOverViewScreen(intent)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Cancel restores the toolbar and hides the search UI; setting the text to empty also
        // fires the TextWatcher below, so each fragment receives an empty query from both paths.
        tvCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                etDashboardSearch.setText("")
                closeKeyboard()
                toolBar.visibility = View.VISIBLE
                etDashboardSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                myTasksFragment.searchMyTasks("")
                workOrdersFragment.searchMyTasks("")
                if (presenter.isInspectionPermissionAvailable()) {
                    inspectionsFragment.searchMyTasks("")
                }
            }
        })

        // Only IME_ACTION_SEARCH is consumed; for any other action the listener returns false so
        // the editor's default handling still runs.
        etDashboardSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    myTasksFragment.searchMyTasks(etDashboardSearch.text.toString())
                    workOrdersFragment.searchMyTasks(etDashboardSearch.text.toString())
                    if (presenter.isInspectionPermissionAvailable()) {
                        inspectionsFragment.searchMyTasks(etDashboardSearch.text.toString())
                    }
                    closeKeyboard()
                    handled = true
                }
                return handled
            }
        })

        // Live search: each change sends the whole current text, not the changed slice, to every
        // permitted fragment, so the filter always reflects the full box contents.
        etDashboardSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                myTasksFragment.searchMyTasks(etDashboardSearch.text.toString())
                workOrdersFragment.searchMyTasks(etDashboardSearch.text.toString())

                if (presenter.isInspectionPermissionAvailable()) {
                    inspectionsFragment.searchMyTasks(etDashboardSearch.text.toString())
                }

            }

        })

        // The update dialog opens only when the device is offline and the "SettingScreenClosed"
        // flag was stored as true; with no stored value the default false skips it.
        if(!this.checkInternetConnection()
                && Prefs.getBoolean("SettingScreenClosed",false)) {
            AppUpdateDialog(this,true).show()
        }


        // These registrations are undone in onDestroy; the deep-link check then runs once here so
        // a pending id whose property already finished syncing is handled without waiting for
        // another completion callback.
        SinglePropertyLoadApi.registerPropertySyncObserver(this)
        BackgroundSync.addObserver(this)
        afterEveryPropertyCompletedCheckDeepLinkRedirection()

        // Collapsed maps to onScrollUp and expanded to onScrollDown; intermediate states leave the
        // bottom navigation unchanged.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State) {
                if (state === State.COLLAPSED) {
                    bottomNavigation.onScrollUp()
                } else if (state === State.EXPANDED) {
                    bottomNavigation.onScrollDown()
                }
            }
        })

        // Measuring with spec 0, which encodes MeasureSpec.UNSPECIFIED with size 0, gives the
        // row's natural height without attaching it to any parent.
        val viewToMeasure = inflateLayout(R.layout.list_item_common)
        viewToMeasure.measure(0, 0)
        rowItemHeight = viewToMeasure.measuredHeight

        // Runs last so all three fragment fields are already assigned when the listener is handed
        // out.
        setDataChangeListener()
    }



    /**
     * A null intent is ignored; a non-null one goes through the same push redirection as the
     * launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            onPushRedirectUserToOverViewScreen(it)
        }
    }

    override fun clearSearchFocus() {
        // Requesting focus on the header view takes focus away from the search box.
        llHeaderTopView.requestFocus()
    }

    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etDashboardSearch, 0)
    }
    /**
     * Hides the keyboard only when the input method reports it is accepting text, using the token
     * of whichever view has focus, then always moves focus off the search box.
     */
    private fun closeKeyboard() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText){
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        clearSearchFocus()
    }

    override fun setDashboardSearchFont() {
        // Builds a new Typeface from the asset path stored in a string resource on every call.
        val typeface =
                Typeface.createFromAsset(assets, getString(R.string.montserrat_light_font_full_path))
        etDashboardSearch.typeface = typeface
    }

    /**
     * A positive count also sets the launcher badge; at zero or below no badge is set and the
     * notification with id 104 is cancelled instead.
     */
    override fun setMyTasksCount(count: Int) {
        bottomNavigation.setMyTaskCount(count)

        if(count > 0) {
            setBadgeCount(this,count)
        } else {
            this.cancelNotification(104)
        }
    }

    override fun setWorkOrdersCount(count: Int) {
        bottomNavigation.setWorkOrderCount(count)
    }

    override fun setInspectionsCount(count: Int) {
        bottomNavigation.setInspectionCount(count)
    }

    /**
     * The flag decides whether the inspection tab is shown; showShimmerViewAndRefreshAllTabs
     * passes the inspection permission result here.
     */
    override fun showInspectionsTab(isLoading: Boolean) {
        bottomNavigation.shouldShowInspectionTab(isLoading)
    }

    override fun showUnSyncProgressBar(shouldShow: Boolean) {
        // Wrapped in runOnUiThread so it can be called from sync callbacks; totalItemsToSync calls
        // it straight from its observer callback.
        runOnUiThread {
            llUnSyncBar.visibility = if(shouldShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * currentTab is set before getTotalItemCount so that a data-change report the fragment makes
     * in response passes the currentTab check in dataChangeListener.
     */
    override fun selectMyTasksTab() {
        val tabName: String = resources.getString(R.string.my_tasks)
        setHeaderTitle(tabName)
        showFragment(myTasksFragment,workOrdersFragment,inspectionsFragment)
        currentTab = MY_TASK.menu
        myTasksFragment.getTotalItemCount()
    }

    override fun selectWorkOrdersTab() {
        val tabName: String = resources.getString(R.string.workorders)
        setHeaderTitle(tabName)
        showFragment(workOrdersFragment,myTasksFragment,inspectionsFragment)
        currentTab = WORK_ORDER.menu
        workOrdersFragment.getTotalItemCount()
    }

    override fun selectInspectionsTab() {
        val tabName: String = resources.getString(R.string.inspections)
        setHeaderTitle(tabName)
        showFragment(inspectionsFragment,myTasksFragment,workOrdersFragment)
        currentTab = INSPECTION.menu
        inspectionsFragment.getTotalItemCount()
    }

    /**
     * Adds without a tag; adding a fragment that is already added throws IllegalStateException, so
     * each fragment must pass through here once.
     */
    private fun setFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction =  supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Shows the first fragment and hides the other two in one transaction, so the change is
     * applied together on commit.
     */
    private fun showFragment(fragment1: Fragment, fragment2: Fragment, fragment3: Fragment) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.show(fragment1)
        fragmentTransaction.hide(fragment2)
        fragmentTransaction.hide(fragment3)
        fragmentTransaction.commit()
    }

    /**
     * Clears the stack returned by CustomActivityStack.getActivityStack() each time the dashboard
     * resumes; the isRegistered check is needed because registering the same subscriber twice
     * makes EventBus throw.
     */
    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
        CustomActivityStack.getActivityStack().clear()
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * EventBus is registered in onResume but only unregistered here, so events keep arriving while
     * the activity is paused or stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
        BackgroundSync.removeObserver(this)
    }

    /**
     * Subscribing with Any receives every event posted on the default bus; string events are
     * matched by equality, and with EventBus's default posting thread mode this runs on the
     * poster's thread.
     */
    @Subscribe
    fun onEvent(event: Any) {

        if(event == "CloseProgressBar") {
            // keep the dashboard if any property is synced, otherwise restart from the splash screen
            if(PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(
                            SyncType.DIFFERENTIAL).size >= 1) {
                // In the synced-property case the loader is dismissed and tabs reloaded first; the
                // offline alert then uses the app-wide current context, set in onCreate and
                // onResume.
                circularProgressDialog.dismiss()
                showShimmerViewAndRefreshAllTabs()
                if (!this.checkInternetConnection()) {
                    val loadPropertyError = CustomNativeAlertDialog(currentActivityContext,
                            message = currentActivityContext.getString(R.string.internet_error_message))
                    loadPropertyError.neutralBtnListener = object :
                            CustomNativeAlertDialog.NeutralButtonClickListener {
                        override fun onNeutralButtonClick() {
                            loadPropertyError.dismissDialog()
                        }
                    }
                    loadPropertyError.showDialog()
                }
            } else {
                // With no differential-synced selected property, the dashboard finishes and the
                // splash screen starts as a launcher entry in a new task.
                finish()
                val intent = Intent(this, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(intent)
            }
        } else if(event == "CloseProgressBarWithSuccess") {
            // The loader is dismissed here only while the initial sync is in progress;
            // showShimmerViewAndRefreshAllTabs then also calls dismissProgressDialog, which checks
            // isShowing first.
            if(SinglePropertyLoadApi.isInitialSyncLoadingInProgress()) {
                circularProgressDialog.dismiss()
            }
            showShimmerViewAndRefreshAllTabs()
        } else if(event == "close_progress_bar_for_push_notification") {
            showShimmerViewAndRefreshAllTabs()
        } else if(event == "SUBTASK_DELETED") {
            // A deleted subtask reloads only the my-tasks list, using the property ids currently
            // stored in prefs.
            myTasksFragment.refreshMyTaskListFromDatabase(
                    getCurrentPropertiesFromPrefs().toList())
        } else if(event is ModelEventMessage) {
            // Only these two titles dismiss the loader and show the authorization alert; any other
            // ModelEventMessage is ignored.
            if(event.eventTitle == "user_does_not_have_permission_to_properties"
                    || event.eventTitle == "You are not authorized to perform this action.") {
                circularProgressDialog.dismiss()
                showNativeAlert("You are not authorized to perform this action.")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Request code 2 comes from the work-order overview and 3 from the inspection overview
        // opened in onPushRedirectUserToOverViewScreen; only RESULT_OK reloads my tasks plus the
        // affected list.
        when(requestCode) {
            2 -> {
                if(resultCode == Activity.RESULT_OK) {
                    myTasksFragment.presenter.onLoadMyTasks()
                    workOrdersFragment.presenter.onLoadWorkOrders()
                }
            }
            3 -> {
                if(resultCode == Activity.RESULT_OK) {
                    myTasksFragment.presenter.onLoadMyTasks()
                    inspectionsFragment.presenter.onLoadInspections()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setHeaderTitle(tabName: String) {
        tvHeaderTitle.text = tabName
    }

    override fun isInternetAvailable(): Boolean {
        return this.checkInternetConnection()
    }

    /**
     * Branches are tried in order: a property with no local data goes to the redirection screen
     * flagged as unsynced; a bulk update triggers a differential sync of that property; a
     * maintenanceRequestId above zero opens the work-order overview; an inspectionId above zero
     * opens the inspection overview. A message without notificationDetail does nothing.
     */
    override fun onPushRedirectUserToOverViewScreen(intent: Intent) {
        val notificationMessage = intent.getPushNotificationData()
        notificationMessage?.let {message ->
            message.notificationDetail?.let<ModelNotificationDetails, Unit> {  detail ->
                if(!presenter.isNotificationPropertyHavingData(detail.propertyId)) {
                    val intent = Intent(this, PushNotificationRedirectionActivity::class.java)
                    intent.putExtra("isForUnSyncProperty", true)
                    intent.putExtra("PushNotificationMessage", message)
                    startActivity(intent)
                } else if(message.isNotificationForBulkUpdate()) {
                    if(SinglePropertyLoadApi.isLoadingInProgress() || WorkOrderBackgroundSync.backgroundSyncStatus == BackgroundSyncStatus.RUNNING) {
                        // Because let is inline this returns from the whole method, so a
                        // bulk-update notification arriving during a property load or a running
                        // work-order background sync is dropped, and nothing here keeps it for
                        // later.
                        return
                    }
                    // If the presenter finds no property for the id, the null result skips the
                    // sync call.
                    val property = presenter.fetchPropertyFor(detail.propertyId)
                    property?.let {
                        SinglePropertyLoadApi.callDifferentialSyncForProperties(arrayListOf(it))
                    }
                } else if(detail.maintenanceRequestId > 0) {
                    // The local work order is created from the notification details only when
                    // missing, so the overview screen has a record to open.
                    if(!presenter.isWorkOrderAlreadyAvailable(detail.maintenanceRequestId)) {
                        presenter.createOrUpdateWorkOrderForPushNotification(detail)
                    }
                    val intent = Intent(EFApplication.instance, WorkOrderOverViewActivity::class.java)
                    intent.putExtra("SHOW_ALERT_DIALOG", true)
                    // For a subtask the parent id is sent as maintenanceRequestId and the subtask
                    // as SUB_TASK_ID; for example details with maintenanceRequestId 57 and
                    // parentMaintenanceRequestId 12 open work order 12 with SUB_TASK_ID 57.
                    if(detail.parentMaintenanceRequestId > 0){
                        intent.putExtra("SUB_TASK_ID", detail.maintenanceRequestId)
                        intent.putExtra("maintenanceRequestId", detail.parentMaintenanceRequestId)
                    } else {
                        intent.putExtra("maintenanceRequestId", detail.maintenanceRequestId)
                    }
                    startActivityForResult(intent, 2)
                } else if(detail.inspectionId > 0) {
                    // Unlike the work-order branch, the inspection record is created or updated on
                    // every such notification without an existence check.
                    presenter.createOrUpdateInspectionForPushNotification(detail)
                    val intent = Intent(EFApplication.instance, NewInspectionOverViewActivity::class.java)
                    intent.putExtra("inspectionId", detail.inspectionId)
                    intent.putExtra("SHOW_ALERT_DIALOG", true)
                    startActivityForResult(intent, 3)
                }
            }
        }
    }

    /**
     * The isShowing check lets callers dismiss repeatedly without touching an already closed
     * loader.
     */
    override fun dismissProgressDialog() {
        if(circularProgressDialog.isShowing) {
            circularProgressDialog.dismiss()
        }
    }

    /**
     * Each fragment shows its shimmer and reloads from the database for the property ids read from
     * prefs at that moment; without inspection permission the tab is hidden and, if the inspection
     * list is on screen, the view falls back to my tasks.
     */
    private fun showShimmerViewAndRefreshAllTabs() {
        runOnUiThread(Runnable {
            myTasksFragment.showShimmerView()
            myTasksFragment.refreshMyTaskListFromDatabase(
                    getCurrentPropertiesFromPrefs().toList())

            workOrdersFragment.showShimmerView()
            workOrdersFragment.refreshWorkOrderListFromDatabase(
                    getCurrentPropertiesFromPrefs().toList())

            if(presenter.isInspectionPermissionAvailable()) {
                showInspectionsTab(true)
                inspectionsFragment.showShimmerView()
                inspectionsFragment.refreshInspectionListFromDatabase(
                        getCurrentPropertiesFromPrefs().toList())
            } else {
                showInspectionsTab(false)
                if(inspectionsFragment.isVisible) {
                    selectMyTasksTab()
                }
            }


        })
        // runOnUiThread runs the block at once on the main thread but queues it from any other
        // thread, so a background caller can dismiss the loader before the lists reload.
        dismissProgressDialog()
    }

    /**
     * Shows a one-button alert whose OK button only dismisses it.
     */
    override fun showNativeAlert(message: String) {
        val alertDialog =
                CustomNativeAlertDialog(this, message = message,
                        neutralButtonTitle = getString(R.string.ok))
        alertDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                alertDialog.dismissDialog()
            }
        }
        alertDialog.showDialog()
    }

    /**
     * Every finished property sync re-runs the deep-link check, since the stored target may belong
     * to the property that just completed.
     */
    override fun afterEveryPropertyCompleted(propertyId: Int) {
        super.afterEveryPropertyCompleted(propertyId)
        afterEveryPropertyCompletedCheckDeepLinkRedirection()
    }

    /**
     * A stored property id of 0 means nothing is pending; otherwise the property must exist and be
     * fully synced. A work-order id wins over an inspection id, and the consumed keys are removed
     * before the broadcast so the redirect fires once. For example property 5, work order 0 and
     * inspection 9 removes the property and inspection keys and broadcasts inspectionId 9; with
     * both ids 0 the property key stays stored.
     */
    private fun afterEveryPropertyCompletedCheckDeepLinkRedirection() {
        val propertyIdFromDeepLinkOrNotification = Prefs.getInt(
                "PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)

        if (propertyIdFromDeepLinkOrNotification != 0) {
            val property = PropertyDao.fetchPropertyFor(propertyIdFromDeepLinkOrNotification)
            if (property != null && PropertySyncDao.isThisPropertySyncCompleted(property)) {
                val maintenanceRequestIdFromDeepLinkOrNotification = Prefs.getInt(
                        "MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)
                val inspectionIdFromDeepLinkOrNotification = Prefs.getInt(
                        "INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)
                if (maintenanceRequestIdFromDeepLinkOrNotification != 0) {
                    Prefs.remove(
                            "PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    Prefs.remove(
                            "MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    // Rebuilds a minimal notification message and sends it to
                    // PushNotificationHandlerBroadcast, so deep links and push taps take the same
                    // handling path.
                    val notificationBroadcast = Intent(this, PushNotificationHandlerBroadcast::class.java)
                    val notificationMessage = ModelNotificationMessage()
                    val notificationDetails = ModelNotificationDetails()
                    notificationDetails.propertyId = propertyIdFromDeepLinkOrNotification
                    notificationDetails.maintenanceRequestId = maintenanceRequestIdFromDeepLinkOrNotification
                    notificationMessage.notificationDetail = notificationDetails
                    notificationBroadcast.putExtra("PushNotificationMessage", notificationMessage)
                    sendBroadcast(notificationBroadcast)
                } else if (inspectionIdFromDeepLinkOrNotification != 0) {
                    Prefs.remove(
                            "PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    Prefs.remove(
                            "INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION")
                    val notificationBroadcast = Intent(this, PushNotificationHandlerBroadcast::class.java)
                    val notificationMessage = ModelNotificationMessage()
                    val notificationDetails = ModelNotificationDetails()
                    notificationDetails.propertyId = propertyIdFromDeepLinkOrNotification
                    notificationDetails.inspectionId = inspectionIdFromDeepLinkOrNotification
                    notificationMessage.notificationDetail = notificationDetails
                    notificationBroadcast.putExtra("PushNotificationMessage", notificationMessage)
                    sendBroadcast(notificationBroadcast)
                }
            }
        }
    }

    /**
     * Reloads every tab once all property syncs report completion.
     */
    override fun allPropertySyncIsCompleted() {
        super.allPropertySyncIsCompleted()
        showShimmerViewAndRefreshAllTabs()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        this.menuInflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The dashboard_search item opens the filter screen of whichever fragment is visible; it
        // returns true even when none of the three is visible.
        if(item != null && item.itemId == R.id.dashboard_search) {
            if(myTasksFragment.isVisible) {
                myTasksFragment.showFilterScreen()
            } else if(workOrdersFragment.isVisible) {
                workOrdersFragment.showFilterScreen()
            } else if(inspectionsFragment.isVisible) {
                inspectionsFragment.showFilterScreen()
            }

            return  true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets the bar and counters for a new batch and shows the bar only when count is above zero;
     * the reset is skipped if the presenter is not assigned yet.
     */
    override fun totalItemsToSync(count: Int) {
        if(isPresenterIsInitialized()) {
            runOnUiThread {
                progressBar.progress = 0
            }

            presenter.totalItemsCount = count
            presenter.completedItemsCount = 0
            showUnSyncProgressBar(count > 0)
        }
    }

    /**
     * Counts one finished item and recomputes the percentage; for example 3 of 8 gives 37.5, shown
     * as 38.
     */
    override fun onOneItemSyncCompleteInBackground() {

        if(isPresenterIsInitialized()) {
            presenter.completedItemsCount += 1
            runOnUiThread {
                progressBar.progress = calculateProgress(presenter.totalItemsCount.toFloat(), presenter.completedItemsCount.toFloat())
            }
        }

    }

    /**
     * Clears the bar and both counters on the UI thread and hides the unsynced bar.
     */
    override fun onBackgroundSyncComplete() {
        runOnUiThread {
            progressBar.progress = 0
            presenter.totalItemsCount = 0
            presenter.completedItemsCount = 0
            showUnSyncProgressBar(false)
        }
    }

    //func to calculate progress
    private fun calculateProgress(totalRequests: Float, completedRequests: Float): Int {
        // Callers need totalRequests above zero: 0 of 0 gives NaN, on which roundToInt throws, and
        // a positive count over zero gives Infinity, which rounds to Int.MAX_VALUE.
        return ((completedRequests / totalRequests) * 100).roundToInt()
    }

    private fun isPresenterIsInitialized(): Boolean {
        // A property reference to a lateinit field can be checked with isInitialized only inside
        // this class, which is why the callbacks use this helper.
        return ::presenter.isInitialized
    }

    /**
     * Callback pair for an assignment outcome, each case carrying a result message.
     */
    interface OnAssignResult {
        fun onSuccess(resultMessage: String)
        fun onFailed(resultMessage: String)
    }

    /**
     * For example rowItemHeight 200 and 10 items need 2000 px; with rowParentHeight 1800 and a
     * bottom navigation originalHeight of 150 the room is 1650, so scrolling is enabled. Reports
     * from a tab that is not currentTab change nothing.
     */
    private val dataChangeListener = object : DataChangeListener {
        override fun onDataChange(totalCount: Int, parentHeight: Int, dataChangeFrom: Int) {

            if(dataChangeFrom == MY_TASK.menu) {
                rowParentHeight = parentHeight
            }
            if(currentTab == dataChangeFrom) {
                val shouldScroll = (totalCount * rowItemHeight) > (rowParentHeight - bottomNavigation.originalHeight)
                shouldScroll(shouldScroll)
            }
        }


    }


    interface DataChangeListener {
        /**
         * parentHeight defaults to 0, and only a my-tasks report stores its value, so other tabs
         * may omit it.
         */
        fun onDataChange(totalCount: Int, parentHeight: Int = 0, dataChangeFrom: Int)
    }

    private fun setDataChangeListener() {
        // Each fragment gets the listener only once its field is assigned, avoiding
        // UninitializedPropertyAccessException on a lateinit field.
        if(::myTasksFragment.isInitialized) {
            myTasksFragment.setDataChangeListener(dataChangeListener)
        }
        if(::workOrdersFragment.isInitialized) {
            workOrdersFragment.setDataChangeListener(dataChangeListener)
        }
        if(::inspectionsFragment.isInitialized) {
            inspectionsFragment.setDataChangeListener(dataChangeListener)
        }
    }

    fun shouldScroll(shouldScroll: Boolean) {
        // The app bar is expanded before scrolling is toggled, so disabling scroll does not leave
        // it collapsed; the cast requires the app bar's behaviour to be
        // BlockableAppBarLayoutBehavior.
        appbar.setExpanded(true)
        val appbarParams = appbar.layoutParams as CoordinatorLayout.LayoutParams
        (appbarParams.behavior as BlockableAppBarLayoutBehavior).isShouldScroll = shouldScroll
    }

    /**
     * Public entry point; the latch keeps repeat calls from stacking dialogs, and launching on
     * Dispatchers.Main in lifecycleScope lets other threads call it, with the coroutine cancelled
     * if the activity is destroyed first.
     */
    fun showDataCleanAlert() {
        if(!isDataCleanAlertNotShown) {
            return
        }
        isDataCleanAlertNotShown = false
        lifecycleScope.launch(Dispatchers.Main) {
            val alertDialog =
                    CustomNativeAlertDialog(this@DashboardActivity, message = getString(
                            R.string.internal_error))
            alertDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    // The button hands the dialog to EFApplication.clearData rather than
                    // dismissing it here.
                    EFApplication.clearData(alertDialog)
                }
            }
            alertDialog.showDialog()
        }

    }
}
