/*
 * Decides where the splash leads and publishes that choice as a SplashNavigateScreen through
 * LiveData, starting from None. The activity calls the delayed launcher on resume, then calls
 * clearOnScreenClose once it has acted on an event. Routing reads login, property, tutorial and
 * parsing state from the repository. Some branches also clear selections, reset the locale or
 * prune work-order data before emitting.
 */
package com.eldevo.facilities.screens.splash

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.screens.base.BaseViewModel

class SplashViewModel(private val repository: SplashRepository) : BaseViewModel() {

    companion object {
        private const val ONE_SECOND_DELAY = 1000L
    }

    private val _splashNavigateScreenEvent = MutableLiveData<SplashNavigateScreen>()
    val splashNavigateScreenEvent: LiveData<SplashNavigateScreen>
        get() = _splashNavigateScreenEvent

    init {
        _splashNavigateScreenEvent.value = SplashNavigateScreen.None
        repository.setDefaultCrashlyticsKeysIfAvailable()
    }

    fun callCheckForUpdateApi(isInternetAvailable: Boolean) {
        // The checks short-circuit from left to right, so when offline the repository is never
        // queried.
        if (isInternetAvailable && repository.isUserLoggedIn() && repository.hasSelectedAnyProperties() && repository.isAllModulesParsingIsCompleted()) {
            repository.callCheckForUpdateApi()
        }
    }

    fun launchNewScreenAfter1SecondDelay() {
        // Handler() binds to the calling thread's looper; from onResume that is the main thread,
        // where LiveData's value setter must run.
        Handler().postDelayed({
            launchNewScreenBasedOnScenarios()
        }, ONE_SECOND_DELAY)
    }

    fun clearOnScreenClose() {
        _splashNavigateScreenEvent.value = SplashNavigateScreen.None
    }

    private fun launchNewScreenBasedOnScenarios() {
        // Example: logged in, a property selected, parsing unfinished, several properties assigned
        // and the tutorial seen: the selections are cleared, then PropertySelectionScreen is
        // emitted.
        if (repository.isUserLoggedIn()) {
            if (repository.hasSelectedAnyProperties()) {
                if (repository.isAllModulesParsingIsCompleted())
                    launchDashboardScreen()
                else {
                    repository.clearAllCurrentSelectedProperties()
                    launchLoginOrPropertySelectionOrTutorialScreen()
                }
            } else
                launchLoginOrPropertySelectionOrTutorialScreen()
        } else
            launchLoginScreen()
    }

    private fun launchLoginOrPropertySelectionOrTutorialScreen() {
        when {
            // A single assigned property leads to login before tutorial state is even checked.
            repository.isSinglePropertyAssigned() -> launchLoginScreen()
            repository.hasViewedTutorialScreens() -> launchPropertySelectionScreen()
            else -> launchTutorialScreen()
        }
    }

    private fun launchLoginScreen() {
        // Every route to login first resets the locale to the device default.
        repository.updateLocaleToDeviceDefault()
        _splashNavigateScreenEvent.value = SplashNavigateScreen.LoginScreen
    }

    private fun launchDashboardScreen() {
        repository.deleteWorkOrdersExpenseHistoryIfNotHavingEndTime()
        _splashNavigateScreenEvent.value = SplashNavigateScreen.DashboardScreen
    }

    private fun launchPropertySelectionScreen() {
        _splashNavigateScreenEvent.value = SplashNavigateScreen.PropertySelectionScreen
    }

    private fun launchTutorialScreen() {
        _splashNavigateScreenEvent.value = SplashNavigateScreen.TutorialScreen
    }
}
