/*
 * Runs the vehicle-settings file use cases for one model in sequence: default creation, creation,
 * rename, copy, KTRC update and delete, each awaited through call(). After each step, files()
 * reads every file back through the get use case and compares id, position, name and both KTRC
 * values. The steps share the stored files, so their order matters: each expectation assumes the
 * files left by the step before.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_settings.VehicleSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.call
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKTRCUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKTRCUseCaseListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleSettingsFilesTest {
    private val model = VehicleModel(VehicleModel.MODEL_ID_C)
    private val executor = VehicleSettingsExecutor.getInstance()

    /** (id, position, name, KTRC, KTRC changed by the user) of each file, in list order. */
    private fun files(): List<List<Any?>> {
        // The callback's first argument is taken as the file list of the model; 0 is passed to the
        // get use case as given.
        val (_, args) = call(GetVehicleSettingsDBUseCaseListener::class.java) { GetVehicleSettingsDBUseCase(model, 0, it, executor).execute() }
        @Suppress("UNCHECKED_CAST")
        return (args[0] as List<VehicleSettingsInterface>).sortedBy { it.settingPosition }
            .map { listOf(it.id, it.settingPosition, it.fileNameValue, it.ktrcValue, it.ktrcUserValue) }
    }

    @Test
    fun aFileIsCreatedRenamedCopiedChangedAndDeleted() {
        val default = "Setting for ${model.commercialName}"
        call(CreateDefaultVehicleSettingsUseCaseListener::class.java) { CreateDefaultVehicleSettingsUseCase(model, 1, VehicleSettings(), it, executor).execute() }
        call(CreateVehicleSettingsFileUseCaseListener::class.java) { CreateVehicleSettingsFileUseCase(model, 4, "Road", "dry", it, executor).execute() }
        // The default file takes id and position 0 and holds 3 in both KTRC columns; the created
        // file takes the next id and position, 1, with KTRC 1 and a user KTRC of 255.
        assertEquals(listOf(listOf(0, 0, default, 3, 3), listOf(1, 1, "Road", 1, 255)), files())

        call(RenameVehicleSettingsFileUseCaseListener::class.java) { RenameVehicleSettingsFileUseCase("Track", model, 1, it, executor).execute() }
        assertEquals(listOf(1, 1, "Track", 1, 255), files()[1])

        call(CopyVehicleSettingsFileUseCaseListener::class.java) { CopyVehicleSettingsFileUseCase(model, 1, it, executor).execute() }
        // Copying file 1 adds a file at the next id and position, 2, keeping the values and
        // appending " Copy" to the name.
        assertEquals(listOf(2, 2, "Track Copy", 1, 255), files()[2])

        // The KTRC value is passed as a string, "5".
        call(UpdateVehicleSettingsFileKTRCUseCaseListener::class.java) { UpdateVehicleSettingsFileKTRCUseCase("5", model, 2, it, executor).execute() }
        // Only the user column changes: ktrcValue stays 1 while ktrcUserValue becomes 5.
        assertEquals(listOf(2, 2, "Track Copy", 1, 5), files()[2])

        call(DeleteVehicleSettingsFileUseCaseListener::class.java) { DeleteVehicleSettingsFileUseCase(1, it, model, executor).execute() }
        // Deleting id 1 keeps the copy's id 2 but moves its position down from 2 to 1, so
        // positions stay without a gap.
        assertEquals(listOf(listOf(0, 0, default, 3, 3), listOf(2, 1, "Track Copy", 1, 5)), files())
    }
}
