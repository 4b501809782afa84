/*
 * Callbacks through which ConnectionPresenter asks its host to show the scanning or connection
 * screen, on top of the inherited blocker callbacks such as onUnblockNavigation.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection

import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.main.PresenterBlockerListener

interface ConnectionPresenterListener: PresenterBlockerListener {
    fun onShowScanningScreen()
    fun onShowConnectionScreen(device: BLEDevice)
}
