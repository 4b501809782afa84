/*
 * Emits the repository's current BLE device once, read at subscription time.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.Single

/**
 * Returns the BLE device
 */
class GetDeviceUseCase : SingleUseCase<BLEDevice, Void?>() {

    /**
     * Subscribers need an error handler, because a missing device arrives as a
     * NoSuchElementException error rather than as a value.
     */
    override fun buildUseCaseSingle(params: Void?): Single<BLEDevice> {

        return Single.create{
            val device = BLEManagerDataRepository.getDevice()
            // A null device ends the Single with an error.
            if(device!=null)
                it.onSuccess(device)
            else
                it.onError(NoSuchElementException("No BLE device"))
        }

    }

}
