/*
 * Decodes byte messages from a second BLE characteristic into riding-log PDUs and stores each in
 * one of two shared Variable holders. buildMessageDataSourceHR strips the same two-byte header and
 * picks the PDU class from byte 0. It sets that holder and returns null, so callers read results
 * only through the holders. Both holders start with null and keep the last value received.
 */
package com.tordevo.kawasaki.rideology.domain.repositories.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR.PduDataSourceHR
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR.PduRidingLogHR
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR.PduRidingLogMR

object DataSourceHRCharacteristicManager {
    private const val TAG = "DataSourceHRCharactMngr"

    /**
     * Renames the generated getter to avoid a JVM signature clash with the explicit
     * getRxPduRidingLogHr below. The MR holder is handled the same way.
     */
    @get:JvmName("rxPduRidingLogHr")
    var rxPduRidingLogHr = Variable<PduRidingLogHR>(null)
    fun getRxPduRidingLogHr() = rxPduRidingLogHr
    @get:JvmName("rxPduRidingLogMr")
    var rxPduRidingLogMr = Variable<PduRidingLogMR>(null)
    fun getRxPduRidingLogMr() = rxPduRidingLogMr

    /**
     * Exceptions from PDU construction are not caught here. They reach the caller, and the
     * matching holder keeps its previous value.
     */
    @Throws(BitReader.BitReaderException::class)
    fun buildMessageDataSourceHR(data: ByteArray): PduDataSourceHR?{
        Log.i(
            TAG,
            "buildMessageDataSourceHR: Data= ${toHex(data)}"
        )
        if (data.size >= 2) {
            // This enum lookup only feeds the log line. The branch below switches on the raw byte
            // 0 instead.
            val messageType = PduDataSourceHR.MessageType.MessageTypeEnum.getMessageFromValue(data[0].toInt())
            // Same two-byte header as the main data source, and byte 1 is ignored here. Shorter
            // inputs do not reach this point.
            val messageData = data.copyOfRange(2, data.size)
            Log.i(
                TAG,
                "buildMessageDataSourceHR: MessageTypeHR= ${messageType}, Byte1= ${data[0].toInt()}"
            )
            // Byte 0 is read as a signed Int. The value 1 selects the HR log and 2 the MR log. Any
            // other value, such as 0x81 read as -127, only logs.
            when (data[0].toInt()){
                1 -> {
                    val pduRidingLogHr = PduRidingLogHR(messageData)
                    Log.i(
                        TAG,
                        "MessageTypeEnum.RIDING_LOG_HR: $pduRidingLogHr"
                    )
                    rxPduRidingLogHr.set(pduRidingLogHr)
                }
                2 -> {
                    val pduRidingLogMr = PduRidingLogMR(messageData)
                    Log.i(
                        TAG,
                        "MessageTypeEnum.RIDING_LOG_MR: $pduRidingLogMr"
                    )
                    rxPduRidingLogMr.set(pduRidingLogMr)
                }
                else -> {
                    Log.e(
                        TAG,
                        "MessageTypeEnum.UNKNOWN"
                    )
                }
            }
        }
        return null
    }

    /**
     * Same formatting as the main manager's toHex, so bytes 0x01 and 0x02 give "[ 01 02]".
     */
    private fun toHex(data: ByteArray): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("[")
        for (b in data) {
            stringBuffer.append(String.format(" %02X", b))
        }
        stringBuffer.append("]")
        return stringBuffer.toString()
    }
}
