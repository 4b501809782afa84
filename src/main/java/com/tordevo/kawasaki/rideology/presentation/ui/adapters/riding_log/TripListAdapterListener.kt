/*
 * Callbacks handed to each trip list row. Each one carries the row's VehicleModel and header id,
 * and the rename callback also carries the new name.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface TripListAdapterListener {
    fun onShowStatstFor(model: VehicleModel, id: Int)
    fun onDeleteFor(model: VehicleModel, headerId: Int)
    fun onEditNameFor(model: VehicleModel, id: Int, name: String)
    fun onEditImageFor(model: VehicleModel, id: Int)
}
