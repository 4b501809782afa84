package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.ParcelUuid
import android.util.Log
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.domain.ServiceConstants
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

/**
 * The phone's side of the BLE link to the bike: connection state and device, scanning, bonding
 * and connecting (through the *OnSubscribe steps beside it), control-point writes, and the ANCS
 * GATT server the bike reads phone notifications from.
 */
object BLEManager {

    private const val TAG = "BLEManager"
    private const val KEY_DEVICE = "shared_pref_device"
    private const val KEY_CUSTOM_NAME = "share_pref_customName"
    private const val WRITE_TIMEOUT_SECONDS = 2L

    /**
     * Holds a state from the start, so readers never see null.
     */
    @get:JvmName("state")
    val state = Variable<BLEConnectionState>(BLEConnectionState.DISCONNECTED)
    fun getState() = state

    @get:JvmName("device")
    val device = Variable<BLEDevice?>(null)
    fun getDevice() = device

    /**
     * A var, so a test or a stand-in can hand in another client.
     */
    var rxBLEClient: RxBleClient = RxBleClient.create(RideologyApp.instance)
    lateinit var rxBLEConnection: RxBleConnection
    var rxConnectionDisposable: Disposable? = null
    /**
     * The establishConnection subscription; disposing it closes the link.
     */
    var connectionDisposable: Disposable? = null
    var btDevice: BluetoothDevice? = null
    var gattServer: BluetoothGattServer? = null

    @set:JvmName("clickConnectByUser")
    var clickConnectByUser = false
    fun setClickConnectByUser(clickConnectByUser: Boolean) {
        this.clickConnectByUser = clickConnectByUser
    }

    var reconnectCounter = 0
    var isBluetoothOff = false

    private var setupDisposables = CompositeDisposable()

    /**
     * The last control-point write. Disposing the connection drops the writes still queued on it,
     * so forgetting the device waits for it (writes go out in order).
     */
    @Volatile
    private var lastWrite: Completable = Completable.complete()

    private val context: Context
        get() = RideologyApp.instance.applicationContext

    /**
     * Follows the client state and the part number, takes over RxJava's undeliverable errors and
     * restores the saved device, so that it can be reconnected.
     */
    fun setup() {
        Log.i(TAG, "setup")
        setupDisposables.dispose()
        setupDisposables = CompositeDisposable()
        RxJavaPlugins.setErrorHandler(SetupErrorConsumer)
        setupDisposables.add(rxBLEClient.observeStateChanges().subscribe(SetupStateConsumer))
        setupDisposables.add(DataSourceCharacteristicManager.rxPduPartNumberModel.asObservable()
            .map { it!! }
            .subscribe(PartNumberConsumer))

        val address = SharedPreferencesManager.get<String>(KEY_DEVICE)
        if (address != null && device.get() == null) {
            val name = getCustomDeviceName(address) ?: rxBLEClient.getBleDevice(address).name ?: address
            device.set(BLEDevice(name, address, 0, false))
        }
    }

    private fun bluetoothManager(): BluetoothManager? =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?

    /**
     * Null when the phone has no Bluetooth adapter.
     */
    fun adapterIsDisabled(): Boolean? {
        return bluetoothManager()?.adapter?.isEnabled?.not()
    }

    /**
     * Whether the phone supports BLE; null when it has no Bluetooth adapter.
     */
    fun getBLEStatusSupport(): Boolean? {
        if (bluetoothManager()?.adapter == null) return null
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun getPairedDevices(): List<BLEDevice> {
        return rxBLEClient.bondedDevices.map {
            BLEDevice(getCustomDeviceName(it.macAddress) ?: it.name ?: "No name", it.macAddress, 0,
                it.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED)
        }
    }

    /**
     * Devices advertising the bike's service, for the given number of seconds.
     */
    fun startScanning(seconds: Long): Observable<BLEDevice> {
        Log.i(TAG, "startScanning: $seconds s")
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()
        val scanFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(ServiceConstants.BLE_KHICAN_SERVICE_UUID_ADV))
            .build()
        return Observable.create(ScanOnSubscribe(scanSettings, scanFilter, seconds))
    }

    fun connect(address: String): Single<Boolean> {
        Log.i(TAG, "connect: $address")
        // A new connection gets a new watcher; the old one would report this link twice.
        rxConnectionDisposable?.dispose()
        return Single.create(ConnectOnSubscribe(rxBLEClient.getBleDevice(address)))
    }

    /**
     * Connects again to the saved device; fails when none was saved.
     */
    fun reconnect(): Single<Boolean> {
        val address = SharedPreferencesManager.get<String>(KEY_DEVICE)
            ?: return Single.error(IllegalStateException("No device saved to reconnect to"))
        if (state.get() == BLEConnectionState.CONNECTED) return Single.just(true)
        reconnectCounter++
        Log.i(TAG, "reconnect: $address attempt $reconnectCounter")
        return connect(address)
    }

