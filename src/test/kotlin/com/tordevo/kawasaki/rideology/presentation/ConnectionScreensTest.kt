package com.tordevo.kawasaki.rideology.presentation

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.ConnScreens.text
import com.tordevo.kawasaki.rideology.presentation.ui.activities.ClearDevicesTutorialActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.DoneFromPairingActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.InfoFromPairingActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection.ScanningFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.bike.BikeState

/**
 * The connection jobs from the app's start, through its screens, against the stand-in bike.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionScreensTest {

    private val model = VehicleModel(VehicleModel.MODEL_ID_A).commercialName
    private val name = BikeState().clusterName

    @After
    fun off() = ConnScreens.switchOff()

    @Test
    fun bluetoothOffIsTurnedOnAtTheAppsRequestThenTheLastBikeReconnects() {
        // lastBike saves the bike's address, so the app has a bike to reconnect to once Bluetooth
        // is on.
        val bike = ConnScreens.freshPhone(lastBike = true)!!
        val adapter = ConnScreens.adapter()
        shadowOf(adapter).setEnabled(false)
        val main = AppRun.start().get()

        // With Bluetooth off, the app asks for it through an activity started for a result; the
        // same request intent is answered twice below, first refused, then allowed.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // refused: nothing is set up
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // The condition is never true, so this just lets the app run until the one-second limit,
        // giving the refusal time to take effect before the bike is checked.
        AppRun.idleUntil(1000) { false }
        assertFalse(bike.isConnected)
        // allowed: Android turns Bluetooth on
        shadowOf(adapter).setEnabled(true)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)

        ConnScreens.wait("reconnected") { BLEManager.state.get() == BLEConnectionState.CONNECTED }
        assertTrue(bike.isConnected)
        val header = ConnScreens.page(main, 0).requireView()
        // The header updates after the connection state changes, so its text is waited for rather
        // than asserted at once.
        ConnScreens.wait("header") { text(header, R.id.tvConnectionState) == main.getString(R.string.connected) }
        assertEquals(name, text(header, R.id.tvAdvertisingName))
    }

    @Test
    fun pairingListsTheBikesFoundAndPairedAndAsksToTurnLocationOn() {
        ConnScreens.freshPhone()
        val adapter = ConnScreens.adapter()
        val paired = adapter.getRemoteDevice("D0:4C:2B:7A:22:01").also { shadowOf(it).setName("RIDER-PAIRED") }
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val location = RideologyApp.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS off makes the pairing screen show the location dialog; its enable button must open
        // the location source settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val main = AppRun.start().get()

        val scanning = ConnScreens.pairing(main)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<Button>(R.id.buttonEnable).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
        // the paired bike is listed; the one advertising is found once location is on again
        ConnScreens.back(ConnScreens.open(scanning, "RIDER-PAIRED"))
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The tool bar's right action is tapped once location is back on; open then waits until
        // the advertising bike is listed.
        scanning.requireView().findViewById<View>(R.id.action_right).performClick()
        ConnScreens.open(scanning)
    }

    @Test
    fun bikePageConnectsAndTheAppShowsTheConnectedBike() {
        val bike = ConnScreens.freshPhone()!!
        val main = AppRun.start().get()

        // connect returns the bike's page after CONNECTED, reopened from the list if the page had
        // gone back to it.
        val page = ConnScreens.connect(main)

        assertTrue(bike.isConnected)
        assertEquals(main.getString(R.string.connected), text(page.requireView(), R.id.connect))
        ConnScreens.wait("model") { text(page.requireView(), R.id.model) == model }
        assertEquals(name, text(page.requireView(), R.id.name))
        // the connected model's settings are synced at connection, for model 0 as for the others
        ConnScreens.wait("settings synced") {
            VehicleSettingsRepository.getSettingsUpdatedForModelSharedPref(VehicleModelDataSource.getCurrentVehicleModelConnected())
        }
        val connection = page.requireParentFragment()
        ConnScreens.back(page)
        // Two backs: the first leaves the bike's page for the pairing list, the second leaves that
        // list, now the connection fragment's child, for the settings list.
        ConnScreens.back(ConnScreens.child(connection)!!)
        // Row 1 of the settings list is the vehicle pairing, which should now show the connected
        // bike's name and its signal.
        val pairingRow = ConnScreens.row(ConnScreens.settingsList(main), 1)
        assertEquals(name, text(pairingRow, R.id.name))
        assertEquals(View.VISIBLE, pairingRow.findViewById<View>(R.id.signal).visibility)
        // The vehicle info tab's page 0 holds the header that shows the connection state and the
        // commercial name.
        AppRun.tab(main, R.id.nav_vehicle_info)
        val header = ConnScreens.page(main, 0).requireView()
        assertEquals(main.getString(R.string.connected), text(header, R.id.tvConnectionState))
        assertEquals(model, text(header, R.id.tvCommercialName))
    }

    @Test
    fun renamingTheClusterRefusesEmptyAndNonBasicLatinNames() {
        val bike = ConnScreens.freshPhone()!!
        val main = AppRun.start().get()
        val page = ConnScreens.connect(main)
        // back to the list, which now lists the connected bike, and its page again
        val connection = page.requireParentFragment()
        ConnScreens.back(page)
        // The list now lists the connected bike, so its page is opened again and its name tapped
        // to open the rename dialog.
        val again = ConnScreens.open(ConnScreens.child(connection) as ScanningFragment).requireView()
        again.findViewById<View>(R.id.name).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val field = dialog.findViewById<EditText>(R.id.editTextName)
        val ok = dialog.findViewById<Button>(R.id.buttonOk)

        // Each refused name leaves the dialog open with its own message: blanks only, and a name
        // with a letter outside Basic Latin.
        for ((typed, message) in listOf("  " to R.string.empty_name_not_allowed, "Peña 1" to R.string.special_characters_not_allowed)) {
            field.setText(typed)
            ok.performClick()
            assertEquals(main.getString(message), dialog.findViewById<TextView>(R.id.textMessage).text.toString())
            assertTrue(dialog.isShowing)
        }
        // Capital letters, digits and a space are accepted.
        field.setText("MY RIDER 1")
        ok.performClick()

        // The new name has to reach the bike before the dialog is checked as closed.
        ConnScreens.wait("new name on the bike") { bike.state.clusterName == "MY RIDER 1" }
        assertFalse(dialog.isShowing)
        ConnScreens.wait("new name shown") { text(again, R.id.name) == "MY RIDER 1" }
    }

    @Test
    fun clearingThePairedPhonesFromTheBikePageThroughTheClearDevicesPages() {
        val bike = ConnScreens.freshPhone()!!
        val main = AppRun.start().get()
        val page = ConnScreens.connect(main).requireView()
        // The bike must have stored this phone in its paired list first, or the clear below would
        // have nothing to remove.
        ConnScreens.wait("phone name on the bike") { bike.state.pairedPhones.isNotEmpty() }

        page.findViewById<View>(R.id.deleteWhiteList).performClick()
        // Each tap starts the next activity; follow builds it from the intent the app started last
        // and fails if it is of another type.
        ConnScreens.follow(InfoFromPairingActivity::class.java).findViewById<View>(R.id.btnStart).performClick()
        ConnScreens.follow(ClearDevicesTutorialActivity::class.java).findViewById<View>(R.id.btnSkip).performClick()
        ConnScreens.follow(DoneFromPairingActivity::class.java).findViewById<View>(R.id.btnClearDevices).performClick()

        ConnScreens.wait("list cleared") { bike.state.pairedPhones.isEmpty() }
        assertEquals(model, bike.state.clusterName)
        // After the clear the app lets the bike go: the bike side and BLEManager must both reach
        // disconnected.
        ConnScreens.wait("bike forgotten") { !bike.isConnected && BLEManager.state.get() == BLEConnectionState.DISCONNECTED }
    }

    @Test
    fun clearingThePairedPhonesDirectlyFromTheBikePage() {
        val bike = ConnScreens.freshPhone()!!
        val main = AppRun.start().get()
        val page = ConnScreens.connect(main).requireView()
        ConnScreens.wait("phone name on the bike") { bike.state.pairedPhones.isNotEmpty() }

        page.findViewById<View>(R.id.deleteWhiteList).performClick()
        // The info page's own clear button clears at once, without the tutorial and done pages.
        ConnScreens.follow(InfoFromPairingActivity::class.java).findViewById<View>(R.id.btnClearDevices).performClick()

        ConnScreens.wait("list cleared") { bike.state.pairedPhones.isEmpty() }
        // Only the bike's side of the disconnection is waited for here.
        ConnScreens.wait("bike forgotten") { !bike.isConnected }
    }
}
