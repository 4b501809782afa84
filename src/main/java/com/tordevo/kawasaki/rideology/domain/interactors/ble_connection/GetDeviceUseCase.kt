package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.Single

/**
 * Returns the BLE device
 */
class GetDeviceUseCase : SingleUseCase<BLEDevice, Void?>() {

    override fun buildUseCaseSingle(params: Void?): Single<BLEDevice> {

        return Single.create{
            val device = BLEManagerDataRepository.getDevice()
            // Emits only when a device exists; a null device leaves the Single without success or
            // error.
            if(device!=null)
                it.onSuccess(device)
        }

    }

}
