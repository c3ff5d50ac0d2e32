/*
 * Installs a process-wide uncaught exception handler that counts crashes in the
 * "UserLocalPreferences" shared preferences. Past a threshold, it tries to wipe the app's data and
 * restart at SplashActivity. register has to run once and early, so that the handler captures the
 * previous default handler and passes each crash on to it.
 */
package com.eldevo.facilities.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.screens.splash.SplashActivity
import com.google.firebase.ktx.Firebase
import kotlin.system.exitProcess

/**
 * Handles uncaught app exceptions. Each crash increments a counter stored in shared preferences;
 * once the count exceeds MAX_CRASH and the device is online, the app data is cleared.
 * The exception is then passed on to the previously registered handler.
 */
class CrashHandler(private val mAppContext: Application) :
    Thread.UncaughtExceptionHandler {

    companion object {
        private val LOG_TAG = CrashHandler::class.java.simpleName
        /**
         * The default handler found at registration; each crash is forwarded to it so that its own
         * handling still runs.
         */
        private var mOldHandler: Thread.UncaughtExceptionHandler? = null
        private var mSingleton: CrashHandler? = null
        private var MAX_CRASH = 3
        const val PREFERENCE_FIELD_NAME_CRASH = "last_crash_count"

        fun register(appContext: Application) {
            if (mSingleton == null) {
                mSingleton = CrashHandler(appContext)
                mOldHandler = Thread.getDefaultUncaughtExceptionHandler()
                // Handlers from com.android.internal.os are the platform defaults, so only some
                // other handler triggers the warning. That handler is still replaced, but it is
                // kept for chaining.
                if (mOldHandler != null && !mOldHandler!!.javaClass.name.startsWith(
                        "com.android.internal.os"
                    )
                ) {
                    Log.w(
                        LOG_TAG,
                        "WARNING! Your app has already registered some other custom UncaughtExceptionHandler and CrashBottomSheet is replacing it. You must register CrashBottomSheet before any other custom UncaughtExceptionHandler."
                    )
                }
                Thread.setDefaultUncaughtExceptionHandler(mSingleton)
                Log.d(LOG_TAG, "CrashBottomSheet registered successfully with the application!")
            } else {
                Log.w(LOG_TAG, "CrashBottomSheet is already registered. Nothing to do!")
            }
        }

        /**
         * Throws if read before register, since mSingleton is force-unwrapped.
         */
        @JvmStatic
        val instance: CrashHandler
            get() = mSingleton!!
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The count is read before this crash is added. With MAX_CRASH at 3, the stored values go
        // 0, 1, 2, 3 over the first four crashes, so clearing is first attempted on the fifth, and
        // only when the device is online.
        if (crashCount() > MAX_CRASH) {
            if (EFApplication.currentActivityContext.checkInternetConnection()) {
                clearAppData()
            }
        }
        addCurrentCrash()

        if (mOldHandler != null) {
            mOldHandler!!.uncaughtException(t, e)//chain it to any other already defined
        }
    }

    private fun addCurrentCrash() {
        val preferencesEditor = mAppContext.getSharedPreferences(
            "UserLocalPreferences",
            Context.MODE_PRIVATE
        ).edit()
        // commit writes synchronously, so the new count is stored before control passes to the old
        // handler.
        preferencesEditor.putInt(PREFERENCE_FIELD_NAME_CRASH, crashCount() + 1).commit()
    }

    private fun crashCount(): Int {
        val preferences = mAppContext.getSharedPreferences(
            "UserLocalPreferences",
            Context.MODE_PRIVATE
        )
        return preferences.getInt(PREFERENCE_FIELD_NAME_CRASH, 0)
    }

    private fun clearAppData() {
        try {
            Firebase.doLog("CrashHandler auto clear data")
            // On KITKAT and later the system clears the data, and SplashActivity is started only
            // when that call reports success. FLAG_ACTIVITY_NEW_TASK lets the start happen outside
            // an existing task.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                val am =
                    EFApplication.currentActivityContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                if (am.clearApplicationUserData()) {
                    val intent = Intent(
                        EFApplication.currentActivityContext,
                        SplashActivity::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    EFApplication.currentActivityContext.startActivity(intent)
                }

            } else {
                val packageName = EFApplication.currentActivityContext.packageName
                // Older releases instead run the pm clear shell command for this package.
                Runtime.getRuntime().exec("pm clear $packageName")
            }
        } catch (e: Exception) {
            // Any failure ends the process at once with exit code 10, so the old handler is never
            // reached on this path.
            e.printStackTrace()

            //kill background processes
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(10)
        }
    }
}
