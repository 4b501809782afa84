/*
 * Stores one set of general settings as a Realm object, with every setting kept as an integer
 * code. A companion object holds the code tables and the helpers that read them. All three
 * constructors funnel into the primary one: the no-arg form fills each coded setting with its 255
 * marker, and the copy form reads any GeneralSettingsInterface through its getters. The interface
 * getters return the stored fields unchanged. Companion lookups switch on VehicleModel.modelID and
 * return a new ArrayList of the codes that model accepts, and the ...Text helpers turn a code back
 * into a display label, falling back to UNKNOWN.
 */
package com.tordevo.kawasaki.rideology.data.data_source.general_settings

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Realm builds instances of this open class through the no-argument constructor and then fills the
 * fields, so that constructor must stay.
 */
@RealmClass
open class GeneralSettings : RealmObject, GeneralSettingsInterface {


    /**
     * Realm treats id as the key of stored GeneralSettings rows. Objects made by the no-arg or
     * copy constructor all carry 0, so two of them stored together would share one key.
     */
    @PrimaryKey
    open var id: Int = 0
    /**
     * Holds an AUTOSYNC_* code: 1 is off, 2 is on, 255 is unknown. 0 is not an autosync code, so a
     * stray 0 here shows as UNKNOWN in autosyncText.
     */
    var autosync = 0
    /**
     * Holds a NOTIFY_* code from 0 to 3, or 255. NOTIFY_CALL_MAIL is numerically 1 + 2, but every
     * comparison in this class uses whole-value equality, so 3 is handled as its own value and
     * never split into parts.
     */
    var notify = 0
    /**
     * Holds a DATE_FORMAT_* code: 0 is YMD, 1 is DMY, 2 is MDY, 255 is unknown.
     */
    var dateFormat = 0
    /**
     * Holds a CLOCK_FORMAT_* code: 0 is H12, 1 is H24, 255 is unknown.
     */
    var clockFormat = 0
    /**
     * The five date and time parts have no UNKNOWN marker. The no-arg constructor sets all five to
     * 0, and no check limits their range.
     */
    var year = 0      //4 byte data
    var month = 0     //4 byte data
    var day = 0       //4 byte data
    var hour = 0      //4 byte data
    var minute = 0    //4 byte data
    /**
     * Holds a UNIT_DISTANCE_AND_SPEED_* code (0 metric, 1 imperial, 255 unknown). It is read back
     * through getUnitDistanceAndSpeedValue.
     */
    var unitDistance = 0
    /**
     * Holds a UNIT_MILEAGE_* code from 0 to 3, or 255. It is read back through getUnitMilegeValue.
     */
    var unitMileage = 0
    /**
     * Holds UNIT_TEMPERATURE_DEG_C (0), UNIT_TEMPERATURE_DEG_F (1) or 255.
     */
    var unitTemperature = 0
    /**
     * Holds UNIT_PRESSURE_KPA (0), UNIT_PRESSURE_PSI (1) or 255.
     */
    var unitPressure = 0
    /**
     * Holds a SHIFT_MODE_* code: 1 is off, 2 to 46 are thresholds, 255 is unknown.
     * FEATURE_SHIFT_LAMP (13) is a feature id and is never stored here.
     */
    var shiftLamp = 0
    /**
     * Holds a FREQUENCY_* code. The companion offers and labels only 0, 2 and 4.
     */
    var frequencyRindingLog = 0

    /**
     * The parameters run day, month, year, while the fields are declared year, month, day. A
     * positional caller must pass the day first, as the copy constructor does. Each value is
     * stored as given with no range check, so an unlisted code is persisted and later reads as
     * UNKNOWN in the text helpers.
     */
    constructor(
        id: Int,
        autosync: Int,
        notify: Int,
        dateFormat: Int,
        clockFormat: Int,
        day: Int,
        month: Int,
        year: Int,
        hour: Int,
        minute: Int,
        unitDistance: Int,
        unitMileage: Int,
        unitTemperature: Int,
        unitPressure: Int,
        shiftLamp: Int,
        frequencyRindingLog: Int
    ) {
        this.id = id
        this.autosync = autosync
        this.notify = notify
        this.dateFormat = dateFormat
        this.clockFormat = clockFormat
        this.year = year
        this.month = month
        this.day = day
        this.hour = hour
        this.minute = minute
        this.unitDistance = unitDistance
        this.unitMileage = unitMileage
        this.unitTemperature = unitTemperature
        this.unitPressure = unitPressure
        this.shiftLamp = shiftLamp
        this.frequencyRindingLog = frequencyRindingLog


    }

