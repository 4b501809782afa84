/*
 * Wraps the repository's adapter-disabled check in a Single that emits its Boolean once.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import io.reactivex.Single

/**
 * Verify if the adapter has been disabled
 */
class AdapterDisableUseCase : SingleUseCase<Boolean, Void?>() {

    override fun buildUseCaseSingle(params: Void?): Single<Boolean> {
        return Single.create{
            val result = BLEManagerDataRepository.adapterIsDisabled()
            // A null result throws a NullPointerException here, which Single.create delivers to
            // subscribers as an error.
            it.onSuccess(result!!)
        }
    }

}
