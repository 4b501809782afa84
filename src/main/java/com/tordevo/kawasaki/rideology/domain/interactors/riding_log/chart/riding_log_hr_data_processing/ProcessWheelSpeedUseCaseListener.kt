/*
 * Callback through which ProcessWheelSpeedUseCase delivers its finished wheel-speed LineDataSet.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessWheelSpeedUseCaseListener {
    fun onWheelSpeedProcessed(dataSet: LineDataSet)
}
