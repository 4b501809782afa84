/*
 * Callback receiving the finished instant fuel consumption LineDataSet from its use case.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessInstantFuelConsumptionUseCaseListener {
    fun onInstantFuelConsumptionProcessed(dataSet: LineDataSet)
}
