/*
 * Shows the user's and the bike's positions as markers on a Google map. onViewCreated asks the
 * child SupportMapFragment for the map. onMapReady stores and configures it, subscribes to
 * PositionManager location updates and then notifies the listener. Each location update moves the
 * user marker or creates it, while setBikePosition does the same for the bike. The zoom methods
 * animate the camera to either position or to both. The subscription is disposed in onDestroyView.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * A fragment showing the location of the rider and of the bike on a Google Map. Marker positions are updated on location updates.
 */
class RiderInfoMapFragment : Fragment(), OnMapReadyCallback {

    companion object {
        private const val TAG = "RiderInfoMapFragment"
        private val MARKER_USER_ICON = R.drawable.pin_user
        private val MARKER_BIKE_ICON = R.drawable.pin_bike
        /**
         * Padding in pixels around the bounds of both markers in zoomToUserAndBike.
         */
        private const val USER_AND_BIKE_PADDING = 200
        private const val MAX_ZOOM_LEVEL = 17f
    }

    /**
     * Null until onMapReady, so calls made earlier through googleMap?. do nothing.
     */
    private var googleMap: GoogleMap? = null
    private var userLocation: Location? = null
    private var myLocationMarker: Marker? = null

    private var bikeLatLng: LatLng? = null
    private var bikeLocationMarker: Marker? = null

    private var locationDisposable: Disposable? = null

    /**
     * Must be assigned before the map is ready, or onMapReady and camera moves throw
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: MapListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_rider_info_map_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initMapFragment()
    }

    override fun onDestroyView() {
        // Stops location updates from touching markers after the view is gone.
        locationDisposable?.dispose()
        locationDisposable = null
        super.onDestroyView()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        Log.d(TAG, "onMapReady")


        this.googleMap = googleMap

        this.googleMap?.setOnCameraMoveStartedListener { listener.onCameraMoveStarted() }

        // Caps the zoom at 17, the same level the zoom methods use.
        this.googleMap?.maxZoomPreference = MAX_ZOOM_LEVEL
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.uiSettings?.isCompassEnabled = false

        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            val success = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context, R.raw.mapstyle
                )
            )

            // setMapStyle returns false when the style JSON cannot be parsed; the map keeps its
            // default look.
            if (!success) {
                Log.e(TAG, "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Can't find style. Error: ", e)
        }

        // Subscribes only now, so the first location fix can create a marker on an existing map.
        initLocationManager()
        listener.onMapReady()
    }

    /**
     * Initialise the map view.
     */

    private fun initMapFragment() {

        // The cast throws if no fragment exists under R.id.map.
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment

        mapFragment.getMapAsync(this)
    }

    /**
     * Sets the padding of the map.
     *
     * @param padding camera position on map is changed up by padding
     */

    var padding: Int = 0
        set(padding) {

            // Takes effect only once the map exists: it sets the bottom padding and centres on
            // PositionManager's last location at zoom 16, skipping the camera move when there is
            // none.
            field = padding

            this.googleMap?.setPadding(0,0,0, padding)

            val location = PositionManager.lastLocation.get()

            location?.let {
                this.googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            it.latitude,
                            it.longitude
                        ), 16F
                    )
                )
            }
        }

    private fun initLocationManager() {

        // Disposing any earlier subscription keeps a repeat onMapReady from creating two
        // subscriptions.
        locationDisposable?.dispose()
        locationDisposable = PositionManager.location.asObservable().subscribe(object : Consumer<Location> {
            override fun accept(location: Location) {
                Log.d(TAG, "Location: $location")

                // Kept for zoomToUserPosition and zoomToUserAndBike.
                userLocation = location

                val latitude = location.latitude
                val longitude = location.longitude
                val latLng = LatLng(latitude, longitude)

                // Check if there is an exiting marker or not
                if (myLocationMarker != null) {
                    // Update existing marker
                    myLocationMarker?.position = latLng
                } else {
                    // create a new marker
                    activity?.getDrawable(MARKER_USER_ICON)?.let {
                        val icon = getMarkerIcon(it)
                        myLocationMarker = googleMap?.addMarker(MarkerOptions().position(latLng).icon(icon))

                        // The camera follows only when the marker is first created; later updates
                        // just move it. If the drawable is missing, no marker is made and the next
                        // update tries again.
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16F))
                    }

                }
            }
        })

    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, so a 48×64 drawable gives
     * a 48×64 marker icon.
     */
    private fun getMarkerIcon(dw: Drawable): BitmapDescriptor {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(dw.intrinsicWidth, dw.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        dw.setBounds(0, 0, dw.intrinsicWidth, dw.intrinsicHeight)
        dw.draw(canvas)
        return  BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun zoomToUserPosition() {
        userLocation?.let {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(
                    it.latitude,
                    it.longitude
                ), MAX_ZOOM_LEVEL)
            )
        }
    }

    fun zoomToBikePosition() {
        bikeLatLng?.let {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(it, MAX_ZOOM_LEVEL))
        }
    }

    /**
     * With both positions the camera fits both plus padding; with one it zooms to that one; with
     * neither it does nothing.
     */
    fun zoomToUserAndBike() {
        if (userLocation != null && bikeLatLng != null) {
            val builder = LatLngBounds.builder()
            builder.include(bikeLatLng)
            // userLocation was checked as non-null just above.
            builder.include(LatLng(userLocation!!.latitude, userLocation!!.longitude))
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), USER_AND_BIKE_PADDING)
            )
        } else if (userLocation != null && bikeLatLng == null) {
            zoomToUserPosition()
        } else if (userLocation == null && bikeLatLng != null) {
            zoomToBikePosition()
        }
    }

    fun setBikePosition(latitude: Double, longitude: Double) {
        Log.i(TAG, "setBikePosition")

        val latLng = LatLng(latitude, longitude)
        // Stored even when the map is not ready yet. In that case addMarker is not reached,
        // bikeLocationMarker stays null, and a later call creates the marker.
        bikeLatLng = latLng

        if (bikeLocationMarker != null) {
            bikeLocationMarker?.position = latLng
        } else {
            activity?.getDrawable(MARKER_BIKE_ICON)?.let {
                val icon = getMarkerIcon(it)
                bikeLocationMarker = googleMap?.addMarker(MarkerOptions().position(bikeLatLng!!).icon(icon))
            }
        }
    }

    /**
     * Null until setBikePosition is first called.
     */
    fun getBikePosition(): LatLng? {
        return bikeLatLng
    }

    interface MapListener {

        fun onCameraMoveStarted()

        /**
         * Called at the end of onMapReady, after styling and the location subscription.
         */
        fun onMapReady()
    }
}
