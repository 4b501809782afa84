package com.tordevo.kawasaki.rideology.presentation.riding_log

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.ConnScreens
import com.tordevo.kawasaki.rideology.presentation.services.RecordingService
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.TuningTab
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.RidingLogDetailsMapFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripDetailsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripFragment
import io.reactivex.observers.DisposableSingleObserver
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.bike.BikeState
import standin.bike.StandInBike
import java.time.Duration

/**
 * The riding-log tab reached from the app's start: the phone (permissions, Bluetooth, GPS), the
 * stand-in bike connected through the app's own connect use case, and what a user sees and taps.
 */
object RidingLogRun {

    lateinit var main: MainActivity
    lateinit var controller: ActivityController<MainActivity>
    /** The recording service, answering the recording screen's binds. */
    lateinit var recorder: RecordingService

    /** Starts the app with [bike] on (connected unless [connect] is false) and opens the riding-log tab. */
    fun start(bike: BikeState? = BikeState(), connect: Boolean = bike != null): MainActivity {
        ConnScreens.freshPhone(bike)
        recorder = AppRun.serveBinds(RecordingService::class.java).single() as RecordingService
        controller = AppRun.start()
        main = controller.get()
        // Android answers the location permission request of the main screen (already granted)
        shadowOf(main).lastRequestedPermission?.let { request ->
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        AppRun.tab(main, R.id.nav_trip_log)
        AppRun.idleUntil { rows().isNotEmpty() }
        // the tabs' pages are laid out before the bike's answers reach them
        pass(500)
        if (connect) connect()
        return main
    }

    fun connect() {
        ConnectUseCase().execute(object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(t: Boolean) {}
            override fun onError(e: Throwable) = throw e
        }, ConnectUseCase.Params.connect(bike.state.address))
        check(AppRun.idleUntil(15_000) { BLEManager.state.get() == BLEConnectionState.CONNECTED }) { "no connection" }
    }

    val bike get() = StandInBike.current!!

    private val locationManager get() = RideologyApp.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The phone's GPS reports a fix at [latitude], [longitude], 10 s after the last (the app asks for one every 10 s). */
    fun gps(latitude: Double, longitude: Double) {
        pass(10_000)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        AppRun.idleUntil(100) { false }
    }

    fun gpsOff() = shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)

    /** Runs the main looper while [millis] of the app's clock pass. */
    fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Lets the app and the bike go on for [millis] of real time, the app's clock moving with it: the
     * app stamps each riding-log row with that clock and keeps one row per millisecond.
     */
    fun ride(millis: Long) = TuningTab.settle(millis)

    /** The screen the riding-log tab shows now (list, recording or details). */
    fun screen(): Fragment {
        val trip = main.supportFragmentManager.fragments.first { it is TripFragment }
        return trip.childFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    fun view(id: Int): View = screen().requireView().findViewById(id)

    /** The trip cards of the list. */
    fun rows(): List<View> = runCatching { items(view(R.id.recyclerView) as RecyclerView) }.getOrDefault(emptyList())

    /** All items of [list], laid out on an area large enough to hold them ([across]: a horizontal list). */
    fun items(list: RecyclerView, across: Boolean = false): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(if (across) 8000 else 1080, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** The dialog shown last, while it shows. */
    fun dialog(): View? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.window?.decorView

    fun tap(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        AppRun.idleUntil(200) { false }
    }

    /** Taps the tool bar's right ('+') or left (back) button of the screen shown. */
    fun toolBar(id: Int) = tap(view(R.id.tool_bar), id)

    /** Types [name] into the name dialog shown and confirms it. */
    fun rename(name: String) {
        val dialog = dialog()!!
        dialog.findViewById<TextView>(R.id.editTextName).text = name
        tap(dialog, R.id.buttonOk)
    }

    /**
     * Records a trip through the recording screen: '+', Start, [ride] while the bike streams, Stop
     * and Save. The app then shows the trip's details; returns the trip's header.
     */
    fun record(riding: () -> Unit = { ride(1000) }): RidingLogHeaderInterface {
        gps(35.0, 139.0)
        toolBar(R.id.action_right)
        tap(screen().requireView(), R.id.buttonStart)
        check(AppRun.idleUntil { bike.isLogging }) { "the bike does not log" }
        riding()
        tap(screen().requireView(), R.id.buttonStop)
        tap(dialog()!!, R.id.buttonOk)
        check(AppRun.idleUntil { screen() is TripDetailsFragment }) { "no details after saving" }
        loaded()
        return RidingLogRepository.getListOfRidingLogHeaders().first()
    }

    /** Taps the trip card's picture and waits for the details. */
    fun open(row: View) {
        tap(row, R.id.imgTrip)
        loaded()
    }

    /** Waits for the details: route drawn, snapshot taken, chart cards made. */
    private fun loaded() = check(AppRun.idleUntil {
        runCatching { markers().size == 4 && items(cards(), across = true).isNotEmpty() }.getOrDefault(false)
    }) { "the details did not load" }

    /** The details' page [index] (0 info cells, 1 chart), and its pager. */
    fun pager(): ViewPager = view(R.id.viewPager) as ViewPager
    fun page(index: Int): Fragment = screen().childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$index")!!
    fun cells(): RecyclerView = page(0).requireView().findViewById(R.id.recyclerView)
    fun cards(): RecyclerView = page(1).requireView().findViewById(R.id.recyclerView)

    private fun map() = (screen().childFragmentManager.fragments.first { it is RidingLogDetailsMapFragment } as RidingLogDetailsMapFragment).googleMap
    /** The map's markers: start, end, bike and its drag handle. */
    fun markers(): List<Marker> = map()?.markers ?: emptyList()
    fun route(): List<LatLng> = ReflectionHelpers.getField(ReflectionHelpers.getField<List<Polyline>>(map(), "polylines").single(), "points")

    /** Drags the thumb of [seekBar] to [fraction] of its length, as a finger does. */
    fun scrub(seekBar: View, fraction: Float) {
        val start = SystemClock.uptimeMillis()
        val y = seekBar.height / 2f
        seekBar.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, seekBar.width / 2f, y, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, seekBar.width * fraction, y, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, seekBar.width * fraction, y, 0))
        pass(100)
    }

    /** Long-presses item [from] of [list] and drags it a little past item [to], as a finger does. */
    fun drag(list: RecyclerView, from: Int, to: Int) {
        pass(100)
        val a = list.findViewHolderForAdapterPosition(from)!!.itemView
        val b = list.findViewHolderForAdapterPosition(to)!!.itemView
        val x0 = (a.left + a.right) / 2f
        val y0 = (a.top + a.bottom) / 2f
        val x1 = (b.left + b.right) / 2f + (b.left - a.left) / 4f
        val y1 = (b.top + b.bottom) / 2f + (b.top - a.top) / 4f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        pass(ViewConfiguration.getLongPressTimeout() + 100L)
        for (step in 1..10) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10)
            pass(50)
        }
        touch(MotionEvent.ACTION_UP, x1, y1)
        pass(500)
    }
}
