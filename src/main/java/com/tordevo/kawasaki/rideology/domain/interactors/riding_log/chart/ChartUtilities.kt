/*
 * Holds the margin the chart use cases keep inside their plotted y range.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart

object ChartUtilities
{
    const val CHART_MARGIN = 10f;
}
