package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing

import com.github.mikephil.charting.data.LineDataSet

/**
 * Simple Listener for the response of class [ProcessSuspensionStrokeRrUseCase]
 */
interface ProcessSuspensionStrokeRrUseCaseListener {
    /**
     * Called from run with the finished data set, which has circles and value labels turned off.
     */
    fun onSuspensionStrokeRrProcessed(dataSet: LineDataSet)
}
