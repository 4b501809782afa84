/*
 * Hosts the trip section as a single child fragment in R.id.fragment_container, swapped between
 * the trip list, trip recording and trip details. Child screens report user actions through their
 * listener interfaces, and most are forwarded to TripPresenter. The presenter answers through
 * onShowTripList, onShowTripRecording or onShowTripDetails, and those callbacks run the fragment
 * transactions. The host registered with setListener is told to block navigation when recording or
 * details appear, and to unlock it when the list returns after the first launch. setListener has
 * to be called before a screen change for the host to hear about it.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripPresenterListener
import com.tordevo.kawasaki.rideology.presentation.view.RecordingFragment

class TripFragment : Fragment(), TripPresenterListener, TripListFragmentListener,
    TripRecordingFragmentListener, TripDetailsFragmentListener {
    private val TAG : String = "TripFragment"

    companion object{
        private const val TAG_TRIP_LIST = "TAG_TRIP_LIST"
        private const val TAG_TRIP_RECORDING = "TAG_TRIP_RECORDING"
        private const val TAG_TRIP_DETAILS = "TAG_TRIP_DETAILS"
    }

    /**
     * Created anew in onCreateView and wired back to this fragment; onResume relies on that having
     * happened first.
     */
    private lateinit var mPresenter: TripPresenter

    /**
     * Kept for the fragment's lifetime and reused on every return to the list, so discardChanges
     * and reload act on the instance that is shown.
     */
    private var mFragmentTripList: TripListFragment = TripListFragment()
    /**
     * Also reused across swaps, unlike the details screen, which is rebuilt each time.
     */
    private var mFragmentTripRecording: RecordingFragment = RecordingFragment()

    /**
     * Null until setListener is called; the safe calls then silently skip the block and unlock
     * notices.
     */
    private var mListener : TripFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        mPresenter = TripPresenter()
        // The presenter and both reusable children are wired back to this fragment on each view
        // creation, so their events reach the handlers below.
        mPresenter.setListener(this)
        mFragmentTripList.setListener(this)
        mFragmentTripRecording.listener = this
        return inflater.inflate(R.layout.trip_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        initUserInterface()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
        // Hands control to the presenter; screen changes come back through the onShow callbacks
        // below.
        mPresenter.onResume()
    }

    /*
        PRESENTER METHODS
     */
    override fun onShowTripList(firstLaunch: Boolean) {
        Log.i(TAG, "onShowTripList")
        // With firstLaunch true the list appears without the slide animation and without unlocking
        // the host's navigation.
        setTripListFragment(firstLaunch)
    }

    override fun onShowTripRecording() {
        Log.i(TAG, "onShowTripRecording")
        setTripRecordingFragment()
    }

    override fun onShowTripDetails(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onShowTripDetails: model= ${model.modelID}, headerID= ${headerID}")
        setTripDetailsFragment(model, headerID)
    }

    /*
        TRIP RECORDING FRAGMENT METHODS
     */
    override fun onBackFromTripRecording() {
        Log.i(TAG, "onBackFromTripRecording")
        mPresenter.setTripListSelected()
    }

    override fun onBackFromTripRecordingAndDiscardChanges(model: VehicleModel, headID: Int) {
        Log.i(TAG, "onBackFromTripRecordingAndDiscardChanges model= ${model.modelID} , headID= ${headID}")
        // Discards on the reused list instance first, then asks the presenter to show the list,
        // which also reloads that same instance.
        mFragmentTripList.discardChanges(model, headID)
        mPresenter.setTripListSelected()
    }

    /*
        TRIP LIST FRAGMENT METHODS
     */
    override fun onTripSelected(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onTripSelected: model= ${model.modelID}, headerID= ${headerID}")
        mPresenter.setTripDetailsSelected(model, headerID)
    }

    override fun onNewTripRequested() {
        Log.i(TAG, "onNewTripRequested")
        mPresenter.setTripRecordingSelected()
    }

    override fun onShowNewStatsFor(model: VehicleModel, headID: Int) {
        Log.i(TAG, "onShowNewStatsFor: model= ${model.modelID}, headID= ${headID}")
        // Unlike the other child events, this skips the presenter and opens details directly in
        // place of the recording screen.
        setTripDetailsFragment(model, headID)
    }

    /*
        TRIP DETAILS FRAGMENT METHODS
     */
    override fun onBackFromTripDetails() {
        Log.i(TAG, "onBackFromTripDetails")
        mPresenter.setTripListSelected()
    }

    /*
        CALLBACKS
     */
    fun setListener(listener: TripFragmentListener){
        mListener = listener
    }

    /*
        AUXILIARY METHODS
     */
    private fun initUserInterface(){
        Log.i(TAG, "initUserInterface")
    }

    private fun setTripListFragment(firstLaunch: Boolean){
        Log.i(TAG, "setTripListFragment: firstLaunch= ${firstLaunch}")
        // Reload runs on every show of the list, including the first launch.
        mFragmentTripList.reload()
        childFragmentManager.beginTransaction().also {
            // Only a return from another screen animates and unlocks navigation, pairing with the
            // block done when recording or details were shown.
            if(!firstLaunch){
                it.setCustomAnimations(R.animator.slide_out_left_enter, R.animator.slide_out_left_exit)
                mListener?.onUnlockNavigationFromTrip()
            }

            // replace removes whichever child currently fills the container.
            it.replace(R.id.fragment_container, mFragmentTripList, TAG_TRIP_LIST)
            // No back-stack entry is added, so system back does not step between these child
            // screens.
            it.commit()
        }
    }

    private fun setTripRecordingFragment(){
        Log.i(TAG, "setTripRecordingFragment")
        childFragmentManager.beginTransaction().also {
            it.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
            it.replace(R.id.fragment_container, mFragmentTripRecording, TAG_TRIP_RECORDING)
            it.commit()
            // Navigation stays blocked until the list is shown again with firstLaunch false.
            mListener?.onBlockNavigationFromTrip()
        }
    }

    private fun setTripDetailsFragment(model: VehicleModel, headerID: Int){
        Log.i(TAG, "setTripDetailsFragment: model= ${model.modelID}, headerID= ${headerID}")
        // A fresh details fragment per call gets its listener, model and header before it is
        // attached.
        val fragment: TripDetailsFragment = TripDetailsFragment()
        fragment.setListener(this)
        fragment.model = model
        fragment.headerID = headerID

        childFragmentManager.beginTransaction().also {
            it.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
            it.replace(R.id.fragment_container, fragment, TAG_TRIP_DETAILS)
            it.commit()
            // Same block as for recording, so leaving details through onBackFromTripDetails is
            // what unlocks it.
            mListener?.onBlockNavigationFromTrip()
        }
    }

}
