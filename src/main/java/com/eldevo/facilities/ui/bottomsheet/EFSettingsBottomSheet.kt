/*
 * Shows the logged-in user's name, initials and email in a bottom sheet, with entries for
 * feedback, creating a work order, app details, a further settings sheet and a manual device sync.
 * The sheet is a PropertySyncObserver from onCreateView to onDestroyView, so SinglePropertyLoadApi
 * callbacks drive the progress bar and messages only while the view exists. It is also registered
 * with EventBus from onStart to onDestroy, to react to String and ModelEventMessage events. A
 * manual sync clears calls and tables, re-flags the selected properties, inserts five NOT_STARTED
 * sync rows per property and opens the loading screen; progress is completed rows over five times
 * the current property count.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.dialogs.AppDetailsDialog
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.extensions.isEverythingCompleted
import com.eldevo.facilities.extensions.setOpacity
import com.eldevo.facilities.models.ModelEventMessage
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelPropertySync
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.feedback.NewFeedbackActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EFSettingsBottomSheet : BottomSheetDialogFragment(), PropertySyncObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before onCreateDialog builds the dialog, so the custom theme
        // takes effect.
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registered here and unregistered in onDestroyView, because the observer callbacks call
        // requireView, which works only while the view exists.
        SinglePropertyLoadApi.registerPropertySyncObserver(this)
        return inflater.inflate(R.layout.bottom_sheet_settings, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        // The sheet frame is looked up once the dialog is shown. Forcing the expanded state and
        // turning off hiding means it opens at full height and cannot be dragged into the hidden
        // state.
        setOnShowListener {
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isHideable = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back press and outside taps can still dismiss the sheet, even though the behavior is not
        // hideable.
        isCancelable = true
        hideCreateWorkOrderBasedOnPermission()

        // Manual sync is enabled only with an attached activity, a connection, no initial sync
        // loading and background work-order sync not RUNNING. This is checked once here;
        // allPropertySyncIsCompleted is what re-enables it later.
        disableManualSyncOnBackgroundParsing(activity != null && requireActivity().checkInternetConnection() && !SinglePropertyLoadApi.isInitialSyncLoadingInProgress() && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING)

        // Only connectivity is passed to setOpacity here; the click listeners below are attached
        // to the feedback entries either way.
        requireView().findViewById<Group>(R.id.groupSendFeedback).setOpacity(view, activity != null && requireActivity().checkInternetConnection())

        setUserNameAndInitials()

        // A ConstraintLayout Group does not take clicks itself, so the same listener is set on
        // every view it references. Tapping any one of them acts as the whole row.
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.groupSendFeedback).referencedIds.forEach { id ->
            view.findViewById<View>(id).setOnClickListener {
                dismiss()
                startActivity(Intent(activity, NewFeedbackActivity::class.java))
                activity?.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
            }
        }

        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.groupCreateWorkOrder).referencedIds.forEach { id ->
            view.findViewById<View>(id).setOnClickListener {
                dismiss()
                startActivity(Intent(activity, CreateWorkOrderActivity::class.java))
                activity?.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
            }
        }

        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.groupAbout).referencedIds.forEach { id ->
            view.findViewById<View>(id).setOnClickListener {
                // The dialog is built from the activity and shown before the sheet is dismissed;
                // activity!! throws if the fragment is no longer attached.
                AppDetailsDialog(activity!!).show()
                dismiss()
            }
        }

        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.groupSettings).referencedIds.forEach { id ->
            view.findViewById<View>(id).setOnClickListener {
                dismiss()

                AnalyticsUtils.addAnalyticsEvent(
                    EFEventName.Setting_Option_Selected.event,
                    AnalyticsUtils.logEventParams(
                        EFEventCategories.SETTINGS.category,
                        EFEventActions.Setting_Option.action
                    )
                )

                // The follow-up sheet goes on the activity's fragment manager, so it is not tied
                // to this sheet, which has just been dismissed.
                val fragment = EFSettingsBottomSheetPart()
                activity?.let { activity ->
                    activity.supportFragmentManager?.let {
                        fragment.show(it, "EFSettingsBottomSheetPart")
                    }
                }
            }
        }

        requireView().findViewById<EFTextView>(R.id.tvSyncDevice).setOnClickListener {
            // Both conditions are checked again at tap time, because connectivity or sync state
            // may have changed since the button state was set. A detached fragment with no context
            // just ignores the tap.
            if ((context ?: return@setOnClickListener).checkInternetConnection() && !SinglePropertyLoadApi.isInitialSyncLoadingInProgress()) {
                dismiss()

                // Stop running calls and clear the loaded properties
                SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
                // clear all table data before loading again
                EFDatabaseHelper.clearAllTableData(false)

                // The selection is read only after the running calls and table data have been
                // cleared. Both prefs flags are reset before the reload starts.
                val properties = PropertyDao.fetchCurrentSelectedProperties(true)
                Prefs.putBoolean("CurrentPropertyHavingInspectionPermission", false)
                Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)

                // updating the property in the database so all current properties will be non current and later it will be updated
                PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(), false)

                // Update the property in the database and prefs
                val currentSelectedProperties = properties.map { it.propertyId }.toIntArray()
                // This comes after the previous prefs set has been marked non-current, so the new
                // selection ends up current. For example, prefs [3,7] and selection [7,9] give 3
                // false, 7 and 9 true, and prefs [7,9].
                PropertyDao.updateCurrentPropertyInDatabase(currentSelectedProperties, true)
                currentSelectedProperties.setCurrentPropertiesInPrefs()

                // creating the local row in the database base for checking if all the apis are completed
                createPropertySyncRowsInDatabase(properties)

                // Open the property loading screen and cancel the pending notification
                activity?.let { activity ->
                    startActivity(PropertyLoadingActivity.getPropertyLoadingActivityIntent(activity, properties))
                    // The loading screen starts and the notification is cancelled only if an
                    // activity is attached; the reset steps above have already run either way.
                    activity.cancelNotification(104)
                }
            } else {
                // Reached when offline or while an initial sync is loading.
                showNativeAlert(getString(R.string.internet_error_message))
            }
        }

        // The full-area ignoreView acts as a tap-outside target that closes the sheet.
        requireView().findViewById<View>(R.id.ignoreView).setOnClickListener { dismiss() }


        // Counts as in progress if an initial sync is loading or any initially unsynced property
        // is not completed. In that case the title, progress bar and live counts are shown;
        // otherwise only the final pass/fail summary is shown.
        if(SinglePropertyLoadApi.isInitialSyncLoadingInProgress() || !PropertyDao.fetchAllInitialUnSyncedProperties().isEverythingCompleted()) {
            setSyncTitle(getString(R.string.app_reset_in_progress))
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findOutCountAndSetTheProgressBar()
        }else{
            setPassFailMessage()
        }
    }

    /**
     * A permission value of exactly 1 makes the work-order group visible. Inside it, every entry
     * except ignoreView7 is dimmed to 0.1 alpha and disabled when no current selected property has
     * DIFFERENTIAL sync type. Any other value hides the group.
     */
    private fun hideCreateWorkOrderBasedOnPermission() {

        val hasCreateWorkOrderPermission = UserPermissionDao.fetchPermissionValueByNameForUser("create_work_orders_new", getLoggedInUserId())

        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.groupCreateWorkOrder).apply {
            visibility = if (hasCreateWorkOrderPermission == 1) {
                activity?.let {
                    referencedIds.forEach { id ->
                        if(id != (R.id.ignoreView7)) {
                            val isPropertiesAvailable = !PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(SyncType.DIFFERENTIAL).isEmpty()
                            view?.findViewById<View>(id)?.alpha = if (isPropertiesAvailable) 1f else 0.1f
                            view?.findViewById<View>(id)?.isEnabled = isPropertiesAvailable
                            view?.findViewById<View>(id)?.isClickable = isPropertiesAvailable
                        }
                    }
                }
                // The activity?.let block only adjusts the children; the group's visibility comes
                // from this if expression.
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * For each property, five rows are written, one per tracked API. Two properties give ten rows,
     * which matches the totalRequests formula in findOutCountAndSetTheProgressBar.
     */
    private fun createPropertySyncRowsInDatabase(properties: List<ModelProperty>) {
        properties.forEach { property ->
            propertySyncRow(ApiName.PICK_LIST, property)
            propertySyncRow(ApiName.RESIDENTS_AND_UNITS, property)
            propertySyncRow(ApiName.WORK_ORDERS, property)
            propertySyncRow(ApiName.INSPECTIONS, property)
            propertySyncRow(ApiName.GET_MY_TASKS, property)
        }
    }

    /**
     * Both the API status and the parsing status start as NOT_STARTED, so a row counts as
     * completed only after the sync updates it.
     */
    private fun propertySyncRow(apiName: ApiName, modelProperty: ModelProperty) {
        val propertySync = ModelPropertySync().apply {
            this.apiName = apiName
            this.apiStatus = ApiStatus.NOT_STARTED
            this.parsingStatus = ParsingStatus.NOT_STARTED
            this.modelProperty = modelProperty
        }
        PropertySyncDao.insertPropertySyncData(propertySync)
    }



    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects with an exception. Registration lasts until onDestroy, so events also arrive
        // while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun setSyncMessege(message: String) {
        requireView().findViewById<EFTextView>(R.id.tvLastSyncBody).text = message
    }

    private fun setUserNameAndInitials() {
        val user = UserDao.fetchLoggedInUser()
        activity?.let {
            // The initials are the first character of the first name and of the last name,
            // uppercased, joined by the concatenate_without_space format string.
            requireView().findViewById<EFTextView>(R.id.tvAssignedToInitials).text = it.getString(R.string.concatenate_without_space, user?.firstName?.get(0)?.uppercaseChar(), user?.lastName?.get(0)?.uppercaseChar())
        }
        requireView().findViewById<EFTextView>(R.id.tvUserFullName).text = "${user?.firstName} ${user?.lastName}"
        requireView().findViewById<EFTextView>(R.id.tvEmailAddress).text = user?.email
    }

    /**
     * When enabled, the sync button is clickable at full opacity; when disabled, it is not
     * clickable and drawn at 0.4 alpha.
     */
    private fun disableManualSyncOnBackgroundParsing(isEnable: Boolean) {
        requireView().findViewById<EFTextView>(R.id.tvSyncDevice).isEnabled = isEnable
        requireView().findViewById<EFTextView>(R.id.tvSyncDevice).isClickable = isEnable
        requireView().findViewById<EFTextView>(R.id.tvSyncDevice).alpha = if (isEnable) {
            1f
        }else{
            0.4f
        }
    }

    /**
     * The parameter type is Any?, so this subscriber receives every posted event type. Only the
     * two String values and the two ModelEventMessage titles below lead to any action.
     */
    @Subscribe
    fun onEvent(event: Any?) {
        when (event) {
            is String -> {
                if (event.isNotEmpty()) {
                    // On success, DashboardActivity is restarted in a cleared task, then the
                    // host's progress dialog is dismissed. This and the other branches require the
                    // host activity to be DashboardActivity.
                    if (event == "CloseProgressBarWithSuccess") {
                        startActivity(Intent(context, DashboardActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        })
                        (activity as DashboardActivity).circularProgressDialog.dismiss()
                    } else if (event == "CloseProgressBar") (activity as DashboardActivity).circularProgressDialog.dismiss()
                }
            }

            is ModelEventMessage -> {
                // Either title dismisses the progress dialog and shows the same authorization
                // message.
                if (event.eventTitle == "user_does_not_have_permission_to_properties" || event.eventTitle == "You are not authorized to perform this action.") {
                    (activity as DashboardActivity).circularProgressDialog.dismiss()
                    showNativeAlert("You are not authorized to perform this action.")
                }
            }
        }
    }

    /**
     * For example, 2 current properties give a total of 10; with 7 completed rows, 7 / 10 * 100 =
     * 70. The float percent is rounded to the nearest int for the ProgressBar.
     */
    private fun calculateProgress(totalRequests: Float, completedRequests: Float): Int {
        val requestPercent = completedRequests / totalRequests * 100
        return requestPercent.roundToInt()
    }

    private fun showNativeAlert(message: String) {
        // The alert is built on EFApplication.currentActivityContext, not on this fragment's
        // context; only the OK title is read through the fragment.
        val nativeAlert =
            CustomNativeAlertDialog(
                context = EFApplication.currentActivityContext,
                message = message,
                neutralButtonTitle = getString(R.string.ok)
            )
        nativeAlert.setNeutralBtnListener(object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                nativeAlert.dismissDialog()
            }
        })
        nativeAlert.showDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops observer callbacks, which call requireView, after the view is
        // destroyed.
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
    }

    /**
     * Once every property has synced, the progress bar is hidden and the final pass/fail text and
     * completed title are shown. The sync button is restored to enabled, clickable, full alpha and
     * blue, overriding the state set in onViewCreated.
     */
    override fun allPropertySyncIsCompleted() {
        super.allPropertySyncIsCompleted()
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        setPassFailMessage()
        setSyncTitle(getString(R.string.app_reset_completed))
        activity?.let {
            requireView().findViewById<EFTextView>(R.id.tvSyncDevice).setTextColor(ContextCompat.getColor(it, R.color.dodger_blue))
            requireView().findViewById<EFTextView>(R.id.tvSyncDevice).isEnabled = true
            requireView().findViewById<EFTextView>(R.id.tvSyncDevice).isClickable = true
            requireView().findViewById<EFTextView>(R.id.tvSyncDevice).alpha = 1f
        }
    }

    /**
     * Runs after each API's parsing finishes, so the bar and count advance step by step.
     */
    override fun onEachApiParsingCompleted() {
        super.onEachApiParsingCompleted()
        findOutCountAndSetTheProgressBar()
    }

    private fun setPassFailMessage(){
        val (totalPassedProperties, totalFailedProperties) = PropertySyncDao.fetchAllPassFailProperties()
        // With no failures, only the success plural is shown. Otherwise the failure count goes on
        // a second line; for example, 3 passed and 1 failed gives both plural strings joined by a
        // newline.
        if (totalFailedProperties == 0) {
            setSyncMessege(resources.getQuantityString(R.plurals.properties_synced_successfully, totalPassedProperties, totalPassedProperties))
        } else {
            setSyncMessege(resources.getQuantityString(R.plurals.properties_synced_successfully, totalPassedProperties, totalPassedProperties)+ " \n " + resources.getQuantityString(R.plurals.properties_failed, totalFailedProperties, totalFailedProperties))
        }
    }

    private fun setSyncTitle(syncTitle: String) {
        requireView().findViewById<EFTextView>(R.id.tvLastSyncTitle).text = syncTitle
    }

    /**
     * Sets the bar from completed sync rows and the message from the number of fully synced
     * properties. The two counts can differ while some of a property's five APIs are still
     * pending.
     */
    private fun findOutCountAndSetTheProgressBar(){
        // five sync APIs are tracked per property
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = calculateProgress(
            totalRequests = (getCurrentPropertiesFromPrefs().size * 5).toFloat(),
            completedRequests = PropertySyncDao.totalCompletedPropertiesApiCount().toFloat()
        )

        val totalCompletedProperties = PropertySyncDao.getSyncCompletedPropertyCount()
        setSyncMessege(resources.getQuantityString(R.plurals.propeties_synced, totalCompletedProperties, totalCompletedProperties))
    }
}
