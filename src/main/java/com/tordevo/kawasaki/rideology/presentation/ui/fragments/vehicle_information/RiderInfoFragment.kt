/*
 * Shows vehicle data for the connected motorcycle: a map child fragment, a bottom sheet holding a
 * draggable list of information cards, a connection header, four floating zoom/navigate buttons
 * and pull-to-refresh. A RiderInfoPresenter owns the data flow. The fragment starts its update
 * timer in onStart, stops it in onStop, and renders whatever the presenter pushes back through the
 * RiderInfoPresenterListener callbacks into the shared adapter and header views. The header is
 * rebuilt from the live BLEManager state, a custom name kept in shared preferences, and dates kept
 * by VehicleModelDataSource. Map callbacks and button clicks keep the button set consistent
 * through selectZoomButtons and updateNavigateButton.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.transition.TransitionManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.ServiceIndicator
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformation
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_information.RiderInfoPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_information.RiderInfoPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_information.RiderInfoAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_information.RiderInfoDragManagerAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFileListDecorator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts at once as the map fragment's listener, the presenter's listener and the activity's
 * listener. Every callback reaches views through requireView(), so each one assumes the view
 * exists when it is called.
 */
class RiderInfoFragment: Fragment(), RiderInfoMapFragment.MapListener, RiderInfoPresenterListener, MainActivity.RiderInfoFragmentListener{

    /**
     * Last model pushed by the presenter, or null until onUpdateVehicleModel runs. It is reused
     * whenever the header is redrawn, for example on disconnection or in updateInfo.
     */
    private var mModel : VehicleModel? = null
    /**
     * Last device reported by onCurrentDevice, which may be null. Its name is the fallback title
     * when no custom name is stored.
     */
    private var device : BLEDevice? = null
    /**
     * One map instance per fragment. It is placed into the container by initMapFragment, and every
     * zoom, position and padding call goes to it.
     */
    private var mMapFragment : RiderInfoMapFragment = RiderInfoMapFragment()
    /**
     * Built at field initialisation with this fragment as its listener, so it exists before
     * onCreate forwards the saved state to it.
     */
    private var mPresenter : RiderInfoPresenter = RiderInfoPresenter(this)
    /**
     * A single adapter instance. It receives every data update and is reattached to the recycler
     * in the model callbacks.
     */
    private var mAdapter : RiderInfoAdapter = RiderInfoAdapter()
    /**
     * Assigned in initBottomSheet. onMapReady and onSlide read it, so it must be set before the
     * map can report ready.
     */
    private lateinit var mBottomSheetNavigator : BottomSheetBehavior<View>
    private val mFileListDecorator = VehicleSettingsFileListDecorator(8,1)
    private var mIsNavigationShowed : Boolean = false

    companion object {
        private const val TAG = "RiderInfoFragment"
        /**
         * Passed to SwipeRefreshLayout.setDistanceToTriggerSync as the pull distance that starts a
         * refresh.
         */
        private const val REFRESH_DISTANCE = 56
        private const val SETTINGS_LIST_TYPE = 1
        private const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"
        /**
         * Tag passed to checkGPSEnabled so the presenter knows whether the check came from a
         * permission grant or from the zoom-to-user button (SOURCE_LOCATION_REQUESTED).
         */
        private const val SOURCE_PERMISSION_GRANTED: Int = 1
        private const val SOURCE_LOCATION_REQUESTED: Int = 2

    }

    /**
     * Selection state of the map buttons. selectZoomButtons turns each value into a full
     * enabled/alpha setting for all four buttons. CLEAR is used after the user moves the camera by
     * hand.
     */
    enum class ActionType {
        USER, BIKE, ALL, NAVIGATE, CLEAR
    }

