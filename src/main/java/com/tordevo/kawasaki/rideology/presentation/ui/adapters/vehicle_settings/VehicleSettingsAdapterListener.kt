/*
 * Callback that settings rows use to report an edit. Every method takes the new value of one
 * setting and an id. Int levels, Boolean switches and the String comments are sent the same way.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings

interface VehicleSettingsAdapterListener {

    fun onPowerChangeFrom(power: Int, id: Int)

    fun onKEBCSwitchChangeFrom(kebcEnable: Boolean, id: Int)

    fun onFrTensChangeFrom(frTens: Int, id: Int)

    fun onRrTensChangeFrom(rrTens: Int, id: Int)

    fun onFrCompChangeFrom(frComp: Int, id: Int)

    fun onRrCompChangeFrom(rrComp: Int, id: Int)

    fun onKQSSwitchChangeFrom(kqsEnable: Boolean, id: Int)

    fun onKECSChangeFrom(kecs: Int, id: Int)

    fun onKTRCChangeFrom(ktrc: Int, id: Int)

    fun onLoadAdjustmentChangeFrom(loadAdjustment: Int, id: Int)

    fun onRidingModeChangeFrom(ridingMode: Int, id: Int)

    fun onPayloadModeChangeFrom(payloadMode: Int, id: Int)

    fun onCommentsChangeFor(comments: String, id: Int)

}
