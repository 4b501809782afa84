/*
 * Chooses between connecting to a given address and reconnecting, and returns the repository's
 * Single of Boolean.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.SingleUseCase
import io.reactivex.Single

/**
 * Connect / Reconnect
 */
class ConnectUseCase : SingleUseCase<Boolean, ConnectUseCase.Params?>() {


    /**
     * A null params means reconnect, and Params.connect(address) means connect to that address.
     */
    override fun buildUseCaseSingle(params: Params?): Single<Boolean> {
        return if (params != null) BLEManagerDataRepository.connect(params.address) else BLEManagerDataRepository.reconnect()
    }

    /**
     * The private constructor makes callers go through Params.connect.
     */
    class Params private constructor(val address: String) {
        companion object {
            fun connect(address: String): Params {
                return Params(address)
            }
        }
    }

}
