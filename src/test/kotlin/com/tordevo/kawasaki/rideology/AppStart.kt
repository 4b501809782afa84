package com.tordevo.kawasaki.rideology

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app from its launcher activity with the stand-in bike
 * switched on, opens each of the four tabs and saves a screenshot of it to target/screens/.
 * Its name doesn't end in Test, so the normal test run leaves it out; `mvn -B test -Dtest=AppStart`
 * runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        AppRun.bluetooth()
        val main = AppRun.start().get()
        val screens = File(System.getProperty("user.dir"), "target/screens").apply { mkdirs() }
        val tabs = listOf("1-vehicle-info" to R.id.nav_vehicle_info, "2-riding-log" to R.id.nav_trip_log,
            "3-tuning" to R.id.nav_tunning, "4-settings" to R.id.nav_settings)
        for ((name, item) in tabs) {
            AppRun.tab(main, item)
            AppRun.idleUntil(1500) { false }
            val root = main.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            val file = File(screens, "$name.png")
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }
    }
}
