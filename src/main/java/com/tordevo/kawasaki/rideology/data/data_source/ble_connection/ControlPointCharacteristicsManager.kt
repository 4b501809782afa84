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

/**
 * Builds control-point PDUs and passes their bytes to BLEManager.write.
 */
object ControlPointCharacteristicsManager {

    /**
     * PDUs that take no arguments are built once and reused for every write. Ones that depend on
     * inputs are built per call.
     */
    private val pduRequestGeneralSettings = PduRequestGeneralSettings()
    private val pduRidingLogStart = PduRidingLogStart()
    private val pduRidingLogStop = PduRidingLogStop()

    private val pduDeleteWhiteList = PduDeleteWhiteList()

    private const val TAG = "ControlPointCharacteristicsManager"

    private fun writeValue(data: ByteArray) {
        // Logs the full byte content of every outgoing PDU.
        Log.d(TAG, "writeValue: ${Arrays.toString(data)}")
        BLEManager.write(data)
    }

    fun writePduChangeGeneralSettings(settings: GeneralSettingsInterface) {
        Log.d(TAG, "writePduChangeGeneralSettings: ")
        // Built from the settings passed in at call time, so the current values are always sent.
        writeValue(PduChangeGeneralSettings(settings).pdu)

    }

    fun writePduChangeVehicleSettings(pdu: PduChangeVehicleSettings) {
        Log.d(TAG, "writePduChangeVehicleSettings: pdu= $pdu")
        writeValue(pdu.pdu)
    }

    fun writePduBikeSettingsFileName(pdu: PduBikeSettingsFileName) {
        Log.i(TAG, "writePduBikeSettingsFileName: name= ${pdu.pdu}")
        writeValue(pdu.pdu)

    }

    fun writePduRequestGeneralSettings() {
        Log.d(TAG, "writePduRequestGeneralSettings: ")
        writeValue(pduRequestGeneralSettings.pdu)
    }

    fun writePduRequestVehicleSettings() {
        Log.d(TAG, "writePduRequestVehicleSettings: ")
        // Unlike the general settings request, a new instance is built on each call.
        writeValue(PduRequestVehicleSettings().pdu)
    }

    fun writePduRequestVehicleInformation(pdu: PduRequestVehicleInformation) {
        Log.d(TAG, "writePduRequestVehicleInformation: ")
        writeValue(pdu.pdu)
    }

    fun writePduRequestVehicleModel(pdu: PduRequestVehicleModel) {
        Log.d(TAG, "writePduRequestVehicleModel: ")
        writeValue(pdu.pdu)
    }

    fun writePduRequestVehicleStatus(pdu: PduRequestVehicleStatus) {
        Log.d(TAG, "writePduRequestVehicleStatus: ")
        writeValue(pdu.pdu)
    }

    fun writePduRidingLogStart() {
        Log.d(TAG, "writePduRidingLogStart: ")
        writeValue(pduRidingLogStart.pdu)
    }

    fun writePduRidingLogStop() {
        Log.d(TAG, "writePduRidingLogStop: ")
        writeValue(pduRidingLogStop.pdu)
    }

    fun writeDeleteWhiteList() {
        Log.i(TAG, "writeDeleteWhiteList")
        writeValue(pduDeleteWhiteList.pdu)
    }

    fun writePhoneName() {
        Log.i(TAG, "writePhoneName")
        // No arguments; a new instance is built on every call.
        writeValue(PduPhoneName().pdu)
    }

    fun writePduAdvertisingName(newName: String) {
        Log.i(TAG, "writePduAdvertisingName: newName: $newName")
        // The name is passed unchanged to PduAdvertisingName.
        writeValue(PduAdvertisingName(newName).pdu)
    }

    /**
     * Twelve counts of the same Int type. They are passed positionally to PduNotifyIconController,
     * so the order here must match its constructor. A swap still compiles.
     */
    fun writePduNotifyIcon(notifyNumberOther: Int,
                           notifyNumberInCall: Int,
                           notifyNumberMisCall: Int,
                           notifyNumberVoicemail: Int,
                           notifyNumberSocial: Int,
                           notifyNumberSchedule: Int,
                           notifyNumberEmail: Int,
                           notifyNumberNews: Int,
                           notifyNumberFitness: Int,
                           notifyNumberBusiness: Int,
                           notifyNumberLocation: Int,
                           notifyNumberEntertainment: Int) {

        Log.i(TAG, "writePduNotifyIcon")
        writeValue(PduNotifyIconController(notifyNumberOther, notifyNumberInCall, notifyNumberMisCall, notifyNumberVoicemail,
            notifyNumberSocial, notifyNumberSchedule, notifyNumberEmail, notifyNumberNews, notifyNumberFitness, notifyNumberBusiness, notifyNumberLocation, notifyNumberEntertainment).pdu)
    }



}
