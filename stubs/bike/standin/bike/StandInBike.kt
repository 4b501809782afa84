package standin.bike

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.ServiceConstants
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the motorcycle: the Bluetooth LE device at the other end of the app's link, for
 * running the app's own BLE code (BLEManager, its OnSubscribe/Consumer steps and the real
 * RxAndroidBle) under Robolectric, whose Bluetooth shadows carry the link: the bike puts its
 * advertisement into the LE scanner shadow, bonds (BikeDeviceShadow), takes the GATT connection
 * the app opens (the device shadow's connection interceptor; PhoneGattShadow tells it when the app
 * closes it), offers the service with the control point and the two data sources, and answers each
 * control-point PDU with the data-source PDU built from its [BikeState] at that moment (BikePdus).
 * While a riding log runs it streams riding-log, HR and MR PDUs. As a GATT client of the phone it
 * subscribes to the ANCS notification source of the server the app opens and keeps what it
 * receives (PhoneGattServerShadow).
 * Switch it on with [switchOn] once the phone's Bluetooth is on.
 */
class StandInBike private constructor(private val context: Context, val state: BikeState) {

    /** ANCS notification-source values the bike received, in order. */
    val ancsNotifications = CopyOnWriteArrayList<ByteArray>()
    /** Control-point PDUs the bike received, in order. */
    val heard = CopyOnWriteArrayList<ByteArray>()

    private val radio = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in bike").apply { isDaemon = true } }
    private val adapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(state.address)

    @Volatile private var link: Link? = null
    @Volatile private var ridingLog: ScheduledFuture<*>? = null
    private var advertisedTo: BluetoothLeScanner? = null
    private var requestId = 0

    val isConnected get() = link != null
    val isLogging get() = ridingLog != null

