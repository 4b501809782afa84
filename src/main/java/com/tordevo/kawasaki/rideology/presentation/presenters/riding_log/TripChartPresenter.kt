/*
 * Turns the log records of one stored ride into chart line datasets and passes them to a
 * TripChartPresenterListener. A call to updateDataFor starts a chain of use cases. The header use
 * case calls back onRidingLogHeaderFound, which reads the header's configuration into the per-line
 * active flags, loads the saved option order, and starts three list use cases for the plain, Hr
 * and Mr records. Each list callback starts one processing use case per active line, and each
 * processed callback wraps its LineDataSet in a Message for mHandler. updateOptionPosition swaps
 * two options in the saved order and needs a header to be loaded first.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.riding_log.TripChartOptionsOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.riding_log.RidingLogExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogHrUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogHrUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogMrUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogMrUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.LineChartListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessBatteryVoltageUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessBatteryVoltageUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessBoostTemperatureUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessBoostTemperatureUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessGearPositionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessGearPositionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessInstantFuelConsumptionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessInstantFuelConsumptionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessMainLineUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessOdometerUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessWaterTemperatureUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.ProcessWaterTemperatureUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessAccelerationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessAccelerationUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessBoostPressureUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessBoostPressureUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessEngineRpmUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessEngineRpmUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessThrottlePositionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessThrottlePositionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessWheelSpeedUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing.ProcessWheelSpeedUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing.ProcessBreakPressureUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing.ProcessBreakPressureUseCaseListener
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import com.github.mikephil.charting.data.LineDataSet

import java.util.ArrayList
import java.util.Date

/**
 * Presenter for the trip chart.
 *
 * In this Presenter we process the riding log data into Datasets that can be displayed with the charting library.
 */
