/*
 * Callback that receives a finished LineDataSet of odometer chart data.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessOdometerUseCaseListener {
    fun onOdometerProcessed(dataSet: LineDataSet)
}
