/*
 * Declares the class with no body, constructor parameters or supertype.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

class VehicleSettingsKLCMViewHolder
