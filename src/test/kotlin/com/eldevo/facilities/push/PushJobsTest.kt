package com.eldevo.facilities.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.deeplink.DeepLinkActivity
import com.eldevo.facilities.screens.notification.PushNotificationRedirectionActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.services.PushNotificationService
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** J104-J109: pushes (the test plays FCM) and web links (the test plays the browser), against the stand-in. */
@RunWith(AppTestRunner::class)
class PushJobsTest {
    private lateinit var server: StubServer
    private lateinit var dashboard: ActivityController<DashboardActivity>
    private val service by lazy { Robolectric.setupService(PushNotificationService::class.java) }
    private val notifications get() = shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        server = StubServer.start()
        AppHost.bootDevice()
        service.onNewToken("fcm-token-7f3a")
        loginAndDownload(server)
        dashboard = startDashboard()
    }

    @After
    fun tearDown() = server.stop()

    private fun push(propertyId: Int, workOrderId: Int, category: String = "NEW_WORK_ORDER"): Notification {
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("title" to "Work order", "body" to "Assigned to you",
            "category" to category, "notificationDetails" to """{"propertyId":$propertyId,"maintenanceRequestId":$workOrderId}""")).build())
        return notifications.allNotifications.last { it.channelId == EFApplication.pushNotificationChannel.id }
    }

    /** Taps the notification: its broadcast reaches the app's receiver, which starts a screen. */
    private fun tap(notification: Notification): Intent {
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(AppHost.app).nextStartedActivity
    }

    private fun description(overview: WorkOrderOverViewActivity) = overview.findViewById<TextView>(R.id.tvDescription)?.text?.toString()

    /** The dashboard takes the push (singleTop) and opens the work order's overview, refreshed from the server. */
    private fun overviewFromDashboard(started: Intent): WorkOrderOverViewActivity {
        assertEquals(DashboardActivity::class.java.name, started.component?.className)
        dashboard.newIntent(started)
        val overview = AppHost.followNext() as WorkOrderOverViewActivity
        waitFor("the server's description") { description(overview) == "Faucet drips, washer on order" }
        return overview
    }

    private fun changeOnServer() = server.store.workOrder(1000001)!!.run {
        addProperty("problemDescription", "Faucet drips, washer on order"); server.store.touch(this)
    }

    /** J104, J106: a push about a work order shows on the push channel; tapped, it opens that work order's overview with the server's data. */
    @Test
    fun tappedPushOpensTheWorkOrder() {
        val notification = push(1001, 1000001)
        assertEquals(EFApplication.pushNotificationChannel.id, notification.channelId)
        assertEquals("Work order", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.mipmap.app_ic, notification.smallIcon.resId)
        assertEquals(AppHost.app.getString(R.string.view), notification.actions.single().title)
        changeOnServer()
        val overview = overviewFromDashboard(tap(notification))
        assertEquals(1000001, overview.intent.getIntExtra("maintenanceRequestId", 0))
        assertTrue(notifications.allNotifications.none { it.channelId == EFApplication.pushNotificationChannel.id })
    }

    /** J105: the token FCM hands over is kept and sent with the notification settings at login. */
    @Test
    fun fcmTokenReachesTheServer() {
        assertEquals("fcm-token-7f3a", Prefs.getString("deviceToken", ""))
        waitFor("notification settings") { server.store.deviceRegistrations.isNotEmpty() }
        assertEquals("fcm-token-7f3a", server.store.deviceRegistrations.single().get("deviceToken").asString)
    }

    /** J107: away from the dashboard the app asks first; yes goes through the dashboard to the overview. */
    @Test
    fun pushElsewhereAsksThenOpensTheWorkOrder() {
        AppHost.launch(WorkOrderOverViewActivity::class.java,
            Intent(AppHost.app, WorkOrderOverViewActivity::class.java).putExtra("maintenanceRequestId", 1000002))
        shadowOf(AppHost.app).clearNextStartedActivities()
        changeOnServer()
        val started = tap(push(1001, 1000001))
        assertEquals(PushNotificationRedirectionActivity::class.java.name, started.component?.className)
        AppHost.launch(PushNotificationRedirectionActivity::class.java, started)
        assertEquals(AppHost.app.getString(R.string.push_alert_dialog), AppHost.alertMessage())
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnYes).let(AppHost::tap)
        shadowOf(Looper.getMainLooper()).idle()
        overviewFromDashboard(shadowOf(AppHost.app).nextStartedActivity)
    }

    /** J107: a push for a property the user has not selected loads that property, with the code's alert. */
    @Test
    fun pushForUnselectedPropertySyncsIt() {
        PropertyDao.updateCurrentPropertyInDatabase(intArrayOf(1002), false)
        intArrayOf(1001).setCurrentPropertiesInPrefs()
        val started = tap(push(1002, 1000006))
        assertEquals(PushNotificationRedirectionActivity::class.java.name, started.component?.className)
        AppHost.launch(PushNotificationRedirectionActivity::class.java, started)
        assertEquals(AppHost.app.getString(R.string.push_notification_unsynced_alert_message), AppHost.alertMessage())
        assertTrue(getCurrentPropertiesFromPrefs().contains(1002))
        waitFor("property 1002 loaded") { !SinglePropertyLoadApi.isLoadingInProgress() }
        assertTrue(server.store.requestsFor("getWorkOrders").last().params.toString().contains("1002"))
    }

    /** J108: a bulk-update push (no View action) refreshes its property from the server. */
    @Test
    fun bulkUpdatePushRefreshesItsProperty() {
        val notification = push(1001, 0, "BULK_UPDATED_WORK_ORDERS")
        assertTrue(notification.actions.isNullOrEmpty())
        changeOnServer()
        dashboard.newIntent(tap(notification))
        waitFor("the refreshed work order") { WorkOrderDao.fetchWorkOrderFor(1000001)?.problemDescription == "Faucet drips, washer on order" }
    }

    private fun openLink(): DeepLinkActivity {
        val link = Uri.parse("https://${server.subdomain}.portal-host.example/maintenance?maintenance_request[id]=1000001&maintenance_request[property_id]=1001")
        return AppHost.launch(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link).setClass(AppHost.app, DeepLinkActivity::class.java))
            .also { assertTrue(it.isFinishing); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** J109: a web link to a work order, opened while logged in on its company, opens that work order's overview. */
    @Test
    fun webLinkOpensTheWorkOrder() {
        changeOnServer()
        openLink()
        overviewFromDashboard(shadowOf(AppHost.app).nextStartedActivity)
    }

    /** J109 logged out: the app starts at the splash and keeps the link; the dashboard after login opens the work order. */
    @Test
    fun webLinkWaitsForLogin() {
        changeOnServer()
        Prefs.putBoolean("KEY_IS_USER_LOGGED_IN", false)
        openLink()
        assertEquals(SplashActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component?.className)
        assertEquals(1000001, Prefs.getInt("MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION", 0))
        Prefs.putBoolean("KEY_IS_USER_LOGGED_IN", true) // logged in again
        dashboard = startDashboard()
        shadowOf(Looper.getMainLooper()).idle()
        overviewFromDashboard(shadowOf(AppHost.app).nextStartedActivity)
    }
}
