/*
 * Shows one recorded route on a Google map held in a child SupportMapFragment, then gives a bitmap
 * snapshot of the fitted route to a listener. onViewCreated asks for the map asynchronously, and
 * the route appears once both the map and setPolylineData's data exist, whichever comes second.
 * Drawing runs as a chain of map-loaded callbacks: center on the route, fit its bounds, snapshot,
 * then add the hidden vehicle and drag markers. mPolyLine, mRouteBounds, googleMap and the two
 * markers are shared by every step. Dragging the hidden handle snaps the vehicle marker to the
 * nearest route vertex and reports that spot to the listener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.animation.ValueAnimator
import android.content.res.Resources
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

/**
 * Implements OnMapReadyCallback so initMapFragment can pass this fragment itself to getMapAsync.
 */
class RidingLogDetailsMapFragment : Fragment(), OnMapReadyCallback {
    companion object {
        private const val TAG = "RidingLogDetailsMapFrag"

        /**
         * Pixel inset passed to every newLatLngBounds fit, so the route keeps a 70 px margin
         * inside the map's padded area.
         */
        private const val SNAPSHOT_PADDING = 70
        private val MARKER_START_ICON = R.mipmap.ic_marker_start
        private val MARKER_END_ICON = R.mipmap.ic_marker_end
        private val MARKER_VEHICLE_ICON = R.mipmap.ic_marker_vehicle
        /**
         * Points at the same mipmap as MARKER_VEHICLE_ICON, so the drag handle and the vehicle
         * marker use the same image.
         */
        private val MARKER_VEHICLE_ICON_LARGE = R.mipmap.ic_marker_vehicle
        /**
         * An anchor of 0.5/0.5 centers each icon on its LatLng, so start, end and vehicle icons
         * sit exactly on route points.
         */
        private const val MARKER_ANCHOR_U = 0.5f
        private const val MARKER_ANCHOR_V = 0.5f
        /**
         * Endpoints for the fade animators; the vehicle and drag markers are also created at
         * INVISIBLE_ALPHA.
         */
        private const val VISIBLE_ALPHA = 1.0f
        private const val INVISIBLE_ALPHA = 0.0f
        private const val ANIMATION_DURATION = 300L
        private val ROUTE_LINE_COLOR = R.color.colorAccent
        private const val ROUTE_LINE_WIDTH = 20f
        /**
         * Passed to setMaxZoomPreference, so fitting the bounds of a very short route stops at
         * zoom 20.
         */
        private const val MAX_ZOOM_IN_MAP = 20f
    }

    /**
     * Set only by setPolylineData; start, end and vehicle marker positions and drag snapping all
     * read its points, and the marker helpers dereference it with !!.
     */
    private var mPolyLine: PolylineOptions? = null
    /**
     * Always set together with mPolyLine; the route is first centered on it and then fitted to it.
     */
    private var mRouteBounds: LatLngBounds? = null

    /**
     * Null until onMapReady, so every map call before that either does nothing or goes down
     * drawRoute's not-ready branch.
     */
    var googleMap: GoogleMap? = null
    private var mVehicleMarker: Marker? = null
    /**
     * Invisible handle that the user actually drags; the visible vehicle marker follows it,
     * snapped to the route.
     */
    private var mTransparentMarker: Marker? = null

    private var mListener: RidingLogDetailsMapFragmentListener? = null

