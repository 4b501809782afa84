/*
 * Loads one riding log's summary for a vehicle and passes each value to a
 * TripInfoListPresenterListener. updateDataFor sends the vehicle name, then starts six use cases:
 * header, feature order, general settings, mileage, speed and lean angle. Each use case calls back
 * through one of the implemented listener interfaces. Each callback packs its result into a
 * Message with a WHAT_ code and posts it to mHandler. The handler unpacks the Message and calls
 * the matching listener method. The presenter does not control in which order the use cases
 * finish.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.riding_log.RidingLogExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetBestAndAvgMileageUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetBestAndAvgMileageUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogInfoUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogInfoUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetMaxAndAvgSpeedWheelUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetMaxAndAvgSpeedWheelUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetMaxLeanAngleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetMaxLeanAngleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogInfoUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogInfoUseCaseListener
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class TripInfoListPresenter(listener: TripInfoListPresenterListener) : AbstractPresenter(),
        GetRidingLogHeaderUseCaseListener,
        GetGeneralSettingsDbUseCaseListener,
        GetMaxAndAvgSpeedWheelUseCaseListener,
        GetBestAndAvgMileageUseCaseListener,
        GetMaxLeanAngleUseCaseListener,
        UpdateRidingLogInfoUseCaseListener,
        GetListOfRidingLogInfoUseCaseListener {

    /**
     * The only receiver of the unpacked results; only the handler callback calls it.
     */
    private var mListener = listener
    /**
     * Holds the settings subscriptions made by suscribeGeneralSettingsRx until onDestroy clears
     * them.
     */
    private val mDisposables = CompositeDisposable()
    /**
     * The vehicle used by updateFeatuersOrder; each updateDataFor replaces it, so before the first
     * call that method uses this constructor default.
     */
    private var mModel: VehicleModel = VehicleModel(0xFF)
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * presenter; listener calls happen there whatever thread a use case calls back on.
     */
    private var mHandler: Handler = Handler(Handler.Callback { msg ->
        when(msg.what) {
            WHAT_MOTORCYCLE_NAME -> {
                Log.i(TAG, "Handling: WHAT_MOTORCYCLE_NAME")
                // obj carries the commercial name and arg1 the model ID, both set in
                // updateDataFor.
                mListener.onUpdateCommercialName(msg.obj as String, msg.arg1)
            }
            WHAT_CLUSTER_NAME -> {
                Log.i(TAG, "Handling: WHAT_CLUSTER_NAME")
                mListener.onUpdateClusterName(msg.obj as String)
            }
            WHAT_DATE -> {
                Log.i(TAG, "Handling: WHAT_DATE")
                val date = msg.obj as Date
                mListener.onUpdateDateCell(date)
            }
            WHAT_TIME -> {
                Log.i(TAG, "Handling: WHAT_TIME")
                // Unchecked cast: the sender must put start date first and end date second.
                val pair = msg.obj as Pair<Date, Date>
                mListener.onUpdateTimeCell(pair.first, pair.second)
            }
            WHAT_DISTANCE -> {
                Log.i(TAG, "Handling: WHAT_DISTANCE")
                // Needs a boxed Float, which is why onRidingLogHeaderFound converts the distance
                // with toFloat.
                mListener.onUpdateDistanceCell(msg.obj as Float)
            }
            WHAT_MILEAGE -> {
                Log.i(TAG, "Handling: WHAT_MILEAGE")
                val triple = msg.obj as Triple<Float, Float, Float>
                mListener.onUpdateMileageCell(triple.first, triple.second, triple.third)
            }
            WHAT_SPEED -> {
                Log.i(TAG, "Handling: WHAT_SPEED")
                val pair = msg.obj as Pair<Float, Float>
                mListener.onUpdateSpeedCell(pair.first, pair.second)
            }
            WHAT_MAX_LEAN_ANGLE -> {
                Log.i(TAG, "Handling: WHAT_MAX_LEAN_ANGLE")
                val pair = msg.obj as Pair<Float, Float>
                mListener.onUpdateMaxLeanAngleCell(pair.first, pair.second)
            }
            WHAT_DISTANCE_AND_SPEED_UNITS -> {
                Log.i(TAG, "Handling: WHAT_DISTANCE_AND_SPEED_UNITS")
                mListener.onUpdateDistanceAndSpeedUnit(msg.arg1)
            }
            WHAT_MILEAGE_UNITS -> {
                Log.i(TAG, "Handling: WHAT_MILEAGE_UNITS")
                mListener.onUpdateMileageUnit(msg.arg1)
            }
            WHAT_CLOCK_FORMAT -> {
                Log.i(TAG, "Handling: WHAT_CLOCK_FORMAT")
                mListener.onUpdateClockFormat(msg.arg1)
            }
            WHAT_DATE_FORMAT -> {
                Log.i(TAG, "Handling: WHAT_DATE_FORMAT")
                mListener.onUpdateDateFormat(msg.arg1)
            }
            WHAT_FEATURES_ORDER -> {
                Log.i(TAG, "Handling: WHAT_CLOCK_FORMAT")
                // Map from info position to info ID, built in onRidingLogFound.
                val map = msg.obj as HashMap<Int, Int>
                mListener.onUpdateRidingLogInfoListfromDB(map)
            }
            else -> return@Callback false
        }

        // Reports the message as handled for every known code.
        true
    })

    companion object {
        private const val TAG = "TripInfoListPresenter"

        // Codes must stay distinct, because the callback dispatches on them and each code fixes
        // what obj or arg1 must hold.
        private const val WHAT_MOTORCYCLE_NAME = 1
        private const val WHAT_CLUSTER_NAME = 2
        private const val WHAT_DATE = 3
        private const val WHAT_TIME = 4
        private const val WHAT_DISTANCE = 5
        private const val WHAT_MILEAGE = 6
        private const val WHAT_SPEED = 7
        private const val WHAT_MAX_LEAN_ANGLE = 8
        private const val WHAT_DISTANCE_AND_SPEED_UNITS = 9
        private const val WHAT_MILEAGE_UNITS = 10
        private const val WHAT_CLOCK_FORMAT = 11
        private const val WHAT_DATE_FORMAT = 12
        private const val WHAT_FEATURES_ORDER = 13
    }

    /**
     * Lifecycle hooks only log, except onDestroy, which ends the settings subscriptions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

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
        mDisposables.clear()
    }

    /**
     * Posts four messages in order: date, time, distance, cluster. They go to one handler from one
     * thread, so they are handled in that order.
     */
    override fun onRidingLogHeaderFound(header: RidingLogHeaderInterface, model: VehicleModel) {
        Log.i(TAG, "onRidingLogHeaderFound: headerID= " + header.getID())
        var msg =  Message()
        msg.what = WHAT_DATE
        msg.obj = header.getStartDate()
        mHandler.sendMessage(msg)

        msg =  Message()
        msg.what = WHAT_TIME
        msg.obj = Pair(header.getStartDate(), header.getEndDate())
        mHandler.sendMessage(msg)

        msg =  Message()
        msg.what = WHAT_DISTANCE
        // Converted so the handler's cast to Float holds whatever numeric type the header returns.
        msg.obj = header.getTotalDistanceKm().toFloat()
        mHandler.sendMessage(msg)

        msg =  Message()
        msg.what = WHAT_CLUSTER_NAME
        msg.obj = header.getClusterName()
        mHandler.sendMessage(msg)
    }

    /**
     * Nothing is posted, so the listener's cells keep whatever they showed before.
     */
    override fun onRidingLogHeaderNotFound() {
        Log.e(TAG, "onRidingLogHeaderNotFound")
    }

    override fun onRidingLogNotFound() {

    }

    /**
     * Settings travel only as int codes in arg1. This also runs for every emission of the Rx
     * subscription, so one load and later changes use the same path.
     */
    override fun onGeneralSettingsFound(settings: GeneralSettingsInterface) {
        Log.i(TAG, "onGeneralSettingsFound: ")

        //WHAT_DISTANCE_AND_SPEED_UNITS
        var msg =  Message()
        msg.what = WHAT_DISTANCE_AND_SPEED_UNITS
        msg.arg1 = settings.getUnitDistanceAndSpeedValue()
        mHandler.sendMessage(msg)

        //WHAT_MILEAGE_UNITS
        msg =  Message()
        msg.what = WHAT_MILEAGE_UNITS
        msg.arg1 = settings.getUnitMilegeValue()
        mHandler.sendMessage(msg)

        //WHAT_DATE_FORMAT
        msg =  Message()
        msg.what = WHAT_DATE_FORMAT
        msg.arg1 = settings.getDateFormatValue()
        mHandler.sendMessage(msg)

        //WHAT_CLOCK_FORMAT
        msg =  Message()
        msg.what = WHAT_CLOCK_FORMAT
        msg.arg1 = settings.getClockFormatValue()
        mHandler.sendMessage(msg)
    }

    /**
     * As with the other not-found callbacks, no message is posted.
     */
    override fun onGeneralSettingsNotFound() {
        Log.e(TAG, "onGeneralSettingsFound")
    }

    override fun onMaxAndAvgSpeedWheelFound(max: Float, avg: Float) {
        Log.i(TAG, "onMaxAndAvgSpeedWheelFound: max= " + max + ", avg= " + avg)
        val msg =  Message()
        msg.what = WHAT_SPEED
        // The pair order is max then avg, matching onUpdateSpeedCell.
        msg.obj = Pair(max, avg)
        mHandler.sendMessage(msg)
    }

    override fun onMaxAndAvgSpeedWheelNotFound() {
        Log.e(TAG, "onMaxAndAvgSpeedWheelNotFound")
    }

    override fun onBestAndAvgMileageFound(min: Float, max: Float, avg: Float) {
        Log.i(TAG, "onBestAndAvgMileageFound: min= " + min + ", max= " + max + ", avg= " + avg)
        val msg =  Message()
        msg.what = WHAT_MILEAGE
        // The triple order min, max, avg must match the parameters of onUpdateMileageCell.
        msg.obj = Triple(min, max, avg)
        mHandler.sendMessage(msg)
    }

    override fun onBestAndAvgMileageNotFound() {
        Log.e(TAG, "onBestAndAvgMileageNotFound")
    }

    override fun onMaxLeanAngleFound(left: Float, right: Float) {
        Log.i(TAG, "onMaxLeanAngleFound: left= " + left + ", righ: " + right)
        val msg =  Message()
        msg.what = WHAT_MAX_LEAN_ANGLE
        // The pair order is left then right, matching onUpdateMaxLeanAngleCell.
        msg.obj = Pair(left, right)
        mHandler.sendMessage(msg)
    }

    override fun onMaxLeanAngleNotFound() {
        Log.e(TAG, "onMaxLeanAngleNotFound")
    }

    override fun onRidingLogFound(list: ArrayList<RidingLogInfoInterface>) {
        Log.i(TAG, "onRidingLogFound")
        val msg =  Message()
        msg.what = WHAT_FEATURES_ORDER
        // Example: items (position 0, ID 5) and (position 1, ID 3) give {0=5, 1=3}. A later item
        // with a repeated position overwrites the earlier one. An empty list still posts an empty
        // map.
        val map = HashMap<Int, Int>()
        for(rlii: RidingLogInfoInterface in list) {
            map.put(rlii.getInfoPosition(), rlii.getID())
        }
        msg.obj = map
        mHandler.sendMessage(msg)
    }

    /**
     * Neither update outcome reaches the listener; both are only logged.
     */
    override fun onUpdateRidingLogInfoSuccess() {
        Log.e(TAG, "onUpdateRidingLogInfoSuccess")
    }

    override fun onUpdateRidingLogInfoFails() {
        Log.e(TAG, "onUpdateRidingLogInfoFails")
    }

    /**
     * Update the Data mainly when the model chenges
     */
    fun updateDataFor(model: VehicleModel, headerID: Int) {
        // The name message is posted before any use case starts, so it is queued ahead of every
        // result from this call.
        Log.i(TAG, "updateDataFor: model= " + model.commercialName + ", headerID= " + headerID)
        this.mModel = model
        // Read before any use case runs; it decides only which vehicle the general settings are
        // loaded for.
        val lastVehicleModel = VehicleModelDataSource.getLastVehicleModelPaired()

        val msg =  Message()
        msg.what = WHAT_MOTORCYCLE_NAME
        msg.obj = mModel.commercialName
        msg.arg1 = mModel.modelID
        mHandler.sendMessage(msg)

        getHeaderID(mModel, headerID)

        Log.i(TAG, "updateDataFor>getRidingLogFeaturesOrder")
        getRidingLogFeaturesOrder(mModel, headerID)

        //Check vehicle model
        if(lastVehicleModel != null) {
            getGeneraSettings(lastVehicleModel!!)
        } else {
            getGeneraSettings(mModel)
        }
        // model and mModel are the same object here, so these three queries use the same vehicle
        // as the ones above.
        getBestAndAvgMileage(model, headerID)
        getMaxAndAvgSpeedWheel(model, headerID)
        getMaxLeanAngle(model, headerID)
    }

    /**
     * WHAT_DATE -> Date
     * WHAT_TIME -> Time
     * WHAT_DISTANCE-> Total distance
     * WHAT_CLUSTER_NAME -> Cluster
     * @see [GetRidingLogHeaderUseCaseListener]
     */
    private fun getHeaderID(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "getHeaderID: model= " + model.commercialName + ", headerID= " + headerID)
        // A new use case is built for each call, with this presenter as its listener. Its result
        // arrives in onRidingLogHeaderFound or onRidingLogHeaderNotFound.
        val ucic = GetRidingLogHeaderUseCase(model, headerID, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    /**
     * WHAT_FEATURES_ORDER -> Features Order
     * @see [GetListOfRidingLogInfoUseCaseListener]
     */
    private fun getRidingLogFeaturesOrder(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "getRidingLogFeaturesOrder")
        val ucic = GetListOfRidingLogInfoUseCase(model, headerID, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    /**
     * WHAT_DISTANCE_AND_SPEED_UNITS -> Distance unit
     * WHAT_MILEAGE_UNITS -> Milage unit
     * WHAT_CLOCK_FORMAT -> Clock format
     * WHAT_DATE_FORMAT -> Date format
     * @see [GetGeneralSettingsDbUseCaseListener]
     */
    private fun getGeneraSettings(model: VehicleModel) {
        Log.i(TAG, "getGeneraSettings: model= " + model.commercialName)
        val ucic = GetGeneralSettingsDbUseCase(model, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    /**
     * WHAT_SPEED -> Speed
     * @see [GetMaxAndAvgSpeedWheelUseCaseListener]
     */
    private fun getMaxAndAvgSpeedWheel(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "getMaxAndAvgSpeedWheel: model= " + model.commercialName + ", header= " + headerID)
        val ucic = GetMaxAndAvgSpeedWheelUseCase(model, headerID, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    /**
     * WHAT_MILEAGE -> Milage
     * @see [GetBestAndAvgMileageUseCaseListener]
     */
    private fun getBestAndAvgMileage(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "getBestAndAvgMileage: model= " + model.commercialName + ", header= " + headerID)
        val ucic = GetBestAndAvgMileageUseCase(model, headerID, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    /**
     * WHAT_MAX_LEAN_ANGLE -> Lean Angle
     * @see [GetMaxLeanAngleUseCaseListener]
     */
    private fun getMaxLeanAngle(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "getMaxLeanAngle: model= " + model.commercialName + ", header= " + headerID)
        val ucic = GetMaxLeanAngleUseCase(model, headerID, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }

    fun suscribeGeneralSettingsRx() {
        // Each call adds another subscription that lasts until onDestroy. Every emission goes
        // through onGeneralSettingsFound and the handler.
        GeneralSettingsRepository.generalSettings.asObservable().subscribe{
            Log.i(TAG, "suscribeGeneralSettingsRx")
            onGeneralSettingsFound(it)
        }.also { mDisposables.add(it) }
    }

    /**
     * Writes with mModel from the last updateDataFor. headerID is taken as given and is not
     * compared with the one used to load. The outcome is only logged.
     */
    fun updateFeatuersOrder(list: HashMap<Int, Int>, headerID: Int) {
        val ucic = UpdateRidingLogInfoUseCase(mModel, headerID, list, this, RidingLogExecutor.getInstance())
        ucic.execute()
    }
}
