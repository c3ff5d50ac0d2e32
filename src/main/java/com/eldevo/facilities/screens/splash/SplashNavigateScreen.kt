/*
 * Closed set of splash destinations; None means nothing is pending, and the activity ignores it.
 */
package com.eldevo.facilities.screens.splash

sealed class SplashNavigateScreen {
    object LoginScreen : SplashNavigateScreen()
    object DashboardScreen : SplashNavigateScreen()
    object PropertySelectionScreen : SplashNavigateScreen()
    object TutorialScreen : SplashNavigateScreen()
    object None : SplashNavigateScreen()
}
