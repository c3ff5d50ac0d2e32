/*
 * Shows one work order or sub task on a screen with three tabbed fragments, a labour timer, and
 * controls for work, status, priority and sub task deletion. onCreate builds
 * WorkOrderOverViewPresenterImpl, which loads the work order and calls back through
 * WorkOrderOverViewContract.View methods such as initAllFragments, setPriority and setTimeOnView.
 * User actions go to the presenter. A status change can pass through an assignee sheet and
 * ClosingNoteActivity before checkForSubTasksBeforeUpdatingStatus hands it back to the presenter.
 * EventBus delivers sync notices while the activity is registered, from onResume until onDestroy.
 */
package com.eldevo.facilities.screens.workorder.overview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.AlertInformationDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.PriorityType
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.closingnote.ClosingNoteActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.areadetails.AreaDetailsFragment
import com.eldevo.facilities.screens.workorder.overview.fragments.history.HistoryFragment
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.TaskDetailsFragment
import com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails.UnitDetailsFragment
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFPriorityListBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.getPushNotificationData
import com.eldevo.facilities.utils.setTouchListener
import com.google.android.material.appbar.AppBarLayout

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_new_work_order_over_view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Argument keys for the status bottom sheet. openStatusDialog writes the same key strings as
 * literals, so changing a value here needs a matching edit there.
 */
const val STATUS_BOTTOM_SHEET_PROPERTY_ID = "PropertyId"
const val STATUS_BOTTOM_SHEET_DEFAULT_SELECTED_STATUS = "defaultSelectedStatus"
const val STATUS_BOTTOM_SHEET_IS_MAKE_READY_PARENT_WORK_ORDER = "isMakeReadyParentWorkOrder"
const val STATUS_BOTTOM_SHEET_STATUS_SHOW_TYPE = "statusShowType"

class WorkOrderOverViewActivity : BaseActivity(), WorkOrderOverViewContract.View, View.OnClickListener {

    /**
     * Created once in onCreate and handed to every status sheet, so a picked status always goes to
     * presenter.updateStatusFlow.
     */
    private var onSelectedStatusListener: EFStatusBottomSheet.OnSelectedItemListener? = null
    /**
     * Assigned in onCreate before the first fetch, so every view callback and click can rely on
     * it.
     */
    lateinit var presenter: WorkOrderOverViewContract.Presenter

    var circularProgressDialog: EFCircularLoaderDialog? = null

    /**
     * The tab contents, filled by initAllFragments or reInitAllTabs. refreshAllTabs probes
     * firstFragment to learn whether they exist yet.
     */
    private lateinit var firstFragment: Fragment
    private lateinit var secondFragment: Fragment
    private lateinit var thirdFragment: Fragment

