/*
 * Drives the RecyclerView of the vehicle tuning screen. An ordered list of holder ids decides
 * which setting rows appear, and each id also serves as the view type and the stable item id.
 * updateSettings supplies the settings, the model and the supported feature ids. Binding then
 * shows each row's pending user value, or else its downloaded value, dims unsupported rows, and
 * passes changed and error flags to the holders. Holder callbacks clear the matching error flag
 * and forward the current value with the settings id to the listener. Expand/collapse callbacks
 * rebuild the row list.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsCommentsViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsCommentsViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFrCompViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFrCompViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFrTensViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFrTensViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKEBCViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKEBCViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKECSModeViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKECSModeViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKLCMViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKQSViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKQSViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKTRCViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsKTRCViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsLoadAdjustmentViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsLoadAdjustmentViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsModelViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsPayloadModeViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsPayloadModeViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsPowerModeViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsPowerModeViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRidingModeViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRidingModeViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRidingSupportViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRrCompViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRrCompViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRrTensViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsRrTensViewHolderListener

/**
 ******************* VehicleSettingsAdapter ********************
 *
 * Purpose: Parameters Tuning Screen. Adapter Contains all the
 * methods used to manage the parameter rows.
 *
 */

