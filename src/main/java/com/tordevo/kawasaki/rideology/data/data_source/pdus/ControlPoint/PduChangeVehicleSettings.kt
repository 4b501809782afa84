/*
 * Encodes fifteen vehicle settings into a 9-byte control-point PDU. The init block writes the
 * header (type, then expected length 7) and ORs pairs or triples of settings into bytes 2..8, one
 * byte at a time. The constructor arguments are also kept in fields that only toString reads, and
 * getPdu returns the array built once in init.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log

class PduChangeVehicleSettings(
		ktrc: Int,
		powerMode: Int,
		kqs: Int,
		kebc: Int,
		klcm: Int,
		loadAdjustment: Int,
		preloadMode: Int,
		presetMode: Int,
		kecsMode: Int,
		frComp: Int,
		frTens: Int,
		rrComp: Int,
		rrTens: Int,
		riderMode: Int,
		rainMode: Int
) : PduControlPoint(PduControlPoint.MessageType(PduControlPoint.MessageType.MessageTypeEnum.CHANGE_VEHICLE_SETTINGS)) {

	private val mPdu = ByteArray(PDU_SIZE)
	private var mKtrc: Int = ktrc
	private var mPowerMode: Int = powerMode
	private var mKqs: Int = kqs
	private var mKebc: Int = kebc
	private var mKlcm: Int = klcm
	private var mLoadAdjustment: Int = loadAdjustment
	private var mPreloadMode: Int = preloadMode
	private var mPresetMode: Int = presetMode
	private var mKecsMode: Int = kecsMode
	private var mFrComp: Int = frComp
	private var mFrTens: Int = frTens
	private var mRrComp: Int = rrComp
	private var mRrTens: Int = rrTens
	private var mRiderMode: Int = riderMode
	private var mRainMode: Int = rainMode

	override fun getPdu(): ByteArray {
		return mPdu
	}

	override fun toString(): String {
		return "ktrc            = $mKtrc " +
						"\npowerMode      = $mPowerMode" +
						"\nkqs            = $mKqs" +
						"\nkebc           = $mKebc" +
						"\nklcm           = $mKlcm" +
						"\nloadAdjustment = $mLoadAdjustment" +
						"\npreloadMode    = $mPreloadMode" +
						"\npresetMode     = $mPresetMode" +
						"\nkecsMode       = $mKecsMode" +
						"\nfrComp         = $mFrComp" +
						"\nfrTens         = $mFrTens" +
						"\nrrComp         = $mRrComp" +
						"\nrrTens         = $mRrTens" +
						"\nriderMode      = $mRiderMode" +
						"\nrainMode       = $mRainMode" +
						"\n"
	}

	companion object {
		private const val TAG = "PduChangeVehicleSetting"
		private const val PDU_SIZE = 9
	}

	init {
		Log.i(TAG, "init")
		Log.i(
			TAG, "ktrc            = " + ktrc
						+ " \npowerMode      = " + powerMode
						+ "\nkqs            = " + kqs
						+ "\nkebc           = " + kebc
						+ "\nklcm           = " + klcm
						+ "\nloadAdjustment = " + loadAdjustment
						+ "\npreloadMode    = " + preloadMode
						+ "\npresetMode     = " + presetMode
						+ "\nkecsMode       = " + kecsMode
						+ "\nfrComp         = " + frComp
						+ "\nfrTens         = " + frTens
						+ "\nrrComp         = " + rrComp
						+ "\nrrTens         = " + rrTens
						+ "\nriderMode      = " + riderMode
						+ "\nrainMode       = " + rainMode
						+ "\n"
		)

		// PDU header
		mPdu[0] = messageType.messageTypeEnumValue.rawValue.toByte()
		mPdu[1] = messageType.expectedLength().toByte()

		// mask is reused for every body byte and cleared to zero before each one, so no bits carry
		// over between bytes.
		var mask = 0b00000000

		// PDU body setting 1
		mask = mask.or(ktrc.shl(4))
		// ktrc goes in the upper nibble and powerMode in the lower; because this uses OR, not
		// addition, a powerMode above 15 merges into ktrc's bits instead of carrying.
		mask = mask.or(powerMode)
		mPdu[2] = mask.toByte()

		// PDU body setting 2
		mask = 0b00000000
		mask = mask.or(kqs.shl(4))
		mask = mask.or(kebc.shl(2))
		// kqs goes from bit 4 up, kebc in bits 2-3 and klcm in bits 0-1; e.g. 1,2,1 gives 16|8|1 =
		// 25 = 0x19.
		mask = mask.or(klcm)
		mPdu[3] = mask.toByte()

		// PDU body setting 3
		mask = 0b00000000
		mask = mask.or(loadAdjustment.shl(3))
		// Starting loadAdjustment at bit 3 leaves the three low bits for preloadMode; e.g. 2 and 4
		// give 16|4 = 20.
		mask = mask.or(preloadMode)
		mPdu[4] = mask.toByte()

		// PDU body setting 4
		mask = 0b00000000
		mask = mask.or(presetMode.shl(3))
		// Same split as the previous byte: presetMode goes from bit 3 up and kecsMode in bits 0-2.
		mask = mask.or(kecsMode)
		mPdu[5] = mask.toByte()

		// PDU body setting 5
		mask = 0b00000000
		mask = mask.or(frComp.shl(4))
		mask = mask.or(frTens)
		// Compression goes in the upper nibble and tension in the lower, so frComp 3 and frTens 5
		// give 0x35; the rear byte below uses the same layout.
		mPdu[6] = mask.toByte()

		// PDU body setting 6
		mask = 0b00000000
		mask = mask.or(rrComp.shl(4))
		mask = mask.or(rrTens)
		mPdu[7] = mask.toByte()

		// PDU body setting 7
		mask = 0b00000000
		// riderMode takes the top two bits and rainMode the next two; the lower four stay zero.
		mask = mask.or(riderMode.shl(6))
		mask = mask.or(rainMode.shl(4))
		mPdu[8] = mask.toByte()
	}
}
