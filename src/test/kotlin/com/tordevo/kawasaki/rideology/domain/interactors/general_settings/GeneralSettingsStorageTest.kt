/*
 * Saves general settings through the update use case and reads them back through the get use case,
 * each run on the settings executor and awaited with call(). The model set as last paired is what
 * ties the two: the save takes no model, and a read for another model finds nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettings.Companion as GS
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.call
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeneralSettingsStorageTest {
    /**
     * One executor instance serves both use cases; call() waits up to ten seconds for each use
     * case's first callback.
     */
    private val executor = GeneralSettingsExecutor.getInstance()

    /**
     * Returns the name of the get use case's first callback and its arguments for a read of the
     * given model.
     */
    private fun read(model: VehicleModel) =
        call(GetGeneralSettingsDbUseCaseListener::class.java) { GetGeneralSettingsDbUseCase(model, it, executor).execute() }

    @Test
    fun settingsAreStoredForThePairedModelAndReadBack() {
        // The update use case below is given no model, so the model stored here as last paired is
        // the one the settings are expected under.
        VehicleModelDataSource.setLastVehicleModelPaired(VehicleModel(VehicleModel.MODEL_ID_E))
        // id, autosync, notify, date and clock format, day, month, year, hour, minute, units, shift lamp, log frequency
        val settings = GeneralSettings(0, GS.AUTOSYNC_ON, GS.NOTIFY_MAIL, GS.DATE_FORMAT_DMY, GS.CLOCK_FORMAT_H24, 17, 12, 2026, 8, 30,
            GS.UNIT_DISTANCE_AND_SPEED_IMPERIAL, GS.UNIT_MILEAGE_MPG_UK, GS.UNIT_TEMPERATURE_DEG_F, GS.UNIT_PRESSURE_PSI, GS.SHIFT_MODE_L9000, GS.FREQUENCY_2)

        val (saved, _) = call(UpdateGeneralSettingsDbUseCaseListener::class.java) { UpdateGeneralSettingsDbUseCase(settings, it, executor).execute() }
        assertEquals("onGeneralSettingsSavedInDb", saved)

        val (found, args) = read(VehicleModel(VehicleModel.MODEL_ID_E))
        assertEquals("onGeneralSettingsFound", found)
        val s = args[0] as GeneralSettingsInterface
        // The expected values follow the constructor's order, leaving out the id; each is the
        // value stored for the constant passed above, for example GS.SHIFT_MODE_L9000 reads back
        // as 26 and year 2026 as 2026.
        assertEquals(listOf(2, 2, 1, 1, 17, 12, 2026, 8, 30, 1, 3, 1, 1, 26, 2),
            listOf(s.autosyncValue, s.notifyCallAndMailValue, s.dateFormatValue, s.clockFormatValue, s.dayValue, s.monthValue, s.yearValue,
                s.hourValue, s.minuteValue, s.unitDistanceAndSpeedValue, s.unitMilegeValue, s.unitTemperatureValue, s.unitPressureValue,
                s.shiftLampValue, s.frequencyRidingLogValue))
        // A model with nothing stored makes the get use case answer with its not-found callback.
        assertEquals("onGeneralSettingsNotFound", read(VehicleModel(VehicleModel.MODEL_ID_F)).first)
    }
}
