/*
 * Decodes the ECU's confirmation for a successful command. The bytes go to the PduDataSource
 * constructor, which can throw BitReaderException. The init block then logs and sets the
 * confirmation flag without reading any payload field, and toString reports that flag.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader

/**
 * This class is used to decode confirmations received from the ECU for successful commands
 */

class PduConfirmation @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) :
    PduDataSource(data) {
    companion object {
        private const val TAG = "PduConfirmation"
        private val confirmationConf = BitIO.FieldConfig(8, 0, 1f, 1f, 2f)
    }

    /**
     * Stays 0 until init runs parseConfirmation, then holds 1 for every instance.
     */
    private var confirmation: Int = 0

    init {
        Log.i(TAG, "init")
        MessageType(MessageType.MessageTypeEnum.CONFIRMATION)
        parseConfirmation()
    }

    private fun parseConfirmation() {
        this.confirmation = 1
    }

    /**
     * Prints only the flag, so any built instance reads "confirmation = 1".
     */
    override fun toString(): String {
        return "confirmation = $confirmation"
    }
}
