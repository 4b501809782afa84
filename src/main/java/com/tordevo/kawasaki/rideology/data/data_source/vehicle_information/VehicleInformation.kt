/*
 * Stores one vehicle's dashboard readings as a Realm object keyed by model id, and offers lookups
 * of which readings and fuel gauge levels a given model id supports. Instances come from three
 * constructors: an all-default one, one that copies every value from another
 * VehicleInformationInterface, and one that copies the readings but takes the id from a
 * VehicleModel. The interface's getters and setters read and write the nullable properties
 * directly, so a reading can hold null. The two companion lookups branch only on model.modelID and
 * build a fresh list on every call.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.ArrayList

/**
 * The class is open and has a no-argument constructor, which Realm needs to create and proxy
 * stored objects. The copy constructor that reads the id from the interface applies !! to
 * modelIDValue, so it throws a NullPointerException when that value is null. The constructor
 * taking a VehicleModel never reads the interface's id.
 */
@RealmClass
open class VehicleInformation (
    @PrimaryKey
    open var modelID:Int,
    var odometer:Int?,
    var totalTime:Int?,
    var rangeSymbol:Boolean?,
    var range:Int?,
    var fuelGauge:Int?,
    var tripA:Float?,
    var tripB:Float?,
    var avgGasMileage:Float?,
    var avgSpeed:Float?,
    var maxLeanAngleL:Float?,
    var maxLeanAngleR:Float?,
    var batteryLevel:Float?,
    var fuelConsumption:Float?
): RealmObject(),  VehicleInformationInterface {

    // Default values for an unknown vehicle
    constructor() : this(0xFF, 0, 0, false, 0, FUEL_GAUGE_LEVEL_UNKNOWN,
        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)

    // Copies all values, including the model id, from the given interface
    constructor(vi: VehicleInformationInterface) : this(
        vi.modelIDValue!!,
        vi.odometerValue,
        vi.totalTimeValue,
        vi.rangeSymbolValue,
        vi.rangeValue,
        vi.fuelGaugeValue,
        vi.tripAValue,
        vi.tripBValue,
        vi.avgGasMileageValue,
        vi.avgSpeedValue,
        vi.maxLeanAngleLValue,
        vi.maxLeanAngleRValue,
        vi.batteryLevelValue,
        vi.fuelConsumptionValue)

    // Copies the values from the given interface, taking the model id from the vehicle model
    constructor(vi: VehicleInformationInterface, model:VehicleModel) : this(
        model.modelID,
        vi.odometerValue,
        vi.totalTimeValue,
        vi.rangeSymbolValue,
        vi.rangeValue,
        vi.fuelGaugeValue,
        vi.tripAValue,
        vi.tripBValue,
        vi.avgGasMileageValue,
        vi.avgSpeedValue,
        vi.maxLeanAngleLValue,
        vi.maxLeanAngleRValue,
        vi.batteryLevelValue,
        vi.fuelConsumptionValue)


    override fun getModelIDValue(): Int?         { return modelID }
    /**
     * modelID is a non-null Int, so a null argument is ignored and the current id stays in place.
     */
    override fun setModelIDValue(value: Int?)    { value?.let{modelID = value} }

    override fun getOdometerValue(): Int?         { return odometer }
    override fun setOdometerValue(value: Int?)    { odometer = value }

    override fun getTotalTimeValue(): Int?          { return totalTime }
    override fun setTotalTimeValue(value: Int?)     { totalTime = value }

    /**
     * Only a getter is defined for rangeSymbol, so through these methods it is set only by the
     * constructors or by writing the property itself.
     */
    override fun getRangeSymbolValue(): Boolean?           { return rangeSymbol }

    override fun getRangeValue(): Int?            { return range }
    override fun setRangeValue(value: Int?)       { range = value }

    override fun getFuelGaugeValue(): Int?                { return fuelGauge }
    override fun setFuelGaugeValue(value: Int?)           { fuelGauge = value }

    override fun getTripAValue(): Float?               { return tripA }
    override fun setTripAValue(value: Float?)          { tripA = value }

    override fun getTripBValue(): Float?                { return tripB }
    override fun setTripBValue(value: Float?)           { tripB = value }

    override fun getAvgSpeedValue(): Float?                { return avgSpeed }
    override fun setAvgSpeedValue(value: Float?)           { avgSpeed = value }

    override fun getAvgGasMileageValue(): Float?                { return avgGasMileage }
    override fun setAvgGasMileageValue(value: Float?)           { avgGasMileage = value }

    override fun getMaxLeanAngleLValue(): Float?               { return maxLeanAngleL }
    override fun setMaxLeanAngleLValue(value: Float?)          { maxLeanAngleL = value }

    override fun getMaxLeanAngleRValue(): Float?               { return maxLeanAngleR }
    override fun setMaxLeanAngleRValue(value: Float?)          { maxLeanAngleR = value }

    override fun getBatteryLevelValue(): Float?               { return batteryLevel }
    override fun setBatteryLevelValue(value: Float?)          { batteryLevel = value }

    override fun getFuelConsumptionValue(): Float?               { return fuelConsumption }
    override fun setFuelConsumptionValue(value: Float?)          { fuelConsumption = value }


    /**
     * Every stored field except rangeSymbol goes onto its own line, and a null reading prints as
     * the text "null" through the string templates.
     */
    override fun description(): String {
        return  StringBuffer()
            .append("model            : $modelID\n")
            .append("odometer         : ${odometer}\n")
            .append("total time       : ${totalTime}\n")
            .append("range            : ${range}\n")
            .append("fuel gauge       : ${fuelGauge}\n")
            .append("trip a           : ${tripA}\n")
            .append("trip b           : ${tripB}\n")
            .append("avg gas mileage  : ${avgGasMileage}\n")
            .append("avg speed        : ${avgSpeed}\n")
            .append("max lean angle L : ${maxLeanAngleL}\n")
            .append("max lean angle R : ${maxLeanAngleR}\n")
            .append("fuel consumption : ${fuelConsumption}\n")
            .append("battery level    : ${batteryLevel}\n")
            .toString()
    }

    companion object {
        /**
         * Matches the name of the primary key property, so queries by field name can use this
         * constant instead of a literal.
         */
        const val KEY_ID  = "modelID"

        /**
         * These ids are the values getSupportedFeaturesFor puts into its lists; no constant here
         * has the value 5.
         */
        const val FEATURE_ODOMETER  = 0
        const val FEATURE_TOTAL_TIME  = 1
        const val FEATURE_RANGE = 2
        const val FEATURE_GAS_LEVEL = 3
        const val FEATURE_TRIP  = 4   // trip a and b
        const val FEATURE_MILEAGE  = 6  // average gas mileage
        const val FEATURE_SPEED  = 7    // average speed
        const val FEATURE_MAX_LEAN_ANGLE = 8   // max lean angle right and left
        const val FEATURE_FUEL_CONSUMPTION = 9
        const val FEATURE_BATTERY_LEVEL = 10


        const val FUEL_GAUGE_TYPE_SEGMENTS = 0x00
        const val FUEL_GAUGE_TYPE_TEXT = 0x01

        /**
         * The fuel gauge the no-argument constructor sets; that constructor uses 0xFF for modelID
         * as well.
         */
        const val FUEL_GAUGE_LEVEL_UNKNOWN = 0xFF
        /**
         * Levels run from 0x00 to 0x06, with 0x07 for an error and 0xFF, defined above, for
         * unknown. getSupportedFuelGaugeLevels returns subsets of these values.
         */
        const val FUEL_GAUGE_LEVEL_EMPTY = 0x00
        const val FUEL_GAUGE_LEVEL_1 = 0x01
        const val FUEL_GAUGE_LEVEL_2 = 0x02
        const val FUEL_GAUGE_LEVEL_3 = 0x03
        const val FUEL_GAUGE_LEVEL_4 = 0x04
        const val FUEL_GAUGE_LEVEL_5 = 0x05
        const val FUEL_GAUGE_LEVEL_6 = 0x06
        const val FUEL_GAUGE_LEVEL_ERROR = 0x07


        private const val TAG = "VehicleInformation"

        /**
         * Builds a new list on every call, in the order of the add calls. A model id that matches
         * no branch, such as the 0xFF set by the no-argument constructor, gets an empty list.
         * There is no else branch.
         */
        fun getSupportedFeaturesFor(model: VehicleModel):ArrayList<Int?>{
            val features = arrayListOf<Int?>()

            when (model.modelID) {
                // These six ids get nine features: every one defined above except fuel
                // consumption.
                0, 1, 5, 6, 8, 9 -> {
                    Log.i(TAG, "Model: A, B, F, G, H, J")
                    features.add(FEATURE_ODOMETER)
                    features.add(FEATURE_TRIP)
                    features.add(FEATURE_MILEAGE)
                    features.add(FEATURE_MAX_LEAN_ANGLE)
                    features.add(FEATURE_TOTAL_TIME)
                    features.add(FEATURE_GAS_LEVEL)
                    features.add(FEATURE_RANGE)
                    features.add(FEATURE_SPEED)
                    features.add(FEATURE_BATTERY_LEVEL)
                }
                // Ids 2 and 7 also get nine features, but with fuel consumption in place of range.
                // For example, id 2 yields odometer, trip, mileage, lean angle, total time, gas
                // level, speed, fuel consumption and battery level.
                2, 7 -> {
                    Log.i(TAG, "Model: C")
                    features.add(FEATURE_ODOMETER)
                    features.add(FEATURE_TRIP)
                    features.add(FEATURE_MILEAGE)
                    features.add(FEATURE_MAX_LEAN_ANGLE)
                    features.add(FEATURE_TOTAL_TIME)
                    features.add(FEATURE_GAS_LEVEL)
                    features.add(FEATURE_SPEED)
                    features.add(FEATURE_FUEL_CONSUMPTION)
                    features.add(FEATURE_BATTERY_LEVEL)
                }
                // Ids 3 and 4 get eight features, with neither max lean angle nor fuel
                // consumption.
                3, 4 -> {
                    Log.i(TAG, "Model: D, E")
                    features.add(FEATURE_ODOMETER)
                    features.add(FEATURE_TRIP)
                    features.add(FEATURE_MILEAGE)
                    features.add(FEATURE_TOTAL_TIME)
                    features.add(FEATURE_GAS_LEVEL)
                    features.add(FEATURE_RANGE)
                    features.add(FEATURE_SPEED)
                    features.add(FEATURE_BATTERY_LEVEL)
                }
            } //end when

            return features
        } //end getSupportedFeaturesFor

        /**
         * Ids 0, 1, 3, 4, 5, 6, 8 and 9 get all eight levels from empty through 6 plus error. Id 2
         * gets only empty, 6 and error, and every other id, 7 included, reaches the empty else
         * branch.
         */
        fun getSupportedFuelGaugeLevels(model: VehicleModel):ArrayList<Int?>{
            val levels = arrayListOf<Int?>()

            when (model.modelID) {
                0, 1, 3, 4, 5, 6, 8, 9 -> {
                    levels.add(FUEL_GAUGE_LEVEL_EMPTY)
                    levels.add(FUEL_GAUGE_LEVEL_1)
                    levels.add(FUEL_GAUGE_LEVEL_2)
                    levels.add(FUEL_GAUGE_LEVEL_3)
                    levels.add(FUEL_GAUGE_LEVEL_4)
                    levels.add(FUEL_GAUGE_LEVEL_5)
                    levels.add(FUEL_GAUGE_LEVEL_6)
                    levels.add(FUEL_GAUGE_LEVEL_ERROR)
                }
                2 -> {
                    levels.add(FUEL_GAUGE_LEVEL_EMPTY)
                    levels.add(FUEL_GAUGE_LEVEL_6)
                    levels.add(FUEL_GAUGE_LEVEL_ERROR)
                }
                else ->{

                }
            } //end when
            // The caller gets an empty list when the id matched neither branch, so it should not
            // assume that index 0 exists.
            return levels
        } //end getSupportedFuelGaugeLevels
    } //end companion object

} //end class VehicleInformation
