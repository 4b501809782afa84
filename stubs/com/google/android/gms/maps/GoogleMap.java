// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
// No tiles are drawn: the map keeps what the app sets (markers, polylines, camera, padding, style,
// zoom cap, UI flags, listeners) and reports itself loaded on the main looper.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map of one SupportMapFragment view. Use it on the main thread. */
public final class GoogleMap {
    /** Snapshot size when the view has not been laid out yet. */
    private static final int UNSIZED_SNAPSHOT_PX = 16;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private float maxZoomPreference = 21f;
    private final int[] padding = new int[4];
    private MapStyleOptions style;

    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loadPosted;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnPolylineClickListener polylineClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomPreference() {
        return maxZoomPreference;
    }

    /** Caps the zoom of later camera moves. */
    public void setMaxZoomPreference(float maxZoom) {
        maxZoomPreference = maxZoom;
        cameraZoom = Math.min(cameraZoom, maxZoom);
    }

    /** Keeps the style; its JSON is not checked, so this always reports success. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** The markers on the map, in the order added (what the map shows, for tests to read). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Moves the camera at once (there is nothing to animate); the map then loads again. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.min(update.zoom, maxZoomPreference);
        }
        postLoaded();
    }

    /**
     * The callback is called once, on the main looper, when the map has (re)loaded: after it is
     * set and after camera moves. A later call replaces a callback that has not fired yet.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        postLoaded();
    }

    private void postLoaded() {
        if (loadPosted) {
            return;
        }
        loadPosted = true;
        mainHandler.post(() -> {
            loadPosted = false;
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        });
    }

    /** Gives, on the main looper, a bitmap of the map's view as currently drawn. */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            int width = view.getWidth() > 0 ? view.getWidth() : UNSIZED_SNAPSHOT_PX;
            int height = view.getHeight() > 0 ? view.getHeight() : UNSIZED_SNAPSHOT_PX;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** Kept only: nothing here drags markers. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** Kept only: there are no user gestures to start camera moves. */
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    /** Kept only: nothing here clicks polylines. */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }
}
