/*
 * Decodes raw byte messages from a BLE characteristic and stores each decoded PDU in the Variable
 * holder for its type. buildMessageDataSource reads the message type from the first byte and
 * strips a two-byte header. It then builds the PDU class for that type from the rest and sets that
 * type's Variable. Results reach callers only through these shared fields. Every holder starts
 * with null and keeps the last value until the next message of the same type replaces it.
 * GENERAL_SETTINGS also depends on the model that VehicleModelDataSource reports as connected when
 * the message is parsed.
 */
package com.tordevo.kawasaki.rideology.domain.repositories.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduConfirmation
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduDataSource.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduDiagnosisCode
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduError
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduPartNumberModel
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduRidingLog
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduServiceIndicator
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleInformation
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleInformation8202
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus

/**
 * Kotlin object: one process-wide instance, so all callers share these holders and the flag.
 */
object DataSourceCharacteristicManager {
    private const val TAG = "DataSourceCharactMngr"

    val rxPduVehicleInformation =
        Variable<PduVehicleInformation>(null)       //we store here the last PduVehicleInformation received
    val rxPduVehicleInformation8202 =
        Variable<PduVehicleInformation8202>(null)       //we store here the last PduVehicleInformation8202 received
    /**
     * Renames the generated getter so its JVM signature does not clash with the explicit
     * getRxServiceIndicator below. Both return the same Variable instance.
     */
    @get:JvmName("rxServiceIndicator")
    val rxServiceIndicator =
        Variable<PduServiceIndicator>(null)       //we store here the last PduServiceIndicator received
    fun getRxServiceIndicator() = rxServiceIndicator
    val rxPduVehicleSettings =
        Variable<PduVehicleSettings>(null)       //we store here the last PduVehicleSettings received
    @get:JvmName("rxPduVehicleStatus")
    val rxPduVehicleStatus =
        Variable<PduVehicleStatus>(null)       //we store here the last PduVehicleStatus received
    fun getRxPduVehicleStatus() = rxPduVehicleStatus
    val rxPduPartNumberModel =
        Variable<PduPartNumberModel>(null)       //we store here the last PduPartNumberModel received
    /**
     * Declared var, so another Variable may be assigned here. Parsing sets whichever instance is
     * current at call time. The same applies to the other var holders below.
     */
    @get:JvmName("rxPduGeneralSettings")
    var rxPduGeneralSettings =
        Variable<PduGeneralSettings>(null)       //we store here the last PduGeneralSettings received
    fun getRxPduGeneralSettings() = rxPduGeneralSettings
    var rxPduError =
        Variable<PduError>(null)       //we store here the last PduError received
    @get:JvmName("rxPduRidingLog")
    var rxPduRidingLog =
        Variable<PduRidingLog>(null)       //we store here the last PduRidingLog received
    fun getRxPduRidingLog() = rxPduRidingLog
    var rxPduDiagnosisCode =
        Variable<PduDiagnosisCode>(null)       //we store here the last PduDiagnosisCode received
    var rxPduConfirmation =
        Variable<PduConfirmation>(null)       //we store here the last PduConfirmation received

    /**
     * Renames the generated setter so it does not clash with the explicit setToSendSettingsFlag
     * below. Nothing in this object reads the flag.
     */
    @set:JvmName("toSendSettingsFlag")
    var toSendSettingsFlag = false
    /**
     * Same effect as assigning the property, under the conventional Java setter name.
     */
    fun setToSendSettingsFlag(toSendSettingsFlag: Boolean) {
        this.toSendSettingsFlag = toSendSettingsFlag
    }

