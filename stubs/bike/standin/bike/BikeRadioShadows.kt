package standin.bike

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothStatusCodes
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer

/**
 * Robolectric's BluetoothDevice, plus the one thing it leaves out that the stand-in bike needs
 * from the phone's system: a bond request reaches the bike ([StandInBike.onBondRequest]), which
 * answers through the bond-state broadcast. Registered in robolectric.properties.
 */
@Implements(BluetoothDevice::class)
class BikeDeviceShadow : ShadowBluetoothDevice() {

    @field:RealObject
    lateinit var bluetoothDevice: BluetoothDevice

    @Implementation
    override fun createBond(): Boolean {
        val bike = StandInBike.current?.takeIf { it.state.address == bluetoothDevice.address }
        if (bike != null) setCreatedBond(bike.state.acceptsBonding)
        val requested = super.createBond()
        bike?.onBondRequest(bluetoothDevice)
        return requested
    }

    companion object {
        @Resetter
        @JvmStatic
        fun resetDevices() = ShadowBluetoothDevice.reset()
    }
}

/**
 * Robolectric's BluetoothGatt, plus the phone closing its GATT client reaching the bike
 * ([StandInBike.onPhoneClosed]): RxAndroidBle closes without disconnecting when the phone's
 * system lists no GATT connection. Registered in robolectric.properties.
 */
@Implements(BluetoothGatt::class)
class PhoneGattShadow : ShadowBluetoothGatt() {

    @field:RealObject
    lateinit var gatt: BluetoothGatt

    @Implementation
    override fun close() {
        super.close()
        StandInBike.current?.onPhoneClosed(gatt)
    }
}

/**
 * Robolectric's BluetoothGattServer, plus what the bike needs as a GATT client of the phone: it
 * learns the services the app adds ([StandInBike.onPhoneService]) and receives the notifications
 * the app sends ([StandInBike.onPhoneNotification]). Registered in robolectric.properties.
 */
@Implements(BluetoothGattServer::class)
class PhoneGattServerShadow : ShadowBluetoothGattServer() {

    @field:RealObject
    lateinit var server: BluetoothGattServer

    @Implementation
    override fun addService(service: BluetoothGattService): Boolean {
        val added = super.addService(service)
        StandInBike.current?.onPhoneService(server, service)
        return added
    }

    @Implementation
    fun notifyCharacteristicChanged(device: BluetoothDevice?, characteristic: BluetoothGattCharacteristic,
                                    confirm: Boolean, value: ByteArray): Int {
        StandInBike.current?.onPhoneNotification(server, device, characteristic, value)
        return BluetoothStatusCodes.SUCCESS
    }
}
