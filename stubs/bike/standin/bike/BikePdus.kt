package standin.bike

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO.FieldConfig
import kotlin.math.roundToLong

/**
 * The bike's side of the PDU layouts: each data-source PDU is written field by field from the
 * bike's state, in the order and with the FieldConfig (bits, leading pad bits, resolution) the
 * app's PDU classes read them (data/data_source/pdus/DataSource and DataSourceHR). Control-point
 * PDUs from the app are read back with the same layouts.
 */
internal object BikePdus {

    // Data-source message types (first header byte)
    const val ERROR = 0
    const val CONFIRMATION = 1
    const val VEHICLE_INFORMATION = 2
    const val RIDING_LOG = 3
    const val VEHICLE_STATUS = 4
    const val VEHICLE_SETTINGS = 5
    const val GENERAL_SETTINGS = 6
    const val SERVICE_INDICATOR = 7
    const val PART_NUMBER = 8
    const val VEHICLE_INFORMATION_8202 = 18
    // Data-source HR message types
    const val RIDING_LOG_HR = 1
    const val RIDING_LOG_MR = 2

    // Error codes (data/entities/ble_connection/Error.kt)
    const val ERROR_INVALID_DATA = 0x01
    const val ERROR_UNKNOWN_MESSAGE_ID = 0x02
    const val ERROR_REJECT_SETTINGS_CHANGE = 0x03

    private val byteField = FieldConfig(8, 0, 1f, 255f, 0f)

    // PduVehicleInformation / PduVehicleInformation8202
    private val odometerConf = FieldConfig(20, 4, 1f, 999999f, 0f)
    private val tripConf = FieldConfig(17, 7, 0.1f, 9999.9f, 0f)
    private val gasMileageAvgConf = FieldConfig(12, 4, 0.1f, 280f, 0f)
    private val leanAngleMaxConf = FieldConfig(7, 1, 1f, 100f, 0f)
    private val totalTimeConf = FieldConfig(13, 3, 1f, 5999f, 0f)
    private val rangeSymbolConf = FieldConfig(1, 2, 1f, 1f, 0f)
    private val fuelGaugeConf = FieldConfig(3, 0, 1f, 7f, 0f)
    private val fuelGauge8202Conf = FieldConfig(3, 3, 1f, 7f, 0f)
    private val fuelConsumptionConf = FieldConfig(10, 0, 0.1f, 99.9f, 0f)
    private val rangeConf = FieldConfig(10, 0, 1f, 999f, 0f)
    private val speedAvgConf = FieldConfig(8, 0, 1f, 255f, 0f)

    // PduVehicleStatus
    private val wheelSpeedConf = FieldConfig(15, 1, 0.012207031f, 400.0f, 0.0f)
    private val communicationErrorConf = FieldConfig(1, 4, 1.0f, 1.0f, 0.0f)
    private val gearPositionConf = FieldConfig(3, 0, 1.0f, 6.0f, 0.0f)
    private val throttlePositionConf = FieldConfig(8, 0, 0.78125f, 100.0f, 0.0f)
    private val batteryVoltageConf = FieldConfig(8, 0, 0.1f, 20.0f, 0.0f)

    // PduGeneralSettings (also the payload of the change-general-settings control point PDU)
    private val autosyncConf = FieldConfig(2, 0, 1f, 2f, 1f)
    private val notifyCallMailConf = FieldConfig(2, 0, 1f, 3f, 0f)
    private val dateFormatConf = FieldConfig(2, 0, 1f, 2f, 0f)
    private val clockFormatConf = FieldConfig(2, 0, 1f, 1f, 0f)
    private val dayConf = FieldConfig(5, 3, 1f, 31f, 1f)
    private val monthConf = FieldConfig(4, 4, 1f, 12f, 1f)
    private val yearConf = FieldConfig(7, 1, 1f, 127f, 0f)
    private val hourConf = FieldConfig(5, 3, 1f, 23f, 0f)
    private val minuteConf = FieldConfig(6, 2, 1f, 60f, 0f)
    private val unitDistanceAndSpeedConf = FieldConfig(1, 3, 1f, 1f, 0f)
    private val unitMileageConf = FieldConfig(2, 0, 1f, 3f, 0f)
    private val unitTemperatureConf = FieldConfig(1, 0, 1f, 1f, 0f)
    private val unitTirePressureConf = FieldConfig(1, 0, 1f, 1f, 0f)
    private val shiftLampConf = FieldConfig(7, 1, 1f, 46f, 1f)
    private val frequencyRidingLogConf = FieldConfig(4, 0, 1f, 4f, 0f)

