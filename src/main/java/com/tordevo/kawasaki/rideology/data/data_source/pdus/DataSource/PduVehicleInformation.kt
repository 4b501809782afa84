/*
 * Decodes a vehicle-information message from the bytes passed to PduDataSource into eleven
 * readings: odometer, two trip counters, average mileage and speed, both maximum lean angles,
 * total time, range, a range-symbol flag and the fuel gauge. All decoding happens once, in the
 * init block. That block tags the message type, then calls one private parse method per field in a
 * fixed order. Each parse method passes a FieldConfig from the companion object to an inherited
 * next…Field reader, and on a BitReaderException falls back to a clamped, zero or sentinel value.
 * After construction, the VehicleInformationInterface getters read these fields and the setters
 * overwrite them, with no re-parsing.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO.FieldConfig
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader.BitReaderException.BitReaderExceptionType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduDataSource.MessageType.MessageTypeEnum
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

/**
 * The superclass constructor PduDataSource(data) runs first, so the bytes are already with the
 * parent before any property initializer or parse step below executes.
 */
class PduVehicleInformation(data: ByteArray) : PduDataSource(data), VehicleInformationInterface {

    //Variabili del pdu
    private var odometer:            Int = 0
    /**
     * Trip counters and average mileage are kept as Float because nextFloatField returns one, and
     * a clamp assigns the config's Float limit directly.
     */
    private var tripA:              Float = 0f
    private var tripB:              Float = 0f
    private var gasMileageAvg:      Float = 0f
    /**
     * Lean angles are stored as Int but exposed as Float by the getters, so callers always see
     * whole numbers such as 42.0.
     */
    private var maxLeanAngleLeft:    Int = 0
    private var maxLeanAngleRight:   Int = 0
    private var totalTime:           Int = 0
    /**
     * Only parseRangeSimbol writes this from the message; if that read throws, it stays false on a
     * freshly built object.
     */
    private var rangeSymbol:        Boolean = false
    private var range:               Int = 0
    /**
     * 255 is also what parseFuelGauge writes on every read failure, so a failed read and a
     * never-parsed value are indistinguishable to callers.
     */
    private var fuelGauge:           Int = 255

    /**
     * Stored as Int; setAvgSpeedValue truncates incoming floats and getAvgSpeedValue widens back,
     * so 63.8f set becomes 63.0 read.
     */
    private var speedAvg:            Int = 0


    /**
     * Getters never return null except battery level, fuel consumption and model ID, which this
     * message does not carry.
     */
    override fun getOdometerValue(): Int? { return odometer }
    override fun getTotalTimeValue(): Int? { return totalTime }
    override fun getRangeSymbolValue(): Boolean? { return rangeSymbol }
    override fun getRangeValue(): Int? { return range }

    /**
     * Always null whatever is passed to setBatteryLevelValue, which ignores its argument.
     */
    override fun getBatteryLevelValue(): Float? {return null}
    override fun getFuelGaugeValue(): Int?{ return fuelGauge }
    override fun getFuelConsumptionValue(): Float?{ return null }

    override fun getTripAValue(): Float? { return tripA }
    override fun getTripBValue(): Float? { return tripB }
    override fun getAvgGasMileageValue(): Float? { return gasMileageAvg }
    override fun getAvgSpeedValue(): Float? { return speedAvg.toFloat() }

    override fun getMaxLeanAngleLValue(): Float? { return maxLeanAngleLeft.toFloat() }
    override fun getMaxLeanAngleRValue(): Float? { return maxLeanAngleRight.toFloat() }
    override fun getModelIDValue(): Int? {return null}


    /**
     * Kotlin runs property initializers and init blocks in textual order, so the defaults above
     * are set before parsing starts; a property with an initializer declared below this block
     * would overwrite its parsed value.
     */
    init {
        // messageType is inherited from PduDataSource and is set before any field is read, so it
        // is present even if a parse step throws something other than a BitReaderException.
        messageType = PduDataSource.MessageType(MessageTypeEnum.VEHICLE_INFORMATION)

        parseOdometer()
        Log.i(TAG, "Odometer: $odometer")

        parseTripA()
        Log.i(TAG, "Trip A: $tripA")

        parseTripB()
        Log.i(TAG, "Trip B: $tripB")

        parseGasMilestoneAvg()
        Log.i(TAG, "Gas Milleage Avg: $gasMileageAvg")

        parseLeanAngleLeft()
        Log.i(TAG, "Lean angle left: $maxLeanAngleLeft")

        parseLeanAngleRight()
        Log.i(TAG, "Lean angle right: $maxLeanAngleRight")

        parseTotalTime()
        Log.i(TAG, "Total Time: $totalTime")

        // The calls run in this order, which differs from the field declarations: symbol and fuel
        // gauge are decoded between total time and range. Unlike the others, the symbol result is
        // not logged here.
        parseRangeSimbol()
        parseFuelGauge()
        Log.i(TAG, "Fuel Gauge: $fuelGauge")

        parseRange()
        Log.i(TAG, "Range: $range")

        parseSpeedAvg()
        Log.i(TAG, "Speed Avg: $speedAvg")
    }




