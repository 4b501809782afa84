/*
 * Binds a row of logging-item switches to Boolean flags and relays user toggles outward. bind
 * copies the given flags into fields, then for each of ten switches sets the checked state from
 * its field and attaches a listener that reports changes to the LoggingItemsEditViewHolderListener
 * given at construction. The same instance also implements LoggingItemsBindViewHolderListener and
 * stores itself in the companion's static reference on every bind, so other code can flip a switch
 * on the most recently bound row through that reference. Such a flip also passes through the
 * attached listener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class LoggingItemsEditViewHolder(view: View, private val mListener: LoggingItemsEditViewHolderListener) : RecyclerView.ViewHolder(view), LoggingItemsBindViewHolderListener {

    /**
     * Switch views are looked up once when the holder is created and reused on every later bind of
     * a recycled row.
     */
    private val switchGear: SwitchCompat = view.findViewById(R.id.switchGear)
    private val switchMileage: SwitchCompat = view.findViewById(R.id.switchMileage)
    //todo: switchOdometerStroke
    //todo: batteryVoltage
    //todo: tirePressure
    private val switchWater: SwitchCompat = view.findViewById(R.id.switchWater)
    private val switchBoostTem: SwitchCompat = view.findViewById(R.id.switchBoostTem)

    private val switchEngineRpm: SwitchCompat = view.findViewById(R.id.switchEngineRpm)
    private val switchSpeed: SwitchCompat = view.findViewById(R.id.switchSpeed)
    //todo: leanAngle
    //todo: wheelieAngle
    // todo: Roll Rate Angle
    private val switchThrottlePosition: SwitchCompat = view.findViewById(R.id.switchThrottlePosition)
    private val switchBoostPressure: SwitchCompat = view.findViewById(R.id.switchBoostPressure)
    private val switchBreakPressure: SwitchCompat = view.findViewById(R.id.switchBreakPressure)
    // todo: Suspension stroke
    private val switchAcceleration: SwitchCompat = view.findViewById(R.id.switchAcceleration)


    /**
     * These hold the last flags passed to bind and are each false until the first bind; the bindX
     * helpers read them, so they must be set before those helpers run.
     */
    private var isSwitchGearEnable = false
    private var isSwitchMileageEnable = false
    private var isSwitchWaterEnable = false
    private var isSwitchBoostTeEnable = false
    private var isSwitchBatteryEnable = false
    private var isSwitchTirePressureEnable = false
    private var isSwitchEngineRpmEnable = false
    private var isSwitchSpeedEnable = false
    private var isSwitchLeanAngleEnable = false
    private var isSwitchWheelieAngleEnable = false
    private var isSwitchRollRateEnable = false
    private var isSwitchThrottlePositionEnable = false
    private var isSwitchBoostPressureEnable = false
    private var isSwitchBreakPressureEnable = false
    private var isSwitchSuspensionStrokeEnable = false
    private var isSwitchAccelerationEnable = false

    companion object{
        /**
         * Shared by every instance, so it points to whichever holder ran bind last and is null
         * until the first bind.
         */
        var mLoggingItemsBindViewHolderListener : LoggingItemsBindViewHolderListener? = null
    }

    /**
     * All seventeen flags are positional Booleans of one type, so swapping two arguments still
     * compiles; callers must keep exactly this order.
     */
    fun bind(
        isSwitchGearEnable: Boolean,
        isSwitchMileageEnable: Boolean,
        isSwitchOdometerEnable: Boolean,
        isSwitchWaterEnable: Boolean,
        isSwitchBoostTeEnable: Boolean,
        isSwitchBatteryEnable: Boolean,
        isSwitchTirePressureEnable: Boolean,
        isSwitchEngineRpmEnable: Boolean,
        isSwitchSpeedEnable: Boolean,
        isSwitchLeanAngleEnable: Boolean,
        isSwitchWheelieAngleEnable: Boolean,
        isSwitchRollRateEnable: Boolean,
        isSwitchThrottlePositionEnable: Boolean,
        isSwitchBoostPressureEnable: Boolean,
        isSwitchBreakPressureEnable: Boolean,
        isSwitchSuspensionStrokeEnable: Boolean,
        isSwitchAccelerationEnable: Boolean,
    ) {
        // Registered before the flags are applied, so from here on calls through the static
        // reference reach this row rather than the one bound before.
        mLoggingItemsBindViewHolderListener = this
        this.isSwitchGearEnable = isSwitchGearEnable
        this.isSwitchMileageEnable = isSwitchMileageEnable
        this.isSwitchWaterEnable = isSwitchWaterEnable
        this.isSwitchBoostTeEnable = isSwitchBoostTeEnable
        this.isSwitchBatteryEnable = isSwitchBatteryEnable
        this.isSwitchTirePressureEnable = isSwitchTirePressureEnable
        this.isSwitchEngineRpmEnable = isSwitchEngineRpmEnable
        this.isSwitchSpeedEnable = isSwitchSpeedEnable
        this.isSwitchLeanAngleEnable = isSwitchLeanAngleEnable
        this.isSwitchWheelieAngleEnable = isSwitchWheelieAngleEnable
        this.isSwitchRollRateEnable = isSwitchRollRateEnable
        this.isSwitchThrottlePositionEnable = isSwitchThrottlePositionEnable
        this.isSwitchBoostPressureEnable = isSwitchBoostPressureEnable
        this.isSwitchBreakPressureEnable = isSwitchBreakPressureEnable
        this.isSwitchSuspensionStrokeEnable = isSwitchSuspensionStrokeEnable
        this.isSwitchAccelerationEnable = isSwitchAccelerationEnable

        // Each helper sets its switch from the matching field and then replaces that switch's
        // listener; the order of these calls does not matter because the helpers touch separate
        // switches.
        bindGear()
        bindMileage()
        bindWaterTemp()
        bindBoostTemp()
        bindEngineRpm()
        bindSpeed()
        bindThrottlePosition()
        bindBoostPressure()
        bindBreakPressure()
        bindAcceleration()
    }

    /**
     * Sets the state without detaching the listener. A call that changes the state, for example
     * from false to true, also reaches mListener.onSwitchGearChanged(true), while a call with the
     * current value fires nothing.
     */
    override fun onBindGear(isCheck: Boolean) {
        switchGear.isChecked = isCheck
    }

    override fun onBindMileage(isCheck: Boolean) {
        switchMileage.isChecked = isCheck
    }

    override fun onBindOdometer(isCheck: Boolean) {
        // no odometer switch in this view
    }

    override fun onBindWaterTemp(isCheck: Boolean) {
        switchWater.isChecked = isCheck
    }

    override fun onBindBoostTemp(isCheck: Boolean) {
        switchBoostTem.isChecked = isCheck
    }

    override fun onBindEngineRpm(isCheck: Boolean) {
        switchEngineRpm.isChecked = isCheck
    }

    override fun onBindSpeed(isCheck: Boolean) {
        switchSpeed.isChecked = isCheck
    }

    override fun onBindThrottlePosition(isCheck: Boolean) {
        switchThrottlePosition.isChecked = isCheck
    }

    override fun onBindBoostPressure(isCheck: Boolean) {
        switchBoostPressure.isChecked = isCheck
    }

    override fun onBindBreakPressure(isCheck: Boolean) {
        switchBreakPressure.isChecked = isCheck
    }

    /**
     * Changes only the view, not isSwitchAccelerationEnable; the next bind sets the switch again
     * from whatever flag the caller passes.
     */
    override fun onBindAcceleration(isCheck: Boolean) {
        switchAcceleration.isChecked = isCheck
    }

    /**
     * isChecked is set before the new listener is attached, so on a recycled row the listener left
     * from the previous bind still fires if the value changes. Because mListener is fixed per
     * holder, that change still reaches onSwitchGearChanged.
     */
    private fun bindGear(){
        switchGear.isChecked = isSwitchGearEnable
        switchGear.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchGearChanged(isChecked)
        }
    }

    private fun bindMileage(){
        switchMileage.isChecked = isSwitchMileageEnable
        switchMileage.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchMileageChanged(isChecked)
        }
    }

    private fun bindWaterTemp(){
        switchWater.isChecked = isSwitchWaterEnable
        switchWater.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchWaterTempChanged(isChecked)
        }
    }

    private fun bindBoostTemp(){
        switchBoostTem.isChecked = isSwitchBoostTeEnable
        switchBoostTem.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchBoostTempChanged(isChecked)
        }
    }

    private fun bindEngineRpm(){
        switchEngineRpm.isChecked = isSwitchEngineRpmEnable
        switchEngineRpm.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchEngineRpmChanged(isChecked)
        }
    }

    private fun bindSpeed(){
        switchSpeed.isChecked = isSwitchSpeedEnable
        switchSpeed.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchSpeedChanged(isChecked)
        }
    }

    /**
     * Same pattern as bindGear: set the state first, then attach a listener that forwards every
     * user toggle of this switch to mListener.
     */
    private fun bindThrottlePosition(){
        switchThrottlePosition.isChecked = isSwitchThrottlePositionEnable
        switchThrottlePosition.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchThrottlePositionChanged(isChecked)
        }
    }

    private fun bindBoostPressure(){
        switchBoostPressure.isChecked = isSwitchBoostPressureEnable
        switchBoostPressure.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchBoostPressureChanged(isChecked)
        }
    }

    private fun bindBreakPressure(){
        switchBreakPressure.isChecked = isSwitchBreakPressureEnable
        switchBreakPressure.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchBreakPressureChanged(isChecked)
        }
    }

    /**
     * This is the last helper that bind calls; each user toggle of the acceleration switch reaches
     * mListener.onSwitchAccelerationChanged with the new state.
     */
    private fun bindAcceleration(){
        switchAcceleration.isChecked = isSwitchAccelerationEnable
        switchAcceleration.setOnCheckedChangeListener { _, isChecked ->
            mListener.onSwitchAccelerationChanged(isChecked)
        }
    }


}
