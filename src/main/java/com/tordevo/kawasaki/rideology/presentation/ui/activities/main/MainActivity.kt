/*
 * Hosts a four-page pager with swiping turned off, driven by a bottom navigation bar and a
 * presenter that decides which page to show. Bottom-bar taps go to the presenter, which calls back
 * the onShow methods to move the pager. Each page change then sets the bar's selected item, so the
 * bar and the pager stay in step. The activity also binds to a notification service and starts it
 * once connected, asks for Bluetooth to be enabled and for location permission, and passes
 * permission results to listeners held in companion-object fields. onCreate must create the
 * presenter before any other lifecycle method runs, because they all dereference it with !!.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.main.MainPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.main.MainPresenterListener
import com.tordevo.kawasaki.rideology.presentation.presenters.notification_service.MainNotificationService
import com.tordevo.kawasaki.rideology.presentation.services.RecordingService
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.main.MainAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.SettingsFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.SettingsContainerFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.main.CustomViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity(),
        MainPresenterListener,
        SettingsFragmentListener,
        SettingsContainerFragmentListener,
        TripFragmentListener {


    /**
     * The permission handler calls these only after a camera or gallery request comes back
     * granted.
     */
    interface TripListListener {
        fun onGallerySelectorLaunch()
        fun onCameraLaunch()
    }

    /**
     * Called only when the location request made by requestLocation comes back granted.
     */
    interface RiderInfoFragmentListener {
        fun onLocationPermissionsGranted()
    }

    /**
     * Called each time the pager lands on the trip log page.
     */
    interface GeneralSettingsListener {
        fun updateSettings()
    }
    /* [CONSTANTS] */
    companion object {
        /**
         * The three permission request codes differ, so one when block in
         * onRequestPermissionsResult can tell them apart; REQUEST_ENABLE_BT is matched in
         * onActivityResult.
         */
        private const val REQUEST_ENABLE_BT: Int = 100
        private const val PERMISSION_STORAGE = 1
        private const val PERMISSION_CAMERA = 0
        private const val PERMISSION_REQUEST_CAMERA = 1000
        private const val PERMISSION_REQUEST_GALLERY = 1001
        private const val PERMISSION_LOCATION = 0
        private const val PERMISSION_REQUEST_LOCATION = 1500
        private val TAG = "MainActivity"

        /**
         * These are held statically, so they outlive any one activity instance. Each stays null
         * until some screen assigns it, and every call through them is null-safe, so an unset
         * listener just drops the event.
         */
        var tripListListener: TripListListener? = null
        var riderInfoListener: RiderInfoFragmentListener? = null
        var gsListener: GeneralSettingsListener? = null
    }

    /* [PRESENTER] */
    private var mPresenter: MainPresenter? = null

    /* [ADAPTERS] */
    private val mAdapter = MainAdapter(supportFragmentManager)

    /* [SERVICE CONNECTION] */
    private var bound = false
    /**
     * Set only in onServiceConnected; reading it before the connection arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var service: MainNotificationService
    /**
     * The service is started in the foreground only from here, after a bind has delivered its
     * binder, so starting always follows a successful connection.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast assumes the service returns this binder type; any other binder throws
            // ClassCastException.
            val notificationService = service as MainNotificationService.MainNotificationServiceBinder
            this@MainActivity.service = notificationService.getService()
            bound = true
            startMainNotificationService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the flag is cleared; the service field keeps its last reference.
            bound = false
        }
    }

    /* [LIFECYCLE] */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate MainActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The views and adapter are built first, then initPresenter attaches this activity as the
        // presenter's listener before presenter.onCreate runs, so callbacks made from it reach a
        // ready pager.
        initUserInterface()
        initPresenter()
        mPresenter!!.onCreate(savedInstanceState)
        bindMainNotificationService()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        mPresenter!!.onStart()
        // Location permission is requested on every start, not only the first; the answer arrives
        // in onRequestPermissionsResult under PERMISSION_REQUEST_LOCATION.
        requestLocation()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
        mPresenter!!.onResume()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult requestCode: $requestCode, resultCode: $resultCode")
        // Only an accepted prompt from requestEnableBLE leads to BLE setup; a refusal or any other
        // request code is ignored.
        if ((requestCode == REQUEST_ENABLE_BT) && (resultCode == RESULT_OK)) {
                this.mPresenter!!.setupBLE()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode) {
            PERMISSION_REQUEST_CAMERA -> {
                // The first two results must both be granted; for example, [GRANTED, DENIED]
                // launches nothing.
                if ((!grantResults.isEmpty())
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i(TAG, "Permission granted")
                    tripListListener?.onCameraLaunch()
                }
            }

            PERMISSION_REQUEST_GALLERY -> {
                if ((!grantResults.isEmpty())
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i(TAG, "Permission granted")
                    tripListListener?.onGallerySelectorLaunch()
                }
            }

            PERMISSION_REQUEST_LOCATION -> {
                // Only the first result is checked, matching the single permission that
                // requestLocation asks for.
                if ((!grantResults.isEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i(TAG, "Permission granted")
                    riderInfoListener?.onLocationPermissionsGranted()
                }
            }
        }
    }


    override fun onDestroy() {
        Log.i(TAG, "onDestroy Main Activity")
        // The binding is released first, then both services are stopped explicitly, since a
        // started service keeps running after unbinding.
        this.unbindMainNotificationService()
        this.stopService(Intent(this, MainNotificationService::class.java))
        this.stopService(Intent(this, RecordingService::class.java))
        mPresenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * The body is empty and super is not called, so back presses are consumed and never finish
     * this activity.
     */
    override fun onBackPressed() {

    }

    override fun onShowVehicleInfo() {
        Log.i(TAG, "onShowVehicleInfo")
        // Before the pager has built its pages (first start) the page refreshes itself when shown.
        if (mAdapter.fragmentRiderInfo.isAdded) mAdapter.fragmentRiderInfo.updateInfo();
        // Pager indices 0 to 3 are vehicle info, trip log, tuning and settings, matching the cases
        // in onPageSelected.
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0);
    }

    override fun onShowTripLog() {
        Log.i(TAG, "onShowTripLog")
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1);
    }

    override fun onShowTuning() {
        Log.i(TAG, "onShowTunning")
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(2);
    }

    override fun onShowSettings() {
        Log.i(TAG, "onShowSettings")
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(3);
    }

    override fun requestEnableBLE() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The user's answer comes back through onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    override fun onBlockNavigation() {
        Log.i(TAG, "onBlockNavigation")
    }

    override fun onUnblockNavigation() {
        Log.i(TAG, "onUnblockNavigation")
    }

    override fun onSelectTripLog() {
        Log.i(TAG, "onSelectTripLog: " + R.id.nav_trip_log)
        // A missing bar is skipped. Setting the selected item fires the bar's listener, which asks
        // the presenter to show the matching page.
        var bottomBar: BottomNavigationView? = findViewById(R.id.bottomBar)
        if (bottomBar != null) {
            bottomBar.setSelectedItemId(R.id.nav_trip_log);
        }
    }

    override fun onSelectVehicleInformation() {
        Log.i(TAG, "onSelectVehicleInformation: " + R.id.nav_vehicle_info)
        var bottomBar: BottomNavigationView? = findViewById(R.id.bottomBar)
        if (bottomBar != null) {
            bottomBar.setSelectedItemId(R.id.nav_vehicle_info);
        }
    }

    override fun onBlockNavigationFromSettings() {
        Log.i(TAG, "onBlockNavigationFromSettings")
    }

    override fun onUnblockNavigationFromSettings() {
        Log.i(TAG, "onUnblockNavigationFromSettings")
    }

    override fun onBlockNavigationFromSettingsContainer() {
        Log.i(TAG, "onBlockNavigationFromSettingsContainer")
    }

    override fun onUnblockNavigationFromSettingsContainer() {
        Log.i(TAG, "onUnblockNavigationFromSettingsContainer")
    }

    override fun onBlockNavigationFromTrip() {
        Log.i(TAG, "onBlockNavigationFromTrip")
    }

    override fun onUnlockNavigationFromTrip() {
        Log.i(TAG, "onUnlockNavigationFromTrip")
    }

    /* [USER INTERFACE HANDLERS] */
    private fun initPresenter() {
        Log.i(TAG, "initPresenter")
        mPresenter = MainPresenter()
        mPresenter!!.setListener(this)
    }

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initBottomBar()
        initViewPager()
    }

    private fun initViewPager() {
        Log.i(TAG, "initViewPager")
        // The listeners are handed to the adapter before it is attached to the pager.
        mAdapter.setTuningListener(this)
        mAdapter.setSettingsContainerListener(this)
        mAdapter.setTripLogListener(this)
        findViewById<CustomViewPager>(R.id.viewPager).setAdapter(mAdapter);
        // A limit of 5 is above the four indices used here, so once a page is created it is never
        // destroyed when the user switches away, and its state survives.
        findViewById<CustomViewPager>(R.id.viewPager).setOffscreenPageLimit(5);
        findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Log.i(TAG, "onPageSelected: $position")
                when (position) {
                    0 -> { // Vehicle Information
                        var bottomBar: BottomNavigationView = findViewById(R.id.bottomBar)
                        bottomBar.setSelectedItemId(R.id.nav_vehicle_info)
                    }

                    1 -> { // TripLog
                        var bottomBar: BottomNavigationView = findViewById(R.id.bottomBar)
                        bottomBar.setSelectedItemId(R.id.nav_trip_log)
                        // Refreshes general settings whenever the trip log page is shown.
                        gsListener?.updateSettings();
                    }

                    2 -> {
                        var bottomBar: BottomNavigationView = findViewById(R.id.bottomBar)
                        bottomBar.setSelectedItemId(R.id.nav_tunning)
                    }

                    3 -> {
                        var bottomBar: BottomNavigationView = findViewById(R.id.bottomBar)
                        bottomBar.setSelectedItemId(R.id.nav_settings)
                    }
                }
            }
        })
        // With swiping off, the page changes only through setCurrentItem calls from the onShow
        // methods.
        findViewById<CustomViewPager>(R.id.viewPager).disablePaging();
    }

    private fun initBottomBar() {
        Log.i(TAG, "initBottomBar")
        findViewById<BottomNavigationView>(R.id.bottomBar).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Returning false while disabled tells the bar not to mark the tapped item
                // selected, and the presenter is not informed.
                if (mNavigationEnabled) {
                    Log.i(TAG, "onNavigationItemSelected : ${item.title}")
                    when (item.itemId) {
                        R.id.nav_settings -> mPresenter!!.setSettingsSelected()
                        R.id.nav_trip_log -> mPresenter!!.setTripLog()
                        R.id.nav_tunning -> mPresenter!!.setTunningSelected()
                        R.id.nav_vehicle_info -> mPresenter!!.setVehicleInfo()
                    }
                }
                return mNavigationEnabled
            }
        })
    }

    /**
     * Initialised when the activity is constructed, before onCreate runs, so the bar listener sees
     * true until disableBottomBar is called.
     */
    private var mNavigationEnabled = true
    private fun enableBottomBar() {
        Log.i(TAG, "enableBottomBar")
        mNavigationEnabled = true;
    }

    private fun disableBottomBar() {
        Log.i(TAG, "disableBottomBar")
        mNavigationEnabled = false;
    }

    /* [AUXILIAR] API request for location update */
    private fun requestLocation() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_LOCATION);
    }

    private fun bindMainNotificationService() {
        val intent = Intent(application, MainNotificationService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. Binding through the
        // application context ties the binding to the application rather than to this activity.
        application?.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindMainNotificationService() {
        val intent = Intent(application, MainNotificationService::class.java)
        application?.unbindService(connection)
    }

    private fun startMainNotificationService() {
        Log.i(TAG, "startMainNotificationService")
        val intent = Intent(application, MainNotificationService::class.java)
        // Below Android O the service is not started and exists only through the binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application?.startForegroundService(intent)
        }
    }
}
