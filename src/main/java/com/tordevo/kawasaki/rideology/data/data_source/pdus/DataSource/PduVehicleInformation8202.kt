/*
 * Decodes one vehicle-information packet into ten readings (odometer, two trip distances, average
 * mileage, left and right maximum lean, total time, fuel gauge, fuel consumption, average speed)
 * and serves them through a getter/setter interface. The raw bytes go to PduDataSource, and the
 * init block then pulls each field in a fixed order with the inherited next*Field readers, each
 * shaped by a FieldConfig from the companion. Every parse method catches BitReaderException and
 * stores a fallback instead: the config's max or min for range errors, otherwise 0 (0xFF for the
 * fuel gauge). A bad field therefore never stops the later fields from being read. After
 * construction the setters can overwrite any stored reading, and the getters return whatever was
 * stored last.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO.FieldConfig
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader.BitReaderException
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

class PduVehicleInformation8202 @Throws(BitReaderException::class) constructor(data: ByteArray):PduDataSource(data), VehicleInformationInterface {
    companion object{
        private val TAG = "PduVehicleInfo_8202"

        /**
         * Bit widths show whether a range check can fire: 20 bits hold up to 1048575, above
         * maxValue 999999, so an out-of-range odometer is possible and gets clamped in
         * parseOdometer.
         */
        private val odometerConf     = FieldConfig(bitsSize = 20, bitsOffset = 4, resolution = 1.0F,    maxValue = 999999.0F, minValue = 0.0F)
        /**
         * tripA and tripB have identical configs, so only the order of their parse calls in init
         * decides which bits land in which trip.
         */
        private val tripAConf        = FieldConfig(bitsSize = 17, bitsOffset = 7, resolution = 0.1F,    maxValue = 9999.9F,   minValue = 0.0F)
        private val tripBConf        = FieldConfig(bitsSize = 17, bitsOffset = 7, resolution = 0.1F,    maxValue = 9999.9F,   minValue = 0.0F)
        private val gasMileageAvgConf= FieldConfig(bitsSize = 12, bitsOffset = 4, resolution = 0.1F,    maxValue = 280.0f,    minValue = 0.0F)

        //lean angle is split into left and right, each with a max value of 100 degrees and a minimum value of 0
        private val maxLeanAngleLeftConf    = FieldConfig(bitsSize = 7,  bitsOffset = 1, resolution = 1.0F,     maxValue = 100.0F,    minValue = 0.0F)
        /**
         * 7 bits hold 0..127, so raw values 101..127 exceed the 100-degree max and take the clamp
         * path.
         */
        private val maxLeanAngleRightConf   = FieldConfig(bitsSize = 7,  bitsOffset = 1, resolution = 1.0F,     maxValue = 100.0F,    minValue = 0.0F)
        /**
         * 13 bits hold up to 8191, above the 5999 cap, so the max check can trigger here as well.
         */
        private val totalTimeConf           = FieldConfig(bitsSize = 13, bitsOffset = 3, resolution = 1.0F,     maxValue = 5999.0F,   minValue = 0.0F)
        /**
         * 3 bits hold exactly 0..7, the same span as the configured range.
         */
        private val fuelGaugeConf           = FieldConfig(bitsSize = 3,  bitsOffset = 3, resolution = 1.0F,     maxValue = 7.0F,      minValue = 0.0F)
        private val fuelConsumptionConf     = FieldConfig(bitsSize = 10, bitsOffset = 0, resolution = 0.1F,     maxValue = 99.9F,     minValue = 0.0F)
        /**
         * 8 bits hold 0..255, matching maxValue 255, so this field cannot exceed its max by width
         * alone.
         */
        private val speedAvgConf            = FieldConfig(bitsSize = 8,  bitsOffset = 0, resolution = 1.0F,     maxValue = 255.0F,    minValue = 0.0F)
    }
    /**
     * Each field keeps its default until its parse method assigns it, and stays that way if a read
     * throws before assignment.
     */
    private var odometer       :Int     = 0x00000000
    private var tripA          :Float   = 0x00000000.toFloat()
    private var tripB          :Float   = 0x00000000.toFloat()
    private var gasMileageAvg  :Float   = 0x00000000.toFloat()
    private var maxLeanAngleLeft:Int    = 0x00
    private var maxLeanAngleRight:Int    = 0x00
    private var totalTime      :Int     = 0x0000
    /**
     * Starts at 0xFF, the same value parseFuelGauge stores on every failure; it lies outside the
     * gauge's 0..7 range.
     */
    private var fuelGauge      :Int     = 0xFF
    private var fuelConsumption:Float   = 0x00000000.toFloat()
    private var speedAvg       :Int     = 0x00000000



    init {
        // Set before any field is parsed, so the message type is in place even if later parsing
        // logs errors.
        messageType = MessageType(MessageType.MessageTypeEnum.VEHICLE_INFORMATION_8202)
        // The reader calls take no position, so this order is the field layout: moving or removing
        // a call shifts every field read after it.
        parseOdometer()                 ;Log.i(TAG, "Odometer: ${odometer.toString()}")
        parseTripA()                   ;Log.i(TAG, "Trip A: ${tripA.toString()}")
        parseTripB()                   ;Log.i(TAG, "Trip B: ${tripB.toString()}")
        parseGasMilestoneAvg()           ;Log.i(TAG, "Gas Milleage Avg: ${gasMileageAvg.toString()}")
        parseLeanAngleLeft()            ;Log.i(TAG, "Lean angle left: ${maxLeanAngleLeft.toString()}")
        parseLeanAngleRight()            ;Log.i(TAG, "Lean angle right: ${maxLeanAngleRight.toString()}")
        parseTotalTime()                ;Log.i(TAG, "Total Time: ${totalTime.toString()}")
        parseFuelGauge()                 ;Log.i(TAG, "Fuel Gauge: ${fuelGauge.toString()}")
        parseFuelConsumption()             ;Log.i(TAG, "Fuel Consumption: ${fuelConsumption.toString()}")
        parseSpeedAvg()                 ;Log.i(TAG, "Speed Avg: ${speedAvg.toString()}")
    }

    /**
     * Returns an empty string; toString is the method that lists the decoded values.
     */
    override fun description(): String {
        return ""
    }

    override fun getOdometerValue(): Int? {
        return odometer
    }

    override fun getTotalTimeValue(): Int? {
        return totalTime
    }

    override fun getFuelGaugeValue(): Int? {
        return fuelGauge
    }

    override fun getTripAValue(): Float? {
        return tripA
    }

    override fun getTripBValue(): Float? {
        return tripB
    }

    override fun getAvgGasMileageValue(): Float? {
        return gasMileageAvg
    }

    /**
     * speedAvg is stored as Int, so this getter only ever returns whole numbers, e.g. 87 becomes
     * 87.0.
     */
    override fun getAvgSpeedValue(): Float? {
        return speedAvg.toFloat()
    }

    override fun getMaxLeanAngleLValue(): Float? {
        return maxLeanAngleLeft.toFloat()
    }

    override fun getMaxLeanAngleRValue(): Float? {
        return maxLeanAngleRight.toFloat()
    }

    override fun getFuelConsumptionValue(): Float? {
        return fuelConsumption
    }

    /**
     * No field for battery level is read or stored here, so this always returns null;
     * setBatteryLevelValue ignores its input.
     */
    override fun getBatteryLevelValue(): Float? {
        return null
    }

    override fun getModelIDValue(): Int? {
        return null
    }

    override fun getRangeValue(): Int? {
        return null
    }

    override fun getRangeSymbolValue(): Boolean? {
        return null
    }

    /**
     * The !! means a null argument throws NullPointerException instead of clearing the value; the
     * same holds for every setter that stores its input.
     */
    override fun setOdometerValue(value: Int?) {
        odometer = value!!
    }

    override fun setTotalTimeValue(value: Int?) {
        totalTime = value!!
    }

    override fun setFuelGaugeValue(value: Int?) {
        fuelGauge = value!!
    }

    override fun setTripAValue(value: Float?) {
        tripA = value!!
    }

    override fun setTripBValue(value: Float?) {
        tripB = value!!
    }

    override fun setAvgGasMileageValue(value: Float?) {
        gasMileageAvg = value!!
    }

    /**
     * toInt truncates toward zero, so 42.9 is stored as 42 and getAvgSpeedValue then returns 42.0.
     */
    override fun setAvgSpeedValue(value: Float?) {
        speedAvg = value!!.toInt()
    }

    override fun setMaxLeanAngleLValue(value: Float?) {
        // Same truncation as the speed setter: 35.7 degrees is kept as 35.
        maxLeanAngleLeft = value!!.toInt()
    }

    override fun setMaxLeanAngleRValue(value: Float?) {
        maxLeanAngleRight = value!!.toInt()
    }

    override fun setFuelConsumptionValue(value: Float?) {
        fuelConsumption = value!!
    }

    /**
     * Ignores the value, so getBatteryLevelValue stays null regardless of what is set.
     */
    override fun setBatteryLevelValue(value: Float?){

    }

    /**
     * Ignores the value; getModelIDValue keeps returning null.
     */
    override fun setModelIDValue(value: Int?) {

    }

    /**
     * Ignores the value; getRangeValue keeps returning null.
     */
    override fun setRangeValue(value: Int?) {

    }

    private fun parseOdometer(){
        Log.i(TAG, "parseOdometer")
        try{
            // The 32-bit read is narrowed to Int; the config's 999999 cap is well inside Int
            // range.
            odometer = nextUint32Field(odometerConf).toInt()
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                // The assignment above did not happen, so the logged odometer is its previous
                // value, not the rejected raw one.
                Log.e(TAG, "PduVehicleInformation8202.parseOdometer -> ❌Exception: fieldGreaterThanMax $odometer >  ${odometerConf.maxValue}")
                // A too-large reading is clamped, e.g. any rejected value becomes 999999.
                odometer = odometerConf.maxValue.toInt()
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseOdometer -> ❌Exception: FieldLowerThanMin $odometer <  ${odometerConf.minValue}")
                    odometer = odometerConf.minValue.toInt()
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseOdometer -> ❌ERROR: value  $odometer not supported")
                    // Any other BitReaderException type falls back to 0 rather than a range bound.
                    odometer = 0
                }

        }
    }

    private fun parseTripA(){
        Log.i(TAG, "parseTripA")
        try{
            // Read as a Float through the config's 0.1 resolution, and clamped to 0.0..9999.9 by
            // the catch branches below.
            tripA = nextFloatField(tripAConf)
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseTripA -> ❌Exception: fieldGreaterThanMax $tripA >  ${tripAConf.maxValue}")
                tripA = tripAConf.maxValue
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseTripA -> ❌Exception: FieldLowerThanMin $tripA <  ${tripAConf.minValue}")
                    tripA = tripAConf.minValue
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseTripA -> ❌ERROR: value  $tripA not supported")
                    tripA = 0.0F
                }

        }
    }

    private fun parseTripB(){
        Log.i(TAG, "parseTripB")
        try{
            // Uses the same config as tripA; it gets different bits only because it is read after
            // tripA.
            tripB = nextFloatField(tripBConf)
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseTripB -> ❌Exception: fieldGreaterThanMax $tripB >  ${tripBConf.maxValue}")
                tripB = tripBConf.maxValue
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseTripB -> ❌Exception: FieldLowerThanMin $tripB <  ${tripBConf.minValue}")
                    tripB = tripBConf.minValue
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseTripB -> ❌ERROR: value  $tripB not supported")
                    tripB = 0.0F
                }

        }
    }

    private fun parseGasMilestoneAvg(){
        Log.i(TAG, "parseGasMilestoneAvg")
        try{
            // Read as a Float; on overflow the stored value becomes 280.0, the config maximum.
            gasMileageAvg = nextFloatField(gasMileageAvgConf)
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseGasMilestoneAvg -> ❌Exception: fieldGreaterThanMax $gasMileageAvg >  ${gasMileageAvgConf.maxValue}")
                gasMileageAvg = gasMileageAvgConf.maxValue
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseGasMilestoneAvg -> ❌Exception: FieldLowerThanMin $gasMileageAvg <  ${gasMileageAvgConf.minValue}")
                    gasMileageAvg = gasMileageAvgConf.minValue
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseGasMilestoneAvg -> ❌ERROR: value  $gasMileageAvg not supported")
                    gasMileageAvg = 0.0F
                }

        }
    }

    private fun parseLeanAngleLeft(){
        Log.i(TAG, "parseLeanAngleLeft")
        try{
            // The 8-bit read is widened to Int; a rejected value is clamped to 100 or 0 below.
            maxLeanAngleLeft = nextUint8Field(maxLeanAngleLeftConf).toInt()
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleLeft -> ❌Exception: fieldGreaterThanMax $maxLeanAngleLeft >  ${maxLeanAngleLeftConf.maxValue}")
                maxLeanAngleLeft = maxLeanAngleLeftConf.maxValue.toInt()
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleLeft -> ❌Exception: FieldLowerThanMin $maxLeanAngleLeft <  ${maxLeanAngleLeftConf.minValue}")
                    maxLeanAngleLeft = maxLeanAngleLeftConf.minValue.toInt()
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleLeft -> ❌ERROR: value  $maxLeanAngleLeft not supported")
                    maxLeanAngleLeft = 0
                }

        }
    }

    private fun parseLeanAngleRight(){
        Log.i(TAG, "parseLeanAngleRight")
        try{
            // Same handling as the left angle, read from the bits directly after it.
            maxLeanAngleRight = nextUint8Field(maxLeanAngleRightConf).toInt()
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleRight -> ❌Exception: fieldGreaterThanMax $maxLeanAngleRight >  ${maxLeanAngleRightConf.maxValue}")
                maxLeanAngleRight = maxLeanAngleRightConf.maxValue.toInt()
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleRight -> ❌Exception: FieldLowerThanMin $maxLeanAngleRight <  ${maxLeanAngleRightConf.minValue}")
                    maxLeanAngleRight = maxLeanAngleRightConf.minValue.toInt()
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseLeanAngleRight -> ❌ERROR: value  $maxLeanAngleRight not supported")
                    maxLeanAngleRight = 0
                }

        }
    }

    private fun parseTotalTime(){
        Log.i(TAG, "parseTotalTime")
        try{
            // nextUint16Field is assigned to an Int with no conversion, so it returns Int here.
            totalTime = nextUint16Field(totalTimeConf)
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseTotalTime -> ❌Exception: fieldGreaterThanMax $totalTime >  ${totalTimeConf.maxValue}")
                // The Float cap 5999.0 is converted to Int 5999 for storage.
                totalTime = totalTimeConf.maxValue.toInt()
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseTotalTime -> ❌Exception: FieldLowerThanMin $totalTime <  ${totalTimeConf.minValue}")
                    totalTime = totalTimeConf.minValue.toInt()
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseTotalTime -> ❌ERROR: value  $totalTime not supported")
                    totalTime = 0
                }

        }
    }

    private fun parseFuelGauge(){
        Log.i(TAG, "parseFuelGauge")
        // Initialized so the error logs below print 0 when the read throws before buff is
        // assigned.
        var buff = 0U.toUByte()
        try{
            buff = nextUint8Field(fuelGaugeConf).toUByte()
            fuelGauge = buff.toInt()
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseFuelGauge -> ❌Exception: fieldGreaterThanMax ${buff.toInt()} >  ${fuelGaugeConf.maxValue}")
                // Unlike the other fields, every failure stores 0xFF rather than a range bound, so
                // callers can tell a failed gauge read from a real 0..7 level.
                fuelGauge = 0xFF
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseFuelGauge -> ❌Exception: fieldLowerThanMin ${buff.toInt()} <  ${fuelGaugeConf.minValue}")
                    fuelGauge = 0xFF
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseFuelGauge -> ❌ERROR: gauge value  ${buff.toInt()} not supported")
                    fuelGauge = 0xFF
                }

        }
    }

    private fun parseFuelConsumption(){
        Log.i(TAG, "parseFuelConsumption")
        // Holds the raw read so the error logs have a value to print; it stays 0.0 if the read
        // throws.
        var buff = 0.0f
        try{
            buff = nextFloatField(fuelConsumptionConf)
            fuelConsumption = buff
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parsefuelConsump -> ❌Exception: fieldGreaterThanMax $buff >  ${fuelConsumptionConf.maxValue}")
                // Overflow clamps to 99.9; underflow clamps to 0.0 in the next branch.
                fuelConsumption = fuelConsumptionConf.maxValue
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parsefuelConsump -> ❌Exception: fieldLowerThanMin $buff <  ${fuelConsumptionConf.minValue}")
                    fuelConsumption = fuelConsumptionConf.minValue
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parsefuelConsump -> ❌ERROR: gauge value  $buff not supported")
                    fuelConsumption = 0.0F
                }

        }
    }

    private fun parseSpeedAvg(){
        Log.i(TAG, "parseSpeedAvg")
        try{
            // Reads through nextUint16Field although the config width is 8 bits, and the Int
            // result is stored directly.
            speedAvg = nextUint16Field(speedAvgConf)
        }catch (e: BitReaderException){
            e.printStackTrace()
            if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                Log.e(TAG, "PduVehicleInformation8202.parseSpeedAvg -> ❌Exception: fieldGreaterThanMax $speedAvg >  ${speedAvgConf.maxValue}")
                // A too-large speed is clamped to 255.
                speedAvg = speedAvgConf.maxValue.toInt()
            }
            else
                if(e.exceptionType == BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                    Log.e(TAG, "PduVehicleInformation8202.parseSpeedAvg -> ❌Exception: fieldLowerThanMin $speedAvg <  ${speedAvgConf.maxValue}")
                    speedAvg = speedAvgConf.minValue.toInt()
                }
                else {
                    Log.e(TAG, "PduVehicleInformation8202.parseSpeedAvg -> ❌ERROR: value  $speedAvg not supported")
                    // Falls back to 0 when the exception is neither range error.
                    speedAvg = 0
                }

        }
    }



    /**
     * The raw string begins with a newline and keeps the tab indents, so the output starts on a
     * fresh line with one value per line.
     */
    override fun toString(): String {
        return """
PduVehicleInformation8202: { 
	odometer: $odometer
	tripA: $tripA
	tripB: $tripB
	gasMileageAvg: $gasMileageAvg
	maxLeanAngleLeft: $maxLeanAngleLeft
	maxLeanAngleRight: $maxLeanAngleRight
	totalTime: $totalTime
	fuelGauge: $fuelGauge
	fuelConsumption :$fuelConsumption
	speedAvg: $speedAvg
}
"""
    }
}
