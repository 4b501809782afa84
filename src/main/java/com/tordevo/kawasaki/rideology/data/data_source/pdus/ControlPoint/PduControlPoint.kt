/*
 * Base for control-point PDUs: each subclass passes a MessageType to this constructor and builds
 * its own bytes for getPdu. MessageType maps each enum constant to the length byte that subclasses
 * write after the type byte.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

abstract class PduControlPoint(type : MessageType) {
	/**
	 * The UNKNOWN default is replaced in init, and since base-class init runs before subclass init
	 * blocks, subclasses already see the real type when they read it.
	 */
	var messageType : MessageType = MessageType(MessageType.MessageTypeEnum.UNKNOWN)

	init {
		messageType = type
	}

	abstract fun getPdu() : ByteArray

	class MessageType {
		/**
		 * Renaming the JVM getter keeps the generated property getter from clashing with the
		 * explicit getMessageTypeEnumValue below.
		 */
		@get:JvmName("messageTypeEnumValue")
		var messageTypeEnumValue: MessageTypeEnum
		fun getMessageTypeEnumValue() = messageTypeEnumValue

		constructor(messageTypeEnumValue: MessageTypeEnum){
			this.messageTypeEnumValue = messageTypeEnumValue
		}

		// Types without a defined length return 0
		fun expectedLength(): Int {
			// The when has no else, so adding an enum constant fails to compile until it gets a
			// branch here; e.g. CHANGE_VEHICLE_SETTINGS gives 7, matching the seven body bytes
			// PduChangeVehicleSettings writes.
			return when (this.messageTypeEnumValue) {
				MessageTypeEnum.REQUEST_VEHICLE_INFO -> 0

				MessageTypeEnum.RIDING_LOG_START,
				MessageTypeEnum.RIDING_LOG_STOP,
				MessageTypeEnum.REQUEST_VEHICLE_SETTINGS,
				MessageTypeEnum.REQUEST_VEHICLE_MODEL,
				MessageTypeEnum.REQUEST_VEHICLE_STATUS,
				MessageTypeEnum.REQUEST_GENERAL_SETTINGS,
				MessageTypeEnum.DELETE_WHITE_LIST,
				MessageTypeEnum.BIKE_SETTINGS_FILE_NAME,
				MessageTypeEnum.UNKNOWN -> 0x0

				MessageTypeEnum.CHANGE_VEHICLE_SETTINGS -> 7

				MessageTypeEnum.CHANGE_GENERAL_SETTINGS -> 0xA

				MessageTypeEnum.NOTIFY_ICON_CONTROLLER -> 0xC

				MessageTypeEnum.ADVERTISING_NAME -> 0x12

				MessageTypeEnum.PHONE_NAME -> 0xFF
			}
		}

		enum class MessageTypeEnum(val rawValue : Int) {
			REQUEST_VEHICLE_INFO		(0x01) ,
			RIDING_LOG_START			(0x02) ,
			RIDING_LOG_STOP				(0x03) ,
			CHANGE_VEHICLE_SETTINGS		(0x04) ,
			CHANGE_GENERAL_SETTINGS		(0x05) ,
			REQUEST_VEHICLE_SETTINGS	(0x06) ,
			REQUEST_VEHICLE_MODEL		(0x07) ,
			REQUEST_VEHICLE_STATUS		(0x08) ,
			REQUEST_GENERAL_SETTINGS	(0x09) ,
			NOTIFY_ICON_CONTROLLER		(0x0A) ,
			ADVERTISING_NAME			(0x10) ,
			DELETE_WHITE_LIST			(0x11) ,
			BIKE_SETTINGS_FILE_NAME		(0x12) ,
			PHONE_NAME					(0x13) ,
			UNKNOWN						(0xFF);

			override fun toString(): String {
				// Every constant's rawValue is listed except 0xFF, which reaches else and still
				// yields UNKNOWN.
				return when (rawValue) {
					0x01 -> "REQUEST_VEHICLE_INFO"
					0x02 -> "RIDING_LOG_START"
					0x03 -> "RIDING_LOG_STOP"
					0x04 -> "CHANGE_VEHICLE_SETTINGS"
					0x05 -> "CHANGE_GENERAL_SETTINGS"
					0x06 -> "REQUEST_VEHICLE_SETTINGS"
					0x07 -> "REQUEST_VEHICLE_MODEL"
					0x08 -> "REQUEST_VEHICLE_STATUS"
					0x09 -> "REQUEST_GENERAL_SETTINGS"
					0x0A -> "NOTIFY_ICON_CONTROLLER"
					0x10 -> "ADVERTISING_NAME"
					0x11 -> "DELETE_WHITE_LIST"
					0x12 -> "BIKE_SETTINGS_FILE_NAME"
					0x13 -> "PHONE_NAME"
					else -> "UNKNOWN"
				}
			}
		}
	}
}