    fun bondDevice(rxDevice: RxBleDevice): Completable = Completable.create(BondDeviceOnSubscribe(rxDevice))

    fun connectToDevice(rxDevice: RxBleDevice): Completable = Completable.create(ConnectToDeviceOnSubscribe(rxDevice))

    fun discoverServices(): Completable = Completable.create(DiscoverServicesOnSubscribe)

    fun subscribeToDataSource(): Completable = Completable.create(SubscribeToDataSourceOnSubscribe)

    fun subscribeToDataSourceHR(): Completable = Completable.create(SubscribeToDataSourceHROnSubscribe)

    /**
     * Closes the link; the device stays saved for a reconnect.
     */
    fun disconnectFromDevice() {
        Log.i(TAG, "disconnectFromDevice")
        connectionDisposable?.dispose()
        connectionDisposable = null
        device.get()?.isConnected = false
        state.set(BLEConnectionState.DISCONNECTED)
    }

    /**
     * Forgets the connected device: closes the link and the ANCS server and drops the saved
     * address and name.
     */
    fun clearConnectedDevice() {
        Log.i(TAG, "clearConnectedDevice")
        // what was written before (the whitelist deletion) reaches the bike before the link closes
        lastWrite.blockingAwait(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        rxConnectionDisposable?.dispose()
        rxConnectionDisposable = null
        disconnectFromDevice()
        disconnectANCSService(btDevice)
        device.get()?.let { SharedPreferencesManager.delete(String.format("%s-%s", KEY_CUSTOM_NAME, it.address)) }
        SharedPreferencesManager.delete(KEY_DEVICE)
        btDevice = null
    }

    fun updateCustomDeviceName(mac: String, name: String) {
        SharedPreferencesManager.save(String.format("%s-%s", KEY_CUSTOM_NAME, mac), name)
        device.get()?.let {
            if (it.address == mac) {
                it.name = name
                device.set(it)
            }
        }
    }

    fun getCustomDeviceName(mac: String): String? {
        return SharedPreferencesManager.get<String>(String.format("%s-%s", KEY_CUSTOM_NAME, mac))
    }

    fun saveMacAddress(mac: String) {
        SharedPreferencesManager.save(KEY_DEVICE, mac)
    }

    /**
     * Writes a PDU to the bike's control point; the answer comes on the data source.
     */
    fun write(data: ByteArray) {
        if (!::rxBLEConnection.isInitialized) {
            Log.e(TAG, "write: no connection")
            return
        }
        lastWrite = rxBLEConnection.writeCharacteristic(ServiceConstants.BLE_KHICAN_CHAR_CONTROL_POINT_UUID, data)
            .doOnSuccess(WriteSuccessConsumer).doOnError(WriteErrorConsumer)
            .ignoreElement().onErrorComplete().cache()
        lastWrite.subscribe()
    }

    /**
     * Opens the ANCS GATT server (once) for the bonded bike to read phone notifications from.
     */
    fun connectANCSService(device: BluetoothDevice?) {
        Log.i(TAG, "connectANCSService: ${device?.address}")
        if (gattServer == null) {
            gattServer = bluetoothManager()?.openGattServer(context, ANCSServerCallback())
            gattServer?.addService(ancsService())
        }
    }

    fun disconnectANCSService(device: BluetoothDevice?) {
        Log.i(TAG, "disconnectANCSService: ${device?.address}")
        gattServer?.let {
            if (device != null) it.cancelConnection(device)
            it.close()
        }
        gattServer = null
    }

    /**
     * Notifies the bike through the ANCS notification source.
     */
    fun writeANCS(data: ByteArray) {
        val characteristic = gattServer?.getService(ServiceConstants.ANCS_SERVICE_UUID)
            ?.getCharacteristic(ServiceConstants.ANCS_NOTIFICATION_SOURCE_UUID)
        if (characteristic == null || btDevice == null) {
            Log.e(TAG, "writeANCS: no ANCS server or device")
            return
        }
        characteristic.value = data
        gattServer!!.notifyCharacteristicChanged(btDevice, characteristic, false)
    }

    private fun ancsService(): BluetoothGattService {
        val service = BluetoothGattService(ServiceConstants.ANCS_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notificationSource = BluetoothGattCharacteristic(ServiceConstants.ANCS_NOTIFICATION_SOURCE_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notificationSource.addDescriptor(BluetoothGattDescriptor(ServiceConstants.UUID_CCCD,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        val controlPoint = BluetoothGattCharacteristic(ServiceConstants.ANCS_CONTROL_POINT_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val dataSource = BluetoothGattCharacteristic(ServiceConstants.ANCS_DATA_SOURCE_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        dataSource.addDescriptor(BluetoothGattDescriptor(ServiceConstants.UUID_CCCD,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notificationSource)
        service.addCharacteristic(controlPoint)
        service.addCharacteristic(dataSource)
        return service
    }
}
