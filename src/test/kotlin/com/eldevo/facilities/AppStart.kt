package com.eldevo.facilities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.eldevo.facilities.screens.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/**
 * The README's start command (`-Dtest=AppStart`; surefire leaves it out of the test run), not a test: starts the server stand-in, then does what
 * Android does when the launcher icon is tapped. Robolectric creates the real EFApplication, the
 * launcher activity (SplashActivity) starts, the main looper runs, and every activity the app starts
 * is launched in turn. It prints the activity reached and saves a PNG of its screen.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = StubServer.start(Integer.getInteger("stubserver.port", 443))
        println("Server stand-in: ${server.baseUrl()}")
        try {
            AppHost.bootDevice()
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app, SplashActivity::class.java)
            var activity: Activity = AppHost.launch(SplashActivity::class.java, launcher)
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                activity = AppHost.followNext() ?: break
            }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val png = File(System.getProperty("app.start.png", "target/start/screen.png")).absoluteFile
            png.parentFile.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Activity reached: ${activity.javaClass.name}")
            println("Screen saved: $png")
        } finally {
            server.stop()
        }
    }
}
