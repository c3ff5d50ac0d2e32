package com.eldevo.facilities.screens.notification

import android.content.Intent
import android.os.Bundle

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.getPushNotificationData

/**
 * Class is used for
 * 1. handle screen redirection logic
 * 2. Show alert for unSynced property
 */

class PushNotificationRedirectionActivity : BaseActivity() {

    private lateinit var presenter: PushNotificationRedirectionContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redirection)
        presenter = PushNotificationRedirectionPresenter(PushNotificationRedirectionRepository())
        // A missing extra reads as false, so the screen then shows the redirect prompt rather than
        // the unsynced-property alert.
        showNativeAlert(intent.getBooleanExtra("isForUnSyncProperty", false))
    }

    /**
     * Method is used to show different alert according to condition
     * isUnSyncedProperty is used denotes that notification received for unSynced property
     *
     * If current activity is PropertySelection activity and initial sync is running,
     * then start initial sync for unSynced property and close this screen without any alert
     *
     * else start initial sync for unSynced property and show native alert telling
     * unSynced property data is getting synced
     *
     * if notification is not for unSynced property then ask the user and, on confirmation,
     * redirect to specific screen if screen is running currently else redirect to dashboard
     */

    private fun showNativeAlert(isUnSyncedProperty: Boolean) {

        if (isUnSyncedProperty) {

            // An unfinished differential load is cleared out only when background sync is not
            // running. The initial sync started below then runs without it.
            if (SinglePropertyLoadApi.isDifferentialSyncLoadingInProgress()
                && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING
            ) {
                SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties() //clear out everything immediately
            }

            //when notification is received for unSynced property and if propertySelection Screen is current then check condition
            // if initial sync running then start initial sync for get data and close without show any alert
            if (EFApplication.currentActivityContext is PropertySelectionActivity && SinglePropertyLoadApi.isInitialSyncLoadingInProgress()) {
                // With no notification detail the presenter does nothing, but the screen still
                // closes.
                presenter.startInitialSyncForUnSyncedProperty(intent.getPushNotificationData()?.notificationDetail)
                finish()
            } else {
                //when any other screen is running or initial sync not running for property selection activity then show alert
                val customNativeAlertDialog = CustomNativeAlertDialog(
                    this,
                    message = getString(R.string.push_notification_unsynced_alert_message),
                    neutralButtonTitle = getString(R.string.done)
                )

                //start initial sync for unSynced property
                presenter.startInitialSyncForUnSyncedProperty(intent.getPushNotificationData()?.notificationDetail)

                // Sync is already started before the dialog shows. The only way out here is Done,
                // which closes the dialog and this screen.
                customNativeAlertDialog.neutralBtnListener = object :
                    CustomNativeAlertDialog.NeutralButtonClickListener {
                    override fun onNeutralButtonClick() {
                        customNativeAlertDialog.dismissDialog()
                        finish()
                    }
                }

                customNativeAlertDialog.showDialog()
            }
        } else {
            //show alert when notification is received for any specific screen
            val customNativeAlertDialog =
                CustomNativeAlertDialog(this, message = resources.getString(R.string.push_alert_dialog))

            customNativeAlertDialog.positiveNegativeBtnListener = object :
                CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
                // The dialog is dismissed before redirecting, and this screen finishes right after
                // it. Zero transition values suppress the closing animation.
                override fun onPositiveButtonClick() {
                    customNativeAlertDialog.dismissDialog()
                    //check screen data stack, if requested screen loaded or not
                    onPushScreenRedirection(intent)
                    finish()
                    overridePendingTransition(0, 0)
                }

                override fun onNegativeButtonClick() {
                    customNativeAlertDialog.dismissDialog()
                    finish()
                    overridePendingTransition(0, 0)
                }
            }

            customNativeAlertDialog.showDialog()
        }
    }



    /**
     * Method is used for checking screen data and loads it specific screen
     * If timer running and screens are loaded then finish all screens, except WorkOrderOverViewActivity
     * with running timer, which handles the notification in its callOnResumeForNotification method
     * otherwise redirect to dashboard with the notification data
     */

    fun onPushScreenRedirection(dataIntent: Intent) {
        // Both a running timer and a non-empty stack are needed to keep existing screens. Every
        // other case falls through to the dashboard launch.
        if (presenter.isTimerRunning()) { //when timer running
            if (!presenter.isActivityStackEmpty()) {  // when activity stack is not empty
                val screenStack = CustomActivityStack.getActivityStack()
                var isNotificationHandled = false
                //loop through the screen stack, pass the notification to the screen with running timer
                // and finish every other screen
                screenStack.forEach { screenData ->
                    if (screenData is WorkOrderOverViewActivity) {
                        // Only an overview screen whose own timer is running stays open and gets
                        // the intent. Every other screen, including overview screens without a
                        // running timer, is finished.
                        if (screenData.presenter.isTimerRunning()) {
                            screenData.callOnResumeForNotification(dataIntent)
                            isNotificationHandled = true
                        }else{
                            screenData.finish()
                            screenData.overridePendingTransition(0, 0)
                        }
                    }else{
                        screenData.finish()
                        screenData.overridePendingTransition(0, 0)
                    }

                }
                // The return skips the dashboard launch, so the running-timer screen stays in
                // front.
                if (isNotificationHandled) return
            }
        }
        //when timer is not running or no screen is loaded
        val intent = Intent(this, DashboardActivity::class.java)
        // The parsed notification data may be null; it is passed under this key unchanged.
        intent.putExtra(
            "PushNotificationMessage",
            dataIntent.getPushNotificationData()
        )
        startActivity(intent)
    }

}
