/*
 * Runs once when the process starts: it initializes Realm, publishes itself through the static
 * instance, and then starts the repositories' subscriptions and riding-log initialization. The
 * order matters, because the repositories run only after Realm and instance are ready.
 * SharedPreferencesManager reads RideologyApp.instance the first time it is loaded.
 */
package com.tordevo.kawasaki.rideology

import android.app.Application
import android.util.Log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.ServiceIndicatorRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository

import io.realm.Realm

class RideologyApp : Application() {
    override fun onCreate() {
        Log.i(TAG, "onCreate")

        super.onCreate()
        Realm.init(applicationContext)
        // instance is assigned before any repository call, so code reached from those calls can
        // already read RideologyApp.instance.
        instance = this
        VehicleInformationRepository.subscribeVehicleInfoPDU()
        VehicleInformationRepository.suscribeVehicleInformation8202PDU()
        VehicleInformationRepository.subscribeVehicleStatusPDU()

        ServiceIndicatorRepository.subscribeServiceIndicatorPDU()
        VehicleSettingsRepository.subscribeVehicleSettingsPDU()
        RidingLogRepository.initialize()
    }

    override fun onLowMemory() {
        Log.e(TAG, "onLowMemory")

        super.onLowMemory()
    }

    override fun onTerminate() {
        Log.i(TAG, "onTerminate")

        super.onTerminate()
    }

    companion object {
        private const val TAG = "RideologyApp"

        /**
         * The property is set only in onCreate, and reading it earlier throws
         * UninitializedPropertyAccessException. The JvmName renames its getter on the JVM to
         * instance(), so it does not clash with the explicit getInstance() below.
         */
        @get:JvmName("instance")
        lateinit var instance: RideologyApp
            private set
        fun getInstance() = instance
    }
}
