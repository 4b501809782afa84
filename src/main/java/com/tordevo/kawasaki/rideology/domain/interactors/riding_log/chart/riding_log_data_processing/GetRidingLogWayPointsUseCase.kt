/*
 * Loads the riding logs stored for one vehicle model and header ID and turns each log into three
 * outputs: a latitude chart entry, a longitude chart entry and a map polyline point. Entry x is
 * the log's arrival time minus the start date's millisecond value. When the repository returns a
 * list, the listener first gets the polyline with its bounding box (only if the bounds can be
 * built), then the two x-sorted data sets. When the repository returns null, only the not-found
 * callback fires.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import java.util.ArrayList
import java.util.Collections
import java.util.Date

/**
 * Only stores its inputs at construction; the repository lookup and every listener callback happen
 * inside run.
 */
class GetRidingLogWayPointsUseCase(model : VehicleModel,
                                   headerID : Int,
                                   startDate : Date,
                                   listener : GetRidingLogWayPointsUseCaseListener,
                                   executor : AbstractExecutor)
    : AbstractInteractor(executor)
{

    companion object
    {
        private val TAG = "GetRidingLogWayPoint_UC"
    }

    private val mModel = model;
    private val mHeaderID = headerID;
    private val mListener = listener;
    /**
     * Time origin for the chart: each entry's x is measured from this date's millisecond value.
     */
    private val mStartDate = startDate;

    override fun className(): String
    {
        return TAG;
    }

    override fun run()
    {
        Log.i(TAG, "run: model= ${mModel.commercialName}, headerID= $mHeaderID");

        // Get location list
        var ridingLogList = RidingLogRepository.getRidingLogsFor(mModel, mHeaderID);
        // Only a null list counts as not found. An empty list takes this branch and produces empty
        // data sets.
        if (ridingLogList != null)
        {
            Log.i(TAG, "create polyline options");

            // Define PolyOption Object
            val polylineOptions = PolylineOptions();

            Log.i(TAG, "create  bound builder");

            // Define LatLng Builder
            val latLngBuilder = LatLngBounds.builder();

            Log.i(TAG, "create array list (latitude)");

            // Create Latitude array list
            val latitudeList : ArrayList<Entry> = ArrayList();

            Log.i(TAG, "create array list (Longitude)");

            // Create Longitude array list
            val longitudeList : ArrayList<Entry> = ArrayList();

            Log.i(TAG, "start loop of ${ridingLogList.size}");

            // Start the loop to create the Polyline
            for (i in 0 until ridingLogList.size)
            {
                // Progress is only logged. For example, i = 4 in a list of 10 gives (4 + 1) / 10 =
                // 0.5, formatted as "0.50".
                val progress = String.format("%.2f",(i.toFloat()+1)/ridingLogList.size);

                Log.i(TAG, "progress : $progress");

                val ridingLog = ridingLogList[i];

                // Compute the x value
                val xValue = (ridingLog.arrivingTimeValue - mStartDate.time).toFloat();
                // The coordinates are narrowed to Float for the chart entries, and the polyline
                // point is built from these same Float values, so the map and the chart use
                // identical rounded coordinates.
                val latitude = ridingLog.latitudeValue.toFloat();
                val longitude = ridingLog.longitudeValue.toFloat();

                latitudeList.add(Entry(xValue, latitude));
                longitudeList.add(Entry(xValue, longitude));

                // Create Lat Lng object
                val latitudeLongitudeObj = LatLng(latitude.toDouble(), longitude.toDouble());

                // Add the latitude longitude object
                polylineOptions.add(latitudeLongitudeObj);

                // Widens the bounds so they cover every point added to the polyline.
                latLngBuilder.include(latitudeLongitudeObj);
            }

            // Sort latitude
            Collections.sort(latitudeList, EntryXComparator());

            Log.i(TAG, "create dataSet (Latitude)");

            // The entries are sorted by x before the data set is built because the chart library
            // expects ascending x, and the repository order is not relied on.
            val latitudeDataSet = LineDataSet(latitudeList, "Latitude Data Set");

            // Sort Longitude
            Collections.sort(longitudeList, EntryXComparator());

            Log.i(TAG, "create dataSet (Longitude)");

            val longitudeDataSet = LineDataSet(longitudeList, "Longitude Data Set");

            Log.i(TAG, "create bounds");

            // Create bounds
            try
            {
                // LatLngBounds.Builder.build throws when no point was included, as with an empty
                // list. The catch then skips onPolylineOptionsReady, but the data sets below are
                // still delivered.
                val bounds = latLngBuilder.build();

                Log.i(TAG, "Start triggering listeners");

                // Trigger Listener
                if (bounds != null)
                {
                    mListener.onPolylineOptionsReady(polylineOptions, bounds);
                }
                else
                {
                    Log.e(TAG, "Error: bounds are null");
                }
            }
            catch (e : Exception)
            {
                e.printStackTrace();
            }

            // Runs whether or not the polyline callback fired, so callers always get the chart
            // data when a list exists.
            mListener.onRidingLogWayPointsFound(latitudeDataSet, longitudeDataSet);

            Log.i(TAG, "Success: Riding Log WayPoints Found");
        }
        else
        {
            Log.i(TAG, "Error: RidingLogs List not found");
            mListener.onRidingLogWayPointsNotFound();
        }
    }
}