    /**
     * Remembered so that reInitAllTabs picks the same second-tab fragment type that
     * initAllFragments did.
     */
    private var isPropertyLevel = false
    private var maintenanceRequestId = 0
    private var subTaskId = 0
    private var workOrderReadOnlyMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_work_order_over_view)
        CustomActivityStack.push(this)
        EFApplication.currentActivityContext = this
        // An absent extra reads as 0 or false. subTaskId is non-zero only when a caller passes
        // SUB_TASK_ID.
        maintenanceRequestId = intent.getIntExtra("maintenanceRequestId", 0)
        subTaskId = intent.getIntExtra("SUB_TASK_ID", 0)
        // Stored in the companion field, so sub task screens opened from here pass the same sort
        // mode on.
        sortingOption = intent.getIntExtra("sort_mode_dashboard", 0)
        workOrderReadOnlyMode = intent.getBooleanExtra("workOrderReadOnlyMode", false)

        circularProgressDialog = EFCircularLoaderDialog(this, rootLayout, blurringView, EFConstants.LoaderType.RED)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The navigation arrow and the back key both go through closeScreen, so both handle a
        // running timer the same way.
        toolBar.setNavigationOnClickListener {
            closeScreen()
        }

        val repository = WorkOrderOverViewRepository()
        presenter = WorkOrderOverViewPresenterImpl(this, maintenanceRequestId, repository, subTaskId, workOrderReadOnlyMode, sortingOption)

        // The first-open flag is read only when SUB_TASK_ID was not passed. openSubTaskScreen does
        // not pass SUB_TASK_ID and sets SHOW_ALERT_DIALOG to true.
        if (subTaskId == 0) {
            (presenter as WorkOrderOverViewPresenterImpl).isItOpeningForFirstTime = intent.getBooleanExtra("SHOW_ALERT_DIALOG", false)
        }

        // The initial load uses isReload false; reloadScreen passes true.
        presenter.fetchWorkOrder(isOnline(), false)
        tvFirstTab.setOnClickListener(this)
        tvSecondTab.setOnClickListener(this)
        tvThirdTab.setOnClickListener(this)
        btnUpdateStatus.setOnClickListener(this)
        btnStartWork.setOnClickListener(this)
        tvHazardNoteViewMessage.setOnClickListener(this)

        // Only users whose edit_priority permission value equals 1 get a clickable priority label
        // with a drop-down arrow. For everyone else the label stays plain text.
        if (UserPermissionDao.fetchPermissionValueByNameForUser("edit_priority", getLoggedInUserId()) == 1) {
            tvPriority.setOnClickListener(this)
            tvPriority.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
        }

        rootLayout.setTouchListener()

        onSelectedStatusListener = object : EFStatusBottomSheet.OnSelectedItemListener {
            override fun onItemSelected(pickerItem: ModelWorkOrderStatus) {
                presenter.updateStatusFlow(isOnline(), pickerItem)
            }
        }

        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absOffset = Math.abs(verticalOffset)
            // ratio runs from 0 when the bar is expanded to 1 when it is fully collapsed. With a
            // hazard note the title fades four times as fast: at ratio 0.25 the alpha is 0, while
            // without a note it is still 0.5 and reaches 0 only at ratio 0.5.
            val ratio: Float = (absOffset/appBarLayout.totalScrollRange.toFloat())
            tvTitle.alpha = 1 - ratio * if(presenter.isHazardNoteIsAvailable()) 4 else 2
        })

        //Logging screen for ViewEvent
        if(subTaskId==0)
        logViewEvent(true, subTaskId != 0, workOrderReadOnlyMode)
    }

    override fun onClick(view: View) {

        when (view.id) {

            R.id.tvFirstTab -> {
                selectFirstTab()
            }

            R.id.tvSecondTab -> {
                selectSecondTab()
            }

            R.id.tvThirdTab -> {
                selectThirdTab()
            }

            R.id.btnStartWork -> {
                // The same button toggles. It stops work while the timer runs and starts work
                // otherwise; changeStartWorkButtonText swaps its label.
                if (presenter.isTimerRunning()) {
                    presenter.onStopWorkClick(isOnline())
                } else {
                    presenter.onStartWorkClick()
                }
            }

            R.id.btnUpdateStatus -> {
                presenter.onUpdateStatusClick()
            }

            R.id.tvPriority -> {
                // The tag holds the company priority id stored by setPriority. The cast therefore
                // needs setPriority to have run before the label is clicked.
                presenter.onPriorityUpdateClick(tvPriority.tag as Int)
            }

            R.id.tvHazardNoteViewMessage -> {
                presenter.onHazardNoteViewMessageClick()
            }
        }
    }

    /**
     * Each tab fragment is created only when the fragment manager holds none with its tag. After
     * the activity is recreated, the manager restores the old fragments, and adding new ones would
     * stack duplicates in fragmentContainer. The bundle gives each new fragment the work order id
     * and the read-only flag.
     */
    override fun initAllFragments(isPropertyLevel: Boolean, isReload: Boolean) {
        val bundle = Bundle()
        bundle.putInt("maintenanceRequestId", maintenanceRequestId)
        bundle.putBoolean("workOrderReadOnlyMode", workOrderReadOnlyMode)
        this.isPropertyLevel = isPropertyLevel

        //Special case to avoid fragment recreation
        supportFragmentManager.findFragmentByTag(FIRST_FRAGMENT)?.let {
            firstFragment = it
        } ?: run {
            val taskDetailsFragment = TaskDetailsFragment.getInstance(bundle)
            firstFragment = taskDetailsFragment
            setFragment(taskDetailsFragment, FIRST_FRAGMENT)
        }

        supportFragmentManager.findFragmentByTag(SECOND_FRAGMENT)?.let {
            secondFragment = it
        } ?: run {
            // Property-level work orders get area details and all others get unit details. The
            // choice is made only when the fragment is first created.
            val secondFragment =
                    if (isPropertyLevel) {
                        AreaDetailsFragment.getInstance(bundle)
                    } else {
                        UnitDetailsFragment.getInstance(bundle)
                    }

            this.secondFragment = secondFragment
            setFragment(secondFragment, SECOND_FRAGMENT)
        }

        supportFragmentManager.findFragmentByTag(THIRD_FRAGMENT)?.let {
            thirdFragment = it
        } ?: run {
            val historyFragment = HistoryFragment.getInstance(bundle)
            thirdFragment = historyFragment
            setFragment(historyFragment, THIRD_FRAGMENT)
        }

        // On a reload, the fragments that already exist are refreshed with the newly parsed data.
        if (isReload) {
            refreshAllTabs()
        }
    }

    /**
     * commitAllowingStateLoss lets the add run even after the activity state has been saved, but
     * such a change can be lost if the activity is later restored.
     */
    private fun setFragment(fragment: Fragment, tag: String) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment, tag)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Each tab method shows its own underline view, colours its label red and shows its fragment,
     * hiding the other two. The hidden underlines use INVISIBLE, so they keep their space in the
     * layout.
     */
    override fun selectFirstTab() {
        viewTaskDetails.visibility = View.VISIBLE
        viewUnitDetails.visibility = View.INVISIBLE
        viewHistory.visibility = View.INVISIBLE
        setTabTextColor(tvFirstTab, tvSecondTab, tvThirdTab)
        showFragment(firstFragment, secondFragment, thirdFragment)
    }

    override  fun selectSecondTab() {
        viewTaskDetails.visibility = View.INVISIBLE
        viewUnitDetails.visibility = View.VISIBLE
        viewHistory.visibility = View.INVISIBLE
        setTabTextColor(tvSecondTab, tvFirstTab, tvThirdTab)
        showFragment(secondFragment, firstFragment, thirdFragment)
    }

    override  fun selectThirdTab() {
        viewTaskDetails.visibility = View.INVISIBLE
        viewUnitDetails.visibility = View.INVISIBLE
        viewHistory.visibility = View.VISIBLE
        setTabTextColor(tvThirdTab, tvFirstTab, tvSecondTab)
        showFragment(thirdFragment, firstFragment, secondFragment)
    }

    override fun setProblemName(problemName: String) {
        tvTitle.text = problemName
    }

    /**
     * The company priority id is kept in the tag for the priority click handler. The label text
     * gets its first letter upper-cased.
     */
    override fun setPriority(priority: String, priorityTypeId: Int, companyProprityId: Int) {
        tvPriority.text = priority.capitalize()
        tvPriority.tag = companyProprityId
        tvPriority.setBackgroundResource(getBackgroudAccordingToPriority(priorityTypeId))
    }

    /**
     * Maps the priority type to a rounded background drawable. An unknown type gives 0, and
     * setBackgroundResource(0) removes the background.
     */
    private fun getBackgroudAccordingToPriority(priorityTypeId: Int): Int {
        return when (priorityTypeId) {
            PriorityType.EMERGENCY.id -> R.drawable.round_corner_emergency
            PriorityType.LOW.id -> R.drawable.round_corner_priority_low
            PriorityType.MEDIUM.id -> R.drawable.round_corner_priority_medium
            PriorityType.HIGH.id -> R.drawable.round_corner_priority_high
            PriorityType.PREVENTATIVE.id -> R.drawable.round_corner_priority_preventive
            else -> 0
        }
    }

    override fun setStatus(status: String) {
        tvStatus.text = status
    }

    override fun setRequestType(requestType: String) {
        tvRequestType.text = requestType
    }

    /**
     * Reveals the overflow icon and wires up a popup. Its delete entry asks for confirmation
     * before presenter.deleteSubTask runs, and cancelling only closes the dialog. The menu
     * listener returns true for every item, which marks each click as handled.
     */
    override fun showDeleteSubTaskMenu() {
        ivDeleteMenu.visibility = View.VISIBLE
        ivDeleteMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val popup = PopupMenu(this@WorkOrderOverViewActivity, ivDeleteMenu)
                popup.inflate(R.menu.subtask_menu)

                popup.gravity = Gravity.START
                popup.show()
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.delete -> {
                            val dialog = CustomNativeAlertDialog(this@WorkOrderOverViewActivity, message = EFApplication.currentActivityContext.resources.getString(R.string.delete_subtask_messege))
                            dialog.positiveNegativeBtnListener = object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
                                override fun onPositiveButtonClick() {
                                    dialog.dismissDialog()
                                    presenter.deleteSubTask(isOnline())
                                }

                                override fun onNegativeButtonClick() {
                                    dialog.dismissDialog()
                                }
                            }
                            dialog.showDialog()
                        }
                    }
                    true
                }

            }
        })
    }

    override fun setLocation(location: String) {
        tvLocation.text = location
    }

    override fun setCreatedOnDate(createdOnDate: String?) {
        tvCreatedOnDate.text = createdOnDate
    }

    /**
     * Splits the milliseconds into hours, the leftover minutes and the leftover seconds, then
     * writes each as two digits: the quotient by 10 first, the remainder second. For example,
     * 3,725,000 ms gives hrs 1, mins 2 and sec 5, shown as 01, 02 and 05. Hours are not capped, so
     * 123 hours shows as 123. The texts are set inside runOnUiThread, so callers off the main
     * thread can use this method.
     */
    override fun setTimeOnView(time: Long) {
        val sec = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        val mins = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
        val hrs = TimeUnit.MILLISECONDS.toHours(time)

        val secInTens = sec % 10
        val secInOnes = sec / 10


        val minsInTens = mins % 10
        val minsInOnes = mins / 10

        val strings = String.format("%02d", hrs)
        val hrsInTens = strings.toInt() % 10
        val strings1 = String.format("%02d", hrs)
        val hrsInOnes = strings1.toInt() / 10
        runOnUiThread(object : Runnable {
            @SuppressLint("SetTextI18n")
            public override fun run() {
                txtHours.text = hrsInOnes.toString() + "" + hrsInTens
                txtMins.text = minsInOnes.toString() + "" + minsInTens
                txtSecs.text = secInOnes.toString() + "" + secInTens
            }
        })
    }

    /**
     * The button reads Stop Work while the timer views are visible and Start Work while they are
     * hidden.
     */
    override fun showTimerViews(isVisible: Boolean) {
        timerGroup.visibility = isVisible.visibleGone()
        changeStartWorkButtonText(!isVisible)
    }


    override fun showProgressDialog() {
        if (!isFinishing) {
            circularProgressDialog?.show()
        }
    }


    override fun dismissProgressDialog() {
        if (!isFinishing) {
            circularProgressDialog?.dismiss()
        }
    }

    private fun showFragment(activeFragment: Fragment, inActiveFragment2: Fragment, inActiveFragment3: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.show(activeFragment)
        fragmentTransaction.hide(inActiveFragment2)
        fragmentTransaction.hide(inActiveFragment3)
        fragmentTransaction.commitAllowingStateLoss()
    }


    /**
     * Nothing is shown when the message is null or the activity is no longer running. The single
     * button leads to openDashboardFromOverviewAfterPush, which closes the screen only if
     * isScreenClose is true or a push message is attached.
     */
    override fun showNativeAlert(message: String?, isScreenClose: Boolean) {
        if (message != null && isActivityRunning) {
            val dialog = CustomNativeAlertDialog(this@WorkOrderOverViewActivity, message = message)
            dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    dialog.dismissDialog()
                    openDashboardFromOverviewAfterPush(isScreenClose)
                }
            }
            dialog.showDialog()
        }
    }

    /**
     * The literal keys match the STATUS_BOTTOM_SHEET_ constants. A null default status is stored
     * in the bundle as null.
     */
    override fun openStatusDialog(propertyId: Int, isParentMakeReady: Boolean, defaultSelectedStatus: ModelWorkOrderStatus?) {
        val statusFragment = EFStatusBottomSheet()
        val bundle = Bundle()
        bundle.putInt("PropertyId", propertyId)
        bundle.putBoolean("isMakeReadyParentWorkOrder", isParentMakeReady)
        bundle.putParcelable("defaultSelectedStatus", defaultSelectedStatus)
        statusFragment.arguments = bundle
        statusFragment.onSelectedItemListener = onSelectedStatusListener
        statusFragment.show(getSupportFragmentManager(), "Update Status")

    }

    override fun onBackPressed() {
        closeScreen()
    }

    /**
     * A sub task returns RESULT_OK to the screen that opened it. For a work order with a running
     * timer, the screen stays open and the presenter is asked to stop work instead. Otherwise the
     * dashboard or the caller gets control back.
     */
    override fun closeScreen() {
        if (presenter.isWorkOrderIsSubTask()) {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        } else {
            if (!presenter.isTimerRunning()) {
                openDashboardFromOverviewAfterPush(true)
            } else {
                val presenter = presenter
                presenter.onStopWorkClick(isOnline())
            }
        }
    }

    override fun showStartWorkButton(isVisible: Boolean) {
        btnStartWork.visibility = isVisible.visibleGone()
    }

    override fun setActivityResult() {
        val activityIntent = intent
        setResult(Activity.RESULT_OK, activityIntent)
    }

    override fun showUpdateStatusButton(isVisible: Boolean) {
        btnUpdateStatus.visibility = isVisible.visibleGone()
    }

    /**
     * Opens another instance of this screen with the sub task id as its maintenanceRequestId.
     * Because SUB_TASK_ID is not set, the new screen has subTaskId 0 and reads SHOW_ALERT_DIALOG,
     * which is true here.
     */
    override fun openSubTaskScreen(subTaskId: Int) {
        val intent = Intent(EFApplication.instance, WorkOrderOverViewActivity::class.java).apply {
            putExtra("maintenanceRequestId", subTaskId)
            putExtra("SHOW_ALERT_DIALOG", true)
            putExtra("sort_mode_dashboard", sortingOption)
        }
        startActivity(intent)
    }


    /**
     * This is common method for move user to Dashboard and Route with data (notification Message) if Open Work Order after RemoteMsg Received.
     * */
    override fun openDashboardFromOverviewAfterPush(isScreenClose: Boolean) {
        // With push data present, the dashboard starts with that data and this screen finishes,
        // whatever isScreenClose is. Without push data and with isScreenClose false, nothing
        // happens.
        val notificationMessage = intent.getPushNotificationData()
        if (notificationMessage != null) {
            val dashboardScreenIntent = Intent(this@WorkOrderOverViewActivity, DashboardActivity::class.java).apply {
                putExtra("PushNotificationMessage", notificationMessage)
            }
            startActivity(dashboardScreenIntent)
            finish()
        } else if (isScreenClose) {
            setActivityResult()
            finish()
        }
    }

    /**
     * Reading the lateinit firstFragment throws UninitializedPropertyAccessException when the tabs
     * have not been set up yet, for example when a sync event arrives before initAllFragments. In
     * that case reInitAllTabs fills all three fields. presenter.parseWorkOrderData then runs ahead
     * of every fragment refresh.
     */
    override fun refreshAllTabs() {
        try {
            firstFragment.id
        } catch (exception: UninitializedPropertyAccessException) {
            reInitAllTabs()
        }
        presenter.parseWorkOrderData()
        refreshFirstTab()
        refreshSecondTab()
        refreshThirdTab()
    }

    /**
     * Assigns all three fields. It reuses any tagged fragment from the manager and otherwise
     * creates an instance with the same arguments and the same area-or-unit choice as
     * initAllFragments.
     */
    private fun reInitAllTabs() {
        val bundle = Bundle()
        bundle.putInt("maintenanceRequestId", maintenanceRequestId)
        bundle.putBoolean("workOrderReadOnlyMode",workOrderReadOnlyMode)
        supportFragmentManager.findFragmentByTag(FIRST_FRAGMENT)?.let {
            firstFragment = it
        } ?: kotlin.run {
            firstFragment = TaskDetailsFragment.getInstance(bundle)
        }

        supportFragmentManager.findFragmentByTag(SECOND_FRAGMENT)?.let {
            secondFragment = it
        } ?: kotlin.run {
            secondFragment = if(isPropertyLevel) AreaDetailsFragment.getInstance(bundle) else UnitDetailsFragment.getInstance(bundle)
        }

        supportFragmentManager.findFragmentByTag(THIRD_FRAGMENT)?.let {
            thirdFragment = it
        } ?: kotlin.run {
            thirdFragment = HistoryFragment.getInstance(bundle)
        }
    }

    fun reloadScreen() {

        if (isOnline()) {
            presenter.fetchWorkOrder(isOnline(), true)
        }
    }

    /**
     * The String event is ignored by this screen's own onEvent, which reacts only to ModelMyTasks.
     */
    override fun refreshMyTasks() {
        EventBus.getDefault().post("SUBTASK_DELETED")
    }

    private fun setTabTextColor(tvSelected: TextView, tvUnselectedFirst: TextView, tvUnselectedSecond: TextView) {
        tvSelected.setTextColor(ContextCompat.getColor(this, R.color.red))
        tvUnselectedFirst.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
        tvUnselectedSecond.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
    }

    override fun initTabs(tabFirstTitle: String, tabSecondTitle: String, tabThirdTitle: String) {
        tvFirstTab.text = tabFirstTitle
        tvSecondTab.text = tabSecondTitle
        tvThirdTab.text = tabThirdTitle

    }

    /**
     * While the timer is visible, the update-status button stays hidden and the start button
     * follows isShow. Otherwise a sub task never shows the start button, and the update-status
     * button also needs presenter.isShowUpdateStatusButton to be true. spaceSeparator follows
     * isShow in both cases.
     */
    fun showButton(isShow: Boolean) {
        spaceSeparator.visibility = isShow.visibleGone()
        when (timerGroup.visibility) {
            View.VISIBLE -> {
                showStartWorkButton(isShow)
                showUpdateStatusButton(false)
            }
            else -> {
                if (presenter.isWorkOrderIsSubTask()) {
                    showStartWorkButton(false)
                } else {
                    showStartWorkButton(isShow)
                }
                showUpdateStatusButton(presenter.isShowUpdateStatusButton() && isShow)
            }
        }
    }


    /**
     * The registration check is needed because onResume runs on every return to the screen and is
     * also called directly by callOnResumeForNotification, and EventBus throws when the same
     * subscriber registers twice. The labour time is fetched again on each resume.
     */
    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter.getCurrentLabourTime()
    }

    /**
     * Releases the presenter's work, the loader, the EventBus subscription and this screen's entry
     * in CustomActivityStack, which onCreate pushed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroyScreen()
        dismissProgressDialog()
        EventBus.getDefault().unregister(this)
        CustomActivityStack.pop()
    }


    /**
     * Receives events of every posted type. Only a ModelMyTasks carrying the single-work-order
     * sync message triggers a refresh.
     */
    @Subscribe
    fun onEvent(event: Any?) {
        when (event) {
            is ModelMyTasks -> {
                if(event.eventBusMessage !=null && event.eventBusMessage.equals("Single Work Order Sync Done")){
                    refreshAllTabs()
                }
            }
        }
    }

    /**
     * Only a TaskDetailsFragment is refreshed; the safe cast skips any other type held in the
     * field.
     */
    private fun refreshFirstTab() {
        (firstFragment as? TaskDetailsFragment)?.let {
            it.refresh()
        }
    }

    private fun refreshSecondTab() {
        // The second tab has nothing to refresh; only the work order level is read.
        presenter.isPropertyLevelWorkOrder()
    }

    fun refreshThirdTab() {
        (thirdFragment as? HistoryFragment)?.let {
            it.refresh()
        }
    }

    override fun hideSecondTab() {
        tvSecondTab.visibility = View.GONE
    }

    /**
     * Takes over the intent of a push notification, resumes the screen and stops the running work.
     * */
    fun callOnResumeForNotification(pushIntent: Intent) {
        // After the intent is replaced, getPushNotificationData in
        // openDashboardFromOverviewAfterPush reads the new push data.
        intent = pushIntent
        onResume()

        presenter.onStopWorkClick(isOnline())
    }

    override fun showInternetNotAvailableDialog() {
        val message = getString(R.string.internet_error_message)
        val dialog = CustomNativeAlertDialog(this@WorkOrderOverViewActivity, message = message)
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
                finish()
            }
        }
        dialog.showDialog()
    }

    /**
     * A null selection changes nothing. When a closing note is required, the status and assignee
     * go to ClosingNoteActivity and come back through onActivityResult. Otherwise the sub task
     * check runs at once, with no note.
     */
    override fun showAssignEmployeeList(modelProperty: ModelProperty, modelWorkOrderStatus: ModelWorkOrderStatus, isClosingNoteRequire: Boolean) {
        val fragmentAssignedTo = EFNewAssignToBottomSheet(null, modelProperty, true)
        fragmentAssignedTo.onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
            override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                if (modelAssignedToUser != null) {
                    if (isClosingNoteRequire) {
                        openClosingNoteScreen(modelWorkOrderStatus, modelAssignedToUser, maintenanceRequestId, isClosingNoteRequire)
                    } else {
                        checkForSubTasksBeforeUpdatingStatus(modelWorkOrderStatus, modelAssignedToUser)
                    }
                }
            }
        }
        fragmentAssignedTo.show(supportFragmentManager, "")
    }

    /**
     * A null status does nothing. Moving to a completed status while open sub tasks exist needs a
     * Yes in the confirmation dialog, and the return keeps the update from also running
     * unconfirmed. Every other case updates straight away.
     */
    override fun checkForSubTasksBeforeUpdatingStatus(modelStatus: ModelWorkOrderStatus?, modelAssignedToUser: ModelAssignedToUser?, closingNote: ModelWorkOrderNote?) {
        if (modelStatus != null) {
           if (modelStatus.isStatusCompleted) {
                if (presenter.isWorkOrderWithOpenSubTasks()) {
                    val dialog = CustomNativeAlertDialog(EFApplication.currentActivityContext, message = getString(R.string.want_to_close_work_order), positiveButtonTitle = getString(R.string.yes), negativeButtonTitle = getString(R.string.no))
                    dialog.positiveNegativeBtnListener = object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
                        override fun onPositiveButtonClick() {
                            dialog.dismissDialog()
                            presenter.updateStatusOn(isOnline(), modelStatus, modelAssignedToUser, closingNote)
                        }

                        override fun onNegativeButtonClick() {
                            dialog.dismissDialog()
                        }
                    }
                    dialog.showDialog()
                    return
                }
            }
            presenter.updateStatusOn(isOnline(), modelStatus, modelAssignedToUser, closingNote)
        }
    }

    override fun setRequestId(maintenancePriorityId: Int) {
        tvRequestId.text = maintenancePriorityId.toString()
    }

    /**
     * The label is set from the picked priority right after presenter.updateWorkOrderPriority
     * returns.
     */
    override fun onPriorityUpdateClick(propertyId: Int, selectedPriorityId: Int) {
        val dialogPriority = EFPriorityListBottomSheet(propertyId, selectedPriorityId,
                { modelWorkOrderPriority: ModelWorkOrderPriority ->
                    presenter.updateWorkOrderPriority(modelWorkOrderPriority, isOnline())
                    setPriority(modelWorkOrderPriority.priorityName, modelWorkOrderPriority.priorityTypeId, modelWorkOrderPriority.companyPriorityId)
                })
        dialogPriority.show(supportFragmentManager, "Update Priority")
    }

    /**
     * Request code 1 matches the one used by openClosingNoteScreen. Whether the update goes on
     * depends only on the data being present and carrying an objStatus extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            val modelWorkOrderNote: ModelWorkOrderNote? = data.getParcelableExtra("workOrderClosingNote")
            val modelAssignedToUser: ModelAssignedToUser? = data.getParcelableExtra("objAssignedUser")
            val modelWorkOrderStatus: ModelWorkOrderStatus? = data.getParcelableExtra("objStatus")
            modelWorkOrderStatus?.let {
                checkForSubTasksBeforeUpdatingStatus(it, modelAssignedToUser, modelWorkOrderNote)
            }
        }
    }

    /**
     * The extras carry the status, the assignee and the mandatory flag through
     * ClosingNoteActivity. onActivityResult reads them back under workOrderClosingNote,
     * objAssignedUser and objStatus.
     */
    override fun openClosingNoteScreen(modelStatus: ModelWorkOrderStatus, modelAssignedToUser: ModelAssignedToUser?, maintenanceRequestId: Int, isNoteMandatory: Boolean) {
        val closingNoteScreenIntent = Intent(this@WorkOrderOverViewActivity, ClosingNoteActivity::class.java)
        closingNoteScreenIntent.putExtra("maintenanceRequestId", maintenanceRequestId)
        closingNoteScreenIntent.putExtra("objStatus", modelStatus)
        closingNoteScreenIntent.putExtra("objAssignedUser", modelAssignedToUser)
        closingNoteScreenIntent.putExtra("isNoteMandatory", isNoteMandatory)
        startActivityForResult(closingNoteScreenIntent, 1)
    }

    override fun showHazardNoteLayout(isShow: Boolean) {
        layoutHazardNote.visibility = isShow.visibleGone()
    }

    override fun showHazardDialog(message: String) {
        val alertInformationDialog = AlertInformationDialog(this, message)
        alertInformationDialog.show()
    }

    override fun changeStartWorkButtonText(isStart: Boolean) {
        btnStartWork.text = if (isStart) {
            resources.getString(R.string.start_work)
        } else {
            resources.getString(R.string.stop_work)
        }
    }

    override fun isOnline(): Boolean {
        return this.checkInternetConnection()
    }

    /**
     * AnalyticsUtils returns a pair: its first part supplies the category and its second the event
     * name. The work order id is attached as a parameter.
     */
    fun logViewEvent(isWorkOrder: Boolean, subTaskId: Boolean, workOrderReadOnlyMode: Boolean) {
        val eventDetails = AnalyticsUtils.getOverviewEventDetails(isWorkOrder, subTaskId, workOrderReadOnlyMode)
        val eventParams = AnalyticsUtils.logWorkOrderEventParams(eventDetails.first.category, EFEventActions.Item_Viewed.action, maintenanceRequestId)
        AnalyticsUtils.addAnalyticsEvent(eventDetails.second.event, eventParams)

    }


    /**
     * Observer notified through [notifyAttachmentObservers]; only the most recently registered one is kept.
     * */
    interface AttachmentUpdatedObserver {
        fun onUpdate()
    }

    /**
     * Companion state is shared by every instance of this screen, including sub task screens
     * stacked on top of one another.
     */
    companion object {
        private var attachmentUpdatedObserver: AttachmentUpdatedObserver? = null
        /**
         * Registering replaces any earlier observer. unRegister clears the field no matter which
         * observer holds it.
         */
        fun registerAttachmentUpdatedObserver(attachmentUpdatedObserver: AttachmentUpdatedObserver) {
            WorkOrderOverViewActivity.attachmentUpdatedObserver = attachmentUpdatedObserver
        }

        fun unRegisterAttachmentUpdatedObserver() {
            attachmentUpdatedObserver = null
        }

        fun notifyAttachmentObservers() {
            attachmentUpdatedObserver?.let {
                it.onUpdate()
            }
        }

        /**
         * Set in each onCreate from the intent, so the most recently created screen decides the
         * value every instance reads.
         */
        var sortingOption: Int = 0
        const val FIRST_FRAGMENT = "FIRST_FRAGMENT"
        const val SECOND_FRAGMENT = "SECOND_FRAGMENT"
        const val THIRD_FRAGMENT = "THIRD_FRAGMENT"
    }
}