    /**
     * The view is not attached here (false) because the fragment manager attaches the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView")
        return inflater.inflate(R.layout.new_rider_info_fragment, container, false)
    }

    /**
     * The UI is built only now because every init step looks its views up through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        initUserInterface()
    }

    /**
     * Runs before the view exists, so nothing here may touch views. It registers this fragment as
     * the static listener on MainActivity, which lets the activity reach it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.onCreate(savedInstanceState)
        MainActivity.riderInfoListener = this
    }

    /**
     * Asks the presenter for fresh data every time the fragment becomes visible again.
     */
    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
        mPresenter.update()
    }

    /**
     * Paired with onStop so that periodic vehicle updates run only while the fragment is started.
     */
    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        mPresenter.initVehicleInfoUpdateTimer()
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
        mPresenter.stopVehicleInfoUpdateTimer()
    }

    /**
     * The presenter is torn down before the fragment's own destruction.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mPresenter.onDestroy()
        super.onDestroy()
    }

    //BLE Device callbacks
    override fun onCurrentDevice(device: BLEDevice?) {
        // The device is always stored, even when it is null or the link is down. The title is
        // overwritten only when the link is connected and a device is present.
        Log.i(TAG, "onCurrentDevice: ${device?.name} : ${device?.address}")
        val isConnected: Boolean = (BLEManager.getState().get() == BLEConnectionState.CONNECTED)
        this.device = device

        if (isConnected && device != null) {
            val titleBox = requireView().findViewById<TextView>(R.id.tvAdvertisingName)
            titleBox?.text = device.name
        }
    }

    //mPresenter callbacks
    override fun onVehicleModelNotFound() {

        // With no model available, the header is redrawn from the previously stored mModel, which
        // may be null, and the adapter gets a VehicleModel built from 0xFF instead of a real one.
        Log.i(TAG, "onVehicleModelNotReceived")

        setConnectionStateFor(BLEManager.getState().get() == BLEConnectionState.CONNECTED, this.mModel)

        this.mAdapter.updateVehicleModel(VehicleModel(0xFF))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Setting the adapter again makes the recycler drop its views and rebind every item for
        // the new model.
        recyclerView?.adapter = this.mAdapter
    }

    override fun onUpdateVehicleModel(model: VehicleModel) {

        // Stored before the header is redrawn, so setConnectionStateFor and later disconnection
        // events use this model.
        this.mModel = model
        Log.i(TAG, "onUpdateVehicleModel: model= ${ model.modelID }")

        setConnectionStateFor(BLEManager.getState().get() == BLEConnectionState.CONNECTED, mModel)

        this.mAdapter.updateVehicleModel(model)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.adapter = this.mAdapter
    }

    override fun onServiceIndicatorNotFound() {
        Log.i(TAG, "onServiceIndicatorNotFound")
    }

    override fun onUpdateServiceIndicator(serviceIndicator: ServiceIndicatorInterface) {
        Log.i(TAG, "onUpdateServiceIndicator si=$serviceIndicator" )
        // Every data callback clears the refresh spinner, because a manual pull sets isRefreshing
        // and nothing else turns it off.
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = false
        this.mAdapter.updateServiceIndicator(serviceIndicator)
    }

    override fun onVehicleInformationNotFound() {
        Log.i(TAG, "onVehicleInformationNotFound")
    }

    override fun onUpdateVehicleInformation(info: VehicleInformationInterface) {
        Log.i(TAG, "onUpdateVehicleInformation")
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = false
        // When the update carries a model id, the date label shows that model's stored last
        // connection date. When modelIDValue is null, the label is left as it is.
        info.modelIDValue?.let {
            this.updateLastConnectionDate(VehicleModel(it))
        }
        this.mAdapter.updateVehicleInfo(info)
    }

    override fun onUpdateVehicleStatus(status: VehicleStatusInterface) {
        Log.i(TAG, "onUpdateVehicleStatus")
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = false
        this.mAdapter.updateVehicleStatus(status)
    }

    override fun onVehicleStatusNotFound() {
        Log.i(TAG, "onVehicleStatusNotFound")
    }

    override fun onUpdateVehicleInformationFeaturesOrder(order: java.util.HashMap<Int, Int>) {
        this.mAdapter.updateFeaturesOrder(order)
    }

    override fun onDisconnectionEvent() {
        Log.i(TAG, "onDisconnectionEvent: "+ BLEManager.getState().get() + "  ")
        // Reads the current BLE state instead of assuming the link is down, so the header matches
        // whatever BLEManager reports now.
        setConnectionStateFor(BLEManager.getState().get() == BLEConnectionState.CONNECTED, mModel)
    }

    override fun onUpdateVehiclePosition(latitude: Double, longitude: Double) {
        Log.i(TAG, "onUpdateVehiclePosition")
        // The map keeps this position. navigateToBike and the bike zoom read it back from the map
        // fragment.
        this.mMapFragment.setBikePosition(latitude, longitude)
    }

    override fun onUpdateUnitsAndFormat(distanceUnit: Int, mileageUnit: Int, dateFormat: Int, clockFormat: Int) {
        Log.i(TAG, "onUpdateUnitsAndFormat: distance= ${distanceUnit}, " +
                                                 "mileage= ${mileageUnit}, "  +
                                                 "dateFormat= ${dateFormat}"  )

        // The units and date/clock format change how the adapter formats dates, so the header date
        // of the last paired model is formatted again with the new settings.
        mAdapter.updateUnitsAndFormats(distanceUnit, mileageUnit, dateFormat, clockFormat)

        val lastVehicleModel = VehicleModelDataSource.getLastVehicleModelPaired()
        lastVehicleModel?.let { updateLastConnectionDate(it) }
    }

    override fun onManualRefreshNotAllowed() {
        // The spinner is stopped first; otherwise it would keep spinning behind the dialog.
        Log.i(TAG, "onManualRefreshNotAllowed")
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = false
        showManualRefreshNotAllowedDialog()
    }

    override fun onManualRefreshNotEnable() {
        Log.i(TAG, "onManualRefreshNotEnable")
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = false
        showManualRefreshNotEnableDialog()
    }

    override fun onShowDummyValues() {
        Log.i(TAG, "onShowDummyValues: ")

        // Fixed values are sent through the same update methods as real data. They fill the cards
        // and also clear the refresh spinner.
        val dummyVehicleInfo : VehicleInformationInterface = VehicleInformation(
            0x00, 999, 60, true, 0x01, 0x01, 99f, 98f, 1.4f, 30f, 40f, 59f, 1f, 1f
        )
        val dummyServiceIndicator = ServiceIndicator(
            0,2, 1, 1, 2011, 7777,2,1,1,2018, 8888,
            2, 9999
        )

        onUpdateVehicleInformation(dummyVehicleInfo)
        onUpdateServiceIndicator(dummyServiceIndicator)

    }

    override fun onRequestEnableGPS() {
        Log.i(TAG, "onRequestEnableGPS")
        // Called when the presenter asks for location services to be turned on; the user is
        // offered the system location settings.
        showEnableGPSDialog()
    }

    override fun onRequestUserLocation() {
        Log.i(TAG, "onRequestUserLocation")
        // The zoom to the user happens here, not in the button handler. The navigate button goes
        // back to its 16dp margin and the USER button set is shown.
        this.mMapFragment.zoomToUserPosition()
        updateNavigateButton(false)
        selectZoomButtons(ActionType.USER)
    }

    override fun onRequestInitLocation() {
        // Order matters: setup first, then a one-off last-known location, then continuous updates.
        PositionManager.setup()
        PositionManager.requestLastLocation()
        PositionManager.requestLocationUpdates()
    }

    override fun onMapReady() {
        Log.d(TAG, "onMapReady")
        // The map padding starts at the collapsed sheet height; onSlide changes it as the sheet
        // moves.
        mMapFragment.padding = mBottomSheetNavigator.peekHeight
    }
    
    override fun onCameraMoveStarted() {
        // A camera move started by the user matches no zoom mode, so the selection is cleared and
        // the navigate button moves back and is disabled.
        updateNavigateButton(false)
        selectZoomButtons(ActionType.CLEAR)
    }

    //Google Maps callbacks
    override fun onLocationPermissionsGranted() {
        Log.i(TAG,"onLocationPermissionsGranted")
        // The presenter is told that this GPS check follows a permission grant; the zoom button
        // sends a different source.
        this.mPresenter.checkGPSEnabled(SOURCE_PERMISSION_GRANTED)
    }

    //Refreshes presenter data and connection state
    fun updateInfo() {
        // Requests new data and redraws the header at once from the current BLE state and the
        // stored model, without waiting for presenter callbacks.
        Log.i(TAG, "updateInfo")
        mPresenter.update()
        setConnectionStateFor((BLEManager.getState().get() == BLEConnectionState.CONNECTED), mModel)
    }

    //Private methods
    private fun initUserInterface() {
        // The bottom sheet is built before the map fragment is added, so the lateinit behaviour
        // exists before any map callback reads it.
        Log.i(TAG, "initUserInterface")
        initToolbar()
        initBottomSheet()
        initMapFragment()
        initRecyclerView()
        initFloatingButtons()
        initSwipeRefreshLayout()
    }

    private fun initToolbar() {

        // Uses the non-null assertion, so a layout without tool_bar throws here instead of
        // skipping the step.
        requireView().findViewById<ToolBarView>(R.id.tool_bar)!!.setTitle("Vehicle Information")

        requireView().findViewById<ToolBarView>(R.id.tool_bar)!!.setTitleColor(
            R.color.colorGrayLight,
            requireContext()
        )
    }

    private fun initBottomSheet(){

        // The sheet height is capped at 60% of the screen height; for example, a 2000px screen
        // gives a 1200px maximum.
        requireView().findViewById<ConstraintLayout>(R.id.bottomSheet)!!.maxHeight =
            (this.resources.displayMetrics.heightPixels * 0.6).toInt()

        this.mBottomSheetNavigator = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheet)!!)

        this.mBottomSheetNavigator.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any state change of the sheet, including dragging and settling, resets the
                // buttons to the USER set.
                selectZoomButtons(ActionType.USER)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Map padding moves linearly from the peek height when collapsed (offset 0) to the
                // full sheet height when expanded (offset 1). With height 1200, peek 200 and
                // offset 0.5: 1000*0.5+200 = 700.
                val padding = (bottomSheet.height - mBottomSheetNavigator.peekHeight) * slideOffset + mBottomSheetNavigator.peekHeight
                mMapFragment.padding = padding.toInt()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.header)!!.setOnClickListener {
            // Tapping the header only toggles between expanded and collapsed. Taps while dragging,
            // settling or hidden do nothing.
            when (mBottomSheetNavigator.state) {
                BottomSheetBehavior.STATE_EXPANDED -> mBottomSheetNavigator.state = BottomSheetBehavior.STATE_COLLAPSED
                BottomSheetBehavior.STATE_COLLAPSED -> mBottomSheetNavigator.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun initMapFragment() {
        // commit() is asynchronous, so setting the listener on the next line still happens before
        // the map fragment runs its own lifecycle and reports ready.
        setChildFragment(mMapFragment)
        mMapFragment.listener = this
    }

    private fun initRecyclerView() {

        // This must stay a LinearLayoutManager because the touch listener below casts to it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(mFileListDecorator)
        
        // The drag helper wraps the shared adapter, so reordering by drag acts on the same data
        // the presenter updates.
        val callback2: ItemTouchHelper.Callback = RiderInfoDragManagerAdapter(this.mAdapter, 3)
        val itemTouchHelper2 = ItemTouchHelper(callback2)

        itemTouchHelper2.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))

        // The scroll listener only logs state changes.
        val mScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Log.i(TAG, "onScrollStateChanged: $newState")
                super.onScrollStateChanged(recyclerView, newState)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(mScrollListener)

        // Decides who gets a vertical drag. With the list at its top, pull-to-refresh is enabled.
        // Once the list is scrolled, refresh is disabled and ancestors may not intercept, so the
        // drag scrolls the list. Events other than down and up return false, leaving them to the
        // recycler.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as LinearLayoutManager
                        //No scroll in recycler view. Enable swipe refresh
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = true
                            // Only the view two levels up is blocked here, and returning true
                            // consumes the down event.
                            view?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                            return true
                        //recycler view has been scrolled. disable swipe refresh
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
                            view?.parent?.requestDisallowInterceptTouchEvent(true)
                            view?.parent?.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release, both ancestors may intercept touches again.
                        view?.parent?.requestDisallowInterceptTouchEvent(false)
                        view?.parent?.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return false
            }
        })
    }

    private fun initSwipeRefreshLayout(){
        Log.i(TAG, "initSwipeRefreshLayout: ")

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnTouchListener(object : View.OnTouchListener {
            // Every event is handed to the layout's own onTouchEvent. Returning true then marks it
            // consumed, so the down and up cases only add logging.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        Log.i(TAG,"onDisableParentPagerView")
                    }
                    MotionEvent.ACTION_UP -> { Log.i(TAG,"onEnableParentPagerView") }
                }
                view.onTouchEvent(event)
                return true
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.setDistanceToTriggerSync(REFRESH_DISTANCE)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            // A pull shows the spinner and asks the presenter whether a manual refresh may run. A
            // data callback, onManualRefreshNotAllowed or onManualRefreshNotEnable clears it.
            it.setOnRefreshListener {
                Log.i(TAG, "Refresh")
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                this.mPresenter.requestStateForManualRefresh()
            }
        }

    }

    private fun initFloatingButtons() {

        // All four buttons share one listener, which tells them apart by comparing the clicked
        // view with each looked-up button.
        requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.setOnClickListener(onClickListener)
        requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.setOnClickListener(onClickListener)
        requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.setOnClickListener(onClickListener)
        requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.setOnClickListener(onClickListener)
    }

    /**
     * A property initialiser, so it already exists when initFloatingButtons runs from
     * onViewCreated, even though it is declared later.
     */
    private val onClickListener = object:View.OnClickListener{

        override fun onClick(view: View?) {

            if(view == requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)){
                // Tapping "zoom to user" starts the GPS check only. The zoom itself happens in
                // onRequestUserLocation.
                mPresenter.checkGPSEnabled(SOURCE_LOCATION_REQUESTED)
            }
            else if(view == requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)){
                mMapFragment.zoomToBikePosition()
                this@RiderInfoFragment.mIsNavigationShowed = true
                // Navigate is offered only after zooming to the bike: its end margin grows to 72dp
                // and the BIKE set enables it.
                updateNavigateButton(true)
                selectZoomButtons(ActionType.BIKE)
            }
            else if(view == requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)){
                mMapFragment.zoomToUserAndBike()
                updateNavigateButton(false)
                selectZoomButtons(ActionType.ALL)
            }
            else if(view == requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)){
                updateNavigateButton(false)
                selectZoomButtons(ActionType.NAVIGATE)
                // Button state is updated before the external app starts, so it is already correct
                // when the user returns.
                navigateToBike()
            }
        }
    }

    private fun setChildFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()

        // replace rather than add, so a repeated call swaps the child instead of stacking a second
        // map.
        transaction.replace(androidx.navigation.ui.R.id.container, fragment)
        transaction.commit()
    }

    private fun navigateToBike() {
        this.mMapFragment.getBikePosition()?.let {
            // Locale.US keeps a dot as the decimal separator on every device, and %f prints six
            // decimals: (35.5, 139.7) becomes "google.navigation:q=35.500000,139.700000". Without
            // a bike position, nothing is launched.
            val uri = String.format(Locale.US, "google.navigation:q=%f,%f", it.latitude, it.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

            // The intent is limited to the Google Maps app package.
            mapIntent.setPackage(GOOGLE_MAPS_PACKAGE)
            activity?.startActivity(mapIntent)
        }
    }

    private fun setConnectionStateFor(isConnected: Boolean, model: VehicleModel?) {
        // Rebuilds the header from the given connection flag and model. Connected shows the name,
        // model and current time in accent/white colours. Disconnected clears the names, greys the
        // text and shows the stored date.
        Log.i(TAG, "setConnectionStateFor: model= ${model?.commercialName} isConnected:= ${isConnected}")

        var resources = RideologyApp.getInstance().baseContext
        val colorTextGary = ContextCompat.getColor(resources!!, R.color.colorTextGray)

        requireView().findViewById<TextView>(R.id.tvAdvertisingName)?.isSelected = true

        if(isConnected){
            // The custom name key is built from a prefix and the stored device address. For
            // address "X" the key is "share_pref_customName-X"; with no stored address it ends in
            // "-".
            val prefs = RideologyApp.getInstance().applicationContext.getSharedPreferences(
                "rideology_shared_preferences",
                Context.MODE_PRIVATE
            )

            val deviceAddress = prefs.getString("shared_pref_device" ,"")
            val sharePrefDeviceName = String.format("%s-%s", "share_pref_customName", deviceAddress).toString()
            val deviceName =  prefs.getString(sharePrefDeviceName, "")

            Log.i(TAG,"setConnectionStateFor: Connected: sharePrefDeviceName= ${deviceName} deviceName = ${device?.name}")

            requireView().findViewById<TextView>(R.id.tvConnectionState)?.setText(R.string.connected)
            // A non-empty custom name wins; otherwise the BLE device name is used, and with no
            // device the text becomes null.
            requireView().findViewById<TextView>(R.id.tvAdvertisingName)?.text = if (deviceName.isNullOrEmpty()) device?.name else deviceName
            requireView().findViewById<TextView>(R.id.tvCommercialName)?.text = model?.commercialName

            val colorAccent = ContextCompat.getColor(RideologyApp.getInstance().baseContext, R.color.colorAccent)
            val colorWhite = ContextCompat.getColor(RideologyApp.getInstance().baseContext, R.color.colorWhite)

            requireView().findViewById<TextView>(R.id.tvConnectionState)?.setTextColor(colorAccent)
            requireView().findViewById<TextView>(R.id.tvAdvertisingName)?.setTextColor(colorWhite)
            requireView().findViewById<TextView>(R.id.tvCommercialName)?.setTextColor(colorWhite)

            val textColor = ContextCompat.getColor(RideologyApp.getInstance().baseContext, R.color.colorWhite)
            requireView().findViewById<TextView>(R.id.tvDate)?.setTextColor(textColor)

            // While connected, the date label shows the current time in the adapter's format, and
            // the model's last connection date is recorded in VehicleModelDataSource.
            val dateTime = mAdapter.getDateTimeFormat(Date())

            model?.let {
                VehicleModelDataSource.setLastConnectionDateFor(it)
            }

            requireView().findViewById<TextView>(R.id.tvDate)?.text= dateTime
        }
        else {

            // The text chooses between the Bluetooth-off and disconnected strings depending on
            // whether the system Bluetooth adapter is enabled.
            val isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled

            // Without a model, the date label keeps its current text and colour.
            if(model != null) {
                requireView().findViewById<TextView>(R.id.tvDate)?.setTextColor(colorTextGary)
                updateLastConnectionDate(model)
            }

            requireView().findViewById<TextView>(R.id.tvConnectionState)?.text =
                if(!isBluetoothEnabled) getString(R.string.bluetooth_off) else getString(R.string.disconnected)

            requireView().findViewById<TextView>(R.id.tvAdvertisingName)?.text = ""
            requireView().findViewById<TextView>(R.id.tvCommercialName)?.text = ""

            val colorGray = ContextCompat.getColor(resources!!, R.color.colorTextGray)

            requireView().findViewById<TextView>(R.id.tvConnectionState)?.setTextColor(colorGray)
            requireView().findViewById<TextView>(R.id.tvAdvertisingName)?.setTextColor(colorGray)
            requireView().findViewById<TextView>(R.id.tvCommercialName)?.setTextColor(colorGray)
        }
    }

    private fun updateLastConnectionDate(model: VehicleModel) {
        Log.i(TAG, "updateLastConnectionDate: model= $model")

        // The stored date string is parsed with a fixed pattern, then formatted again through the
        // adapter so it follows the user's date and clock format. If no date is stored, the label
        // shows "N/A".
        val lastConnectionDate = VehicleModelDataSource.getLastConnectionDateFor(model)

        lastConnectionDate?.let {
            val format = SimpleDateFormat("dd/MM/yyy HH:mm")
            val date = format.parse(it)

            if(date != null) {
                val dateTime: String = mAdapter.getDateTimeFormat(date)
                requireView().findViewById<TextView>(R.id.tvDate)?.text = dateTime
            }
        } ?: run {

            requireView().findViewById<TextView>(R.id.tvDate)?.text = "N/A"
        }
    }

    private fun updateNavigateButton(isShowed: Boolean) {

        // Cloning the current constraints changes only the navigate button's end constraint and
        // leaves the rest of buttonsLayout as it is.
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.buttonsLayout))
        val margin : Float = if (isShowed) 72f else 16f

        // Converts dp to px with the screen density; at density 2.0, 72dp gives 144px and 16dp
        // gives 32px.
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, margin,
            this.resources.displayMetrics).toInt()

        // Must run before applyTo so the margin change is animated rather than jumped.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.buttonsLayout))

        constraintSet.clear(jp.co.khi.mce.rideologytheapp.R.id.fabNavigate, ConstraintSet.END)
        constraintSet.connect(jp.co.khi.mce.rideologytheapp.R.id.fabNavigate, ConstraintSet.END, jp.co.khi.mce.rideologytheapp.R.id.buttonsLayout, ConstraintSet.END, pixels)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.buttonsLayout))
    }

    private fun selectZoomButtons(type: ActionType){
        // Each mode sets alpha and enabled on all four buttons, so the result never depends on the
        // previous mode. The current action's button and navigate are dimmed to 0.40 and disabled;
        // navigate is enabled only in BIKE.
        when (type) {
            ActionType.USER -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.alpha = 1f

                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.isEnabled = true
            }

            ActionType.BIKE -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.alpha = 1f

                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.isEnabled = true
            }

            ActionType.ALL -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.alpha = 0.40f

                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.isEnabled = false
            }

            ActionType.NAVIGATE -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.alpha = 1f

                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.isEnabled = true
            }

            ActionType.CLEAR -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.alpha = 1f
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.alpha = 0.40f
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.alpha = 1f

                requireView().findViewById<FloatingActionButton>(R.id.fabZoomUser)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomBike)?.isEnabled = true
                requireView().findViewById<FloatingActionButton>(R.id.fabNavigate)?.isEnabled = false
                requireView().findViewById<FloatingActionButton>(R.id.fabZoomAll)?.isEnabled = true
            }
        }
    }

    private fun showManualRefreshNotAllowedDialog() {
        Log.i(TAG, "showManualRefreshNotAllowedDialog")
        // Reuses a confirmation layout with Cancel made INVISIBLE, which keeps its space, so OK is
        // the only way to dismiss the dialog.
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.delete_trip_log_confirmation_layout, null)
        val textTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        val buttonCancel = dialogView?.findViewById<Button>(R.id.buttonCancel)
        val buttonOk = dialogView?.findViewById<Button>(R.id.buttonOk)
        val textMessage = dialogView?.findViewById<TextView>(R.id.textMessage)

        buttonCancel?.visibility = View.INVISIBLE

        buttonOk?.setOnClickListener {
            alertDialog.dismiss()
        }

        textTitle?.text = activity?.getText(R.string.stopYourBike)
        textMessage?.text = activity?.getText(R.string.beSureToHaveTheGearInNeutral)

        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    private fun showManualRefreshNotEnableDialog() {
        Log.i(TAG, "showManualRefreshNotAllowedDialog")
        // Same dialog structure as the previous one, with the title and message about the vehicle
        // position that could not be determined.
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.delete_trip_log_confirmation_layout, null)
        val textTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        val buttonCancel = dialogView?.findViewById<Button>(R.id.buttonCancel)
        val buttonOk = dialogView?.findViewById<Button>(R.id.buttonOk)
        val textMessage = dialogView?.findViewById<TextView>(R.id.textMessage)

        buttonCancel?.visibility = View.INVISIBLE

        buttonOk?.setOnClickListener {
            alertDialog.dismiss()
        }

        textTitle?.text = activity?.getText(R.string.failedToDetermineVehiclePosition)
        textMessage?.text = activity?.getText(R.string.checkConnectionOrAppVersion)

        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    private fun showEnableGPSDialog() {
        Log.i(TAG, "onShowStopConfirmationMessage:")

        val activity = this.activity

        // No dialog is shown while the fragment has no activity.
        activity?.let {

            val alertDialog = AlertDialog.Builder(activity).create()
            val dialogView = activity.layoutInflater?.inflate(R.layout.request_enable_gps_layout, null)
            val buttonCancel = dialogView?.findViewById<Button>(R.id.buttonCancel)
            val buttonEnable= dialogView?.findViewById<Button>(R.id.buttonEnable)

            buttonCancel?.setOnClickListener {
                Log.i(TAG, "Cancel enable location services")
                alertDialog.dismiss()
            }

            buttonEnable?.setOnClickListener {
                Log.e(TAG, "Enable location services thru system settings")
                alertDialog.dismiss()
                val viewIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The system location settings screen opens through the launcher below. Its result
                // is only logged.
                startForResult.launch(viewIntent)
            }

            alertDialog.setView(dialogView)
            alertDialog.show()
        }

        Log.i(TAG, "onShowStopConfirmationMessage: Activity is null")
    }

    /**
     * Registered as a property initialiser so it is set up while the fragment is constructed,
     * before it is created, which registerForActivityResult requires.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        Log.i(TAG,"registerForActivityResult resultCode: ${result.resultCode}")
    }
}
