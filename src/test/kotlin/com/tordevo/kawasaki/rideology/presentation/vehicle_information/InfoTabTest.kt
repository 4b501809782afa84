package com.tordevo.kawasaki.rideology.presentation.vehicle_information

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_information.RiderInfoPresenter
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information.RiderInfoFragment
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.bike.BikeState

/** The vehicle information tab (J20-J22), from the app's start, with the stand-in bike. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InfoTabTest {

    /**
     * Disconnects and switches the bike off so the next test starts with no device.
     */
    @After
    fun switchOff() = InfoTab.switchOff()

    @Test
    fun cardsShowTheBikesValues() {
        val (app, bike) = InfoTab.start(BikeState().apply { serviceNotify = 2 })
        val tab = InfoTab.open(app.get())
        // connect fails the test unless the app reports CONNECTED within 15 s.
        InfoTab.connect(bike!!)

        // Cards fill in as the bike's answers arrive, so the first value is waited for before the
        // whole list is compared.
        tab.waitFor("Odometer", "12345 km")
        // cards() scrolls to each card in turn, so this list is in the tab's default card order.
        assertEquals(listOf(
            listOf("Odometer", "12345 km"),
            listOf("Trip meters", "Trip A", "234.5 km", "Trip B", "1020.3 km"),
            listOf("Total riding time", "20 h 34 m"),
            listOf("Range", "210 km"),
            listOf("Fuel level", "E", "F"),
            listOf("Fuel economy", "Average", "18.4 km/L"),
            listOf("Fuel consumption", "---.-"),     // not a feature of this model
            listOf("Speed", "Average", "48 km/h"),
            listOf("Lean angle", "Left", "42º", "Right", "39º"),
            listOf("Next service", "Due at", "18000 km", "Due by", "15/03/2027"),
            listOf("Oil change", "Due in", "1500 km", "Due by", "01/02/2027"),
            listOf("Rider", "---")                   // the bike doesn't notify it
        ), tab.cards().filter { it.first() != "Battery" })  // the bike's status comes with a refresh
        // Counted by background colour: five of the six segments are in the active gauge colour.
        assertEquals(5, tab.fuelSegmentsLit())
        assertTrue("Connected" in tab.header)
    }

    @Test
    fun cardsShowTheUnitsOfTheGeneralSettings() {
        // Bike settings that switch the tab to miles, MPG US and the other date format.
        val (app, bike) = InfoTab.start(BikeState().apply { unitDistanceAndSpeed = 1; unitMileage = 2; dateFormat = 2 })
        val tab = InfoTab.open(app.get())
        InfoTab.connect(bike!!)

        tab.waitFor("Odometer", "12345 mile")
        assertEquals(listOf("Average", "48 mph"), tab.card("Speed"))
        assertEquals(listOf("Average", "18.4  MPG US"), tab.card("Fuel economy"))
        // Under dateFormat 2 day and month swap, so the 01/02/2027 of the default format shows as
        // 02/01/2027.
        assertEquals(listOf("Due in", "1500 mile", "Due by", "02/01/2027"), tab.card("Oil change"))
    }

    @Test
    fun swipeRefreshesFromAStoppedBike() {
        val (app, bike) = InfoTab.start()
        val tab = InfoTab.open(app.get())
        InfoTab.connect(bike!!)
        tab.waitFor("Odometer", "12345 km")
        // The sheet is pulled up first so the list can be pulled down to refresh.
        tab.openCards()

        // Changed on the bike only, so the new reading can come only from the refresh.
        bike.state.odometer = 12400
        tab.swipeDown()
        tab.waitFor("Odometer", "12400 km")
        // Battery appears only after a refresh.
        tab.waitFor("Battery", "12.8 V")
        // Waits until the bike hears no new request for half a second, so the next refresh does
        // not overlap this one's requests.
        InfoTab.settle(bike)

        // a moving bike is asked to stop first
        bike.state.wheelSpeed = 30f
        bike.state.odometer = 12500
        tab.swipeDown()
        // The dialog is waited for because it appears only after the pull's refresh has run.
        assertTrue(AppRun.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Please stop your bike", dialog.findViewById<TextView>(R.id.textTitle).text.toString())
        // Still the earlier reading: the 12500 set on the moving bike was not fetched.
        assertEquals(listOf("12400 km"), tab.card("Odometer"))
    }

    @Test
    fun refreshTimerRunsWhileTheAppIsInTheForeground() {
        val (app, bike) = InfoTab.start()
        val tab = InfoTab.open(app.get())
        InfoTab.connect(bike!!)
        tab.waitFor("Odometer", "12345 km")
        // The presenter's job runs once the bike is connected and the tab is showing.
        assertTrue(timer(tab.fragment).isActive)

        // Pause then stop, as when the app goes to the background.
        app.pause().stop()
        assertTrue(timer(tab.fragment).isCancelled)
    }

    @Test
    fun withNoBikeTheLastStoredValuesAndPositionAreShown() {
        // The phone fix is set before the app starts, so the app has a position as soon as
        // permission is granted.
        phoneAt(35.1, 139.2)
        val (first, bike) = InfoTab.start()
        answerLocationRequest(first.get())
        InfoTab.open(first.get()).apply { InfoTab.connect(bike!!); waitFor("Odometer", "12345 km") }
        InfoTab.switchOff()
        // The app has to see the disconnection before the first activity is stopped.
        AppRun.idleUntil { BLEManager.state.get() != BLEConnectionState.CONNECTED }
        first.pause().stop()

        // A second start with no bike switched on, so the values can only come from storage.
        val tab = InfoTab.open(AppRun.start().get())
        tab.waitFor("Odometer", "12345 km")
        assertEquals(listOf("Trip A", "234.5 km", "Trip B", "1020.3 km"), tab.card("Trip meters"))
        assertTrue("Disconnected" in tab.header)
        // The single marker is at the place the phone was while the bike was connected.
        assertEquals(listOf(LatLng(35.1, 139.2)), tab.map().markers.map { it.position })
    }

    @Test
    fun cardOrderIsKeptForTheNextStart() {
        // The state is null and the bike is discarded; the cards are reordered with no connection.
        val (first, _) = InfoTab.start(null)
        val tab = InfoTab.open(first.get())
        tab.openCards()

        // Odometer, the first card, is dropped just past Trip meters.
        tab.dragDown(0, 1)
        val order = tab.cards().map { it.first() }
        assertEquals(listOf("Trip meters", "Odometer", "Total riding time"), order.take(3))
        first.pause().stop()

        // The second start shows the same full order that was read before the first activity
        // stopped.
        assertEquals(order, InfoTab.open(AppRun.start().get()).cards().map { it.first() })
    }

    @Test
    fun mapShowsTheBikesLastPositionAndThePhones() {
        phoneAt(35.1, 139.2)
        val (app, bike) = InfoTab.start()
        answerLocationRequest(app.get())
        val tab = InfoTab.open(app.get())

        InfoTab.connect(bike!!)
        // A marker appears once the bike is connected.
        assertTrue(AppRun.idleUntil { tab.map().markers.isNotEmpty() })
        phoneAt(35.2, 139.3)
        // The wait's result is not checked; the assertion below fails if the second marker never
        // came.
        AppRun.idleUntil { tab.map().markers.size == 2 }
        // The first marker keeps the earlier place, and the second follows the phone's new fix.
        assertEquals(listOf(LatLng(35.1, 139.2), LatLng(35.2, 139.3)), tab.map().markers.map { it.position })
    }

    /** GPS on, and a fix at the given place. */
    private fun phoneAt(latitude: Double, longitude: Double) {
        val app = RideologyApp.instance
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current time.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
        })
    }

    /** The system's answer to the app's location permission request: granted. */
    private fun answerLocationRequest(main: MainActivity) {
        // The request the activity made itself, so its own request code and permissions are handed
        // back.
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    /** The presenter's 60 s refresh timer. */
    private fun timer(fragment: RiderInfoFragment): Job {
        // Both fields are private, so they are read by reflection; renaming either makes this
        // throw NoSuchFieldException.
        val presenter = RiderInfoFragment::class.java.getDeclaredField("mPresenter").apply { isAccessible = true }.get(fragment)
        return RiderInfoPresenter::class.java.getDeclaredField("job").apply { isAccessible = true }.get(presenter) as Job
    }
}
