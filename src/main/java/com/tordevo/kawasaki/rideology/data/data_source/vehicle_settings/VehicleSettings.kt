package com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * One settings file of a model, stored in "Realm-VehicleSettings-<modelID>". The field names are
 * the ones MigrationVehicleSettings works on. Each value has a *_user twin that holds the user's
 * change not yet sent to the bike; 255 there means no change (and 255 as a value means the model
 * has no such setting).
 */
@RealmClass
open class VehicleSettings : RealmObject, VehicleSettingsInterface {

    @PrimaryKey
    var id: Int = 0
    var position = 0
    var fileName: String? = null
    var comments: String? = null

    private var presetMode = UNKNOWN
    private var powerMode = UNKNOWN
    private var ktrc = UNKNOWN
    private var kecsMode = UNKNOWN
    private var frTens = UNKNOWN
    private var frComp = UNKNOWN
    private var rrTens = UNKNOWN
    private var rrComp = UNKNOWN
    private var riderMode = UNKNOWN
    private var rainMode = UNKNOWN
    private var kqs = UNKNOWN
    private var kebc = UNKNOWN
    private var klcm = UNKNOWN
    private var loadAdjustment = UNKNOWN
    private var preloadMode = UNKNOWN

    var ktrc_user = UNKNOWN
    var powerMode_user = UNKNOWN
    var kqs_user = UNKNOWN
    var kebc_user = UNKNOWN
    var klcm_user = UNKNOWN
    var loadAdjustment_user = UNKNOWN
    var preloadMode_user = UNKNOWN
    var presetMode_user = UNKNOWN
    var kecsMode_user = UNKNOWN
    var frComp_user = UNKNOWN
    var frTens_user = UNKNOWN
    var rrComp_user = UNKNOWN
    var rrTens_user = UNKNOWN
    var riderMode_user = UNKNOWN
    var rainMode_user = UNKNOWN

    var version: Long = CURRENT_VERSION

    /**
     * The values come in the order ktrc, powerMode, kqs, kebc, klcm, loadAdjustment, preloadMode,
     * presetMode, kecsMode, frComp, frTens, rrComp, rrTens, riderMode, rainMode; the user values
     * follow the same order.
     */
    constructor(
        id: Int, position: Int,
        ktrc: Int, powerMode: Int, kqs: Int, kebc: Int, klcm: Int, loadAdjustment: Int, preloadMode: Int, presetMode: Int,
        kecsMode: Int, frComp: Int, frTens: Int, rrComp: Int, rrTens: Int, riderMode: Int, rainMode: Int,
        fileName: String?, comments: String?,
        ktrcUser: Int, powerModeUser: Int, kqsUser: Int, kebcUser: Int, klcmUser: Int, loadAdjustmentUser: Int, preloadModeUser: Int,
        presetModeUser: Int, kecsModeUser: Int, frCompUser: Int, frTensUser: Int, rrCompUser: Int, rrTensUser: Int, riderModeUser: Int,
        rainModeUser: Int,
        version: Long
    ) {
        this.id = id
        this.position = position
        this.ktrc = ktrc
        this.powerMode = powerMode
        this.kqs = kqs
        this.kebc = kebc
        this.klcm = klcm
        this.loadAdjustment = loadAdjustment
        this.preloadMode = preloadMode
        this.presetMode = presetMode
        this.kecsMode = kecsMode
        this.frComp = frComp
        this.frTens = frTens
        this.rrComp = rrComp
        this.rrTens = rrTens
        this.riderMode = riderMode
        this.rainMode = rainMode
        this.fileName = fileName
        this.comments = comments
        this.ktrc_user = ktrcUser
        this.powerMode_user = powerModeUser
        this.kqs_user = kqsUser
        this.kebc_user = kebcUser
        this.klcm_user = klcmUser
        this.loadAdjustment_user = loadAdjustmentUser
        this.preloadMode_user = preloadModeUser
        this.presetMode_user = presetModeUser
        this.kecsMode_user = kecsModeUser
        this.frComp_user = frCompUser
        this.frTens_user = frTensUser
        this.rrComp_user = rrCompUser
        this.rrTens_user = rrTensUser
        this.riderMode_user = riderModeUser
        this.rainMode_user = rainModeUser
        this.version = version
    }

