/*
 * Reports a chosen device or a back request from scanning to its host.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection

import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice

interface ScanningFragmentListener {

    fun onConnectTo(device: BLEDevice)
    fun onBack()

}
