package com.tordevo.kawasaki.rideology.data.repositories.riding_log

import com.tordevo.kawasaki.rideology.data.data_source.riding_log.TripChartOptionsOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface

/**
 * Per-log calls take both the vehicle model and a header ID. Reads return nullable results and
 * writes return a Boolean, so callers must handle both a null result and a false outcome.
 */
interface RidingLogRepositoryInterface {
    fun getListOfRidingLogHeaderFor(model: VehicleModel): ArrayList<RidingLogHeaderInterface>?               //Get list of riding log headers from given vehicle model

    fun getListOfRidingLogHeaders(): ArrayList<RidingLogHeaderInterface>?                                           //Get list of all riding log headers

    fun createNewRidingLogHeaderFor(model: VehicleModel): Int?                                                //Begin a new riding log (returns Header ID)

    fun getRidingLogInfo(model: VehicleModel, headerID: Int): ArrayList<RidingLogInfoInterface>?                //Get the ride info for given header ID

    fun updateRidingLogInfo(model: VehicleModel, headerID: Int, rlInfo: ArrayList<RidingLogInfoInterface>): Boolean // Update or Insert of riding logs along with data

    fun getRidingLogsFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogInterface>?                     //Get the ride logs for given header ID

    fun getRidingLogsHrFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogHrInterface>?                //Get the ride HR logs for given header ID

    fun getRidingLogsMrFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogMrInterface>?                //Get the ride MR logs for given header ID

    fun getRidingLogHeaderFor(model: VehicleModel, headerID: Int): RidingLogHeaderInterface?                   //Get the log header for given header ID

    fun getRidingLogCustomThumbnailFor(model: VehicleModel, headerID: Int): String?

    fun updateRidingLogCustomThumbnail(model: VehicleModel, headerID: Int, customThumbnailPath: String?): Boolean

    fun updateRidingLogMapThumbnail(model: VehicleModel, headerID: Int, mapThumbnailPath: String): Boolean

    /**
     * id is a header ID, the value returned by createNewRidingLogHeaderFor when the log was
     * started.
     */
    fun completeRidingLogHeader(model: VehicleModel, id: Int, totalDistance: Double, formatDate: String, source: Int): Boolean  //Finish riding log with additional parameters in the end of ride

    fun updateRidingModelFor(model: VehicleModel, headerID: Int): Boolean                                    //Update the header log

    fun updateRidingLogNameFor(model: VehicleModel, headerID: Int, newName: String): Boolean                //Update the header log name

    fun updateRidingLogThumbnailOption(model: VehicleModel, headerID: Int, option: Int): Boolean

    /**
     * The result is nullable, so callers need a fallback order when none comes back for this
     * header.
     */
    fun getTripChartOptionsOrder(model: VehicleModel, headerID: Int): TripChartOptionsOrder?

    fun updateTripChartOptionsOrder(model: VehicleModel, headerID: Int, order: TripChartOptionsOrder): Boolean

    /**
     * Deleting the header and deleting the Realm file are declared as separate calls, and this
     * interface does not tie one to the other.
     */
    fun deleteRidingLogHeaderFor(model: VehicleModel, id: Int): Boolean                                //Delete the entire ride header log

    fun deleteRidingLogRealmFile(model: VehicleModel, id: Int): Boolean
}
