/*
 * Receives the battery voltage series when ProcessBatteryVoltageUseCase finishes its run.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet

interface ProcessBatteryVoltageUseCaseListener
{
    fun onBatteryVoltageProcessed(dataSet : LineDataSet);
}