    /** Id 0, every value and user value 255, no name or comments. */
    constructor()

    /**
     * A copy with the given id, position, name and comments. The settings of the bike (a PDU) have
     * no id or position of their own.
     */
    constructor(id: Int, position: Int, settings: VehicleSettingsInterface, fileName: String?, comments: String?) : this(
        id, position,
        settings.ktrcValue, settings.powerModeValue, settings.kqsValue, settings.kebcValue, settings.klcmValue,
        settings.loadAdjustmentValue, settings.preloadModeValue, settings.presetModeValue, settings.kecsModeValue,
        settings.frCompValue, settings.frTensValue, settings.rrCompValue, settings.rrTensValue, settings.riderModeValue,
        settings.rainModeValue,
        fileName, comments,
        settings.ktrcUserValue, settings.powerModeUserValue, settings.kqsUserValue, settings.kebcUserValue,
        settings.klcmUserValue, settings.loadAdjustmentUserValue, settings.preloadModeUserValue,
        settings.presetModeUserValue, settings.kecsModeUserValue, settings.frCompUserValue, settings.frTensUserValue,
        settings.rrCompUserValue, settings.rrTensUserValue, settings.riderModeUserValue, settings.rainModeUserValue,
        settings.versionValue
    )

    constructor(settings: VehicleSettingsInterface, id: Int, position: Int) :
        this(id, position, settings, settings.fileNameValue, settings.commentsValue)

    /**
     * A full copy. Settings without an id or position (those of the bike) get 0 for both, the
     * first settings id.
     */
    constructor(settings: VehicleSettingsInterface) : this(settings, settings.id ?: 0, settings.settingPosition ?: 0)

    // Setters in the form the file-creating use case calls them
    @JvmName("assignId") fun setId(id: Int) { this.id = id }
    @JvmName("assignPosition") fun setPosition(position: Int) { this.position = position }
    @JvmName("assignFileName") fun setFileName(fileName: String?) { this.fileName = fileName }
    @JvmName("assignComments") fun setComments(comments: String?) { this.comments = comments }
    fun setKtrc(ktrc: Int) { this.ktrc = ktrc }
    fun setPowerMode(powerMode: Int) { this.powerMode = powerMode }
    fun setKqs(kqs: Int) { this.kqs = kqs }
    fun setKebc(kebc: Int) { this.kebc = kebc }
    fun setKlcm(klcm: Int) { this.klcm = klcm }
    fun setLoadAdjustment(loadAdjustment: Int) { this.loadAdjustment = loadAdjustment }
    fun setPreloadMode(preloadMode: Int) { this.preloadMode = preloadMode }
    fun setPresetMode(presetMode: Int) { this.presetMode = presetMode }
    fun setKecsMode(kecsMode: Int) { this.kecsMode = kecsMode }
    fun setFrComp(frComp: Int) { this.frComp = frComp }
    fun setFrTens(frTens: Int) { this.frTens = frTens }
    fun setRrComp(rrComp: Int) { this.rrComp = rrComp }
    fun setRrTens(rrTens: Int) { this.rrTens = rrTens }
    fun setRiderMode(riderMode: Int) { this.riderMode = riderMode }
    fun setRainMode(rainMode: Int) { this.rainMode = rainMode }

    override fun getID(): Int = id
    override fun getSettingPosition(): Int = position
    override fun getVersionValue(): Long = version
    override fun getFileNameValue(): String? = fileName
    override fun getCommentsValue(): String? = comments