    private fun start() {
        Shadow.extract<ShadowBluetoothDevice>(device).apply {
            setName(state.clusterName)
            setGattConnectionInterceptor { gatt -> onPhoneConnects(gatt) }
        }
        radio.scheduleWithFixedDelay({ advertise() }, 0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    /**
     * Drops the link, as a bike switched off or out of range, and stops.
     */
    fun switchOff() {
        if (current === this) current = null
        if (radio.isShutdown) return
        radio.submit {
            stopRidingLog()
            link?.let { Shadow.extract<ShadowBluetoothGatt>(it.gatt).notifyDisconnection(state.address) }
            link = null
        }.get(1, TimeUnit.SECONDS)
        radio.shutdownNow()
    }

    /**
     * Puts the advertisement (service UUID and name) into the phone's LE scanner, once the phone's
     * Bluetooth is on and for each new scanner.
     */
    private fun advertise() {
        val scanner = adapter.bluetoothLeScanner ?: return
        if (scanner === advertisedTo) return
        advertisedTo = scanner
        val name = state.clusterName.toByteArray()
        val uuid = ServiceConstants.BLE_KHICAN_SERVICE_UUID_ADV
        val data = ByteBuffer.allocate(3 + 18 + 2 + name.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(byteArrayOf(2, ScanRecord.DATA_TYPE_FLAGS.toByte(), 6))
            .put(byteArrayOf(17, ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE.toByte()))
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits)
            .put(byteArrayOf((name.size + 1).toByte(), ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE.toByte()))
            .put(name)
            .array()
        Shadow.extract<ShadowBluetoothLeScanner>(scanner).addScanResult(
            ScanResult(device, ScanRecord.parseFromBytes(data), state.rssi, SystemClock.elapsedRealtimeNanos()))
    }

    /**
     * The phone asked to bond (BikeDeviceShadow): the bike accepts or refuses, and the phone's
     * system tells the app through the bond-state broadcast.
     */
    internal fun onBondRequest(requested: BluetoothDevice) {
        if (requested.address != state.address) return
        radio.execute {
            bondStateChanged(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
            if (state.acceptsBonding) {
                bondStateChanged(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING)
                Shadow.extract<ShadowBluetoothAdapter>(adapter).setBondedDevices((adapter.bondedDevices ?: emptySet()) + device)
            } else {
                bondStateChanged(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)
            }
        }
    }

    private fun bondStateChanged(bondState: Int, previous: Int) {
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous))
    }

    /**
     * The app opened a GATT connection to the bike: the bike answers it (or refuses it with a GATT
     * error) and offers its service.
     */
    private fun onPhoneConnects(gatt: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val link = Link(gatt, shadow.gattCallback)
        shadow.setGattCallback(link)
        radio.execute {
            if (!state.acceptsConnections) {
                link.phone.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED)
                return@execute
            }
            val service = if (state.offersService) bikeService() else
                BluetoothGattService(ServiceConstants.BLE_DEVICE_INFORMATION_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            shadow.addDiscoverableService(service)
            service.characteristics.forEach { shadow.allowCharacteristicNotification(it) }
            this.link = link
            shadow.notifyConnection(state.address)
        }
    }

    private fun bikeService() = BluetoothGattService(ServiceConstants.BLE_KHICAN_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(ServiceConstants.BLE_KHICAN_CHAR_CONTROL_POINT_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        listOf(ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_UUID, ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_HR_UUID).forEach {
            addCharacteristic(BluetoothGattCharacteristic(it, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ).apply {
                addDescriptor(BluetoothGattDescriptor(ServiceConstants.UUID_CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            })
        }
    }

    /**
     * One control-point PDU ([type, length, payload]) from the app, answered from the state.
     */
    private fun onControlPoint(pdu: ByteArray) {
        heard.add(pdu)
        Log.i(TAG, "control point: ${pdu.joinToString(" ") { String.format("%02X", it) }}")
        if (pdu.isEmpty()) return
        val payload = pdu.copyOfRange(minOf(2, pdu.size), pdu.size)
        when (pdu[0].toInt() and 0xFF) {
            REQUEST_VEHICLE_INFO -> {
                val model = VehicleModel.getModelFromPartNumber(state.partNumber).getModelID()
                send(DATA_SOURCE, if (model in state.modelsWith8202) BikePdus.vehicleInformation8202(state)
                    else BikePdus.vehicleInformation(state))
                send(DATA_SOURCE, BikePdus.serviceIndicator(state))
            }
            RIDING_LOG_START -> startRidingLog()
            RIDING_LOG_STOP -> stopRidingLog()
            CHANGE_VEHICLE_SETTINGS -> change(payload, 7) { BikePdus.readVehicleSettings(payload, state) }
            CHANGE_GENERAL_SETTINGS -> change(payload, 9) { BikePdus.readGeneralSettings(payload, state) }
            REQUEST_VEHICLE_SETTINGS -> send(DATA_SOURCE, BikePdus.vehicleSettings(state))
            REQUEST_VEHICLE_MODEL -> send(DATA_SOURCE, BikePdus.partNumber(state))
            REQUEST_VEHICLE_STATUS -> send(DATA_SOURCE, BikePdus.vehicleStatus(state))
            REQUEST_GENERAL_SETTINGS -> send(DATA_SOURCE, BikePdus.generalSettings(state))
            NOTIFY_ICON_CONTROLLER -> state.notifyIcons = IntArray(12) { (payload.getOrElse(it) { 0 }.toInt()) and 0x7F }
            ADVERTISING_NAME -> {
                state.clusterName = text(payload)
                Shadow.extract<ShadowBluetoothDevice>(device).setName(state.clusterName)
            }
            DELETE_WHITE_LIST -> state.pairedPhones.clear()
            BIKE_SETTINGS_FILE_NAME -> state.settingsFileName = text(payload).trim()
            PHONE_NAME -> text(payload).let { if (it !in state.pairedPhones) state.pairedPhones.add(it) }
            else -> send(DATA_SOURCE, BikePdus.error(BikePdus.ERROR_UNKNOWN_MESSAGE_ID))
        }
    }

    private fun text(payload: ByteArray) = String(payload, Charsets.UTF_8).trimEnd('\u0000')

    /**
     * A settings change: refused with the reject error when the state says so, otherwise applied
     * and confirmed.
     */
    private fun change(payload: ByteArray, size: Int, apply: () -> Unit) {
        when {
            payload.size < size -> send(DATA_SOURCE, BikePdus.error(BikePdus.ERROR_INVALID_DATA))
            state.rejectsChanges -> send(DATA_SOURCE, BikePdus.error(BikePdus.ERROR_REJECT_SETTINGS_CHANGE))
            else -> {
                apply()
                send(DATA_SOURCE, BikePdus.confirmation())
            }
        }
    }

    private fun startRidingLog() {
        if (ridingLog != null) return
        ridingLog = radio.scheduleAtFixedRate({
            send(DATA_SOURCE, BikePdus.ridingLog(state))
            send(DATA_SOURCE_HR, BikePdus.ridingLogHR(state))
            send(DATA_SOURCE_HR, BikePdus.ridingLogMR(state))
        }, 0, state.logPeriodMillis, TimeUnit.MILLISECONDS)
    }

    private fun stopRidingLog() {
        ridingLog?.cancel(false)
        ridingLog = null
    }

    /**
     * Notifies a data source, if the app subscribed to it.
     */
    private fun send(uuid: UUID, pdu: ByteArray) {
        val link = link ?: return
        if (link.subscribed[uuid] != true) return
        val characteristic = link.gatt.getService(ServiceConstants.BLE_KHICAN_SERVICE_UUID)?.getCharacteristic(uuid) ?: return
        characteristic.value = pdu
        link.phone.onCharacteristicChanged(link.gatt, characteristic, pdu)
    }

    /**
     * The app closed its GATT client (PhoneGattShadow): the link is gone.
     */
    internal fun onPhoneClosed(gatt: BluetoothGatt) {
        radio.execute { link?.let { if (it.gatt === gatt) linkDown(it) } }
    }

    private fun linkDown(down: Link) {
        if (link === down) {
            link = null
            stopRidingLog()
        }
    }

    /**
     * The app's GATT server added a service (PhoneGattServerShadow): for the ANCS service the
     * bonded bike subscribes to the notification source.
     */
    internal fun onPhoneService(server: BluetoothGattServer, service: BluetoothGattService) {
        if (service.uuid != ServiceConstants.ANCS_SERVICE_UUID) return
        radio.execute {
            if (device.bondState != BluetoothDevice.BOND_BONDED) return@execute
            val cccd = service.getCharacteristic(ServiceConstants.ANCS_NOTIFICATION_SOURCE_UUID)
                ?.getDescriptor(ServiceConstants.UUID_CCCD) ?: return@execute
            Shadow.extract<ShadowBluetoothGattServer>(server).gattServerCallback?.onDescriptorWriteRequest(
                device, ++requestId, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        }
    }

    /**
     * The app's GATT server notified a characteristic (PhoneGattServerShadow): the bike keeps the
     * ANCS notification-source values sent to it while it is subscribed.
     */
    internal fun onPhoneNotification(server: BluetoothGattServer, to: BluetoothDevice?, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (to?.address != state.address || characteristic.uuid != ServiceConstants.ANCS_NOTIFICATION_SOURCE_UUID) return
        val cccd = server.getService(ServiceConstants.ANCS_SERVICE_UUID)
            ?.getCharacteristic(ServiceConstants.ANCS_NOTIFICATION_SOURCE_UUID)?.getDescriptor(ServiceConstants.UUID_CCCD)
        if (cccd?.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true) {
            ancsNotifications.add(value.copyOf())
        }
    }

    /**
     * The bike's end of one GATT connection: passes every callback on to the app's (RxAndroidBle's)
     * and hears what the app writes.
     */
    private inner class Link(val gatt: BluetoothGatt, val phone: BluetoothGattCallback) : BluetoothGattCallback() {
        val subscribed = ConcurrentHashMap<UUID, Boolean>()

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            phone.onConnectionStateChange(gatt, status, newState)
            if (newState == BluetoothProfile.STATE_DISCONNECTED) radio.execute { linkDown(this) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val pdu = characteristic.value?.copyOf()
            phone.onCharacteristicWrite(gatt, characteristic, status)
            if (characteristic.uuid == ServiceConstants.BLE_KHICAN_CHAR_CONTROL_POINT_UUID && pdu != null) {
                // answered at a later connection event, as over a real link, not within the write's own call
                radio.schedule({ onControlPoint(pdu) }, CONNECTION_INTERVAL_MS, TimeUnit.MILLISECONDS)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == ServiceConstants.UUID_CCCD) {
                subscribed[descriptor.characteristic.uuid] =
                    descriptor.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == false
            }
            phone.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            phone.onCharacteristicRead(gatt, characteristic, status)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            phone.onCharacteristicChanged(gatt, characteristic)
        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            phone.onDescriptorRead(gatt, descriptor, status)
        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) = phone.onReliableWriteCompleted(gatt, status)
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = phone.onReadRemoteRssi(gatt, rssi, status)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = phone.onMtuChanged(gatt, mtu, status)
        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = phone.onPhyUpdate(gatt, txPhy, rxPhy, status)
        override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = phone.onPhyRead(gatt, txPhy, rxPhy, status)
        override fun onServiceChanged(gatt: BluetoothGatt) = phone.onServiceChanged(gatt)
    }

    companion object {
        private const val TAG = "StandInBike"
        private const val ADVERTISING_INTERVAL_MS = 100L
        private const val CONNECTION_INTERVAL_MS = 30L
        private const val GATT_ERROR = 133

        private val DATA_SOURCE = ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_UUID
        private val DATA_SOURCE_HR = ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_HR_UUID

        // Control-point message types (first byte)
        private const val REQUEST_VEHICLE_INFO = 0x01
        private const val RIDING_LOG_START = 0x02
        private const val RIDING_LOG_STOP = 0x03
        private const val CHANGE_VEHICLE_SETTINGS = 0x04
        private const val CHANGE_GENERAL_SETTINGS = 0x05
        private const val REQUEST_VEHICLE_SETTINGS = 0x06
        private const val REQUEST_VEHICLE_MODEL = 0x07
        private const val REQUEST_VEHICLE_STATUS = 0x08
        private const val REQUEST_GENERAL_SETTINGS = 0x09
        private const val NOTIFY_ICON_CONTROLLER = 0x0A
        private const val ADVERTISING_NAME = 0x10
        private const val DELETE_WHITE_LIST = 0x11
        private const val BIKE_SETTINGS_FILE_NAME = 0x12
        private const val PHONE_NAME = 0x13

        /** The bike that is on, if any. */
        @Volatile
        @JvmStatic
        var current: StandInBike? = null
            private set

        /**
         * Switches the bike on (the one that was on goes off): it advertises and waits for the
         * app. Needs the shadows of robolectric.properties (BikeRadioShadows.kt).
         */
        @JvmStatic
        @JvmOverloads
        fun switchOn(context: Context, state: BikeState = BikeState()): StandInBike {
            current?.switchOff()
            return StandInBike(context.applicationContext, state).also {
                current = it
                it.start()
            }
        }
    }
}
