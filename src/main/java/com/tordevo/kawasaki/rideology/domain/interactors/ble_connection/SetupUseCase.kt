/*
 * Runs the BLE repository setup inside a Completable.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.CompletableUseCase
import io.reactivex.Completable

/**
 * Initial setup for the BLE Manager
 */
class SetupUseCase() : CompletableUseCase() {

    override fun buildUseCaseCompletable(): Completable {
        // Setup runs on subscription, and completion is signalled only after setup returns. An
        // exception from setup becomes the Completable's error.
        return  Completable.create{ emitter ->
            BLEManagerDataRepository.setup()
            emitter.onComplete()
        }
    }

}
