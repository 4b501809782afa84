package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import com.polidea.rxandroidble2.RxBleClient
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.domain.executors.CompletableUseCase
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.SetupUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bike.BikeState
import standin.bike.StandInBike

/**
 * A phone with Bluetooth on and the stand-in bike switched on, set up the way the app's start does
 * (SetupUseCase), with waits for the app's asynchronous answers (the main looper is run meanwhile).
 */
internal class BikeRig(state: BikeState = BikeState()) {
    val app = RuntimeEnvironment.getApplication()
    val bike: StandInBike

    init {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        // BLEManager and the preferences outlive a test; each test gets its own phone and bike
        SharedPreferencesManager.clearAllData()
        BLEManager.rxBLEClient = RxBleClient.create(app)
        bike = StandInBike.switchOn(app, state)
        run(SetupUseCase())
    }

    fun switchOff() {
        BLEManager.clearConnectedDevice()
        StandInBike.current?.switchOff()
    }

    fun waitFor(what: String, seconds: Int = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("no $what within $seconds s")
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun run(useCase: CompletableUseCase) {
        var done = false
        useCase.execute(object : DisposableCompletableObserver() {
            override fun onComplete() { done = true }
            override fun onError(e: Throwable) = throw e
        })
        waitFor("completion") { done }
    }

    /** The use case's result, or the error it ended with. */
    fun <T, P> result(useCase: SingleUseCase<T, P>, params: P): Result<T> {
        var result: Result<T>? = null
        useCase.execute(object : DisposableSingleObserver<T>() {
            override fun onSuccess(t: T) { result = Result.success(t) }
            override fun onError(e: Throwable) { result = Result.failure(e) }
        }, params)
        waitFor("result") { result != null }
        return result!!
    }

    /** Connects through the app's ConnectUseCase and waits for the part number to mark it CONNECTED. */
    fun connect(): Result<Boolean> {
        val result = result(ConnectUseCase(), ConnectUseCase.Params.connect(bike.state.address))
        if (result.isSuccess) waitFor("CONNECTED") { BLEManager.state.get() == BLEConnectionState.CONNECTED }
        return result
    }
}
