/*
 * Builds control-point PDUs and sends their bytes to the vehicle through BLEManager.write. Each
 * public method covers one PDU type and logs before writing. The PDUs that take no arguments are
 * either kept as single reused instances or created fresh on every call. The rest are built from
 * caller arguments or passed in already constructed.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduAdvertisingName
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduBikeSettingsFileName
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduChangeGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduChangeVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduDeleteWhiteList
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduNotifyIconController
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduPhoneName
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleInformation
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleModel
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRidingLogStart
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRidingLogStop
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

import java.util.Arrays

object ControlPointCharacteristicsManager {

    /**
     * These four instances are created once and reused, and getPdu() is called on them again for
     * every write.
     */
    private val pduRequestGeneralSettings = PduRequestGeneralSettings()
    private val pduRidingLogStart = PduRidingLogStart()
    private val pduRidingLogStop = PduRidingLogStop()

    private val pduDeleteWhiteList = PduDeleteWhiteList()

    private const val TAG = "ControlPointCharacteristicsManager"

    /**
     * Every PDU write passes through here. Arrays.toString logs the bytes as signed decimals, so
     * the bytes 0x01 0xFE appear as [1, -2].
     */
    private fun writeValue(data: ByteArray) {
        Log.d(TAG, "writeValue: ${Arrays.toString(data)}")
        BLEManager.write(data)
    }

    fun writePduChangeGeneralSettings(settings: GeneralSettingsInterface) {
        Log.d(TAG, "writePduChangeGeneralSettings: ")
        // The PDU is rebuilt from the given settings on every call, so it reflects their values at
        // that moment.
        writeValue(PduChangeGeneralSettings(settings).getPdu())

    }

    /**
     * The caller builds and fills this PDU; this method only sends its bytes.
     */
    fun writePduChangeVehicleSettings(pdu: PduChangeVehicleSettings) {
        Log.d(TAG, "writePduChangeVehicleSettings: pdu= $pdu")
        writeValue(pdu.getPdu())
    }

    fun writePduBikeSettingsFileName(pdu: PduBikeSettingsFileName) {
        Log.i(TAG, "writePduBikeSettingsFileName: name= ${pdu.getPdu()}")
        writeValue(pdu.getPdu())

    }

    fun writePduRequestGeneralSettings() {
        Log.d(TAG, "writePduRequestGeneralSettings: ")
        writeValue(pduRequestGeneralSettings.getPdu())
    }

    fun writePduRequestVehicleSettings() {
        Log.d(TAG, "writePduRequestVehicleSettings: ")
        // Unlike pduRequestGeneralSettings, this PDU is constructed anew on every call.
        writeValue(PduRequestVehicleSettings().getPdu())
    }

    /**
     * The three request methods below are internal, so only code in the same module can call them,
     * and the caller supplies the constructed PDU.
     */
    internal fun writePduRequestVehicleInformation(pdu: PduRequestVehicleInformation) {
        Log.d(TAG, "writePduRequestVehicleInformation: ")
        writeValue(pdu.getPdu())
    }

    internal fun writePduRequestVehicleModel(pdu: PduRequestVehicleModel) {
        Log.d(TAG, "writePduRequestVehicleModel: ")
        writeValue(pdu.getPdu())
    }

    internal fun writePduRequestVehicleStatus(pdu: PduRequestVehicleStatus) {
        Log.d(TAG, "writePduRequestVehicleStatus: ")
        writeValue(pdu.getPdu())
    }

    fun writePduRidingLogStart() {
        Log.d(TAG, "writePduRidingLogStart: ")
        writeValue(pduRidingLogStart.getPdu())
    }

    fun writePduRidingLogStop() {
        Log.d(TAG, "writePduRidingLogStop: ")
        writeValue(pduRidingLogStop.getPdu())
    }

    fun writeDeleteWhiteList() {
        Log.i(TAG, "writeDeleteWhiteList")
        writeValue(pduDeleteWhiteList.getPdu())
    }

    fun writePhoneName() {
        Log.i(TAG, "writePhoneName")
        // PduPhoneName is created with no arguments on every call.
        writeValue(PduPhoneName().getPdu())
    }

    fun writePduAdvertisingName(newName: String) {
        Log.i(TAG, "writePduAdvertisingName: newName: $newName")
        // newName goes straight into the PDU constructor without any checks here.
        writeValue(PduAdvertisingName(newName).getPdu())
    }

    /**
     * All twelve Int values are passed in the same order to PduNotifyIconController. Since they
     * share one type, swapping two arguments still compiles, so callers must keep the parameter
     * order.
     */
    fun writePduNotifyIcon(status: Int,
                           incomingCall: Int,
                           missedCall: Int,
                           mode: Int,
                           sms: Int,
                           mms: Int,
                           mail: Int,
                           socialId: Int,
                           normalId: Int,
                           clock2Id: Int,
                           clock3Id: Int,
                           calender: Int) {

        Log.i(TAG, "writePduNotifyIcon")
        writeValue(PduNotifyIconController(status, incomingCall, missedCall, mode,
            sms, mms, mail, socialId, normalId, clock2Id, clock3Id, calender).getPdu())
    }



}
