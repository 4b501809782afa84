/*
 * Parses raw messages through DataSourceCharacteristicManager.buildMessageDataSource and checks
 * the vehicle status PDU it stores in its shared rxPduVehicleStatus holder. The second test checks
 * that a payload that is too long is refused with a BitReader exception and that the previously
 * stored status stays in place.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus

import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PduParsingTest {

    @Test
    fun vehicleStatusPayloadGivesTheValuesItsBitsHold() {
        // type 4, length 5; 1 pad bit + 15 bits speed 8192, 4 pad bits + error 0 + gear 3, throttle 64, battery 125
        DataSourceCharacteristicManager.buildMessageDataSource(byteArrayOf(0x04, 0x05, 0x20, 0x00, 0x03, 0x40, 0x7D))
        // The parsed PDU is read back from the manager's shared holder, so these assertions depend
        // on the build call having stored it there.
        val pdu = DataSourceCharacteristicManager.rxPduVehicleStatus.get()

        assertEquals(100.0f, pdu.wheelSpeedValue, 0.01f)
        assertEquals(0, pdu.fiEcuCommuncationErrorValue)
        assertEquals(3, pdu.gearPositionValue)
        assertEquals(50.0f, pdu.throttlePositionValue, 0.01f)
        assertEquals(12.5f, pdu.batteryVoltageValue, 0.01f)
    }

    @Test
    fun payloadPastEighteenBytesIsRefusedAndTheLastStatusKept() {
        DataSourceCharacteristicManager.buildMessageDataSource(byteArrayOf(0x04, 0x05, 0x20, 0x00, 0x03, 0x40, 0x7D))
        val last = DataSourceCharacteristicManager.rxPduVehicleStatus.get()

        val e = assertThrows(BitReader.BitReaderException::class.java) {
            // A length byte of 19 followed by 19 zero bytes is one byte past the eighteen the test
            // name allows, so the read fails before any new status can be stored.
            DataSourceCharacteristicManager.buildMessageDataSource(byteArrayOf(0x04, 19) + ByteArray(19))
        }
        assertEquals(BitReader.BitReaderException.BitReaderExceptionType.DataExceedSupportedSize, e.exceptionType)
        // assertSame rather than assertEquals: the holder must still hold the very object from the
        // first message, not even an equal replacement.
        assertSame(last, DataSourceCharacteristicManager.rxPduVehicleStatus.get())
    }
}
