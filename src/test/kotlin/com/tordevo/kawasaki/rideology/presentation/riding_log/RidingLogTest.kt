/*
 * Runs the riding-log tab end to end under Robolectric on a fixed 411x891 dp xhdpi screen. It acts
 * only through RidingLogRun's helpers and checks each result both on screen and in
 * RidingLogRepository. Each test begins with start(), which connects the bike by default; tests
 * that pass connect = false work only with the stored sample trip. Trips are made with record(),
 * whose lambda changes bike.state while the bike streams, and the stored rows then carry those
 * values. Waits wrap idleUntil in check, so a condition that idleUntil reports as unmet fails the
 * test. ConnScreens.switchOff runs after each test.
 */
package com.tordevo.kawasaki.rideology.presentation.riding_log

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.presentation.ConnScreens
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.bike
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.cards
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.cells
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.dialog
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.drag
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.gps
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.items
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.markers
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.open
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.page
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.pass
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.record
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.rename
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.ride
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.route
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.rows
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.screen
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.scrub
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.start
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.tap
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.text
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.toolBar
import com.tordevo.kawasaki.rideology.presentation.riding_log.RidingLogRun.view
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripDetailsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripListFragment
import com.tordevo.kawasaki.rideology.presentation.services.RecordingService
import com.tordevo.kawasaki.rideology.presentation.view.RecordingFragment
import com.tordevo.kawasaki.rideology.AppRun.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bike.BikeState
import java.io.File
import java.text.SimpleDateFormat

