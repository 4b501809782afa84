/*
 * Shows one recorded trip: a map, a two-page pager with a list page and a chart page, a bottom
 * sheet, and playback controls with a speed picker. In onStart the fragment builds its views, then
 * asks the presenter and both pager pages to load data for the public model and headerID fields,
 * so those must be set before the fragment starts. The presenter reports back through the listener
 * callbacks, which this class forwards to the chart page and the map child fragment. User input
 * (play/pause, speed choice, chart time, marker drag, rename) goes back to the presenter. The
 * bottom sheet's slide offset drives the map's bottom padding, and the bottomSheedActive flag, set
 * once the map snapshot arrives or the map fails to load, gates the tap-to-toggle on the name
 * header.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripDetailsPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripDetailsPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripDetailsAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.main.CustomViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Implements the toolbar, presenter, chart page, map and list page listener interfaces, so every
 * child component reports to this one class, which routes each event on.
 */
class TripDetailsFragment : Fragment(),
        ToolBarViewListener,
        TripDetailsPresenterListener,
        TripChartFragmentListener,
        RidingLogDetailsMapFragmentListener,
        TripInfoListFragmentListener {

    companion object {
        private const val TAG = "TripDetailsFragment"
        /**
         * Fade time for the play and speed buttons when switching pager pages;
         * SHOW_HIDE_ANIM_DURATION below is the shorter swap between the speed button and the speed
         * picker.
         */
        private const val ANIMATION_DURATION: Long = 300

        /**
         * INT_0 serves both as the crop origin in onSnapshotReady and as the list page index in
         * onPageSelected; OFFSET_0 and OFFSET_1 are the slide offsets of the collapsed and
         * expanded sheet.
         */
        private const val INT_0 = 0
        private const val INT_2 = 2
        private const val  OFFSET_0 = 0f
        private const val  OFFSET_1 = 1f

        /**
         * ViewPager keeps this many pages on each side of the current one attached, so the list
         * and chart pages keep their state when swiped away.
         */
        private const val OFFSCREEN_PAGE_LIMIT: Int = 3

        private const val VISIBLE_ALPHA: Float = 1f
        private const val INVISIBLE_ALPHA: Float = 0f
        private const val TRASLATION_TO_0: Float = 0f

        private const val SHOW_HIDE_ANIM_DURATION: Long = 100

        /**
         * Fixed toolbar title, set in initToolBar.
         */
        private const val FRAGMENT_TITLE: String = "Riding Log"
    }

    /**
     * Read in onStart and passed to the presenter and both pager pages; a change made after the
     * fragment has started takes effect only at the next onStart.
     */
    var model: VehicleModel = VehicleModel(255)
    var headerID: Int = 0

    private var mListener: TripDetailsFragmentListener? = null
    /**
     * Built with the fragment itself, so it exists before any view; its callbacks arrive through
     * the TripDetailsPresenterListener methods below.
     */
    private val mPresenter: TripDetailsPresenter = TripDetailsPresenter(this)

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var mAdapter: TripDetailsAdapter
    /**
     * One map instance for the fragment's whole life; initGoogleMap places it in the container
     * again on each start.
     */
    private val mMapFragment: RidingLogDetailsMapFragment = RidingLogDetailsMapFragment()
    /**
     * False until onSnapshotReady or onMapNotLoaded runs; while false, taps on the name header do
     * not move the sheet. Nothing here sets it back to false.
     */
    private var bottomSheedActive = false
    /**
     * Holds the page listener added by initPageView so the next call can remove it first;
     * otherwise each restart would stack another listener and onPageSelected would run several
     * times per swipe.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView")
        // A new adapter per view, built on the child fragment manager; the list page's listener is
        // set here, while the chart page's listener is set in initPageView.
        mAdapter = TripDetailsAdapter(childFragmentManager)
        mAdapter.tripInfoListFragment.setListener(this)
        return inflater.inflate(R.layout.trip_details_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // Runs on every start, so all listeners, the pager adapter and the map transaction are set
        // up again when returning from the background, before data is requested.
        initUserInterface()
        mPresenter.updateDataFor(model, headerID)

        mAdapter.tripInfoListFragment.updateDataFor(model, headerID)
        mAdapter.tripInfoChartFragment.updateDataFor(model, headerID)

        // Selecting the TextView is what lets marquee ellipsizing scroll a long trip name; without
        // it a marquee label stays still.
        requireView().findViewById<TextView>(R.id.textTripName)?.isSelected = true
        // FragmentTransaction.commit is asynchronous, so this listener is in place before the map
        // fragment is actually attached and can report readiness.
        mMapFragment.setListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
        // Called after super.onStop so the presenter stops once the fragment itself has stopped.
        mPresenter.onStop()
    }


    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")
        onBackClicked()
    }

    /**
     * The toolbar's right button has no action beyond logging.
     */
    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")

    }

    override fun onSetRidingLogName(ridingLogName: String) {
        Log.i(TAG, "onSetRidingLogName: $ridingLogName")
        requireView().findViewById<TextView>(R.id.textTripName).text = ridingLogName
    }

    override fun onShowSpeedButton() {
        Log.i(TAG, "onShowSpeedButton")
        showSpeedButton()
    }

    override fun onHideSpeedButton() {
        Log.i(TAG, "onHideSpeedButton")
        hideSpeedButton()
    }

    /**
     * Maps the presenter's speed to the button label and highlights the matching picker button.
     * Only the nine exact values 0.8, 1, 1.2, 1.5, 2, 5, 10, 50 and 100 are handled; the
     * comparison is exact float equality, so a value such as 0.80001 matches nothing and leaves
     * label and selection unchanged.
     */
    override fun onUpdateButtonSpeedIconFor(speed: Float) {
        if (requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            val buttonPlaySpeed = requireView().findViewById<Button>(R.id.buttonPlaySpeed)

            if (speed == 0.8f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x08).toString()
                setSelectedSpeedValue(0.8f)
            } else if (speed == 1f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x1).toString()
                setSelectedSpeedValue(1f)
            } else if (speed == 1.2f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x12).toString()
                setSelectedSpeedValue(1.2f)
            } else if (speed == 1.5f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x15).toString()
                setSelectedSpeedValue(1.5f)
            } else if (speed == 2f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x2).toString()
                setSelectedSpeedValue(2f)
            } else if (speed == 5f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x5).toString()
                setSelectedSpeedValue(5f)
            } else if (speed == 10f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x10).toString()
                setSelectedSpeedValue(10f)
            } else if (speed == 50f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x50).toString()
                setSelectedSpeedValue(50f)
            } else if (speed == 100f) {
                buttonPlaySpeed.text = RideologyApp.instance.resources.getText(R.string.x100).toString()
                setSelectedSpeedValue(100f)
            }

        }
    }

    /**
     * Swaps the floating button between the pause icon while playing and the play icon while
     * paused.
     */
    override fun onUpdatePlayButtonIconFor(isPlaying: Boolean) {
        Log.i(TAG, "onUpdatePlayButtonIconFor: isPlaying= $isPlaying")
        if (requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause) != null) {
            val buttonPlayAndPause = requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)
            if (isPlaying) {
                buttonPlayAndPause.setImageDrawable(ContextCompat.getDrawable(RideologyApp.instance, R.drawable.bttn_pause_map))
            } else {
                buttonPlayAndPause.setImageDrawable(ContextCompat.getDrawable(RideologyApp.instance, R.drawable.bttn_play_map))
            }
        }
    }

    /**
     * One playback step: moves the chart's time cursor and the vehicle marker on the map together
     * so both show the same moment.
     */
    override fun onUpdateViewFor(millis: Long, latitude: Double, longitude: Double) {
        Log.i(TAG, "onUpdateViewFor: millis= $millis, lat= $latitude, lon= $longitude")
        mAdapter.tripInfoChartFragment.updateCurrentTime(millis)
        mMapFragment.updateVehiclePosition(latitude, longitude)
    }

    /**
     * Hands the route line and the area that frames it to the map fragment.
     */
    override fun onUpdateGoogleMapWith(polylineOptions: PolylineOptions, bounds: LatLngBounds) {
        Log.i(TAG, "onUpdateGoogleMapWith")
        mMapFragment.setPolylineData(polylineOptions, bounds)
    }

    override fun onEnableDragPosition() {
        Log.i(TAG, "onEnableDragPosition")
        mMapFragment.enableDragPosition()
    }

    override fun onDisableDragPosition() {
        Log.i(TAG, "onDisableDragPosition")
        mMapFragment.disableDragPosition()
    }

    override fun onUpdateChartFor(millis: Long) {
        Log.i(TAG, "onUpdateChartFor: millis= $millis")
        mAdapter.tripInfoChartFragment.updateCurrentTime(millis)
    }

    override fun onEnablePageAdapteSwipe() {
        Log.i(TAG, "onEnablePageAdapteSwipe")
    }

    override fun onDisablePageAdapteSwipe() {
        Log.i(TAG, "onDisablePageAdapteSwipe")
    }

    /**
     * A time picked on the chart page is sent to the presenter, which owns the playback position.
     */
    override fun onCurrentTimeChanged(millis: Long) {
        Log.i(TAG, "onCurrentTimeChanged: currentTime= $millis")
        mPresenter.updateCurrentTime(millis)
    }

    //region ========================== Map listener ============================================

    override fun onSnapshotReady(bitmap: Bitmap) {
        Log.i(TAG, "onSnapshotReady: size= ${bitmap.width} x ${bitmap.height}")
        // Crop away the part of the snapshot covered by the bottom sheet padding
        val newHeight: Int = bitmap.height - mMapFragment.padding
        val bitmapCropped: Bitmap = Bitmap.createBitmap(bitmap, INT_0, INT_0, bitmap.width, newHeight)
        mPresenter.updateSnapshot(bitmapCropped)
        // From here on, taps on the name header toggle the sheet; activateBottomSheet registers
        // its callback and header click listener again before map gestures are allowed.
        bottomSheedActive = true
        activateBottomSheet()
        mMapFragment.allowMapGesturesAfterMapHasBeenLoaded()
    }

    override fun onMapReady() {
        Log.i(TAG, "onMapReady")
        // Reapplies the padding for the sheet's current resting state once the map can use it;
        // only expanded (offset 1) and collapsed (offset 0) set padding, other states keep the
        // last value set during slides.
        when (bottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_HIDDEN -> {}
            BottomSheetBehavior.STATE_EXPANDED -> {
                updateMapPadding(OFFSET_1)
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                updateMapPadding(OFFSET_0)
            }
            BottomSheetBehavior.STATE_SETTLING -> {}
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {}
            BottomSheetBehavior.STATE_DRAGGING -> {}
        }
    }

    override fun onMarkerDragged(position: LatLng) {
        Log.i(TAG, "onMarkerDragged: position= ${position.latitude}, ${position.longitude}")
        // A dragged marker becomes a new playback position in the presenter.
        mPresenter.updateCurrentPosition(position.latitude, position.longitude)
    }

    /**
     * Fallback when the map cannot load: the sheet is enabled and forced open so the trip info
     * stays reachable. The flag check makes this a no-op if a snapshot already enabled the sheet.
     */
    override fun onMapNotLoaded() {
        Log.i(TAG, "onMapNotLoaded")
        if (!bottomSheedActive) {
            bottomSheedActive = true
            activateBottomSheet()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    //endregion

    fun setListener(listener: TripDetailsFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    /**
     * Order matters: initPageView needs mAdapter from onCreateView, and initBottomSheet must run
     * before anything that reads bottomSheetBehavior, which is lateinit and throws if read first.
     */
    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initToolBar()
        initPageView()
        initBottomSheet()
        initButtonPlayAndPause()
        initButtonSpeed()
        initButtonChangeName()
        initGoogleMap()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        // Each lookup is null-safe, so a layout without the toolbar skips these calls instead of
        // failing.
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setListener(this)
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setTitle(FRAGMENT_TITLE)
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setTitleColor(R.color.colorBlack, requireContext())
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setLeftButton(R.drawable.ic_back, R.color.colorBlack)
    }

    private fun initBottomSheet() {
        Log.i(TAG, "initBottomSheet")
        // The sheet's maximum height is the screen width, e.g. 1080 px on a 1080x1920 portrait
        // screen, so it never covers more than that.
        val height = resources.displayMetrics.widthPixels
        requireView().findViewById<ConstraintLayout>(R.id.bottomSheet).setMaxHeight(height)
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.bottomSheet))
        // Starts open with the padding of a fully open sheet; header taps stay ignored until
        // bottomSheedActive is set.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        updateMapPadding(OFFSET_1)
        activateBottomSheet()

    }

    /**
     * setBottomSheetCallback replaces any earlier callback and setOnClickListener replaces the
     * earlier click listener, so the repeated calls from onSnapshotReady and onMapNotLoaded do not
     * stack handlers.
     */
    private fun activateBottomSheet() {
        Log.i(TAG, "activateBottomSheet \u00a9c")
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.i(TAG, "onSlide: slideOffset= $slideOffset")
                // Every slide frame recomputes the map padding, so the map's visible area follows
                // the sheet's edge while it moves.
                updateMapPadding(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.i(TAG, "onStateChanged")
                // A collapsed sheet lays the speed picker out vertically and an open one
                // horizontally, each with its own background; dragging, settling and half-expanded
                // states keep the previous layout.
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        Log.i(TAG, "state collapsed")
                        requireView().findViewById<RadioGroup>(R.id.speedGroup)?.orientation = LinearLayout.VERTICAL
                        requireView().findViewById<RadioGroup>(R.id.speedGroup)?.setBackgroundResource(R.drawable.speed_selector_vertical)
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        Log.i(TAG, "state expanded")
                        requireView().findViewById<RadioGroup>(R.id.speedGroup)?.orientation = LinearLayout.HORIZONTAL
                        requireView().findViewById<RadioGroup>(R.id.speedGroup)?.setBackgroundResource(R.drawable.speed_selector_horizontal)
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                }
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.clNameContainer)?.setOnClickListener {
            if (bottomSheedActive) {
                // Toggles only between open and collapsed; a tap while the sheet is dragging or
                // settling does nothing.
                when (bottomSheetBehavior.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
    }

    /**
     * Padding is peek + (sheet height - peek) * offset, truncated toward zero. Example: height
     * 900, peek 200, offset 0.5 gives 200 + 700*0.5 = 550; offset 0 gives 200 and offset 1 gives
     * 900. Before layout the height is 0, so offset 1 gives -200 + 200 = 0. A negative offset,
     * which the library reports between collapsed and hidden, yields less than the peek height.
     */
    private fun updateMapPadding(slideOffset: Float) {
        Log.i(TAG, "updateMapPadding: slideOffset= $slideOffset")
        val bottomSheet = requireView().findViewById<View>(R.id.bottomSheet)
        val hMax: Int = bottomSheet.height - bottomSheetBehavior.peekHeight
        val padding: Int = (hMax * slideOffset + bottomSheetBehavior.peekHeight).toInt()
        mMapFragment.padding = padding
    }

    private fun initPageView() {
        Log.i(TAG, "initPageView")
        // The chart page's listener is set here; its callbacks arrive at onCurrentTimeChanged and
        // the swipe callbacks above.
        mAdapter.tripInfoChartFragment.setListener(this)
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.adapter = mAdapter
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.offscreenPageLimit = OFFSCREEN_PAGE_LIMIT
        // Removes the listener from the previous start before adding a new one, keeping exactly
        // one attached.
        pageChangeListener?.let { requireView().findViewById<CustomViewPager>(R.id.viewPager)?.removeOnPageChangeListener(it) }
        requireView().findViewById<CustomViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.i(TAG, "onPageScrollStateChanged")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.i(TAG, "onPageScrolled")
            }

            override fun onPageSelected(position: Int) {
                Log.i(TAG, "onPageSelected")
                // Page 0 is the list: the speed picker and the play and speed buttons fade out,
                // the vehicle marker hides and playback is paused. Page 1 is the chart: buttons
                // and marker come back. Any other position changes nothing.
                when (position) {
                    INT_0 -> {
                        requireView().findViewById<ImageView>(R.id.circe_list).setImageResource(R.drawable.circle_active)
                        requireView().findViewById<ImageView>(R.id.circe_chart).setImageResource(R.drawable.circle_unactive)
                        hideSpeedGroup()
                        hidePlayAdnSpeedButtons(true)
                        resetSpeedButtonPosition()
                        if (mPresenter.isPlayingRidingLog()) {
                            // playAndPauseClick is a toggle, so it is called only while playing,
                            // which makes it a pause.
                            mPresenter.playAndPauseClick()
                        }
                    }
                    1 -> {
                        requireView().findViewById<ImageView>(R.id.circe_list).setImageResource(R.drawable.circle_unactive)
                        requireView().findViewById<ImageView>(R.id.circe_chart).setImageResource(R.drawable.circle_active)
                        showPlayAndSpeedButtons(true)
                    }
                }
            }
        }.also { pageChangeListener = it })
    }

    private fun initButtonPlayAndPause() {
        Log.i(TAG, "initButtonPlayAndPause")
        requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)?.setOnClickListener {
            // The presenter decides between play and pause and reports the new state through
            // onUpdatePlayButtonIconFor.
            mPresenter.playAndPauseClick()
        }
    }

    private fun initButtonSpeed() {
        Log.i(TAG, "initButtonSpeed")
        // Every start resets the label and selection to 1x; the presenter's own speed is not read
        // here.
        requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.text = RideologyApp.instance.resources.getText(R.string.x1).toString()
        setSelectedSpeedValue(1f)
        requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.setOnClickListener {
            hideSpeedButton()
            showSpeedGroup()
        }
        setListenerToSpeedButtons()
        // Ends with the play and speed buttons faded out, as on the list page; ViewPager does not
        // call onPageSelected for the initial page, so they appear only once page 1 is selected.
        showSpeedButton()
        hideSpeedGroup()
        hidePlayAdnSpeedButtons(true)
    }

    private fun setListenerToSpeedButtons() {
        Log.i(TAG, "setListenerToSpeedButtons")
        requireView().findViewById<Button>(R.id.btn_x08).setOnClickListener { setSpeedValue(0.8f) }
        requireView().findViewById<Button>(R.id.btn_x1).setOnClickListener { setSpeedValue(1f) }
        requireView().findViewById<Button>(R.id.btn_x12).setOnClickListener { setSpeedValue(1.2f) }
        requireView().findViewById<Button>(R.id.btn_x15).setOnClickListener { setSpeedValue(1.5f) }
        requireView().findViewById<Button>(R.id.btn_x2).setOnClickListener { setSpeedValue(2f) }
        requireView().findViewById<Button>(R.id.btn_x5).setOnClickListener { setSpeedValue(5f) }
        requireView().findViewById<Button>(R.id.btn_x10).setOnClickListener { setSpeedValue(10f) }
        requireView().findViewById<Button>(R.id.btn_x50).setOnClickListener { setSpeedValue(50f) }
        requireView().findViewById<Button>(R.id.btn_x100).setOnClickListener { setSpeedValue(100f) }
    }

    /**
     * A choice goes to the presenter, then the picker folds back into the single speed button; the
     * label and highlight change only when the presenter calls onUpdateButtonSpeedIconFor.
     */
    private fun setSpeedValue(speedValue: Float) {
        mPresenter.speedClick(speedValue)
        hideSpeedGroup()
        showSpeedButton()
    }

    /**
     * Clears all nine buttons first so at most one stays highlighted; an unknown speed leaves none
     * selected.
     */
    private fun setSelectedSpeedValue(speed: Float) {
        requireView().findViewById<Button>(R.id.btn_x08).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x1).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x12).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x15).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x2).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x5).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x10).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x50).isSelected = false
        requireView().findViewById<Button>(R.id.btn_x100).isSelected = false


        if(speed == 0.8f){
            requireView().findViewById<Button>(R.id.btn_x08).isSelected = true
        } else if(speed == 1f){
            requireView().findViewById<Button>(R.id.btn_x1).isSelected = true
        } else if(speed == 1.2f){
            requireView().findViewById<Button>(R.id.btn_x12).isSelected = true
        } else if(speed == 1.5f){
            requireView().findViewById<Button>(R.id.btn_x15).isSelected = true
        } else if(speed == 2f){
            requireView().findViewById<Button>(R.id.btn_x2).isSelected = true
        } else if(speed == 5f){
            requireView().findViewById<Button>(R.id.btn_x5).isSelected = true
        } else if(speed == 10f){
            requireView().findViewById<Button>(R.id.btn_x10).isSelected = true
        } else if(speed == 50f){
            requireView().findViewById<Button>(R.id.btn_x50).isSelected = true
        } else if(speed == 100f){
            requireView().findViewById<Button>(R.id.btn_x100).isSelected = true
        }
    }

    private fun initButtonChangeName() {
        Log.i(TAG, "initButtonChangeName")
        requireView().findViewById<ImageButton>(R.id.buttonEditTripName)?.setOnClickListener {
            // The dialog is prefilled with the name currently displayed, not with a value from the
            // presenter.
            showChangeNameDialog(requireView().findViewById<TextView>(R.id.textTripName).text.toString())
        }
    }

    private fun initGoogleMap() {
        Log.i(TAG, "initGoogleMap")
        // Puts the single map instance into its container on every start; the commit runs
        // asynchronously, so the map is not attached when this returns.
        childFragmentManager.beginTransaction().let {
            it.replace(R.id.trip_map_container, mMapFragment)
            it.commit()
        }
    }

    /**
     * View.animate() returns the same animator for a view, so both calls configure one animation
     * that moves and fades the button together.
     */
    private fun animateButtonSpeed(alpha: Float, translateY: Float, duration: Long) {
        Log.i(TAG, "animateButtonSpeed")
        requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.apply {
            animate().translationY(translateY).setDuration(duration)
            animate().alpha(alpha).setDuration(duration)
        }
    }

    /**
     * The listener sits on the view's shared animator, so it also fires for later animations of
     * the group. After a fade out the group and all nine buttons are disabled so invisible buttons
     * cannot be tapped; after a fade in they are enabled again.
     */
    private fun animateSpeedGroup(alpha: Float, translateY: Float, duration: Long) {
        Log.i(TAG, "animateSpeedGroup")
        requireView().findViewById<RadioGroup>(R.id.speedGroup)?.apply {
            animate().translationY(translateY).setDuration(duration)
            requireView().findViewById<RadioGroup>(R.id.speedGroup).animate().alpha(alpha).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fade can end after the view is destroyed; requireView would then
                        // throw, so the callback returns early.
                        if (view == null) return
                        if (alpha == INVISIBLE_ALPHA) {
                            requireView().findViewById<RadioGroup>(R.id.speedGroup).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x100).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x50).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x10).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x5).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x2).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x15).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x12).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x1).isEnabled = false
                            requireView().findViewById<Button>(R.id.btn_x08).isEnabled = false
                        } else if (alpha == VISIBLE_ALPHA) {
                            requireView().findViewById<RadioGroup>(R.id.speedGroup).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x100).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x50).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x10).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x5).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x2).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x15).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x12).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x1).isEnabled = true
                            requireView().findViewById<Button>(R.id.btn_x08).isEnabled = true
                        }
                    }
                })
        }
    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")
        mListener?.onBackFromTripDetails()
    }

    private fun showChangeNameDialog(currentName: String) {
        val builder = AlertDialog.Builder(requireContext())
        val alertDialog: AlertDialog = builder.create()

        // Inflated without a parent; if the activity is gone, dialogView and every button lookup
        // are null, and the dialog shows with no content.
        val dialogView: View? = this.activity?.layoutInflater?.inflate(R.layout.trip_info_change_name_layout, null)
        val ok: Button? = dialogView?.findViewById(R.id.buttonOk)
        val cancel: Button? = dialogView?.findViewById(R.id.buttonCancel)
        val name: EditText? = dialogView?.findViewById(R.id.editTextName)

        cancel?.setOnClickListener {
            Log.e(TAG, "showChangeNameDialog : Canceled")
            alertDialog.dismiss()
        }

        ok?.setOnClickListener {
            val newName = name?.text?.toString()
            Log.i(TAG, "showChangeNameDialog : Change from $currentName to $newName")
            // The name is sent whenever the field exists, including an empty string; the displayed
            // name changes only when the presenter calls onSetRidingLogName.
            if (newName != null) {
                mPresenter.updateRidingLogNameFor(newName)
            }
            alertDialog.dismiss()
        }

        name?.setText(currentName)
        // Puts the cursor after the last character, e.g. at 12 for a 12-character name, so the
        // user can type straight on.
        name?.setSelection(currentName.length)

        alertDialog.setView(dialogView)
        alertDialog.show()
    }

    private fun showSpeedButton() {
        Log.i(TAG, "showSpeedButton")
        if (requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            // Moves the button back to its resting place at full opacity; the view animation
            // started below adds a fade-in on top of the property animation.
            animateButtonSpeed(VISIBLE_ALPHA, TRASLATION_TO_0, SHOW_HIDE_ANIM_DURATION)
            val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in)
            requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.startAnimation(animation)
        }
    }

    private fun hideSpeedButton() {
        Log.i(TAG, "initButtonPlayAndPause")
        if (requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            // Fades the button out while sliding it down by half its height, e.g. 48 px for a 96
            // px tall button; before layout the height is 0 and it only fades.
            val buttonHeightHalf = requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.height?.div(2f)
            buttonHeightHalf?.let { animateButtonSpeed(INVISIBLE_ALPHA, it, SHOW_HIDE_ANIM_DURATION) }
        }
    }

    private fun resetSpeedButtonPosition() {
        if (requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            // Undoes the downward shift left by hideSpeedButton, so the button starts in place
            // when the chart page returns.
            requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.translationY = 0f
        }
    }

    private fun showSpeedGroup() {
        Log.i(TAG, "showSpeedGroup")
        if (requireView().findViewById<RadioGroup>(R.id.speedGroup) != null) {
            animateSpeedGroup(VISIBLE_ALPHA, TRASLATION_TO_0, SHOW_HIDE_ANIM_DURATION)
            val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in)
            requireView().findViewById<RadioGroup>(R.id.speedGroup)?.startAnimation(animation)
        }
    }

    private fun hideSpeedGroup() {
        Log.i(TAG, "initButtonPlayAndPause")
        if (requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            // The picker slides down by half the speed button's height, the same offset the button
            // uses when hidden.
            val buttonHeightHalf = requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.height?.div(2f)
            buttonHeightHalf?.let { animateSpeedGroup(INVISIBLE_ALPHA, it, SHOW_HIDE_ANIM_DURATION) }
        }
    }

    private fun hidePlayAdnSpeedButtons(animated: Boolean) {
        // The vehicle marker is hidden even when the buttons are missing from the layout.
        mMapFragment.hideVehicleMarker()
        if (requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause) != null && requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            if (animated) {
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)?.animate()?.alpha(INVISIBLE_ALPHA)
                    ?.setDuration(ANIMATION_DURATION)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Looks up through view?. so nothing runs if the fragment's view is
                            // gone when the fade ends; disabling at the end keeps the button
                            // tappable until it is fully faded.
                            view?.findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)?.isEnabled = false
                        }
                    })
                requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.animate()?.alpha(INVISIBLE_ALPHA)
                    ?.setDuration(ANIMATION_DURATION)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view?.findViewById<Button>(R.id.buttonPlaySpeed)?.isEnabled = false
                        }
                    })
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause).alpha = INVISIBLE_ALPHA
                requireView().findViewById<Button>(R.id.buttonPlaySpeed).alpha = INVISIBLE_ALPHA
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause).isEnabled = false
                requireView().findViewById<Button>(R.id.buttonPlaySpeed).isEnabled = false
            }
        }
    }

    private fun showPlayAndSpeedButtons(animated: Boolean) {
        // Mirror of hidePlayAdnSpeedButtons: the marker is shown first, and the buttons become
        // enabled only once fully visible, or at once when not animated.
        mMapFragment.showVehicleMarker()
        if (requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause) != null && requireView().findViewById<Button>(R.id.buttonPlaySpeed) != null) {
            if (animated) {
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)?.animate()?.alpha(VISIBLE_ALPHA)
                    ?.setDuration(ANIMATION_DURATION)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view?.findViewById<FloatingActionButton>(R.id.buttonPlayAndPause)?.isEnabled = true
                        }
                    })
                requireView().findViewById<Button>(R.id.buttonPlaySpeed)?.animate()?.alpha(VISIBLE_ALPHA)
                    ?.setDuration(ANIMATION_DURATION)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view?.findViewById<Button>(R.id.buttonPlaySpeed)?.isEnabled = true
                        }
                    })
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause).alpha = VISIBLE_ALPHA
                requireView().findViewById<Button>(R.id.buttonPlaySpeed).alpha = VISIBLE_ALPHA
                requireView().findViewById<FloatingActionButton>(R.id.buttonPlayAndPause).isEnabled = true
                requireView().findViewById<Button>(R.id.buttonPlaySpeed).isEnabled = true
            }
        }
    }
}