    /**
     * Gives id 0, 255 in every coded setting and 0 in each date and time part. For example,
     * getShiftLampValue() then returns SHIFT_MODE_UNKNOWN, and shiftModeText of that gives
     * "UNKNOWN".
     */
    constructor() : this(
        0,
        AUTOSYNC_UNKNOWN,
        NOTIFY_UNKNOWN,
        DATE_FORMAT_UNKNOWN,
        CLOCK_FORMAT_UNKNOWN,
        0,
        0,
        0,
        0,
        0,
        UNIT_DISTANCE_AND_SPEED_UNKNOWN,
        UNIT_MILEAGE_UNKNOWN,
        UNIT_TEMPERATURE_UNKNOWN,
        UNIT_PRESSURE_UNKNOWN,
        SHIFT_MODE_UNKNOWN,
        FREQUENCY_UNKNOWN
    )

    /**
     * Copies every setting through the interface getters but always uses id 0 instead of
     * settings.getIDValue(). A copy of a stored object therefore does not keep the source's key.
     * The day, month and year getters are passed in the primary constructor's day-first order.
     */
    constructor(settings: GeneralSettingsInterface) : this(
        0,
        settings.getAutosyncValue(),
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


    /**
     * The interface declares a nullable result, but this implementation always returns the
     * non-null id field.
     */
    override fun getIDValue(): Int? {
        return id
    }

    /**
     * This getter and every one after it return the backing field with no mapping, so reading
     * through the interface gives exactly what Realm stored.
     */
    override fun getAutosyncValue(): Int {
        return autosync;
    }


    override fun getNotifyCallAndMailValue(): Int {
        return notify
    }

    override fun getDateFormatValue(): Int {
        return dateFormat
    }

    override fun getClockFormatValue(): Int {
        return clockFormat
    }

    override fun getYearValue(): Int {
        return year
    }

    override fun getMonthValue(): Int {
        return month
    }

    override fun getDayValue(): Int {
        return day
    }

    override fun getHourValue(): Int {
        return hour
    }

    override fun getMinuteValue(): Int {
        return minute
    }

    override fun getUnitDistanceAndSpeedValue(): Int {
        return unitDistance
    }

    /**
     * Returns unitMileage; the getter's spelling comes from the interface it overrides.
     */
    override fun getUnitMilegeValue(): Int {
        return unitMileage
    }

    override fun getUnitTemperatureValue(): Int {
        return unitTemperature
    }

    override fun getUnitPressureValue(): Int {
        return unitPressure
    }

    override fun getShiftLampValue(): Int {
        return shiftLamp
    }

    /**
     * Returns the frequencyRindingLog field; the names differ only between this getter and its
     * field.
     */
    override fun getFrequencyRidingLogValue(): Int {
        return frequencyRindingLog
    }

    companion object {

        /**
         * Log tag used only by getSupportedShiftModeFor.
         */
        private const val TAG = "GeneralSettings"

        /**
         * Equals the id that both the no-arg and copy constructors assign.
         */
        const val INVALID_ID: Int = 0

        /**
         * FEATURE_* values are ids put into getSupportedFeaturesFor's list and use their own
         * numbering, not the setting codes. FEATURE_AUTOSYNC is 0 while AUTOSYNC_OFF is 1, so the
         * two sets must not be mixed.
         */
        const val FEATURE_AUTOSYNC: Int = 0
        /**
         * 255 is the unknown marker in every coded group here. It lies above each group's real
         * codes, so every ...Text helper sends it to its else branch.
         */
        const val AUTOSYNC_UNKNOWN: Int = 255
        const val AUTOSYNC_OFF: Int = 1
        const val AUTOSYNC_ON: Int = 2

        const val FEATURE_NOTIFY_CALL_AND_MAIL: Int = 1
        const val NOTIFY_UNKNOWN: Int = 255
        /**
         * The off code differs by group: NOTIFY_OFF is 0 but AUTOSYNC_OFF is 1. Always use the
         * constant from the group being handled.
         */
        const val NOTIFY_OFF: Int = 0
        const val NOTIFY_CALL: Int = 1
        const val NOTIFY_MAIL: Int = 2
        const val NOTIFY_CALL_MAIL: Int = 3

        const val FEATURE_DATE_FORMAT: Int = 2
        const val DATE_FORMAT_UNKNOWN: Int = 255
        const val DATE_FORMAT_YMD: Int = 0
        const val DATE_FORMAT_DMY: Int = 1
        const val DATE_FORMAT_MDY: Int = 2

        const val FEATURE_CLOCK_FORMAT: Int = 3
        const val CLOCK_FORMAT_UNKNOWN: Int = 255
        const val CLOCK_FORMAT_H12: Int = 0
        const val CLOCK_FORMAT_H24: Int = 1

        /**
         * Date and clock have feature ids but no value constants, because their data sits in the
         * five numeric date and time fields.
         */
        const val FEATURE_DATE: Int = 4
        const val FEATURE_CLOCK: Int = 7

        /**
         * Feature ids 9 to 13 are consecutive and cover distance, mileage, temperature, pressure
         * and shift lamp.
         */
        const val FEATURE_UNIT_DISTANCE: Int = 9
        const val UNIT_DISTANCE_AND_SPEED_UNKNOWN: Int = 255
        const val UNIT_DISTANCE_AND_SPEED_METRIC: Int = 0
        const val UNIT_DISTANCE_AND_SPEED_IMPERIAL: Int = 1

        const val FEATURE_UNIT_MILEAGE: Int = 10
        const val UNIT_MILEAGE_UNKNOWN: Int = 255
        /**
         * Mileage codes run from 0 to 3, and unitMileageText labels each of them.
         */
        const val UNIT_MILEAGE_KLM: Int = 0
        const val UNIT_MILEAGE_L100KM: Int = 1
        const val UNIT_MILEAGE_MPG_US: Int = 2
        const val UNIT_MILEAGE_MPG_UK: Int = 3

        const val FEATURE_UNIT_TEMPERATURE: Int = 11
        const val UNIT_TEMPERATURE_UNKNOWN: Int = 255
        const val UNIT_TEMPERATURE_DEG_C: Int = 0
        const val UNIT_TEMPERATURE_DEG_F: Int = 1

        const val FEATURE_UNIT_PRESSURE: Int = 12
        const val UNIT_PRESSURE_UNKNOWN: Int = 255
        const val UNIT_PRESSURE_KPA: Int = 0
        const val UNIT_PRESSURE_PSI: Int = 1

        const val FEATURE_SHIFT_LAMP: Int = 13
        /**
         * 255 sits well above the highest threshold code (46), so no step added to the sequence
         * will reach it before 254.
         */
        const val SHIFT_MODE_UNKNOWN: Int = 255
        /**
         * SHIFT_MODE_OFF is 1, and each step after it adds 250 to the threshold. That gives L3000
         * at 2 and L14000 at 46. Any new step must keep this sequence, or shiftModeText will
         * mislabel it.
         */
        const val SHIFT_MODE_OFF: Int = 1
        const val SHIFT_MODE_L3000: Int = 2
        const val SHIFT_MODE_L3250: Int = 3
        const val SHIFT_MODE_L3500: Int = 4
        const val SHIFT_MODE_L3750: Int = 5
        const val SHIFT_MODE_L4000: Int = 6
        const val SHIFT_MODE_L4250: Int = 7
        const val SHIFT_MODE_L4500: Int = 8
        const val SHIFT_MODE_L4750: Int = 9
        const val SHIFT_MODE_L5000: Int = 10
        const val SHIFT_MODE_L5250: Int = 11
        const val SHIFT_MODE_L5500: Int = 12
        const val SHIFT_MODE_L5750: Int = 13
        const val SHIFT_MODE_L6000: Int = 14
        const val SHIFT_MODE_L6250: Int = 15
        const val SHIFT_MODE_L6500: Int = 16
        const val SHIFT_MODE_L6750: Int = 17
        const val SHIFT_MODE_L7000: Int = 18
        const val SHIFT_MODE_L7250: Int = 19
        const val SHIFT_MODE_L7500: Int = 20
        const val SHIFT_MODE_L7750: Int = 21
        const val SHIFT_MODE_L8000: Int = 22
        const val SHIFT_MODE_L8250: Int = 23
        const val SHIFT_MODE_L8500: Int = 24
        const val SHIFT_MODE_L8750: Int = 25
        const val SHIFT_MODE_L9000: Int = 26
        const val SHIFT_MODE_L9250: Int = 27
        const val SHIFT_MODE_L9500: Int = 28
        const val SHIFT_MODE_L9750: Int = 29
        const val SHIFT_MODE_L10000: Int = 30
        const val SHIFT_MODE_L10250: Int = 31
        const val SHIFT_MODE_L10500: Int = 32
        const val SHIFT_MODE_L10750: Int = 33
        const val SHIFT_MODE_L11000: Int = 34
        const val SHIFT_MODE_L11250: Int = 35
        const val SHIFT_MODE_L11500: Int = 36
        const val SHIFT_MODE_L11750: Int = 37
        const val SHIFT_MODE_L12000: Int = 38
        const val SHIFT_MODE_L12250: Int = 39
        const val SHIFT_MODE_L12500: Int = 40
        const val SHIFT_MODE_L12750: Int = 41
        const val SHIFT_MODE_L13000: Int = 42
        const val SHIFT_MODE_L13250: Int = 43
        const val SHIFT_MODE_L13500: Int = 44
        const val SHIFT_MODE_L13750: Int = 45
        /**
         * 46 is the top threshold code. Only model 7's list in getSupportedShiftModeFor reaches
         * it.
         */
        const val SHIFT_MODE_L14000: Int = 46


        /**
         * Codes 0 to 4 are defined, but getSupportedFrequenciesFor and frequencyText use only 0, 2
         * and 4.
         */
        const val FREQUENCY_UNKNOWN: Int = 255
        const val FREQUENCY_0: Int = 0
        const val FREQUENCY_1: Int = 1
        const val FREQUENCY_2: Int = 2
        const val FREQUENCY_3: Int = 3
        const val FREQUENCY_4: Int = 4


        //Mapping to TableRow
        const val TABLE_ROW_SHIFT_LAMP: Int = 1
        /**
         * TABLE_ROW_* ids run from 1 to 13, apart from the feature ids. For example,
         * TABLE_ROW_UNITS_PRESSURE is 8 while FEATURE_UNIT_PRESSURE is 12.
         */
        const val TABLE_ROW_CALL_NOTIFY: Int = 2
        const val TABLE_ROW_EMAIL_NOTIFY: Int = 3
        const val TABLE_ROW_UNITS: Int = 4
        const val TABLE_ROW_UNITS_SPEED: Int = 5
        const val TABLE_ROW_UNITS_MILEAGE: Int = 6
        const val TABLE_ROW_UNITS_TEMP: Int = 7
        const val TABLE_ROW_UNITS_PRESSURE: Int = 8
        const val TABLE_ROW_DATE_CLOCK_SYNC: Int = 9
        const val TABLE_ROW_DATE_FORMAT: Int = 10
        const val TABLE_ROW_CLOCK_FORMAT: Int = 11
        const val TABLE_ROW_RIDING_LOG_SETTINGS: Int = 12
        const val TABLE_ROW_DATA_FREQUENCY: Int = 13

        //region SUPPORTED FEATURES PER VEHICLE
        fun getSupportedFeaturesFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Every getSupported...For helper builds a new list on each call, so a caller may
            // change it without affecting others. A modelID outside 0 to 9 matches no branch and
            // gets an empty list.
            val list = ArrayList<Int>()

            when (model.modelID) {
                // All ten models get the same ten feature ids, added in this order, starting with
                // the shift lamp.
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(FEATURE_SHIFT_LAMP)
                    list.add(FEATURE_AUTOSYNC)
                    list.add(FEATURE_NOTIFY_CALL_AND_MAIL)
                    list.add(FEATURE_DATE_FORMAT)
                    list.add(FEATURE_CLOCK_FORMAT)
                    list.add(FEATURE_DATE)
                    list.add(FEATURE_CLOCK)
                    list.add(FEATURE_UNIT_DISTANCE)
                    list.add(FEATURE_UNIT_MILEAGE)
                    list.add(FEATURE_UNIT_TEMPERATURE)
                }
            }
            return list
        }
        //endregion

