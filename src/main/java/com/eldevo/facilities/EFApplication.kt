/*
 * Sets up the process when it starts. onCreate installs the crash handler, preferences, logging
 * and WorkManager. It builds two network-constrained background sync requests, registers the
 * connectivity callback and the notification channels, adds the foreground observer, and loads
 * analytics and a typeface. The companion object holds process-wide state that other classes read,
 * and currentActivityContext forwards to the single instance. So instance must be assigned before
 * anything reads that context. onTerminate undoes the callback and observer registrations.
 */
package com.eldevo.facilities

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.eldevo.facilities.commonapis.backgroundsync.InspectionBackgroundSync
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.network.AppNetworkCallBack
import com.eldevo.facilities.screens.login.NewLoginActivity
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.CrashHandler
import com.eldevo.facilities.utils.createNotificationChannel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jakewharton.threetenabp.AndroidThreeTen
import com.pixplicity.easyprefs.library.Prefs
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber
import javax.inject.Inject

@HiltAndroidApp
class EFApplication : Hilt_EFApplication() {

    /**
     * Hilt injects this field during super.onCreate(), so it can only be used after that call.
     */
    @Inject
    lateinit var appLifecycleListener: AppLifecycleListener

    @Inject
    lateinit var appNetworkCallBack: AppNetworkCallBack

    /**
     * Holds the application itself after onCreate until an activity replaces it through
     * currentActivityContext. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context


    companion object {
        lateinit var instance: EFApplication

        /**
         * Reset to true by both onCreate and onTerminate; nothing in this class sets it to false.
         */
        var isAppJustLaunched = true
        var lastClickTime: Long = 0
        /**
         * Assigned only on API 26+ and only when createNotificationChannel returns non-null. In
         * any other case, reading it throws.
         */
        lateinit var badgeNotificationChannel: NotificationChannel
        lateinit var workOrderRequest: OneTimeWorkRequest
        lateinit var inspectionRequest: OneTimeWorkRequest
        /**
         * Null until setupAnalytics runs near the end of onCreate.
         */
        var firebaseAnalytics: FirebaseAnalytics? = null
        lateinit var pushNotificationChannel: NotificationChannel
        lateinit var workManager: WorkManager
        lateinit var italicTypeface: Typeface

        /**
         * Reads and writes go through instance.context, so they throw if onCreate has not yet
         * assigned instance.
         */
        var currentActivityContext: Context
            get() = instance.context
            set(context) {
                instance.context = context
            }


        /**
         * Assigns firebaseAnalytics before calling AnalyticsUtils.setProperties.
         */
        fun setupAnalytics() {
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = Firebase.analytics
            AnalyticsUtils.setProperties()
        }

        /**
         * On API 19+ it asks the system to wipe this app's data and dismisses the dialog either
         * way. The login screen is started only if the wipe reports success.
         * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application, not from
         * an activity. Below API 19 nothing happens and the dialog stays open.
         */
        fun clearData(dialog: CustomNativeAlertDialog?) {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                val am = instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val hasClearedData = am.clearApplicationUserData()
                if (hasClearedData) {
                    dialog?.dismissDialog()
                    instance.startActivity(Intent(instance, NewLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    dialog?.dismissDialog()
                }
            }
        }
    }

    /**
     *
     ************************************************************************************************
     *
     * Global Logic App Initialisation
     *
     ************************************************************************************************
     *
     */
    override fun onCreate() {
        // The Hilt-generated superclass injects the listener and the network callback here, so
        // this call must come before they are registered below.
        super.onCreate()
        isAppJustLaunched = true
        // Assigned first so that currentActivityContext and the static helpers work for the rest
        // of start-up.
        instance = this
        context = this
        // Installed first, so a crash anywhere later in the start is counted.
        CrashHandler.register(this)
        //ThreeTen Bp
        AndroidThreeTen.init(this)
        //Work Manager instance
        workManager = WorkManager.getInstance()

        //Pre Library init Helper
        Prefs.Builder().setContext(context).setMode(Context.MODE_PRIVATE)
            .setUseDefaultSharedPreference(true).build()

        //To support devices Vector Icons less than API21
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        //To Disable Dark Mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Plant a debug logging tree
        Timber.plant(Timber.DebugTree())

        //Work Manager Init For Background Sync
        //--------------------------------------
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Both requests share the same connected-network constraint. They are only built here, not
        // enqueued.
        workOrderRequest = OneTimeWorkRequestBuilder<WorkOrderBackgroundSync>()
            .setConstraints(constraints).build()
        inspectionRequest = OneTimeWorkRequestBuilder<InspectionBackgroundSync>()
            .setConstraints(constraints).build()


        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Assigned only in the pre-API-24 branch. From API 24 on, the default-network callback is
        // used and no request is needed.
        val networkRequest: NetworkRequest
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(appNetworkCallBack)
        } else {
            // Below API 24 the callback listens for any network with cellular or Wi-Fi transport.
            networkRequest = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
            connectivityManager.registerNetworkCallback(networkRequest, appNetworkCallBack)
        }
        MultiDex.install(context)
        //Creating Notification channel (Only for Android O and Above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val badgeNotificationChannelName = "Entrata Facilities"

            // The badge channel is created at IMPORTANCE_MIN. The push channel below uses
            // IMPORTANCE_DEFAULT and passes false where this one passes true.
            createNotificationChannel(
                context, "entrata_my_tasks",
                badgeNotificationChannelName, true, NotificationManager.IMPORTANCE_MIN
            )?.let { badgeNotificationChannel = it }

            val pushNotificationChannelName = "Push Notification"

            createNotificationChannel(
                context, "Entrata Push Notification",
                pushNotificationChannelName, false, NotificationManager.IMPORTANCE_DEFAULT
            )?.let { pushNotificationChannel = it }
        }
        //Background Listener Init
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleListener)
        // Runs after Prefs is built earlier in onCreate.
        setupAnalytics()
        // Loaded from the app assets once per process. This throws if the font file is missing.
        italicTypeface = Typeface.createFromAsset(instance.resources.assets, "montserrat/Montserrat-Italic.ttf")
    }

    /**
     * Releases the network callback and the lifecycle observer
     */
    override fun onTerminate() {
        // Android calls onTerminate only on emulated processes, never on real devices, so this
        // cleanup does not run in production.
        super.onTerminate()
        isAppJustLaunched = true
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The same callback object was registered in both API branches of onCreate, so one
        // unregister call covers either case.
        connectivityManager.unregisterNetworkCallback(appNetworkCallBack)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleListener)
    }


}
