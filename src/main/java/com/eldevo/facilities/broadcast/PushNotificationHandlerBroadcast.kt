/*
 * Receives a broadcast carrying push notification data, cancels the shown notification and picks
 * which screen to open. In onReceive, a when block first checks whether the notification's
 * property is among the ones stored as selected in Prefs, then whether the app is killed, and then
 * which activity EFApplication currently reports as in front. For a property not yet selected, the
 * property, maintenance request and inspection ids are first stored in Prefs under fixed keys, and
 * some branches later clear them to 0. Every launch goes through one of two helpers:
 * startApplicationFrom passes the whole message to a chosen activity, while
 * startApplicationIfNotLaunchedOrJustTakeItInForeground starts SplashActivity as a plain launcher
 * start with no message.
 */
package com.eldevo.facilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.notificationmessage.ModelNotificationMessage
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.notification.PushNotificationRedirectionActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.getApplicationState
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getPushNotificationData
import com.pixplicity.easyprefs.library.Prefs

/**
 * Handles a push notification intent and redirects the app to the matching screen.
 */
class PushNotificationHandlerBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent makes the receiver do nothing at all.
        if (intent != null && context != null) {
            val pushNotificationData = intent.getPushNotificationData()
            if (pushNotificationData != null) {
                context.cancelNotification(intent.getPushNotificationData()?.notificationId ?: 0)
                // If Setting Screen Closed then app will not redirect from where you have clicked on
                // notification.
                if (Prefs.getBoolean("SettingScreenClosed", false)) {
                    // With this flag set, the notification is still cancelled above, but no screen
                    // is opened.
                    return
                }
                when {
                    // Property is not among the ones already selected by the user
                    !hasPropertyAlreadySelectedByUser(pushNotificationData.notificationDetail?.propertyId) -> {
                        // A missing propertyId is looked up as 0.
                        if (PropertyDao.fetchPropertyFor(
                                propertyId = pushNotificationData.notificationDetail?.propertyId
                                    ?: 0
                            ) == null
                        ) {
                            // Scenario if you don't have this property in your account.
                            startApplicationIfNotLaunchedOrJustTakeItInForeground(context)
                        } else {
                            // Each id is written only when it is non-null, so a null field leaves
                            // any earlier value under that key unchanged.
                            pushNotificationData.notificationDetail?.propertyId?.let {
                                Prefs.putInt(
                                    "PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION", it
                                )
                            }

                            pushNotificationData.notificationDetail?.maintenanceRequestId?.let {
                                Prefs.putInt("MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION", it)
                            }
                            pushNotificationData.notificationDetail?.inspectionId?.let {
                                Prefs.putInt("INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION", it)
                            }
                            if (isApplicationIsKilledState(context)) {
                                // This manage app will redirect from splash screen.
                                startApplicationFrom(context, pushNotificationData, SplashActivity::class.java)
                            } else if (EFApplication.currentActivityContext is PropertySelectionActivity) {
                                // Returns without launching when there is no usable property id,
                                // or when the maintenance request and inspection ids are both 0.
                                // Two null ids do not return here, because null == 0 is false. For
                                // example, propertyId 5 with maintenanceRequestId 0 and
                                // inspectionId 0 returns, but propertyId 5 with both ids null goes
                                // on.
                                if (pushNotificationData.notificationDetail?.propertyId == null
                                    || pushNotificationData.notificationDetail?.propertyId == 0
                                    || (pushNotificationData.notificationDetail?.maintenanceRequestId == 0
                                            && pushNotificationData.notificationDetail?.inspectionId == 0)
                                ) {
                                    return
                                }
                                // If an initial sync is already in progress, redirect through the redirection screen
                                if (SinglePropertyLoadApi.isInitialSyncLoadingInProgress()) {
                                    // isForUnSyncProperty is true only on the two launches inside
                                    // this not-yet-selected branch.
                                    startApplicationFrom(
                                        context,
                                        pushNotificationData,
                                        PushNotificationRedirectionActivity::class.java, isForUnSyncProperty = true
                                    )
                                } else {
                                    // Scenario Push notification received on list of Properties screen
                                    startApplicationIfNotLaunchedOrJustTakeItInForeground(context)
                                    (EFApplication.currentActivityContext as PropertySelectionActivity).refreshProperties(
                                        pushNotificationData.notificationDetail!!.propertyId
                                    )
                                }
                            } else if (EFApplication.currentActivityContext is TutorialActivity) {
                                // The tutorial branch clears all three ids stored just above, so
                                // none of them survives into the launch that follows.
                                Prefs.putInt("PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)
                                Prefs.putInt("MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)
                                Prefs.putInt("INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0)
                                // if app is not killed state then take app to already launched or show launched screen
                                startApplicationIfNotLaunchedOrJustTakeItInForeground(context)
                            } else {
                                startApplicationFrom(
                                    context,
                                    pushNotificationData,
                                    PushNotificationRedirectionActivity::class.java,
                                    isForUnSyncProperty = true
                                )
                            }
                        }
                    }

                    // From here on the property is already selected, and the same killed-state
                    // check routes through SplashActivity.
                    isApplicationIsKilledState(context) -> {
                        startApplicationFrom(context, pushNotificationData, SplashActivity::class.java)
                    }

                    // Redirecting application from dashboard screen...
                    EFApplication.currentActivityContext is DashboardActivity -> {
                        startApplicationFrom(context, pushNotificationData, DashboardActivity::class.java)
                    }

                    // When parsing is not marked complete and a single property is assigned, the
                    // app is only brought forward and the message is not passed on.
                    !Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false) && Prefs.getBoolean(
                        "isSinglePropertyAssigned", false
                    ) -> {
                        startApplicationIfNotLaunchedOrJustTakeItInForeground(context)
                    }

                    else -> {
                        startApplicationFrom(
                            context,
                            pushNotificationData,
                            PushNotificationRedirectionActivity::class.java
                        )
                    }
                }
            } else {
                // A broadcast with no notification data still brings the app forward.
                startApplicationIfNotLaunchedOrJustTakeItInForeground(context)
            }
        }
    }

    private fun hasPropertyAlreadySelectedByUser(propertyId: Int?): Boolean {
        // A null id is checked as 0, so the result depends on whether 0 is in the stored list.
        return getCurrentPropertiesFromPrefs().contains(propertyId ?: 0)
    }

    private fun startApplicationFrom(
        broadCastContext: Context,
        modelNotificationMessage: ModelNotificationMessage,
        target: Class<*>, isForUnSyncProperty: Boolean = false
    ) {

        // The message travels as an extra named "PushNotificationMessage", and isForUnSyncProperty
        // defaults to false.
        val push = Intent(broadCastContext, target)
        push.putExtra("PushNotificationMessage", modelNotificationMessage)
        // NEW_TASK is needed because the receiver's context is not an activity.
        push.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Only SplashActivity gets MAIN/LAUNCHER, which makes its intent match a launcher start.
        // Other targets are started as plain explicit intents.
        if (target == SplashActivity::class.java) {
            push.action = Intent.ACTION_MAIN
            push.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        push.putExtra("isForUnSyncProperty", isForUnSyncProperty)

        broadCastContext.startActivity(push)
    }

    /**
     * Take Application From background to foreground
     */
    private fun startApplicationIfNotLaunchedOrJustTakeItInForeground(broadCastContext: Context) {
        // This is the same launcher-style intent as the SplashActivity case above, but it carries
        // no message and no isForUnSyncProperty extra.
        val push = Intent(broadCastContext, SplashActivity::class.java)
        push.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        push.action = Intent.ACTION_MAIN
        push.addCategory(Intent.CATEGORY_LAUNCHER)
        broadCastContext.startActivity(push)
    }

    private fun isApplicationIsKilledState(context: Context?): Boolean {
        // This is false when the context is null, so a null context is treated as not killed.
        return context?.getApplicationState() == EFConstants.AppStatus.KILLED
    }
}
