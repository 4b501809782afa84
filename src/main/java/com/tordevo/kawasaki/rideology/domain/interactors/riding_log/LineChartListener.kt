/*
 * Callback that hands an MPAndroidChart LineDataSet to addMAinLineToChart.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.github.mikephil.charting.data.LineDataSet

interface LineChartListener {
    fun addMAinLineToChart(dataSet: LineDataSet)
}
