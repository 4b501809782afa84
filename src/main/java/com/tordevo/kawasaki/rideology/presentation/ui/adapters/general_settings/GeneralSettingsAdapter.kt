/*
 * Drives a RecyclerView of general-settings rows. An ordered list of integer cell types decides
 * which rows exist, their order, their view types and their stable ids. The adapter implements the
 * cell holders' listener interfaces, so taps come back here. Most taps are forwarded to the
 * GeneralSettingsAdapterListener, sometimes with the value the adapter currently holds. Values
 * flow the other way through the public update methods. These store each value in a field and
 * refresh the matching row, or push logging-item flags to the static listener on
 * LoggingItemsEditViewHolder. Three expand/collapse handlers insert or remove an edit cell
 * directly below its parent cell, which shifts the positions of later rows, so positions are
 * always looked up with getPositionForCell instead of being kept.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.GeneralSettingsPresenter
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.CallNotifyViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.CallNotifyViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DataFrequencyAndItemsViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DataFrequencyAndItemsViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DateClockEditViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DateClockEditViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DateClockSyncViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.DateClockSyncViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.EmailNotifyViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.EmailNotifyViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.LoggingItemsEditViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.LoggingItemsEditViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.RidingLogSettingsViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.ShiftLampViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.ShiftLampViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.UnitEditViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.UnitEditViewHolderListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.UnitSyncViewHolder
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.UnitSyncViewHolderListener

/**
 * Implements nine holder listener interfaces. It passes itself as the listener to every holder it
 * creates except the riding-log settings one.
 */
