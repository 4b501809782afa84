package com.tordevo.kawasaki.rideology.data.data_source.pdus

import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PduParsingTest {

    @Test
    fun vehicleStatusPayloadGivesTheValuesItsBitsHold() {
        // 1 pad bit + 15 bits speed 8192, 4 pad bits + error 0 + gear 3, throttle 64, battery 125
        val pdu = PduVehicleStatus(byteArrayOf(0x20, 0x00, 0x03, 0x40, 0x7D))

        assertEquals(100.0f, pdu.wheelSpeedValue, 0.01f)
        assertEquals(0, pdu.fiEcuCommuncationErrorValue)
        assertEquals(3, pdu.gearPositionValue)
        assertEquals(50.0f, pdu.throttlePositionValue, 0.01f)
        assertEquals(12.5f, pdu.batteryVoltageValue, 0.01f)
    }

    @Test
    fun payloadPastEighteenBytesIsRefused() {
        val e = assertThrows(BitReader.BitReaderException::class.java) { PduVehicleStatus(ByteArray(19)) }
        assertEquals(BitReader.BitReaderException.BitReaderExceptionType.DataExceedSupportedSize, e.exceptionType)
    }
}
