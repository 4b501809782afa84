package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.bluetooth.BluetoothDevice
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetDeviceUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.PairedDevicesUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ScanningUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.observers.DisposableObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bike.BikeState
import standin.bike.StandInBike
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Scanning for the bike and connecting to it through the app's use cases, BLEManager and the real
 * RxAndroidBle, against the stand-in bike.
 */
@RunWith(RobolectricTestRunner::class)
class BikeConnectionTest {

    /**
     * lateinit: each test assigns it first, and a test that throws before that makes switchOff
     * fail on an uninitialized property.
     */
    private lateinit var rig: BikeRig

    @After
    fun switchOff() = rig.switchOff()

    @Test
    fun scanListsTheBikeWithItsNameAndSignal() {
        rig = BikeRig()
        // A copy-on-write list, because onNext can run on a scan thread while waitFor reads the
        // list from the test thread.
        val found = CopyOnWriteArrayList<BLEDevice>()
        ScanningUseCase().execute(object : DisposableObserver<BLEDevice>() {
            override fun onNext(device: BLEDevice) { found.add(device) }
            // Scan errors are rethrown from the observer rather than recorded.
            override fun onError(e: Throwable) = throw e
            override fun onComplete() {}
        }, null)

        rig.waitFor("scan result") { found.isNotEmpty() }
        val bike = found.first()
        assertEquals("RIDER-H2SX", bike.name)
        assertEquals(rig.bike.state.address, bike.address)
        // The test expects the default bike state to advertise a signal of -58.
        assertEquals(-58, bike.rssi)
        // A device only seen by scanning is not yet connected.
        assertFalse(bike.isConnected)
    }

    @Test
    fun connectBondsSubscribesAndStoresTheModelFromThePartNumber() {
        rig = BikeRig()

        // rig.connect has already waited for CONNECTED; getOrThrow turns a failed connect into
        // this test's failure.
        assertTrue(rig.connect().getOrThrow())

        assertEquals(BluetoothDevice.BOND_BONDED, rig.bike.device.bondState)
        assertTrue(rig.bike.isConnected)
        assertEquals(0x07, rig.bike.heard.first()[0].toInt())
        // The part number read on connect must set MODEL_ID_A as both the current model and the
        // last paired one.
        assertEquals(VehicleModel.MODEL_ID_A, VehicleModelDataSource.getCurrentVehicleModelConnected().modelID)
        assertEquals(VehicleModel.MODEL_ID_A, VehicleModelDataSource.getLastVehicleModelPaired().modelID)
        assertEquals("RIDER-H2SX", BLEManagerDataRepository.getDevice()!!.name)
        assertEquals(listOf(rig.bike.state.address),
            rig.result(PairedDevicesUseCase(), null).getOrThrow().map { it.address })
    }

    @Test
    fun failedConnectionsReachTheCaller() {
        // a bike that refuses to bond (the phone has bonded none yet): the connect ends with an
        // error instead of waiting
        rig = BikeRig(BikeState().apply { acceptsBonding = false })
        // no bike known yet: the device query ends with an error instead of waiting
        Variable::class.java.getDeclaredField("value").apply { isAccessible = true }.set(BLEManager.device, null)
        // rig.result waits for either outcome, so a query that never ends shows as a 30-second
        // AssertionError, not a failure result.
        assertTrue(rig.result(GetDeviceUseCase(), null).isFailure)
        assertTrue(rig.connect().isFailure)
        // After the refused bond, BLEManager must fall back to DISCONNECTED.
        assertEquals(BLEConnectionState.DISCONNECTED, BLEManager.state.get())

        // The current bike is switched off before the next rig switches on a fresh one with
        // different refusals.
        rig.bike.switchOff()
        // This bike accepts bonding but refuses the link itself.
        rig = BikeRig(BikeState().apply { acceptsConnections = false })
        assertTrue(rig.connect().isFailure)
        assertEquals(BLEConnectionState.DISCONNECTED, BLEManager.state.get())

        // a bike without the service: discovery fails and the link is closed
        rig.bike.switchOff()
        rig = BikeRig(BikeState().apply { offersService = false })
        assertTrue(rig.connect().isFailure)
        // The connect may fail before the link closes, so the test waits for the close instead of
        // checking it at once.
        rig.waitFor("link closed") { !rig.bike.isConnected }
        assertEquals(BLEConnectionState.DISCONNECTED, BLEManager.state.get())
    }

    @Test
    fun reconnectsToTheSavedBikeAfterItWasOff() {
        rig = BikeRig()
        rig.connect().getOrThrow()

        rig.bike.switchOff()
        // BLEManager must notice on its own that the bike went off; the wait allows up to 30 s.
        rig.waitFor("DISCONNECTED") { BLEManager.state.get() == BLEConnectionState.DISCONNECTED }
        // The same state, address included, is switched on again, so the app sees the bike it
        // saved.
        val state = rig.bike.state
        val bike = StandInBike.switchOn(rig.app, state)

        // Null params make ConnectUseCase reconnect to the saved device.
        assertTrue(rig.result(ConnectUseCase(), null).getOrThrow())
        rig.waitFor("CONNECTED") { BLEManager.state.get() == BLEConnectionState.CONNECTED }
        assertTrue(bike.isConnected)
    }

    @Test
    fun clearingTheDeviceListDisconnectsAndForgetsTheBike() {
        rig = BikeRig()
        rig.connect().getOrThrow()
        ControlPointCharacteristicsManager.writePhoneName()
        // The wait confirms the bike recorded the phone before its list is cleared, so the
        // emptiness checked next comes from the delete.
        rig.waitFor("phone name") { rig.bike.state.pairedPhones.isNotEmpty() }

        // as the pairing page does after renaming the cluster to the model's name
        ControlPointCharacteristicsManager.writeDeleteWhiteList()
        rig.waitFor("list cleared") { rig.bike.state.pairedPhones.isEmpty() }
        // Clears the app's own record of the device after the bike's list is emptied.
        BLEManager.clearConnectedDevice()

        rig.waitFor("link closed") { !rig.bike.isConnected }
        assertEquals(BLEConnectionState.DISCONNECTED, BLEManager.state.get())
        // With the bike forgotten, a connect without an address has nothing to reach and must
        // fail.
        assertTrue(rig.result(ConnectUseCase(), null).isFailure)
    }
}
