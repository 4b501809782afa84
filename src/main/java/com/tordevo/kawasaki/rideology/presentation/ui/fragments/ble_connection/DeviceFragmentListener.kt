/*
 * Lets the device screen ask its host to return to scanning.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection

interface DeviceFragmentListener {
    fun onBackFromConnection()
}
