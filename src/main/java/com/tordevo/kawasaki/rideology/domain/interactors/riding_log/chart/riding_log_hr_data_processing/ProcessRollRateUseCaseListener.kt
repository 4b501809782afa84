/*
 * Callback through which ProcessRollRateUseCase delivers its finished roll-rate LineDataSet.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessRollRateUseCaseListener {
    fun onRollRateProcessed(dataSet: LineDataSet)
}
