package com.tordevo.kawasaki.rideology.data.entities.vehicle_information

interface VehicleInformationInterface {
    /**
     * Nearly every member is a nullable var. rangeSymbolValue is the only read-only one, so
     * callers cannot set it.
     */
    var avgGasMileageValue: Float?
    var avgSpeedValue: Float?
    var maxLeanAngleLValue: Float?
    var maxLeanAngleRValue: Float?
    var totalTimeValue: Int?
    var batteryLevelValue: Float?
    var tripBValue: Float?
    var tripAValue: Float?
    var odometerValue: Int?
    var fuelConsumptionValue: Float?
    val rangeSymbolValue: Boolean?
    var rangeValue: Int?
    var modelIDValue: Int?
    var fuelGaugeValue: Int?
    fun description(): String
}
