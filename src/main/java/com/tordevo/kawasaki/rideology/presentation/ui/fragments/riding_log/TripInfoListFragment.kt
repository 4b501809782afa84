/*
 * Shows one trip's statistics as reorderable cells in a RecyclerView. TripInfoListPresenter is
 * subscribed in onCreateView and torn down in onDestroy. It pushes names, date, time span,
 * distance, mileage, speed, lean angles, units and formats through the listener callbacks, each
 * forwarded to TripInfoListAdapter. When cells are dragged up or down, the adapter reports an
 * order map, which goes to the presenter together with the current header ID; orders read back
 * flow the other way into the adapter. updateDataFor selects the trip and should run before any
 * reorder, so the order is saved under the right header.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripInfoListPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripInfoListPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripInfoListAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripInfoListAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripInfoListDragManagerAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFileListDecorator

import java.util.Date
import java.util.HashMap

class TripInfoListFragment : Fragment(), TripInfoListPresenterListener,
                             TripInfoListAdapterListener {

    private val TAG: String = "TripInfoListFragment"

    companion object {
        /**
         * List type handed to VehicleSettingsFileListDecorator.
         */
        private const val SETTINGS_LIST_TYPE : Int = 1
    }

    /**
     * Built at construction with this fragment as its listener and kept for the fragment's whole
     * life, across view recreations.
     */
    private var mPresenter : TripInfoListPresenter = TripInfoListPresenter(this)

    private var mListener: TripInfoListFragmentListener? = null
    /**
     * Placeholders until updateDataFor runs; an order saved before then goes under header 0.
     */
    private var mModel: VehicleModel = VehicleModel(255)
    private var mHeaderID: Int = 0

    /**
     * The adapter outlives the view, so onStart re-attaches the same instance, with whatever
     * values it already received, to each new RecyclerView.
     */
    private val mAdapter: TripInfoListAdapter = TripInfoListAdapter(this)

    /**
     * A single decorator instance, added at most once per RecyclerView by the firstTime check
     * below.
     */
    private val mFileListDecorator = VehicleSettingsFileListDecorator(8, SETTINGS_LIST_TYPE)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        // The presenter subscription starts with the view; its teardown is in onDestroy.
        mPresenter.suscribeGeneralSettingsRx()
        return inflater.inflate(R.layout.trip_info_list_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // RecyclerView setup runs on every start, not once per view, which is why initRecyclerView
        // guards its additions.
        initUserInterface()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Presenter cleanup runs before the superclass teardown.
        mPresenter.onDestroy()
        super.onDestroy()
    }

    /*
        PRESENTER METHODS
     */
    override fun onUpdateCommercialName(commercialName: String, modelId: Int) {
        // This and the following update callbacks hand the presenter's values unchanged to the
        // adapter method for the same subject.
        Log.i(TAG, "onUpdateCommercialName: commercialName= ${commercialName} " +
                "modelId=  ${modelId}")
        mAdapter.updateCommercialName(commercialName, modelId)
    }

    override fun onUpdateClusterName(clusterName: String) {
        Log.i(TAG, "onUpdateClusterName: clusterName= ${clusterName}")
        mAdapter.updateClusterName(clusterName)
    }

    override fun onUpdateDateCell(date: Date) {
        Log.i(TAG, "onUpdateDateCell: date= ${date}")
        mAdapter.updateDate(date)
    }

    override fun onUpdateTimeCell(startDate: Date, endDate: Date) {
        Log.i(TAG, "onUpdateTimeCell: start= ${startDate}, end= ${endDate}")
        mAdapter.updateTime(startDate, endDate)
    }

    override fun onUpdateDistanceCell(distance: Float) {
        Log.i(TAG, "onUpdateDistanceCell: distance= ${distance}")
        mAdapter.updateDistance(distance)
    }

    override fun onUpdateMileageCell(min: Float, max: Float, avg: Float) {
        Log.i(TAG, "onUpdateMileageCell: min= ${min}, max= ${max}, avg= ${avg}")
        mAdapter.updateMileage(min, max, avg)
    }

    override fun onUpdateSpeedCell(max: Float, avg: Float) {
        Log.i(TAG, "onUpdateSpeedCell: max= ${max}, avg= ${avg}")
        mAdapter.updateSpeed(max, avg)
    }

    override fun onUpdateMaxLeanAngleCell(left: Float, right: Float) {
        Log.i(TAG, "onUpdateMaxLeanAngleCell: left= ${left}, right= ${right}")
        mAdapter.updateMaxLeanAngle(left, right)
    }

    override fun onUpdateDistanceAndSpeedUnit(unit: Int) {
        // Unit and format codes are passed on as plain integers without conversion here.
        Log.e(TAG, "onUpdateDistanceAndSpeedUnit: ${unit}")
        mAdapter.updateDistanceAndSpeedUnit(unit)
    }

    override fun onUpdateMileageUnit(unit: Int) {
        Log.e(TAG, "onUpdateMileageUnit: ${unit}")
        mAdapter.updateMileageUnit(unit)
    }

    override fun onUpdateClockFormat(format: Int) {
        Log.e(TAG, "onUpdateClockFormat: ${format}")
        mAdapter.updateClockFormat(format)
    }

    override fun onUpdateDateFormat(format: Int) {
        Log.e(TAG, "onUpdateDateFormat: ${format}")
        mAdapter.updateDateFormat(format)
    }

    override fun onUpdateRidingLogInfoListToDB(list: HashMap<Int, Int>) {
        // The adapter reports its cell order here, and it is saved through the presenter under the
        // header set by updateDataFor.
        mPresenter.updateFeatuersOrder(list, mHeaderID)
    }

    override fun onUpdateRidingLogInfoListfromDB(list: HashMap<Int, Int>) {
        Log.i(TAG, "onUpdateRidingLogInfoListfromDB")
        // A stored order flows the opposite way, from the presenter into the adapter.
        mAdapter.updateRidingLogInfoListOrder(list)
    }

    /*
       PUBLIC METHODS
     */
    fun updateDataFor(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "updateDataFor: model= ${model.commercialName}, headerID= ${headerID}")
        // Fields are set before the presenter call, so an order reported during the load already
        // uses the new header.
        mModel = model
        mHeaderID = headerID
        // Loading the chosen trip's values is delegated to the presenter, whose results arrive
        // through the update callbacks above.
        mPresenter.updateDataFor(model, headerID)
    }

    fun setListener(listener: TripInfoListFragmentListener) {
        mListener = listener
    }

    /*
        AUXILIARY METHODS
     */
    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initRecyclerView()
    }

    private fun initRecyclerView() {
        Log.i(TAG, "initRecyclerView")
        // Adapter and layout manager are reset on every start; the adapter keeps its data across
        // this.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)

        // Only vertical drags are enabled, and the drag manager acts on mAdapter.
        val dragAndDropAdapter = TripInfoListDragManagerAdapter(mAdapter,
                ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        // This runs on every start: the margin and the drag helper are added once per view.
        val firstTime = requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0
        if (firstTime) requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(mFileListDecorator)
        // A new helper is built on each start but attached only the first time, so repeated starts
        // do not stack touch helpers.
        val helper = ItemTouchHelper(dragAndDropAdapter)
        if (firstTime) helper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))

        // The scroll listener only logs state changes and is likewise added once per view.
        if (firstTime) requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Log.i(TAG, "onScrollStateChanged: ${newState}")
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

}
