/*
 * Builds a new settings record for one vehicle model, stores it through the repository as the
 * current record, and reports the result to the listener. run() reads the current id and position,
 * then asks getDefaultVehicleSettingsFileFor for a record whose id and position are each one
 * higher and whose values are fixed per model ID and preset. A null record, or a failed repository
 * update, goes to the error callback. setCurrentVehicleSettings is called only after
 * updateCurrentVehicleSettings has returned true, and only then is the success callback called.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

/**
 * The constructor values are mutable vars that run() reads when it executes, so any change made
 * before the executor runs it decides what gets built.
 */
class CreateVehicleSettingsFileUseCase(
    var model: VehicleModel,
    var preset: Int,
    var fileName: String,
    var comments: String,
    var listener: CreateVehicleSettingsFileUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        /**
         * Log tag shared by every log line in this use case.
         */
        val TAG = "CreateVehicleSettFileUC"
    }

    override fun run() {
        Log.i(TAG, "run")
        // The !! throws if the repository has no current id or position for the model, and run()
        // then stops before any listener callback.
        val currentID = VehicleSettingsRepository.getCurrentVehicleSettingsID(model)!!
        val currentPosition = VehicleSettingsRepository.getCurrentVehicleSettingsPosition(model)!!
        // For example, a current id of 5 at position 2 gives a new record with id 6 at position 3.
        val vs = getDefaultVehicleSettingsFileFor(currentID, currentPosition)
        Log.i(TAG, "Default vehicle Settings file: $vs")
        if (vs != null) {
            // When the update returns false, this method does not mark the record as current, so
            // the error callback is the only effect.
            if (VehicleSettingsRepository.updateCurrentVehicleSettings(vs, model)) {
                VehicleSettingsRepository.setCurrentVehicleSettings(vs, model)
                listener.onSuccessCreateVehicleSettingsFile(vs, model)
            } else {
                listener.onErrorCreateVehicleSettingsFile()
            }
        } else {
            listener.onErrorCreateVehicleSettingsFile()
        }
    }

    /**
     * Returns null for a model ID with no branch below, and for presets other than 1 to 4 on
     * models 0, 1, 4 and 9. Otherwise it returns the filled record.
     */
    private fun getDefaultVehicleSettingsFileFor(
        idCurrent: Int,
        currentPosition: Int
    ): VehicleSettingsInterface? {
        val vs = VehicleSettings()
        //Set Name
        vs.setFileName(fileName)
        // The file name and comments are set before the model branch, so every returned record
        // carries them.
        vs.setComments(comments)
        // Set ID and position model for model
        vs.setId(idCurrent + 1)
        vs.setPosition(currentPosition + 1)
        // Set default parameters of each model
        when (model.getModelID()) {
            0 -> {
                when (preset) {
                    // Presets 1, 2 and 3 get the same values here, and presetMode is the only
                    // field that tells them apart.
                    1, 2, 3 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(6)
                        vs.setPresetMode(preset)
                        vs.setKtrc(1)
                        vs.setPowerMode(255)
                        vs.setKecsMode(255)
                        vs.setFrComp(255)
                        vs.setFrTens(255)
                        vs.setRrComp(255)
                        vs.setRrTens(255)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        vs.setRiderMode(1)
                        vs.setRainMode(255)
                    }

                    // Compared with presets 1 to 3, preset 4 changes Ktrc to 3, power mode to 1,
                    // Kecs mode to 2, all four damping values to 6, and rider mode to 2.
                    4 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(6)
                        vs.setPresetMode(preset)
                        vs.setKtrc(3)
                        vs.setPowerMode(1)
                        vs.setKecsMode(2)
                        vs.setFrComp(6)
                        vs.setFrTens(6)
                        vs.setRrComp(6)
                        vs.setRrTens(6)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        vs.setRiderMode(2)
                        vs.setRainMode(255)
                    }

                    else -> {
                        // This log is the only trace of a rejected preset, because run() just
                        // reports a generic error.
                        Log.e(
                            TAG,
                            " getDefaultVehicleSettingsFileFor: ❌Error: preset mode $preset not supported for model ${model.getCommercialName()}"
                        )
                        return null
                    }
                }
            }

            // Model 1 writes exactly the same values as model 0 for every preset, so an edit to
            // one of these branches is not applied to the other.
            1 -> {
                when (preset) {
                    1, 2, 3 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(6)
                        vs.setPresetMode(preset)
                        vs.setKtrc(1)
                        vs.setPowerMode(255)
                        vs.setKecsMode(255)
                        vs.setFrComp(255)
                        vs.setFrTens(255)
                        vs.setRrComp(255)
                        vs.setRrTens(255)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        vs.setRiderMode(1)
                        vs.setRainMode(255)
                    }

                    4 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(6)
                        vs.setPresetMode(preset)
                        vs.setKtrc(3)
                        vs.setPowerMode(1)
                        vs.setKecsMode(2)
                        vs.setFrComp(6)
                        vs.setFrTens(6)
                        vs.setRrComp(6)
                        vs.setRrTens(6)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        vs.setRiderMode(2)
                        vs.setRainMode(255)
                    }

                    else -> {
                        Log.e(
                            TAG,
                            "getDefaultVehicleSettingsFileFor: ❌Error: preset mode $preset not supported for model ${model.getCommercialName()}"
                        )
                        return null
                    }
                }
            }

            // Model 2 ignores the preset argument and always writes preset mode 4, together with
            // values that match the preset-4 set except for preload and load adjustment.
            2 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(4)
                vs.setKtrc(1)
                vs.setPowerMode(1)
                vs.setKecsMode(2)
                vs.setFrComp(6)
                vs.setFrTens(6)
                vs.setRrComp(6)
                vs.setRrTens(6)
                vs.setKlcm(1)
                vs.setKqs(1)
                vs.setKebc(1)
                vs.setRiderMode(2)
                vs.setRainMode(255)
            }

            // Model 3 matches model 2 except that it copies the given preset and sets Klcm, Kqs
            // and Kebc to 255 instead of 1.
            3 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(preset)
                vs.setKtrc(1)
                vs.setPowerMode(1)
                vs.setKecsMode(2)
                vs.setFrComp(6)
                vs.setFrTens(6)
                vs.setRrComp(6)
                vs.setRrTens(6)
                vs.setKlcm(255)
                vs.setKqs(255)
                vs.setKebc(255)
                vs.setRiderMode(2)
                vs.setRainMode(255)
            }

            // Model 4 follows the same preset split as models 0 and 1. Preload mode, load
            // adjustment and Kebc are 255 for all of its presets.
            4 -> {
                when (preset) {
                    // These values are the model 0 preset 1 to 3 values, except that preload mode,
                    // load adjustment and Kebc are 255.
                    1, 2, 3 -> {
                        vs.setPreloadMode(255)
                        vs.setLoadAdjustment(255)
                        vs.setPresetMode(preset)
                        vs.setKtrc(1)
                        vs.setPowerMode(255)
                        vs.setKecsMode(255)
                        vs.setFrComp(255)
                        vs.setFrTens(255)
                        vs.setRrComp(255)
                        vs.setRrTens(255)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(255)
                        vs.setRiderMode(1)
                        vs.setRainMode(255)
                    }

                    4 -> {
                        vs.setPreloadMode(255)
                        vs.setLoadAdjustment(255)
                        vs.setPresetMode(preset)
                        vs.setKtrc(1)
                        vs.setPowerMode(1)
                        vs.setKecsMode(2)
                        vs.setFrComp(6)
                        vs.setFrTens(6)
                        vs.setRrComp(6)
                        vs.setRrTens(6)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(255)
                        vs.setRiderMode(2)
                        vs.setRainMode(255)
                    }

                    else -> {
                        Log.e(
                            TAG,
                            "getDefaultVehicleSettingsFileFor: ❌Error: preset mode $preset not supported for model ${model.getCommercialName()}"
                        )
                        return null
                    }
                }
            }

            // Models 5 and 6 write identical values, so changing one of them leaves the other
            // unchanged.
            5 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(preset)
                vs.setKtrc(3)
                vs.setPowerMode(1)
                vs.setKecsMode(2)
                vs.setFrComp(6)
                vs.setFrTens(6)
                vs.setRrComp(6)
                vs.setRrTens(6)
                vs.setKlcm(255)
                vs.setKqs(1)
                vs.setKebc(255)
                vs.setRiderMode(2)
                vs.setRainMode(255)
            }

            6 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(preset)
                vs.setKtrc(3)
                vs.setPowerMode(1)
                vs.setKecsMode(2)
                vs.setFrComp(6)
                vs.setFrTens(6)
                vs.setRrComp(6)
                vs.setRrTens(6)
                vs.setKlcm(255)
                vs.setKqs(1)
                vs.setKebc(255)
                vs.setRiderMode(2)
                vs.setRainMode(255)
            }

            // Model 7 differs from model 5 in Kecs mode and the four damping values, which are
            // 255, in Kebc, which is 1, and in rider mode, which is 1.
            7 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(preset)
                vs.setKtrc(3)
                vs.setPowerMode(1)
                vs.setKecsMode(255)
                vs.setFrComp(255)
                vs.setFrTens(255)
                vs.setRrComp(255)
                vs.setRrTens(255)
                vs.setKlcm(255)
                vs.setKqs(1)
                vs.setKebc(1)
                vs.setRiderMode(1)
                vs.setRainMode(255)
            }

            // Model 8 differs from model 5 only in Klcm, which is 1, and rider mode, which is 1.
            8 -> {
                vs.setPreloadMode(255)
                vs.setLoadAdjustment(255)
                vs.setPresetMode(preset)
                vs.setKtrc(3)
                vs.setPowerMode(1)
                vs.setKecsMode(2)
                vs.setFrComp(6)
                vs.setFrTens(6)
                vs.setRrComp(6)
                vs.setRrTens(6)
                vs.setKlcm(1)
                vs.setKqs(1)
                vs.setKebc(255)
                vs.setRiderMode(1)
                vs.setRainMode(255)
            }

            // Model 9 sets preload mode to 1 but load adjustment to 255 for both preset groups.
            // Kecs mode and the damping values stay 255 even for preset 4.
            9 -> {
                when (preset) {
                    1, 2, 3 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(255)
                        vs.setPresetMode(preset)
                        vs.setKtrc(1)
                        vs.setPowerMode(255)
                        vs.setKecsMode(255)
                        vs.setFrComp(255)
                        vs.setFrTens(255)
                        vs.setRrComp(255)
                        vs.setRrTens(255)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        // Model 9 is the only model whose preset 1 to 3 branch writes 255 as the
                        // rider mode.
                        vs.setRiderMode(255)
                        vs.setRainMode(255)
                    }

                    4 -> {
                        vs.setPreloadMode(1)
                        vs.setLoadAdjustment(255)
                        vs.setPresetMode(preset)
                        vs.setKtrc(3)
                        vs.setPowerMode(1)
                        vs.setKecsMode(255)
                        vs.setFrComp(255)
                        vs.setFrTens(255)
                        vs.setRrComp(255)
                        vs.setRrTens(255)
                        vs.setKlcm(1)
                        vs.setKqs(1)
                        vs.setKebc(1)
                        vs.setRiderMode(2)
                        vs.setRainMode(255)
                    }

                    else -> {
                        Log.e(
                            TAG,
                            "getDefaultVehicleSettingsFileFor: ❌Error: preset mode $preset not supported for model ${model.getCommercialName()}"
                        )
                        return null
                    }
                }
            }

            else -> {
                // An unknown model ID returns null without its own error log, so run() logs a null
                // record and then reports the error.
                return null
            }
        }

        // The record is only built here. Storing it and marking it as current happen in run().
        return vs
    }

    /**
     * Returns a fixed string that names this use case.
     */
    override fun className() = "CreateVehicleSettingsFileUseCase"
}
