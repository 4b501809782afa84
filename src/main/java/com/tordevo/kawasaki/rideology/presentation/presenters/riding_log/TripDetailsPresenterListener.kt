/*
 * Declares the callbacks TripDetailsPresenter makes into its view: trip name and route, playback
 * position on map and chart, play and speed button state, and whether the position can be dragged.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

interface TripDetailsPresenterListener
{
	fun onSetRidingLogName(ridingLogName: String)
	fun onUpdateGoogleMapWith(polylineOptions: PolylineOptions, bounds: LatLngBounds)

	fun onUpdateViewFor(millis: Long, latitude: Double, longitude: Double)

	fun onUpdateChartFor(millis: Long)

	fun onUpdatePlayButtonIconFor(isPlaying: Boolean)

	fun onShowSpeedButton()

	fun onHideSpeedButton()

	fun onUpdateButtonSpeedIconFor(speed:Float)

	fun onDisableDragPosition()

	fun onEnableDragPosition()

}
