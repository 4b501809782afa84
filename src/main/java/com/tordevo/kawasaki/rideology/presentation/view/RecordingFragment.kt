/*
 * Shows a trip-recording screen that binds to a recording service, mirrors the service's status in
 * a chronometer and a distance label, and forwards user actions to the service. onCreateView
 * inflates the data-bound layout, sets up the chronometer tick, requests the bind, and starts
 * observing view-model events and location availability. The service status and service event
 * observers are attached only after the connection delivers the binder. Integer codes from the
 * view model become service calls or dialogs, and integer codes from the service open a dialog,
 * navigate, or refresh the distance. Navigation away goes through the listener after unbinding,
 * and onDestroyView unbinds and disposes the location subscription.
 */
package com.tordevo.kawasaki.rideology.presentation.view

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.tordevo.kawasaki.rideology.databinding.FragmentRecordingBinding
import com.tordevo.kawasaki.rideology.presentation.model.RecordingStatus
import com.tordevo.kawasaki.rideology.presentation.services.RecordingService
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripRecordingFragmentListener
import com.tordevo.kawasaki.rideology.presentation.viewmodel.RecordingViewModel
import io.reactivex.disposables.Disposable

class RecordingFragment : Fragment() {
    private lateinit var binding: FragmentRecordingBinding
    private val viewModel: RecordingViewModel by viewModels()

    /**
     * Assigned only in onServiceConnected, so code that can run before the connection has to check
     * isInitialized, as observeViewEvents does.
     */
    private lateinit var service : RecordingService
    /**
     * Lets onDestroyView unbind only while a binding is recorded; it is cleared on disconnect and
     * before each explicit unbind.
     */
    private var bound = false
    /**
     * After a pause this holds the negative of the recorded milliseconds, so resuming can add it
     * back to the current clock; it is reset to zero on NotStarted and Started.
     */
    private var elapsedTime = 0L
    private var locationDisposable: Disposable? = null

    private lateinit var chronometer: Chronometer
    /**
     * Lateinit and used without a check, so the host has to assign it before any navigation event
     * fires.
     */
    lateinit var listener : TripRecordingFragmentListener

    companion object {
        private const val TAG = "RecordingFragment"
    }

