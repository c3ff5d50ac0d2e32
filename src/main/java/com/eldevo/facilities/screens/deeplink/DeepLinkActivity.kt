/*
 * Receives an incoming link and has DeepLinkPresenterImpl parse it. It then either hands the link
 * to PushNotificationHandlerBroadcast or opens SplashActivity, and it finishes itself in every
 * case. A link is broadcast only when it carries all its values and the user is logged in to the
 * same subdomain. For a logged-out user, the property and maintenance request ids are saved to
 * Prefs before the app is started.
 */
package com.eldevo.facilities.screens.deeplink

import android.content.Intent
import android.os.Bundle
import com.eldevo.facilities.broadcast.PushNotificationHandlerBroadcast
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.pixplicity.easyprefs.library.Prefs

class DeepLinkActivity : BaseActivity() {

    /**
     * ****************************************************************************************************************************
     *                          PRIVATE FIELDS
     * ****************************************************************************************************************************
     */

    private lateinit var presenter: DeepLinkContract.Presenter

    /**
     * ****************************************************************************************************************************
     *                          OVERRIDE METHODS
     * ****************************************************************************************************************************
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null intent or data leaves this null; the presenter then parses the text "null", finds
        // no values and reports the link as not configured.
        val data = intent?.data
        presenter = DeepLinkPresenterImpl(data, DeepLinkReposityImpl())

        if (presenter.isDeepLinkUrlConfiguredProperly()) {
            if (presenter.isUsedLoggedIn && presenter.isCompanyIsSameForLoggedInUserAndUrl()) {
                val intent = Intent(this, PushNotificationHandlerBroadcast::class.java)
                // presenter.data builds a fresh ModelNotificationMessage that holds only the
                // property and maintenance request ids.
                intent.putExtra("PushNotificationMessage", presenter.data)
                sendBroadcast(intent)
                finish()
                return
            }
            // A logged-in user on a different subdomain skips both this block and the broadcast,
            // so the splash opens without the ids being saved.
            if (!presenter.isUsedLoggedIn) {
                val detail = presenter.data.notificationDetail
                detail?.let { Prefs.putInt("PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION", detail.propertyId) }
                detail?.let { Prefs.putInt("MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION", detail.maintenanceRequestId) }
            }
            startApplicationIfNotLaunchedOrJustTakeItInForeground()
        }else{
            startApplicationIfNotLaunchedOrJustTakeItInForeground()
        }

        finish()
    }

    private fun startApplicationIfNotLaunchedOrJustTakeItInForeground() {
        val intent = Intent(
                this,
                SplashActivity::class.java
        )
        // Sends the launcher's own main action and category with FLAG_ACTIVITY_NEW_TASK, as a tap
        // on the app icon would.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        startActivity(intent)
    }
}
