/*
 * Callback that receives the finished brake pressure data set from ProcessBreakPressureUseCase.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessBreakPressureUseCaseListener {
    fun onBreakPressureProcessed(dataSet: LineDataSet)
}
