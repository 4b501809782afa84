/*
 * Results of ChangeClusterNameUseCase: the new name with its source, or no connection.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

interface ChangeClusterNameUseCaseListener {
    fun onClusterNameChangeCompleted(newName: String, source: Int)

    fun onNoConnectionAvailableToChangeClusterName()
}