    // PduVehicleSettings (also the payload of the change-vehicle-settings control point PDU)
    private val ktrcConf = FieldConfig(4, 0, 1.0f, 4.0f, 0.0f)
    private val powerModeConf = FieldConfig(4, 0, 1.0f, 3.0f, 0.0f)
    private val kqsConf = FieldConfig(2, 2, 1.0f, 2.0f, 0.0f)
    private val kebcConf = FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)
    private val klcmConf = FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)
    private val loadAdjustmentConf = FieldConfig(4, 1, 1.0f, 11.0f, 0.0f)
    private val preloadModeConf = FieldConfig(3, 0, 1.0f, 3.0f, 0.0f)
    private val presetModeConf = FieldConfig(3, 2, 1.0f, 4.0f, 0.0f)
    private val kecsModeConf = FieldConfig(3, 0, 1.0f, 3.0f, 0.0f)
    private val damperConf = FieldConfig(4, 0, 1.0f, 11.0f, 0.0f)
    private val riderModeConf = FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)
    private val rainModeConf = FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)

    // PduServiceIndicator
    private val notifyConf = FieldConfig(2, 1, 1f, 3f, 1f)
    private val serviceDayConf = FieldConfig(5, 0, 1f, 31f, 1f)
    private val serviceMonthConf = FieldConfig(4, 4, 1f, 12f, 1f)
    private val serviceYearConf = FieldConfig(7, 1, 1f, 127f, 0f)
    private val serviceDistanceConf = FieldConfig(20, 4, 1f, 999999f, 0f)
    private val fiftyKmConf = FieldConfig(8, 0, 50f, 12000f, 0f)
    private val riderSettingSpace = FieldConfig(5, 0, 1f, 1f, 0f)

    // PduRidingLog
    private val instantFuelConsumptionConf = FieldConfig(12, 4, 0.1f, 280f, 0f)
    private val temperatureConf = FieldConfig(10, 6, 0.5f, 360f, 0f)
    private val tirePressureConf = FieldConfig(8, 0, 10f, 350f, 0f)

    // PduRidingLogHR
    private val engineRpmConf = FieldConfig(16, 0, 1f, 20000f, 0f)
    private val hrWheelSpeedConf = FieldConfig(15, 1, 1 / 81.92f, 400f, 0f)
    private val accelerationConf = FieldConfig(9, 7, 1 / 100f, 4f, 0f)
    private val leanAngleConf = FieldConfig(10, 6, 1 / 5.12f, 200f, 0f)
    private val wheelieAngleConf = FieldConfig(10, 6, 1 / 10.24f, 100f, 0f)
    private val yawRateConf = FieldConfig(16, 0, 0f, 65535f, 0f)
    private val rollRateConf = FieldConfig(12, 4, 1 / 10.24f, 200f, -200f)
    private val hrThrottleConf = FieldConfig(8, 0, 1 / 1.28f, 100f, 0f)
    private val boostPressureConf = FieldConfig(8, 0, 1f, 253f, 0f)
    private val hrGearConf = FieldConfig(3, 5, 1f, 7f, 0f)

    // PduRidingLogMR
    private val brakePressureConf = FieldConfig(9, 7, 1 / 5.12f, 50f, 0f)
    private val suspensionStrokeConf = FieldConfig(16, 0, 1 / 64f, 511.98f, -512f)

    fun partNumber(s: BikeState) = BitWriter().apply {
        s.partNumber.padEnd(10, '\u0000').take(10).forEach { put(it.code.toFloat(), byteField) }
    }.pdu(PART_NUMBER)

    fun vehicleInformation(s: BikeState) = BitWriter().apply {
        put(s.odometer.toFloat(), odometerConf)
        put(s.tripA, tripConf)
        put(s.tripB, tripConf)
        put(s.gasMileageAvg, gasMileageAvgConf)
        put(s.maxLeanAngleLeft.toFloat(), leanAngleMaxConf)
        put(s.maxLeanAngleRight.toFloat(), leanAngleMaxConf)
        put(s.totalTime.toFloat(), totalTimeConf)
        put(if (s.rangeSymbol) 1f else 0f, rangeSymbolConf)
        put(s.fuelGauge.toFloat(), fuelGaugeConf)
        put(s.range.toFloat(), rangeConf)
        put(s.speedAvg.toFloat(), speedAvgConf)
    }.pdu(VEHICLE_INFORMATION)

    fun vehicleInformation8202(s: BikeState) = BitWriter().apply {
        put(s.odometer.toFloat(), odometerConf)
        put(s.tripA, tripConf)
        put(s.tripB, tripConf)
        put(s.gasMileageAvg, gasMileageAvgConf)
        put(s.maxLeanAngleLeft.toFloat(), leanAngleMaxConf)
        put(s.maxLeanAngleRight.toFloat(), leanAngleMaxConf)
        put(s.totalTime.toFloat(), totalTimeConf)
        put(s.fuelGauge.toFloat(), fuelGauge8202Conf)
        put(s.fuelConsumption, fuelConsumptionConf)
        put(s.speedAvg.toFloat(), speedAvgConf)
    }.pdu(VEHICLE_INFORMATION_8202)

    fun vehicleStatus(s: BikeState) = BitWriter().apply {
        put(s.wheelSpeed, wheelSpeedConf)
        put(s.fiEcuCommunicationError.toFloat(), communicationErrorConf)
        put(s.gearPosition.toFloat(), gearPositionConf)
        put(s.throttlePosition, throttlePositionConf)
        put(s.batteryVoltage, batteryVoltageConf)
    }.pdu(VEHICLE_STATUS)

    fun generalSettings(s: BikeState) = BitWriter().apply {
        put(s.autosync.toFloat(), autosyncConf)
        put(s.notifyCallMail.toFloat(), notifyCallMailConf)
        put(s.dateFormat.toFloat(), dateFormatConf)
        put(s.clockFormat.toFloat(), clockFormatConf)
        put(s.day.toFloat(), dayConf)
        put(s.month.toFloat(), monthConf)
        put((s.year - 2000).toFloat(), yearConf)
        put(s.hour.toFloat(), hourConf)
        put(s.minute.toFloat(), minuteConf)
        put(s.unitDistanceAndSpeed.toFloat(), unitDistanceAndSpeedConf)
        put(s.unitMileage.toFloat(), unitMileageConf)
        put(s.unitTemperature.toFloat(), unitTemperatureConf)
        put(s.unitTirePressure.toFloat(), unitTirePressureConf)
        put(s.shiftLamp.toFloat(), shiftLampConf)
        put(s.frequencyRidingLog.toFloat(), frequencyRidingLogConf)
    }.pdu(GENERAL_SETTINGS)

    fun vehicleSettings(s: BikeState) = BitWriter().apply {
        put(s.ktrc.toFloat(), ktrcConf)
        put(s.powerMode.toFloat(), powerModeConf)
        put(s.kqs.toFloat(), kqsConf)
        put(s.kebc.toFloat(), kebcConf)
        put(s.klcm.toFloat(), klcmConf)
        put(s.loadAdjustment.toFloat(), loadAdjustmentConf)
        put(s.preloadMode.toFloat(), preloadModeConf)
        put(s.presetMode.toFloat(), presetModeConf)
        put(s.kecsMode.toFloat(), kecsModeConf)
        put(s.frComp.toFloat(), damperConf)
        put(s.frTens.toFloat(), damperConf)
        put(s.rrComp.toFloat(), damperConf)
        put(s.rrTens.toFloat(), damperConf)
        put(s.riderMode.toFloat(), riderModeConf)
        put(s.rainMode.toFloat(), rainModeConf)
    }.pdu(VEHICLE_SETTINGS)

    fun serviceIndicator(s: BikeState) = BitWriter().apply {
        put(s.serviceNotify.toFloat(), notifyConf)
        put(s.serviceDay.toFloat(), serviceDayConf)
        put(s.serviceMonth.toFloat(), serviceMonthConf)
        put((s.serviceYear - 2000).toFloat(), serviceYearConf)
        put(s.serviceDistance.toFloat(), serviceDistanceConf)
        put(s.oilChangeNotify.toFloat(), notifyConf)
        put(s.oilChangeDay.toFloat(), serviceDayConf)
        put(s.oilChangeMonth.toFloat(), serviceMonthConf)
        put((s.oilChangeYear - 2000).toFloat(), serviceYearConf)
        put(s.oilChangeDistance.toFloat(), fiftyKmConf)
        put(s.riderSettingNotify.toFloat(), notifyConf)
        put(0f, riderSettingSpace)
        put(s.riderSettingDistance.toFloat(), fiftyKmConf)
    }.pdu(SERVICE_INDICATOR)

    fun ridingLog(s: BikeState) = BitWriter().apply {
        put(s.instantFuelConsumption, instantFuelConsumptionConf)
        put(s.odometer.toFloat(), odometerConf)
        put(s.waterTemperature, temperatureConf)
        put(s.boostTemperature, temperatureConf)
        put(s.batteryVoltage, batteryVoltageConf)
        put(s.tirePressureFront, tirePressureConf)
        put(s.tirePressureRear, tirePressureConf)
    }.pdu(RIDING_LOG)

    /**
     * Signed values are sent shifted, as PduRidingLogHR takes the shift off again.
     */
    fun ridingLogHR(s: BikeState) = BitWriter().apply {
        put(s.engineRpm.toFloat(), engineRpmConf)
        put(s.wheelSpeed, hrWheelSpeedConf)
        put(s.acceleration + 2f, accelerationConf)
        put(s.leanAngle + 100f, leanAngleConf)
        put(s.wheelieAngle, wheelieAngleConf)
        put(0f, yawRateConf)
        put(s.rollRate + 200f, rollRateConf)
        put(s.throttlePosition, hrThrottleConf)
        put(s.boostPressure.toFloat(), boostPressureConf)
        put(s.gearPosition.toFloat(), hrGearConf)
    }.pdu(RIDING_LOG_HR)

    fun ridingLogMR(s: BikeState) = BitWriter().apply {
        put(s.brakePressure, brakePressureConf)
        put(s.suspensionStrokeRear, suspensionStrokeConf)
        put(s.suspensionStrokeFront, suspensionStrokeConf)
    }.pdu(RIDING_LOG_MR)

    /**
     * Header byte 1 is 1: the app keeps a confirmation only then.
     */
    fun confirmation() = byteArrayOf(CONFIRMATION.toByte(), 1, 1)

    fun error(code: Int) = BitWriter().apply { put(code.toFloat(), byteField) }.pdu(ERROR)

    /**
     * Reads a change-general-settings payload into the state (the bike's clock and settings).
     */
    fun readGeneralSettings(payload: ByteArray, s: BikeState) = BitReader(payload).run {
        s.autosync = next(autosyncConf)
        s.notifyCallMail = next(notifyCallMailConf)
        s.dateFormat = next(dateFormatConf)
        s.clockFormat = next(clockFormatConf)
        s.day = next(dayConf)
        s.month = next(monthConf)
        s.year = 2000 + next(yearConf)
        s.hour = next(hourConf)
        s.minute = next(minuteConf)
        s.unitDistanceAndSpeed = next(unitDistanceAndSpeedConf)
        s.unitMileage = next(unitMileageConf)
        s.unitTemperature = next(unitTemperatureConf)
        s.unitTirePressure = next(unitTirePressureConf)
        s.shiftLamp = next(shiftLampConf)
        s.frequencyRidingLog = next(frequencyRidingLogConf)
    }

    /**
     * Reads a change-vehicle-settings payload into the state. A 0 leaves the setting as it is (the
     * app sends 0 for what it does not change).
     */
    fun readVehicleSettings(payload: ByteArray, s: BikeState) = BitReader(payload).run {
        s.ktrc = next(ktrcConf, s.ktrc)
        s.powerMode = next(powerModeConf, s.powerMode)
        s.kqs = next(kqsConf, s.kqs)
        s.kebc = next(kebcConf, s.kebc)
        s.klcm = next(klcmConf, s.klcm)
        s.loadAdjustment = next(loadAdjustmentConf, s.loadAdjustment)
        s.preloadMode = next(preloadModeConf, s.preloadMode)
        s.presetMode = next(presetModeConf, s.presetMode)
        s.kecsMode = next(kecsModeConf, s.kecsMode)
        s.frComp = next(damperConf, s.frComp)
        s.frTens = next(damperConf, s.frTens)
        s.rrComp = next(damperConf, s.rrComp)
        s.rrTens = next(damperConf, s.rrTens)
        s.riderMode = next(riderModeConf, s.riderMode)
        s.rainMode = next(rainModeConf, s.rainMode)
    }

    /**
     * Writes fields MSB first, keeping the read position the way the app's BitReader moves it
     * (pad bits first, the byte index advancing as a byte's last bit is passed), so the app reads
     * back each value at the bits it was written to.
     */
    class BitWriter {
        private val data = ByteArray(18)
        private var usedBits = 0
        private var usedBytes = 0

        fun put(value: Float, conf: FieldConfig) {
            val raw = if (conf.resolution == 0f) 0L else (value / conf.resolution).roundToLong()
            val bits = raw.coerceIn(0L, (1L shl conf.bitsSize) - 1)
            usedBits += conf.bitsOffset
            for (i in conf.bitsSize - 1 downTo 0) {
                if ((bits shr i) and 1L == 1L) {
                    data[usedBytes] = (data[usedBytes].toInt() or (0x80 ushr (usedBits % 8))).toByte()
                }
                usedBits++
                if (usedBits % 8 == 0) usedBytes++
            }
        }

        /**
         * Header (type, payload length) and the payload.
         */
        fun pdu(type: Int): ByteArray {
            val size = (usedBits + 7) / 8
            return byteArrayOf(type.toByte(), size.toByte()) + data.copyOf(size)
        }
    }

    /**
     * The reading twin of [BitWriter], for the app's control-point payloads.
     */
    class BitReader(private val data: ByteArray) {
        private var usedBits = 0
        private var usedBytes = 0

        fun next(conf: FieldConfig): Int {
            usedBits += conf.bitsOffset
            var value = 0L
            repeat(conf.bitsSize) {
                val byte = if (usedBytes < data.size) data[usedBytes].toInt() else 0
                value = (value shl 1) or ((byte shr (7 - usedBits % 8)) and 1).toLong()
                usedBits++
                if (usedBits % 8 == 0) usedBytes++
            }
            return (value * conf.resolution).toInt()
        }

        /** The next field, or [unchanged] where it is 0. */
        fun next(conf: FieldConfig, unchanged: Int) = next(conf).takeIf { it != 0 } ?: unchanged
    }
}