    /**
     * Every field setter unwraps with !!, so passing null throws NullPointerException. No setter
     * checks the value against the FieldConfig limits used during parsing.
     */
    override fun setOdometerValue(value: Int?) { odometer = value!! }
    override fun setTotalTimeValue(value: Int?) { totalTime = value!! }
    override fun setRangeValue(value: Int?) { range = value!! }
    override fun setFuelGaugeValue(value: Int?) { fuelGauge = value!! }
    /**
     * Battery level, fuel consumption and model ID setters discard their input, keeping the
     * matching getters at null.
     */
    override fun setBatteryLevelValue(value: Float?) {}
    override fun setFuelConsumptionValue(value: Float?) {}
    override fun setTripAValue( value: Float?) { tripA = value!! }
    override fun setTripBValue( value: Float?) { tripB = value!! }
    override fun setAvgGasMileageValue( value: Float?) { gasMileageAvg = value!! }
    /**
     * Float-to-Int setters truncate toward zero, e.g. 12.9f stores 12 and -3.7f stores -3.
     */
    override fun setAvgSpeedValue( value: Float?) { speedAvg = value!!.toInt() }
    override fun setMaxLeanAngleLValue( value: Float?) { maxLeanAngleLeft = value!!.toInt() }
    override fun setMaxLeanAngleRValue( value: Float?) { maxLeanAngleRight = value!!.toInt()  }
    override fun setModelIDValue(value: Int?) {}



