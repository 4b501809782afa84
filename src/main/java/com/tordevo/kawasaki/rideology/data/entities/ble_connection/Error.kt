/*
 * Maps numeric status codes to short English descriptions, and each code fits in one unsigned
 * byte. The companion object holds one integer constant per code. Its single lookup, errorToText,
 * compares its argument against each constant in a when expression. It returns the matching text,
 * or "UNKNOWN" for anything else. Nothing here keeps state, so the lookup gives the same answer
 * whenever and from wherever it is called, and no call order is needed. The first three texts
 * describe a problem with a message, while the rest describe vehicle components.
 */
package com.tordevo.kawasaki.rideology.data.entities.ble_connection

/**
 * Declared abstract and has no members outside its companion, so it is never instantiated; all use
 * goes through Error.ERROR_… constants and Error.errorToText. Inside this package the simple name
 * Error resolves to this class ahead of the default-imported kotlin.Error, so code here that means
 * the standard throwable has to qualify it.
 */
abstract class Error {

    /**
     * The const vals here compile to static fields on Error, so Java reads them as
     * Error.ERROR_INVALID_DATA. errorToText has no JvmStatic, so Java reaches it as
     * Error.Companion.errorToText.
     */
    companion object {

        private const val TAG: String = "Error"

        /**
         * Every value is distinct and lies between 0x01 and 0xFF. A caller decoding a received
         * byte must mask it with 0xFF first: a signed byte 0xEA read as -22 would match no branch
         * and come back as "UNKNOWN".
         */
        const val ERROR_INVALID_DATA: Int = 0x01
        const val ERROR_UNKNOWN_MESSAGE_ID: Int = 0x02
        const val ERROR_REJECT_VEHICLE_SETTINGS_CHANGE_REQUEST: Int = 0x03
        /**
         * This run of sensor codes from 0x11 to 0x18 skips 0x17, so errorToText(0x17) has no
         * branch and returns "UNKNOWN".
         */
        const val ERROR_THROTTLE_SENSOR_FAILURE:Int = 0x11
        const val ERROR_BOOST_SENSOR_FAILURE:Int = 0x12
        const val ERROR_INTAKE_TEMPERATURE_SENSOR_FAILURE:Int = 0x13
        const val ERROR_WATER_TEMPERATURE_SENSOR_FAILURE:Int = 0x14
        const val ERROR_ATMOSPHERIC_PRESSURE_SENSOR_FAILURE:Int = 0x15
        const val ERROR_SINGLE_CYLINDER_BOOST_SENSOR_FAILURE:Int = 0x16
        const val ERROR_GRIP_POSITION_SENSOR_FAILURE:Int = 0x18
        const val ERROR_CRANK_ANGLE_SENSOR_FAILURE:Int = 0x21
        const val ERROR_CAM_ANGLE_SENSOR_FAILURE:Int = 0x23
        const val ERROR_REAR_WHEEL_SPEED_SENSOR_FAILURE:Int = 0x24
        const val ERROR_GEAR_POSITION_SENSOR_FAILURE:Int = 0x25
        const val ERROR_FRONT_WHEEL_SPEED_SENSOR_FAILURE:Int = 0x27
        /**
         * Declaration order does not follow numeric order: 0x31 sits here, while 0x33 to 0x36 and
         * 0x39 appear further down. Lookup compares values, so order never changes a result, but a
         * new code must be checked against the whole list before its value is picked.
         */
        const val ERROR_VEHICLE_DOWN_SENSOR_FAILURE:Int = 0x31
        const val ERROR_QUICK_SHIFTER_FAILURE:Int = 0x3E
        const val ERROR_ETV_MOTOR_CIRCUIT_ERROR:Int = 0x48
        const val ERROR_RETURNS_SPRING_FAILURE:Int = 0x49
        /**
         * The top injector codes are consecutive, 0x4A plus the injector number minus one, so Top
         * INJ#3 is 0x4A + 2 = 0x4C.
         */
        const val ERROR_TOP_INJ_1_FAILURE:Int = 0x4A
        const val ERROR_TOP_INJ_2_FAILURE:Int = 0x4B
        const val ERROR_TOP_INJ_3_FAILURE:Int = 0x4C
        const val ERROR_TOP_INJ_4_FAILURE:Int = 0x4D
        const val ERROR_MISFIRE_DETECTED:Int = 0x4E
        const val ERROR_CATALYST_EFFICIENCY_FAILYRE:Int = 0x4F
        const val ERROR_RADIATOR_FAN_RELAY_FAILURE:Int = 0x56
        const val ERROR_ETV_MOTOR_FAILURE:Int = 0x58
        const val ERROR_INACTIVE_O2_SENSOR_1_ERROR:Int = 0x33
        const val ERROR_EXHAUST_VALVE_SENSOR_FAILURE:Int = 0x34
        const val ERROR_IMMOBILIZER_AMPLIFIER_FAILURE:Int = 0x35
        /**
         * Ignition coil codes are 0x50 plus the coil number, so coil 2 is 0x52.
         */
        const val ERROR_IG_COIL_1_FAILURE:Int = 0x51
        const val ERROR_IG_COIL_2_FAILURE:Int = 0x52
        const val ERROR_IG_COIL_3_FAILURE:Int = 0x53
        const val ERROR_IG_COIL_4_FAILURE:Int = 0x54
        /**
         * Injector codes are 0x40 plus the injector number, 0x41 to 0x44, directly below the two
         * fuel pump codes 0x45 and 0x46.
         */
        const val ERROR_INJ_1_FAILURE:Int = 0x41
        const val ERROR_INJ_2_FAILURE:Int = 0x42
        const val ERROR_INJ_3_FAILURE:Int = 0x43
        const val ERROR_INJ_4_FAILURE:Int = 0x44
        const val ERROR_FUEL_PUMP_FAILURE_WIRE_BREAKAGE:Int = 0x45
        const val ERROR_FUEL_PUMP_FAILURE_FIX_ACTION:Int = 0x46
        const val ERROR_RELIEF_VALVE_SELENOID_FAILURE:Int = 0x6A
        const val ERROR_ECU_ETV_CONTROL_CIRCUIT:Int = 0x98
        const val ERROR_BATTERY_VOLTAGE_ERROR:Int = 0x97

        /**
         * This group and the ones below add codes between 0x36 and 0xEA in no numeric order, and
         * each one still has its own branch in errorToText.
         */
        const val ERROR_METER_COMMUNICATION_ERROR:Int = 0x39
        const val ERROR_KEY_VERIFICATION_ERROR:Int = 0x36
        const val ERROR_SECONDARY_AIR_VALVE_FAILURE:Int = 0x64
        const val ERROR_EVAPO_PURGE_VALVE_FAILURE:Int = 0x3A
        const val ERROR_KNOCK_SENSOR_FAILURE:Int = 0x69
        const val ERROR_BOOST_SENSOR_3_FAILURE:Int = 0x7E

        const val ERROR_EXHAUST_VALVE_MOTOR_FAILURE:Int = 0x63
        const val ERROR_INACTIVE_O2_SENSOR_2_ERROR:Int = 0x83
        const val ERROR_O2_SENSOR_2_HEATER_FAILURE:Int = 0x84
        const val ERROR_O2_SENSOR_HEATER_FAILURE:Int = 0x67

        const val ERROR_OVERHEAT_WATER_TEMPERATURE_ALARM:Int = 0x71
        const val ERROR_KNOCK_DETECTION_ALARM:Int = 0x7B
        const val ERROR_EXHAUST_TEMPERATURE_SENSOR_FAILURE:Int = 0x7D
        const val ERROR_FID_ISC_INTAKE_VALVE:Int = 0x61
        const val ERROR_IMU_ERROR:Int = 0x8E
        const val ERROR_IMU_COMMUNICATION_ERROR:Int = 0x8F
        const val ERROR_O2_SENSOR_1_FEEDBACK_FAILURE:Int = 0x94
        const val ERROR_O2_SENSOR_2_FEEDBACK_FAILURE:Int = 0x95
        const val ERROR_TORQUE_MONITOR_ERROR:Int = 0x99
        const val ERROR_NUMBER_OF_CO_ADJUSTMENT_REWRITING:Int = 0x73
        const val ERROR_SUPERCHARGING_TEM_PRESSURE_ALARM:Int = 0x78
        const val ERROR_ENGINE_START_DISABLE_WARNING:Int = 0x79
        const val ERROR_OVERHEAT_INTAKE_TEMP_ALARM:Int = 0x7A
        /**
         * 0xEA is the largest code that has text of its own.
         */
        const val ERROR_KECS_COMMUNICATION_ERROR:Int = 0xEA

        /**
         * 0xFF has no branch of its own in errorToText, so it reaches the else branch and returns
         * "UNKNOWN". That is the same text as for any unlisted value, so callers cannot tell the
         * two apart by the string.
         */
        const val ERROR_UNKNOWN:Int = 0xFF

        /**
         * A pure lookup: the when expression tests error for equality against each constant in
         * branch order and returns from the first match. Branch order differs from declaration
         * order and may be rearranged only while the values stay distinct, since a duplicated
         * value would make the later branch unreachable. For example, errorToText(0x4E) returns
         * "Misfire detected" and errorToText(0x00) returns "UNKNOWN".
         */
        fun errorToText(error: Int) : String {
            when (error) {
                // The first three branches are the codes whose texts speak of invalid data, an
                // unknown message id and a rejected setting change.
                ERROR_INVALID_DATA -> {
                    return "Invalid data"
                }
                ERROR_UNKNOWN_MESSAGE_ID -> {
                    return "Unknown Message Id"
                }
                ERROR_REJECT_VEHICLE_SETTINGS_CHANGE_REQUEST -> {
                    return "Reject Vehicle Setting Change Request"
                }
                ERROR_EXHAUST_VALVE_SENSOR_FAILURE -> {
                    return "Exhaust valve sensor failure"
                }
                ERROR_IMMOBILIZER_AMPLIFIER_FAILURE -> {
                    return "Immobilizer amplifier failure"
                }
                ERROR_KEY_VERIFICATION_ERROR -> {
                    return "Key verification error"
                }
                ERROR_METER_COMMUNICATION_ERROR -> {
                    return "Meter communication error"
                }
                ERROR_EVAPO_PURGE_VALVE_FAILURE -> {
                    return "Evapo purge valve failure"
                }
                ERROR_EXHAUST_VALVE_MOTOR_FAILURE -> {
                    return "Exhaust valve motor failure"
                }
                ERROR_SECONDARY_AIR_VALVE_FAILURE -> {
                    return "Secondary air valve failure"
                }
                ERROR_KNOCK_SENSOR_FAILURE -> {
                    return "Knocksensor failure"
                }
                ERROR_RELIEF_VALVE_SELENOID_FAILURE -> {
                    return "Relief valve selenoid failure"
                }
                // 0x97 and 0x98 are adjacent values declared in reverse order, and each has its
                // own branch and text.
                ERROR_BATTERY_VOLTAGE_ERROR-> {
                    return "Battery voltage error"
                }
                ERROR_ECU_ETV_CONTROL_CIRCUIT-> {
                    return "ECU ETV control circuit"
                }
                ERROR_TORQUE_MONITOR_ERROR-> {
                    return "Torque monitor error"
                }
                ERROR_KECS_COMMUNICATION_ERROR-> {
                    return "KECS communication error"
                }
                ERROR_FUEL_PUMP_FAILURE_WIRE_BREAKAGE-> {
                    return "Fuel pump failure wire breakage"
                }
                ERROR_FUEL_PUMP_FAILURE_FIX_ACTION-> {
                    return "Fuel pump failure fix action"
                }
                // The two inactive O2 sensor codes, 0x33 and 0x83, map to separate texts, so
                // sensor 1 and sensor 2 stay distinguishable in the output.
                ERROR_INACTIVE_O2_SENSOR_1_ERROR-> {
                    return "Inactive O2 sensor error"
                }
                ERROR_INACTIVE_O2_SENSOR_2_ERROR-> {
                    return "Inactive 02 sensor 2 error"
                }
                ERROR_IG_COIL_1_FAILURE-> {
                    return "IG coil 1 failure"
                }
                ERROR_IG_COIL_2_FAILURE-> {
                    return "IG coil 2 failure"
                }
                ERROR_IG_COIL_3_FAILURE-> {
                    return "IG coil 3 failure"
                }
                ERROR_IG_COIL_4_FAILURE-> {
                    return "IG coil 4 failure"
                }
                ERROR_CATALYST_EFFICIENCY_FAILYRE-> {
                    return "Catalyst efficiency failure"
                }
                ERROR_CAM_ANGLE_SENSOR_FAILURE-> {
                    return "Cam angle sensor failure"
                }
                ERROR_CRANK_ANGLE_SENSOR_FAILURE-> {
                    return "Crank angle sensor failure"
                }
                ERROR_ETV_MOTOR_CIRCUIT_ERROR-> {
                    return "ETV motor circuit error"
                }
                ERROR_ETV_MOTOR_FAILURE-> {
                    return "EVT motor failure"
                }
                ERROR_FRONT_WHEEL_SPEED_SENSOR_FAILURE-> {
                    return "Front wheel speed sensor failure"
                }
                ERROR_GEAR_POSITION_SENSOR_FAILURE-> {
                    return "Gear position sensor failure"
                }
                ERROR_GRIP_POSITION_SENSOR_FAILURE-> {
                    return "Grip position sensor failure"
                }
                ERROR_INTAKE_TEMPERATURE_SENSOR_FAILURE-> {
                    return "Intake temperature"
                }
                ERROR_INJ_1_FAILURE-> {
                    return "Inj#1 failure"
                }
                ERROR_INJ_2_FAILURE-> {
                    return "Inj#2 failure"
                }
                ERROR_INJ_3_FAILURE-> {
                    return "Inj#3 failure"
                }
                ERROR_INJ_4_FAILURE-> {
                    return "Inj#4 failure"
                }
                ERROR_MISFIRE_DETECTED-> {
                    return "Misfire detected"
                }
                ERROR_NUMBER_OF_CO_ADJUSTMENT_REWRITING-> {
                    return "Number of CO adjusment rewriting"
                }
                ERROR_OVERHEAT_WATER_TEMPERATURE_ALARM-> {
                    return "Overheat water temperature alarm"
                }
                ERROR_OVERHEAT_INTAKE_TEMP_ALARM -> {
                    return "Overheat intake temp alarm"
                }
                ERROR_ENGINE_START_DISABLE_WARNING-> {
                    return "Engine start disable waring"
                }
                ERROR_SUPERCHARGING_TEM_PRESSURE_ALARM-> {
                    return "Superchargin temperature/pressure alarm"
                }
                ERROR_QUICK_SHIFTER_FAILURE-> {
                    return "Quick shifter failure"
                }
                ERROR_RADIATOR_FAN_RELAY_FAILURE-> {
                    return "Radiator fan relay failure"
                }
                ERROR_REAR_WHEEL_SPEED_SENSOR_FAILURE-> {
                    return "Rear wheel speed sensor failure"
                }
                ERROR_SINGLE_CYLINDER_BOOST_SENSOR_FAILURE-> {
                    return "Single cylinder boost sensor failure"
                }
                ERROR_RETURNS_SPRING_FAILURE-> {
                    return "return spring failure"
                }
                ERROR_THROTTLE_SENSOR_FAILURE-> {
                    return "Throttle sensor failure"
                }
                ERROR_TOP_INJ_1_FAILURE-> {
                    return "Top INJ#1 failure"
                }
                ERROR_TOP_INJ_2_FAILURE-> {
                    return "Top INJ#2 failure"
                }
                ERROR_TOP_INJ_3_FAILURE-> {
                    return "Top INJ#3 failure"
                }
                ERROR_TOP_INJ_4_FAILURE-> {
                    return "Top INJ#4 failure"
                }
                ERROR_WATER_TEMPERATURE_SENSOR_FAILURE-> {
                    return "Water temperature sensor failure"
                }
                ERROR_ATMOSPHERIC_PRESSURE_SENSOR_FAILURE-> {
                    return "Atmospheric pressure sensor failure"
                }
                ERROR_BOOST_SENSOR_FAILURE-> {
                    return "Boost sensor failure"
                }
                ERROR_FID_ISC_INTAKE_VALVE-> {
                    return "FID/ISC/Intake valve"
                }
                ERROR_VEHICLE_DOWN_SENSOR_FAILURE-> {
                    return "Vehicle down sensor failure"
                }
                ERROR_EXHAUST_TEMPERATURE_SENSOR_FAILURE-> {
                    return "Exhaust temperature sensor failure"
                }
                ERROR_KNOCK_DETECTION_ALARM-> {
                    return "Knock detecton alarm"
                }
                ERROR_BOOST_SENSOR_3_FAILURE-> {
                    return "Boost sensor 3 failure"
                }
                ERROR_IMU_ERROR-> {
                    return "IMU error"
                }
                ERROR_IMU_COMMUNICATION_ERROR-> {
                    return "IMU communication error"
                }
                ERROR_O2_SENSOR_1_FEEDBACK_FAILURE-> {
                    return "O2 sensor 1 feedback failure"
                }
                ERROR_O2_SENSOR_2_FEEDBACK_FAILURE-> {
                    return "O2 sensor 2 feedback failure"
                }
                ERROR_O2_SENSOR_HEATER_FAILURE-> {
                    return "O2 sensor heater failure"
                }
                ERROR_O2_SENSOR_2_HEATER_FAILURE-> {
                    return "O2 sensor 2 heater failure"
                }
                else -> {
                    // Any value without a branch ends here, including 0xFF, negative numbers and
                    // values above 0xFF.
                    return "UNKNOWN"
                }
            }
        }
    }
}
