/*
 * Callback through which the gear use case delivers its finished LineDataSet.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessGearPositionUseCaseListener {
    fun onGearPositionProcessed(dataSet: LineDataSet)
}