    /**
     * Decodifica dell'Odometer Value
     */
    private fun parseOdometer() {

        Log.i(TAG, "parseOdometer")
        try {
            // The unsigned 32-bit read is narrowed with toInt before storing.
            val buff =  nextUint32Field(odometerConf)
            odometer = buff.toInt()
        } catch (e : BitReader.BitReaderException) {
            e.printStackTrace()
            // The exception type picks the fallback: above max clamps to odometerConf.maxValue
            // truncated to Int, below min clamps to minValue, any other type resets to 0.
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    // The logged odometer is the value from before this call, because the failed
                    // read never assigned it.
                    Log.e(TAG, "PduVehicleInformation.parseOdometer -> ❌Exception: fieldGreaterThanMax $odometer >  ${odometerConf.maxValue}")
                    odometer = odometerConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseOdometer -> ❌Exception: FieldLowerThanMin $odometer <  ${odometerConf.minValue}")
                    odometer = odometerConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseOdometer -> ❌ERROR: value  $odometer not supported")
                    odometer = 0                }
            }
        }
    }


    /**
     * Decodifica del TripA
     */
    private  fun  parseTripA(){

        Log.i(TAG, "parseTripA")
        try {
            // On failure, tripA is clamped to the Float limits of tripAConf with no conversion, or
            // reset to 0F for other exception types.
            tripA =  nextFloatField(tripAConf)
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripA -> ❌Exception: fieldGreaterThanMax $tripA >  ${tripAConf.maxValue}")
                    tripA = tripAConf.maxValue
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripA -> ❌Exception: FieldLowerThanMin $tripA <  ${tripAConf.minValue}")
                    tripA = tripAConf.minValue
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripA -> ❌ERROR: value  $tripA not supported")
                    tripA = 0F                }
            }
        }
    }


    /**
     * Decodifica del TripB
     */
    private  fun  parseTripB(){

        Log.i(TAG, "parseTripB")
        try {
            // tripB is built from the same arguments as tripA but uses its own config object, so
            // changing one does not affect the other.
            tripB = nextFloatField(tripBConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripB -> ❌Exception: fieldGreaterThanMax $tripB >  ${tripBConf.maxValue}")
                    tripB = tripBConf.maxValue
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripB -> ❌Exception: FieldLowerThanMin $tripB <  ${tripBConf.minValue}")
                    tripB = tripBConf.minValue
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseTripB -> ❌ERROR: value  $tripB not supported")
                    tripB = 0F                }
            }
        }
    }


    /**
     * Decodifica del gas mileage averge
     */
    private  fun  parseGasMilestoneAvg(){

        Log.i(TAG, "parseGasMilestoneAvg")
        try {
            // Same clamp-or-zero handling as the trip counters, using gasMileageAvgConf's Float
            // limits.
            gasMileageAvg =  nextFloatField(gasMileageAvgConf)
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseGasMilestoneAvg -> ❌Exception: fieldGreaterThanMax $gasMileageAvg >  ${gasMileageAvgConf.maxValue}")
                    gasMileageAvg = gasMileageAvgConf.maxValue
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseGasMilestoneAvg -> ❌Exception: FieldLowerThanMin $gasMileageAvg <  ${gasMileageAvgConf.minValue}")
                    gasMileageAvg = gasMileageAvgConf.minValue
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseGasMilestoneAvg -> ❌ERROR: value  $gasMileageAvg not supported")
                    gasMileageAvg = 0F
                }
            }
        }
    }

    /**
     * Decodifica dell'anglo di inclinrazione sinistro
     */
    private fun parseLeanAngleLeft(){
        Log.i(TAG, "parseLeanAngleLeft")
        try {
            // nextUint8Field yields a Short (parseFuelGauge stores it in a Short), which is
            // widened to Int here.
            maxLeanAngleLeft = nextUint8Field(maxLeanAngleLeftConf).toInt()
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleLeft -> ❌Exception: fieldGreaterThanMax $maxLeanAngleLeft >  ${maxLeanAngleLeftConf.maxValue}")
                    maxLeanAngleLeft = maxLeanAngleLeftConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleLeft -> ❌Exception: FieldLowerThanMin $maxLeanAngleLeft <  ${maxLeanAngleLeftConf.minValue}")
                    maxLeanAngleLeft = maxLeanAngleLeftConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleLeft -> ❌ERROR: value  $maxLeanAngleLeft not supported")
                    maxLeanAngleLeft = 0
                }
            }
        }
    }

    /**
     * Decodifica dell'anglo di inclinazione destro
     */
    private fun parseLeanAngleRight(){

        Log.i(TAG, "parseLeanAngleRight")
        try {
            // Mirrors parseLeanAngleLeft with its own config; the two angles are decoded
            // independently.
            maxLeanAngleRight = nextUint8Field(maxLeanAngleRightConf).toInt()
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleRight -> ❌Exception: fieldGreaterThanMax $maxLeanAngleRight >  ${maxLeanAngleRightConf.maxValue}")
                    maxLeanAngleRight = maxLeanAngleRightConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleRight -> ❌Exception: FieldLowerThanMin $maxLeanAngleRight <  ${maxLeanAngleRightConf.minValue}")
                    maxLeanAngleRight = maxLeanAngleRightConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseLeanAngleRight -> ❌ERROR: value  $maxLeanAngleRight not supported")
                    maxLeanAngleRight = 0
                }
            }
        }
    }


    /**
     * Decodifica del tempo totale
     */
    private fun parseTotalTime(){

        Log.i(TAG, "parseTotalTime")
        try {
            // The 16-bit read is assigned straight to Int. Clamps truncate totalTimeConf's Float
            // limits with toInt.
            totalTime = nextUint16Field(totalTimeConf)
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseTotalTime -> ❌Exception: fieldGreaterThanMax $totalTime >  ${totalTimeConf.maxValue}")
                    totalTime = totalTimeConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseTotalTime -> ❌Exception: FieldLowerThanMin $totalTime <  ${totalTimeConf.minValue}")
                    totalTime = totalTimeConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseTotalTime -> ❌ERROR: value  $totalTime not supported")
                    totalTime = 0                }
            }
        }

    }


    /**
     * Decodifica del Range Simbol
     */
    private fun parseRangeSimbol(){
        Log.i(TAG, "parseRangeSimbol")
        try {
            // Any reading above zero becomes true. The catch takes every Exception and assigns
            // nothing, so a failed read leaves the previous value instead of clamping like the
            // other fields.
            rangeSymbol =  if (nextUint8Field(rangeSymbolConf) > 0) true else false
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Decodifica del Range Value
     */
    private fun parseRange(){
        Log.i(TAG, "parseRange")
        try {
            // Same clamp-or-zero pattern, with rangeConf limits truncated to Int.
            range = nextUint16Field(rangeConf)
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseRange -> ❌Exception: fieldGreaterThanMax $range >  ${rangeConf.maxValue}")
                    range = rangeConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseRange -> ❌Exception: fieldLowerThanMin $range <  ${rangeConf.minValue}")
                    range = rangeConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseRange -> ❌ERROR: value  $range not supported")
                    range = 0                }
            }
        }
    }


    /**
     * Devodifica del fuel Gauge
     */
    private fun parseFuelGauge(){
        // buff is declared outside try so the catch logs can reference it. When nextUint8Field
        // throws, buff is never reassigned and the log prints 0.
        var buff : Short = 0
        Log.i(TAG, "parseFuelGauge")
        try {
            buff =  nextUint8Field(fuelGaugeConf)
            fuelGauge = buff.toInt()
        }catch (e: BitReader.BitReaderException) {
            e.printStackTrace()

            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseFuelGauge -> ❌Exception: fieldGreaterThanMax ${buff.toInt()} >  ${fuelGaugeConf.maxValue}")
                   // Every failure kind, including out-of-range ones, sets the fixed value 0xff
                   // (255) rather than clamping to fuelGaugeConf's limits; it equals the field's
                   // initial value.
                   fuelGauge = 0xff
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseFuelGauge -> ❌Exception: fieldLowerThanMin ${buff.toInt()} <  ${fuelGaugeConf.minValue}")
                    fuelGauge = 0xff
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseFuelGauge -> ❌ERROR: gauge value  ${buff.toInt()} not supported")
                    fuelGauge = 0xff
                }
            }
        }
    }



    /**
     * Decodifica della velocità media
     */
    private fun parseSpeedAvg(){
        Log.i(TAG, "parseSpeedAvg")

        try{
            // The 16-bit read is stored as Int. A below-min error clamps to speedAvgConf.minValue,
            // an above-max error to maxValue, and other types to 0.
            speedAvg = nextUint16Field(speedAvgConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            when(e.exceptionType){
                BitReaderExceptionType.FieldGreaterThanMax -> {
                    Log.e(TAG, "PduVehicleInformation.parseSpeedAvg -> ❌Exception: fieldGreaterThanMax $speedAvg >  ${speedAvgConf.maxValue}")
                    speedAvg = speedAvgConf.maxValue.toInt()
                }
                BitReaderExceptionType.FieldLowerThanMin -> {
                    Log.e(TAG, "PduVehicleInformation.parseSpeedAvg -> ❌Exception: fieldLowerThanMin $speedAvg <  ${speedAvgConf.maxValue}")
                    speedAvg = speedAvgConf.minValue.toInt()
                }
                else -> {
                    Log.e(TAG, "PduVehicleInformation.parseSpeedAvg -> ❌ERROR: value  $speedAvg not supported")
                    speedAvg = 0                }
            }
        }
    }



    /**
     * implementazione della toString della classe
     */
    override fun toString(): String {
        // Prints the raw stored fields, so speedAvg and the lean angles appear as integers here
        // even though the getters return floats.
        return "\nPduVehicleInformation: { \n" +
                "\todometer: $odometer\n" +
                "\ttripA: $tripA\n" +
                "\ttripB: $tripB\n" +
                "\tgasMileageAvg: $gasMileageAvg\n" +
                "\tmaxLeanAngleLeft: $maxLeanAngleLeft\n" +
                "\tmaxLeanAngleRight: $maxLeanAngleRight\n" +
                "\ttotalTime: $totalTime\n" +
                "\trangeSymbol :$rangeSymbol\n" +
                "\trange: $range\n" +
                "\tfuelGauge: $fuelGauge\n" +
                "\tspeedAvg: $speedAvg\n" +
                "}\n"
    }

    //Descrizione del pdu
    override fun description(): String {
        // Always returns an empty string.
        return ""
    }


    companion object {
        /**
         * Tag shared by every log line in this class, both informational and error.
         */
        private const val TAG = "PduVehicleInformation"

        /**
         * These configs are created once in the companion and shared by all instances. This class
         * reads only their maxValue and minValue itself; the full config goes to the next…Field
         * readers.
         */
        private val odometerConf            : FieldConfig = FieldConfig(20,4,     1f,    999999f,      0f)
        private val tripAConf               : FieldConfig = FieldConfig(17,7,     0.1f,  9999.9f,      0f)
        private val tripBConf               : FieldConfig = FieldConfig(17,7,     0.1f,  9999.9f,      0f)
        private val gasMileageAvgConf       : FieldConfig = FieldConfig(12,4,     0.1f,  280f,         0f)
        private val maxLeanAngleLeftConf    : FieldConfig = FieldConfig(7,1,      1f,    100f,         0f)
        private val maxLeanAngleRightConf   : FieldConfig = FieldConfig(7,1,      1f,    100f,         0f)
        private val totalTimeConf           : FieldConfig = FieldConfig(13,3,     1f,    5999f,        0f)
        /**
         * In parseRangeSimbol this config is only passed to the reader, since that method does no
         * clamping.
         */
        private val rangeSymbolConf         : FieldConfig = FieldConfig(1,2,      1f,    1f,           0f)
        /**
         * In parseFuelGauge, fuelGaugeConf's limits appear only in log messages; the fallback
         * value there is always 0xff.
         */
        private val fuelGaugeConf           : FieldConfig = FieldConfig(3,0,      1f,    7f,           0f)
        private val rangeConf               : FieldConfig = FieldConfig(10,0,     1f,    999f,         0f)
        private val speedAvgConf            : FieldConfig = FieldConfig(8,0,      1f,    255f,         0f)
    }


}
