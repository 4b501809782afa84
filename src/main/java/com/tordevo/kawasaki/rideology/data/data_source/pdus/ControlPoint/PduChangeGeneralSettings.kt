/*
 * Encodes general settings into an 11-byte control-point PDU and also exposes its inputs through
 * the GeneralSettingsInterface getters. The init block writes the header (type, then expected
 * length), then packs the flags, date, time, units, shift lamp and riding-log frequency into bytes
 * 2..10. The secondary constructor reads every value from another GeneralSettingsInterface except
 * autosync, which it fixes at 2.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

class PduChangeGeneralSettings(
	autosync : Int,
	notifyCallEmail : Int,
	dateFormat : Int,
	clockFormat : Int,
	day : Int,
	month : Int,
	year : Int,
	hour : Int,
	minutes : Int,
	unitDistance : Int,
	unitMileage : Int,
	unitTemperature: Int,
	unitPressure : Int,
	shiftLamp : Int,
	frequency : Int
) : PduControlPoint(PduControlPoint.MessageType(PduControlPoint.MessageType.MessageTypeEnum.CHANGE_GENERAL_SETTINGS)), GeneralSettingsInterface {
	private val mPdu = ByteArray(PDU_SIZE)

	/**
	 * These fields only back the getters, because init encodes the constructor parameters
	 * directly; the PDU and the getters agree only because nothing reassigns the fields.
	 */
	private var mAutoSync : Int = autosync
	private var mNotifyCallMail: Int = notifyCallEmail
	private var mDateFormat: Int = dateFormat
	private var mClockFormat : Int = clockFormat

	private var mDay: Int = day
	private var mMonth: Int = month
	private var mYear: Int = year

	private var mClockHour: Int = hour
	private var mClockMinute: Int = minutes

	private var mUnitDistance : Int = unitDistance
	private var mUnitMileage: Int = unitMileage
	private var mUnitTemperature: Int = unitTemperature
	private var mUnitTirePressure: Int = unitPressure
	private var mShiftLamp: Int = shiftLamp
	private var mFrequencyRidingLog: Int = frequency

	constructor(settings : GeneralSettingsInterface) :
			this(
				2,
				settings.getNotifyCallAndMailValue(),
				settings.getDateFormatValue(),
				settings.getClockFormatValue(),
				settings.getDayValue(),
				settings.getMonthValue(),
				settings.getYearValue(),
				settings.getHourValue(),
				settings.getMinuteValue(),
				settings.getUnitDistanceAndSpeedValue(),
				settings.getUnitMilegeValue(),
				settings.getUnitTemperatureValue(),
				settings.getUnitPressureValue(),
				settings.getShiftLampValue(),
				settings.getFrequencyRidingLogValue()
			)


	override fun getAutosyncValue(): Int {
		return mAutoSync
	}

	override fun getNotifyCallAndMailValue(): Int {
		return mNotifyCallMail
	}

	override fun getDateFormatValue(): Int {
		return mDateFormat
	}

	override fun getClockFormatValue(): Int {
		return mClockFormat
	}

	override fun getDayValue(): Int {
		return mDay
	}

	override fun getMonthValue(): Int {
		return mMonth
	}

	override fun getYearValue(): Int {
		return mYear
	}

	override fun getHourValue(): Int {
		return mClockHour
	}

	override fun getMinuteValue(): Int {
		return mClockMinute
	}

	override fun getUnitDistanceAndSpeedValue(): Int {
		return mUnitDistance
	}

	override fun getUnitMilegeValue(): Int {
		return mUnitMileage
	}

	override fun getUnitTemperatureValue(): Int {
		return mUnitTemperature
	}

	override fun getUnitPressureValue(): Int {
		return mUnitTirePressure
	}

	override fun getShiftLampValue(): Int {
		return mShiftLamp
	}

	override fun getFrequencyRidingLogValue(): Int {
		return mFrequencyRidingLog
	}

	/**
	 * The change PDU carries no ID, so this getter always returns null.
	 */
	override fun getIDValue(): Int? {
		return null
	}

	override fun getPdu(): ByteArray {
		return mPdu
	}

	companion object {
		private const val TAG = "PduChangeGeneralSetting"
		private const val PDU_SIZE = 11
	}

	init {
		Log.i(
			TAG,
			"init mAutoSync = $mAutoSync , mNotifyCallMail= $mNotifyCallMail mDateFormat= $mDateFormat mClockFormat= $mClockFormat"
		)

		// PDU header
		mPdu[0] = messageType.messageTypeEnumValue.rawValue.toByte()
		mPdu[1] = messageType.expectedLength().toByte()

		// PDU body
		var value = autosync
		// Each step shifts left two bits and adds the next field, giving autosync bits 6-7,
		// notifyCallEmail 4-5, dateFormat 2-3 and clockFormat 0-1; e.g. 2,1,0,1 gives
		// ((2*4+1)*4+0)*4+1 = 145 = 0x91. This uses addition, not OR, so a field above 3 spills
		// into the next one.
		value = value.shl(2).plus(notifyCallEmail)
		value = value.shl(2).plus(dateFormat)
		value = value.shl(2).plus(clockFormat)
		mPdu[2] = (value).toByte()

		// Day Month and Year
		mPdu[3] = day.toByte()
		mPdu[4] = month.toByte()
		// toByte keeps only the low 8 bits, so day, month and year each go out unchanged only
		// within 0..255.
		mPdu[5] = year.toByte()

		// Hour and minutes
		mPdu[6] = hour.toByte()
		mPdu[7] = minutes.toByte()

		// Units packed into one byte
		value = unitDistance
		// Shifts of 2, 1 and 1 place unitDistance from bit 4 up, unitMileage in bits 2-3,
		// unitTemperature in bit 1 and unitPressure in bit 0; e.g. 1,2,1,0 gives ((1*4+2)*2+1)*2+0
		// = 26 = 0x1A.
		value = value.shl(2).plus(unitMileage)
		value = value.shl(1).plus(unitTemperature)
		value = (value.shl(1).plus(unitPressure))
		mPdu[8] = value.toByte()

		// Frequency of the riding log goes into the upper nibble
		mPdu[9] = shiftLamp.toByte()
		// The lower nibble stays zero, so frequency 3 gives 0x30; any bits shifted above bit 7 are
		// cut off by toByte.
		mPdu[10] = ((frequency.shl(4))).toByte()
	}
}