    /**
     * The service observers are attached here rather than in onCreateView because service exists
     * only after this callback.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            iBinder: IBinder
        ) {
            val binder = iBinder as RecordingService.RecordingServiceBinder
            service = binder.service
            bound = true
            observeServiceEvents()
            observeRecording()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
        }
    }

    private fun bindService() {
        val serviceIntent = Intent(activity, RecordingService::class.java)
        // bindService returns false if the bind fails, and the null-safe comparison also yields
        // false when there is no activity.
        bound = activity?.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE) == true
    }

    private fun unbindService() {
        val serviceIntent = Intent(activity, RecordingService::class.java)
        // Cleared before unbinding so the check in onDestroyView does not unbind again.
        bound = false
        activity?.unbindService(connection)
    }

    override fun onDestroyView() {
        if (bound) unbindService()
        locationDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_recording,
            container, false
        )
        // Ties LiveData observation in the layout to the view lifecycle, so bound views stop
        // updating after onDestroyView.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)

        chronometer = binding.chronometer
        setupChronometer()
        // The bind is asynchronous; observeServiceEvents and observeRecording run later, from the
        // connection callback.
        bindService()
        observeViewEvents()
        initLocationObserver()
        return binding.root
    }

    private fun observeRecording(){
        service.status.observe(viewLifecycleOwner, {
            Log.d("RecordingFragment", "status -> $it, Elapsed Time: $elapsedTime")
            // Pushes the status into the view model so the bound layout can reflect it.
            viewModel.status = it
            when(it) {
                is RecordingStatus.NotStarted -> {
                    elapsedTime = 0L
                    chronometer.base = SystemClock.elapsedRealtime()
                    chronometer.stop()
                }
                is RecordingStatus.Started -> {
                    elapsedTime = 0L
                    chronometer.base = SystemClock.elapsedRealtime()
                }
                is RecordingStatus.Recording -> {
                    // Adding the stored negative offset moves the base back by the time already
                    // recorded. Example: a pause at 90 s stored -90000, so the new base is now
                    // minus 90000 and the display resumes at 00:01:30.
                    chronometer.base = SystemClock.elapsedRealtime() + elapsedTime
                    chronometer.start()
                    val mServiceIntent = Intent(activity, RecordingService::class.java)
                    // startForegroundService exists only from API 26, so older versions skip this
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity?.startForegroundService(mServiceIntent)
                    }
                }
                is RecordingStatus.Paused, is RecordingStatus.ManualPaused -> {
                    // Example: a base set 90000 ms ago gives elapsedTime -90000, which the
                    // Recording branch adds back on resume.
                    elapsedTime = chronometer.base - SystemClock.elapsedRealtime()
                    chronometer.stop()
                }
                else -> {}
            }
        })
    }

    private fun observeViewEvents() {
        viewModel.viewEvents.observe(viewLifecycleOwner, {
            it.getContentIfNotHandled()?.let {
                Log.d("RecordingFragment", "observeViewEvents -> $it")
                // Events that arrive before the service connects were already consumed by
                // getContentIfNotHandled, so they are dropped here.
                if (!::service.isInitialized) return@let
                // View event codes sent by the view model
                when (it) {
                    0 -> service.startRecording()
                    1 -> {
                        showConfirmationLogDialog()
                    }
                    2 -> {
                        // Going back is acted on only while recording has not started; in any
                        // other status code 2 does nothing.
                        if(service.status.value is RecordingStatus.NotStarted){
                            unbindService()
                            listener.onBackFromTripRecording()
                        }
                    }
                    3 -> service.pauseRecording()
                    4 -> service.statAfterManualPause()
                    else -> {}
                }
            }
        })
    }

    private fun observeServiceEvents(){
        service.serviceEvents.observe(viewLifecycleOwner, {
            // peekContent reads the event for logging without marking it handled, so the next line
            // still receives it.
            Log.d("RecordingFragment", "observeServiceEvents -> " + it.peekContent())
            it.getContentIfNotHandled()?.let {
                // Service event codes sent by the recording service
                when(it) {
                    0 -> showStopYourBikeDialog()
                    1 -> goToLogDetails()
                    2 -> {
                        requireView().findViewById<TextView>(R.id.textViewDistance).also { field ->
                            field.text = service.getDistanceFormat()
                        }
                    }
                }
            }
        })
    }

    private fun setupChronometer() {
        chronometer.setOnChronometerTickListener {
            // Splits the milliseconds since base into hours, minutes and seconds. Example: 3723000
            // ms gives h 1, m 2, s 3, shown as 01:02:03.
            val time: Long = SystemClock.elapsedRealtime() - it.base
            val h: Int = (time / 3600000).toInt()
            val m: Int = (time - h * 3600000).toInt() / 60000
            val s: Int = (time - h * 3600000 - m * 60000).toInt() / 1000
            it.text = String.format("%02d:%02d:%02d", h, m, s)

            // Each tick also refreshes the distance label. The chronometer is started only in the
            // Recording branch of observeRecording, which runs after service is assigned.
            requireView().findViewById<TextView>(R.id.textViewDistance).also { field ->
                field.text = service.getDistanceFormat()
            }
        }
    }

    private fun showStopYourBikeDialog() {
        val builder = AlertDialog.Builder(activity)
        // The dialog is created empty and given a custom layout, so its button below is wired by
        // hand.
        val alertDialog = builder.create()

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.trip_recording_stop_bike_layout, null)
        alertDialog.setView(view)

        view.findViewById<Button>(R.id.buttonOk).setOnClickListener {
            alertDialog.dismiss()
        }

        view.findViewById<TextView>(R.id.textMessage).text = activity?.getText(R.string.stopYourBike)
        alertDialog.show()
    }

    private fun showConfirmationLogDialog() {
        val builder = AlertDialog.Builder(activity)
        val alertDialog = builder.create()

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.save_trip_log_confirmation_layout, null)
        alertDialog.setView(view)

        view.findViewById<Button>(R.id.buttonResume).setOnClickListener {
            Log.e(TAG, "Resume Riding Log")
            alertDialog.dismiss()
        }

        view.findViewById<Button>(R.id.buttonDiscard).setOnClickListener {
            Log.i(TAG, "Discard changes and go back to riding log list")
            // The vehicle model and the header ID are read before discardLog is called, and both
            // are passed to the listener.
            val lastVehicleModel = VehicleModelDataSource.getLastVehicleModelPaired()
            val tripID =  service.getHeaderID()
            service.discardLog()
            // With no paired vehicle model, the log is still discarded but the fragment stays
            // bound and on screen; only the dialog closes.
            lastVehicleModel?.let { vehicleModel ->
                unbindService()
                listener.onBackFromTripRecordingAndDiscardChanges(vehicleModel, tripID)
            }
            alertDialog.dismiss()
        }

        view.findViewById<Button>(R.id.buttonOk).setOnClickListener {
            Log.e(TAG, "Confirm stop and save Riding Log")
            val lastVehicleModel = VehicleModelDataSource.getLastVehicleModelPaired()
            val tripID =  service.getHeaderID()
            // As with discard, the recording is stopped whatever the vehicle model is; navigation
            // happens only with a non-null model.
            service.stopRecording()
            lastVehicleModel?.let { vehicleModel ->
                unbindService()
                listener.onShowNewStatsFor(vehicleModel, tripID)
            }
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Runs on service event 1 and, like the save button, navigates to the stats only when a paired
     * vehicle model exists.
     */
    private fun goToLogDetails(){
        val vehicleModel = VehicleModelDataSource.getLastVehicleModelPaired()
        val tripID =  service.getHeaderID()

        vehicleModel?.let {
            unbindService()
            listener.onShowNewStatsFor(vehicleModel, tripID)
        }
    }

    private fun initLocationObserver() {
        // Disposed in onDestroyView, since the callback reads the fragment's view.
        locationDisposable = PositionManager
            .locationAvailability
            .asObservable()
            .subscribe {
                // False makes the GPS warning opaque; true hides it with zero alpha, which keeps
                // its space in the layout.
                if (!it) {
                    requireView().findViewById<TextView>(R.id.gpsNotEnabled)?.apply {
                        alpha = 1.0f
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.gpsNotEnabled)?.apply {
                        alpha = 0.0f
                    }
                }
            }
    }
}
