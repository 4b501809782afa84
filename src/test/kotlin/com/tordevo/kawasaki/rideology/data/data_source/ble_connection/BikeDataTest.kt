package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformation
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.ServiceIndicatorRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_information.VehicleInformationExecutor
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_settings.VehicleSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoManualRefreshStatusUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoManualRefreshStatusUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCaseListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bike.BikeState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Control-point requests written by the app's use cases get the bike's answers into the
 * repositories the Application subscribes at start, and into storage (the settings changes and
 * the riding log are run through their screens: GeneralSettingsScreenTest, VehicleSettingsScreenTest,
 * RidingLogTest).
 */
@RunWith(RobolectricTestRunner::class)
class BikeDataTest {

    /**
     * Set by connect at the start of each test and switched off by switchOff after it.
     */
    private lateinit var rig: BikeRig
    /**
     * The first test reads under this model, relying on the default BikeState connecting as
     * MODEL_ID_A.
     */
    private val model = VehicleModel(VehicleModel.MODEL_ID_A)
    /** Callbacks the use cases made, by name. */
    private val heard = CopyOnWriteArrayList<String>()

    /**
     * The default state connects as the first model; a test passes a changed state to connect as
     * another model.
     */
    private fun connect(state: BikeState = BikeState()) {
        rig = BikeRig(state)
        rig.connect().getOrThrow()
    }

    @After
    fun switchOff() = rig.switchOff()

    @Test
    fun requestsBringTheBikesDataIntoTheRepositoriesAndStorage() {
        connect()
        // The test waits on repository contents rather than on this listener, because both stored
        // information and the service indicator are needed.
        GetVehicleInfoClusterUseCase(model, informationListener, VehicleInformationExecutor.getInstance()).execute()
        // There are two waits because information and service indicator are stored separately and
        // may land in either order.
        rig.waitFor("vehicle information stored") { VehicleInformationRepository.getVehicleInformationFor(model) != null }
        rig.waitFor("service indicator stored") { ServiceIndicatorRepository.getServiceIndicatorFor(model) != null }
        assertEquals(12345, VehicleInformationRepository.getVehicleInformationFor(model)!!.odometerValue)
        // Floats are compared within 0.05: 234.5 passes for any decoded value from 234.45 to
        // 234.55.
        assertEquals(234.5f, VehicleInformationRepository.getVehicleInformationFor(model)!!.tripAValue!!, 0.05f)
        assertEquals(18000, ServiceIndicatorRepository.getServiceIndicatorFor(model)!!.serviceDistanceValue)

        // The refresh request also loads the general settings and the vehicle status read on the
        // next two lines.
        loadGeneralSettingsAndStatus()
        assertEquals(10, GeneralSettingsRepository.getGeneralSettingsFor(model)!!.shiftLampValue)
        assertEquals(12.8f, VehicleInformationRepository.getVehicleStatus(model)!!.batteryVoltageValue!!, 0.05f)

        GetVehicleSettingsBleUseCase(settingsListener, VehicleSettingsExecutor.getInstance()).execute()
        // The wait is on onVehicleSettingsStored, not onVehicleSettingsReceived, because the
        // repository is read right after.
        rig.waitFor("vehicle settings stored") { "onVehicleSettingsStored" in heard }
        val stored = VehicleSettingsRepository.getVehicleSettingsFor(model)!!.first()
        // All four values are compared in one list, so a mismatch shows them together: ktrcValue
        // 2, powerModeValue 1, frCompValue 5, rrTensValue 7.
        assertEquals(listOf(2, 1, 5, 7), listOf(stored.ktrcValue, stored.powerModeValue, stored.frCompValue, stored.rrTensValue))
    }

    @Test
    fun modelsWithTheOtherLayoutGetTheirVehicleInformationToo() {
        // This part number makes the bike connect as MODEL_ID_C, as asserted below.
        connect(BikeState().apply { partNumber = "25031-0841" })
        // The model is taken from what the connect stored, not built by hand.
        val model = VehicleModelDataSource.getCurrentVehicleModelConnected()

        GetVehicleInfoClusterUseCase(model, informationListener, VehicleInformationExecutor.getInstance()).execute()

        // stored first, then published
        rig.waitFor("vehicle information") { VehicleInformationRepository.vehicleInformation8202.get() != null }
        assertEquals(VehicleModel.MODEL_ID_C, model.modelID)
        // Fuel consumption is checked on the published record of this layout.
        assertEquals(5.4f, VehicleInformationRepository.vehicleInformation8202.get()!!.fuelConsumptionValue!!, 0.05f)
        assertEquals(12345, VehicleInformationRepository.getVehicleInformationFor(model)!!.odometerValue)
        // the default card order is stored on first use, fuel consumption included
        VehicleInformationRepository.getVehicleInformationFeaturesOrderFor(model)
        // The order is fetched twice, so this assertion reads it after the first call has stored
        // it.
        assertTrue(VehicleInformation.FEATURE_FUEL_CONSUMPTION in VehicleInformationRepository.getVehicleInformationFeaturesOrderFor(model).values)
    }

    /** General settings, then status: the manual refresh of the vehicle information tab. */
    private fun loadGeneralSettingsAndStatus() {
        // Only onManualRefreshAllowed ends the wait, so either other outcome runs the wait out to
        // its 30-second AssertionError.
        GetVehicleInfoManualRefreshStatusUseCase(refreshListener, VehicleInformationExecutor.getInstance()).execute()
        rig.waitFor("refresh allowed") { "onManualRefreshAllowed" in heard }
    }

    /**
     * Both outcomes are recorded by name, but neither test waits on them.
     */
    private val informationListener = object : GetVehicleInfoClusterUseCaseListener {
        override fun onVehicleInfoFoundFromCluster(information: VehicleInformationInterface) { heard.add("onVehicleInfoFoundFromCluster") }
        override fun onVehicleInfoNotFoundFromCluster() { heard.add("onVehicleInfoNotFoundFromCluster") }
    }

    private val refreshListener = object : GetVehicleInfoManualRefreshStatusUseCaseListener {
        override fun onManualRefreshAllowed() { heard.add("onManualRefreshAllowed") }
        override fun onManualRefreshNotAllowed() { heard.add("onManualRefreshNotAllowed") }
        override fun onManualRefreshNotEnable() { heard.add("onManualRefreshNotEnable") }
    }

    /**
     * Records every outcome of the settings request; the stop, no-connection and not-received
     * cases leave the wait for onVehicleSettingsStored to time out.
     */
    private val settingsListener = object : GetVehicleSettingsBleUseCaseListener {
        override fun onStopYourBikeToSendVehicleSettings() { heard.add("onStopYourBikeToSendVehicleSettings") }
        override fun onNoConnectionAvailableForRequest() { heard.add("onNoConnectionAvailableForRequest") }
        override fun onVehicleSettingsReceived(settings: VehicleSettingsInterface, model: VehicleModel) { heard.add("onVehicleSettingsReceived") }
        override fun onVehicleSettingsNotReceived() { heard.add("onVehicleSettingsNotReceived") }
        override fun onVehicleSettingsStored(fileId: Int, model: VehicleModel) { heard.add("onVehicleSettingsStored") }
    }
}