    /**
     * Stays true until drawRoute really adds the polyline, so onMapReady can draw a route whose
     * data arrived before the map.
     */
    private var mRequireSetPolyline = true
    /**
     * Cleared by the first padding set that happens while route bounds exist; it only decides
     * whether that set also installs a map-loaded callback.
     */
    private var mFirstLaunch = true
    private var mPadding = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view is inflated, because the child SupportMapFragment with id map is
        // only found inside that layout.
        initMapFragment()
    }

    override fun onPause() {
        Log.i(TAG, "pause mFirstLaunch =$mFirstLaunch")
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        return inflater.inflate(R.layout.riding_log_details_map_fragment, container, false)
    }

    override fun onMapReady(map: GoogleMap) {
        Log.d(TAG, "onMapReady")
        googleMap = map
        // Runs after googleMap is set, so a listener that calls setPolylineData here draws at once
        // and clears mRequireSetPolyline, which skips the draw below.
        mListener?.onMapReady()
        googleMap?.setMaxZoomPreference(MAX_ZOOM_IN_MAP)
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        googleMap?.uiSettings?.isCompassEnabled = false
        // Scroll and zoom gestures start off; zoomAllRoute's snapshot callback turns scrolling
        // back on, and only allowMapGesturesAfterMapHasBeenLoaded turns zooming back on.
        googleMap?.uiSettings?.isScrollGesturesEnabled = false
        googleMap?.uiSettings?.isZoomGesturesEnabled = false
        googleMap?.setOnPolylineClickListener { polyline ->
            Log.i(TAG, "setOnPolylineClickListener: polyline= $polyline")
        }

        try {
            // setMapStyle returns false on a parse failure and a missing raw resource throws; in
            // both cases the map keeps its default style.
            val success = googleMap!!.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context,
                    R.raw.mapstyle
                )
            )
            if (!success) {
                Log.e(TAG, "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Can't find style. Error: ", e)
        }

        // Catches the case where setPolylineData came first: its drawRoute call found no map and
        // left this flag true.
        if (mRequireSetPolyline) {
            drawRoute()
        }

        // The listener reads mPolyLine each time a drag event fires, so installing it once still
        // uses the latest route.
        setMarkerDragListener()
    }

    fun hideVehicleMarker() {
        Log.i(TAG, "hide vehicle marker")
        if (mVehicleMarker != null) {
            // Does nothing until the first snapshot has created mVehicleMarker; otherwise alpha
            // goes from 1 to 0 over 300 ms.
            val va = ValueAnimator.ofFloat(VISIBLE_ALPHA, INVISIBLE_ALPHA)
            va.addUpdateListener { animation ->
                val animatedValue =
                    animation.animatedValue as Float
                mVehicleMarker?.alpha = animatedValue
            }
            va.duration = ANIMATION_DURATION
            va.start()
        }
    }

    fun showVehicleMarker() {
        Log.i(TAG, "show vehicle marker")
        if (mVehicleMarker != null) {
            // Needed before the vehicle is seen, because the marker is created at alpha 0.
            val va = ValueAnimator.ofFloat(INVISIBLE_ALPHA, VISIBLE_ALPHA)
            va.addUpdateListener { animation ->
                val animatedValue =
                    animation.animatedValue as Float
                mVehicleMarker?.alpha = animatedValue
            }
            va.duration = ANIMATION_DURATION
            va.start()
        }
    }

    /**
     * The builder calls change the caller's PolylineOptions in place. drawRoute never clears the
     * map, so each call adds another polyline and another pair of start and end markers.
     */
    fun setPolylineData(polylineOptions: PolylineOptions, bounds: LatLngBounds) {
        Log.i(TAG, "setPolylineData: ")
        mPolyLine = polylineOptions
        mRouteBounds = bounds
        mPolyLine?.clickable(true)
        mPolyLine?.color(
            ContextCompat.getColor(
                RideologyApp.getInstance().baseContext,
                ROUTE_LINE_COLOR
            )
        )
        mPolyLine?.width(ROUTE_LINE_WIDTH)
        mPolyLine?.jointType(JointType.ROUND)

        // Before onMapReady this only reports onMapNotLoaded; the route is then drawn from
        // onMapReady.
        drawRoute()
    }

    /**
     * Moves both markers to the raw position without snapping; before the first snapshot both are
     * null and nothing happens.
     */
    fun updateVehiclePosition(latitude: Double, longitude: Double) {
        Log.i(TAG, "updateVehiclePosition: latitude= $latitude, longitude= $longitude")
        val location = LatLng(latitude, longitude)
        mVehicleMarker?.position = location
        mTransparentMarker?.position = location
    }

    var padding: Int
        get() = mPadding
        set(value) {
            Log.i(TAG, "set padding= $value")
            mPadding = value
            // Only the bottom inset changes: with value 300 the fitted route lies inside the view
            // height minus 300, with another 70 px on each side.
            googleMap?.setPadding(0, 0, 0, value)
            // Each padding change re-fits the camera to the route bounds, SNAPSHOT_PADDING pixels
            // inside the bottom-padded area. The first such call also installs a log-only
            // map-loaded callback once the vehicle marker exists. The map holds one such callback,
            // so a step of the drawRoute/zoomAllRoute chain still pending is kept.
            if (mRouteBounds != null) {
                if (mFirstLaunch) {
                    mFirstLaunch = false
                    if (mVehicleMarker != null) {
                        googleMap?.setOnMapLoadedCallback(OnMapLoadedCallback {
                            Log.i(TAG, "\ufe0fFirst Launch completed Padding")
                        })
                    }
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            mRouteBounds!!,
                            SNAPSHOT_PADDING
                        )
                    )
                } else {
                    Log.i(TAG, "Second or more Launch completed Padding")
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            mRouteBounds!!,
                            SNAPSHOT_PADDING
                        )
                    )
                }
            }
        }

    /**
     * Set it before the map is ready, otherwise the onMapReady notification is not delivered.
     */
    fun setListener(listener: RidingLogDetailsMapFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    fun enableDragPosition() {
        // Before the first snapshot the handle does not exist, so these toggles do nothing; once
        // created it is already draggable.
        mTransparentMarker?.isDraggable = true
    }

    fun disableDragPosition() {
        mTransparentMarker?.isDraggable = false
    }

    fun allowMapGesturesAfterMapHasBeenLoaded() {
        Log.i(TAG, "allowMapGesturesAfterMapHasBeenLoaded")
        // Only zooming is enabled here; scrolling is enabled by the snapshot callback in
        // zoomAllRoute.
        googleMap?.uiSettings?.isZoomGesturesEnabled = true
    }

    private fun initMapFragment() {
        Log.i(TAG, "initMapFragment")
        // The cast requires the layout to hold a SupportMapFragment with id map.
        val map = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        map.getMapAsync(this@RidingLogDetailsMapFragment)
    }

    private fun drawRoute() {
        if (googleMap != null) {
            val polyLine = mPolyLine
            if (polyLine != null) {
                // The flag is cleared only after the polyline is added, so a call that found no
                // map or no data can still be retried from onMapReady.
                googleMap?.addPolyline(polyLine)
                mRequireSetPolyline = false
                addStartMarker()
                addEndMarker()
                // First link of the chain: once tiles for the centered view load, zoomAllRoute
                // runs and replaces this callback with the snapshot one.
                googleMap?.setOnMapLoadedCallback(OnMapLoadedCallback { zoomAllRoute() })
                // Keeps the current zoom and only centers on the route; the bounds fit waits for
                // that view to load.
                googleMap?.animateCamera(CameraUpdateFactory.newLatLng(mRouteBounds?.center))
            } else {
                Log.e(TAG, "drawRoute: polyline not ready")
            }
        } else {
            Log.e(TAG, "drawRoute: map not ready")
            // The map may still arrive, so this notice is not final; onMapReady retries while
            // mRequireSetPolyline is true.
            mListener?.onMapNotLoaded()
        }
    }

    private fun zoomAllRoute() {
        Log.i(TAG, "zoomAllRoute: bounds $mRouteBounds")
        if (googleMap != null) {
            // Installed before the animation starts, so the load after the fit fires the snapshot
            // instead of calling zoomAllRoute again.
            googleMap!!.setOnMapLoadedCallback(OnMapLoadedCallback {
                Log.i(TAG, "onMapLoaded")
                snapshot()
                // allow map gesture
                googleMap?.uiSettings?.isScrollGesturesEnabled = true
            })
        }
        if (googleMap != null) {
            // Relies on mRouteBounds being non-null, which holds whenever mPolyLine was set
            // through setPolylineData.
            googleMap!!.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    mRouteBounds!!,
                    SNAPSHOT_PADDING
                )
            )
        }
    }

    private fun snapshot() {
        Log.i(TAG, "snapshot")
        // The bitmap is taken before the vehicle and drag markers are added, so it shows the route
        // with its start and end markers only.
        googleMap?.snapshot(SnapshotReadyCallback { snapshot ->
            if (snapshot != null) {
                Log.i(
                    TAG,
                    "Snapshot Success: " + snapshot.width + " x " + snapshot.height + " "
                )
                // Both helpers check for null, so later snapshots do not add duplicate markers.
                addVehicleMarker()
                addTransparentMarker()
                mListener?.onSnapshotReady(snapshot)
            } else {
                Log.e(TAG, "Snapshot Fail")
                // A null bitmap is reported the same way as a map that never loaded.
                mListener?.onMapNotLoaded()
            }
        })
    }

    private fun addStartMarker() {
        Log.i(TAG, "addStartMarker: ")
        googleMap?.addMarker(
            MarkerOptions()
                .position(mPolyLine!!.points[0])
                .icon(BitmapDescriptorFactory.fromResource(MARKER_START_ICON))
                .flat(true).anchor(
                    MARKER_ANCHOR_U,
                    MARKER_ANCHOR_V
                )
        )
    }

    private fun addEndMarker() {
        Log.i(TAG, "addEndMarker: ")
        googleMap?.addMarker(
            MarkerOptions()
                .position(mPolyLine!!.points[mPolyLine!!.points.size - 1])
                .icon(BitmapDescriptorFactory.fromResource(MARKER_END_ICON))
                .flat(true).anchor(
                    MARKER_ANCHOR_U,
                    MARKER_ANCHOR_V
                )
        )
    }

    /**
     * The vehicle and drag markers are created once, at the first snapshot, whether or not the
     * padding setter has already cleared mFirstLaunch.
     */
    private fun addVehicleMarker() {
        Log.i(TAG, "addVehicleMarker: mFirstLaunch= $mFirstLaunch")
        if (mVehicleMarker == null) {
            // Starts hidden at the route's first point until showVehicleMarker fades it in.
            mVehicleMarker = googleMap?.addMarker(
                MarkerOptions()
                    .position(mPolyLine!!.points[0])
                    .icon(BitmapDescriptorFactory.fromResource(MARKER_VEHICLE_ICON))
                    .flat(true)
                    .alpha(INVISIBLE_ALPHA)
                    .anchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V)
            )
        }
    }

    private fun addTransparentMarker() {
        Log.i(TAG, "addTransparentMarker: mFirstLaunch= $mFirstLaunch")
        if (mTransparentMarker == null) {
            mTransparentMarker = googleMap?.addMarker(
                MarkerOptions()
                    .position(mPolyLine!!.points[0])
                    .icon(BitmapDescriptorFactory.fromResource(MARKER_VEHICLE_ICON_LARGE))
                    .flat(true)
                    .draggable(true)
                    .alpha(INVISIBLE_ALPHA)
                    .anchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V)
            )
        }
    }

    private fun setMarkerDragListener() {
        Log.i(TAG, "setMarkerDragListener")
        googleMap?.setOnMarkerDragListener(object : OnMarkerDragListener {
            // While dragging, only the vehicle marker is snapped and the handle stays under the
            // finger; onMarkerDragEnd also moves the handle to the snapped point.
            override fun onMarkerDrag(dragMarker: Marker) {
                val polyLine = mPolyLine
                if (polyLine != null) {
                    val currentPos = dragMarker.position
                    val snapped = snapToPolyline(currentPos, polyLine)
                    val updatedPos = snapped ?: currentPos
                    mVehicleMarker?.position = updatedPos
                    if (updatedPos != null) {
                        mListener?.onMarkerDragged(updatedPos)
                    }
                }
            }

            override fun onMarkerDragStart(dragMarker: Marker) {}

            override fun onMarkerDragEnd(dragMarker: Marker) {
                val polyLine = mPolyLine
                if (polyLine != null) {
                    val currentPos = dragMarker.position
                    val snapped = snapToPolyline(currentPos, polyLine)
                    val updatedPos = snapped ?: currentPos
                    mVehicleMarker?.position = updatedPos
                    mTransparentMarker?.position = updatedPos
                    if (updatedPos != null) {
                        mListener?.onMarkerDragged(updatedPos)
                    }
                }
            }
        })
    }

    // Returns the polyline point nearest to the given point.
    private fun snapToPolyline(fromPoint: LatLng, polyline: PolylineOptions): LatLng? {
        // Starting from fromPoint means an empty route returns the dragged position unchanged. The
        // -1 sentinel makes the first vertex always win. Example: distances 10, 4, 4 m give the
        // second vertex, since ties keep the earlier one. Only vertices are checked, so a sparse
        // route snaps in jumps.
        var closestPoint: LatLng? = fromPoint
        var minDistanceSoFar = -1f
        for (candidate in polyline.points) {
            val distance = getDistanceBetweenPoints(fromPoint, candidate)
            if (minDistanceSoFar < 0 || distance < minDistanceSoFar) {
                minDistanceSoFar = distance
                closestPoint = candidate
            }
        }
        return closestPoint
    }

    private fun getDistanceBetweenPoints(srcPoint: LatLng, destPoint: LatLng): Float {
        val location1 = convertLatLngToLocation(srcPoint)
        val location2 = convertLatLngToLocation(destPoint)
        // distanceTo gives the distance in meters on the WGS84 ellipsoid, found by a linear scan
        // over every vertex for each drag event.
        return location1.distanceTo(location2)
    }

    /**
     * Sets only latitude and longitude, which is all distanceTo reads.
     */
    private fun convertLatLngToLocation(latLng: LatLng): Location {
        val location = Location("")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        return location
    }
}
