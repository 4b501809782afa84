package com.tordevo.kawasaki.rideology

import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordevo.kawasaki.rideology.presentation.presenters.notification_service.MainNotificationService
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.bike.BikeState
import standin.bike.StandInBike

/**
 * Runs the app as Android does, under Robolectric: the Application (built from the manifest), then
 * the launcher SplashActivity, which creates the sample riding log and hands over to MainActivity.
 */
object AppRun {

    /** Runs the main looper until [done] holds (the app's use cases answer from their executors). */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Switches the phone's Bluetooth on and, unless [bike] is null, the stand-in bike. */
    fun bluetooth(bike: BikeState? = BikeState()): StandInBike? {
        val context = RideologyApp.instance
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        shadowOf(manager.adapter).setEnabled(true)
        return bike?.let { StandInBike.switchOn(context, it) }
    }

    /**
     * Android creates a service that an activity binds and hands its binder over; under
     * Robolectric the test does: each service is created now and answers the binds of its intent.
     */
    fun serveBinds(vararg services: Class<out Service>): List<Service> = services.map { type ->
        val app = RideologyApp.instance
        val intent = Intent(app, type)
        Robolectric.buildService(type, intent).create().get().also { service ->
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), service.onBind(intent))
        }
    }

    /** The services [start] created for MainActivity to bind. */
    var served: List<Service> = emptyList()
        private set

    /** Starts the launcher activity and follows it to MainActivity, which it returns set up. */
    fun start(): ActivityController<MainActivity> {
        served = serveBinds(MainNotificationService::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val shadow = shadowOf(splash.get())
        check(idleUntil { shadow.peekNextStartedActivity() != null }) { "the splash screen did not hand over" }
        return Robolectric.buildActivity(MainActivity::class.java, shadow.nextStartedActivity).setup()
    }

    /** Taps the bottom-bar item [itemId] and lets the app settle. */
    fun tab(main: MainActivity, itemId: Int): View {
        main.findViewById<BottomNavigationView>(R.id.bottomBar).findViewById<View>(itemId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main.findViewById(R.id.viewPager)
    }
}
