/*
 * Exposes the last known device location from PositionManager as this use case's observable
 * stream.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.location.Location

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.tordevo.kawasaki.rideology.domain.executors.ObservableUseCase

import io.reactivex.Observable

class ObserveLastLocationUseCase  : ObservableUseCase<Location, Void?>() {
    /**
     * The parameter is ignored, so callers can pass null. Every build returns a view of the same
     * PositionManager source.
     */
    override fun buildUseCaseObservable(params: Void?): Observable<Location> {
        return PositionManager.lastLocation.asObservable()
    }
}
