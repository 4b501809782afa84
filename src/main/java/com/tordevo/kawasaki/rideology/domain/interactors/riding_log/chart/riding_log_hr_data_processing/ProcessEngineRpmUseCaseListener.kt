/*
 * Callback receiving the engine rpm line data set built by ProcessEngineRpmUseCase.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessEngineRpmUseCaseListener {
    fun onEngineRpmProcessed(dataSet: LineDataSet)
}
