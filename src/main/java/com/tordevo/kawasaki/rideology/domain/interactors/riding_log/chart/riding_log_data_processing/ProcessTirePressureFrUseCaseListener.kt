/*
 * Callback that receives the finished front tire pressure LineDataSet once processing completes.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessTirePressureFrUseCaseListener {
    fun onTirePressureFrProcessed(dataSet: LineDataSet)
}
