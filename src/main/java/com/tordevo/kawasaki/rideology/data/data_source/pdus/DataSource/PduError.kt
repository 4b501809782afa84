package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.Error

/**
 * This class is used to decode the message received from the ECU containing the ERROR CODE
 * It is needed a single byte
 */
class PduError @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : PduDataSource(data) {
    companion object {
        private const val TAG = "PduError"
        private val errorCodeConf = BitIO.FieldConfig(8, 0, 1f, 234f, 1f)
    }

    /**
     * 0xFF is only the initial value. If the read fails, the constructor throws and no object is
     * returned.
     */
    private var error: Int = 0xFF

    init {
        Log.i(TAG, "init")
        messageType = MessageType(MessageType.MessageTypeEnum.ERROR)
        parseError()
    }

    /**
     * The text comes from Error.errorToText for the parsed code.
     */
    override fun toString(): String {
        return "Error " + Error.errorToText(error)
    }

    val errorCode: Int
        get() = error

    /**
     * A BitReaderException propagates out of the constructor. The object is never built with a
     * partial error code.
     */
    private fun parseError() {
        error = nextUint8Field(errorCodeConf).toInt()
    }
}
