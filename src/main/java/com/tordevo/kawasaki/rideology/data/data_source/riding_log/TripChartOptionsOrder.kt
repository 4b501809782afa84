/*
 * Stores, as a Realm object keyed by id, the chart slot chosen for each trip log parameter, with
 * null meaning the parameter has no slot. The update methods write one slot each and the get
 * methods read it back. getOrderMap turns the stored slots into a map from slot to a fixed
 * parameter index. Because the class is a RealmObject, changes made through the update methods on
 * a managed instance must happen inside a Realm write transaction.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import android.util.Log
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every constructor parameter has a default, so Kotlin generates the no-argument constructor Realm
 * needs to create instances; id defaults to 0.
 */
@RealmClass
open class TripChartOptionsOrder(
    @PrimaryKey
    open var id: Int = 0,

    // Chart position of each trip log parameter, null when the parameter has no position.
    private var gearPositionPosition: Int? = null,
    private var instantFuelConsumption: Int? = null,
    private var odometerPosition: Int? = null,
    private var waterTempPosition: Int? = null,
    private var boostTempPosition: Int? = null,
    private var batteryVoltagePosition: Int? = null,
    private var tirePressureFRPosition: Int? = null,
    private var tirePressureRRPosition: Int? = null,
    private var engineRPMPosition: Int? = null,
    private var wheelSpeedPosition: Int? = null,
    private var accelerationPosition: Int? = null,
    private var leanAnglePosition: Int? = null,
    private var wheelieAnglePosition: Int? = null,
    private var rollRatePosition: Int? = null,
    private var throttlePosition: Int? = null,
    private var boostPressurePosition: Int? = null,
    private var breakPressurePosition: Int? = null,
    private var suspStrokeRR: Int? = null,
    private var suspStrokeFR: Int? = null

) :
    RealmObject() {

        companion object {
            /**
             * Log tag used by the debug output in getOrderMap.
             */
            private const val TAG = "TC_OptionsOrder"
        }

    /**
     * Lists every stored slot, one per line, printing null for parameters with no slot; the labels
     * are fixed text, so they are what appears in logs rather than the field names.
     */
    override fun toString(): String {
        return """gearPosition               : ${this.gearPositionPosition} 
mileageConsumptionPosition : ${this.instantFuelConsumption} 
odometerPosition           : ${this.odometerPosition} 
waterTempPosition          : ${this.waterTempPosition} 
boostTempPosition          : ${this.boostTempPosition} 
batteryVoltagePosition     : ${this.batteryVoltagePosition} 
tirePressureFRPosition     : ${this.tirePressureFRPosition} 
tirePressureRRPosition     : ${this.tirePressureRRPosition} 
engineRPMPosition          : ${this.engineRPMPosition} 
wheelSpeedPosition         : ${this.wheelSpeedPosition} 
accelerationPosition       : ${this.accelerationPosition} 
leanAnglePosition          : ${this.leanAnglePosition} 
wheelieAnglePosition       : ${this.wheelieAnglePosition} 
rollRatePosition           : ${this.rollRatePosition} 
throttlePosition           : ${this.throttlePosition} 
boostPressurePosition      : ${this.boostPressurePosition} 
breakPressurePosition      : ${this.breakPressurePosition} 
suspStrokeRR               : ${this.suspStrokeRR} 
suspStrokeFR               : ${this.suspStrokeFR} """

    }

    // Maps each chart position to the index of the parameter shown there.
    fun getOrderMap(): HashMap<Int, Int> {

        // Keys are slots and values are parameter indices, so a parameter with a null slot is left
        // out and an all-null object gives an empty map. If two parameters share a slot, the later
        // put in this order wins: with gear at 3 and water temperature at 3 the result is {3=3}.
        val chartPairsMap: HashMap<Int, Int> = HashMap()
        // Example: gear at 2, odometer at 0 and throttle at 1 give {0=2, 1=14, 2=0}.
        gearPositionPosition?.let { chartPairsMap.put(it, 0) }
        instantFuelConsumption?.let { chartPairsMap.put(it, 1) }
        odometerPosition?.let { chartPairsMap.put(it, 2) }
        waterTempPosition?.let { chartPairsMap.put(it, 3) }
        boostTempPosition?.let { chartPairsMap.put(it, 4) }
        batteryVoltagePosition?.let { chartPairsMap.put(it, 5) }
        // Indices jump from 5 to 8 and later from 10 to 14; the tire pressure, lean angle, wheelie
        // angle, roll rate and suspension stroke slots are stored but never put into this map.
        engineRPMPosition?.let { chartPairsMap.put(it, 8) }
        wheelSpeedPosition?.let { chartPairsMap.put(it, 9) }
        accelerationPosition?.let { chartPairsMap.put(it, 10) }
        throttlePosition?.let { chartPairsMap.put(it, 14) }
        boostPressurePosition?.let { chartPairsMap.put(it, 15) }
        breakPressurePosition?.let { chartPairsMap.put(it, 16) }
        // Logs the finished map at debug level on each call.
        Log.d(TAG, "getOrderMap: $chartPairsMap")

        return chartPairsMap
    }

    /**
     * Each update method overwrites one slot with no range or duplicate check, so keeping slots
     * distinct is up to the caller if getOrderMap is to keep every parameter.
     */
    fun updateGearPosition(newPosition: Int) {
        this.gearPositionPosition = newPosition
    }
    fun updateInstantFuelPosition(newPosition: Int) {
        instantFuelConsumption = newPosition
    }
    fun updateOdometerPosition(newPosition: Int) {
        odometerPosition = newPosition
    }
    fun updateWaterTempPosition(newPosition: Int) {
        waterTempPosition = newPosition
    }
    fun updateBoostTempPosition(newPosition: Int) {
        boostTempPosition = newPosition
    }
    fun updateBatteryPosition(newPosition: Int) {
        batteryVoltagePosition = newPosition
    }
        /**
         * Tire pressure slots set here can be read through their getters but do not reach
         * getOrderMap.
         */
        fun updateTirePressureFrPosition(newPosition: Int){
        tirePressureFRPosition = newPosition
        }
        fun updateTirePressureRrPosition(newPosition: Int){
        tirePressureRRPosition = newPosition
        }
    fun updateEngineRpmPosition(newPosition: Int) {
        engineRPMPosition = newPosition
    }
    fun updateWheelSpeedPosition(newPosition: Int) {
        wheelSpeedPosition = newPosition
    }
    fun updateAccelerationPosition(newPosition: Int) {
        accelerationPosition = newPosition
    }
        fun updateLeanAnglePosition(newPosition: Int){
            leanAnglePosition = newPosition
        }
        fun updateWheelieAnglePosition(newPosition: Int){
            wheelieAnglePosition = newPosition
        }
        fun updateRollRatePosition(newPosition: Int){
            rollRatePosition = newPosition
        }
    fun updateThrottlePosition(newPosition: Int) {
        throttlePosition = newPosition
    }
    fun updateBoostPressurePosition(newPosition: Int) {
        boostPressurePosition = newPosition
    }
    fun updateBreakPressurePosition(newPosition: Int,) {
        breakPressurePosition = newPosition
    }
    /**
     * The suspension stroke setters pair FR with suspStrokeFR and RR with suspStrokeRR, while the
     * constructor and toString list RR first.
     */
    fun updateSuspStrokeFrPosition(newPosition: Int,){
        suspStrokeFR = newPosition
    }
    fun updateSuspStrokeRrPosition(newPosition: Int){
        suspStrokeRR = newPosition
    }

    /**
     * Each get method returns its stored slot as is, or null when none was set, including for the
     * parameters that getOrderMap leaves out.
     */
    fun getGearPosition():Int?{
        return gearPositionPosition
    }
    fun getInstantFuelPosition():Int?{
        return instantFuelConsumption
    }
    fun getOdometerPosition():Int?{
        return odometerPosition
    }
    fun getWaterTempPosition():Int?{
        return waterTempPosition
    }
    fun getBoostTempPosition():Int?{
        return boostTempPosition
    }
    fun getBatteryPosition():Int?{
        return batteryVoltagePosition
    }
    fun getTirePressureFrPosition():Int?{
        return tirePressureFRPosition
    }
    fun getTirePressureRrPosition():Int?{
        return tirePressureRRPosition
    }
    fun getEngineRpmPosition():Int?{
        return engineRPMPosition
    }
    fun getWheelSpeedPosition():Int?{
        return wheelSpeedPosition
    }
    fun getAccelerationPosition():Int?{
        return accelerationPosition
    }
    fun getLeanAnglePosition():Int?{
        return leanAnglePosition
    }
    fun getWheelieAnglePosition():Int?{
        return wheelieAnglePosition
    }
    fun getRollRatePosition():Int?{
        return rollRatePosition
    }
    fun getThrottlePosition():Int?{
        return throttlePosition
    }
    fun getBoostPressurePosition():Int?{
        return boostPressurePosition
    }
    fun getBreakPressurePosition():Int?{
        return breakPressurePosition
    }
    fun getSuspStrokeFrPosition():Int?{
        return suspStrokeFR
    }

    fun getSuspStrokeRrPosition():Int?{
        return suspStrokeRR
    }
}
