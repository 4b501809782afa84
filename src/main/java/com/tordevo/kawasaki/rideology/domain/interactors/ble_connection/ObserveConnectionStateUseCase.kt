/*
 * Exposes the repository's stream of BLE connection states as an Observable use case that takes no
 * parameters.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.ObservableUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import io.reactivex.Observable

/**
 * Implementation of the connection state observer
 */
class ObserveConnectionStateUseCase : ObservableUseCase<BLEConnectionState, Void?>() {

    override fun buildUseCaseObservable(params: Void?): Observable<BLEConnectionState> {
        // The repository's Observable is returned as it is, so the repository decides when it
        // emits and completes.
        return BLEManagerDataRepository.observeConnectionState()
    }

    companion object {
        private val TAG = "ObserveConnectionStateUseCase"
    }

}