class TripChartPresenter(private val mListener: TripChartPresenterListener)
    : AbstractPresenter(), GetRidingLogHeaderUseCaseListener,
        GetListOfRidingLogUseCaseListener, GetListOfRidingLogHrUseCaseListener, GetListOfRidingLogMrUseCaseListener,
        ProcessGearPositionUseCaseListener, ProcessInstantFuelConsumptionUseCaseListener,
        ProcessOdometerUseCaseListener, ProcessWaterTemperatureUseCaseListener, ProcessBoostTemperatureUseCaseListener,
        ProcessBatteryVoltageUseCaseListener, ProcessEngineRpmUseCaseListener, ProcessWheelSpeedUseCaseListener,
        ProcessAccelerationUseCaseListener, ProcessThrottlePositionUseCaseListener, ProcessBoostPressureUseCaseListener,
        ProcessBreakPressureUseCaseListener, LineChartListener {

    /**
     * Start of the loaded ride. onRidingLogHeaderFound replaces it before any processing use case
     * is built, and every processing use case except the main line one receives it.
     */
    private var mStartDate = Date()
    /**
     * Null until the first header callback arrives. getOptionsActive and updateOptionPosition
     * dereference it with !!, so both need a header to have been loaded.
     */
    private var mHeader: RidingLogHeaderInterface? = null
    /**
     * Model used to query the repository and to gate options in isOptionDisableForModel.
     * updateDataFor replaces it before the header query runs.
     */
    private var mModel = VehicleModel(255)
    /**
     * Assigned only in getOptionsActive. Reading it in updateOptionPosition before the first
     * header callback throws UninitializedPropertyAccessException.
     */
    private lateinit var mTripChartOptionOrder: TripChartOptionsOrder

    /**
     * These defaults hold only until getOptionsActive overwrites all fourteen flags from the
     * header. The list callbacks read them to decide which processing use cases to start, and some
     * of the handler branches read them to report visibility to the listener.
     */
    private var mGearLineActive = true
    private var mWaterTempLineActive = true
    private var mBoostTempLineActive = true
    private var mBatteryLineActive = false
    private var mEngineRpmLineActive = true
    private var mSpeedLineActive = true
    private var mAccelerationLineActive = false
    private var mWheelieAngleLineActive = false
    private var mRollRateLineActive = false
    private var mMileageLineActive = true
    private var mThrottlePosLineActive = true
    private var mBoostPressureLineActive = true
    private var mBreakPressureLineActive = true
    private var mSuspensionStrokeLineActive = false


    /**
     * Handler where all the logic for displaying the data on the chart must be set.
     *
     * For smooth UI experience, the application processes the riding log data asynchronously. Then
     * this class receives the data back as a Dataset to be displayed on the chart
     */
    private val mHandler = Handler(Handler.Callback { message ->
        when (message.what) {
            // The Handler takes the Looper of the thread that constructs the presenter, so every
            // listener call in this callback runs on that thread, whichever thread a use case
            // reports from. Each data branch casts message.obj to LineDataSet, which the matching
            // processed callback always sets, and returns true to mark the message handled.
            WHAT_UPDATE_GEAR_POSITION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_GEAR_POSITION")
                mListener.onUpdateGearPositionChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_INSTANT_FUEL -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_INSTANT_FUEL")
                mListener.onUpdateInstantFuelChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_WATER_TEMP -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_WATER_TEMP")
                mListener.onUpdateWaterTempChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_BOOST_TEMP -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BOOST_TEMP")
                mListener.onUpdateBoostTempChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_BATTERY_VOLTAGE -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BATTERY_VOLTAGE")
                mListener.onUpdateBatteryVoltageChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_ENGINE_RPM -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_ENGINE_RPM")
                mListener.onUpdateEngineRpmChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_WHEEL_SPEED -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_WHEEL_SPEED")
                mListener.onUpdateWheelSpeedChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_ACCELERATION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_ACCELERATION")
                mListener.onUpdateAccelerationChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_THROTTLE_POSITION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_THROTTLE_POSITION")
                mListener.onUpdateThrottlePositionChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_BOOST_PRESSURE -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BOOST_PRESSURE")
                mListener.onUpdateBoostPressureChart(message.obj as LineDataSet)
                return@Callback true
            }
            WHAT_UPDATE_BREAK_PRESSURE -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BREAK_PRESSURE")
                mListener.onUpdateBreakPressureChart(message.obj as LineDataSet)
                return@Callback true
            }
            // Main line datasets come from processMainLine, which runs for every Hr list whatever
            // the active flags say.
            WHAT_MAIN_LINE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_MAIN_LINE_ON_CHART")
                mListener.onUpdateMainLineChart(message.obj as LineDataSet)
                return@Callback true
            }
            // arg1 holds the ride length in milliseconds computed in onRidingLogHeaderFound,
            // widened here to Float as the chart's maximum x value. This branch and the visibility
            // branches below have no explicit return, so they reach the final false.
            WHAT_SET_CHART_MAX_X -> {
                Log.i(TAG, "Handler: WHAT_SET_CHART_MAX_X -> ${message.arg1.toFloat()}")
                mListener.onUpdateChartMaxXValue(message.arg1.toFloat())
            }
            // Visibility messages carry no payload. The flag is read when the message is
            // delivered, not when getOptionsActive queued it, so the listener sees the flag's
            // value at delivery time.
            WHAT_UPDATE_GEAR__ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_GEAR__ACTIVE_ON_CHART")
                mListener.onUpdateGearActiveOnChart(mGearLineActive)
            }
            // The instant fuel option reports its visibility through the mileage flag and listener
            // method. onRidingLogFound uses the same flag to decide whether to process instant
            // fuel consumption.
            WHAT_UPDATE_INSTANT_FUEL_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_INSTANT_FUEL_ACTIVE_ON_CHART")
                mListener.onUpdateMileageActiveOnChart(mMileageLineActive)
            }
            WHAT_UPDATE_WATER_TEMP_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_WATER_TEMP_ACTIVE_ON_CHART")
                mListener.onUpdateWaterTempActiveOnChart(mWaterTempLineActive)
            }
            WHAT_UPDATE_BOOST_TEMP_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BOOST_TEMP_ACTIVE_ON_CHART")
                mListener.onUpdateBoostTempActiveOnChart(mBoostTempLineActive)
            }
            WHAT_UPDATE_BATTERY_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BATTERY_ACTIVE_ON_CHART")
                mListener.onUpdateBatteryVoltageActiveOnChart(mBatteryLineActive)
            }
            WHAT_UPDATE_ENGINE_RPM_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_ENGINE_RPM_ACTIVE_ON_CHART")
                mListener.onUpdateEngineRpmActiveOnChart(mEngineRpmLineActive)
            }
            WHAT_UPDATE_WHEEL_SPEED_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_WHEEL_SPEED_ACTIVE_ON_CHART")
                mListener.onUpdateSpeedActiveOnChart(mSpeedLineActive)
            }
            WHAT_UPDATE_THROTTLE_POS_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_THROTTLE_POS_ACTIVE_ON_CHART")
                mListener.onUpdateThrottlePositionActiveOnChart(mThrottlePosLineActive)
            }
            WHAT_UPDATE_BOOST_PRESSURE_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BOOST_PRESSURE_ACTIVE_ON_CHART")
                mListener.onUpdateBoostPressureActiveOnChart(mBoostPressureLineActive)
            }
            WHAT_UPDATE_BREAK_PRESSURE_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_BREAK_PRESSURE_ACTIVE_ON_CHART")
                mListener.onUpdateBreakPressureActiveOnChart(mBreakPressureLineActive)
            }

            WHAT_UPDATE_ACCELERATION_ACTIVE_ON_CHART -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_ACCELERATION_ACTIVE_ON_CHART $mAccelerationLineActive")
                mListener.onUpdateAccelerationActiveOnChart(mAccelerationLineActive)
            }

            WHAT_UPDATE_ROLL_RATE -> {

            }

            WHAT_UPDATE_WHEELIE_ANGLE -> {

            }

            WHAT_UPDATE_SUSP_STROKE_RR -> {

            }

            WHAT_UPDATE_SUSP_STROKE_FR -> {

            }

        }
        // Every branch without an explicit return ends here, and so does any unknown code.
        // Returning false lets the Handler go on to its own handleMessage.
        false
    })


    /**
     * @param savedInstanceState will be filled when this method is fired because of a re-creation of the Presenter
     * trough a UI change caused by rotation, multi-window mode or others
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // savedInstanceState is not read. The presenter's state is rebuilt only through
        // updateDataFor.
        Log.i(TAG, "onCreate")
    }

    /**
     * The lifecycle callbacks only log. None of them starts work or cancels use cases that are
     * already running on RidingLogExecutor.
     */
    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
    }


    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }

    /**
     * When a RidingLog is found we have multiple data processing UseCases triggered for the active chart lines
     *
     * @param list ArrayList<RidingLogInterface>
     */
    override fun onRidingLogFound(list: ArrayList<RidingLogInterface>) {
        // Only these four lines come from the plain records. An empty list still starts a use case
        // for every active line, and nothing here orders their results.
        Log.i(TAG, "onRidingLogFound: list= " + list.size)

        if (mMileageLineActive)
            processInstantFuelConsumption(list)

        if (mWaterTempLineActive)
            processWaterTemperature(list)

        if (mBoostTempLineActive)
            processBoostTemperature(list)

        if (mBatteryLineActive)
            processBatteryVoltage(list)
    }

    /**
     * Logs only, so no processing use case is started for the plain-record lines of this ride.
     */
    override fun onRidingLogNotFound() {
        Log.e(TAG, "onRidingLogNotFound")
    }

    /**
     * When the data from the RidingLogHrInterface is found we proceed to process the data for the active Chart Options
     * and the main line
     *
     * @param list ArrayList<RidingLogHrInterface>
     *
     * @see .processMainLine
     */
    override fun onRidingLogHrFound(list: ArrayList<RidingLogHrInterface>) {
        // Six optional lines plus the main line come from the Hr records. Gear position is one of
        // them, even though the other temperature and voltage lines use the plain list.
        Log.i(TAG, "onRidingLogHrFound: list= " + list.size)

        if (mEngineRpmLineActive)
            processEngineRpm(list)

        if (mSpeedLineActive)
            processWheelSpeed(list)

        if (mAccelerationLineActive)
            processAcceleration(list)

        if (mThrottlePosLineActive)
            processThrottlePosition(list)

        if (mBoostPressureLineActive)
            processBoostPressure(list)

        if (mGearLineActive)
            processGearPosition(list)

        // Runs on every call without a flag check, so the main line is built even when every
        // optional Hr line is off.
        processMainLine(list)
    }

    /**
     * Logs only, so neither the optional Hr lines nor the main line are started for this ride.
     */
    override fun onRidingLogHrNotFound() {
        Log.e(TAG, "onRidingLogHrNotFound")
    }

    /**
     * Break pressure is the only line taken from the Mr records.
     */
    override fun onRidingLogMrFound(list: ArrayList<RidingLogMrInterface>) {
        Log.i(TAG, "onRidingLogMrFound: list= " + list.size)

        if (mBreakPressureLineActive)
            processBreakPressure(list)
    }

    override fun onRidingLogMrNotFound() {
        Log.e(TAG, "onRidingLogMrNotFound")
    }

    /**
     * This method updates the header ID and the model ID for receiving again the riding log values for the corresponding
     * Dataset to correctly fill each Option with the correct info.
     *
     * @param model    [VehicleModel]
     * @param headerID [Integer]
     */
    fun updateDataFor(model: VehicleModel, headerID: Int) {
        // mModel is assigned before getRidingLogHeader because that call, and every use case built
        // after it, reads the field. This method only starts the chain, and results arrive later
        // through onRidingLogHeaderFound.
        Log.i(TAG, "updateDateFor: model= " + model.commercialName + ", headerID= " + headerID)
        mModel = model
        getRidingLogHeader(headerID)
    }


    /**
     * Swaps the saved positions of two options. Both positions are read from the current order
     * first, then each option gets the other's position. For example, if gear (0) sits at position
     * 2 and water temperature (3) at position 5, calling with 0 and 3 puts gear at 5 and water
     * temperature at 2. The option codes are the same ones getOptionsActive dispatches on.
     */
    fun updateOptionPosition(optionFrom: Int, optionTo: Int) {
        // Assigning the val copies the reference, not the object, so the updates below change the
        // stored order directly.
        val order = mTripChartOptionOrder
        var fromPosition: Int?
        var toPosition: Int?

        fromPosition = when (optionFrom) {
            // Any code not listed, such as 2, 6 or 17, maps to the front suspension stroke
            // position.
            0 -> order.getGearPosition()

            1 -> order.getInstantFuelPosition()

            3 -> order.getWaterTempPosition()

            4 -> order.getBoostTempPosition()

            5 -> order.getBatteryPosition()

            8 -> order.getEngineRpmPosition()

            9 -> order.getWheelSpeedPosition()

            10 -> order.getAccelerationPosition()

            14 -> order.getThrottlePosition()

            15 -> order.getBoostPressurePosition()

            16 -> order.getBreakPressurePosition()

            else -> order.getSuspStrokeFrPosition()
        }



        // Same mapping as above, applied to the destination option.
        toPosition = when (optionTo) {
            0 -> order.getGearPosition()

            1 -> order.getInstantFuelPosition()

            3 -> order.getWaterTempPosition()

            4 -> order.getBoostTempPosition()

            5 -> order.getBatteryPosition()

            8 -> order.getEngineRpmPosition()

            9 -> order.getWheelSpeedPosition()

            10 -> order.getAccelerationPosition()

            14 -> order.getThrottlePosition()

            15 -> order.getBoostPressurePosition()

            16 -> order.getBreakPressurePosition()

            else -> order.getSuspStrokeFrPosition()
        }

        // The getters return nullable positions. If either option has no saved position, the order
        // is left as it is but is still written back below.
        if (fromPosition != null && toPosition != null) {
            // Both positions were captured before either write, so the second when uses the
            // original position of optionFrom. If both codes map to the same option, it receives
            // its own position twice and the order does not change.
            when (optionFrom) {
                0 -> order.updateGearPosition(toPosition)

                1 -> order.updateInstantFuelPosition(toPosition)

                3 -> order.updateWaterTempPosition(toPosition)

                4 -> order.updateBoostTempPosition(toPosition)

                5 -> order.updateBatteryPosition(toPosition)

                8 -> order.updateEngineRpmPosition(toPosition)

                9 -> order.updateWheelSpeedPosition(toPosition)

                10 -> order.updateAccelerationPosition(toPosition)

                14 -> order.updateThrottlePosition(toPosition)

                15 -> order.updateBoostPressurePosition(toPosition)

                16 -> order.updateBreakPressurePosition(toPosition)

                else -> order.updateSuspStrokeFrPosition(toPosition)
            }

            when (optionTo) {
                0 -> order.updateGearPosition(fromPosition)

                1 -> order.updateInstantFuelPosition(fromPosition)

                3 -> order.updateWaterTempPosition(fromPosition)

                4 -> order.updateBoostTempPosition(fromPosition)

                5 -> order.updateBatteryPosition(fromPosition)

                8 -> order.updateEngineRpmPosition(fromPosition)

                9 -> order.updateWheelSpeedPosition(fromPosition)

                10 -> order.updateAccelerationPosition(fromPosition)

                14 -> order.updateThrottlePosition(fromPosition)

                15 -> order.updateBoostPressurePosition(fromPosition)

                16 -> order.updateBreakPressurePosition(fromPosition)

                else -> order.updateSuspStrokeFrPosition(fromPosition)
            }
        }

        // Persists the order under mModel and the loaded header's id.
        RidingLogRepository.updateTripChartOptionsOrder(mModel, mHeader!!.id, order)
        Log.i(TAG, "updateOptionPosition: fromPosition: $fromPosition, toPosition= $toPosition, " +
                "\n\nprevOrder= \n$mTripChartOptionOrder, " + "\n\nnewOrder= \n$order")
        mTripChartOptionOrder = order
    }

    /**
     * Each of these three fetchers builds a new use case with the current mModel and this
     * presenter as listener, then runs it on the shared RidingLogExecutor instance. The list comes
     * back through the matching Found or NotFound callback.
     */
    private fun getRidingLogDataFor(headerID: Int) {
        Log.i(TAG, "getRidingLogDataFor:  headerID= $headerID")
        GetListOfRidingLogUseCase(mModel, headerID, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun getRidingLogHrDataFor(headerID: Int) {
        Log.i(TAG, "getRidingLogHrDataFor:  headerID= $headerID")
        GetListOfRidingLogHrUseCase(mModel, headerID, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun getRidingLogMrDataFor(headerID: Int) {
        Log.i(TAG, "getRidingLogMrDataFor:  headerID= $headerID")
        GetListOfRidingLogMrUseCase(mModel, headerID, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Get list for the corresponding RidingLogHeaderInterface to proceed with the separate ArrayList of values that
     * needs to be processed to a corresponding Dataset
     *
     * @param headerID Int
     *
     * @see .getRidingLogDataFor -> GetListOfRidingLogUseCaseListener
     *
     * @see .getRidingLogHrDataFor -> GetListOfRidingLogHrUseCaseListener
     *
     * @see .getRidingLogMrDataFor -> GetListOfRidingLogMrUseCaseListener
     */
    private fun getRidingLogHeader(headerID: Int) {
        // The header callback also receives a model, and getOptionsActive uses that model, not
        // mModel, to load the option order.
        Log.i(TAG, "getRidingLogHeader:  headerID= $headerID")
        GetRidingLogHeaderUseCase(mModel, headerID, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Reads which lines are active from the header's fields configuration flags and notifies the chart for each
     * option in the stored order.
     */
    private fun getOptionsActive(model: VehicleModel, headerID: Int) {
        // Must run after mHeader is set, since it dereferences it with !!. Each flag is read by
        // giving the repository the header's configuration value and a distinct power of two. The
        // visibility messages are only queued here and are delivered later on the handler's
        // thread.
        Log.i(TAG, "getOptionsActive")
        val fieldsConfiguration = mHeader!!.fieldsConfiguration
        mGearLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 1)
        mMileageLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 2)
        mWaterTempLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 8)
        mBoostTempLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 16)
        mBatteryLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 32)
        mEngineRpmLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 64)
        mSpeedLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 128)
        mAccelerationLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 256)
        mWheelieAngleLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 4096)
        mRollRateLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 8192)
        mThrottlePosLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 512)
        mBoostPressureLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 1024)
        mBreakPressureLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 2048)
        mSuspensionStrokeLineActive = RidingLogRepository.getFieldConfigurationFor(fieldsConfiguration, 16384)

        // The !! means a missing saved order for this model and header throws a
        // NullPointerException; there is no default order to fall back on.
        mTripChartOptionOrder = RidingLogRepository.getTripChartOptionsOrder(model, headerID)!!

        Log.i(TAG, "getOptionsActive: for model= " + model.commercialName)

        // Sorting by key, which is the position, queues the visibility messages in ascending
        // position order. For example, a map of {2:3, 0:0, 1:8} sends gear, then engine rpm, then
        // water temperature.
        val sortedMap = mTripChartOptionOrder.getOrderMap().toSortedMap()
        for ((key, value) in sortedMap) {
            Log.i(TAG, "SortedMap: position= $key, option= $value")

            // The option values equal the data message codes. A value without a branch, such as 12
            // or 13, sends no message.
            when (value) {
                0 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_GEAR__ACTIVE_ON_CHART
                    })


                1 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_INSTANT_FUEL_ACTIVE_ON_CHART
                    })


                3 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_WATER_TEMP_ACTIVE_ON_CHART
                    })

                4 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_BOOST_TEMP_ACTIVE_ON_CHART
                    })

                5 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_BATTERY_ACTIVE_ON_CHART
                    })

                8 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_ENGINE_RPM_ACTIVE_ON_CHART
                    })

                9 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_WHEEL_SPEED_ACTIVE_ON_CHART
                    })

                10 -> {
                    Log.i(TAG, "OPTION_ACCELERATION")
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_ACCELERATION_ACTIVE_ON_CHART
                    })
                }

                14 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_THROTTLE_POS_ACTIVE_ON_CHART
                    })

                15 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_BOOST_PRESSURE_ACTIVE_ON_CHART
                    })

                16 ->
                    mHandler.sendMessage(Message().apply {
                        what = TripChartPresenter.WHAT_UPDATE_BREAK_PRESSURE_ACTIVE_ON_CHART
                    })

            }
        }
    }

    override fun onRidingLogHeaderFound(header: RidingLogHeaderInterface, model: VehicleModel) {
        Log.i(TAG, "onRidingLogHeaderFound: headerID= " + header.id)

        // mStartDate and mHeader must be set before getOptionsActive and before the processing use
        // cases, all of which read them.
        mStartDate = header.startDate
        mHeader = header

        // The flags are set before the three fetches start because the list callbacks check them
        // to choose which lines to process.
        getOptionsActive(model, header.id)

        // The three fetches run as separate use cases, and nothing here depends on the order in
        // which their callbacks return.
        getRidingLogDataFor(header.id)
        getRidingLogMrDataFor(header.id)
        getRidingLogHrDataFor(header.id)

        // Ride length in milliseconds, since Date.time counts milliseconds. A one-hour ride gives
        // 3,600,000, which is stored in arg1 after toInt.
        val range = header.endDate.time - header.startDate.time
        val message = Message()
        message.what = WHAT_SET_CHART_MAX_X
        message.arg1 = range.toInt()
        mHandler.sendMessage(message)
    }

    /**
     * Logs only. No flags, order or data are loaded, so mHeader keeps its previous value, which is
     * null on the first load.
     */
    override fun onRidingLogHeaderNotFound() {
        Log.e(TAG, "onRidingLogHeaderNotFound")
    }


    /**
     * Gear position is built from the Hr records, using the shared y bounds and the ride start
     * date.
     */
    private fun processGearPosition(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processGearPosition")
        ProcessGearPositionUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Instant fuel and break pressure are the only processing use cases that receive a model id.
     * It is taken from the header and falls back to 0 when no header is set.
     */
    private fun processInstantFuelConsumption(list: ArrayList<RidingLogInterface>) {
        Log.i(TAG, "processInstantFuelConsumption")
        val modelID = mHeader?.modelID ?: 0
        ProcessInstantFuelConsumptionUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                modelID,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Unlike the other processing methods, this one passes no y bounds or start date, only the
     * records.
     */
    private fun processMainLine(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processMainLine ArrayList= $list")
        // The result comes back through addMAinLineToChart.
        ProcessMainLineUseCase(list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * The three plain-record processors differ only in the use case they build. Each passes the
     * same y bounds, mStartDate, the list and this presenter as listener.
     */
    private fun processWaterTemperature(list: ArrayList<RidingLogInterface>) {
        Log.i(TAG, "processWaterTemperature")
        ProcessWaterTemperatureUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processBoostTemperature(list: ArrayList<RidingLogInterface>) {
        Log.i(TAG, "processBoostTemperature")
        ProcessBoostTemperatureUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processBatteryVoltage(list: ArrayList<RidingLogInterface>) {
        Log.i(TAG, "processBatteryVoltage")
        ProcessBatteryVoltageUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Each processed callback wraps the dataset in a new Message for mHandler instead of calling
     * the listener directly.
     */
    override fun onGearPositionProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onGearPositionProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_GEAR_POSITION
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    override fun onInstantFuelConsumptionProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onInstantFuelConsumptionProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_INSTANT_FUEL
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    override fun onOdometerProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onOdometerProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_ODOMETER
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    override fun onWaterTemperatureProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onWaterTemperatureProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_WATER_TEMP
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    /**
     * The dataset has already been built when the model check drops it. For model ids 1, 3, 4, 6
     * and 9, the boost temperature line never reaches the listener.
     */
    override fun onBoostTemperatureProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onBoostTemperatureProcessed: size= " + dataSet.values.size)
        if (!isOptionDisableForModel(4)) {
            val message = Message()
            message.what = WHAT_UPDATE_BOOST_TEMP
            message.obj = dataSet
            mHandler.sendMessage(message)
        }
    }

    /**
     * Battery voltage has no model check and is always forwarded.
     */
    override fun onBatteryVoltageProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onBatteryVoltageProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_BATTERY_VOLTAGE
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    /**
     * The five Hr processing methods below share one shape: the shared y bounds, mStartDate, the
     * Hr list, and this presenter as listener on the shared executor.
     */
    private fun processEngineRpm(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processEngineRpm")
        ProcessEngineRpmUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processWheelSpeed(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processWheelSpeed")
        ProcessWheelSpeedUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processAcceleration(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processAcceleration")
        ProcessAccelerationUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processThrottlePosition(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processThrottlePosition")
        ProcessThrottlePositionUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    private fun processBoostPressure(list: ArrayList<RidingLogHrInterface>) {
        Log.i(TAG, "processBoostPressure")
        ProcessBoostPressureUseCase(MAX_Y_VALUE,
                MIN_Y_VALUE,
                mStartDate,
                list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Engine rpm and wheel speed have no model check and are always forwarded.
     */
    override fun onEngineRpmProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onEngineRpmProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_ENGINE_RPM
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    override fun onWheelSpeedProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onWheelSpeedProcessed: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_UPDATE_WHEEL_SPEED
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    /**
     * Dropped for model ids 3 and 4, after processing has already run.
     */
    override fun onAccelerationProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onAccelerationProcessed: size= " + dataSet.values.size)

        if (!isOptionDisableForModel(10)) {
            val message = Message()
            message.what = WHAT_UPDATE_ACCELERATION
            message.obj = dataSet
            mHandler.sendMessage(message)
        }
    }

    /**
     * Dropped for model ids 3 and 4, like acceleration and break pressure.
     */
    override fun onThrottlePositionProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onThrottlePositionProcessed: size= " + dataSet.values.size)

        if (!isOptionDisableForModel(14)) {
            val message = Message()
            message.what = WHAT_UPDATE_THROTTLE_POSITION
            message.obj = dataSet
            mHandler.sendMessage(message)
        }
    }

    /**
     * Uses the same model id set as boost temperature: 1, 3, 4, 6 and 9.
     */
    override fun onBoostPressureProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onBoostPressureProcessed: size= " + dataSet.values.size)

        if (!isOptionDisableForModel(15)) {
            val message = Message()
            message.what = WHAT_UPDATE_BOOST_PRESSURE
            message.obj = dataSet
            mHandler.sendMessage(message)
        }
    }

    /**
     * Break pressure is the only line processed from the Mr records. Like instant fuel, it
     * receives the header's model id, or 0 without a header.
     */
    private fun processBreakPressure(list: ArrayList<RidingLogMrInterface>) {
        Log.i(TAG, "processBreakPressure")
        val modelID = mHeader?.modelID ?: 0
        ProcessBreakPressureUseCase(MAX_Y_VALUE, MIN_Y_VALUE, modelID, mStartDate, list, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * Tells whether a chart option is not available for the current vehicle model.
     * Options: 4 boost temperature, 10 acceleration, 14 throttle position, 15 boost pressure, 16 break pressure.
     */
    private fun isOptionDisableForModel(option: Int): Boolean {
        // Checks mModel, the model given to updateDataFor, not the header's modelID. With modelID
        // 3, options 4, 10, 14, 15 and 16 all return true; with modelID 6, only 4 and 15 do. Any
        // other option code returns false for every model.
        Log.i(TAG, "isOptionEnableForModel")

        return when (option) {
            15 ->
                mModel.modelID == 1
                        || mModel.modelID == 3
                        || mModel.modelID == 4
                        || mModel.modelID == 6
                        || mModel.modelID == 9


            10 ->
                mModel.modelID == 3 || mModel.modelID == 4


            4 ->
                mModel.modelID == 1
                        || mModel.modelID == 3
                        || mModel.modelID == 4
                        || mModel.modelID == 6
                        || mModel.modelID == 9


            14 ->
                mModel.modelID == 3 || mModel.modelID == 4


            16 ->
                mModel.modelID == 3 || mModel.modelID == 4

            else -> false
        }
    }


    /**
     * Dropped for model ids 3 and 4, after the dataset has been built.
     */
    override fun onBreakPressureProcessed(dataSet: LineDataSet) {
        Log.i(TAG, "onBreakPressureProcessed: size= " + dataSet.values.size)


        if (!isOptionDisableForModel(16)) {
            val message = Message()
            message.what = WHAT_UPDATE_BREAK_PRESSURE
            message.obj = dataSet
            mHandler.sendMessage(message)
        }
    }

    /**
     * Called by ProcessMainLineUseCase through LineChartListener. The main line has no model check
     * and is always forwarded.
     */
    override fun addMAinLineToChart(dataSet: LineDataSet) {
        Log.i(TAG, "addMAinLineToChart: size= " + dataSet.values.size)
        val message = Message()
        message.what = WHAT_MAIN_LINE_ON_CHART
        message.obj = dataSet
        mHandler.sendMessage(message)
    }

    /**
     * MAX_Y_VALUE and MIN_Y_VALUE are public and passed unchanged to every per-line processing use
     * case.
     */
    companion object {
        const val MAX_Y_VALUE = 100F
        const val MIN_Y_VALUE = 0F
        private const val TAG = "TripChartPresenter"
        /**
         * The data codes equal the option codes used in getOptionsActive and updateOptionPosition.
         * Visibility codes run from 20 to 36, the chart range uses 19 and the main line uses 37,
         * so no two constants share a value.
         */
        private const val WHAT_UPDATE_GEAR_POSITION = 0
        private const val WHAT_UPDATE_INSTANT_FUEL = 1
        private const val WHAT_UPDATE_ODOMETER = 2
        private const val WHAT_UPDATE_WATER_TEMP = 3
        private const val WHAT_UPDATE_BOOST_TEMP = 4
        private const val WHAT_UPDATE_BATTERY_VOLTAGE = 5
        private const val WHAT_UPDATE_ENGINE_RPM = 8
        private const val WHAT_UPDATE_WHEEL_SPEED = 9
        private const val WHAT_UPDATE_ACCELERATION = 10
        private const val WHAT_UPDATE_ROLL_RATE = 13
        private const val WHAT_UPDATE_WHEELIE_ANGLE = 12
        private const val WHAT_UPDATE_THROTTLE_POSITION = 14
        private const val WHAT_UPDATE_BOOST_PRESSURE = 15
        private const val WHAT_UPDATE_BREAK_PRESSURE = 16
        private const val WHAT_UPDATE_SUSP_STROKE_RR = 17

        private const val WHAT_UPDATE_SUSP_STROKE_FR = 18
        private const val WHAT_SET_CHART_MAX_X = 19
        private const val WHAT_MAIN_LINE_ON_CHART = 37
        private const val WHAT_UPDATE_GEAR__ACTIVE_ON_CHART = 20
        private const val WHAT_UPDATE_INSTANT_FUEL_ACTIVE_ON_CHART = 21
        private const val WHAT_UPDATE_WATER_TEMP_ACTIVE_ON_CHART = 23
        private const val WHAT_UPDATE_BOOST_TEMP_ACTIVE_ON_CHART = 24
        private const val WHAT_UPDATE_BATTERY_ACTIVE_ON_CHART = 25

        private const val WHAT_UPDATE_ENGINE_RPM_ACTIVE_ON_CHART = 28
        private const val WHAT_UPDATE_WHEEL_SPEED_ACTIVE_ON_CHART = 29
        private const val WHAT_UPDATE_ACCELERATION_ACTIVE_ON_CHART = 30
        private const val WHAT_UPDATE_THROTTLE_POS_ACTIVE_ON_CHART = 34

        private const val WHAT_UPDATE_BOOST_PRESSURE_ACTIVE_ON_CHART = 35
        private const val WHAT_UPDATE_BREAK_PRESSURE_ACTIVE_ON_CHART = 36

    }
}
