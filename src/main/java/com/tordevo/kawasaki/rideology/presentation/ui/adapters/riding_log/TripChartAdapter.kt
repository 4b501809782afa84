/*
 * Shows a RecyclerView of trip chart option cards, one per chosen option code, each with a title,
 * the latest reading in the user's units, a color line and a progress spinner. mActiveLine maps
 * adapter position to option code: the *Active methods append codes, swapItems reorders them, and
 * getItemCount reads its size. The reading setters store values and request a rebind for options
 * whose state is on, and onBindViewHolder builds each card from those fields, the two state maps
 * and the vehicle model. mEnableMap gates clicks and spinners, mStateMap holds the on/off toggles
 * reported to the listener, and setVehicleModel takes effect only at the next bind.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository

/**
 * Takes the listener that receives every on/off change of a card, both from user taps and from
 * grayed-out cards during binding, and every reorder request from updateFeaturesOrder.
 */
class TripChartAdapter(
    private val mListener: TripChartAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the alpha and animation constants, unit factors, the color lookup and the holder
     * class, none of which depend on adapter state.
     */
    companion object {
        //region CONSTANTS
        private const val TAG = "TripChartAdapter"

        /**
         * An inactive card keeps its title and color line at 30% opacity so it can still be read
         * and tapped, while its value and unit drop to 0% and vanish.
         */
        private const val CONTAINER_ACTIVE_ALPHA = 1.0f
        private const val CONTAINER_UNACTIVE_ALPHA = 0.3f
        private const val DATA_ACTIVE_ALPHA = 1.0f
        private const val DATA_UNACTIVE_ALPHA = 0.0f
        /**
         * Length in milliseconds of the fade run by setState when the user taps a card.
         */
        private const val ANIM_DURATION = 200L

        //region Unit RECALCULATION
        private const val MILES_PER_KM = 0.621371f
        private const val MPG_US_PER_KML = 2.3521f
        private const val MPG_UK_PER_KML = 2.8248f
        private const val L100KM_PER_KML = 100.0f
        //endregion
        //endregion

        @ColorInt
        fun getColorForOption(option: Int): Int {
            // Resolves the color through the application context, so no view is needed. The twelve
            // listed codes match the keys put into both state maps in init, and any other code,
            // such as 6 or 7, gets plain red.
            return when (option) {
                0 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartGearPosition)
                1 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartInstantFuelConsumption)
                2 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartOdometer)
                3 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartWaterTemp)
                4 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartBoostTemp)
                5 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartBatteryVoltage)
                8 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartEngineRPM)
                9 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartWheelSpeed)
                10 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartAcceleration)
                14 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartThrottlePos)
                15 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartBoostPressure)
                16 -> ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorChartBreakPressure)
                else -> Color.RED
            }

        }

        /**
         * Looks up its child views once when the holder is built. The properties are non-null, so
         * the layout inflated in onCreateViewHolder must contain every one of these ids or
         * building the holder throws.
         */
        class OptionCardHolder(view: View) : RecyclerView.ViewHolder(view) {
            val container: ConstraintLayout = view.findViewById(R.id.container)
            val lineColor: View = view.findViewById(R.id.lineColor)
            val title: TextView = view.findViewById(R.id.title)
            val value: TextView = view.findViewById(R.id.value)
            val unit: TextView = view.findViewById(R.id.unit)
            val progress: ProgressBar = view.findViewById(R.id.progress)

            private var isEnable = true

            /**
             * Clicks pass animated = true so a toggle fades over ANIM_DURATION. Binds pass false
             * so a recycled view jumps straight to the right alpha and shows no fade for a card
             * the user did not touch.
             */
            fun setState(enable: Boolean, animated: Boolean) {
                isEnable = enable

                if (animated) {
                    val cAlpha = if (enable) CONTAINER_ACTIVE_ALPHA else CONTAINER_UNACTIVE_ALPHA
                    val dAlpha = if (enable) DATA_ACTIVE_ALPHA else DATA_UNACTIVE_ALPHA

                    // Setting duration on the returned ViewPropertyAnimator is enough, as the
                    // animation starts on the next frame without an explicit start call.
                    title.animate().alpha(cAlpha).duration = ANIM_DURATION
                    lineColor.animate().alpha(cAlpha).duration = ANIM_DURATION
                    value.animate().alpha(dAlpha).duration = ANIM_DURATION
                    unit.animate().alpha(dAlpha).duration = ANIM_DURATION
                } else {
                    // Both branches set all four views, so a recycled holder keeps no alpha from
                    // the card it showed before.
                    if (enable) {
                        title.alpha = CONTAINER_ACTIVE_ALPHA
                        lineColor.alpha = CONTAINER_ACTIVE_ALPHA
                        value.alpha = DATA_ACTIVE_ALPHA
                        unit.alpha = DATA_ACTIVE_ALPHA
                    } else {
                        title.alpha = CONTAINER_UNACTIVE_ALPHA
                        lineColor.alpha = CONTAINER_UNACTIVE_ALPHA
                        value.alpha = DATA_UNACTIVE_ALPHA
                        unit.alpha = DATA_UNACTIVE_ALPHA
                    }
                }
            }

        }

    }

    /**
     * Latest readings, written only by the set* methods and read only in onBindViewHolder. Most
     * use -3 as a no-value marker that the card shows as dashes.
     */
    private var mGearPosition = 255         //From 0 to 6 or 255(neutral)
    private var mInstantFuelConsumption = 0.0f           //km/L
    private var mOdometer = 0               //km
    private var mWaterTemp = 0              //ºC
    private var mBoostTemp = 0              //ºC
    private var mBatteryVoltage = 0         //V
    private var mEngineRPM = 0              //rpm
    private var mWheelSpeed = 0             //km/h
    private var mAcceleration = 0.0f          //G
    private var mThrottlePosition = 0       //%
    private var mBoostPressure = 0          //%
    private var mBreakPressure = 0          //kPa

    /**
     * Option code to on/off toggle. onBindViewHolder and the setters read it with !!, so every
     * code that can be bound or set must have a key, which init supplies.
     */
    private var mStateMap = HashMap<Int, Boolean>()

    /**
     * Option code to whether the option has been enabled through setOptionEnable. While false the
     * card's spinner shows and taps are ignored. Once true the spinner hides and taps flip
     * mStateMap.
     */
    private var mEnableMap = HashMap<Int, Boolean>()

    /**
     * Starts with model ID 255 until setVehicleModel runs. It is read only at bind time.
     */
    private var mVehicleModel = VehicleModel(255)
    /**
     * Recomputed at the top of every bind from mVehicleModel, with 255 mapped to 0. It drives
     * grayOutCardForModel and the fuel card's no-value rules.
     */
    private var mVehicleModelId: Int = 255

    /**
     * Keys must stay the contiguous range 0 to size-1, because the *Active methods add at key size
     * and getItemCount returns size. If a key is missing, onBindViewHolder gets a null option,
     * matches no branch and leaves the recycled card as it was.
     */
    var mActiveLine = hashMapOf<Int, Int>()     // Position, Option

    init {
        // All options start switched off
        mStateMap[0] = false
        // These twelve keys are the same codes that getColorForOption and getOptionName list.
        mStateMap[1] = false
        mStateMap[2] = false
        mStateMap[3] = false
        mStateMap[4] = false
        mStateMap[5] = false
        mStateMap[8] = false
        mStateMap[9] = false
        mStateMap[10] = false
        mStateMap[14] = false
        mStateMap[15] = false
        mStateMap[16] = false

        // Every option starts without data, so each new card shows its spinner and ignores taps
        // until setOptionEnable is called for it.
        mEnableMap[0] = false
        mEnableMap[1] = false
        mEnableMap[2] = false
        mEnableMap[3] = false
        mEnableMap[4] = false
        mEnableMap[5] = false
        mEnableMap[8] = false
        mEnableMap[9] = false
        mEnableMap[10] = false
        mEnableMap[14] = false
        mEnableMap[15] = false
        mEnableMap[16] = false
    }

    /**
     * There is only one view type, so every card inflates the same layout. attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i(TAG, "onCreateViewHolder")

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.trip_chart_option_card_layout, parent, false)
        return OptionCardHolder(itemView)
    }

    override fun getItemCount(): Int = mActiveLine.size

    /**
     * Each branch sets the card's state without animation, its title, unit, value text, line and
     * spinner colors, spinner visibility and click handling. The click listener is replaced on
     * every bind and captures this holder and option code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i(TAG, "onBindViewHolder")

        // The cast holds because onCreateViewHolder creates only OptionCardHolder.
        val h = holder as OptionCardHolder
        val option = mActiveLine[position]
        // The settings snapshot may be null. Then every unit when falls to its default text, and
        // each ?.== 1 check is false, so no unit conversion runs.
        val generalSettings: GeneralSettingsInterface? = GeneralSettingsRepository.generalSettings.get()

        // For example, a model still at its initial ID 255 is treated as model 0, which grays out
        // no card and uses the 102.3 fuel marker.
        mVehicleModelId = if (mVehicleModel.modelID != 255) mVehicleModel.modelID else 0

        when (option) {

            0 -> {
                Log.i(TAG, "OPTION_GEAR_POSITION mGearPosition= $mGearPosition")

                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Gear"
                h.unit.text = ""

                // Gear codes 0 and 255 both show "N" and -3 shows dashes. A code not listed here
                // leaves the text from the previous bind in place.
                when (mGearPosition) {
                    -3 -> h.value.text = "---"
                    255 -> h.value.text = "N"
                    0 -> h.value.text = "N"
                    1 -> h.value.text = "1st"
                    2 -> h.value.text = "2nd"
                    3 -> h.value.text = "3rd"
                    4 -> h.value.text = "4th"
                    5 -> h.value.text = "5th"
                    6 -> h.value.text = "6th"
                    7 -> h.value.text = "Error"
                }

                h.lineColor.setBackgroundColor(getColorForOption(option))

                // SRC_IN with the option color tints the spinner to match the card's color line.
                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)
                // The spinner stays visible until the option is enabled, which marks that its data
                // has not yet arrived.
                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                // A tap does nothing until the option is enabled. It then flips the stored state,
                // fades the card and reports the new state. Because the flip is stored in
                // mStateMap, it decides whether setGearPosition rebinds this card later.
                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_GEAR_POSITION")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onGearPositionChangeState(mStateMap[option]!!)
                    }
                }
            }

            1 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Mileage"

                // Settings codes 1, 2 and 3 pick L/100km, MPG US and MPG UK, and any other value
                // or no settings at all gives km/L.
                when (generalSettings?.unitMilegeValue) {
                    2 -> h.unit.text = "MPG US"
                    3 -> h.unit.text = "MPG UK"
                    1 -> h.unit.text = "L/100km"
                    else -> h.unit.text = "km/L"         // 0 or none
                }

                // Reading that means no value for the current model
                val valueUnavailable = when(mVehicleModelId) {
                    // Float equality works here only because the reading arrives as exactly this
                    // constant. A reading of -3.0f also shows the placeholder noValueText.
                    0, 1, 2, 9 -> 102.3f
                    else -> 409.5f
                }

                // For example, model 2 with the reading 102.3 shows "--.-", model 0 shows "---.-",
                // and model 5 with the reading 409.5 shows "---".
                val noValueText = when(mVehicleModelId) {
                    0, 1 -> "---.-"
                    2 -> "--.-"
                    9 -> "---.-"
                    else -> "---"
                }

                // String.format uses the default locale, so a reading of 12.345 shows as "12.35"
                // or, in a comma locale, "12,35".
                if (mInstantFuelConsumption != valueUnavailable && mInstantFuelConsumption != -3.0f) {
                    h.value.text = String.format("%.2f", mInstantFuelConsumption)
                } else h.value.text = noValueText

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_INSTANT_FUEL_CONSP")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onInstantFuelConspChangeState(mStateMap[option]!!)
                    }
                }
            }

            2 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Odometer"
                h.unit.text = ""

                // Only settings values 0 and 1 set a label, so any other value or missing settings
                // leave the unit blank.
                when (generalSettings?.unitDistanceAndSpeedValue) {
                    0 -> h.unit.text = "km"
                    1 -> h.unit.text = "miles"
                }

                // The sentinel is checked before any conversion, so -3 never turns into a miles
                // value.
                if(mOdometer == -3)
                    h.value.text = "---"
                else{
                    // The raw value is written first and replaced only when the miles setting
                    // applies.
                    h.value.text = mOdometer.toString()

                    if (generalSettings?.unitDistanceAndSpeedValue == 1) {
                        // The distance in miles. For example, 100 km * 0.621371 = 62.1371, which
                        // shows as "62". The raw km value is shown only when the unit setting is
                        // not 1.
                        val milesValue = (mOdometer * MILES_PER_KM)
                        h.value.text = String.format("%.0f", milesValue)
                    }
                }


                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_ODOMETER")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onOdometerChangeState(mStateMap[option]!!)
                    }
                }
            }

            3 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Water Temp."
                h.unit.text = "ºC"

                // The label starts as ºC and switches to ºF only for setting value 1.
                when (generalSettings?.unitTemperatureValue) {
                    0 -> h.unit.text = "ºC"
                    1 -> h.unit.text = "ºF"
                }

                // The water temperature is the only reading that also treats 511 as no value, and
                // both markers skip the Fahrenheit conversion.
                if (mWaterTemp == 511 || mWaterTemp == -3) h.value.text = "---"
                else {
                    // For example, a reading of 21 first shows "21" and then, with setting 1, is
                    // replaced by the converted value.
                    h.value.text = mWaterTemp.toString()

                    if (generalSettings?.unitTemperatureValue == 1) {
                        // The result is rounded to the nearest whole degree. For example, 21 ºC
                        // gives 69.8, which shows as 70, and -7 ºC gives 19.4, which shows as 19.
                        val fahrenheitValue = Math.round((mWaterTemp * 9 / 5f) + 32)
                        h.value.text = fahrenheitValue.toString()
                    }
                }

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)
                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_WATER_TEMP")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onWaterTempChangeState(mStateMap[option]!!)
                    }
                }
            }

            4 -> {
                // When the current model lacks this option, the card is drawn as off without
                // changing mStateMap, so the stored toggle returns if the model changes.
                val gray = grayOutCardForModel(4)
                val state = if (gray) false else mStateMap[option]!!
                h.setState(state, animated = false)
                h.title.text = "Boost Temp."
                h.unit.text = "ºC"

                when (generalSettings?.unitTemperatureValue) {
                    0 -> h.unit.text = "ºC"
                    1 -> h.unit.text = "ºF"
                }

                // Only -3 counts as no value here, unlike the water temperature, which also treats
                // 511 as no value.
                if (mBoostTemp == -3) h.value.text = "---"
                else {
                    h.value.text = mBoostTemp.toString()

                    if (generalSettings?.unitTemperatureValue == 1) {
                        // This uses the same rounded conversion as the water
                        // temperature. 30 ºC gives 86.
                        val fahrenheitValue = Math.round((mBoostTemp * 9 / 5f) + 32)
                        h.value.text = fahrenheitValue.toString()
                    }
                }

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                // A grayed-out card never shows its spinner, even when the option has not been
                // enabled.
                if(gray)
                    h.progress.visibility = View.INVISIBLE
                else
                {
                    if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE
                }

                // On a grayed-out card, taps are blocked and the listener is told the option is
                // off on every bind of the card, including the full rebinds made by
                // setInstantFuelConsumption.
                if(gray) {
                    h.container.isClickable = false
                    mListener.onBoostTempChangeState(false)
                }else
                    h.container.setOnClickListener {
                        Log.i(TAG, "option= OPTION_BOOST_TEMP")
                        if (mEnableMap[option]!!) {
                            mStateMap[option] = !mStateMap[option]!!
                            h.setState(mStateMap[option]!!, animated = true)
                            mListener.onBoostTempChangeState(mStateMap[option]!!)
                        }
                    }
            }

            5 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Batt. Volt."
                h.unit.text = "V"
                // No sentinel is checked here, so any integer, including -3, is shown as given.
                h.value.text = mBatteryVoltage.toString()

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)
                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_BATTERY_VOLTAGE")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onBatteryVoltageChangeState(mStateMap[option]!!)
                    }
                }
            }

            8 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Engine RPM"
                h.unit.text = "rpm"

                // The rpm value is shown as an integer with no unit conversion, and -3 is the only
                // no-value marker.
                if (mEngineRPM == -3) h.value.text = "---"
                else h.value.text = mEngineRPM.toString()

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)
                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_ENGINE_RPM")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onEngineRpmChangeState(mStateMap[option]!!)
                    }
                }
            }

            9 -> {
                h.setState(mStateMap[option]!!, animated = false)
                h.title.text = "Speed"
                h.unit.text = "km/h"

                // Only settings values 0 and 1 set a label. Otherwise the km/h label set just
                // above stays.
                when (generalSettings?.unitDistanceAndSpeedValue) {
                    0 -> h.unit.text = "km/h"
                    1 -> h.unit.text = "mph"
                }

                if (mWheelSpeed == -3) h.value.text = "---"
                else h.value.text = mWheelSpeed.toString()

                // For example, 100 km/h with setting 1 gives 100 * 0.621371 = 62.1371, shown as
                // "62". The -3 check keeps the dashes from being replaced.
                if (generalSettings?.unitDistanceAndSpeedValue == 1)
                    if(mWheelSpeed != -3)
                        h.value.text = String.format("%.0f", mWheelSpeed * MILES_PER_KM)

                h.lineColor.setBackgroundColor(getColorForOption(option))

                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)
                if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_WHEEL_SPEED")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onWheelSpeedChangeState(mStateMap[option]!!)
                    }
                }
            }

            10 -> {
                // The acceleration card is grayed out for models 3 and 4, following
                // grayOutCardForModel.
                val gray = grayOutCardForModel(10)
                val state = if (gray) false else mStateMap[option]!!
                h.setState(state, animated = false)
                h.title.text = "Acceleration"
                h.unit.text = "G"

                // Acceleration uses -5.0 as its no-value marker instead of -3. Any other value
                // gets two decimals, so 0.456 shows as "0.46".
                if (mAcceleration == -5.0f) h.value.text = "---"
                else h.value.text = String.format("%.2f", mAcceleration)

                h.lineColor.setBackgroundColor(getColorForOption(option))
                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if(gray)
                    h.progress.visibility = View.INVISIBLE
                else
                {
                    if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE
                }

                // The else covers the setOnClickListener call below, across the blank line, so
                // only cards that are not grayed out get a listener.
                if(gray) {
                    h.container.isClickable = false
                    mListener.onAcceletaruibChangeState(false)
                }else

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_ACCELERATION")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onAcceletaruibChangeState(mStateMap[option]!!)
                    }
                }
            }

            14 -> {
                // The throttle card is grayed out for models 3 and 4.
                val gray = grayOutCardForModel(14)
                val state = if (gray) false else mStateMap[option]!!
                h.setState(state, animated = false)
                h.title.text = "Throttle Pos."
                h.unit.text = "%"

                // The throttle position is shown as a whole percent, and -3 shows dashes.
                if (mThrottlePosition == -3) h.value.text = "---"
                else h.value.text = mThrottlePosition.toString()

                h.lineColor.setBackgroundColor(getColorForOption(option))
                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if(gray)
                    h.progress.visibility = View.INVISIBLE
                else
                {
                    if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE
                }

                if(gray){
                    h.container.isClickable = false
                    mListener.onThrottlePosChangeState(false)
                }else

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_THROTTLE_POS")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onThrottlePosChangeState(mStateMap[option]!!)
                    }
                }
            }

            15 -> {
                // The boost pressure card is grayed out for models 1, 3, 4, 6, 7 and 9, the same
                // set as the boost temperature.
                val gray = grayOutCardForModel(15)
                val state = if (gray) false else mStateMap[option]!!
                h.setState(state, animated = false)
                h.title.text = "Boost Press."
                h.unit.text = "%"

                // The boost pressure is shown as a whole percent, and -3 shows dashes.
                if (mBoostPressure == -3) h.value.text = "---"
                else h.value.text = mBoostPressure.toString()

                h.lineColor.setBackgroundColor(getColorForOption(option))
                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if(gray)
                    h.progress.visibility = View.INVISIBLE
                else
                {
                    if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE
                }

                if(gray){
                    h.container.isClickable = false
                    mListener.onBoostPressureChangeState(false)
                }else

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_BOOST_PRESSURE")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onBoostPressureChangeState(mStateMap[option]!!)
                    }
                }
            }

            16 -> {
                val gray = grayOutCardForModel(10)
                val state = if (gray) false else mStateMap[option]!!
                h.setState(state, animated = false)
                h.title.text = "Brake Press."
                h.unit.text = "kPa"

                // The brake pressure is shown in kPa with no conversion, and -3 shows dashes.
                if (mBreakPressure == -3) h.value.text = "---"
                else h.value.text = mBreakPressure.toString()

                h.lineColor.setBackgroundColor(getColorForOption(option))
                h.progress.indeterminateDrawable.setColorFilter(getColorForOption(option), PorterDuff.Mode.SRC_IN)

                if(gray)
                    h.progress.visibility = View.INVISIBLE
                else
                {
                    if (mEnableMap[option]!!) h.progress.visibility = View.INVISIBLE else h.progress.visibility = View.VISIBLE
                }

                if(gray) {
                    h.container.isClickable = false
                    mListener.onBreakPressureChangeState(false)
                }else

                h.container.setOnClickListener {
                    Log.i(TAG, "option= OPTION_BREAK_PRESSURE")
                    if (mEnableMap[option]!!) {
                        mStateMap[option] = !mStateMap[option]!!
                        h.setState(mStateMap[option]!!, animated = true)
                        mListener.onBreakPressureChangeState(mStateMap[option]!!)
                    }
                }
            }
        }
    }

    // True when the option is not available for the current vehicle model
    private fun grayOutCardForModel(option: Int): Boolean {
        // mVehicleModelId is refreshed at the start of each bind, so this reflects the model at
        // bind time. For example, model 3 grays out options 4, 10, 14, 15 and 16, model 6 only 4
        // and 15, and model 0 none. Any code not listed returns false.
        val currentModel = mVehicleModelId
        Log.i(TAG, "grayOutCardForModel: option = $option currentModel = $currentModel currentModelID= $mVehicleModelId")

        when (option) {
            14 -> {
                if ((currentModel == 3) || (currentModel == 4)) return true
            }
            10 -> {
                if ((currentModel == 3) || (currentModel == 4)) return true
            }
            15 -> {
                if ((currentModel == 1) || (currentModel == 3) || (currentModel == 4 ||
                    (currentModel == 6 || currentModel == 7 || currentModel == 9))) return true
            }
            16 -> {
                if ((currentModel == 3) || (currentModel == 4)) return true
            }
            4 -> {
                if ((currentModel == 1) || (currentModel == 3) || (currentModel == 4 ||
                    (currentModel == 6 || currentModel == 7 || currentModel == 9))) return true
            }

        }
        return false
    }


    /**
     * Scans the map for the first position that holds the code, and returns null when no card
     * exists for it. The cost grows with the number of cards.
     */
    private fun getPositionFor(option: Int): Int? {
        mActiveLine.forEach { (k, v) -> if (v == option) return k }
        return null
    }

    /**
     * Enables the option and switches it on in one step, so its card rebinds with the spinner
     * hidden and full opacity, even if the user had switched it off before. An option with no card
     * only logs an error and leaves both maps unchanged.
     */
    fun setOptionEnable(option: Int) {
        val position = getPositionFor(option)
        if (position != null) {
            if (mEnableMap.containsKey(option)) {
                mEnableMap[option] = true
                if (mStateMap.containsKey(option)) {
                    mStateMap[option] = true
                    // Passing no payload asks for a full rebind of that card through
                    // onBindViewHolder.
                    notifyItemChanged(position, null)
                }
                else Log.e(TAG, "setOptionEnable: Error State Map not contains = $")
            }
        }
        else Log.e(TAG, "setOptionEnable: option $option not found")
    }

    /**
     * The value is always stored, but a rebind is requested only while the option is on. An off
     * card keeps its old text until some other rebind.
     */
    fun setGearPosition(gearPosition: Int) {
        Log.i(TAG, "setGearPosition: $gearPosition")
        mGearPosition = gearPosition
        if (mStateMap[0]!!) {
            val position = getPositionFor(0)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setInstantFuelConsumption(instantFuelConsumption: Float) {
        Log.i(TAG, "setInstantFuelConsumption: $instantFuelConsumption")
        mInstantFuelConsumption = instantFuelConsumption
        if (mStateMap[1]!!) {
            val position = getPositionFor(1)
            // Unlike the other setters, this rebinds every card, not only the fuel card. Each
            // grayed-out card therefore reports off to the listener again on every fuel reading.
            if (position != null) notifyDataSetChanged()
        }
    }

    fun setOdometer(odometer: Int) {
        Log.i(TAG, "setOdometer: $odometer")
        mOdometer = odometer
        if (mStateMap[2]!!) {
            val position = getPositionFor(2)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setWaterTemp(waterTemp: Int) {
        Log.i(TAG, "setWaterTemp: $waterTemp")
        mWaterTemp = waterTemp
        if (mStateMap[3]!!) {
            val position = getPositionFor(3)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setBoostTemp(boostTemp: Int) {
        Log.i(TAG, "setBoostTemp: $boostTemp")
        mBoostTemp = boostTemp
        if (mStateMap[4]!!) {
            val position = getPositionFor(4)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setBatteryVoltage(batteryVoltage: Int) {
        Log.i(TAG, "setBatteryVoltage: $batteryVoltage")
        mBatteryVoltage = batteryVoltage
        if (mStateMap[5]!!) {
            val position = getPositionFor(5)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setEngineRpm(engineRpm: Int) {
        Log.i(TAG, "setEngineRpm: $engineRpm")
        mEngineRPM = engineRpm
        if (mStateMap[8]!!) {
            val position = getPositionFor(8)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setWheelSpeed(wheelSpeed: Int) {
        Log.i(TAG, "setWheelSpeed: $wheelSpeed")
        mWheelSpeed = wheelSpeed
        if (mStateMap[9]!!) {
            val position = getPositionFor(9)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setAcceleration(acceleration: Float) {
        Log.i(TAG, "setAcceleration: $acceleration")
        mAcceleration = acceleration
        if (mStateMap[10]!!) {
            val position = getPositionFor(10)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setThrottlePosition(throttlePosition: Int) {
        Log.i(TAG, "setThrottlePosition: $throttlePosition")
        mThrottlePosition = throttlePosition
        if (mStateMap[14]!!) {
            val position = getPositionFor(14)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setBoostPressure(boostPressure: Int) {
        Log.i(TAG, "setBoostPressure: $boostPressure")
        mBoostPressure = boostPressure
        if (mStateMap[15]!!) {
            val position = getPositionFor(15)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    fun setBreakPressure(breakPressure: Int) {
        Log.i(TAG, "setBreakPressure: $breakPressure")
        mBreakPressure = breakPressure
        if (mStateMap[16]!!) {
            val position = getPositionFor(16)
            if (position != null) notifyItemChanged(position, null)
        }
    }

    /**
     * Only stores the model. Nothing rebinds here, so cards show the new model's graying and
     * markers only after their next bind.
     */
    fun setVehicleModel(model:VehicleModel) {
        Log.i(TAG, "setVehicleModel: ${model.modelID}")
        mVehicleModel = model
    }

    /**
     * Moves one code by swapping neighbours step by step, so the codes between shift by one. For
     * example, {0:A,1:B,2:C} moved from 0 to 2 becomes {B,A,C} and then {B,C,A}, and moved from 2
     * to 0 becomes {A,C,B} and then {C,A,B}. Equal positions change nothing. The !! throws if a
     * key in the range is missing.
     */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        when {
            fromPosition < toPosition ->
                for (i in fromPosition until toPosition) {
                    val t = mActiveLine[i]
                    mActiveLine[i] = mActiveLine[i + 1]!!
                    mActiveLine[i + 1] = t!!
                }
            fromPosition >= toPosition + 1 -> {
                for (i in fromPosition downTo (toPosition + 1)) {
                    val t = mActiveLine[i]
                    mActiveLine[i] = mActiveLine[i - 1]!!
                    mActiveLine[i - 1] = t!!
                }
            }
        }
        Log.i(TAG, "swapItems: items= ${mActiveLine.toSortedMap().toString()}")
        // This single move notification matches the map change, as the codes in between have each
        // shifted by one position.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Only logs and forwards the two positions to the listener. The map itself is reordered by
     * swapItems.
     */
    fun updateFeaturesOrder(from: Int, to: Int) {
        Log.i(TAG, "updateFeaturesOrder: fromPosition= $[${getOptionName(from)}], toPosition= [${getOptionName(to)}]")
        mListener.onUpdateOptionPosition(from, to)
    }

    /**
     * Appends the card at key size, so with three cards it goes to key 3 and becomes the last
     * item. Passing false, or asking for a card that already exists, does nothing, and no card is
     * ever removed here.
     */
    fun setGearPositionActive(active: Boolean) {
        Log.i(TAG, "setGearPositionActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 0)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 0
            notifyItemInserted(size)
        }
    }

    fun setInstantFuelConsumptionActive(active: Boolean) {
        Log.i(TAG, "setInstantFuelConsumptionActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 1)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 1
            notifyItemInserted(size)
        }
    }

    fun setOdometerActive(active: Boolean) {
        Log.i(TAG, "setOdometerActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 2)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 2
            notifyItemInserted(size)
        }
    }

    fun setWaterTempActive(active: Boolean) {
        Log.i(TAG, "setWaterTempActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 3)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 3
            notifyItemInserted(size)
        }
    }

    fun setBoostTempActive(active: Boolean) {
        Log.i(TAG, "setBoostTempActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 4)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 4
            notifyItemInserted(size)
        }
    }

    fun setBatteryVoltageActive(active: Boolean) {
        Log.i(TAG, "setBatteryVoltageActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 5)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 5
            notifyItemInserted(size)
        }
    }

    fun setEngineRpmActive(active: Boolean) {
        Log.i(TAG, "setEngineRpmActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 8)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 8
            notifyItemInserted(size)
        }
    }

    fun setWheelSpeedActive(active: Boolean) {
        Log.i(TAG, "setWheelSpeedActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 9)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 9
            notifyItemInserted(size)
        }
    }

    fun setAccelerationActive(active: Boolean) {
        Log.i(TAG, "setAccelerationActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 10)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 10
            notifyItemInserted(size)
        }
    }

    fun setThrottlePositionActive(active: Boolean) {
        Log.i(TAG, "setThrottlePositionActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 14)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 14
            notifyItemInserted(size)
        }
    }

    fun setBoostPressureActive(active: Boolean) {
        Log.i(TAG, "setBoostPressureActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 15)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 15
            notifyItemInserted(size)
        }
    }

    fun setBreakPressureActive(active: Boolean) {
        Log.i(TAG, "setBreakPressureActive: active= $active")
        val isCardAdded = isCardAdded(mActiveLine, 16)
        if (active && !isCardAdded) {
            val size = mActiveLine.count()
            mActiveLine[size] = 16
            notifyItemInserted(size)
        }
    }

    /**
     * The parameter has the same name as the field and hides it. Callers pass the field itself,
     * and an empty map returns false.
     */
    private fun isCardAdded(mActiveLine: HashMap<Int, Int>, cardValue: Int): Boolean {
        if (mActiveLine.size > 0) {
            mActiveLine.forEach { (_, v) ->
                if (v == cardValue) return true
            }
        }
        return false
    }

    /**
     * Turns option codes into readable names for log messages only, with "UNKNOWN" for any other
     * number.
     */
    private fun getOptionName(option: Int): String {
        return when (option) {
            0 -> "GEAR_POSITION"
            1 -> "GAS_MILEAGE"
            2 -> "ODOMETER"
            3 -> "WATER_TEMP"
            4 -> "BOOST_TEMP"
            5 -> "BATTERY_VOLTAGE"
            8 -> "ENGINE_RPM"
            9 -> "WHEEL_SPEED"
            10 -> "ACCELERATION"
            14 -> "THROTTLE_POS"
            15 -> "BOOST_PRESSURE"
            16 -> "BREAK_PRESSURE"
            else -> "UNKNOWN"
        }
    }

}
