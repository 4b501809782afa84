package standin.bike

import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the stand-in bike knows about itself. Every reply it sends is built from these values at
 * that moment; tests and the start command set them, the app's control-point PDUs change them.
 */
class BikeState {
    /** The bike's Bluetooth address and its signal strength as the phone's scan sees it. */
    var address = "D0:4C:2B:7A:11:5E"
    var rssi = -58

    /** Whether the bike bonds and answers a connection, and offers its GATT service. */
    var acceptsBonding = true
    var acceptsConnections = true
    var offersService = true

    /** Refuse settings changes with the 'reject' error (the bike is not in a state to change). */
    var rejectsChanges = false

    // Part number of the cluster, which tells the app the model (here a model-0 bike)
    var partNumber = "25031-0838"
    /** Models whose vehicle information comes in the 8202 layout (fuel consumption, no range). */
    var modelsWith8202 = setOf(2, 7)

    /** The advertised name, which the app can change (cluster name). */
    var clusterName = "RIDER-H2SX"
    /** Names of the phones paired with the cluster, as the app sends its phone name. */
    val pairedPhones = CopyOnWriteArrayList<String>()
    var settingsFileName = ""
    /** Counts last shown by the notify icons (other, incoming call, missed call, voicemail, social, ...). */
    var notifyIcons = IntArray(12)

    // Vehicle information
    var odometer = 12345
    var tripA = 234.5f
    var tripB = 1020.3f
    var gasMileageAvg = 18.4f
    var maxLeanAngleLeft = 42
    var maxLeanAngleRight = 39
    var totalTime = 1234
    var rangeSymbol = false
    var fuelGauge = 5
    var range = 210
    var fuelConsumption = 5.4f
    var speedAvg = 48

    // Status
    var wheelSpeed = 0f
    var fiEcuCommunicationError = 0
    var gearPosition = 0
    var throttlePosition = 0f
    var batteryVoltage = 12.8f

    // General settings and the bike's clock
    var autosync = 2
    var notifyCallMail = 3
    var dateFormat = 1
    var clockFormat = 0
    var day = 17
    var month = 12
    var year = 2026
    var hour = 8
    var minute = 30
    var unitDistanceAndSpeed = 0
    var unitMileage = 0
    var unitTemperature = 0
    var unitTirePressure = 0
    var shiftLamp = 10
    var frequencyRidingLog = 1

    // Vehicle settings
    var ktrc = 2
    var powerMode = 1
    var kqs = 1
    var kebc = 1
    var klcm = 0
    var loadAdjustment = 3
    var preloadMode = 1
    var presetMode = 2
    var kecsMode = 1
    var frComp = 5
    var frTens = 6
    var rrComp = 4
    var rrTens = 7
    var riderMode = 1
    var rainMode = 0

    // Service indicator
    var serviceNotify = 1
    var serviceDay = 15
    var serviceMonth = 3
    var serviceYear = 2027
    var serviceDistance = 18000
    var oilChangeNotify = 2
    var oilChangeDay = 1
    var oilChangeMonth = 2
    var oilChangeYear = 2027
    var oilChangeDistance = 1500
    var riderSettingNotify = 1
    var riderSettingDistance = 600

    // Riding: what the riding-log, HR and MR PDUs carry while a log runs
    /** Milliseconds between two riding-log rounds (riding log, HR and MR PDU). */
    var logPeriodMillis = 100L
    var instantFuelConsumption = 17.5f
    var waterTemperature = 88.5f
    var boostTemperature = 45f
    var tirePressureFront = 250f
    var tirePressureRear = 290f
    var engineRpm = 5200
    var acceleration = 0.35f
    var leanAngle = -12.5f
    var wheelieAngle = 1.5f
    var rollRate = 8.2f
    var boostPressure = 120
    var brakePressure = 3.5f
    var suspensionStrokeFront = 40.5f
    var suspensionStrokeRear = 35.25f
}