/**
 * The riding-log tab from the app's start, as a rider uses it: the trip list with the sample ride,
 * renaming, deleting and the thumbnail; recording a trip from the stand-in bike; the details with
 * route and replay, info cells and charts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class RidingLogTest {

    /**
     * Every repository lookup here uses model 0. stored reads a header back for that model and
     * throws if the id has none.
     */
    private val model = VehicleModel(0)
    private fun stored(id: Int) = RidingLogRepository.getRidingLogHeaderFor(model, id)!!

    @After
    fun switchOff() = ConnScreens.switchOff()

    @Test
    fun theListShowsTheStoredTripsWithTheSampleRide() {
        // The card assertions below expect yyyy/MM/dd dates and HH:mm times under these bike
        // settings.
        start(BikeState().apply { dateFormat = 0; clockFormat = 1 })
        // The 7 added to the odometer while recording becomes the card's "7.0 km". One second of
        // riding is still expected to show as "1 min".
        val trip = record { bike.state.odometer += 7; ride(1000) }
        toolBar(R.id.action_left)

        // The recorded trip comes first and the sample second, and the destructuring on the next
        // line relies on that order.
        check(idleUntil { rows().size == 2 })
        val (recorded, sample) = rows()
        val day = SimpleDateFormat("yyyy/MM/dd")
        val clock = SimpleDateFormat("HH:mm")
        val cells = listOf(R.id.tvTripName, R.id.textBikeModel, R.id.textDate, R.id.textStartTime, R.id.textEndTime, R.id.textDuration, R.id.textDistance)
        assertEquals(listOf(trip.tripName, "Ninja H2 SX", day.format(trip.startDate), clock.format(trip.startDate), clock.format(trip.endDate), "1 min", "7.0 km"),
            cells.map { text(recorded, it) })
        // The sample's start date and thumbnail come from the repository, so only its name, model,
        // duration and distance are checked as fixed strings.
        val template = stored(RidingLogRepository.getSampleRidingLogID())
        assertEquals(listOf("Ninja H2 SX SE+ Riding log sample", "Ninja H2 SX", day.format(template.startDate), "59 min", "15.0 km"),
            listOf(R.id.tvTripName, R.id.textBikeModel, R.id.textDate, R.id.textDuration, R.id.textDistance).map { text(sample, it) })
        // thumbnails: the recorded trip's map snapshot, the sample's picture
        assertTrue(File(trip.mapThumbnailPath!!).exists() && File(template.customThumbnailPath!!).exists())
        // A BitmapDrawable on each card shows that its picture was loaded.
        assertTrue(rows().all { it.findViewById<ImageView>(R.id.imgTrip).drawable is BitmapDrawable })
    }

    @Test
    fun aTripIsRenamedFromTheListAndFromItsDetails() {
        start(connect = false)
        val id = RidingLogRepository.getSampleRidingLogID()

        tap(rows()[0], R.id.editButton)
        // The name dialog opens filled with the trip's current name.
        assertEquals("Ninja H2 SX SE+ Riding log sample", text(dialog()!!, R.id.editTextName))
        rename("Coast road")
        // The row updates asynchronously, so the test waits for it. The repository check then
        // shows that the name was stored and not only displayed.
        check(idleUntil { text(rows()[0], R.id.tvTripName) == "Coast road" })
        assertEquals("Coast road", stored(id).tripName)

        open(rows()[0])
        assertEquals("Coast road", (view(R.id.textTripName) as TextView).text)
        // Renaming from the details screen uses the same name dialog, and it must also reach the
        // repository and the list.
        tap(screen().requireView(), R.id.buttonEditTripName)
        rename("Mountain pass")
        check(idleUntil { (view(R.id.textTripName) as TextView).text == "Mountain pass" })
        assertEquals("Mountain pass", stored(id).tripName)
        toolBar(R.id.action_left)
        // Back on the list, the row must show the name that was set on the details screen.
        check(idleUntil { rows().isNotEmpty() && text(rows()[0], R.id.tvTripName) == "Mountain pass" })
    }

    @Test
    fun aTripIsDeletedOnlyAfterConfirmation() {
        start(connect = false)
        // A long press on the picture reveals the delete container at full alpha. Tapping its
        // button opens the confirmation dialog, and pass(200) gives the looper time after each
        // step.
        fun askToDelete() {
            rows()[0].findViewById<ImageView>(R.id.imgTrip).performLongClick()
            pass(200)
            assertEquals(1f, rows()[0].findViewById<android.view.View>(R.id.deleteContainer).alpha)
            tap(rows()[0], R.id.buttonDelete)
            pass(200)
        }

        askToDelete()
        // Cancel keeps the single row.
        tap(dialog()!!, R.id.buttonCancel)
        assertEquals(1, rows().size)

        askToDelete()
        tap(dialog()!!, R.id.buttonOk)
        // OK removes both the row and the stored header. The sample was the only trip, so both the
        // list and the repository end up empty.
        check(idleUntil { rows().isEmpty() })
        assertTrue(RidingLogRepository.getListOfRidingLogHeaders().isEmpty())
    }

    @Test
    @Config(shadows = [PhotoOsShadow::class])
    fun aTripsThumbnailIsTheMapSnapshotOrAPictureFromTheGalleryOrTheCamera() {
        val main = start(connect = false)
        // Camera and storage permissions are granted up front, and the choices below are then
        // expected to start their intents directly.
        shadowOf(RideologyApp.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val id = RidingLogRepository.getSampleRidingLogID()
        // the map snapshot is taken when the details are first shown
        open(rows()[0])
        toolBar(R.id.action_left)
        check(idleUntil { rows().isNotEmpty() })
        fun choose(button: Int) {
            tap(rows()[0], R.id.editImageButton)
            tap(dialog()!!, button)
        }
        // Builds a blank bitmap that is the given width and 30 px high. The widths 40 and 60 keep
        // the gallery picture and the camera picture apart.
        fun jpeg(width: Int) = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888)

        choose(R.id.mapButton)
        // Choosing the map is expected to set thumbnailOption to 1 and leave a snapshot file on
        // disk.
        check(idleUntil { stored(id).thumbnailOption == 1 && stored(id).mapThumbnailPath != null })
        assertTrue(File(stored(id).mapThumbnailPath!!).exists())

        choose(R.id.galleryButton)
        // The gallery choice starts an ACTION_PICK activity for a result. The test answers it
        // itself with a file URI to a JPEG that it wrote into the cache directory.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = File(RideologyApp.instance.cacheDir, "picked.jpg").apply { outputStream().use { jpeg(40).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        check(idleUntil { stored(id).thumbnailOption == 2 })
        // Kept so that the camera step can check that its picture replaces this file and that this
        // file is deleted.
        val fromGallery = stored(id).customThumbnailPath!!
        assertTrue(File(fromGallery).exists())

        choose(R.id.cameraButton)
        val shot = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The camera intent carries its output Uri in EXTRA_OUTPUT. The test writes the JPEG
        // there, as a camera app would, and then returns RESULT_OK with no data.
        val output = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        main.contentResolver.openOutputStream(output)!!.use { jpeg(60).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null)
        check(idleUntil { stored(id).customThumbnailPath != fromGallery })
        assertTrue(File(stored(id).customThumbnailPath!!).exists() && !File(fromGallery).exists())
        assertTrue(rows()[0].findViewById<ImageView>(R.id.imgTrip).drawable is BitmapDrawable)
    }

    /** The recording screen's buttons that show, in the order start, pause, resume, back, stop. */
    private fun buttons() = listOf(R.id.buttonStart, R.id.buttonPause, R.id.buttonResume, R.id.buttonBack, R.id.buttonStop)
        .filter { view(it).visibility == View.VISIBLE }

    @Test
    fun aTripIsRecordedFromTheBikeWithItsGpsPositionsAndSaved() {
        start()
        // This first fix, at 35.0, 139.0, is the first of the three positions later expected in
        // the stored rows.
        gps(35.0, 139.0)
        toolBar(R.id.action_right)
        assertTrue(screen() is RecordingFragment)
        // Before recording starts, only Start and Back are visible.
        assertEquals(listOf(R.id.buttonStart, R.id.buttonBack), buttons())

        tap(screen().requireView(), R.id.buttonStart)
        check(idleUntil { bike.isLogging })
        check(idleUntil { buttons() == listOf(R.id.buttonPause, R.id.buttonStop) })
        // recording goes on in the foreground, with its notification
        assertEquals(RecordingService.NOTIFICATION_ID, shadowOf(RidingLogRun.recorder).lastForegroundNotificationId)
        // Each gps call first lets 10 s of the app's clock pass, so this fix and the odometer step
        // are logged as new values.
        gps(35.1, 139.1)
        bike.state.odometer += 4
        ride(500)
        tap(screen().requireView(), R.id.buttonPause)
        // Pause stops the bike's logging and swaps Pause for Resume.
        check(idleUntil { !bike.isLogging })
        check(idleUntil { buttons() == listOf(R.id.buttonResume, R.id.buttonStop) })
        tap(screen().requireView(), R.id.buttonResume)
        check(idleUntil { bike.isLogging })
        check(idleUntil { buttons() == listOf(R.id.buttonPause, R.id.buttonStop) })
        gps(35.2, 139.2)
        bike.state.odometer += 3
        // The odometer steps of 4 and 3 add up, and the recording screen is expected to show them
        // as "7 Km".
        check(idleUntil { (view(R.id.textViewDistance) as TextView).text == "7 Km" })
        ride(500)
        tap(screen().requireView(), R.id.buttonStop)
        // OK in the stop dialog saves the trip and opens its details.
        tap(dialog()!!, R.id.buttonOk)
        check(idleUntil { screen() is TripDetailsFragment })

        // start, pause, resume and stop: the riding-log start and stop PDUs
        assertEquals(listOf(2, 3, 2, 3), bike.heard.map { it[0].toInt() }.filter { it == 2 || it == 3 })
        assertFalse(bike.isLogging)
        assertTrue(shadowOf(RidingLogRun.recorder).isForegroundStopped)
        val trip = RidingLogRepository.getListOfRidingLogHeaders().first()
        // A trip saved without a name gets "Trip " followed by its end time.
        assertEquals("Trip " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trip.endDate), trip.tripName)
        assertEquals(7.0, trip.totalDistanceKm, 0.0)
        assertEquals("RIDER-H2SX", trip.clusterName)
        assertTrue(trip.endDate.after(trip.startDate))
        val logs = RidingLogRepository.getRidingLogsFor(model, trip.id)!!
        // The first and last logged odometer values differ by 7, which is the sum of the two
        // steps. The recording is expected to start at 12345.
        assertEquals(listOf(12345, 12352), listOf(logs.first().odometerValue, logs.last().odometerValue))
        // Many rows share a fix, so distinct leaves each position once, in the order the fixes
        // came.
        assertEquals(listOf(LatLng(35.0, 139.0), LatLng(35.1, 139.1), LatLng(35.2, 139.2)),
            logs.map { LatLng(it.latitudeValue, it.longitudeValue) }.distinct())
        // Only rows logged during the pause are flagged isPaused. The water temperature, and the
        // rpm in the next check, are expected to be the same in every row.
        assertTrue(logs.any { it.isPaused } && logs.all { it.waterTempValue == 88.5f })
        assertTrue(RidingLogRepository.getRidingLogsHrFor(model, trip.id)!!.all { it.engineRpmValue == 5200 })
        assertTrue(RidingLogRepository.getRidingLogsMrFor(model, trip.id)!!.isNotEmpty())
    }

    @Test
    fun aNewTripNeedsTheConnectedBikeAndTheGps() {
        // Without a connection, '+' is dimmed to alpha 0.3, and a tap on it leaves the list shown.
        val main = start(connect = false)
        val plus = view(R.id.tool_bar).findViewById<android.view.View>(R.id.action_right)
        assertEquals(0.3f, plus.alpha)
        toolBar(R.id.action_right)
        assertTrue(screen() is TripListFragment)

        RidingLogRun.connect()
        // Connecting brings '+' to full alpha.
        check(idleUntil { plus.alpha == 1f })
        // With GPS off, '+' opens a dialog instead of the recording screen. Its Enable button
        // starts the location-source settings.
        RidingLogRun.gpsOff()
        toolBar(R.id.action_right)
        tap(dialog()!!, R.id.buttonEnable)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
        assertTrue(screen() is TripListFragment)
    }

    @Test
    fun aMovingBikeIsAskedToStopAndADiscardedTripIsDeleted() {
        // At a wheel speed of 30, Start is refused with the stop-your-bike message. No start PDU
        // reaches the bike and no header is created.
        start(BikeState().apply { wheelSpeed = 30f })
        gps(35.0, 139.0)
        toolBar(R.id.action_right)
        tap(screen().requireView(), R.id.buttonStart)
        check(idleUntil { dialog()?.findViewById<TextView>(R.id.textMessage)?.text == RideologyApp.instance.getText(R.string.stopYourBike) })
        tap(dialog()!!, R.id.buttonOk)
        assertFalse(bike.isLogging || bike.heard.any { it[0].toInt() == 2 })
        assertEquals(1, RidingLogRepository.getListOfRidingLogHeaders().size)

        bike.state.wheelSpeed = 0f
        tap(screen().requireView(), R.id.buttonStart)
        check(idleUntil { bike.isLogging })
        // A header is stored as soon as recording starts, before the trip is saved.
        assertEquals(2, RidingLogRepository.getListOfRidingLogHeaders().size)
        // a pause while moving is refused the same way, and the trip goes on recording
        check(idleUntil { buttons() == listOf(R.id.buttonPause, R.id.buttonStop) })
        // Pausing while moving is refused in the same way.
        bike.state.wheelSpeed = 30f
        tap(screen().requireView(), R.id.buttonPause)
        check(idleUntil { dialog()?.findViewById<TextView>(R.id.textMessage)?.text == RideologyApp.instance.getText(R.string.stopYourBike) })
        tap(dialog()!!, R.id.buttonOk)
        check(idleUntil { buttons() == listOf(R.id.buttonPause, R.id.buttonStop) })
        assertTrue(bike.isLogging)
        bike.state.wheelSpeed = 0f
        tap(screen().requireView(), R.id.buttonStop)
        // Discard deletes the header that was created at start, leaving only the sample.
        tap(dialog()!!, R.id.buttonDiscard)
        check(idleUntil { screen() is TripListFragment && rows().size == 1 })
        assertFalse(bike.isLogging)
        assertEquals(listOf(RidingLogRepository.getSampleRidingLogID()), RidingLogRepository.getListOfRidingLogHeaders().map { it.id })
    }

    @Test
    fun detailsShowTheRouteAndReplayItOnTheMap() {
        start(connect = false)
        val id = RidingLogRepository.getSampleRidingLogID()
        open(rows()[0])
        val logs = RidingLogRepository.getRidingLogsFor(model, id)!!
        val route = route()
        // There is one route point for each stored log row.
        assertEquals(logs.size, route.size)
        // Destructuring takes the first three markers: start, end and bike.
        val (start, end, vehicle) = markers()
        assertEquals(listOf(route.first(), route.last()), listOf(start.position, end.position))
        // the map's snapshot is saved as the thumbnail by the app's executors
        assertTrue(idleUntil { stored(id).mapThumbnailPath?.let { File(it).exists() } == true })
        // where the bike was at a time of the trip (the route's points are kept as floats)
        val startTime = stored(id).startDate.time
        // Returns the log row whose arrival time is nearest to startTime + millis, as a LatLng
        // with float precision. For example, at(100000) picks the row closest to 100 s into the
        // trip.
        fun at(millis: Int) = logs.minByOrNull { Math.abs(it.arrivingTimeValue - startTime - millis) }!!
            .let { LatLng(it.latitudeValue.toFloat().toDouble(), it.longitudeValue.toFloat().toDouble()) }

        // the chart page shows the replay buttons and the bike
        RidingLogRun.pager().currentItem = 1
        pass(400)
        assertEquals(1f, vehicle.alpha)
        tap(screen().requireView(), R.id.buttonPlaySpeed)
        // At x100, one second of looper time moves the replay about 100 s into the trip.
        tap(screen().requireView(), R.id.btn_x100)
        assertEquals(RideologyApp.instance.getString(R.string.x100), (view(R.id.buttonPlaySpeed) as TextView).text)
        val seekBar = page(1).requireView().findViewById<SeekBar>(R.id.seekBar)
        // played on the looper's clock alone: each tick asks for a frame, and Robolectric's frames
        // move the clock on, so idling without a time limit would play the trip to its end
        screen().requireView().findViewById<View>(R.id.buttonPlayAndPause).performClick()
        pass(1000)
        val played = seekBar.progress
        // The seek bar's progress is in milliseconds of trip time, so 1000 ms at x100 gives about
        // 100,000, within 2,000 either way.
        assertEquals(100_000.0, played.toDouble(), 2_000.0)
        assertEquals(at(played), vehicle.position)

        tap(screen().requireView(), R.id.buttonPlayAndPause)
        pass(1000)
        // While paused, another second of looper time leaves the progress unchanged.
        assertEquals(played, seekBar.progress)
        // Scrubbing to the far end sets the progress to its maximum and puts the bike on the end
        // marker.
        scrub(seekBar, 1f)
        assertEquals(seekBar.max, seekBar.progress)
        assertEquals(end.position, vehicle.position)
    }

    @Test
    fun infoCellsComeFromTheTripsRowsAndKeepTheirOrder() {
        start()
        val trip = record {
            // A speed of 80 with leans of 25 and then -12.5 should give a maximum of 80.0 km/h,
            // 12.5 on the left and 25.0 on the right.
            bike.state.wheelSpeed = 80f
            bike.state.leanAngle = 25f
            ride(500)
            bike.state.leanAngle = -12.5f
            bike.state.odometer += 7
            ride(500)
        }
        // The expected average speed is computed from the same rows as the cell's value.
        val speeds = RidingLogRepository.getRidingLogsHrFor(model, trip.id)!!.map { it.wheelSpeedValue }
        fun cell(id: Int) = items(cells()).mapNotNull { it.findViewById<TextView>(id) }.single().text.toString()
        // The cells fill in asynchronously, so the test waits for the maximum speed before reading
        // the others.
        check(idleUntil { cell(R.id.tvMaxValue) == "80.0 km/h" })
        assertEquals(listOf("Ninja H2 SX", "RIDER-H2SX", "7.0 km", "17.5 km/L", "17.5 km/L", String.format("%.1f km/h", speeds.average()), "12.5 º", "25.0 º"),
            listOf(R.id.tvCommercialName, R.id.tvClusterName, R.id.tvDistanceValue, R.id.tvBestValue, R.id.tvAverageValue, R.id.tvAvgValue, R.id.tvLeftValue, R.id.tvRightValue).map { cell(it) })

        // the date cell dragged above the motorcycle cell stays there
        fun order() = RidingLogRepository.getRidingLogInfo(model, trip.id)?.sortedBy { it.infoPosition }?.map { it.id }
        val before = order()
        // Dragging item 0 a little past item 1 swaps them. The date cell, which was second, then
        // comes first.
        drag(cells(), 0, 1)
        // stored by the app's executors
        check(idleUntil { order() != before })
        toolBar(R.id.action_left)
        check(idleUntil { rows().size == 2 })
        // Reopening the trip reads the stored order: the date cell first and the commercial-name
        // cell second.
        open(rows()[0])
        check(idleUntil { items(cells()).first().findViewById<TextView>(R.id.tvDateValue) != null })
        assertTrue(items(cells())[1].findViewById<TextView>(R.id.tvCommercialName) != null)
    }

    @Test
    fun chartsShowOneLinePerLoggedValueTheSettingsTurnOn() {
        // the tuning tab's chart switches: battery voltage on, boost temperature and pressure off
        GeneralSettingsRepository.updateBatteryVoltageActiveOnChartFor(model, true)
        GeneralSettingsRepository.updateBoostTempActiveOnChartFor(model, false)
        GeneralSettingsRepository.updateBoostPressureActiveOnChartFor(model, false)
        // The chart settings are changed before start, so the chart is built with them.
        start()
        val trip = record { ride(1500) }
        RidingLogRun.pager().currentItem = 1
        pass(400)
        // The chart cards form a horizontal list, so they are laid out across a wide area to get
        // every title.
        fun titles() = items(cards(), across = true).map { text(it, R.id.title) }
        val shown = listOf("Gear", "Mileage", "Water Temp.", "Batt. Volt.", "Engine RPM", "Speed", "Throttle Pos.", "Brake Press.")
        assertEquals(shown, titles())
        val chart = page(1).requireView().findViewById<com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log.TripChartView>(R.id.lineChart)
        // There is one data set per shown card plus one more, the gray "ProcessMainLine_UC" line.
        assertEquals(shown.size + 1, chart.data.dataSets.size)
        assertEquals(ContextCompat.getColor(RideologyApp.instance, R.color.colorGrayLight), chart.data.dataSets.last { it.label == "ProcessMainLine_UC" }.color)

        // scrubbing shows the time and the bike's values then
        val seekBar = page(1).requireView().findViewById<SeekBar>(R.id.seekBar)
        // each line's values reach the chart from the app's executors on their own
        check(idleUntil { chart.getInstantFuelValueFor(0f) != 0f && chart.getWaterTempValueFor(0f) != 0f })
        // The ride lasted 1.5 s, so the label's minutes stay at 00, and its seconds are the
        // progress divided by 1000.
        scrub(seekBar, 0.5f)
        assertEquals(String.format("00:%02d", seekBar.progress / 1000), text(page(1).requireView(), R.id.timeLabel))
        // These are the first seven card values at the scrubbed time, in card order, taken from
        // the bike's values.
        assertEquals(listOf("N", "17.50", "88", "12", "5200", "0", "0"), items(cards(), across = true).map { text(it, R.id.value) }.take(7))

        // the mileage card dragged before the gear card stays there, also after the app was in the background
        RidingLogRun.controller.pause().resume()
        pass(400)
        assertEquals(2, cards().itemDecorationCount)  // the margin and the drag helper, once
        fun order() = RidingLogRepository.getTripChartOptionsOrder(model, trip.id)?.getOrderMap()
        val before = order()
        // Dragging card 0 past card 1 puts mileage before gear. The order map changes once it is
        // stored.
        drag(cards(), 0, 1)
        check(idleUntil { order() != before })
        toolBar(R.id.action_left)
        check(idleUntil { rows().size == 2 })
        open(rows()[0])
        // After the trip is reopened, the swapped order holds and the other titles stay as before.
        assertEquals(listOf("Mileage", "Gear") + shown.drop(2), titles())
    }
}
