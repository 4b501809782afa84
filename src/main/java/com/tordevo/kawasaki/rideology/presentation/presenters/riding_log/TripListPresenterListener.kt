/*
 * Callbacks through which the presenter pushes the ride list, display formats, vehicle model, edit
 * results and GPS outcomes to the view. Most arrive from the presenter's handler, while
 * onChangeNewRecordingState is also called directly from onResume and the BLE subscription.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface

interface TripListPresenterListener{
    fun onNotTripListFound()
    fun onUpdateTripList(riding_log_header_list: ArrayList<RidingLogHeaderInterface>)
    /**
     * All three values are the settings' raw integer codes, passed on unchanged.
     */
    fun onUpdateFormat(dateFormatOption: Int,clockFormatOption: Int, unitMilege: Int)
    fun onUpdateModel(vehicleModel: VehicleModel)
    fun onChangeNewRecordingState(value: Boolean)
    fun onRidingLogHeaderDeleted(model: VehicleModel, headerID:Int)
    fun onRidingLogNameUpdatedFor(model: VehicleModel, headerID:Int,updatedName: String)
    fun onUpdateForThumbnailFromGalleryFor(model: VehicleModel, headerID: Int, thumbnailPath: String?)
    fun onUpdateThumbnailOption(model: VehicleModel, headerID: Int, updatedOption: Int)
    fun onRequestEnableGPS()
    fun onRequestNewRidingLog()
}
