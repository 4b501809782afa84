/*
 * Decodes a vehicle-settings PDU from a byte array into fifteen integer settings and serves them
 * through VehicleSettingsInterface. The constructor passes the bytes to PduDataSource. The init
 * block then tags the message type and calls one parse method per setting in a fixed order, and
 * each parse method reads its value with nextUint8Field using its own FieldConfig from the
 * companion object. Every setting starts at 255, so a read that throws leaves 255 in place, and
 * for most settings an error is logged. All setters are private and only the parse methods assign,
 * so the getters return the same stored values or fixed defaults for the life of the object.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

class PduVehicleSettings @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) :
    PduDataSource(data), VehicleSettingsInterface {
    /**
     * Holds one FieldConfig per setting, shared by all instances. Each parse method passes only
     * its own config to nextUint8Field. Some configs have identical arguments, such as frCompConf,
     * frTensConf, rrCompConf and rrTensConf, but each is a separate object, so changing one does
     * not affect the others.
     */
    companion object {
        private const val TAG = "PduVehicleSettings"

        private val ktrcConf = BitIO.FieldConfig(4, 0, 1.0f, 4.0f, 0.0f)

        private val powerModeConf = BitIO.FieldConfig(4, 0, 1.0f, 3.0f, 0.0f)

        private val kqsConf = BitIO.FieldConfig(2, 2, 1.0f, 2.0f, 0.0f)

        private val kebcConf = BitIO.FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)

        private val klcmConf = BitIO.FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)

        private val loadAdjustmentConf = BitIO.FieldConfig(4, 1, 1.0f, 11.0f, 0.0f)

        private val preloadModeConf = BitIO.FieldConfig(3, 0, 1.0f, 3.0f, 0.0f)

        private val presetModeConf = BitIO.FieldConfig(3, 2, 1.0f, 4.0f, 0.0f)

        private val kecsModeConf = BitIO.FieldConfig(3, 0, 1.0f, 3.0f, 0.0f)

        private val frCompConf = BitIO.FieldConfig(4, 0, 1.0f, 11.0f, 0.0f)

        private val frTensConf = BitIO.FieldConfig(4, 0, 1.0f, 11.0f, 0.0f)

        private val rrCompConf = BitIO.FieldConfig(4, 0, 1.0f, 11.0f, 0.0f)

        private val rrTensConf = BitIO.FieldConfig(4, 0, 1.0f, 11.0f, 0.0f)

        private val riderModeConf = BitIO.FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)

        private val rainModeConf = BitIO.FieldConfig(2, 0, 1.0f, 2.0f, 0.0f)
    }

    //Initialize fields to 0xFF to identify parsing errors
    var ktrc = 255
        /**
         * Only parseKtrc assigns ktrc, so the value is fixed once the constructor returns. It
         * still holds 255 if the read threw.
         */
        private set

    var powerMode = 255
        private set

    var kqs = 255
        private set

    var kebc = 255
        private set

    var klcm = 255
        private set

    var loadAdjustment = 255
        private set

    var preloadMode = 255
        private set

    var presetMode = 255
        private set

    var kecsMode = 255
        private set

    var frComp = 255
        private set

    var frTens = 255
        private set

    var rrComp = 255
        private set

    var rrTens = 255
        private set

    var riderMode = 255
        private set

    var rainMode = 255
        private set

    var ktrc_user = 255
        private set

    var powerMode_user = 255
        private set

    var kqs_user = 255
        private set

    var kebc_user = 255
        private set

    var klcm_user = 255
        private set

    var loadAdjustment_user = 255
        private set

    var preloadMode_user = 255
        private set

    var presetMode_user = 255
        private set

    var kecsMode_user = 255
        private set

    var frComp_user = 255
        private set

    var frTens_user = 255
        private set

    var rrComp_user = 255
        private set

    var rrTens_user = 255
        private set

    var riderMode_user = 255
        private set

    var rainMode_user = 255
        private set

    /**
     * Declared Int? but never null here: ktrc is a non-null Int, so a failed read shows up as 255
     * rather than null. The same holds for the other parsed-setting getters below.
     */
    override fun getKTRCValue(): Int?
        //Ktrc
        = ktrc
    override fun getPowerModeValue(): Int?
        //Power Mode
        = powerMode
    override fun getKQSValue(): Int?
        //Kqs
        = kqs
    override fun getKEBCValue(): Int?
        //Kebc
        = kebc
    override fun getKLCMValue(): Int?
        //Klcm
        = klcm
    override fun getLoadAdjustmentValue(): Int?
        //Load Adjustment
        = loadAdjustment
    override fun getPreloadModeValue(): Int?
        //Preload Mode
        = preloadMode
    override fun getPresetModeValue(): Int?
        //Preset Mode
        = presetMode
    override fun getKECSModeValue(): Int?
        //Kecs Mode
        = kecsMode
    override fun getFrCompValue(): Int?
        = frComp
    override fun getFrTensValue(): Int?
        = frTens
    override fun getRrCompValue(): Int?
        = rrComp
    override fun getRrTensValue(): Int?
        = rrTens
    override fun getRiderModeValue(): Int?
        //Rider Mode
        = riderMode
    override fun getRainModeValue(): Int?
        //Rain Mode
        = rainMode


    override fun getKTRCUserValue(): Int
        //Ktrc
        = ktrc_user
    override fun getPowerModeUserValue(): Int
        //Power Mode
        = powerMode_user
    override fun getKQSUserValue(): Int
        //Kqs
        = kqs_user
    override fun getKEBCUserValue(): Int
        //Kebc
        = kebc_user
    override fun getKLCMUserValue(): Int
        //Klcm
        = klcm_user
    override fun getLoadAdjustmentUserValue(): Int
        //Load Adjustment
        = loadAdjustment_user
    override fun getPreloadModeUserValue(): Int
        //Preload Mode
        = preloadMode_user
    override fun getPresetModeUserValue(): Int
        //Preset Mode
        = presetMode_user
    override fun getKECSModeUserValue(): Int
        //Kecs Mode
        = kecsMode_user
    override fun getFrCompUserValue(): Int = frComp_user

    override fun getFrTensUserValue(): Int = frTens_user

    override fun getRrCompUserValue(): Int = rrComp_user

    override fun getRrTensUserValue(): Int = rrTens_user

    override fun getRiderModeUserValue(): Int = riderMode_user

    override fun getRainModeUserValue(): Int = rainMode_user
    /**
     * Non-null Long, unlike the Int? setting getters above.
     */
    override fun getVersionValue(): Long
        //Version set by default to 6
        = version
    /**
     * Always null for settings built from this PDU, so callers must handle the nullable result.
     */
    override fun getID(): Int?
        = null

    /**
     * Also always null; no position is reported for settings decoded here.
     */
    override fun getSettingPosition(): Int?
        = null

    /**
     * Computed on every call rather than at parse time, so it reflects whichever vehicle
     * VehicleModelDataSource reports as last paired at that moment. With commercialName "Model A"
     * the result is "Settings for Model A"; with no paired vehicle it is just "Settings".
     */
    override fun getFileNameValue(): String?
        //File name set by default to "Settings for "+ the last paired bike
        {
            val bike = VehicleModelDataSource.getLastVehicleModelPaired()
            return if (bike != null) {
                "Settings for " + bike.commercialName
            } else "Settings"
        }

    /**
     * Same pattern as getFileNameValue: the vehicle is looked up on each call, and the result
     * falls back to "Comment example" when nothing has been paired.
     */
    override fun getCommentsValue(): String?
        //Comments set by default to "Comment example for "+ the last paired bike
        {
            val bike = VehicleModelDataSource.getLastVehicleModelPaired()
            return if (bike != null) {
                "Comment example for " + bike.commercialName
            } else "Comment example"
        }

    //Version set by default to 6
    var version: Long = 6L
        /**
         * No parse method reads a version from the payload and nothing else in the class assigns
         * it, so every instance keeps this initial value.
         */
        private set

    /**
     * Kotlin runs property initializers and init blocks in textual order. That is why the 255
     * sentinels and version are declared above this block: an initializer placed below it would
     * overwrite a parsed value. The parse calls run in exactly this order, each making one
     * nextUint8Field read, so adding or moving a call changes the sequence of reads made on the
     * underlying PduDataSource.
     */
    init {
        Log.i(TAG, "init")
        // Tags this PDU as VEHICLE_SETTINGS before any field is parsed.
        messageType = PduDataSource.MessageType(PduDataSource.MessageType.MessageTypeEnum.VEHICLE_SETTINGS)
        parseKtrc()
        parsePowerMode()
        parseKqs()
        parseKebc()
        parseKlcm()
        parseLoadAdjustment()
        parsePreloadMode()
        parsePresetMode()
        parseKecsMode()
        parseFrComp()
        parseFrTens()
        parseRrComp()
        parseRrTens()
        parseRiderMode()
        parseRainMode()
    }

    /**
     * Shows the pattern shared by the parse methods. The field is assigned only if the read
     * succeeds, so a BitReaderException leaves the 255 sentinel in place. The stack trace is
     * printed, construction continues, and the check after the try logs the error. A successful
     * read that itself yields 255 is logged the same way.
     */
    private fun parseKtrc() {
        try {
            // nextUint8Field returns a Short, so toInt() widens it to the Int property. If the
            // call throws, the assignment never happens.
            ktrc = nextUint8Field(ktrcConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (ktrc == 255) Log.e(
            TAG, "PduVehicleSettings.parseKtrc -> ❌ERROR: Ktrc value " + ktrc + " not supported"
        )
    }

    private fun parsePowerMode() {
        try {
            powerMode = nextUint8Field(powerModeConf).toInt()
        } catch (efe: BitReader.BitReaderException) {
            efe.printStackTrace()
        }
        if (powerMode == 255) Log.e(
            TAG,
            "PduVehicleSettings.parsePowerMode -> ❌ERROR: Power Mode value " + powerMode + " not supported"
        )
    }

    private fun parseKqs() {
        try {
            kqs = nextUint8Field(kqsConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (kqs == 255) Log.e(
            TAG, "PduVehicleSettings.parseKqs -> ❌ERROR: Kqs value " + kqs + " not supported"
        )
    }

    private fun parseKebc() {
        try {
            kebc = nextUint8Field(kebcConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (kebc == 255) Log.e(
            TAG, "PduVehicleSettings.parseKebc -> ❌ERROR: Kebc value " + kebc + " not supported"
        )
    }

    /**
     * Unlike the other parse methods, no sentinel check follows. A failed read leaves klcm at 255
     * with only the printed stack trace and no error log line.
     */
    private fun parseKlcm() {
        try {
            klcm = nextUint8Field(klcmConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseLoadAdjustment() {
        try {
            loadAdjustment = nextUint8Field(loadAdjustmentConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (loadAdjustment == 255) Log.e(
            TAG,
            "PduVehicleSettings.parseLoadAdjustment -> ❌ERROR: load adjustment value " + loadAdjustment + " not supported"
        )
    }

    private fun parsePreloadMode() {
        try {
            preloadMode = nextUint8Field(preloadModeConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (preloadMode == 255) Log.e(
            TAG,
            "PduVehicleSettings.parsePreloadMode -> ❌ERROR: Preload Mode value " + preloadMode + " not supported"
        )
    }

    private fun parsePresetMode() {
        try {
            presetMode = nextUint8Field(presetModeConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (presetMode == 255) Log.e(
            TAG,
            "PduVehicleSettings.parsePresetMode -> ❌ERROR: Preset Mode value " + presetMode + " not supported"
        )
    }

    private fun parseKecsMode() {
        try {
            kecsMode = nextUint8Field(kecsModeConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (kecsMode == 255) Log.e(
            TAG, "PduVehicleSettings.parseKecsMode -> ❌ERROR: Kecs value " + kecsMode + " not supported"
        )
    }

    private fun parseFrComp() {
        try {
            frComp = nextUint8Field(frCompConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (frComp == 255) Log.e(
            TAG, "PduVehicleSettings.parseFrComp -> ❌ERROR: Front Comp value " + frComp + " not supported"
        )
    }

    private fun parseFrTens() {
        try {
            frTens = nextUint8Field(frTensConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (frTens == 255) Log.e(
            TAG, "PduVehicleSettings.parseFrTens -> ❌ERROR: Front Tens value " + frTens + " not supported"
        )
    }

    private fun parseRrComp() {
        try {
            rrComp = nextUint8Field(rrCompConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (rrComp == 255) Log.e(
            TAG, "PduVehicleSettings.parseFrTens -> ❌ERROR: Rear Comp value " + rrComp + " not supported"
        )
    }

    private fun parseRrTens() {
        try {
            rrTens = nextUint8Field(rrTensConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (rrTens == 255) Log.e(
            TAG, "PduVehicleSettings.parseFrTens -> ❌ERROR: Rear Tens value " + rrTens + " not supported"
        )
    }

    private fun parseRiderMode() {
        try {
            riderMode = nextUint8Field(riderModeConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
        if (riderMode == 255) Log.e(
            TAG,
            "PduVehicleSettings.parseRiderMode -> ❌ERROR: Rider Mode value " + riderMode + " not supported"
        )
    }

    /**
     * The catch block is empty, so a failed read prints no stack trace. The 255 check below is the
     * only sign of the failure in the log.
     */
    private fun parseRainMode() {
        try {
            rainMode = nextUint8Field(rainModeConf).toInt()
        } catch (e: BitReader.BitReaderException) {
        }
        if (rainMode == 255) Log.e(
            TAG,
            "PduVehicleSettings.parseRainMode -> ❌ERROR: Rain Mode value " + rainMode + " not supported"
        )
    }

    /**
     * Lists the parsed settings and version for logging; klcm and the *_user values are not
     * included in the output.
     */
    override fun toString(): String {
        return "PduVehicleSettings: { \n\tktrc: " + ktrc +
            "\n\tpowerMode: " + powerMode +
            "\n\tkqs: " + kqs +
            "\n\tkebc: " + kebc +
            "\n\tloadAdjustment: " + loadAdjustment +
            "\n\tpreloadMode: " + preloadMode +
            "\n\tpresetMode: " + presetMode +
            "\n\tkecsMode: " + kecsMode +
            "\n\tfrComp: " + frComp +
            "\n\tfrTens: " + frTens +
            "\n\trrComp: " + rrComp +
            "\n\trrTens: " + rrTens +
            "\n\triderMode: " + riderMode +
            "\n\trainMode: " + rainMode +
            "\nversion: " + version +
            "\n}\n"
    }
}
