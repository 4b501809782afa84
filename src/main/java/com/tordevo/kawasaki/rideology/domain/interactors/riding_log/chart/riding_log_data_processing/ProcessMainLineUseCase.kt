/*
 * Builds a stepped LineDataSet with one entry per record. Every entry sits at x 0 and y 0 and
 * carries the record's gearPositionValue as data. The set is then handed to the LineChartListener
 * through addMAinLineToChart, with no scaling or time mapping applied.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.LineChartListener
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections

class ProcessMainLineUseCase(
    private val mList: ArrayList<RidingLogHrInterface>,
    private val mListener: LineChartListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {


    companion object {
        private const val TAG = "ProcessMainLine_UC"
    }

    override fun className(): String = TAG

    override fun run() {

        val entries = ArrayList<Entry>()
        for (ridingLogHrInterface in mList) {

            // This value goes only into the Entry data and the log, so it does not affect the
            // plotted position.
            val mileage = ridingLogHrInterface.gearPositionValue
            val mapY = 0.0f
            val entry = Entry(0F, mapY, mileage)
            Log.i(TAG, "mileage= $mileage, mapY= $mapY ")
            entries.add(entry)
        }
        // All entries share x 0, and because Collections.sort is stable, the sort keeps their list
        // order.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawValues(false);
        dataSet.mode = LineDataSet.Mode.STEPPED
        Log.i(TAG, "ProcessMainLineUseCase dataSet= $dataSet")
        mListener.addMAinLineToChart(dataSet)
    }

}
