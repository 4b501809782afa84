package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

/**
 * Callback that receives the finished rear tire pressure LineDataSet once processing completes.
 */
interface ProcessTirePressureRrUseCaseListener {
    fun onTirePressureRrProcessed(dataSet: LineDataSet)
}
