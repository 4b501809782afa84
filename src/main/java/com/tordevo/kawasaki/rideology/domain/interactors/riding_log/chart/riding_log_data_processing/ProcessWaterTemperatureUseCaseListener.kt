/*
 * Callback that receives the finished water temperature LineDataSet once processing completes.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessWaterTemperatureUseCaseListener {
    fun onWaterTemperatureProcessed(dataSet: LineDataSet)
}
