/*
 * Moves one vehicle settings file from one list position to another, renumbers the files between
 * them, and saves the new order through VehicleSettingsRepository. run indexes the model's
 * settings by position, works out where the selected file ends up, and builds a map from setting
 * id to new position. It then records the new selection, writes the positions, and reports success
 * or failure to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFilePositionUseCase
    (
    fromPosition: Int, toPosition:Int, selectedPosition:Int,
    model: VehicleModel,
    listener: UpdateVehicleSettingsFilePositionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mFrom: Int = fromPosition
    private val mTo: Int = toPosition
    private val mSelect: Int = selectedPosition
    private val mListener: UpdateVehicleSettingsFilePositionUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run: Selected: $mSelect")

        val settingsMap = HashMap<Int, VehicleSettingsInterface>()
        val settingsList = VehicleSettingsRepository.getVehicleSettingsFor(mModel)!!

        settingsList.forEach {
            // Indexes settings by settingPosition. A duplicate position overwrites the earlier
            // entry, and a null position or a null list from the repository throws.
            settingsMap[it.settingPosition!!] = it
        }

        val positionsMap = HashMap<Int,Int>()

        // The selection follows the move. Moving 1 to 4 with selection 3 gives 2, since 3 lies in
        // (1, 4] and shifts down. Selecting the moved file itself gives 4.
        val newSelectedPos = if(mSelect == mFrom){
            mTo
        } else if(mSelect > mFrom && mSelect <= mTo ){
            mSelect - 1
        } else if(mSelect < mFrom && mSelect >= mTo ){
            mSelect + 1

        } else {
            mSelect
        }

        positionsMap[settingsMap[mFrom]?.id!!] = mTo

        // Files between the two positions shift one step toward the vacated slot. Moving 1 to 4
        // maps positions 2, 3, 4 to 1, 2, 3, and moving 4 to 1 maps 3, 2, 1 to 4, 3, 2. A position
        // missing from the range throws.
        if (mFrom < mTo){
            for (position in mFrom+1..mTo){
                positionsMap[settingsMap[position]?.id!!] = position -1
            }
        } else {
            for (position in mFrom-1 downTo mTo){
                positionsMap[settingsMap[position]?.id!!] = position +1
            }
        }

        // The new selection is stored before the position write below and regardless of its
        // result.
        VehicleSettingsRepository.setLastVehicleSettingsFileSelected(newSelectedPos, mModel)

        if (VehicleSettingsRepository.updateVehicleSettingsPositions(mModel, positionsMap)) {
            Log.i(TAG, "Position updated Selected: $newSelectedPos")
            mListener.onVehicleSettingsPositionUpdatedFor(mModel, newSelectedPos)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsPositionUpdatedFail()
        }
    }

    companion object {
        private const val TAG = "UpdateVS_Position_UC"
    }

}