    /**
     * Nothing here catches exceptions. If building a PDU throws, the exception reaches the caller
     * and that type's Variable keeps its previous value, because set runs only after construction
     * succeeds.
     */
    @Throws(BitReader.BitReaderException::class)
    fun buildMessageDataSource(data: ByteArray): PduDataSource?{
        // Logs the full input as hex on every call, including inputs too short to parse.
        Log.i(TAG, "buildMessageDataSource: Data= ${toHex(data)}")
        // Input shorter than the two-byte header is logged and changes no Variable.
        if (data.size >= 2) {
            // toInt() sign-extends the byte, so a first byte of 0xFF arrives as -1, not 255.
            val messageType = PduDataSource.MessageType(data[0].toInt())
            // Skips a two-byte header: byte 0 is the message type, and byte 1 is read only by
            // CONFIRMATION. A 5-byte input gives a 3-byte payload. A 2-byte input gives an empty
            // payload. Shorter input does not reach this point.
            val messageData = data.copyOfRange(2, data.size)
            Log.i(TAG, "buildMessageDataSource: messageType= ${messageType.messageTypeEnumValue}")
            // Each recognised type builds one PDU and sets only its own Variable. An unrecognised
            // type changes nothing and only logs.
            when (messageType.messageTypeEnumValue) {
                MessageType.MessageTypeEnum.VEHICLE_INFORMATION -> {
                    val pduVehicleInformation = PduVehicleInformation(messageData)
                    Log.i(TAG, "MessageTypeEnum.VEHICLE_INFORMATION: $pduVehicleInformation")
                    rxPduVehicleInformation.set(pduVehicleInformation)
                }
                MessageType.MessageTypeEnum.VEHICLE_INFORMATION_8202 -> {
                    val pduVehicleInformation8202 = PduVehicleInformation8202(messageData)
                    Log.i(TAG, "MessageTypeEnum.VEHICLE_INFORMATION_8202: $pduVehicleInformation8202")
                    rxPduVehicleInformation8202.set(pduVehicleInformation8202)
                }
                MessageType.MessageTypeEnum.SERVICE_INDICATOR -> {
                    val serviceIndicator = PduServiceIndicator(messageData)
                    Log.i(TAG, "MessageTypeEnum.SERVICE_INDICATOR: $serviceIndicator")
                    rxServiceIndicator.set(serviceIndicator)
                }
                MessageType.MessageTypeEnum.VEHICLE_SETTINGS -> {
                    Log.i(TAG, "MessageTypeEnum.VEHICLE_SETTINGS messageData: $messageData")
                    val pduVehicleSettings = PduVehicleSettings(messageData)
                    Log.i(TAG, "Pdu vehicle settings: $pduVehicleSettings")
                    rxPduVehicleSettings.set(pduVehicleSettings)
                }

                MessageType.MessageTypeEnum.VEHICLE_STATUS -> {
                    val pduVehicleStatus = PduVehicleStatus(messageData)
                    Log.i(TAG, "MessageTypeEnum.VEHICLE_STATUS: $pduVehicleStatus")
                    rxPduVehicleStatus.set(pduVehicleStatus)
                }
                MessageType.MessageTypeEnum.PART_NUMBER_MODEL -> {
                    Log.i(TAG, "MessageTypeEnum.PART_NUMBER_MODEL")
                    val pduPartNumberModel = PduPartNumberModel(messageData)
                    rxPduPartNumberModel.set(pduPartNumberModel)
                }
                MessageType.MessageTypeEnum.GENERAL_SETTINGS -> {
                    // The result depends on connection state held in VehicleModelDataSource at the
                    // moment this message is parsed, not when it was sent.
                    val currentVehicleModel =
                        VehicleModelDataSource.getCurrentVehicleModelConnected()
                    // The safe call makes the test true when no model is connected, because null
                    // != 255. In that case the settings are stored. They are dropped only while a
                    // model whose modelID is 255 is connected.
                    if (currentVehicleModel?.modelID != 255) {   // 0xFF da non considerare
                        val pduGeneralSetting = PduGeneralSettings(messageData)
                        Log.i(TAG, "MessageTypeEnum.GENERAL_SETTINGS: $pduGeneralSetting")
                        rxPduGeneralSettings.set(pduGeneralSetting)
                    }
                }

                MessageType.MessageTypeEnum.ERROR -> {
                    val error = PduError(messageData)
                    Log.e(TAG, "MessageTypeEnum.ERROR: $error")
                    rxPduError.set(error)
                }

                MessageType.MessageTypeEnum.RIDING_LOG -> {
                    val ridingLog = PduRidingLog(messageData)
                    Log.i(TAG, "MessageTypeEnum.RIDING_LOG: $ridingLog")
                    rxPduRidingLog.set(ridingLog)
                }

                MessageType.MessageTypeEnum.DIAGNOSIS_CODE -> {
                    val diagnosisCode = PduDiagnosisCode(messageData)
                    Log.e(TAG, "MessageTypeEnum.DIAGNOSIS_CODE: $diagnosisCode")
                    rxPduDiagnosisCode.set(diagnosisCode)
                }
                MessageType.MessageTypeEnum.CONFIRMATION -> {
                    // Only a byte 1 equal to 1 stores the confirmation. Any other value, for
                    // example 0, drops the message without logging.
                    if (data[1].toInt() == 1) {
                        val pduConfirmation = PduConfirmation(messageData)
                        Log.i(TAG, "MessageTypeEnum.CONFIRMATION: $pduConfirmation")
                        rxPduConfirmation.set(pduConfirmation)
                    }
                }
                else -> {
                    Log.e(TAG, "buildMessageDataSource: UNKNOWN Message Type")
                }
            }
        }
        // Returns null on every path, whatever was parsed. Callers must read the Variables
        // instead.
        return null
    }

    /**
     * Writes each byte as two uppercase hex digits after a space, inside brackets. Negative bytes
     * print unsigned, so bytes 0x01 and 0xAB give "[ 01 AB]". An empty array gives "[]".
     */
    private fun toHex(data: ByteArray): String{
        val stringBuff = StringBuffer()
        stringBuff.append("[")
        for (b in data) {
            stringBuff.append(String.format(" %02X", b))
        }
        stringBuff.append("]")
        return stringBuff.toString()
    }

}
