package com.tordevo.kawasaki.rideology.data.data_source.migrations

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VehicleSettingsMigrationTest {

    @Test
    fun aVersion5FileGetsUserValuesItsPresetResetAndPositionsRenumbered() {
        // Two files as stored at schema version 5: no *_user fields and no version yet
        File(RuntimeEnvironment.getApplication().filesDir, "Realm-VehicleSettings-3").writeText("""
            {"schemaVersion": 5, "classes": {"VehicleSettings": [
             {"id": 0, "position": 0, "presetMode": 4, "powerMode": 2, "ktrc": 7, "kecsMode": 1, "frTens": 3, "frComp": 3,
              "rrTens": 3, "rrComp": 3, "riderMode": 1, "rainMode": 2, "fileName": "Mine"},
             {"id": 4, "position": 9, "presetMode": 3, "powerMode": 2, "ktrc": 7, "kecsMode": 1, "frTens": 3, "frComp": 3,
              "rrTens": 3, "rrComp": 3, "riderMode": 2, "rainMode": 0, "fileName": "Wet"}
            ]}}""")

        val files = VehicleSettingsRepository.getVehicleSettingsFor(VehicleModel(VehicleModel.MODEL_ID_D))!!.sortedBy { it.id }

        // id, position, preset, power, KTRC, KECS, front tension, rider mode, rain mode, a user value, version, name
        assertEquals(listOf(
            listOf(0, 0, 4, 2, 7, 1, 3, 2, 0, 255, 5L, "Mine"),   // the rider's own preset keeps its values
            listOf(4, 1, 3, 1, 3, 2, 6, 1, 2, 255, 5L, "Wet")),   // a fixed preset gets the defaults (rain preset: rain mode 2)
            files.map { listOf(it.id, it.settingPosition, it.presetModeValue, it.powerModeValue, it.ktrcValue, it.kecsModeValue,
                it.frTensValue, it.riderModeValue, it.rainModeValue, it.ktrcUserValue, it.versionValue, it.fileNameValue) })
    }
}