class GeneralSettingsAdapter(listener: GeneralSettingsAdapterListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ShiftLampViewHolderListener, CallNotifyViewHolderListener,
        EmailNotifyViewHolderListener, UnitSyncViewHolderListener, UnitEditViewHolderListener, DateClockSyncViewHolderListener,
        DateClockEditViewHolderListener, DataFrequencyAndItemsViewHolderListener, LoggingItemsEditViewHolderListener {

    /**
     * Receives every request the adapter does not settle itself, plus a scroll request each time
     * an edit cell is expanded.
     */
    private val mListener: GeneralSettingsAdapterListener = listener

    /**
     * Each cell type is used at once as a list entry, a view type and a stable item id, so the
     * values must stay distinct. INVALID_POSITION is what getPositionForCell returns for a cell
     * type not currently in the list.
     */
    companion object {
        private val TAG = "GeneralSettingAdapter"
        private val INVALID_POSITION = -1
        private val CELL_TYPE_SHIFT_LAMP = 1
        private val CELL_TYPE_CALL_NOTIFY = 2
        private val CELL_TYPE_EMAIL_NOTIFY = 3
        private val CELL_TYPE_UNIT_SYNC = 4
        private val CELL_TYPE_UNIT_EDIT = 5
        private val CELL_TYPE_DATE_CLOCK_SYNC = 6
        private val CELL_TYPE_DATE_CLOCK_EDIT = 7
        private val CELL_TYPE_RIDING_LOG_SETTINGS = 8
        private val CELL_TYPE_DATA_FREQUENCY_AND_ITEMS = 9
        private val CELL_TYPE_LOGIN_ITEMS_EDIT = 10
    }

    /**
     * Ordered cell types currently shown: its size is the item count and index i is adapter
     * position i. It starts as [1, 2, 3, 4, 6, 8, 9]. The edit cells 5, 7 and 10 are present only
     * while expanded, each directly after its parent cell.
     */
    private val mHoldersList = ArrayList<Int>().apply {
        var position = 0

        // Kotlin runs property initializers top to bottom, so these assignments happen before the
        // field declarations below run, and those declarations then assign the fields again. After
        // construction the fields hold the values written below.
        mHolderShiftLampActive = true
        add(position++, CELL_TYPE_SHIFT_LAMP)

        mHolderCallNotifyActive = true
        add(position++, CELL_TYPE_CALL_NOTIFY)

        mHolderEmailNotifyActive = true
        add(position++, CELL_TYPE_EMAIL_NOTIFY)

        mHolderUnitSyncActive = true
        mHolderUnitEditActive = false
        add(position++, CELL_TYPE_UNIT_SYNC)

        mHolderDateClockSyncActive = true
        mHolderUnitEditActive = false
        add(position++, CELL_TYPE_DATE_CLOCK_SYNC)

        mHolderRidingLogSettingsActive = true
        add(position++, CELL_TYPE_RIDING_LOG_SETTINGS)

        mHolderDataFrequencyActive = true
        mHolderLoginItemsEditActive = false
        // Each add targets the current end of the list, so the final order is the order of these
        // calls; the last add needs no increment.
        add(position, CELL_TYPE_DATA_FREQUENCY_AND_ITEMS)
    }

    private var mHolderShiftLampActive = true
    private var mHolderCallNotifyActive = true
    /**
     * Mirror of the call switch. It is set both by the holder's change callback and by
     * updateNotify, which compares against it to skip needless refreshes.
     */
    private var mCallNotifyEnable = false
    private var mHolderEmailNotifyActive = true
    private var mEmailNotifyEnable = false
    private var mHolderUnitSyncActive = true
    /**
     * True exactly while CELL_TYPE_UNIT_EDIT is in the list; onExpandCollapseClicked reads it to
     * choose between inserting and removing the row.
     */
    private var mHolderUnitEditActive = false
    private var mHolderDateClockSyncActive = true
    /**
     * True exactly while CELL_TYPE_DATE_CLOCK_EDIT is in the list; it decides the branch in
     * onDateClockSyncExpandCollapseClicked.
     */
    private var mHolderDateClockEditActive = false
    private var mHolderRidingLogSettingsActive = true
    private var mHolderDataFrequencyActive = true
    /**
     * Passed to the date clock sync cell on bind; nothing in this class assigns it after its
     * initial true.
     */
    private var mDateClockEnable = true
    /**
     * Setting values start at 0xFF, so the first update carrying any other value passes the
     * inequality test and refreshes its cell.
     */
    private var mShiftLamp = 0xFF
    private var mDateFormat = 0xFF
    private var mClockFormat = 0xFF
    private var mDistanceAndSpeedUnit = 0xFF
    private var mMileageUnit = 0xFF
    private var mTemperatureUnit = 0xFF
    private var mPressureUnit = 0xFF
    private var mFrequency = 0xFF
    /**
     * True exactly while CELL_TYPE_LOGIN_ITEMS_EDIT is in the list; it decides the branch in
     * onExpandRiddingLogChanged.
     */
    private var mHolderLoginItemsEditActive = false

    /**
     * Stable ids stay unique because each cell type occurs at most once in mHoldersList. That lets
     * RecyclerView match rows across the inserts and removes made by the expand handlers.
     */
    init {
        // item ids are the cell types
        setHasStableIds(true)
    }

    /**
     * viewType is the cell type returned by getItemViewType. Each branch inflates its layout
     * without attaching it to parent, because RecyclerView attaches it. It also passes this
     * adapter as the listener, so the holder's taps reach the callbacks below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CELL_TYPE_SHIFT_LAMP -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_SHIFT_LAMP")
                ShiftLampViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_shift_lamp, parent, false), this)
            }
            CELL_TYPE_CALL_NOTIFY -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_CALL_NOTIFY")
                CallNotifyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tunning_general_call_notify, parent, false), this)
            }
            CELL_TYPE_EMAIL_NOTIFY -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_UNIT_SYNC")
                EmailNotifyViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_email_notify, parent, false),
                        this
                )
            }
            CELL_TYPE_UNIT_SYNC -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_UNIT_SYNC")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_unit_sync, parent, false)
                UnitSyncViewHolder(view, this)
            }
            CELL_TYPE_UNIT_EDIT -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_UNIT_EDIT")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.unit_edit_view_holder, parent, false)
                UnitEditViewHolder(view, this)
            }
            CELL_TYPE_DATE_CLOCK_SYNC -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_DATE_CLOCK_SYNC")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_date_clock_sync, parent, false)
                DateClockSyncViewHolder(view, this)
            }
            CELL_TYPE_DATE_CLOCK_EDIT -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_DATE_CLOCK_EDIT")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.date_clock_sync_view_holder, parent, false)
                DateClockEditViewHolder(view, this)
            }
            // This holder is built without a listener, and onBindViewHolder has no branch for this
            // cell type, so the row keeps its inflated content.
            CELL_TYPE_RIDING_LOG_SETTINGS -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_RIDING_LOG_SETTINGS")
                RidingLogSettingsViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_log_settings, parent, false)
                )
            }
            CELL_TYPE_DATA_FREQUENCY_AND_ITEMS -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_DATA_FREQUENCY_AND_ITEMS")
                DataFrequencyAndItemsViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.data_frequency_and_items_view_holder, parent, false),
                        this
                )
            }
            CELL_TYPE_LOGIN_ITEMS_EDIT -> {
                Log.i(TAG, "onCreateViewHolder: CELL_TYPE_LOGIN_ITEMS_EDIT")
                LoggingItemsEditViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.login_items_handler, parent, false),
                        this
                )
            }
            else -> {
                // Reached only for a view type outside the listed constants; it still returns a
                // usable shift-lamp holder so creation does not fail.
                Log.e(TAG, "onCreateViewHolder: UNKNOWN")
                ShiftLampViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tuning_general_shift_lamp, parent, false), this)
            }
        }
    }

    /**
     * The count changes only in the three expand handlers, each paired with its notifyItemInserted
     * or notifyItemRemoved call.
     */
    override fun getItemCount(): Int {
        return mHoldersList.size
    }

    /**
     * Reads the cell type at position and casts holder to the class onCreateViewHolder built for
     * that type. The cast holds because getItemViewType returns the same list entry. Parent cells
     * receive the expanded flag of their edit cell along with any value.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mHoldersList[position]) {
            CELL_TYPE_SHIFT_LAMP -> {
                val viewHolder = holder as ShiftLampViewHolder
                viewHolder.bind(mShiftLamp)
            }
            CELL_TYPE_CALL_NOTIFY -> {
                val viewHolder = holder as CallNotifyViewHolder
                viewHolder.bind(mCallNotifyEnable)
            }
            CELL_TYPE_EMAIL_NOTIFY -> {
                val viewHolder = holder as EmailNotifyViewHolder
                viewHolder.bind(mEmailNotifyEnable)
            }
            CELL_TYPE_UNIT_SYNC -> {
                val viewHolder = holder as UnitSyncViewHolder
                // The unit sync cell gets only the unit edit cell's expanded flag.
                viewHolder.bind(mHolderUnitEditActive)
            }
            CELL_TYPE_UNIT_EDIT -> {
                val viewHolder = holder as UnitEditViewHolder
                viewHolder.bind(mDistanceAndSpeedUnit, mMileageUnit, mTemperatureUnit, mPressureUnit)
            }
            CELL_TYPE_DATE_CLOCK_SYNC -> {
                val viewHolder = holder as DateClockSyncViewHolder
                // Gets mDateClockEnable plus whether the date clock edit cell is expanded.
                viewHolder.bind(mDateClockEnable, mHolderDateClockEditActive)
            }
            CELL_TYPE_DATE_CLOCK_EDIT -> {
                val viewHolder = holder as DateClockEditViewHolder
                viewHolder.bind(mDateFormat, mClockFormat)
            }
            CELL_TYPE_DATA_FREQUENCY_AND_ITEMS -> {
                val viewHolder = holder as DataFrequencyAndItemsViewHolder
                // Gets the stored frequency plus whether the logging items edit cell is expanded.
                viewHolder.bind(mFrequency, mHolderLoginItemsEditActive)
            }
            CELL_TYPE_LOGIN_ITEMS_EDIT -> {
                // All seventeen logging flags go in one call. Flags set while the cell was
                // collapsed reach it here on the next expand.
                val viewHolder = holder as LoggingItemsEditViewHolder
                viewHolder.bind(mIsSwitchGearEnable, mIsSwitchMileageEnable, mIsSwitchOdometerEnable, mIsSwitchWaterEnable,
                        mIsSwitchBoostTeEnable, mIsSwitchBatteryEnable, mIsSwitchTirePressureEnable,
                        mIsSwitchEngineRpmEnable, mIsSwitchSpeedEnable, mIsSwitchLeanAngleEnable,
                        mIsSwitchWheelieAngleEnable, mIsSwitchRollRateEnable, mIsSwitchThrottlePositionEnable,
                        mIsSwitchBoostPressureEnable, mIsSwitchBreakPressureEnable, mIsSwitchSuspensionStrokeEnable,
                        mIsSwitchSAccelerationEnable)
            }

        }
    }

    /**
     * Returns the list entry itself, so view type and cell type are the same number.
     */
    override fun getItemViewType(position: Int): Int {
        return mHoldersList[position]
    }

    /**
     * Stable id equals cell type. For example, the unit edit cell has id 5 whether it sits at
     * position 4 or anywhere else.
     */
    override fun getItemId(position: Int): Long {
        return mHoldersList[position].toLong()
    }

    /**
     * Does not change mShiftLamp, which only updateShiftLamp assigns; the listener gets the value
     * last stored.
     */
    override fun onOnShiftLampChangeRequest() {
        Log.i(TAG, "onOnShiftLampChangeRequest: ")
        mListener.onShiftLampChangeFrom(mShiftLamp)
    }

    /**
     * Stores the new state before forwarding. A later rebind then shows it, and an updateNotify
     * giving the same state sees no change and skips the refresh.
     */
    override fun onCallNotifyChange(enable: Boolean) {
        Log.i(TAG, "onCallNotifyChange: enable= $enable")
        mCallNotifyEnable = enable
        mListener.onCallNotifyChangeFrom(enable)
    }

    override fun onEmailNotifyChange(enable: Boolean) {
        Log.i(TAG, "onEmailNotifyChange: enable= $enable")
        // Stored first for the same reason as the call switch above.
        mEmailNotifyEnable = enable
        mListener.onEmailNotifyChangeFrom(enable)
    }

    override fun onUnitSyncSwitchChanged(active: Boolean) {
        Log.e(TAG, "onUnitSyncSwitchChanged: active= $active NOT YET IMPLEMENTED")
    }

    /**
     * Flips the flag first, then uses the new value to pick the branch. With the initial list [1,
     * 2, 3, 4, 6, 8, 9], unit sync is at 3: expanding inserts 5 at index 4 and asks the listener
     * to scroll to 3, and collapsing finds 5 at 4 and removes it. The list change and the notify
     * call must stay paired, or RecyclerView's item count disagrees with what it was told.
     */
    override fun onExpandCollapseClicked() {
        Log.i(TAG, "onExpandCollapseClicked:")
        mHolderUnitEditActive = !mHolderUnitEditActive
        val position = getPositionForCell(CELL_TYPE_UNIT_SYNC)

        if (mHolderUnitEditActive) {
            mHoldersList.add(position + 1, CELL_TYPE_UNIT_EDIT)
            notifyItemInserted(position + 1)
            // Scrolls to the parent sync cell's position, not to the newly inserted edit cell.
            mListener.onScrollToPosition(position)
        } else {
            val adapterPosition = getPositionForCell(CELL_TYPE_UNIT_EDIT)
            mHoldersList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }
    }

    /**
     * Passes the stored unit; mDistanceAndSpeedUnit changes only in updateDistanceAndSpeedUnit.
     * The mileage, temperature and pressure requests below follow the same rule with their own
     * fields.
     */
    override fun onUnitEditChangeDistanceAndSpeedRequest() {
        Log.i(TAG, "onUnitEditChangeDistanceAndSpeedRequest: ")
        mListener.onUnitEditChangeDistanceAndSpeedRequestFrom(mDistanceAndSpeedUnit)
    }

    override fun onUnitEditChangeMileageRequest() {
        Log.i(TAG, "onUnitEditChangeMileageRequest: ")
        mListener.onUnitEditChangeMileageRequestFrom(mMileageUnit)
    }

    override fun onUnitEditChangTemperatureRequest() {
        Log.i(TAG, "onUnitEditChangTemperatureRequest: ")
        mListener.onUnitEditChangTemperatureRequestFrom(mTemperatureUnit)
    }

    override fun onUnitEditChangPressureRequest() {
        Log.i(TAG, "onUnitEditChangPressureRequest: ")
        mListener.onUnitEditChangPressureRequestFrom(mPressureUnit)
    }

    override fun onDateClockSyncSwitchChanged(active: Boolean) {
        Log.e(TAG, "onDateClockSyncSwitchChanged: active= $active NOT YET IMPLEMENTED")
    }

    /**
     * Same insert/remove pattern as onExpandCollapseClicked. Example: with unit edit expanded, the
     * list [1, 2, 3, 4, 5, 6, 8, 9] puts date clock sync at 5, so the date clock edit cell 7 goes
     * in at 6.
     */
    override fun onDateClockSyncExpandCollapseClicked() {
        Log.i(TAG, "onDateClockSyncExpandCollapseClicked")
        mHolderDateClockEditActive = !mHolderDateClockEditActive
        val position = getPositionForCell(CELL_TYPE_DATE_CLOCK_SYNC)

        if (mHolderDateClockEditActive) {
            mHoldersList.add(position + 1, CELL_TYPE_DATE_CLOCK_EDIT)
            notifyItemInserted(position + 1)
            mListener.onScrollToPosition(position)
        } else {
            val adapterPosition = getPositionForCell(CELL_TYPE_DATE_CLOCK_EDIT)
            mHoldersList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }
    }

    /**
     * Passes the stored date format; only updateDateFormat changes it, just as only
     * updateClockFormat changes the clock format used below.
     */
    override fun onDateFormatChangeRequest() {
        Log.i(TAG, "onDateFormatChangeRequest: ")
        mListener.onDateFormatChangeRequestFrom(mDateFormat)
    }

    override fun onClockFormatChangeRequest() {
        Log.i(TAG, "onClockFormatChangeRequest:")
        mListener.onClockFormatChangeRequestFrom(mClockFormat)
    }

    override fun onFrequencyChangeRequest() {
        Log.i(TAG, "onFrequencyChangeRequest: ")
        // Passes the stored frequency; only updateFrequency changes it.
        mListener.onFrequencyChangeRequestFrom(mFrequency)
    }

    /**
     * Toggles the logging items edit cell below the data frequency cell in the same way. From the
     * initial list the frequency cell is at 6, so cell 10 goes in at 7 and becomes the last row.
     */
    override fun onExpandRiddingLogChanged() {
        Log.i(TAG, "onExpandRiddingLogChanged: NOT YET IMPLEMENTED")
        mHolderLoginItemsEditActive = !mHolderLoginItemsEditActive
        val position = getPositionForCell(CELL_TYPE_DATA_FREQUENCY_AND_ITEMS)
        if (mHolderLoginItemsEditActive) {
            mHoldersList.add(position + 1, CELL_TYPE_LOGIN_ITEMS_EDIT)
            notifyItemInserted(position + 1)
            mListener.onScrollToPosition(position)
        } else {
            val adapterPosition = getPositionForCell(CELL_TYPE_LOGIN_ITEMS_EDIT)
            mHoldersList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }
    }

    /**
     * These switch callbacks only forward. The mIsSwitch fields change only through the
     * update...ActiveOnChart methods, not here.
     */
    override fun onSwitchGearChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchGearChanged: enable= $enable")
        mListener.onSwitchGearChanged(enable)
    }

    override fun onSwitchMileageChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchMileageChanged: enable= $enable")
        mListener.onSwitchMileageChanged(enable)
    }

    override fun onSwitchOdometerChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchOdometerChanged: enable= $enable")
        mListener.onSwitchOdometerChanged(enable)
    }

    override fun onSwitchWaterTempChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchWaterTempChanged: enable= $enable")
        mListener.onSwitchWaterTempChanged(enable)
    }

    override fun onSwitchBoostTempChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchBoostTempChanged: enable= $enable")
        mListener.onSwitchBoostTempChanged(enable)
    }

    override fun onSwitchBatteryVoltageChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchBatteryVoltageChanged: enable= $enable")
        mListener.onSwitchBatteryVoltageChanged(enable)
    }

    override fun onSwitchEngineRpmChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchEngineRpmChanged: enable= $enable")
        mListener.onSwitchEngineRpmChanged(enable)
    }

    override fun onSwitchSpeedChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchSpeedChanged: enable= $enable")
        mListener.onSwitchSpeedChanged(enable)
    }

    override fun onSwitchThrottlePositionChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchThrottlePositionChanged: enable= $enable")
        mListener.onSwitchThrottlePositionChanged(enable)
    }

    override fun onSwitchBoostPressureChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchBoostPressureChanged: enable= $enable")
        mListener.onSwitchBoostPressureChanged(enable)
    }

    override fun onSwitchBreakPressureChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchBreakPressureChanged: enable= $enable")
        mListener.onSwitchBreakPressureChanged(enable)
    }

    override fun onSwitchAccelerationChanged(enable: Boolean) {
        Log.i(TAG, "onSwitchAccelerationChanged: enable= $enable")
        mListener.onSwitchAccelerationChanged(enable)
    }

    /**
     * Logging item flags handed to LoggingItemsEditViewHolder on every bind of that cell.
     */
    private var mIsSwitchGearEnable = false
    private var mIsSwitchMileageEnable = false
    private var mIsSwitchOdometerEnable = false
    private var mIsSwitchWaterEnable = false
    private var mIsSwitchBoostTeEnable = false
    private var mIsSwitchBatteryEnable = false
    private var mIsSwitchTirePressureEnable = false
    private var mIsSwitchEngineRpmEnable = false
    private var mIsSwitchSpeedEnable = false
    private var mIsSwitchLeanAngleEnable = false
    private var mIsSwitchWheelieAngleEnable = false
    private var mIsSwitchRollRateEnable = false
    private var mIsSwitchThrottlePositionEnable = false
    private var mIsSwitchBoostPressureEnable = false
    private var mIsSwitchBreakPressureEnable = false
    private var mIsSwitchSuspensionStrokeEnable = false
    private var mIsSwitchSAccelerationEnable = false


    /**
     * The test reads the stored value, not the incoming one. With mShiftLamp at 1, another call
     * with 1 refreshes again, while with mShiftLamp at 2 a call with 2 does nothing. From the
     * initial 0xFF, any other mode counts as a change.
     */
    fun updateShiftLamp(shiftMode: Int) {
        Log.i(TAG, "updateShiftLamp: shiftMode= $shiftMode")
        // mode 1 always refreshes the cell, even when unchanged
        if (mShiftLamp != shiftMode || mShiftLamp == 1) {
            mShiftLamp = shiftMode
            val position = getPositionForCell(CELL_TYPE_SHIFT_LAMP)
            notifyItemChanged(position)
        }
    }

    /**
     * While the unit edit cell is collapsed, getPositionForCell yields INVALID_POSITION, and that
     * -1 is what notifyItemChanged receives. The stored value still changes, so the next expand
     * binds it. The same holds for the other three unit setters.
     */
    fun updateDistanceAndSpeedUnit(unit: Int) {
        if (mDistanceAndSpeedUnit != unit) {
            mDistanceAndSpeedUnit = unit
            val position = getPositionForCell(CELL_TYPE_UNIT_EDIT)
            notifyItemChanged(position)
        }
    }

    fun updateMileageUnit(unit: Int) {
        if (mMileageUnit != unit) {
            mMileageUnit = unit
            val position = getPositionForCell(CELL_TYPE_UNIT_EDIT)
            notifyItemChanged(position)
        }
    }

    fun updateTemperatureUnit(unit: Int) {
        if (mTemperatureUnit != unit) {
            mTemperatureUnit = unit
            val position = getPositionForCell(CELL_TYPE_UNIT_EDIT)
            notifyItemChanged(position)
        }
    }

    fun updatePressureUnit(unit: Int) {
        if (mPressureUnit != unit) {
            mPressureUnit = unit
            val position = getPositionForCell(CELL_TYPE_UNIT_EDIT)
            notifyItemChanged(position)
        }
    }

    /**
     * Same as the unit setters, for the date clock edit cell; updateClockFormat below works
     * identically.
     */
    fun updateDateFormat(unit: Int) {
        if (mDateFormat != unit) {
            mDateFormat = unit
            val position = getPositionForCell(CELL_TYPE_DATE_CLOCK_EDIT)
            notifyItemChanged(position)
        }
    }

    fun updateClockFormat(unit: Int) {
        if (mClockFormat != unit) {
            mClockFormat = unit
            val position = getPositionForCell(CELL_TYPE_DATE_CLOCK_EDIT)
            notifyItemChanged(position)
        }
    }

    /**
     * The data frequency cell is never removed from the list, so this lookup always finds it.
     */
    fun updateFrequency(frequency: Int) {
        if (mFrequency != frequency) {
            mFrequency = frequency
            val position = getPositionForCell(CELL_TYPE_DATA_FREQUENCY_AND_ITEMS)
            notifyItemChanged(position)
        }
    }

    /**
     * Turns a combined notification code into the two switch states. Example: 3 with access gives
     * call on and email on, 3 without access gives both off, and a code such as 4 also gives both
     * off. Only a cell whose state actually differs is refreshed.
     */
    fun updateNotify(notifications: Int) {
        // Checked on every call, so when the check fails both switches go off even if the code is
        // the same as before.
        val isNotificationAccessGranted = GeneralSettingsPresenter.validateNotificationSettings()
        var mNotify = notifications
        if (!isNotificationAccessGranted) {
            mNotify = 0
        }

        // 1: call only, 2: email only, 3: call and email
        val emailNotifyEnable = (mNotify == 2 || mNotify == 3)

        val callNotifyEnable = (mNotify == 1 || mNotify == 3)

        Log.i(
            TAG, "updateNotify: notify= $mNotify, callNotifyEnable= $callNotifyEnable, emailNotifyEnable=  $emailNotifyEnable" +
                " isNotificationAccessGranted= $isNotificationAccessGranted"
        )

        if (mEmailNotifyEnable != emailNotifyEnable) {
            mEmailNotifyEnable = emailNotifyEnable
            var position = getPositionForCell(CELL_TYPE_EMAIL_NOTIFY)
            notifyItemChanged(position)
        }
        if (mCallNotifyEnable != callNotifyEnable) {
            mCallNotifyEnable = callNotifyEnable
            var position = getPositionForCell(CELL_TYPE_CALL_NOTIFY)
            notifyItemChanged(position)
        }
    }

    /**
     * Stores the flag for the next bind. When a logging items edit holder has set the static
     * listener, it also pushes the flag straight to that holder without a notify call.
     */
    fun updateGearActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateGearActiveOnChart: enable= $enable")
        mIsSwitchGearEnable = enable
        // The listener is a static field of LoggingItemsEditViewHolder, so it belongs to whichever
        // holder set it, not to this adapter.
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindGear(enable)
        }
    }

    /**
     * Store-and-push pattern as for gear; the odometer, water temperature, boost temperature,
     * engine rpm, speed, throttle, boost pressure, brake pressure and acceleration setters below
     * do the same with their own fields and bind calls.
     */
    fun updateMileageActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateMileageActiveOnChart: enable= $enable")
        mIsSwitchMileageEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindMileage(enable)
        }
    }

    fun updateOdometerActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateOdometerActiveOnChart: enable= $enable")
        mIsSwitchOdometerEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindOdometer(enable)
        }
    }

    fun updateWaterTempActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateWaterTempActiveOnChart: enable= $enable")
        mIsSwitchWaterEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindWaterTemp(enable)
        }
    }

    fun updateBoostTempActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateBoostTempActiveOnChart: enable= $enable")
        mIsSwitchBoostTeEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindBoostTemp(enable)
        }
    }

    /**
     * Only stores the flag; the edit cell sees it on its next bind. The wheelie angle, roll rate
     * and suspension stroke setters below behave the same way.
     */
    fun updateBatteryVoltageActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateBatteryVoltageActiveOnChart: enable= $enable")
        mIsSwitchBatteryEnable = enable
    }

    fun updateEngineRpmActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateEngineRpmActiveOnChart: enable= $enable")
        mIsSwitchEngineRpmEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindEngineRpm(enable)
        }
    }

    fun updateSpeedActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateSpeedActiveOnChart: enable= $enable")
        mIsSwitchSpeedEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindSpeed(enable)
        }
    }

    fun updateWheelieAngleActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateWheelieAngleActiveOnChart: enable= $enable")
        mIsSwitchWheelieAngleEnable = enable
    }

    fun updateRollRateActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateRollRateActiveOnChart: enable= $enable")
        mIsSwitchRollRateEnable = enable
    }

    fun updateThrottlePositionActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateThrottlePositionActiveOnChart: enable= $enable")
        mIsSwitchThrottlePositionEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindThrottlePosition(enable)
        }
    }

    fun updateBoostPressureActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateBoostPressureActiveOnChart: enable= $enable")
        mIsSwitchBoostPressureEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindBoostPressure(enable)
        }
    }

    fun updateBreakPressureActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateBreakPressureActiveOnChart: enable= $enable")
        mIsSwitchBreakPressureEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindBreakPressure(enable)
        }
    }

    fun updateSuspensionStrokeActiveOnChart(enable: Boolean) {
        Log.i(TAG, "updateSuspensionStrokeActiveOnChart: enable= $enable")
        mIsSwitchSuspensionStrokeEnable = enable
    }

    fun updateAccelerationOnChart(enable: Boolean) {
        Log.i(TAG, "updateAccelerationOnChart: enable= $enable")
        mIsSwitchSAccelerationEnable = enable
        if (LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener != null) {
            LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener?.onBindAcceleration(enable)
        }
    }

    /**
     * Linear scan that returns the first index holding cell, or INVALID_POSITION. Since each type
     * appears at most once, the first match is the only one. Example: in [1, 2, 3, 4, 5, 6, 8, 9],
     * cell 6 gives 5 and cell 7 gives -1.
     */
    private fun getPositionForCell(cell: Int): Int {
        for (position in 0..mHoldersList.size - 1) {
            if (mHoldersList[position] == cell) {
                return position
            }
        }
        return INVALID_POSITION
    }
}
