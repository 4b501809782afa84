/*
 * Builds a smoothed chart line of instantaneous fuel consumption over time, in the mileage unit
 * read from general settings. run picks an error sentinel from vehicleModelID and loads the unit.
 * It then derives scale bounds before mapping each record, so mUnits must be set before
 * getMaxAndMin and convertValueByUnit run. Paused records and the gap after them become markers at
 * y -3, as in the gear chart. The sorted entries go to the listener as a LineDataSet.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections
import java.util.Date

class ProcessInstantFuelConsumptionUseCase(
    private val maxY: Float,
    private val minY: Float,
    private val vehicleModelID: Int,
    private val mStartDate: Date,
    private val mList: ArrayList<RidingLogInterface>,
    private val mListener: ProcessInstantFuelConsumptionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private var maxValue = 99.9f
    private var minValue = 0f
    private var mUnits = 0
    companion object {
        private const val L100KM_PER_KML = 100F
        private const val MPG_UK_PER_KML = 2.8248f
        private const val MPG_US_PER_KML = 2.3521f
        private const val TAG = "ProcessInstFuelConsUC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = TAG

    override fun run() {

        Log.i(TAG, "run")
        // Readings exactly equal to this sentinel skip unit conversion and are plotted at the
        // bottom margin.
        val errorValue: Float = when (vehicleModelID) {
            0, 1, 2, 9 -> {
                102.3f
            }
            else -> 409.5f
        }

       val gsInterface = GeneralSettingsRepository.getGeneralSettings().get()

        // Without settings, mUnits stays 0 and values are plotted unconverted.
        if (gsInterface != null) {
            Log.i(TAG, "get unit from general settings currentUnitValue= ${gsInterface.unitMilegeValue}")
            mUnits = gsInterface.unitMilegeValue
        }
        val maxMinValue = getMaxAndMin(errorValue)
        maxValue = maxMinValue.first
        minValue = maxMinValue.second
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        var previousX = 0F
        val entries = ArrayList<Entry>()
        for (i in mList.indices) {
            val ridingLogInterface = mList[i]
            val mapX = (ridingLogInterface.arrivingTimeValue - mStartDate.time).toFloat()
            // Sentinel values stay raw so mapYValue can still recognise them after conversion. The
            // Entry data holds this raw or converted value.
            val value = if (ridingLogInterface.instantFuelConsumptionValue == errorValue) ridingLogInterface.instantFuelConsumptionValue else convertValueByUnit(ridingLogInterface.instantFuelConsumptionValue)
            var mapY = mapYValue(value, errorValue)
            if (ridingLogInterface.getIsPaused()) {
                previousX = mapX
                mapY = -3f
            }
            val entry = Entry(mapX, mapY, value)
            entries.add(entry)

            // fill the paused interval with markers every 10 s
            if (previousX < mapX && previousX != 0f) {
                // This is the same 10 s fill as the gear chart. Each marker carries the value of
                // the record that ends the pause.
                val millis = 1000f
                val endSeconds = mapX / millis
                var seconds = previousX / millis
                while (seconds < endSeconds) {
                    entries.add(Entry(seconds * millis, -3f, value))
                    seconds += 10f
                }
                previousX = 0f
            }
        }

        Log.d(TAG, "Entries: ${entries.size}")
        // Sorting restores ascending x, since fill markers were appended out of order.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        mListener.onInstantFuelConsumptionProcessed(dataSet)

    }

    /**
     * Scales from zero with a 10-unit margin. With maxValue 20, minY 0 and maxY 100, a value of 10
     * gives 10*80/20+10 = 50. A sentinel maps like 0, to minY+10. A maxValue of 0 yields NaN or
     * infinity, which falls back to 10.
     */
    private fun mapYValue(value: Float, errorValue : Float): Float {
        var valueToUse = if(value == errorValue) 0F else value //errorValue Checking
        var mappedValue = (valueToUse * (maxY - minY - 20f)) / maxValue + (minY + 10f)
        return if (!mappedValue.isNaN() && !mappedValue.isInfinite()) {
            mappedValue
        } else
            10f
    }

    private fun getMaxAndMin(errorValue : Float): Pair<Float, Float> {
        // The maximum ignores sentinel readings, while the minimum below is taken over the whole
        // list, sentinels included.
        var tmpList : List<RidingLogInterface> = mList.filter { it.instantFuelConsumptionValue != errorValue }

        var maxValue = 0f
        tmpList.maxByOrNull { it.instantFuelConsumptionValue }?.let {
            maxValue = it.instantFuelConsumptionValue
        }

        var minValue = 0f
        mList.minByOrNull { it.instantFuelConsumptionValue }?.let {
            minValue = it.instantFuelConsumptionValue
        }
        // For modes 0, 2 and 3, conversion keeps order, so converting the raw extremes gives the
        // converted extremes.
        maxValue = convertValueByUnit(maxValue)
        minValue = convertValueByUnit(minValue)

        // Converting with 100 / x reverses the order and keeps zero at zero, so the largest
        // converted value is taken directly. For example, 20 and 5 km/L become 5 and 20 L/100km.
        if(mUnits == 1){
            return Pair(tmpList.maxOfOrNull { convertValueByUnit(it.instantFuelConsumptionValue) } ?: 0f, minOf(minValue, maxValue))
        }
        Log.i(TAG, "max= $maxValue, min= $minValue")
        return Pair(maxValue, minValue)
    }

    /**
     * Mode 0, and any mode not listed, returns the value unchanged. Modes 2 and 3 multiply by a
     * fixed factor.
     */
    private fun convertValueByUnit(value: Float): Float {
        var mappedValue = value

        when (mUnits) {
            0 -> {

            }
            1 -> {
                // km/L to L/100km
                if(mappedValue >0){
                    mappedValue = (L100KM_PER_KML / value)
                }else{
                    mappedValue = 0f
                }
            }
            2 -> {
                mappedValue *= MPG_US_PER_KML
            }
            3 -> {
                mappedValue *= MPG_UK_PER_KML
            }
        }

        return mappedValue

    }

}