class VehicleSettingsAdapter(

    private val mListener: VehicleSettingsAdapterListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    VehicleSettingsCommentsViewHolderListener,
    VehicleSettingsFrCompViewHolderListener,
    VehicleSettingsFrTensViewHolderListener,
    VehicleSettingsKEBCViewHolderListener,
    VehicleSettingsKECSModeViewHolderListener,
    VehicleSettingsKLCMViewHolderListener,
    VehicleSettingsKQSViewHolderListener,
    VehicleSettingsKTRCViewHolderListener,
    VehicleSettingsLoadAdjustmentViewHolderListener,
    VehicleSettingsPayloadModeViewHolderListener,
    VehicleSettingsPowerModeViewHolderListener,
    VehicleSettingsRidingModeViewHolderListener,
    VehicleSettingsRrCompViewHolderListener,
    VehicleSettingsRrTensViewHolderListener {

    companion object {

        private const val TAG = "VehicleSettingsAdapter"
        /**
         * Row view types. Each constant is also the row's stable item id. In the full list built
         * by setupAdapterHolderList, each constant also equals that row's position, so the order
         * here is the default display order.
         */
        const val HOLDER_MODEL = 0
        const val HOLDER_RIDING_MODE = 1
        const val HOLDER_POWER_MODE = 2
        const val HOLDER_KTRC = 3
        const val HOLDER_KECS_MODE = 4
        const val HOLDER_FR_TENS = 5
        const val HOLDER_FR_COMP = 6
        const val HOLDER_RR_TENS = 7
        const val HOLDER_RR_COMP = 8
        const val HOLDER_PAYLOAD_MODE = 9
        const val HOLDER_LOAD_ADJ = 10
        const val HOLDER_RIDING_SUPPORT = 11
        const val HOLDER_KQS = 12
        const val HOLDER_KEBC = 13
        const val HOLDER_COMMENTS = 14

        /**
         * Shown in the model row when no model has been supplied through updateSettings.
         */
        private const val UNKNOWN = "Unknown"

        //Alpha value when some field is not active
        private const val DEACTIVATED_ALPHA = 0.3f
        /**
         * Full opacity is set explicitly on every bind. Recycled row views keep the alpha of
         * whatever row they last showed, so dimming alone would leak into other rows.
         */
        private const val ACTIVATED_ALPHA = 1.0f

    }

    /**
     * Visible rows in display order, each entry a HOLDER_ constant. Every constant may appear at
     * most once, because the entry doubles as the stable item id. Only setupAdapterHolderList and
     * the three expand/collapse callbacks change it.
     */
    private val mHolderList: ArrayList<Int>
    /**
     * Filled once in init with the seven mode-dependent holder ids: power mode, KTRC, KECS and the
     * four suspension rows.
     */
    private val mRiderModeUnactiveRows: ArrayList<Int>
    /**
     * Latest settings from updateSettings or updateSettingValue. While it is null, binding skips
     * every holder's bind call. Only the alpha updates and the model row still run.
     */
    private var mSettings: VehicleSettingsInterface? = null
    /**
     * Vehicle model from updateSettings. Its modelID picks per-model behaviour during binding (ids
     * 2, 3, 4 and 7 are tested), and its commercialName fills the model row.
     */
    private var mModel: VehicleModel? = null
    // Holds supported feature ids, which differ from the holder ids
    private var mSupportedRows: ArrayList<Int>? = null
    /**
     * Holder ids of rows whose pending user value differs from the downloaded one.
     * updateHighlightedFields rebuilds it from empty, and each bind passes membership in it as the
     * holder's changed flag.
     */
    private var mChangedRows: ArrayList<Int> = ArrayList()
    /**
     * Show/expand flags, all true at start. The expand/collapse callbacks flip them and read them
     * to decide whether to insert or remove rows. Some are also passed to bind calls.
     */
    private var mHolderModelActive: Boolean = true
    private var mHolderKTRCActive: Boolean = true
    private var mHolderPowerModeActive: Boolean = true
    private var mHolderKQSActive : Boolean = true
    private var mHolderKEBCActive : Boolean = true
    private var mHolderPreloadModeActive: Boolean = true
    /**
     * Passed to the riding-mode holder's bind and flipped by onExpandCollapseRidingModeClicked.
     */
    private var mHolderPresetModeActive: Boolean = true
    private var mHolderKECSModeActive: Boolean = true
    /**
     * Passed to the KECS holder's bind and flipped by onExpandCollapseKECSClicked.
     */
    private var mHolderKECSModeUnfold: Boolean = true
    /**
     * True while the four suspension rows follow the riding-mode expand/collapse.
     * onExpandCollapseKECSClicked flips it, so the riding-mode toggle leaves the suspension flags
     * alone while KECS has collapsed them.
     */
    private var mHolderFRActiveByKECS: Boolean = true
    private var mHolderFrCompActive: Boolean = true
    private var mHolderFrTensActive: Boolean = true
    private var mHolderRrCompActive: Boolean = true
    private var mHolderRrTensActive: Boolean = true
    private var mHolderCommentsActive: Boolean = true
    private var mHolderRidingSupport: Boolean = true
    private var mHolderLoadAdjustmentActive: Boolean = true

    /**
     * Download error flags, one per field. updateDownloadError sets a flag when the downloaded
     * value is 0. Each flag goes to its holder's bind. cleanErrors clears all of them on
     * updateSettings, and the matching holder callback clears its own.
     */
    private var mErrorKTRCValue = false
    private var mErrorPowerModeValue = false
    private var mErrorKQSValue = false
    private var mErrorKEBCValue = false
    private var mErrorKLCMValue = false
    private var mErrorPreloadModeValue = false
    private var mErrorPresetModeValue = false
    private var mErrorKECSModeValue = false
    private var mErrorFrCompValue = false
    private var mErrorFrTensValue = false
    private var mErrorRrCompValue = false
    private var mErrorLoadAdjustmentValue = false
    private var mErrorRrTensValue = false

    /**
     * Shared across rows during binding. The riding-mode bind and updateHighlightedFields write it
     * through setRiderModeEnable. The power, KTRC, KECS and suspension rows read it. A row bound
     * before the riding-mode row sees whatever the previous writer left.
     */
    private var riderModeEnable : Boolean = false

    /**
     * The lists are created before they are filled. Stable ids are switched on here, before any
     * RecyclerView can attach, because the library rejects that call once observers are
     * registered.
     */
    init {

        mHolderList = ArrayList()
        mRiderModeUnactiveRows = ArrayList()
        mChangedRows = ArrayList()
        setupAdapterHolderList()
        setupUnactiveRiderModeRows()
        // With stable ids, a row keeps its id when expand/collapse shifts its position. That lets
        // RecyclerView keep each row's view across the full refreshes those callbacks trigger.
        setHasStableIds(true)
    }
    /**
     * Configures the list of available settings items.
     */
    private fun setupAdapterHolderList(){

        mHolderModelActive = true
        // Rows are appended one after another in constant order, from MODEL at position 0 to
        // COMMENTS at position 14. The expand/collapse callbacks compute their insert positions
        // relative to this order.
        var nextIndex = 0
        mHolderList.add(nextIndex, HOLDER_MODEL)
        nextIndex++

        mHolderPresetModeActive = true
        mHolderList.add(nextIndex, HOLDER_RIDING_MODE)
        nextIndex++

        mHolderPowerModeActive = true
        mHolderList.add(nextIndex, HOLDER_POWER_MODE)
        nextIndex++

        mHolderKTRCActive = true
        mHolderList.add(nextIndex, HOLDER_KTRC)
        nextIndex++

        mHolderKECSModeActive = true
        mHolderKECSModeUnfold = true
        mHolderList.add(nextIndex, HOLDER_KECS_MODE)
        nextIndex++

        mHolderFrCompActive = true
        mHolderList.add(nextIndex, HOLDER_FR_TENS)
        nextIndex++

        mHolderFrTensActive = true
        mHolderList.add(nextIndex, HOLDER_FR_COMP)
        nextIndex++

        mHolderRrCompActive = true
        mHolderList.add(nextIndex, HOLDER_RR_TENS)
        nextIndex++

        mHolderRrTensActive = true
        mHolderList.add(nextIndex, HOLDER_RR_COMP)
        nextIndex++

        mHolderPreloadModeActive = true
        mHolderList.add(nextIndex, HOLDER_PAYLOAD_MODE)
        nextIndex++

        mHolderLoadAdjustmentActive = true
        mHolderList.add(nextIndex, HOLDER_LOAD_ADJ)
        nextIndex++

        mHolderRidingSupport = true
        mHolderList.add(nextIndex, HOLDER_RIDING_SUPPORT)
        nextIndex++


        mHolderKQSActive = true
        mHolderList.add(nextIndex, HOLDER_KQS)
        nextIndex++

        mHolderKEBCActive = true
        mHolderList.add(nextIndex, HOLDER_KEBC)
        nextIndex++

        mHolderCommentsActive = true
        mHolderList.add(nextIndex, HOLDER_COMMENTS)
    }


    /**
     * Configures Rows that Need to be inactive
     * When the rider mode is not enabled
     */
    private fun setupUnactiveRiderModeRows(){

        // The list keeps the insertion order shown. Only these seven holder ids are collected.
        mRiderModeUnactiveRows.add(HOLDER_KTRC) //KTRC
        mRiderModeUnactiveRows.add(HOLDER_POWER_MODE) // Power Mode
        mRiderModeUnactiveRows.add(HOLDER_KECS_MODE) //KECS Mode
        mRiderModeUnactiveRows.add(HOLDER_FR_COMP) //Front Comp
        mRiderModeUnactiveRows.add(HOLDER_FR_TENS) //Front Tens
        mRiderModeUnactiveRows.add(HOLDER_RR_COMP) //Rear Comp
        mRiderModeUnactiveRows.add(HOLDER_RR_TENS) //Rear Tens

    }

    /**
     * Returns the view item type, to display the correct view e.g. header, setting.
     */
    override fun getItemViewType(position: Int): Int {

        // Returns the holder constant unchanged. Any value placed in mHolderList needs a case in
        // onCreateViewHolder, or it falls into the riding-support fallback.
        Log.i(TAG, "getItemViewType: Position: $position ID: ${mHolderList[position]}")
        return mHolderList[position]
    }

    /**
     * Returns the view item id. This function is used together with setHasStableIds(true).
     */
    override fun getItemId(position: Int): Long {

        Log.i(TAG, "getItemId Position: $position ID: ${mHolderList[position]}")
        // The ids stay unique because each constant is added once. The expand callbacks only
        // remove constants or re-insert ones that were removed.
        return mHolderList[position].toLong()
    }

    /**
     * Returns the number of list adapter items.
     */
    override fun getItemCount(): Int {
        // Shrinks and grows as the collapse and expand callbacks rebuild mHolderList.
        return mHolderList.size
    }

    /**
     * Creates a new view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        Log.i(TAG, "onCreateViewHolder ViewType")

        // Inflates the layout for the view type and wraps it in the matching holder. Every holder
        // except the model and riding-support ones gets this adapter as its listener, so user
        // actions return through the callbacks below.
        return when (viewType) {

            HOLDER_MODEL -> {
                Log.i(TAG, "View Type: HOLDER_MODEL")
                val row = getModelRow(parent)
                VehicleSettingsModelViewHolder(row)
            }
            HOLDER_RIDING_MODE -> {
                Log.i(TAG, "View Type: HOLDER_RIDING_MODE")
                val row = getRidingModeRow(parent)
                VehicleSettingsRidingModeViewHolder(row, this)
            }
            HOLDER_POWER_MODE -> {
                Log.i(TAG, "View Type: HOLDER_POWER_MODE")
                val row = getPowerRow(parent)
                VehicleSettingsPowerModeViewHolder(row, this)
            }
            HOLDER_KTRC -> {
                Log.i(TAG, "View Type: HOLDER_KTRC")
                val row = getKTRCRow(parent)
                VehicleSettingsKTRCViewHolder(row, this)
            }
            HOLDER_KECS_MODE -> {
                val row = getKECSModeRow(parent)
                VehicleSettingsKECSModeViewHolder(row, this)
            }
            HOLDER_FR_TENS -> {
                Log.i(TAG, "View Type: HOLDER_FR_TENS")
                val row = getFrTensRow(parent)
                VehicleSettingsFrTensViewHolder(row, this)
            }
            HOLDER_FR_COMP -> {
                Log.i(TAG, "View Type: HOLDER_FR_COMP")
                val row = getFrCompRow(parent)
                VehicleSettingsFrCompViewHolder(row, this)
            }
            HOLDER_RR_TENS -> {
                Log.i(TAG, "View Type: HOLDER_RR_TENS")
                val row = getRrTensRow(parent)
                VehicleSettingsRrTensViewHolder(row, this)
            }
            HOLDER_RR_COMP -> {
                Log.i(TAG, "View Type: HOLDER_RR_COMP")
                val row = getRrCompRow(parent)
                VehicleSettingsRrCompViewHolder(row, this)
            }
            HOLDER_PAYLOAD_MODE -> {
                Log.i(TAG, "View Type: HOLDER_PAYLOAD_MODE")
                val row = getPayloadModeRow(parent)
                VehicleSettingsPayloadModeViewHolder(row, this)
            }
            HOLDER_LOAD_ADJ -> {
                Log.i(TAG, "View Type: HOLDER_LOAD_ADJ")
                val row = getLoadAdjustmentRow(parent)
                VehicleSettingsLoadAdjustmentViewHolder(row, this)
            }
            HOLDER_RIDING_SUPPORT -> {
                Log.i(TAG, "View Type: HOLDER_RIDING_SUPPORT")
                val row = getRidingSupportRow(parent)
                VehicleSettingsRidingSupportViewHolder(row)
            }
            HOLDER_KQS -> {
                Log.i(TAG, "View Type: HOLDER_KQS")
                val row = getKQSRow(parent)
                VehicleSettingsKQSViewHolder(row, this)
            }
            HOLDER_KEBC -> {
                Log.i(TAG, "View Type: HOLDER_KEBC")
                val row = getKEBCRow(parent)
                VehicleSettingsKEBCViewHolder(row, this)
            }
            HOLDER_COMMENTS -> {
                Log.i(TAG, "View Type: HOLDER_COMMENTS")
                val row = getCommentsRow(parent)
                VehicleSettingsCommentsViewHolder(row, this)
            }
            else -> {
                Log.i(TAG, "View Type: else")
                val row = getRidingSupportRow(parent)
                VehicleSettingsRidingSupportViewHolder(row)
            }
        }
    }

    /**
     * Binds each row view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i(TAG, "onBindViewHolder settings.")

        // Branches on the holder id at this position. Each cast assumes the holder was created for
        // that same id, which holds as long as every change to mHolderList is followed by a
        // notify.
        when (mHolderList[position]) {
            HOLDER_MODEL -> {
                val modelHolder = holder as VehicleSettingsModelViewHolder
                // Shows the commercial name when a model is set, otherwise the Unknown text.
                if (mModel != null) {
                    modelHolder.value.text = mModel!!.commercialName
                } else {
                    modelHolder.value.text = UNKNOWN
                }
            }
            HOLDER_RIDING_MODE -> {
                val riderModeHolder = holder as VehicleSettingsRidingModeViewHolder
                // True only for model ids 2, 3 and 7. A null model compares unequal and gives
                // false.
                val isRideOn = mModel?.modelID == 3 || mModel?.modelID == 2 || mModel?.modelID == 7
                mSettings?.let {
                    // A user value of 255 means no change is pending. For example, user 5 with
                    // downloaded 2 shows 5, while user 255 or user 2 shows 2. The downloaded value
                    // must be non-null in the fallback branch, or the !! throws.
                    val currentRiderMode =
                        if (it.getPresetModeUserValue() != 255 && it.getPresetModeUserValue() != it.getPresetModeValue()) {
                            it.getPresetModeUserValue()
                        } else {
                            it.getPresetModeValue()!!
                        }

                    var modelPwdRn = 0
                    // Only model id 2 reads the rain mode value, which must then be non-null.
                    // Every other model passes 0.
                    if (mModel?.modelID == 2) {
                        modelPwdRn = mSettings!!.getRainModeValue()!!
                    }

                    // Preset values 4 through 7 switch the shared rider-mode flag on, and any
                    // other value switches it off. The mode-dependent rows read this flag when
                    // they bind after this row.
                    if (currentRiderMode == 4 || currentRiderMode == 5 || currentRiderMode == 6 || currentRiderMode == 7) {
                        setRiderModeEnable(true)
                    } else {
                        setRiderModeEnable(false)
                    }

                    // Feature id 7 marks riding mode as supported. mSupportedRows must already be
                    // set by updateSettings, or the !! throws.
                    riderModeHolder.bind(
                        currentRiderMode,
                        isRideOn,
                        mHolderPresetModeActive,
                        mSupportedRows!!.contains(7),
                        mErrorPresetModeValue,
                        mChangedRows.contains(HOLDER_RIDING_MODE),
                        modelPwdRn
                    )
                }

                // Runs even when mSettings is null, so an unbound row still gets the correct alpha
                // for feature 7. A null mSupportedRows counts as unsupported.
                updateActiveState(
                    riderModeHolder.labelText,
                    riderModeHolder.labelValue,
                    7
                )
            }
            HOLDER_POWER_MODE -> {
                val powerModeHolder = holder as VehicleSettingsPowerModeViewHolder
                // The model ids that enable the power row on their own, whatever the rider flag
                // says.
                val isPowerModeEnable = mModel?.modelID == 3 || mModel?.modelID == 2 || mModel?.modelID == 7
                var isPowerModeRiderModeEnable = false

                var modelPwdRn = 0
                if (mModel?.modelID == 2) {
                    // Runs outside the settings null check, so for model id 2 this needs mSettings
                    // to be set.
                    modelPwdRn = mSettings!!.getRainModeValue()!!
                }

                // Null when the settings or the downloaded power value are null. The bind is then
                // skipped, and only the alpha updates below run.
                val mCurrentPowerType = mSettings?.let {
                    if (it.getPowerModeValue() == null) {
                        null
                    } else if (it.getPowerModeUserValue() != 255 && it.getPowerModeUserValue() != it.getPowerModeValue()) {
                        it.getPowerModeUserValue()
                    } else {
                        it.getPowerModeValue()!!
                    }
                }

                mCurrentPowerType?.let {
                    val supportedRows = mSupportedRows
                    // Rider-mode activation requires feature 1. It then follows riderModeEnable,
                    // except that model id 3 is always activated. Example: model 5, feature 1
                    // supported, flag off gives false.
                    if (supportedRows!!.contains(1)) {
                        if(riderModeEnable){
                            isPowerModeRiderModeEnable = true
                        } else {
                            if (mModel?.modelID == 3) {
                                isPowerModeRiderModeEnable = true
                            }
                        }
                    }

                    powerModeHolder.bind(
                        it,
                        isPowerModeEnable,
                        isPowerModeRiderModeEnable,
                        mErrorPowerModeValue,
                        mChangedRows.contains(HOLDER_POWER_MODE),
                        modelPwdRn
                    )
                }

                // Dims or restores the label, value and icon depending only on whether feature 1
                // is supported.
                updateActiveState(
                    powerModeHolder.label,
                    powerModeHolder.value,
                    powerModeHolder.icon,
                    1
                )

                // Reached only for models other than 2, 3 and 7 with the rider flag on, since
                // model 3 is excluded here. So this branch always leaves the row at full opacity.
                if (!isPowerModeEnable && isPowerModeRiderModeEnable) {
                    updateActiveStateRiderMode(
                        powerModeHolder.label,
                        powerModeHolder.value,
                        powerModeHolder.icon
                    )
                }
            }
            HOLDER_KTRC -> {
                val ktrcHolder = holder as VehicleSettingsKTRCViewHolder
                // The model ids that enable the KTRC row on their own.
                val isKTRCEnable = mModel?.modelID == 2 || mModel?.modelID == 3 || mModel?.modelID == 7
                var isKTRCRiderModeEnable = false

                var modelPwdRn = 0
                if (mModel?.modelID == 2) {
                    // As in the power branch, model id 2 needs mSettings and its rain mode value
                    // to be non-null.
                    modelPwdRn = mSettings!!.getRainModeValue()!!
                }

                // Same value selection as the other rows: the pending user value if one exists,
                // else the downloaded value, or null when either settings or the downloaded value
                // is null.
                val mCurrentKTRCType = mSettings?.let {
                    if (it.getKTRCValue() == null) {
                        null
                    } else if (it.getKTRCUserValue() != 255 && it.getKTRCUserValue() != it.getKTRCValue()) {
                        it.getKTRCUserValue()
                    } else {
                        it.getKTRCValue()!!
                    }
                }

                mCurrentKTRCType?.let {
                    val supportedRows = mSupportedRows
                    // Feature 0 gates KTRC. Models 2, 3 and 7 are activated whatever the rider
                    // flag says, and others only when the flag is on.
                    if (supportedRows!!.contains(0)) {
                        if(riderModeEnable){
                            isKTRCRiderModeEnable = true
                        } else {
                            if (mModel?.modelID == 2 || mModel?.modelID == 3 || mModel?.modelID == 7) {
                                isKTRCRiderModeEnable = true
                            }
                        }
                    }

                    // The model id goes first and may be null when no model was supplied.
                    ktrcHolder.bind(
                        mModel?.modelID,
                        it,
                        isKTRCRiderModeEnable,
                        isKTRCEnable,
                        mErrorKTRCValue,
                        mChangedRows.contains(HOLDER_KTRC),
                        modelPwdRn
                    )
                }

                updateActiveState(
                    ktrcHolder.label,
                    ktrcHolder.value,
                    ktrcHolder.icon,
                    0
                )

                // Because isKTRCEnable tests the same models as the else branch above, this runs
                // only for other models with the rider flag on. The row ends at full opacity.
                if (!isKTRCEnable && isKTRCRiderModeEnable) {
                    updateActiveStateRiderMode(
                        ktrcHolder.label,
                        ktrcHolder.value,
                        ktrcHolder.icon
                    )
                }
            }
            HOLDER_KECS_MODE -> {
                val kecsHolder = holder as VehicleSettingsKECSModeViewHolder
                var isKECSModeRiderModeEnable = false

                // Null settings or a null downloaded KECS value skip the bind below.
                val mCurrentKECSModeType = mSettings?.let {
                    if (it.getKECSModeValue() == null) {
                        null
                    } else if (it.getKECSModeUserValue() != 255 && it.getKECSModeUserValue() != it.getKECSModeValue()) {
                        it.getKECSModeUserValue()
                    } else {
                        it.getKECSModeValue()!!
                    }
                }

                mCurrentKECSModeType?.let {
                    val supportedRows = mSupportedRows
                    // Feature 8 and the rider flag must both hold. No model id bypass exists for
                    // this row.
                    if (supportedRows!!.contains(8)) {
                        if(riderModeEnable){
                            isKECSModeRiderModeEnable = true
                        }
                    }

                    // The unfold flag lets the holder show whether the suspension rows below are
                    // expanded.
                    kecsHolder.bind(
                        it,
                        mHolderKECSModeUnfold,
                        isKECSModeRiderModeEnable,
                        mErrorKECSModeValue,
                        mChangedRows.contains(HOLDER_KECS_MODE)
                    )
                }

                // Alpha from feature 8 support alone.
                updateActiveState(
                    kecsHolder.label,
                    kecsHolder.value,
                    kecsHolder.icon,
                    8
                )

                // Needs both feature 8 and the rider flag, so it can only activate. By then
                // updateActiveState has already activated the row for feature 8.
                if (isKECSModeRiderModeEnable) {
                    updateActiveStateRiderMode(
                        kecsHolder.label,
                        kecsHolder.value,
                        kecsHolder.icon
                    )
                }
            }
            HOLDER_FR_TENS -> {
                val frTensHolder = holder as VehicleSettingsFrTensViewHolder
                var isFRTensRiderModeEnable = false

                // Front tension value: the pending user value when one exists, else the downloaded
                // value.
                val mCurrentFrTensType = mSettings?.let {
                    if (it.getFrTensValue() == null) {
                        null
                    } else if (it.getFrTensUserValue() != 255 && it.getFrTensUserValue() != it.getFrTensValue()) {
                        it.getFrTensUserValue()
                    } else {
                        it.getFrTensValue()!!
                    }
                }

                mCurrentFrTensType?.let {
                    val supportedRows = mSupportedRows
                    // Front tension uses feature 10. Front compression uses 9, rear tension 12 and
                    // rear compression 11.
                    if (supportedRows!!.contains(10)) {
                        if(riderModeEnable){
                            isFRTensRiderModeEnable = true
                        }
                    }

                    frTensHolder.bind(
                        it,
                        isFRTensRiderModeEnable,
                        mErrorFrTensValue,
                        mChangedRows.contains(HOLDER_FR_TENS)
                    )
                }

                // The suspension rows have a label and a value but no icon, so the two-TextView
                // overload is used.
                updateActiveState(
                    frTensHolder.label,
                    frTensHolder.value,
                    10
                )

                if (isFRTensRiderModeEnable) {
                    // A null icon is passed because the suspension rows have none.
                    // updateActiveStateRiderMode then skips the image.
                    updateActiveStateRiderMode(
                        frTensHolder.label,
                        frTensHolder.value,
                        null
                    )
                }
            }
            HOLDER_FR_COMP -> {
                val frCompHolder = holder as VehicleSettingsFrCompViewHolder
                var isFRCompRiderModeEnable = false

                // Same selection as front tension, applied to the front compression value.
                val mCurrentFrCompType = mSettings?.let {
                    if (it.getFrCompValue() == null) {
                        null
                    } else if (it.getFrCompUserValue() != 255 && it.getFrCompUserValue() != it.getFrCompValue()) {
                        it.getFrCompUserValue()
                    } else {
                        it.getFrCompValue()!!
                    }
                }

                mCurrentFrCompType?.let {
                    val supportedRows = mSupportedRows
                    // Feature 9 plus the rider flag.
                    if (supportedRows!!.contains(9)) {
                        if(riderModeEnable){
                            isFRCompRiderModeEnable = true
                        }
                    }

                    frCompHolder.bind(
                        it,
                        isFRCompRiderModeEnable,
                        mErrorFrCompValue,
                        mChangedRows.contains(HOLDER_FR_COMP)
                    )
                }

                updateActiveState(
                    frCompHolder.label,
                    frCompHolder.value,
                    9
                )

                if (isFRCompRiderModeEnable) {
                    updateActiveStateRiderMode(
                        frCompHolder.label,
                        frCompHolder.value,
                        null
                    )
                }
            }

            HOLDER_RR_TENS -> {
                val rrTensHolder = holder as VehicleSettingsRrTensViewHolder
                var isRRTensRiderModeEnable = false

                // Same selection, applied to the rear tension value.
                val mCurrentRrTensType = mSettings?.let {
                    if (it.getRrTensValue() == null) {
                        null
                    } else if (it.getRrTensUserValue() != 255 && it.getRrTensUserValue() != it.getRrTensValue()) {
                        it.getRrTensUserValue()
                    } else {
                        it.getRrTensValue()!!
                    }
                }

                mCurrentRrTensType?.let {
                    val supportedRows = mSupportedRows
                    // Feature 12 plus the rider flag.
                    if (supportedRows!!.contains(12)) {
                        if(riderModeEnable){
                            isRRTensRiderModeEnable = true
                        }
                    }

                    rrTensHolder.bind(
                        it,
                        isRRTensRiderModeEnable,
                        mErrorRrTensValue,
                        mChangedRows.contains(HOLDER_RR_TENS)
                    )
                }

                updateActiveState(
                    rrTensHolder.label,
                    rrTensHolder.value,
                    12
                )

                if (isRRTensRiderModeEnable) {
                    updateActiveStateRiderMode(
                        rrTensHolder.label,
                        rrTensHolder.value,
                        null
                    )
                }
            }
            HOLDER_RR_COMP -> {
                val rrCompHolder = holder as VehicleSettingsRrCompViewHolder
                var isRRCompRiderModeEnable = false

                // Same selection, applied to the rear compression value.
                val mCurrentRrCompType = mSettings?.let {
                    if (it.getRrCompValue() == null) {
                        null
                    } else if (it.getRrCompUserValue() != 255 && it.getRrCompUserValue() != it.getRrCompValue()) {
                        it.getRrCompUserValue()
                    } else {
                        it.getRrCompValue()!!
                    }
                }

                mCurrentRrCompType?.let {
                    val supportedRows = mSupportedRows
                    // Feature 11 plus the rider flag.
                    if (supportedRows!!.contains(11)) {
                        if(riderModeEnable){
                            isRRCompRiderModeEnable = true
                        }
                    }

                    rrCompHolder.bind(
                        it,
                        isRRCompRiderModeEnable,
                        mErrorRrCompValue,
                        mChangedRows.contains(HOLDER_RR_COMP)
                    )
                }

                updateActiveState(
                    rrCompHolder.label,
                    rrCompHolder.value,
                    11
                )

                if (isRRCompRiderModeEnable) {
                    updateActiveStateRiderMode(
                        rrCompHolder.label,
                        rrCompHolder.value,
                        null
                    )
                }
            }
            HOLDER_PAYLOAD_MODE -> {
                val payloadModeHolder = holder as VehicleSettingsPayloadModeViewHolder
                // Same selection, applied to the preload value. No model check or rider flag is
                // involved for this row.
                val mCurrentPayloadModeType = mSettings?.let {
                    if (it.getPreloadModeValue() == null) {
                        null
                    } else if (it.getPreloadModeUserValue() != 255 &&
                        it.getPreloadModeUserValue() != it.getPreloadModeValue()
                    ) {
                        it.getPreloadModeUserValue()
                    } else {
                        it.getPreloadModeValue()!!
                    }
                }
                mCurrentPayloadModeType?.let {
                    // Passes the preload active flag, which payload expand/collapse flips, and
                    // whether feature 6 is supported.
                    payloadModeHolder.bind(
                        it,
                        mHolderPreloadModeActive,
                        mSupportedRows!!.contains(6),
                        mErrorPreloadModeValue,
                        mChangedRows.contains(HOLDER_PAYLOAD_MODE)
                    )
                }

                updateActiveState(
                    payloadModeHolder.label,
                    payloadModeHolder.value,
                    6)
            }
            HOLDER_LOAD_ADJ -> {
                val loadAdjustmentHolder = holder as VehicleSettingsLoadAdjustmentViewHolder
                val mCurrentLoadAdjustmentType = mSettings?.let {
                    if (it.getLoadAdjustmentValue() == null) {
                        null
                    } else if (it.getLoadAdjustmentUserValue() != 255 &&
                        it.getLoadAdjustmentUserValue() != it.getLoadAdjustmentValue()
                    ) {
                        it.getLoadAdjustmentUserValue()
                    } else {
                        it.getLoadAdjustmentValue()!!
                    }
                }
                mCurrentLoadAdjustmentType?.let {
                    // Load adjustment is gated only by feature 5. It appears in the list only
                    // while payload mode is expanded.
                    loadAdjustmentHolder.bind(
                        it,
                        mSupportedRows!!.contains(5),
                        mErrorLoadAdjustmentValue,
                        mChangedRows.contains(HOLDER_LOAD_ADJ)
                    )
                }

                updateActiveState(
                    loadAdjustmentHolder.label,
                    loadAdjustmentHolder.value,
                    5)
            }

            HOLDER_KQS -> {
                Log.i(TAG, "HOLDER_KQS")
                val kqsHolder = holder as VehicleSettingsKQSViewHolder
                // True only for model ids 2 and 7.
                val isKQSEnable = mModel?.modelID == 2 || mModel?.modelID == 7
                val mCurrentEngine = mSettings?.let {
                    if (it.getKQSValue() == null) {
                        null
                    } else if (it.getKQSUserValue() != 255 && it.getKQSUserValue() != it.getKQSValue()) {
                        it.getKQSUserValue()
                    } else {
                        it.getKQSValue()!!
                    }
                }
                mCurrentEngine?.let {
                    val supportedRows = mSupportedRows
                    // Feature 2 tells the holder whether KQS is supported.
                    kqsHolder.bind(
                        it,
                        isKQSEnable,
                        supportedRows!!.contains(2),
                        mErrorKQSValue,
                        mChangedRows.contains(HOLDER_KQS)
                    )
                }

                // The cast to TextView selects the overload that only sets alpha. Without it, the
                // Switch overload would also change the switch's clickability.
                updateActiveState(
                    kqsHolder.label,
                    kqsHolder.switch as TextView,
                    kqsHolder.image,
                    2
                )
            }

            HOLDER_KEBC -> {
                Log.i(TAG, "HOLDER_KEBC")
                val kebcHolder = holder as VehicleSettingsKEBCViewHolder
                // True only for model ids 2 and 7, as for KQS.
                val mIsEnabled = mModel?.modelID == 2 || mModel?.modelID == 7
                val mCurrentEngine = mSettings?.let {
                    if (it.getKEBCValue() == null) {
                        null
                    } else if (it.getKEBCUserValue() != 255 && it.getKEBCUserValue() != it.getKEBCValue()) {
                        it.getKEBCUserValue()
                    } else {
                        it.getKEBCValue()!!
                    }
                }
                mCurrentEngine?.let {
                    val supportedRows = mSupportedRows
                    // Feature 3 tells the holder whether KEBC is supported.
                    kebcHolder.bind(
                        it,
                        mIsEnabled,
                        supportedRows!!.contains(3),
                        mErrorKEBCValue,
                        mChangedRows.contains(HOLDER_KEBC)
                    )
                }

                // As for KQS, the cast keeps clickability out of this alpha update.
                updateActiveState(
                    kebcHolder.label,
                    kebcHolder.switch as TextView,
                    kebcHolder.image,
                    3
                )
            }

            HOLDER_COMMENTS -> {
                val commentsHolder = holder as VehicleSettingsCommentsViewHolder

                if(mSettings!=null){
                    // The comment text is bound only when settings exist.
                    commentsHolder.bind(mSettings!!.getCommentsValue())
                }

                // Runs on every bind, so a recycled holder always gets its editability and alpha
                // reset for the current model.
                updateActiveCommentsState(commentsHolder.label, commentsHolder.value)
            }
        }
    }

    /**
     * VehicleSettingsKQSViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onKQSChanged() {
        Log.i(TAG, "onKLCMChanged")
        // Reports whether the value currently held equals 2, together with the settings id, which
        // must be non-null. The KQS error flag is left as it is and is cleared only by
        // onKQSErrorClicked.
        mSettings?.let {
            val mCurrentKQSType =
                if (it.getKQSUserValue() != 255 && it.getKQSUserValue() != it.getKQSValue()) {
                    it.getKQSUserValue()
                } else {
                    it.getKQSValue()!!
                }
            mListener.onKQSSwitchChangeFrom(mCurrentKQSType == 2,
                mSettings!!.getID()!!)
        }
    }
    override fun onKQSErrorClicked() {
        //Cleaning flag
        mErrorKQSValue = false

        // The position is looked up by holder id because collapsed rows shift positions away from
        // the constant values.
        notifyItemChanged(getPositionForHolder(HOLDER_KQS))
    }


    /**
     * VehicleSettingsKEBCViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onKEBCChanged() {
        Log.i(TAG, "onKEBCChanged")
        // Same as onKQSChanged: reports whether the current KEBC value equals 2, along with the
        // settings id.
        mSettings?.let {
            val mCurrentKEBCType =
                if (it.getKEBCUserValue() != 255 && it.getKEBCUserValue() != it.getKEBCValue()) {
                    it.getKEBCUserValue()
                } else {
                    it.getKEBCValue()!!
                }
            mListener.onKEBCSwitchChangeFrom(mCurrentKEBCType == 2,
                mSettings!!.getID()!!)
        }
    }
    override fun onKEBCErrorClicked() {
        //Cleaning flag
        mErrorKEBCValue = false

        // The membership check keeps the position lookup from returning -1 when the KEBC row is
        // absent.
        if (mHolderList.contains(HOLDER_KEBC)) {
            notifyItemChanged(getPositionForHolder(HOLDER_KEBC))
        }
    }
    /**
     * VehicleSettingsRidingModeViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onRidingModeChanged() {
        Log.i(TAG, "onRidingModeChanged")
        // Cleared before reporting, so the next rebind no longer shows the download error for
        // riding mode.
        mErrorPresetModeValue = false
        mSettings?.let {
            // Unlike the bind path, the fallback value is not checked here. A null downloaded
            // value with no pending user value throws at the !! in the listener call.
            val mCurrentRiderMode = if (it.getPresetModeUserValue() != 255 && it.getPresetModeUserValue() != it.getPresetModeValue()) {
                it.getPresetModeUserValue()
            } else {
                it.getPresetModeValue()
            }
            mListener.onRidingModeChangeFrom(mCurrentRiderMode!!, mSettings!!.getID()!!)
        }
    }

    /**
     * VehicleSettingsKLCMViewHolderListener callbacks.
     */
    override fun onKLCMChanged() {
        // Only logs. No KLCM row exists among the holder constants.
        Log.i(TAG, "onKLCMChanged")
    }

    /**
     * Like the KECS, suspension, power and payload callbacks below, this clears that field's error
     * flag and picks the pending user value or else the downloaded one. It passes that value with
     * the settings id to the listener, and both must be non-null.
     */
    override fun onKTRCChanged() {
        Log.i(TAG, "onKTRCChanged")
        mErrorKTRCValue = false
        mSettings?.let {
            val mCurrentKTRCType =
                if (it.getKTRCUserValue() != 255 && it.getKTRCUserValue() != it.getKTRCValue()) {
                    it.getKTRCUserValue()
                } else {
                    it.getKTRCValue()
                }
            mListener.onKTRCChangeFrom(mCurrentKTRCType!!, mSettings!!.getID()!!)
        }
    }
    override fun onFrCompChanged() {
        Log.i(TAG, "onFrCompChanged")
        mErrorFrCompValue = false
        mSettings?.let {
            val mCurrentFrCompType =
                if (it.getFrCompUserValue() != 255 && it.getFrCompUserValue() != it.getFrCompValue()) {
                    it.getFrCompUserValue()
                } else {
                    it.getFrCompValue()
                }
            mListener.onFrCompChangeFrom(mCurrentFrCompType!!, mSettings!!.getID()!!)
        }
    }

    override fun onFrTensChanged() {
        Log.i(TAG, "onFrTensChanged")
        mErrorFrTensValue = false
        mSettings?.let {
            val mCurrentFrTensType =
                if (it.getFrTensUserValue() != 255 && it.getFrTensUserValue() != it.getFrTensValue()) {
                    it.getFrTensUserValue()
                } else {
                    it.getFrTensValue()
                }
            mListener.onFrTensChangeFrom(mCurrentFrTensType!!, mSettings!!.getID()!!)
        }
    }

    override fun onRrCompChanged() {
        Log.i(TAG, "onRrCompChanged")
        mErrorRrCompValue = false
        mSettings?.let {
            val mCurrentRrCompType =
                if (it.getRrCompUserValue() != 255 && it.getRrCompUserValue() != it.getRrCompValue()
                ) {
                    it.getRrCompUserValue()
                } else {
                    it.getRrCompValue()
                }
            mListener.onRrCompChangeFrom(mCurrentRrCompType!!, mSettings!!.getID()!!)
        }
    }

    override fun onRrTensChanged() {
        Log.i(TAG, "onRrTensChanged")
        mErrorRrTensValue = false
        mSettings?.let {
            val mCurrentRrTensType =
                if (it.getRrTensUserValue() != 255 && it.getRrTensUserValue() != it.getRrTensValue()
                ) {
                    it.getRrTensUserValue()
                } else {
                    it.getRrTensValue()
                }
            mListener.onRrTensChangeFrom(mCurrentRrTensType!!, mSettings!!.getID()!!)
        }
    }

    /**
     * KECS follows the same pattern: clear the flag, pick the value, then call onKECSChangeFrom.
     */
    override fun onKECSModeChanged() {
        Log.i(TAG, "onKECSModeChanged")
        mErrorKECSModeValue = false
        mSettings?.let {
            val mCurrentKECSModeType =
                if (it.getKECSModeUserValue() != 255 && it.getKECSModeUserValue() != it.getKECSModeValue()
                ) {
                    it.getKECSModeUserValue()
                } else {
                    it.getKECSModeValue()
                }
            mListener.onKECSChangeFrom(mCurrentKECSModeType!!, mSettings!!.getID()!!)
        }
    }

    override fun onPowerModeChanged() {
        Log.i(TAG, "onPowerModeChanged")
        mErrorPowerModeValue = false
        mSettings?.let {
            val mCurrentPowerType =
                if (it.getPowerModeUserValue() != 255 && it.getPowerModeUserValue() != it.getPowerModeValue()
                ) {
                    it.getPowerModeUserValue()
                } else {
                    it.getPowerModeValue()
                }
            mListener.onPowerChangeFrom(mCurrentPowerType!!, mSettings!!.getID()!!)
        }
    }


    /**
     * VehicleSettingsPayloadModeViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onPayloadModeChanged() {
        // Clears the preload error flag, which the payload holder receives as its error state.
        Log.i(TAG, "onPayloadModeChanged")
        mErrorPreloadModeValue = false
        mSettings?.let {
            val mCurrentPayloadModeType =
                if (it.getPreloadModeUserValue() != 255 && it.getPreloadModeUserValue() != it.getPreloadModeValue()
                ) {
                    it.getPreloadModeUserValue()
                } else {
                    it.getPreloadModeValue()
                }
            mListener.onPayloadModeChangeFrom(mCurrentPayloadModeType!!, mSettings!!.getID()!!)
        }
    }

    /**
     * VehicleSettingsLoadAdjustmentViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onLoadAdjustmentChanged() {
        Log.i(TAG, "onLoadAdjustmentChanged")
        // Load adjustment follows the same pattern and reports through onLoadAdjustmentChangeFrom.
        mErrorLoadAdjustmentValue = false
        mSettings?.let {
            val mCurrentLoadAdjustmentType =
                if (it.getLoadAdjustmentUserValue() != 255 && it.getLoadAdjustmentUserValue() != it.getLoadAdjustmentValue()
                ) {
                    it.getLoadAdjustmentUserValue()
                } else {
                    it.getLoadAdjustmentValue()
                }
            mListener.onLoadAdjustmentChangeFrom(mCurrentLoadAdjustmentType!!, mSettings!!.getID()!!)
        }
    }

    /**
     * VehicleSettingsCommentsViewHolderListener callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onCommentsChanged(newValue: String) {
        Log.i(TAG, "onCommentsChanged")
        // Only the settings object is null-checked. The settings id still has to be non-null for
        // the !! below.
        mSettings?.let {

            val mCurrentCommentValue = mSettings?.getID()
            // The listener receives the new text from the holder together with the settings id.
            mListener.onCommentsChangeFor(newValue, mCurrentCommentValue!!)
        }
    }


    /**
     * Expand/collapse callbacks.
     * Override each method to pass any required data to the main view.
     */
    override fun onExpandCollapseRidingModeClicked() {
        Log.i(TAG, "onExpandCollapseRidingModeClicked")
        // Copies the rows into a map keyed by current position. Every removal below uses positions
        // from mHolderList, which stays untouched until the rebuild, so all lookups refer to the
        // original layout.
        val map = LinkedHashMap<Int, Int>()
        val count: Int = mHolderList.size - 1
        for (i in 0..count) {
            map[i] = mHolderList[i]
        }
        // Offset from the riding-mode row to the first mode-dependent row beneath it.
        val displayModeIndex = 1
        val displayModePosition = getPositionForHolder(HOLDER_RIDING_MODE)
        // All mode-dependent flags flip together. The four suspension flags flip only while
        // mHolderFRActiveByKECS is true, meaning KECS has not collapsed them separately.
        mHolderPresetModeActive = !mHolderPresetModeActive
        mHolderPowerModeActive = !mHolderPowerModeActive
        mHolderKTRCActive = !mHolderKTRCActive
        mHolderKECSModeActive = !mHolderKECSModeActive
        if (mHolderFRActiveByKECS) {
            mHolderFrTensActive = !mHolderFrTensActive
            mHolderFrCompActive = !mHolderFrCompActive
            mHolderRrTensActive = !mHolderRrTensActive
            mHolderRrCompActive = !mHolderRrCompActive
        }

        // Expanding from the collapsed list puts riding mode at 1, so power goes to 2, KTRC to 3,
        // KECS to 4, and the suspension rows to 5 through 8. Each insert shifts later keys up by
        // one.
        if (mHolderPowerModeActive) {
            //Power Mode
            insertAtIndexFor(
                (displayModePosition + displayModeIndex),
                HOLDER_POWER_MODE,
                map
            )
        } else {
            // Collapsing the full list removes key 2 (power) and key 3 (KTRC). KECS and the
            // suspension rows are removed further down by their original positions.
            map.remove(displayModePosition + displayModeIndex)
        }

        if (mHolderKTRCActive) {
            //KTRC
            insertAtIndexFor(
                (displayModePosition + displayModeIndex + 1),
                HOLDER_KTRC,
                map
            )

        } else {
            map.remove(displayModePosition + displayModeIndex + 1)
        }

        if (mHolderKECSModeActive) {
            //KECS
            insertAtIndexFor(
                (displayModePosition + displayModeIndex + 2),
                HOLDER_KECS_MODE,
                map
            )
            // The suspension rows come back only if their flag is now true, so a state collapsed
            // by KECS stays collapsed.
            if (mHolderFrTensActive) {
                //Front Tens
                insertAtIndexFor(
                    (displayModePosition + displayModeIndex + 3),
                    HOLDER_FR_TENS,
                    map
                )

                //Front Comp
                insertAtIndexFor(
                    (displayModePosition + displayModeIndex + 4),
                    HOLDER_FR_COMP,
                    map
                )

                //Rear Tens
                insertAtIndexFor(
                    (displayModePosition + displayModeIndex + 5),
                    HOLDER_RR_TENS,
                    map
                )

                //Rear Comp
                insertAtIndexFor(
                    (displayModePosition + displayModeIndex + 6),
                    HOLDER_RR_COMP,
                    map
                )
            }
        } else {

            // KECS is found in the untouched mHolderList, so its key in the map is still its
            // original position.
            map.remove(getPositionForHolder(HOLDER_KECS_MODE))
            // "and" is the non-short-circuit Boolean and. The suspension rows are removed only
            // when their flag is now false and this toggle controls them.
            if (!mHolderFrTensActive and mHolderFRActiveByKECS){
                val frTens = getPositionForHolder(HOLDER_FR_TENS)
                val frComp = getPositionForHolder(HOLDER_FR_COMP)
                val rrTens = getPositionForHolder(HOLDER_RR_TENS)
                val rrComp = getPositionForHolder(HOLDER_RR_COMP)

                map.remove(frTens)
                map.remove(frComp)
                map.remove(rrTens)
                map.remove(rrComp)
            }

        }

        // Rebuilds the list from the map's iteration order. That order turns any gaps left by
        // removed keys into consecutive positions starting at 0.
        var listIndex = 0
        mHolderList.clear()
        for (entry in map.entries) {
            Log.i(TAG, "Index: $listIndex, Item: ${entry.value}")
            mHolderList.add(listIndex, entry.value)
            listIndex += 1
        }
        // A full refresh, because one toggle can shift or remove up to eight positions at once.
        notifyDataSetChanged()
    }

    override fun onExpandCollapseKECSClicked() {
        Log.i(TAG, "onExpandCollapseKECSClicked")
        // Same map technique as the riding-mode toggle: keys are the original positions until the
        // rebuild.
        val map = LinkedHashMap<Int, Int>()
        val count: Int = mHolderList.size - 1
        for (i in 0..count) {
            map[i] = mHolderList[i]
        }
        val displayModeIndex = 1
        // Inserts are placed relative to the KECS row's current position.
        val displayKECSPosition = getPositionForHolder(HOLDER_KECS_MODE)
        // The unfold flag goes to the KECS bind. The front tension flag alone decides below
        // whether the four suspension rows are inserted or removed.
        mHolderKECSModeUnfold = !mHolderKECSModeUnfold
        mHolderFrTensActive = !mHolderFrTensActive
        // Example from the full list: KECS sits at 4, so front tension goes to 5, front
        // compression to 6, rear tension to 7 and rear compression to 8.
        if (mHolderFrTensActive) {
            //Front Tens
            insertAtIndexFor(
                (displayKECSPosition + displayModeIndex),
                HOLDER_FR_TENS,
                map
            )

            //Front Comp
            insertAtIndexFor(
                (displayKECSPosition + displayModeIndex + 1),
                HOLDER_FR_COMP,
                map
            )

            //Rear Tens
            insertAtIndexFor(
                (displayKECSPosition + displayModeIndex + 2),
                HOLDER_RR_TENS,
                map
            )

            //Rear Comp
            insertAtIndexFor(
                (displayKECSPosition + displayModeIndex + 3),
                HOLDER_RR_COMP,
                map
            )
        } else {
            // Removal keys come from the unchanged mHolderList, so they are the original positions
            // of the four rows.
            val frTens = getPositionForHolder(HOLDER_FR_TENS)
            val frComp = getPositionForHolder(HOLDER_FR_COMP)
            val rrTens = getPositionForHolder(HOLDER_RR_TENS)
            val rrComp = getPositionForHolder(HOLDER_RR_COMP)

            map.remove(frTens)
            map.remove(frComp)
            map.remove(rrTens)
            map.remove(rrComp)
        }

        // The remaining suspension flags flip after the decision above. The link flag flips so
        // that the riding-mode toggle skips the suspension rows while they are collapsed here.
        mHolderFrCompActive = !mHolderFrCompActive
        mHolderRrTensActive = !mHolderRrTensActive
        mHolderRrCompActive = !mHolderRrCompActive
        mHolderFRActiveByKECS = !mHolderFRActiveByKECS
        var listIndex = 0
        mHolderList.clear()
        for (entry in map.entries) {
            Log.i(TAG, "Index: $listIndex, Item: ${entry.value}")
            mHolderList.add(listIndex, entry.value)
            listIndex += 1
        }

        notifyDataSetChanged()
    }

    override fun onExpandCollapsePayloadModeClicked() {

        Log.i(TAG, "onExpandCollapsePayloadModeClicked")
        // Same map rebuild, limited to the load adjustment row under payload mode.
        val map = LinkedHashMap<Int, Int>()
        val count: Int = mHolderList.size - 1
        for (i in 0..count) {
            map[i] = mHolderList[i]
        }
        val displayModeIndex = 1
        val displayPayloadModePos = getPositionForHolder(HOLDER_PAYLOAD_MODE)
        mHolderPreloadModeActive = !mHolderPreloadModeActive
        mHolderLoadAdjustmentActive = !mHolderLoadAdjustmentActive
        // Load adjustment is inserted directly after the payload row. In the full list that means
        // payload at 9 and load adjustment at 10, and collapsing removes key 10 again.
        if (mHolderLoadAdjustmentActive) {
            //Load Adj
            insertAtIndexFor(
                (displayPayloadModePos + displayModeIndex),
                HOLDER_LOAD_ADJ,
                map
            )
        } else {
            val loadAdj = getPositionForHolder(HOLDER_LOAD_ADJ)
            Log.i("VehicleSettingsAdapter", "POsicion load adj: ${loadAdj}")
            map.remove(loadAdj)
        }

        var listIndex = 0
        mHolderList.clear()
        for (entry in map.entries) {
            Log.i(TAG, "Index: $listIndex, Item: ${entry.value}")
            mHolderList.add(listIndex, entry.value)
            listIndex += 1
        }

        // A full refresh after the list is rebuilt.
        notifyDataSetChanged()
    }


    /**
     * Public methods.
     */

    /**
     * Call to update the view and the adapter data with new settings.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSettings(
        settings: VehicleSettingsInterface,
        model: VehicleModel
    ) {
        Log.i(TAG, "updateSettings Data: $settings")
        // Replaces settings and model together. mSupportedRows is then rebuilt from the model's
        // supported feature ids, which use their own numbering rather than holder ids.
        mSettings = settings
        mModel = model

        // Updates list of available settings items
        mSupportedRows = VehicleSettings.getSupportedFeaturesFor(mModel!!)

        // Errors are cleared before the highlights are recomputed. updateDownloadError must
        // therefore run after this call, or its flags are wiped by the next update.
        cleanErrors()
        updateHighlightedFields()
        // A full refresh so every row rebinds with the new model, support list and values.
        notifyDataSetChanged()
    }

    /**
     * Call to update the settings data and the highlighted fields.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSettingValue(newSettings: VehicleSettingsInterface, field: Int) {

        Log.i(TAG, "updateSettingValue Settings: $newSettings")
        // Only the settings change here. The model and the supported feature ids stay as the last
        // updateSettings left them, and the field argument is not read.
        mSettings = newSettings
        updateHighlightedFields()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateHighlightedFields() {

        Log.i(TAG, "updateHighlightedFields")
        // Starts from an empty changed list. This also triggers one refresh, and a second one
        // follows below when settings exist.
        cleanHighlightedItems()
        mSettings?.let {

            // Example: with rider user value 255 and preset user 5 against downloaded 2, the
            // result is 2. With no pending values, a downloaded preset of 6 and a rider value of 2
            // also give 2. Everything else gives 1, or the pending rider user value itself.
            val currentRiderMode =
                if (it.getRiderModeUserValue() != 255 && it.getRiderModeUserValue() != it.getRiderModeValue()
                ) {
                    it.getRiderModeUserValue()
                } else if (it.getPresetModeUserValue() != 255 && it.getPresetModeUserValue() != it.getPresetModeValue()) {
                    var isPrs: Int = 1
                    if ((it.getPresetModeUserValue() == 4 ||
                                it.getPresetModeUserValue() == 5 ||
                                it.getPresetModeUserValue() == 6 ||
                                it.getPresetModeUserValue() == 7)) {
                        isPrs = 2
                    }
                    isPrs
                } else {
                    var isCurrentRiderModeRain: Int = 1
                    if ((it.getPresetModeValue() == 4 ||
                                it.getPresetModeValue() == 5 ||
                                it.getPresetModeValue() == 6 ||
                                it.getPresetModeValue() == 7) &&
                        it.getRiderModeValue() == 2) {
                        isCurrentRiderModeRain = 2
                    }
                    isCurrentRiderModeRain
                }
            Log.i(TAG, "RiderMode: $currentRiderMode")

            // The rider flag is on only when the computed mode is 2. A later bind of the
            // riding-mode row overwrites it from the preset value alone.
            setRiderModeEnable(currentRiderMode == 2)

            // Rider Mode changed
            if (it.getPresetModeUserValue() != 255 && it.getPresetModeUserValue() != it.getPresetModeValue()) {
                // Riding mode is highlighted whenever its preset value has a pending change,
                // whatever the mode.
                mChangedRows.add(HOLDER_RIDING_MODE)
            }

            // Power Changed
            Log.i(TAG, "it.getPowerModeUserValue() : ${it.getPowerModeUserValue()} it.getPowerModeValue()= ${it.getPowerModeValue()}")
            if (it.getPowerModeUserValue() != 255 && it.getPowerModeUserValue() != it.getPowerModeValue()) {
                // Power, KTRC, KECS and the suspension rows are highlighted only while the
                // computed rider mode is 2. Preload, load adjustment, KQS and KEBC are highlighted
                // whenever a change is pending.
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_POWER_MODE)
                }
            }
            // KTRC Changed
            if (it.getKTRCUserValue() != 255 && it.getKTRCUserValue() != it.getKTRCValue()) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_KTRC)
                }
            }
            // KECS Changed
            if (it.getKECSModeUserValue() != 255 && it.getKECSModeUserValue() != it.getKECSModeValue()
            ) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_KECS_MODE)
                }
            }
            // FRTENS Changed
            if (it.getFrTensUserValue() != 255 && it.getFrTensUserValue() != it.getFrTensValue()) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_FR_TENS)
                }
            }
            // FRCOMP Changed
            if (it.getFrCompUserValue() != 255 && it.getFrCompUserValue() != it.getFrCompValue()) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_FR_COMP)
                }
            }
            // RRTENS Changed
            if (it.getRrTensUserValue() != 255 && it.getRrTensUserValue() != it.getRrTensValue()) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_RR_TENS)
                }
            }
            // RRCOMP Changed
            if (it.getRrCompUserValue() != 255 && it.getRrCompUserValue() != it.getRrCompValue()) {
                if (currentRiderMode == 2) {
                    mChangedRows.add(HOLDER_RR_COMP)
                }
            }
            // Preload Mode Changed
            if (it.getPreloadModeUserValue() != 255 && it.getPreloadModeUserValue() != it.getPreloadModeValue()
            ) {
                // Preload, load adjustment, KQS and KEBC are added without the rider-mode
                // condition.
                mChangedRows.add(HOLDER_PAYLOAD_MODE)
            }
            // Load Adjustment Changed
            if (it.getLoadAdjustmentUserValue() != 255 && it.getLoadAdjustmentUserValue() != it.getLoadAdjustmentValue()
            ) {
                mChangedRows.add(HOLDER_LOAD_ADJ)
            }
            // KQS Changed
            if (it.getKQSUserValue() != 255 && it.getKQSUserValue() != it.getKQSValue()) {
                mChangedRows.add(HOLDER_KQS)
            }
            // KEBC Changed
            if (it.getKEBCUserValue() != 255 && it.getKEBCUserValue() != it.getKEBCValue()) {
                mChangedRows.add(HOLDER_KEBC)
            }

            // Runs only inside the settings check. Without settings, only the refresh from
            // cleanHighlightedItems happens.
            notifyDataSetChanged()
        }
    }


    fun setRiderModeEnable(enable : Boolean){
        Log.i(TAG, "setRiderModeEnable: enable= $enable")
        // Public and does not notify. The new value takes effect at the next bind of the
        // mode-dependent rows.
        riderModeEnable = enable
    }

    /**
     * Flags every field whose downloaded value is 0 as an error.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateDownloadError(clusterSettigns: VehicleSettingsInterface) {

        Log.i(TAG, "updateDownloadError: ")
        // A null downloaded value compares unequal to 0 and raises no flag. Each helper sets one
        // flag, and most of them also refresh their row or the whole list.
        if (clusterSettigns.getKTRCValue() == 0) {
            updateErrorKTRCValue()
        }
        if (clusterSettigns.getPowerModeValue() == 0) {
            updateErrorPowerModeValue()
        }
        if (clusterSettigns.getKQSValue() == 0) {
            updateErrorKQSValue()
        }
        if (clusterSettigns.getKEBCValue() == 0) {
            updateErrorKEBCValue()
        }
        if (clusterSettigns.getKLCMValue() == 0) {
            // The KLCM flag is set, but no row displays it.
            updateErrorKLCMValue()
        }
        if (clusterSettigns.getLoadAdjustmentValue() == 0) {
            updateErrorLoadAdjustmentValue()
        }
        if (clusterSettigns.getPreloadModeValue() == 0) {
            updateErrorPreloadModeValue()
        }
        if (clusterSettigns.getPresetModeValue() == 0) {
            updateErrorPresetModeValue()
        }
        if (clusterSettigns.getKECSModeValue() == 0) {
            updateErrorKECSModeValue()
        }
        if (clusterSettigns.getFrCompValue() == 0) {
            updateErrorFrCompValue()
        }
        if (clusterSettigns.getFrTensValue() == 0) {
            updateErrorFrTensValue()
        }
        if (clusterSettigns.getRrCompValue() == 0) {
            updateErrorRrCompValue()
        }
        if (clusterSettigns.getRrTensValue() == 0) {
            updateErrorRrTensValue()
        }

    }

    /**
     * Clears the highlighted (changed) rows
     */
    @SuppressLint("NotifyDataSetChanged")
    fun cleanHighlightedItems(){
        Log.i(TAG, "cleanHighlightedItems ")
        // Clears the list in place and refreshes, so rows lose their changed highlight at once.
        mChangedRows.clear()
        notifyDataSetChanged()
    }

    /**
     * Private methods.
     */

    private fun insertAtIndexFor(index: Int, value: Int, map: LinkedHashMap<Int, Int>) {

        //Shift all the items after the index specified
        val count: Int = map.size - 1
        // Assumes the keys 0 to size-1 are all present and in ascending insertion order. Example:
        // inserting X at 1 into {0:A,1:B,2:C} first sets 3=C, then 2=B, then 1=X. The new key 3 is
        // appended last, so iteration order still matches key order.
        for (i in count downTo index) {
            map[i + 1] = map[i]!!
        }
        //Insert the new item
        map[index] = value
    }

    private fun getModelRow(viewGroup: ViewGroup): View {

        // The parent supplies only the context and layout params. With attachToRoot false,
        // RecyclerView adds the view itself; the same applies to every row inflater below.
        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_model, viewGroup, false)
    }

    private fun getRidingModeRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_mode, viewGroup, false)
    }

    private fun getPowerRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_power, viewGroup, false)
    }

    private fun getKTRCRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_ktrc, viewGroup, false)
    }

    private fun getKECSModeRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_kecs, viewGroup, false)
    }

    private fun getFrTensRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_fr_ten, viewGroup, false)
    }

    private fun getFrCompRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_fr_com, viewGroup, false)
    }

    private fun getRrTensRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_rr_ten, viewGroup, false)
    }

    private fun getRrCompRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_rr_com, viewGroup, false)
    }

    private fun getPayloadModeRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_payload_mode, viewGroup, false)
    }

    private fun getLoadAdjustmentRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_load, viewGroup, false)
    }

    private fun getKQSRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_kqs, viewGroup, false)
    }

    private fun getKEBCRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_kebc, viewGroup, false)
    }

    private fun getCommentsRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_comments, viewGroup, false)
    }

    private fun getRidingSupportRow(viewGroup: ViewGroup): View {

        return LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tuning_riding_support, viewGroup, false)
    }

    /**
     * The Switch overload also toggles clickability, so an unsupported switch is dimmed and stops
     * accepting taps.
     */
    private fun updateActiveState(textViewLabel: TextView, switch: Switch, iconLabel: ImageView, field: Int) {

        // A null support list, before updateSettings has run, counts as unsupported, so the row is
        // dimmed.
        val isEnabled = mSupportedRows != null &&
                mSupportedRows!!.contains(field)
        if (isEnabled) {
            activateText(textViewLabel)
            activateSwitch(switch)
            activateImage(iconLabel)
        } else {
            deactivateText(textViewLabel)
            deactivateSwitch(switch)
            deactivateImage(iconLabel)
        }
    }

    /**
     * Dims or restores two text views for label-and-value rows such as riding mode and the
     * suspension rows.
     */
    private fun updateActiveState(textViewLabel: TextView, textViewLabel2: TextView, field: Int) {

        val isEnabled = mSupportedRows != null &&
                mSupportedRows!!.contains(field)
        if (isEnabled) {
            activateText(textViewLabel)
            activateText(textViewLabel2)
        } else {
            deactivateText(textViewLabel)
            deactivateText(textViewLabel2)
        }
    }

    /**
     * The label-and-icon variant of the same rule.
     */
    private fun updateActiveState(textViewLabel: TextView, iconLabel: ImageView, field: Int) {

        val isEnabled = mSupportedRows != null &&
                mSupportedRows!!.contains(field)
        if (isEnabled) {
            activateText(textViewLabel)
            activateImage(iconLabel)
        } else {
            deactivateText(textViewLabel)
            deactivateImage(iconLabel)
        }
    }

    /**
     * Used by the power, KTRC and KECS rows, and by KQS and KEBC after their switch is cast to
     * TextView.
     */
    private fun updateActiveState(
        textViewLabel: TextView,
        textViewLabel2: TextView,
        iconLabel: ImageView,
        field: Int
    ) {

        val isEnabled = mSupportedRows != null &&
                mSupportedRows!!.contains(field)
        if (isEnabled) {
            activateText(textViewLabel)
            activateText(textViewLabel2)
            activateImage(iconLabel)
        } else {
            deactivateText(textViewLabel)
            deactivateText(textViewLabel2)
            deactivateImage(iconLabel)
        }
    }


    private fun updateActiveStateRiderMode(
        textViewLabel: TextView,
        textViewLabel2: TextView,
        iconLabel: ImageView?
    ) {

        // Ignores feature support and depends only on the shared rider flag. Callers decide when
        // this override applies.
        val isEnabled = riderModeEnable

        if (isEnabled) {
            activateText(textViewLabel)
            activateText(textViewLabel2)
            // A null icon is skipped, which lets the suspension rows without icons share this
            // method.
            iconLabel?.let {
                activateImage(iconLabel)
            }

        } else {
            deactivateText(textViewLabel)
            deactivateText(textViewLabel2)
            iconLabel?.let {
                deactivateImage(iconLabel)
            }
        }
    }
    private fun updateActiveCommentsState(textViewLabel: TextView, editText: EditText) {

        // Despite the name, true means the comment box is locked. Model id 4 dims the box and
        // blocks editing; any other model, or no model, leaves it editable.
        val isEnabled = mModel != null && 4 == mModel!!.modelID
        if (isEnabled) {
            // Both branches set alpha and isEnabled, because recycled views keep whatever state
            // the previous bind gave them.
            editText.alpha = DEACTIVATED_ALPHA
            editText.isEnabled = false
            textViewLabel.alpha = DEACTIVATED_ALPHA
        } else {
            editText.alpha = ACTIVATED_ALPHA
            editText.isEnabled = true
            textViewLabel.alpha = ACTIVATED_ALPHA
        }
    }

    private fun deactivateText(textView: TextView) {
        textView.alpha = DEACTIVATED_ALPHA
    }

    private fun deactivateImage(imgView: ImageView) {
        imgView.alpha = DEACTIVATED_ALPHA
    }

    private fun activateImage(imgView: ImageView) {
        imgView.alpha = ACTIVATED_ALPHA
    }
    /**
     * Switches are also made non-clickable, while text and image views are only dimmed.
     */
    private fun deactivateSwitch(switch: Switch) {
        switch.isClickable = false
        switch.alpha = DEACTIVATED_ALPHA
    }

    private fun activateText(textView: TextView) {
        textView.alpha = ACTIVATED_ALPHA
    }

    private fun activateSwitch(switch: Switch) {
        switch.isClickable = true
        switch.alpha = ACTIVATED_ALPHA
    }

    /**
     * A linear scan that returns the first position holding the id, or -1 when the row is absent.
     */
    private fun getPositionForHolder(holderId: Int): Int {
        val count: Int = mHolderList.size - 1
        for (i in 0..count) {
            if (mHolderList[i] == holderId) {
                return i
            }
        }
        return -1
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorKTRCValue() {

        Log.e(TAG, "updateErrorKTRCValue")
        // The flag reaches the KTRC holder on its next bind. A refresh is requested only when the
        // row is currently in the list.
        mErrorKTRCValue = true

        if (mHolderList.contains(HOLDER_KTRC)) {
            notifyItemChanged(HOLDER_KTRC)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorPowerModeValue() {

        Log.e(TAG, "updateErrorPowerModeValue")
        // The power mode flag follows the same pattern: set the flag, then refresh only if the row
        // is listed.
        mErrorPowerModeValue = true
        if (mHolderList.contains(HOLDER_POWER_MODE)) {
            notifyItemChanged(HOLDER_POWER_MODE)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorKQSValue() {

        Log.e(TAG, "updateErrorKQSValue")
        mErrorKQSValue = true
        // The KQS error refreshes the whole list instead of a single row.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorKEBCValue() {

        Log.e(TAG, "updateErrorKEBCValue")
        mErrorKEBCValue = true
        // The KEBC error also refreshes the whole list.
        notifyDataSetChanged()
    }

    private fun updateErrorKLCMValue() {

        Log.e(TAG, "updateErrorKLCMValue")
        // Only the flag is set. No refresh follows.
        mErrorKLCMValue = true
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorLoadAdjustmentValue() {

        Log.e(TAG, "updateErrorLoadAdjustmentValue")
        mErrorLoadAdjustmentValue = true
        if (mHolderList.contains(HOLDER_LOAD_ADJ)) {
            // This one refreshes the row at its looked-up position, so it stays correct after rows
            // shift.
            notifyItemChanged(getPositionForHolder(HOLDER_LOAD_ADJ))
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorPreloadModeValue() {

        Log.e(TAG, "updateErrorPreloadModeValue")
        mErrorPreloadModeValue = true
        // The preload error refreshes the whole list.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorPresetModeValue() {

        Log.e(TAG, "updateErrorPresetModeValue")
        // The riding-mode error flag is passed to that holder's bind on its next rebind.
        mErrorPresetModeValue = true
        if (mHolderList.contains(HOLDER_RIDING_MODE)) {
            notifyItemChanged(HOLDER_RIDING_MODE)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorKECSModeValue() {

        Log.e(TAG, "updateErrorKECSModeValue")
        mErrorKECSModeValue = true
        if (mHolderList.contains(HOLDER_KECS_MODE)) {
            notifyItemChanged(HOLDER_KECS_MODE)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorFrCompValue() {

        Log.e(TAG, "updateErrorFrCompValue")
        mErrorFrCompValue = true
        if (mHolderList.contains(HOLDER_FR_COMP)) {
            notifyItemChanged(HOLDER_FR_COMP)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorFrTensValue() {

        Log.e(TAG, "updateErrorFrTensValue")
        mErrorFrTensValue = true
        if (mHolderList.contains(HOLDER_FR_TENS)) {
            notifyItemChanged(HOLDER_FR_TENS)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorRrCompValue() {

        Log.e(TAG, "updateErrorRrCompValue")
        mErrorRrCompValue = true
        if (mHolderList.contains(HOLDER_RR_COMP)) {
            notifyItemChanged(HOLDER_RR_COMP)
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateErrorRrTensValue() {

        Log.e(TAG, "updateErrorRrTensValue")
        mErrorRrTensValue = true
        if (mHolderList.contains(HOLDER_RR_TENS)) {
            notifyItemChanged(HOLDER_RR_TENS)
        }

    }

    private fun cleanErrors() {
        // Resets every download error flag, including KLCM. No refresh happens here;
        // updateSettings triggers one afterwards.
        Log.e(TAG, "cleanErrors")
        mErrorKTRCValue = false
        mErrorPowerModeValue = false
        mErrorKQSValue = false
        mErrorKEBCValue = false
        mErrorKLCMValue = false
        mErrorLoadAdjustmentValue = false
        mErrorPreloadModeValue = false
        mErrorPresetModeValue = false
        mErrorKECSModeValue = false
        mErrorFrCompValue = false
        mErrorFrTensValue = false
        mErrorRrCompValue = false
        mErrorRrTensValue = false
    }

    private fun cleanChangedFields() {
        Log.i(TAG, "cleanChangedFields")
        // Replaces the list with a new empty one instead of clearing it in place. No refresh is
        // triggered.
        mChangedRows = ArrayList<Int>()
    }

}
