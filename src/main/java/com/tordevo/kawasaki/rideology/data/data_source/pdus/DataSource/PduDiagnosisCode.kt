package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader

/**
 * This class is used to decode the message received from the ECU containing the DIAGNOSIS CODE
 * It contains only one data byte
 */
class PduDiagnosisCode @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : PduDataSource(data) {
    companion object {
        private const val TAG = "PduDiagnosisCode"
        private val diagnosisCodeConf = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
    }

    private var diagnosisCode = 0

    init {
        Log.i(TAG, "init")
        // Replaces the UNKNOWN set by the base init. It must come before parsing so the type is
        // set even though the read can throw.
        messageType = MessageType(MessageType.MessageTypeEnum.DIAGNOSIS_CODE)
        parseDiagnosisCode()
    }

    private fun parseDiagnosisCode() {
        // No catch here, so a too-short payload makes the constructor throw instead of leaving
        // diagnosisCode at 0.
        this.diagnosisCode = this.nextUint8Field(diagnosisCodeConf).toInt()
    }

    override fun toString(): String {
        return "PduVehicleStatus: {\n" +
                "\tdiagnosis code: " + this.diagnosisCode + "\n"
    }
}
