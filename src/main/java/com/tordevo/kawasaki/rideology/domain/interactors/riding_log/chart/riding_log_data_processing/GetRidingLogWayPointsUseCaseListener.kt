/*
 * Callbacks through which GetRidingLogWayPointsUseCase returns either the map polyline with its
 * bounds and the two x-sorted chart data sets, or a not-found signal.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

interface GetRidingLogWayPointsUseCaseListener
{
    fun onRidingLogWayPointsFound(latitudeDataSet : LineDataSet, longitudeDataSet: LineDataSet);

    fun onPolylineOptionsReady(polylineOptions: PolylineOptions, bounds : LatLngBounds);

    fun onRidingLogWayPointsNotFound();
}