    override fun getKECSModeValue(): Int = kecsMode
    override fun getPowerModeValue(): Int = powerMode
    override fun getRainModeValue(): Int = rainMode
    override fun getRiderModeValue(): Int = riderMode
    override fun getPresetModeValue(): Int = presetMode
    override fun getFrCompValue(): Int = frComp
    override fun getFrTensValue(): Int = frTens
    override fun getRrCompValue(): Int = rrComp
    override fun getRrTensValue(): Int = rrTens
    override fun getLoadAdjustmentValue(): Int = loadAdjustment
    override fun getPreloadModeValue(): Int = preloadMode
    override fun getKLCMValue(): Int = klcm
    override fun getKTRCValue(): Int = ktrc
    override fun getKQSValue(): Int = kqs
    override fun getKEBCValue(): Int = kebc

    override fun getKECSModeUserValue(): Int = kecsMode_user
    override fun getPowerModeUserValue(): Int = powerMode_user
    override fun getRainModeUserValue(): Int = rainMode_user
    override fun getRiderModeUserValue(): Int = riderMode_user
    override fun getPresetModeUserValue(): Int = presetMode_user
    override fun getFrCompUserValue(): Int = frComp_user
    override fun getFrTensUserValue(): Int = frTens_user
    override fun getRrCompUserValue(): Int = rrComp_user
    override fun getRrTensUserValue(): Int = rrTens_user
    override fun getLoadAdjustmentUserValue(): Int = loadAdjustment_user
    override fun getPreloadModeUserValue(): Int = preloadMode_user
    override fun getKLCMUserValue(): Int = klcm_user
    override fun getKTRCUserValue(): Int = ktrc_user
    override fun getKQSUserValue(): Int = kqs_user
    override fun getKEBCUserValue(): Int = kebc_user

    override fun toString(): String {
        return "VehicleSettings: { id: $id, position: $position, fileName: $fileName, comments: $comments," +
            " ktrc: $ktrc/$ktrc_user, powerMode: $powerMode/$powerMode_user, kqs: $kqs/$kqs_user, kebc: $kebc/$kebc_user," +
            " klcm: $klcm/$klcm_user, loadAdjustment: $loadAdjustment/$loadAdjustment_user," +
            " preloadMode: $preloadMode/$preloadMode_user, presetMode: $presetMode/$presetMode_user," +
            " kecsMode: $kecsMode/$kecsMode_user, frComp: $frComp/$frComp_user, frTens: $frTens/$frTens_user," +
            " rrComp: $rrComp/$rrComp_user, rrTens: $rrTens/$rrTens_user, riderMode: $riderMode/$riderMode_user," +
            " rainMode: $rainMode/$rainMode_user, version: $version }"
    }

