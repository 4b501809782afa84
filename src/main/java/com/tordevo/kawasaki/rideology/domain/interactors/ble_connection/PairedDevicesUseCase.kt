/*
 * Emits the repository's list of paired BLE devices once, as a Single.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.Single

/**
 * Returns paired BLE devices
 */
class PairedDevicesUseCase : SingleUseCase<List<BLEDevice>, Void?>() {

    override fun buildUseCaseSingle(params: Void?): Single<List<BLEDevice>> {
        // The list is fetched on subscription, so each subscriber sees the pairings current at
        // that moment.
        return Single.create{
            it.onSuccess(BLEManagerDataRepository.getPairedDevices());
        }
    }

}
