/*
 * Opens the app by waiting about a second on each resume, letting SplashViewModel pick a
 * destination, then starting it. The view model publishes a SplashNavigateScreen through LiveData,
 * and the observer here starts the matching activity, resets the event and finishes. The companion
 * flag records whether a splash is in the foreground. Destruction triggers the view model's
 * conditional update check.
 */
package com.eldevo.facilities.screens.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivitySplashBinding
import com.eldevo.facilities.extensions.launchNewActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.login.NewLoginActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.getPushNotificationData
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    companion object {
        /**
         * Set true in onCreate and onResume. Set false in onStop, or when a non-root instance
         * closes early.
         */
        var isSplashScreenRunning = false
    }

    private var binding: ActivitySplashBinding? = null

    private val viewModel: SplashViewModel by viewModels()

    override fun initializeViewBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash)
    }

    override fun observeViewModel() {
        viewModel.splashNavigateScreenEvent.observe(this, Observer { launchScreen ->
            if (launchScreen != SplashNavigateScreen.None) {
                when(launchScreen) {
                    is SplashNavigateScreen.LoginScreen -> launchLoginScreen()
                    is SplashNavigateScreen.DashboardScreen -> launchDashboardScreen()
                    is SplashNavigateScreen.PropertySelectionScreen -> launchPropertySelectionScreen()
                    is SplashNavigateScreen.TutorialScreen -> launchTutorialScreen()
                    else -> { }
                }
                // LiveData replays its latest value to new observers, so resetting to None keeps a
                // later observation from opening the destination twice; None is also the initial
                // value and is skipped.
                viewModel.clearOnScreenClose()
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isSplashScreenRunning = true
        super.onCreate(savedInstanceState)
        // Some other activity already sits below this one in its task, so this one closes without
        // routing instead of stacking a second flow.
        if ((!isTaskRoot)) {
            isSplashScreenRunning = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        isSplashScreenRunning = true
        // Each resume posts a fresh delayed decision, so coming back to the splash re-runs the
        // routing.
        viewModel.launchNewScreenAfter1SecondDelay()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the launch helpers below read push data from the newest
        // intent.
        setIntent(intent)
    }

    override fun onStop() {
        super.onStop()
        isSplashScreenRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EFApplication.isAppJustLaunched = false
        // Runs on every destroy, including the early non-root finish; the view model decides
        // whether the call happens.
        viewModel.callCheckForUpdateApi(isInternetAvailable())
    }

    private fun launchLoginScreen() {
        launchNewActivity(NewLoginActivity::class.java)
    }

    private fun launchDashboardScreen() {
        val intent = Intent(this, DashboardActivity::class.java)
        // A push payload is forwarded as the PushNotificationMessage extra, and its system
        // notification is cancelled by id; without a payload the screen opens plainly.
        val messageFromNotification = getIntent().getPushNotificationData()
        if (messageFromNotification != null) {
            this.cancelNotification(messageFromNotification.notificationId)
            intent.putExtra("PushNotificationMessage", messageFromNotification)
        }
        startActivity(intent)
    }

    private fun launchPropertySelectionScreen() {
        val intent = Intent(this, PropertySelectionActivity::class.java)
        val messageFromNotification = getIntent().getPushNotificationData()
        if (messageFromNotification != null) {
            this.cancelNotification(messageFromNotification.notificationId)
            intent.putExtra("PushNotificationMessage", messageFromNotification)
        }
        startActivity(intent)
    }

    private fun launchTutorialScreen() {
        launchNewActivity(TutorialActivity::class.java)
    }
}
