package com.eldevo.facilities.screens.splash

import android.os.Looper
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.screens.login.NewLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class SplashActivityTest {

    /**
     * SplashViewModel takes a SplashRepository, so only the component's view-model factory can
     * build it: a first start that reaches the login screen went through the component.
     */
    @Test
    fun firstStartGetsItsViewModelFromTheComponentAndOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(NewLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