    companion object {

        private const val UNKNOWN = 255

        /** The schema version the files are written at. */
        private const val CURRENT_VERSION = 6L

        // Feature ids, as VehicleSettingsAdapter checks them
        private const val FEATURE_KTRC = 0
        private const val FEATURE_POWER_MODE = 1
        private const val FEATURE_KQS = 2
        private const val FEATURE_KEBC = 3
        private const val FEATURE_KLCM = 4
        private const val FEATURE_LOAD_ADJUSTMENT = 5
        private const val FEATURE_PRELOAD_MODE = 6
        private const val FEATURE_RIDING_MODE = 7
        private const val FEATURE_KECS_MODE = 8
        private const val FEATURE_FR_COMP = 9
        private const val FEATURE_FR_TENS = 10
        private const val FEATURE_RR_COMP = 11
        private const val FEATURE_RR_TENS = 12

        /**
         * The settings each model has: those CreateVehicleSettingsFileUseCase gives a value other
         * than 255 in the rider preset (4). An unknown model has none.
         */
        fun getSupportedFeaturesFor(model: VehicleModel): ArrayList<Int> {
            val list = ArrayList<Int>()
            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                    list.add(FEATURE_KTRC)
                    list.add(FEATURE_POWER_MODE)
                    list.add(FEATURE_RIDING_MODE)
                }
            }
            // KQS: all but model 3
            when (model.modelID) {
                0, 1, 2, 4, 5, 6, 7, 8, 9 -> list.add(FEATURE_KQS)
            }
            // KEBC
            when (model.modelID) {
                0, 1, 2, 7, 9 -> list.add(FEATURE_KEBC)
            }
            // KLCM
            when (model.modelID) {
                0, 1, 2, 4, 8, 9 -> list.add(FEATURE_KLCM)
            }
            // Load adjustment and preload: models 0 and 1; model 9 has the preload only
            when (model.modelID) {
                0, 1 -> list.add(FEATURE_LOAD_ADJUSTMENT)
            }
            when (model.modelID) {
                0, 1, 9 -> list.add(FEATURE_PRELOAD_MODE)
            }
            // KECS and the four suspension steps: all but models 7 and 9
            when (model.modelID) {
                0, 1, 2, 3, 4, 5, 6, 8 -> {
                    list.add(FEATURE_KECS_MODE)
                    list.add(FEATURE_FR_COMP)
                    list.add(FEATURE_FR_TENS)
                    list.add(FEATURE_RR_COMP)
                    list.add(FEATURE_RR_TENS)
                }
            }
            return list
        }

        /** The values of a setting for the models that have it, none for the others. */
        private fun valuesFor(model: VehicleModel, feature: Int, values: IntRange): ArrayList<Int> {
            val list = ArrayList<Int>()
            if (getSupportedFeaturesFor(model).contains(feature)) list.addAll(values)
            return list
        }

        /**
         * 1 sport, 2 road, 3 rain, 4 to 7 rider 1 to 4. Models 0, 1, 4 and 9 take presets 1 to 4
         * only, and model 2 the rider preset only (as CreateVehicleSettingsFileUseCase builds them).
         */
        fun getSupportedPresetModeFor(model: VehicleModel): ArrayList<Int> {
            return when (model.modelID) {
                0, 1, 4, 9 -> valuesFor(model, FEATURE_RIDING_MODE, 1..4)
                2 -> valuesFor(model, FEATURE_RIDING_MODE, 4..4)
                else -> valuesFor(model, FEATURE_RIDING_MODE, 1..7)
            }
        }

        /** 1 full, 2 middle, 3 low. */
        fun getSupportedPowerModeFor(model: VehicleModel) = valuesFor(model, FEATURE_POWER_MODE, 1..3)

        /** 1 off, 2 to 10 levels 1 to 9 (11, rain, is shown only while the rain mode is on). */
        fun getSupportedKtrcFor(model: VehicleModel) = valuesFor(model, FEATURE_KTRC, 1..10)

        /** 1 hard, 2 normal, 3 soft. */
        fun getSupportedKecsModeFor(model: VehicleModel) = valuesFor(model, FEATURE_KECS_MODE, 1..3)

        /** The suspension and load steps: 1 to 11 stand for -5 to +5. */
        fun getSupportedFrTensFor(model: VehicleModel) = valuesFor(model, FEATURE_FR_TENS, 1..11)

        fun getSupportedFrCompFor(model: VehicleModel) = valuesFor(model, FEATURE_FR_COMP, 1..11)

        fun getSupportedRrTensFor(model: VehicleModel) = valuesFor(model, FEATURE_RR_TENS, 1..11)

        fun getSupportedRrCompFor(model: VehicleModel) = valuesFor(model, FEATURE_RR_COMP, 1..11)

        /** 1 rider, 2 rider and luggage, 3 rider, passenger and luggage. */
        fun getSupportedPreloadModeFor(model: VehicleModel) = valuesFor(model, FEATURE_PRELOAD_MODE, 1..3)

        fun getSupportedLoadAdjFor(model: VehicleModel) = valuesFor(model, FEATURE_LOAD_ADJUSTMENT, 1..11)
    }
}
