package com.drasalin.q357.quickplumber

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import com.android.vending.billing.PlayBillingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app in its host here, Robolectric: installs the Google Play billing stand-in (unpaid), launches
 * the manifest's launcher activity as Android would, and saves the screen as target/home.png.
 * Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // This sends Log output to stdout, so the closing Log.i line is printed.
        ShadowLog.stream = System.out
        val application = RuntimeEnvironment.getApplication()
        // The product is known but no purchase is recorded, so the app starts unpaid.
        PlayBillingService.install(application, listOf("1qpasub"))
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // This runs work the billing client posted, so its answers reach the screen before it is
        // drawn.
        ShadowLooper.idleMainLooper()

        val screen = activity.window.decorView
        // At w360dp-h640dp and xhdpi (2x), the bitmap is 720 x 1280 px.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory. outputStream throws if target/ does not
        // exist.
        val png = File("target/home.png")
        // The quality value 100 has no effect for PNG, which is lossless.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Log.i("StartApp", "${launcher.simpleName} is up; its screen is in ${png.absolutePath}")
    }
}