        //region SUPPORTED TABLE ROWS PER VEHICLE
        fun getSupportedTableRowsFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // All ten models get the same 13 row ids, added in ascending order from 1 to 13, so
            // list order follows row number.
            val list = ArrayList<Int>()

            // No model branches differently here; the whole range 0 to 9 shares one list.
            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                    list.add(TABLE_ROW_SHIFT_LAMP)
                    list.add(TABLE_ROW_CALL_NOTIFY)
                    list.add(TABLE_ROW_EMAIL_NOTIFY)
                    list.add(TABLE_ROW_UNITS)
                    list.add(TABLE_ROW_UNITS_SPEED)
                    list.add(TABLE_ROW_UNITS_MILEAGE)
                    list.add(TABLE_ROW_UNITS_TEMP)
                    list.add(TABLE_ROW_UNITS_PRESSURE)
                    list.add(TABLE_ROW_DATE_CLOCK_SYNC)
                    list.add(TABLE_ROW_DATE_FORMAT)
                    list.add(TABLE_ROW_CLOCK_FORMAT)
                    list.add(TABLE_ROW_RIDING_LOG_SETTINGS)
                    list.add(TABLE_ROW_DATA_FREQUENCY)
                }
            }
            return list
        }
        //endregion

        //region SUPPORTED AUTOSYNC PER VEHICLE
        fun getSupportedAutosyncFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Off (1) comes before on (2). A model outside 0 to 9 gets an empty list, so no
            // autosync choice is offered.
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                    list.add(AUTOSYNC_OFF)
                    list.add(AUTOSYNC_ON)
                }
            }
            return list
        }
        //endregion

        //region SUPPORTED NOTIFY CALL AND MAIL PER VEHICLE and overall
        fun getSupportedNotifyFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Adds the four notify codes 0 to 3 in ascending order, for every model from 0 to 9.
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(NOTIFY_OFF)
                    list.add(NOTIFY_CALL)
                    list.add(NOTIFY_MAIL)
                    list.add(NOTIFY_CALL_MAIL)
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED DATE FORMAT FOR PER VEHICLE
        fun getSupportedDateFormatFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Adds the three date formats in code order: YMD, DMY, MDY.
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(DATE_FORMAT_YMD)
                    list.add(DATE_FORMAT_DMY)
                    list.add(DATE_FORMAT_MDY)
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED CLOCK FORMAT FOR PER VEHICLE
        fun getSupportedClockFormatFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Adds H12 (0) then H24 (1).
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(CLOCK_FORMAT_H12)
                    list.add(CLOCK_FORMAT_H24)
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED DISTANCE UNIT FOR PER VEHICLE
        fun getSupportedUnitDistanceAndSpeedFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Adds metric (0) then imperial (1).
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(UNIT_DISTANCE_AND_SPEED_METRIC)
                    list.add(UNIT_DISTANCE_AND_SPEED_IMPERIAL)
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED MILEAGE UNIT FOR PER VEHICLE
        fun getSupportedUnitMileageFor(
            model: VehicleModel, //TODO REVISE THIS
            mileageUnit: Int
        ): ArrayList<Int> {
            // The list stays empty for a model outside 0 to 9, and also when mileageUnit matches
            // neither of the two tests below.
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    if (mileageUnit == UNIT_DISTANCE_AND_SPEED_METRIC || mileageUnit == UNIT_DISTANCE_AND_SPEED_IMPERIAL) {
                        list.add(UNIT_MILEAGE_KLM)
                        list.add(UNIT_MILEAGE_L100KM)
                    } else if (mileageUnit == UNIT_MILEAGE_MPG_US || mileageUnit == UNIT_MILEAGE_MPG_UK) {
                        list.add(UNIT_MILEAGE_MPG_US)
                        list.add(UNIT_MILEAGE_MPG_UK)
                    }
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED TEMPERATURE UNIT FOR PER VEHICLE
        fun getSupportedUnitTemperatureFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Adds DEG C (0) then DEG F (1).
            val list = ArrayList<Int>()

            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                -> {
                    list.add(UNIT_TEMPERATURE_DEG_C)
                    list.add(UNIT_TEMPERATURE_DEG_F)
                }
            }
            return list
        }

        //endregion

        //region SUPPORTED SHIFT LAMP per Vehicle
        fun getSupportedShiftModeFor(
            model: VehicleModel
        ): ArrayList<Int> {
            // Shift-mode lists differ by model, unlike the other lookups, which give every model
            // from 0 to 9 the same values.
            val list = ArrayList<Int>()

            // Both lines log at info level on every call, before the lookup, even when the model
            // ends up with an empty list.
            Log.i(TAG, "Model: " + model.commercialName)
            Log.i(TAG, "Model: " + model.modelID)

            // Each branch adds SHIFT_MODE_OFF first and then threshold codes in rising order, so
            // list position follows code order. The model groups differ only in the range they
            // cover.
            when (model.modelID) {
                // Models 0, 5 and 8 get OFF plus L3000 (code 2) to L12000 (code 38), 38 entries in
                // all.
                0, 5, 8 -> {
                    list.add(SHIFT_MODE_OFF)
                    list.add(SHIFT_MODE_L3000)
                    list.add(SHIFT_MODE_L3250)
                    list.add(SHIFT_MODE_L3500)
                    list.add(SHIFT_MODE_L3750)
                    list.add(SHIFT_MODE_L4000)
                    list.add(SHIFT_MODE_L4250)
                    list.add(SHIFT_MODE_L4500)
                    list.add(SHIFT_MODE_L4750)
                    list.add(SHIFT_MODE_L5000)
                    list.add(SHIFT_MODE_L5250)
                    list.add(SHIFT_MODE_L5500)
                    list.add(SHIFT_MODE_L5750)
                    list.add(SHIFT_MODE_L6000)
                    list.add(SHIFT_MODE_L6250)
                    list.add(SHIFT_MODE_L6500)
                    list.add(SHIFT_MODE_L6750)
                    list.add(SHIFT_MODE_L7000)
                    list.add(SHIFT_MODE_L7250)
                    list.add(SHIFT_MODE_L7500)
                    list.add(SHIFT_MODE_L7750)
                    list.add(SHIFT_MODE_L8000)
                    list.add(SHIFT_MODE_L8250)
                    list.add(SHIFT_MODE_L8500)
                    list.add(SHIFT_MODE_L8750)
                    list.add(SHIFT_MODE_L9000)
                    list.add(SHIFT_MODE_L9250)
                    list.add(SHIFT_MODE_L9500)
                    list.add(SHIFT_MODE_L9750)
                    list.add(SHIFT_MODE_L10000)
                    list.add(SHIFT_MODE_L10250)
                    list.add(SHIFT_MODE_L10500)
                    list.add(SHIFT_MODE_L10750)
                    list.add(SHIFT_MODE_L11000)
                    list.add(SHIFT_MODE_L11250)
                    list.add(SHIFT_MODE_L11500)
                    list.add(SHIFT_MODE_L11750)
                    list.add(SHIFT_MODE_L12000)
                }
                // Models 1 and 9 get OFF plus L3000 to L10000 (code 30), 30 entries, the lowest
                // top among the branches.
                1, 9 -> {
                    list.add(SHIFT_MODE_OFF)
                    list.add(SHIFT_MODE_L3000)
                    list.add(SHIFT_MODE_L3250)
                    list.add(SHIFT_MODE_L3500)
                    list.add(SHIFT_MODE_L3750)
                    list.add(SHIFT_MODE_L4000)
                    list.add(SHIFT_MODE_L4250)
                    list.add(SHIFT_MODE_L4500)
                    list.add(SHIFT_MODE_L4750)
                    list.add(SHIFT_MODE_L5000)
                    list.add(SHIFT_MODE_L5250)
                    list.add(SHIFT_MODE_L5500)
                    list.add(SHIFT_MODE_L5750)
                    list.add(SHIFT_MODE_L6000)
                    list.add(SHIFT_MODE_L6250)
                    list.add(SHIFT_MODE_L6500)
                    list.add(SHIFT_MODE_L6750)
                    list.add(SHIFT_MODE_L7000)
                    list.add(SHIFT_MODE_L7250)
                    list.add(SHIFT_MODE_L7500)
                    list.add(SHIFT_MODE_L7750)
                    list.add(SHIFT_MODE_L8000)
                    list.add(SHIFT_MODE_L8250)
                    list.add(SHIFT_MODE_L8500)
                    list.add(SHIFT_MODE_L8750)
                    list.add(SHIFT_MODE_L9000)
                    list.add(SHIFT_MODE_L9250)
                    list.add(SHIFT_MODE_L9500)
                    list.add(SHIFT_MODE_L9750)
                    list.add(SHIFT_MODE_L10000)
                }
                // Model 2 gets OFF plus L3000 to L13000 (code 42), 42 entries.
                2 -> {
                    list.add(SHIFT_MODE_OFF)
                    list.add(SHIFT_MODE_L3000)
                    list.add(SHIFT_MODE_L3250)
                    list.add(SHIFT_MODE_L3500)
                    list.add(SHIFT_MODE_L3750)
                    list.add(SHIFT_MODE_L4000)
                    list.add(SHIFT_MODE_L4250)
                    list.add(SHIFT_MODE_L4500)
                    list.add(SHIFT_MODE_L4750)
                    list.add(SHIFT_MODE_L5000)
                    list.add(SHIFT_MODE_L5250)
                    list.add(SHIFT_MODE_L5500)
                    list.add(SHIFT_MODE_L5750)
                    list.add(SHIFT_MODE_L6000)
                    list.add(SHIFT_MODE_L6250)
                    list.add(SHIFT_MODE_L6500)
                    list.add(SHIFT_MODE_L6750)
                    list.add(SHIFT_MODE_L7000)
                    list.add(SHIFT_MODE_L7250)
                    list.add(SHIFT_MODE_L7500)
                    list.add(SHIFT_MODE_L7750)
                    list.add(SHIFT_MODE_L8000)
                    list.add(SHIFT_MODE_L8250)
                    list.add(SHIFT_MODE_L8500)
                    list.add(SHIFT_MODE_L8750)
                    list.add(SHIFT_MODE_L9000)
                    list.add(SHIFT_MODE_L9250)
                    list.add(SHIFT_MODE_L9500)
                    list.add(SHIFT_MODE_L9750)
                    list.add(SHIFT_MODE_L10000)
                    list.add(SHIFT_MODE_L10250)
                    list.add(SHIFT_MODE_L10500)
                    list.add(SHIFT_MODE_L10750)
                    list.add(SHIFT_MODE_L11000)
                    list.add(SHIFT_MODE_L11250)
                    list.add(SHIFT_MODE_L11500)
                    list.add(SHIFT_MODE_L11750)
                    list.add(SHIFT_MODE_L12000)
                    list.add(SHIFT_MODE_L12250)
                    list.add(SHIFT_MODE_L12500)
                    list.add(SHIFT_MODE_L12750)
                    list.add(SHIFT_MODE_L13000)
                }
                // Models 3, 4 and 6 get OFF plus L3000 to L11000 (code 34), 34 entries.
                3, 4, 6 -> {
                    list.add(SHIFT_MODE_OFF)
                    list.add(SHIFT_MODE_L3000)
                    list.add(SHIFT_MODE_L3250)
                    list.add(SHIFT_MODE_L3500)
                    list.add(SHIFT_MODE_L3750)
                    list.add(SHIFT_MODE_L4000)
                    list.add(SHIFT_MODE_L4250)
                    list.add(SHIFT_MODE_L4500)
                    list.add(SHIFT_MODE_L4750)
                    list.add(SHIFT_MODE_L5000)
                    list.add(SHIFT_MODE_L5250)
                    list.add(SHIFT_MODE_L5500)
                    list.add(SHIFT_MODE_L5750)
                    list.add(SHIFT_MODE_L6000)
                    list.add(SHIFT_MODE_L6250)
                    list.add(SHIFT_MODE_L6500)
                    list.add(SHIFT_MODE_L6750)
                    list.add(SHIFT_MODE_L7000)
                    list.add(SHIFT_MODE_L7250)
                    list.add(SHIFT_MODE_L7500)
                    list.add(SHIFT_MODE_L7750)
                    list.add(SHIFT_MODE_L8000)
                    list.add(SHIFT_MODE_L8250)
                    list.add(SHIFT_MODE_L8500)
                    list.add(SHIFT_MODE_L8750)
                    list.add(SHIFT_MODE_L9000)
                    list.add(SHIFT_MODE_L9250)
                    list.add(SHIFT_MODE_L9500)
                    list.add(SHIFT_MODE_L9750)
                    list.add(SHIFT_MODE_L10000)
                    list.add(SHIFT_MODE_L10250)
                    list.add(SHIFT_MODE_L10500)
                    list.add(SHIFT_MODE_L10750)
                    list.add(SHIFT_MODE_L11000)
                }
                // Model 7 leaves out the low thresholds: OFF (1), then L9500 (28) to L14000 (46),
                // 20 entries. It is the only list whose thresholds do not start at code 2.
                7 -> {
                    list.add(SHIFT_MODE_OFF)
                    list.add(SHIFT_MODE_L9500)
                    list.add(SHIFT_MODE_L9750)
                    list.add(SHIFT_MODE_L10000)
                    list.add(SHIFT_MODE_L10250)
                    list.add(SHIFT_MODE_L10500)
                    list.add(SHIFT_MODE_L10750)
                    list.add(SHIFT_MODE_L11000)
                    list.add(SHIFT_MODE_L11250)
                    list.add(SHIFT_MODE_L11500)
                    list.add(SHIFT_MODE_L11750)
                    list.add(SHIFT_MODE_L12000)
                    list.add(SHIFT_MODE_L12250)
                    list.add(SHIFT_MODE_L12500)
                    list.add(SHIFT_MODE_L12750)
                    list.add(SHIFT_MODE_L13000)
                    list.add(SHIFT_MODE_L13250)
                    list.add(SHIFT_MODE_L13500)
                    list.add(SHIFT_MODE_L13750)
                    list.add(SHIFT_MODE_L14000)
                }
            }

            // Models 0 to 9 all match a branch above. Any other id returns the empty list, after
            // the two log lines.
            return list
        }
        //endregion

        //region SUPPORTED FREQUENCY
        fun getSupportedFrequenciesFor(): ArrayList<Int> {
            // Takes no model, so every caller gets the same three codes. The order is 0, 2, 4,
            // which frequencyText labels High, Middle, Low.
            val list = ArrayList<Int>()
            list.add(FREQUENCY_0)
            list.add(FREQUENCY_2)
            list.add(FREQUENCY_4)

            return list
        }
        //endregion

        fun autosyncText(value: Int): String {

            val str: String

            // Each branch assigns the val once, and the else branch is what lets the compiler
            // accept the return. For example, autosyncText(2) gives "ON", and autosyncText(255) or
            // autosyncText(0) gives "UNKNOWN".
            when (value) {
                AUTOSYNC_OFF -> str = "OFF"
                AUTOSYNC_ON -> str = "ON"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun notifyText(value: Int): String {

            val str: String

            // Matches whole values only. notifyText(3) gives "CALL & MAIL" and is not built from
            // the labels for 1 and 2.
            when (value) {
                NOTIFY_OFF -> str = "OFF"
                NOTIFY_CALL -> str = "CALL"
                NOTIFY_MAIL -> str = "MAIL"
                NOTIFY_CALL_MAIL -> str = "CALL & MAIL"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun dateFormatText(value: Int): String {

            val str: String

            // Example: a stored dateFormat of 1 reads as "DMY", and the default 255 reads as
            // "UNKNOWN".
            when (value) {
                DATE_FORMAT_YMD -> str = "YMD"
                DATE_FORMAT_DMY -> str = "DMY"
                DATE_FORMAT_MDY -> str = "MDY"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun clockFormatText(value: Int): String {

            val str: String

            // Example: 0 gives "H12". Any value other than 0 or 1 gives "UNKNOWN".
            when (value) {
                CLOCK_FORMAT_H12 -> str = "H12"
                CLOCK_FORMAT_H24 -> str = "H24"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun unitDistanceAndSpeedText(value: Int): String {

            val str: String

            // Example: 1 gives "IMPERIAL". The code does not depend on the mileage setting.
            when (value) {
                UNIT_DISTANCE_AND_SPEED_METRIC -> str = "METRIC"
                UNIT_DISTANCE_AND_SPEED_IMPERIAL -> str = "IMPERIAL"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun unitMileageText(value: Int): String {

            val str: String

            // Each of the four mileage codes has its own label. For example, 3 gives "MPG UK".
            when (value) {
                UNIT_MILEAGE_KLM -> str = "KLM"
                UNIT_MILEAGE_L100KM -> str = "L100KM"
                UNIT_MILEAGE_MPG_US -> str = "MPG US"
                UNIT_MILEAGE_MPG_UK -> str = "MPG UK"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun unitTemperatureText(value: Int): String {

            val str: String

            // Example: 0 gives "DEG C", and 255 gives "UNKNOWN".
            when (value) {
                UNIT_TEMPERATURE_DEG_C -> str = "DEG C"
                UNIT_TEMPERATURE_DEG_F -> str = "DEG F"
                else -> str = "UNKNOWN"
            }
            return str
        }

        fun unitPressureText(value: Int): String {

            val str: String

            // Example: 1 gives "PSI", and 255 gives "UNKNOWN".
            when (value) {
                UNIT_PRESSURE_KPA -> str = "KPA"
                UNIT_PRESSURE_PSI -> str = "PSI"
                else -> str = "UNKNOWN"
            }
            return str
        }

        /**
         * Any value from SHIFT_MODE_L3000 (2) to SHIFT_MODE_L14000 (46) gives "L" followed by
         * 3000 + (value - 2) * 250. For example, 10 gives L5000 and 46 gives
         * L14000. A value of 1 gives OFF, and anything else gives UNKNOWN.
         */
        fun shiftModeText(value: Int): String {

            var str: String = ""
            // Labels by code alone, not by model. A threshold a model's list never offers, such as
            // L14000 for model 1, still gets its label when that code is stored.
            when (value) {
                SHIFT_MODE_OFF -> str = "OFF"
                SHIFT_MODE_L3000 -> str = "L3000"
                SHIFT_MODE_L3250 -> str = "L3250"
                SHIFT_MODE_L3500 -> str = "L3500"
                SHIFT_MODE_L3750 -> str = "L3750"
                SHIFT_MODE_L4000 -> str = "L4000"
                SHIFT_MODE_L4250 -> str = "L4250"
                SHIFT_MODE_L4500 -> str = "L4500"
                SHIFT_MODE_L4750 -> str = "L4750"
                SHIFT_MODE_L5000 -> str = "L5000"
                SHIFT_MODE_L5250 -> str = "L5250"
                SHIFT_MODE_L5500 -> str = "L5500"
                SHIFT_MODE_L5750 -> str = "L5750"
                SHIFT_MODE_L6000 -> str = "L6000"
                SHIFT_MODE_L6250 -> str = "L6250"
                SHIFT_MODE_L6500 -> str = "L6500"
                SHIFT_MODE_L6750 -> str = "L6750"
                SHIFT_MODE_L7000 -> str = "L7000"
                SHIFT_MODE_L7250 -> str = "L7250"
                SHIFT_MODE_L7500 -> str = "L7500"
                SHIFT_MODE_L7750 -> str = "L7750"
                SHIFT_MODE_L8000 -> str = "L8000"
                SHIFT_MODE_L8250 -> str = "L8250"
                SHIFT_MODE_L8500 -> str = "L8500"
                SHIFT_MODE_L8750 -> str = "L8750"
                SHIFT_MODE_L9000 -> str = "L9000"
                SHIFT_MODE_L9250 -> str = "L9250"
                SHIFT_MODE_L9500 -> str = "L9500"
                SHIFT_MODE_L9750 -> str = "L9750"
                SHIFT_MODE_L10000 -> str = "L10000"
                SHIFT_MODE_L10250 -> str = "L10250"
                SHIFT_MODE_L10500 -> str = "L10500"
                SHIFT_MODE_L10750 -> str = "L10750"
                SHIFT_MODE_L11000 -> str = "L11000"
                SHIFT_MODE_L11250 -> str = "L11250"
                SHIFT_MODE_L11500 -> str = "L11500"
                SHIFT_MODE_L11750 -> str = "L11750"
                SHIFT_MODE_L12000 -> str = "L12000"
                SHIFT_MODE_L12250 -> str = "L12250"
                SHIFT_MODE_L12500 -> str = "L12500"
                SHIFT_MODE_L12750 -> str = "L12750"
                SHIFT_MODE_L13000 -> str = "L13000"
                SHIFT_MODE_L13250 -> str = "L13250"
                SHIFT_MODE_L13500 -> str = "L13500"
                SHIFT_MODE_L13750 -> str = "L13750"
                SHIFT_MODE_L14000 -> str = "L14000"
                else -> str = "UNKNOWN"
            }

            return str
        }

        fun frequencyText(value: Int): String {

            val str: String

            // Only 0, 2 and 4 get labels, matching getSupportedFrequenciesFor. FREQUENCY_1,
            // FREQUENCY_3 and 255 all come back as "UNKNOWN". A lower code maps to a higher label:
            // 0 is High and 4 is Low.
            when (value) {
                FREQUENCY_0 -> str = "High"
                FREQUENCY_2 -> str = "Middle"
                FREQUENCY_4 -> str = "Low"
                else -> str = "UNKNOWN"
            }
            return str
        }
    }

}
