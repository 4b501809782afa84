/*
 * Wraps the fused location provider so the app can read positions through observable Variable
 * holders. setup must run before requestLocationUpdates, because it creates the lateinit
 * locationRequest and starts a check of the device location settings for that request.
 * requestLocationUpdates swaps in a fresh callback that pushes each fix into location and
 * availability changes into locationAvailability. requestLastLocation fills lastLocation or
 * exception once. saveLocation stores the newest streamed fix in shared preferences as separate
 * latitude and longitude entries.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

object PositionManager {
    private val TAG = PositionManager::class.java.simpleName
    // Fastest update interval - 2 seconds
    private val FASTEST_INTERVAL: Long = 1000 * 2
    /**
     * Interval values are in milliseconds, so updates are requested every 10 s but may arrive as
     * often as every 2 s when fixes come in sooner.
     */
    private val UPDATE_INTERVAL: Long = 10000

    /**
     * saveLocation writes under these two keys, so any code reading the saved position back has to
     * use the same strings.
     */
    private val KEY_LOCATION_LAT = "key_location_lat"
    private val KEY_LOCATION_LNG = "key_location_lng"

    /**
     * Accessing this before setup has run throws UninitializedPropertyAccessException, so
     * requestLocationUpdates fails if called first.
     */
    private lateinit var locationRequest: LocationRequest

    /**
     * Kept so a later requestLocationUpdates call can unregister the previous callback instead of
     * leaving two callbacks writing to location.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * All holders start empty. location follows the update stream, while lastLocation changes only
     * through requestLastLocation.
     */
    var location = Variable<Location>(null)
    var lastLocation = Variable<Location>(null)
    var exception = Variable<Exception>(null)
    var locationAvailability = Variable<Boolean>(null)

    fun setup() {
        val context: Context = RideologyApp.getInstance().applicationContext
        // create the location request to start receiving updates
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = UPDATE_INTERVAL
        locationRequest.fastestInterval = FASTEST_INTERVAL

        // create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val locationSettingsRequest = builder.build()

        // check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(context)
        // The check runs asynchronously and this method returns without waiting for its result.
        settingsClient.checkLocationSettings(locationSettingsRequest)
    }

    fun requestLocationUpdates() {
        val context: Context = RideologyApp.getInstance().applicationContext
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Removing the old callback first means repeated calls leave only one callback from this
        // object registered.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A result can batch several fixes. lastLocation is the newest of them, and it is
                // the only one published.
                val location = locationResult!!.lastLocation
                PositionManager.location.set(location)
                Log.d(TAG, "onLocationChanged: ${location.latitude}, ${location.longitude}")
            }
            override fun onLocationAvailability(p0: LocationAvailability?) {
                p0?.let {
                    // A null availability object is ignored, so the previous value stays in place.
                    locationAvailability.set(it.isLocationAvailable)
                }
            }
        }
        locationCallback = callback
        // Callbacks are delivered on the calling thread's looper, so this must be called from a
        // thread that has one, such as the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, callback,
         Looper.myLooper()
        )
    }

    fun requestLastLocation() {
        val context: Context = RideologyApp.getInstance().applicationContext
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // The cached fix can be null when the device has none yet. In that case neither
        // lastLocation nor exception changes.
        mFusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                location?.let {
                    lastLocation.set(location)
                    Log.d(TAG, "onLastLocationChanged: ${location.latitude}, ${location.longitude}")
                }
            }
            .addOnFailureListener { e: Exception ->
                exception.set(e)
                Log.d(TAG, "Error trying to get last GPS location")
                e.printStackTrace()
            }
    }

    fun saveLocation() {
        // Reads the streamed location, not lastLocation, so nothing is saved until at least one
        // update has arrived.
        val location = this.location.get()
        val lat = location?.latitude
        val lng = location?.longitude
        // Both values come from the same Location, so they are either both null or both set.
        if (lat != null && lng != null) {
            Log.d(TAG, "Saving location: $lat, $lng")
            SharedPreferencesManager.save(KEY_LOCATION_LAT, lat)
            SharedPreferencesManager.save(KEY_LOCATION_LNG, lng)
        }
    }
}
