/*
 * Holds the integer codes for the trip chart options and has no state or behaviour. The codes are
 * neither contiguous nor in declaration order, so refer to them by constant rather than by
 * position.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

class TripChart {

    companion object {
        const val OPTION_GEAR_POSITION: Int = 0
        const val OPTION_INSTANT_FUEL_CONSP: Int = 1
        const val OPTION_ODOMETER: Int = 2
        const val OPTION_WATER_TEMP: Int = 3
        const val OPTION_BOOST_TEMP: Int = 4
        const val OPTION_BATTERY_VOLTAGE: Int = 5
        const val OPTION_WHEEL_SPEED: Int = 9
        const val OPTION_ACCELERATION: Int = 10
        const val OPTION_ENGINE_RPM: Int = 8
        const val OPTION_THROTTLE_POS: Int = 14
        const val OPTION_BOOST_PRESSURE: Int = 15
        const val OPTION_BREAK_PRESSURE: Int = 16
    }
}
