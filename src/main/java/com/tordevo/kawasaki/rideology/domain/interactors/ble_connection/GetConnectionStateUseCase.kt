/*
 * Reads the current BLE connection state from the repository and emits it once as a Single.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import io.reactivex.Single

/**
 * Get the BLE connection State
 */
class GetConnectionStateUseCase : SingleUseCase<BLEConnectionState, Void?>() {


    override fun buildUseCaseSingle(params: Void?): Single<BLEConnectionState> {

        // The state is read when the Single is subscribed, not when it is built, so each
        // subscription gets the value current at that moment.
        return Single.create{
            val state :BLEConnectionState= BLEManagerDataRepository.getConnectionState()
            it.onSuccess(state);
        }

    }


    companion object {
        private val TAG = "GetConnectionStateUseCase"
    }

}
