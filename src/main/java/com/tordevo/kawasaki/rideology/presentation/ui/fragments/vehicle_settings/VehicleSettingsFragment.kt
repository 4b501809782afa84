/*
 * Runs the vehicle settings screen: a horizontal, drag-reorderable list of settings files above a
 * table of the selected file's settings, with send and download buttons and status dialogs. The
 * presenter pushes data in through the listener callbacks, which feed the two adapters. Adapter
 * callbacks open picker dialogs and pass each chosen value to the presenter as a string. The
 * presenter is created in onViewCreated, but the lists, buttons and reusable dialog fields are
 * built only on the first global layout pass, so callbacks that touch them need that pass done. A
 * countdown timer and the isCancelled flag govern the waiting dialog.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettingsDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_settings.VehicleSettingsPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_settings.VehicleSettingsPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings.VehicleSettingsAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings.VehicleSettingsAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings.VehicleSettingsFilesAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings.VehicleSettingsFilesAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings.VehicleSettingsFilesDragManagerAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings.VehicleSettingsFileListDecorator

import kotlin.jvm.internal.Ref.IntRef

/**
 * Implements the presenter's listener for incoming data and both adapters' listeners for user
 * actions, so one instance sits in the middle of both directions of flow. The shadowing warning is
 * suppressed because several picker lambdas name their first parameter picker, the same name as
 * the local NumberPicker they are attached to.
 */
@Suppress("NAME_SHADOWING")
class VehicleSettingsFragment : Fragment(),
    VehicleSettingsPresenterListener,
    VehicleSettingsFilesAdapterListener, VehicleSettingsAdapterListener {
    companion object{
        private const val TAG = "VehicleSettingsFragment"
        /**
         * Alpha pair used across the screen: full opacity marks an enabled control and 0.3 a
         * dimmed one; the dimmed value does not by itself disable the view.
         */
        private const val ACTIVE_ALPHA = 1f
        private const val UNACTIVE_ALPHA = 0.3f
        /**
         * Target translationY of the file action bar when it is shown; hiding moves the bar to
         * this value minus its measured height.
         */
        private const val ZERO_FLOAT = 0f
        //Types
        private const val SETTING_FILES_LIST_TYPE = 0
        /**
         * The two type values go to the two decorators declared below, one for the file list and
         * one for the settings table.
         */
        private const val SETTINGS_LIST_TYPE = 1
    }

    /**
     * Shared by both recycler views: any scroll-state change in either list, including the return
     * to idle, slides the file action bar back up, so the bar is put away as soon as the user
     * scrolls; selectedFileID is kept.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener(){
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            hideActionButton(true)
        }
    }

    /**
     * Both adapters are built with the fragment as their listener when the fragment is constructed
     * and are attached to their recycler views in initFileList and initSettingsList.
     */
    private var mFileAdapter = VehicleSettingsFilesAdapter(this)
    private var mSettingsAdapter = VehicleSettingsAdapter(this)
    /**
     * Null until onViewCreated; most call sites check it first, while the handlers reached from
     * dialogs and adapter callbacks dereference it with !! and so expect the view to have been
     * created.
     */
    var mPresenter : VehicleSettingsPresenter? = null
    /**
     * Read once at construction and later replaced by the model delivered in
     * onShowVehicleSettingsFileOptions and onUpdateVehicleSettings; onViewCreated and every picker
     * dialog dereference it with !!, so a paired model must exist by then.
     */
    private var mModel: VehicleModel? = VehicleModelDataSource.getLastVehicleModelPaired()
    /**
     * Set only by onShowVehicleSettingsFileOptions, together with mSelectedName; the rename, copy
     * and delete branches of clickListener read them, and ID 0 marks the file that clickListener
     * will not rename or delete.
     */
    private var selectedFileID : Int? = null
    private var mSelectedName : String = ""
    /**
     * True once a terminal response or the end of the two-minute countdown has closed a wait; each
     * timer tick re-shows the waiting dialog only while this is false.
     */
    private var isCancelled : Boolean = false
    private var mIsBlockDialogHiddable : Boolean = false
    /**
     * Holds at most one running timer: onShowWaitingResponse cancels the previous one before
     * starting another, and onDestroyView cancels it so its onFinish cannot reach a destroyed
     * view.
     */
    private var mWaitingTimer : CountDownTimer? = null

    private var mSelectedPosition : Int? = null

    // Dialogs
    private lateinit var mStopYourBikeDialog : AlertDialog
    /**
     * Assigned only in the init*Dialog methods run by initUserInterface and reused for every later
     * show; their OK buttons call hide rather than dismiss. Showing one before the first layout
     * pass fails with an uninitialized-property error.
     */
    private lateinit var mSendSettingsRejectedDialog : AlertDialog
    private lateinit var mWaitingResponseDialog : AlertDialog
    private lateinit var mAccessDeniedDialog : AlertDialog
    private lateinit var mSettingsCompleteDialog : AlertDialog
    private lateinit var mTimerOutDialog: AlertDialog

    /**
     * Created once per fragment instance and added in initFileList and initSettingsList; both get
     * the same first argument, 16, and differ only in the type constant.
     */
    private val mFileListDecorator = VehicleSettingsFileListDecorator(16, SETTING_FILES_LIST_TYPE)
    private val mTableListDecorator = VehicleSettingsFileListDecorator(16, SETTINGS_LIST_TYPE)

    /**
     * Inflates the layout but defers initUserInterface to the first global layout callback,
     * because hiding the file action bar needs its measured height, which is still 0 before
     * layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG,"onCreateView")
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.vehicle_settings_fragment, container,false)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout")
                // The listener unregisters itself before running, so initUserInterface runs once
                // per created view; otherwise every layout pass would add the scroll listeners,
                // decorations and touch helper again.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                initUserInterface()
            }
        })
        return rootView
    }

    /**
     * Creates a fresh presenter each time the view is created, registers the fragment as its
     * listener, passes it the saved state, seeds the selection and then requests the model. All of
     * this happens before initUserInterface, which waits for layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i(TAG,"onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        mPresenter  = VehicleSettingsPresenter()
        mPresenter!!.setListener(this)
        mPresenter!!.onCreate(savedInstanceState)

        //Select the first file when the user has not selected any file yet
        val lastsSelectedID = VehicleSettingsDataSource.getLastVehicleSettingsFileSelectedID(mModel!!)
        // A null ID, or any stored value other than -1, is left untouched; only -1 seeds the
        // selected file ID 0 and the selected position 0.
        if(lastsSelectedID != null){
            if(lastsSelectedID == -1){
                Log.i(TAG,"Assign value to KEY_LAST_SELECTED_SETTINGS_ID if user has not select any file yet")
                if( mPresenter != null) {
                    mPresenter!!.setSelectedFileID(0,mModel!!)
                }
                if(mPresenter != null) {
                    mPresenter!!.setSelectedVehicleSettingsFilePosition(0,mModel!!)
                }
            }
        }

        updateVehicleInfo()
    }

    override fun onStart() {
        Log.i(TAG,"onStart")
        super.onStart()
    }

    override fun onResume() {
        Log.i(TAG,"onResume")
        super.onResume()
        if(mPresenter != null){
            mPresenter!!.onResume()
        }
    }

    /**
     * The timer is cancelled first so that its onFinish, which dismisses the waiting dialog and
     * calls the presenter, cannot fire after the presenter has been torn down and the view is
     * gone.
     */
    override fun onDestroyView() {
        Log.i(TAG,"onDestroyView")
        mWaitingTimer?.cancel()
        mPresenter?.onDestroy()
        super.onDestroyView()
    }

    /**
     * File ID 0 shows the bar with delete and rename dimmed, and any other ID shows both at full
     * opacity. Dimming changes only alpha: clickListener separately skips rename and delete for ID
     * 0, and copy stays allowed. The ID, model and name are stored here for those clicks.
     */
    override fun onShowVehicleSettingsFileOptions(fileId: Int, name: String, model: VehicleModel) {
        Log.i(TAG,"onShowVehicleSettingsFileOptions id= $fileId name= $name model= $model")
        if(fileId == 0){
            showActionButton(
                animate = true,
                deleteActive = false,
                renameActive = false
            )
        }else{
            showActionButton(
                animate = true,
                deleteActive = true,
                renameActive = true
            )
        }
        selectedFileID = fileId
        mModel = model
        mSelectedName = name
    }

    /**
     * Makes the tapped file current in the presenter in three steps (settings, then position, then
     * ID) and refreshes the table directly from vs instead of waiting for a presenter callback.
     * vs.settingPosition and vs.id are dereferenced with !!, so a file without them throws here.
     */
    override fun onClickVehicleSettingsFile(vs: VehicleSettingsInterface, model: VehicleModel) {
        Log.i(TAG,"onClickVehicleSettingsFile")
        if( mPresenter != null) {
            mPresenter!!.setCurrentSettings(vs)
        }
        if(mPresenter != null) {
            mPresenter!!.setSelectedVehicleSettingsFilePosition(vs.settingPosition!!,model)
        }
        if( mPresenter != null) {
            mPresenter!!.setSelectedFileID(vs.id!!,model)
        }
        hideActionButton(true)
        updateSettingsAdapterInfo(vs, model)
    }

    /**
     * Forwards a drag reorder with the from, to and selected positions unchanged; mPresenter!!
     * means the presenter must exist before any drag.
     */
    override fun onVehicleSettingsPositionsChanged(
        fromPosition: Int,
        toPosition: Int,
        selectedPosition: Int
    ) {
        mPresenter!!.updatePositions(fromPosition, toPosition, selectedPosition)
    }

    /**
     * Any swap hides the file action bar, as a tap or a scroll does.
     */
    override fun onSwapVehicleSettingsFiles() {
        hideActionButton(true)
    }

    /**
     * Replaces the whole file list, then makes current the file whose settingPosition equals
     * selectedPosition, loading it into the table and the presenter. Files with a null position
     * are skipped. If none match, the table keeps its old content; if several match, each is
     * applied in turn and the last wins. Example: positions 0, 1, 2 with selectedPosition 1 load
     * the second file.
     */
    override fun onUpdateVehicleSettings(
        settings: ArrayList<VehicleSettingsInterface>,
        model: VehicleModel,
        selectedPosition: Int
    ) {
        Log.i(TAG,"onUpdateVehicleSettings: selectedPosition= $selectedPosition")
        // mModel is updated first, so picker dialogs opened afterwards list the options supported
        // by this model.
        mModel = model
        updateFilesAdapterInfo(settings, model, selectedPosition)
        for(vsi in settings){
            if (vsi.settingPosition != null) {
                if(vsi.settingPosition == selectedPosition){
                    updateSettingsAdapterInfo(vsi, model)
                    if(mPresenter != null){
                        mPresenter!!.setCurrentSettings(vsi)
                    }
                }
            }
        }
    }

    /**
     * Only the file list entry for fileId is updated; the table and the presenter's current
     * settings are left as they are.
     */
    override fun onUpdateVehicleSetting(settingsFile: VehicleSettingsInterface, fileId: Int) {
        Log.i(TAG,"onUpdateVehicleSettings settingsFileId= ${settingsFile.id}")
        updateFilesAdapterInfoForID(settingsFile,fileId)
    }

    /**
     * Refreshes one field of the table; field is passed through unchanged to the adapter.
     */
    override fun onUpdateVehicleSettingValue(newSettings: VehicleSettingsInterface, field: Int) {
        mSettingsAdapter.updateSettingValue(newSettings, field)
    }

    /**
     * Removes the deleted file from the list, resets the selected file ID to 0 and scrolls the
     * file list back to its start; the ?. lookups skip the scroll if the list is not in the view.
     */
    override fun onDeleteVehicleSettingsFile(deletedId: Int) {
        Log.i(TAG,"onDeleteVehicleSettingsFile")
        hideActionButton(true)
        mFileAdapter.removeFile(deletedId)
        if(mPresenter != null){
            mPresenter!!.setSelectedFileID(0,mModel!!)
        }
        requireView().findViewById<View>(R.id.fileNavigator)
            ?.findViewById<RecyclerView>(R.id.fileList)
            ?.scrollToPosition(0)
    }

    override fun onShowTimeOutMessage() {
        Log.i(TAG,"onShowTimeOutMessage")
        mTimerOutDialog.show()
    }

    /**
     * Terminal response: isCancelled is set and the timer cancelled, so no later tick re-shows the
     * waiting dialog, which is then replaced by the stop-your-bike message. onShowAccessDenied and
     * onShowSettingsComplete follow the same order.
     */
    override fun onShowStopYourBike() {
        Log.i(TAG,"onShowStopYourBike")
        isCancelled = true
        mWaitingTimer?.cancel()
        mWaitingResponseDialog.dismiss()
        mStopYourBikeDialog.show()
    }

    /**
     * Marks the rejected settings in the table through the adapter, then shows the reusable
     * rejection dialog.
     */
    override fun onShowSendSettingsRejected(clusterSettings: VehicleSettingsInterface) {
        Log.i(TAG,"onShowSendSettingsRejected")
        mSettingsAdapter.updateDownloadError(clusterSettings)
        mSendSettingsRejectedDialog.show()
    }

    /**
     * Starts a wait by clearing isCancelled, replacing any previous timer and counting down 120000
     * ms in 1000 ms ticks. Each tick calls show on the waiting dialog while isCancelled is false,
     * which brings it back if something hid it. After two minutes, onFinish dismisses the dialog,
     * tells the presenter the wait timed out and sets isCancelled.
     */
    override fun onShowWaitingResponse() {
        Log.i(TAG,"onShowWaitingResponse")
        isCancelled = false

        mWaitingTimer?.cancel()
        mWaitingTimer = object : CountDownTimer(120000, 1000){
            override fun onTick(millisUntilFinished: Long) {
                   if(!isCancelled){
                       mWaitingResponseDialog.show()
                   }
            }

            override fun onFinish() {
                Log.i(TAG,"finish 2 minutes timeout")
                mWaitingResponseDialog.dismiss()
                mPresenter?.onWaitingForVehicleSettingsResponseTimeout()
                isCancelled = true
            }
        }.start()


    }

    /**
     * Ends the wait from the presenter's side without showing a message; cancelling the timer
     * already stops further ticks, so isCancelled is left unchanged.
     */
    override fun onWaitingResponseTimeout() {
        mWaitingTimer?.cancel()
        mWaitingResponseDialog.dismiss()
    }

    override fun onShowAccessDenied() {
        Log.i(TAG,"onShowAccessDenied")
        isCancelled = true
        mWaitingTimer?.cancel()
        mWaitingResponseDialog.dismiss()
        mAccessDeniedDialog.show()
    }

    /**
     * Once the success dialog is up, the adapter is told to update its highlighted fields.
     */
    override fun onShowSettingsComplete() {
        Log.i(TAG,"onShowSettingsComplete")
        isCancelled = true
        mWaitingTimer?.cancel()
        mWaitingResponseDialog.dismiss()
        mSettingsCompleteDialog.show()
        mSettingsAdapter.updateHighlightedFields()
    }

    /**
     * The table's rider mode controls are enabled only when riderModeValue equals 2; a null
     * settings argument throws at the !!.
     */
    override fun onSetRiderModeEnable(settings: VehicleSettingsInterface?) {
        Log.i(TAG,"onSetRiderModeEnable")
        mSettingsAdapter.setRiderModeEnable(settings!!.riderModeValue == 2)
    }

    /**
     * Disables file navigation and both transfer buttons together; onEnableVehicleSettingsUI
     * restores them with one flag each.
     */
    override fun onDisableVehicleSettingsUI() {
        Log.i(TAG,"onHideVehicleSettingsUI")
        enableFileNavigationBar(false)
        enableSendButton(false)
        enableDownloadButton(false)
    }

    /**
     * Each flag acts on its own control, so any mix of the three states can be shown.
     */
    override fun onEnableVehicleSettingsUI(
        enableSend: Boolean,
        enableDownload: Boolean,
        enableNavigation: Boolean
    ) {
        Log.i(TAG,"onEnableVehicleSettingsUI")
        enableDownloadButton(enableDownload)
        enableFileNavigationBar(enableNavigation)
        enableSendButton(enableSend)
    }

    /**
     * Changes only the two transfer buttons and leaves the file navigation bar as it is.
     */
    override fun onUpdateTransmisionButtonsState(enableDownload: Boolean, enableSend: Boolean) {
        Log.i(TAG,"onUpdateTransmisionButtonsState: enableDownload= $enableDownload, enableSend= $enableSend")
        enableSendButton(enableSend)
        enableDownloadButton(enableDownload)
    }

    /**
     * Keeps the position locally and passes it on to the file adapter.
     */
    override fun onUpdateLastSelectedPosition(position: Int) {
        Log.i(TAG,"onUpdateLastSelectedPosition: $position")
        mSelectedPosition = position
        mFileAdapter.updateLastSelectedPosition(position)
    }

    /**
     * Shows the blocking overlay that is part of the fragment's own layout, not a dialog window;
     * onHidePageNotAvailable removes it.
     */
    override fun onShowPageNotAvailable() {
        Log.i(TAG,"onShowPageNotAvailable:")
        showPageNotAvailableBlockingDialog()
    }

    override fun onHidePageNotAvailable() {
        Log.i(TAG,"onShowPageNotAvailable:")
        hideBlockingDialog()
    }

    /**
     * Opens a picker of the riding modes the current model supports, starting on the current one.
     * The picker dialog is closed by cancelling it, and only its cancel listener acts. An
     * unchanged choice does nothing; a changed one opens a second yes/no dialog, and only Yes
     * sends the new mode to the presenter with the file's ID. Both dialogs are built fresh on
     * every call.
     */
    override fun onRidingModeChangeFrom(ridingMode: Int, id: Int) {
        Log.i(TAG, "onRidingModeChangeFrom Mode: $ridingMode")

        val dialog = AlertDialog.Builder(requireContext()).create()
        // A null activity leaves rootView null; every later view access uses ?., so the dialog
        // still shows, only without content.
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)

        val confirmationDialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflaterConfirmation = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootViewConfirmation =
            layoutInflaterConfirmation?.inflate(R.layout.vehicle_settings_rider_mode_dialog_layout, null)
        val btnYes : Button? = rootViewConfirmation?.findViewById(R.id.buttonYes)
        val btnNo : Button? = rootViewConfirmation?.findViewById(R.id.buttonNo)
        confirmationDialog.setView(rootViewConfirmation)

        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.ridingMode)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        // The picker works in indices from 0 to option.size - 1, and the change listener maps each
        // index back to its mode code through option.
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedPresetModeFor(mModel!!)
        val displayedValues = Array(option.size){
            ""
        }
        // Stays 0 when the current mode is not in option, so the picker then opens on the first
        // entry; if a code appears twice, the last match wins.
        var selectedIndex = 0

        // Codes 1 and 2 keep the case of their resource text, codes 3 to 7 are upper-cased, and
        // any other code shows "---". Example: option [1, 2, 4] with ridingMode 4 gives the sport,
        // road and upper-cased rider strings, with selectedIndex 2.
        for(idx in option.indices){
            displayedValues[idx] = when(option[idx]){
                1 -> requireContext().resources.getText(R.string.sport).toString()
                2 -> requireContext().resources.getText(R.string.road).toString()
                4 -> requireContext().resources.getText(R.string.rider).toString().toUpperCase()
                5 -> requireContext().resources.getText(R.string.rider2).toString().toUpperCase()
                6 -> requireContext().resources.getText(R.string.rider3).toString().toUpperCase()
                7 -> requireContext().resources.getText(R.string.rider4).toString().toUpperCase()
                3 -> requireContext().resources.getText(R.string.rain).toString().toUpperCase()
                else -> "---"
            }

            if(option[idx] == ridingMode){
                selectedIndex = idx
            }
        }

        // displayedValues is set while the range is still 0 to 0, and then the range is widened to
        // the array's length, so label i belongs to value i. An empty option list cannot be shown:
        // NumberPicker throws while the labels and range are applied.
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        // A mutable box shared by the picker listener and the cancel listener. It starts at the
        // current mode, so closing the picker without moving it sends nothing.
        val ridingModeConfirmed = IntRef()
        ridingModeConfirmed.element = ridingMode

        picker?.setOnValueChangedListener { _, _, newVal ->
            ridingModeConfirmed.element = option[newVal]!!
        }
        // Stops the wheel from wrapping from the last option back to the first.
        picker?.wrapSelectorWheel = false

        // A changed riding mode is only sent after the user confirms it
        dialog.setOnCancelListener {
            Log.i(TAG, "ridingMode Confirmed = ${ridingModeConfirmed.element}")

            // The Yes and No handlers are attached at cancel time, so Yes reads the final choice;
            // the second argument to updateRiderMode is always the string "2".
            if( ridingModeConfirmed.element != ridingMode)
            {
                btnYes?.setOnClickListener {
                    mPresenter!!.updateRiderMode(ridingModeConfirmed.element.toString(), 2.toString(), id)
                    confirmationDialog.dismiss()
                }
                btnNo?.setOnClickListener {
                    confirmationDialog.dismiss()
                }
                confirmationDialog.show()
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Same picker flow as onRidingModeChangeFrom, for power codes, except that a changed choice is
     * sent to the presenter as soon as the picker is cancelled, with no confirmation step. Codes
     * 1, 2 and 3 get the full, med and pm_low labels; anything else shows "---".
     */
    override fun onPowerChangeFrom(power: Int, id: Int) {
        Log.i(TAG, "onPowerChangeFrom Power: $power")

        val dialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.power)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedPowerModeFor(mModel!!)
        val displayedValues = Array(option.size){
            ""
        }
        for(idx in option.indices){
            displayedValues[idx] = when(option[idx]){
                1 -> requireContext().resources.getText(R.string.full).toString()
                2 -> requireContext().resources.getText(R.string.med).toString()
                3 -> requireContext().resources.getText(R.string.pm_low).toString()
                else -> "---"
            }
        }

        // Labels and selection are worked out in two passes here, with the same result as the
        // single pass in the other pickers: the last matching index, or 0 when power is not
        // listed.
        var selectedIndex = 0
        for(idx in option.indices){
            if(option[idx] == power){
                selectedIndex = idx
            }
        }
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        val powerConfirnmed = IntRef()
        powerConfirnmed.element = power

        picker?.setOnValueChangedListener { _, _, newVal ->
            powerConfirnmed.element = option[newVal]!!
        }

        dialog.setOnCancelListener {
            Log.i(TAG, "power Confirmed = ${powerConfirnmed.element}")
            if( powerConfirnmed.element != power)
            {
                mPresenter!!.updatePowerMode(powerConfirnmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Picker for the codes getSupportedKtrcFor lists; a changed code goes straight to
     * updateKTRCUse on cancel. Code 1 shows off, codes 2 to 10 show opt_1 to opt_9 (code c shows
     * opt_(c−1), so code 5 shows opt_4), code 11 shows rain, and anything else shows "---".
     */
    override fun onKTRCChangeFrom(ktrc: Int, id: Int) {
        Log.i(TAG, "onKTRCChangeFrom")


        val dialog = AlertDialog.Builder(
            requireContext()
        ).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)

        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.ktrc)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedKtrcFor(mModel!!)
        val displayedValues = Array(option.size){
            ""
        }
        var selectedIndex = 0
        for(idx in option.indices){
            displayedValues[idx] = when(option[idx]){
                2 -> requireContext().resources.getText(R.string.opt_1).toString()
                3 -> requireContext().resources.getText(R.string.opt_2).toString()
                4 -> requireContext().resources.getText(R.string.opt_3).toString()
                5 -> requireContext().resources.getText(R.string.opt_4).toString()
                6 -> requireContext().resources.getText(R.string.opt_5).toString()
                7 -> requireContext().resources.getText(R.string.opt_6).toString()
                8 -> requireContext().resources.getText(R.string.opt_7).toString()
                9 -> requireContext().resources.getText(R.string.opt_8).toString()
                10 -> requireContext().resources.getText(R.string.opt_9).toString()
                11 -> requireContext().resources.getText(R.string.rain).toString()
                1 -> requireContext().resources.getText(R.string.off).toString()
                else -> "---"
            }

            if(option[idx] == ktrc){
                selectedIndex = idx
            }
        }

        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        val ktrcConfirmed = IntRef()
        ktrcConfirmed.element = ktrc

        picker?.setOnValueChangedListener { _, _, newVal ->
            ktrcConfirmed.element = option[newVal]!!
        }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "ktrc Confirmed = ${ktrcConfirmed.element}")
            if( ktrcConfirmed.element != ktrc)
            {
                mPresenter!!.updateKTRCUse(ktrcConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Picker for the supported KECS codes: 3 shows soft, 2 normal, 1 hard, and others "---". A
     * changed code goes to updateKECSMode when the picker is cancelled.
     */
    override fun onKECSChangeFrom(kecs: Int, id: Int) {
        Log.i(TAG, "onKECSChangeFrom")

        val dialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.kecs)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedKecsModeFor(mModel!!)
        val displayedValues = Array(option.size){
            ""
        }
        var selectedIndex = 0
        for(idx in option.indices){
            displayedValues[idx] = when(option[idx]){
                3 -> requireContext().resources.getText(R.string.soft).toString()
                2 -> requireContext().resources.getText(R.string.normal).toString()
                1 -> requireContext().resources.getText(R.string.hard).toString()
                else -> "---"
            }

            if(option[idx] == kecs){
                selectedIndex = idx
            }
        }
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        val kecsConfirmed = IntRef()
        kecsConfirmed.element = kecs

        picker?.setOnValueChangedListener { _, _, newVal ->
            kecsConfirmed.element = option[newVal]!!
        }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "kecs Confirmed = ${kecsConfirmed.element}")
            if( kecsConfirmed.element != kecs)
            {
                mPresenter!!.updateKECSMode(kecsConfirmed.element.toString(), id)
            }
        }
        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Picker over an eleven-step scale that is shared with onFrCompChangeFrom, onRrTensChangeFrom,
     * onRrCompChangeFrom and onLoadAdjustmentChangeFrom. Code c shows the resource for c − 6, from
     * number_5_neg at 1 through number_0 at 6 to number_5_pos at 11, so code 8 shows number_2_pos.
     * A changed code is sent to updateFrTens on cancel.
     */
    override fun onFrTensChangeFrom(frTens: Int, id: Int) {
        Log.i(TAG, "onFrTensChangeFrom")

        val dialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.fr_ten)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedFrTensFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                1 -> requireContext().resources.getText(R.string.number_5_neg).toString()
                2 -> requireContext().resources.getText(R.string.number_4_neg).toString()
                3 -> requireContext().resources.getText(R.string.number_3_neg).toString()
                4 -> requireContext().resources.getText(R.string.number_2_neg).toString()
                5 -> requireContext().resources.getText(R.string.number_1_neg).toString()
                6 -> requireContext().resources.getText(R.string.number_0).toString()
                7 -> requireContext().resources.getText(R.string.number_1_pos).toString()
                8 -> requireContext().resources.getText(R.string.number_2_pos).toString()
                9 -> requireContext().resources.getText(R.string.number_3_pos).toString()
                10 -> requireContext().resources.getText(R.string.number_4_pos).toString()
                11 -> requireContext().resources.getText(R.string.number_5_pos).toString()
                else -> "---"
            }

            if(option[idx] == frTens){
                selectedIndex = idx
            }
        }
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        val frTensConfirmed = IntRef()
        frTensConfirmed.element = frTens

        picker?.setOnValueChangedListener { _, _, newVal ->
            frTensConfirmed.element = option[newVal]!!
        }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "frTens Confirmed = ${frTensConfirmed.element}")
            if( frTensConfirmed.element != frTens)
            {
                mPresenter!!.updateFrTens(frTensConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Same eleven-step scale and cancel-to-send flow as onFrTensChangeFrom, for the codes
     * getSupportedFrCompFor lists, sending a changed code to updateFrComp.
     */
    override fun onFrCompChangeFrom(frComp: Int, id: Int) {
        Log.i(TAG, "onFrCompChangeFrom")

        val dialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)

        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.fr_com)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedFrCompFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                1 -> requireContext().resources.getText(R.string.number_5_neg).toString()
                2 -> requireContext().resources.getText(R.string.number_4_neg).toString()
                3 -> requireContext().resources.getText(R.string.number_3_neg).toString()
                4 -> requireContext().resources.getText(R.string.number_2_neg).toString()
                5 -> requireContext().resources.getText(R.string.number_1_neg).toString()
                6 -> requireContext().resources.getText(R.string.number_0).toString()
                7 -> requireContext().resources.getText(R.string.number_1_pos).toString()
                8 -> requireContext().resources.getText(R.string.number_2_pos).toString()
                9 -> requireContext().resources.getText(R.string.number_3_pos).toString()
                10 -> requireContext().resources.getText(R.string.number_4_pos).toString()
                11 -> requireContext().resources.getText(R.string.number_5_pos).toString()
                else -> "---"
            }
            if (option[idx] == frComp) {
                selectedIndex = idx
            }
        }
            picker?.displayedValues = displayedValues
            picker?.maxValue = option.size -1
            picker?.value = selectedIndex

            val frCompConfirmed = IntRef()
        frCompConfirmed.element = frComp

            // The lambda's own picker parameter shadows the local picker, which the class-level
            // NAME_SHADOWING suppression covers; only newVal is used.
            picker?.setOnValueChangedListener { picker, oldVal, newVal ->
                frCompConfirmed.element = option[newVal]!!
            }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "FrComp Confirmed = ${frCompConfirmed.element}")
            if (frCompConfirmed.element != frComp) {
                mPresenter!!.updateFrComp(frCompConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Same eleven-step scale and flow as onFrTensChangeFrom, for the codes getSupportedRrTensFor
     * lists, sending a changed code to updateRrTens.
     */
    override fun onRrTensChangeFrom(rrTens: Int, id: Int) {
        Log.i(TAG, "onRrTensChangeFrom")
        val dialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)

        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.rr_ten)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0


        val option = VehicleSettings.getSupportedRrTensFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                1 -> requireContext().resources.getText(R.string.number_5_neg).toString()
                2 -> requireContext().resources.getText(R.string.number_4_neg).toString()
                3 -> requireContext().resources.getText(R.string.number_3_neg).toString()
                4 -> requireContext().resources.getText(R.string.number_2_neg).toString()
                5 -> requireContext().resources.getText(R.string.number_1_neg).toString()
                6 -> requireContext().resources.getText(R.string.number_0).toString()
                7 -> requireContext().resources.getText(R.string.number_1_pos).toString()
                8 -> requireContext().resources.getText(R.string.number_2_pos).toString()
                9 -> requireContext().resources.getText(R.string.number_3_pos).toString()
                10 -> requireContext().resources.getText(R.string.number_4_pos).toString()
                11 -> requireContext().resources.getText(R.string.number_5_pos).toString()
                else -> "---"
            }

            if(option[idx] == rrTens){
                selectedIndex = idx
            }
        }
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex



        val rrTensConfirmed = IntRef()
        rrTensConfirmed.element = rrTens

        picker?.setOnValueChangedListener { _, _, newVal ->
            rrTensConfirmed.element = option[newVal]!!
        }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "RrTens Confirmed = ${rrTensConfirmed.element}")
            if( rrTensConfirmed.element != rrTens)
            {
                mPresenter!!.updateRrTens(rrTensConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Same eleven-step scale and flow as onFrTensChangeFrom, for the codes getSupportedRrCompFor
     * lists, sending a changed code to updateRrComp.
     */
    override fun onRrCompChangeFrom(rrComp: Int, id: Int) {
        Log.i(TAG, "onRrCompChangeFrom")
        val dialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.rr_com)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedRrCompFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                1 -> requireContext().resources.getText(R.string.number_5_neg).toString()
                2 -> requireContext().resources.getText(R.string.number_4_neg).toString()
                3 -> requireContext().resources.getText(R.string.number_3_neg).toString()
                4 -> requireContext().resources.getText(R.string.number_2_neg).toString()
                5 -> requireContext().resources.getText(R.string.number_1_neg).toString()
                6 -> requireContext().resources.getText(R.string.number_0).toString()
                7 -> requireContext().resources.getText(R.string.number_1_pos).toString()
                8 -> requireContext().resources.getText(R.string.number_2_pos).toString()
                9 -> requireContext().resources.getText(R.string.number_3_pos).toString()
                10 -> requireContext().resources.getText(R.string.number_4_pos).toString()
                11 -> requireContext().resources.getText(R.string.number_5_pos).toString()
                else -> "---"
            }

            if(option[idx] == rrComp){
                selectedIndex = idx
            }
        }
        picker?.displayedValues = displayedValues
        picker?.maxValue = option.size -1
        picker?.value = selectedIndex

        val rrCompConfirmed = IntRef()
        rrCompConfirmed.element = rrComp
        picker?.setOnValueChangedListener { picker, oldVal, newVal ->
            rrCompConfirmed.element = option[newVal]!!
        }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "RrComp Confirmed = ${rrCompConfirmed.element}")
            if( rrCompConfirmed.element != rrComp)
            {
                mPresenter!!.updateRrComp(rrCompConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Picker for the codes getSupportedPreloadModeFor lists: 3 shows rider_p_l, 2 rider_l, 1
     * rider, and others "---". The method and its locals say payload, while the presenter call
     * that receives a changed code is updatePreloadMode.
     */
    override fun onPayloadModeChangeFrom(payloadMode: Int, id: Int) {
        Log.i(TAG, "onPayloadModeChangeFrom")

        val dialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.payload_mode)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedPreloadModeFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                3 -> requireContext().resources.getText(R.string.rider_p_l).toString()
                2 -> requireContext().resources.getText(R.string.rider_l).toString()
                1 -> requireContext().resources.getText(R.string.rider).toString()
                else -> "---"
            }

            if(option[idx] == payloadMode){
                selectedIndex = idx
            }
        }
            picker?.displayedValues = displayedValues
            picker?.maxValue = option.size -1
            picker?.value = selectedIndex

            val payloadModeConfirmed = IntRef()
        payloadModeConfirmed.element = payloadMode

            picker?.setOnValueChangedListener { picker, oldVal, newVal ->
                payloadModeConfirmed.element = option[newVal]!!
            }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "payloadMode Confirmed = ${payloadModeConfirmed.element}")
            if (payloadModeConfirmed.element != payloadMode) {
                mPresenter!!.updatePreloadMode(payloadModeConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Same eleven-step scale as onFrTensChangeFrom, for the codes getSupportedLoadAdjFor lists.
     * The box named payloadModeConfirmed holds the chosen load adjustment code, which goes to
     * updateLoadAdjustment when changed.
     */
    override fun onLoadAdjustmentChangeFrom(loadAdjustment: Int, id: Int) {
        Log.i(TAG, "onLoadAdjustmentChangeFrom")

        val dialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        val title = rootView?.findViewById<TextView>(R.id.textTitle)
        title?.text = requireContext().resources.getText(R.string.load_adjustment)
        val picker = rootView?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val option = VehicleSettings.getSupportedLoadAdjFor(mModel!!)
        val displayedValues = Array(option.size) {
            ""
        }
        var selectedIndex = 0
        for (idx in option.indices) {
            displayedValues[idx] = when (option[idx]) {
                1 -> requireContext().resources.getText(R.string.number_5_neg).toString()
                2 -> requireContext().resources.getText(R.string.number_4_neg).toString()
                3 -> requireContext().resources.getText(R.string.number_3_neg).toString()
                4 -> requireContext().resources.getText(R.string.number_2_neg).toString()
                5 -> requireContext().resources.getText(R.string.number_1_neg).toString()
                6 -> requireContext().resources.getText(R.string.number_0).toString()
                7 -> requireContext().resources.getText(R.string.number_1_pos).toString()
                8 -> requireContext().resources.getText(R.string.number_2_pos).toString()
                9 -> requireContext().resources.getText(R.string.number_3_pos).toString()
                10 -> requireContext().resources.getText(R.string.number_4_pos).toString()
                11 -> requireContext().resources.getText(R.string.number_5_pos).toString()
                else -> "---"
            }

            if(option[idx] == loadAdjustment){
                selectedIndex = idx
            }
        }
            picker?.displayedValues = displayedValues
            picker?.maxValue = option.size -1
            picker?.value = selectedIndex

            val payloadModeConfirmed = IntRef()
        payloadModeConfirmed.element = loadAdjustment

            picker?.setOnValueChangedListener { picker, oldVal, newVal ->
                payloadModeConfirmed.element = option[newVal]!!
            }
        picker?.wrapSelectorWheel = false
        dialog.setOnCancelListener {
            Log.i(TAG, "loadAdjustment Confirmed = ${payloadModeConfirmed.element}")
            if (payloadModeConfirmed.element != loadAdjustment) {
                mPresenter!!.updateLoadAdjustment(payloadModeConfirmed.element.toString(), id)
            }
        }

        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * The text goes to the presenter as given, with no dialog and no check for an unchanged value.
     */
    override fun onCommentsChangeFor(comments: String, id: Int) {
        mPresenter!!.updateComments(comments, id)
    }

    /**
     * The switch state travels as a string: enabled becomes "1" and disabled "2";
     * onKEBCSwitchChangeFrom uses the same encoding.
     */
    override fun onKQSSwitchChangeFrom(kqsEnable: Boolean, id: Int) {
        Log.i(TAG, "onKQSSwitchChangeFrom enable: $kqsEnable")
        val value = if(kqsEnable) 1.toString() else 2.toString()
        mPresenter!!.updateKQS(value, id)
    }

    override fun onKEBCSwitchChangeFrom(kebcEnable: Boolean, id: Int) {
        Log.i(TAG, "onKEBCSwitchChangeFrom enable: $kebcEnable")
        val value = if(kebcEnable) 1.toString() else 2.toString()
        mPresenter!!.updateKEBC(value, id)
    }

    //MARK: lifecycle helpers
    fun updateVehicleInfo(){
        // Does nothing while the presenter is null, that is, before onViewCreated.
        if(mPresenter != null) {
            mPresenter!!.requestModel()
        }

    }

    /**
     * Runs once per view, after the first layout pass. The lists come first, then the action bars
     * (hideActionButton needs the measured bar height), then navigation is enabled, and the six
     * reusable dialogs are created last. Until they exist, any callback that shows one would throw
     * an uninitialized-property error.
     */
    private fun initUserInterface(){
        Log.i(TAG,"initUserInterface")
        initFileList()
        initSettingsList()
        initFileActionButtons()
        initActionButtons()
        enableFileNavigationBar(true)
        initTimeOutDialog()
        initStopYourBikeDialog()
        initSendSettingsRejectedDialog()
        initWaitingResponseDialog()
        initAccessDeniedDialog()
        initSettingsCompleteDialog()
    }

    /**
     * Hands the full list, the model and the selected position to the file adapter in one call.
     */
    private fun updateFilesAdapterInfo(settings : ArrayList<VehicleSettingsInterface>, model: VehicleModel, selectedPosition: Int){
        Log.i(TAG, "updateFilesAdapterInfo: ${settings.size}")
        mFileAdapter.setFiles(settings, model, selectedPosition)
    }

    private fun updateFilesAdapterInfoForID(settings : VehicleSettingsInterface, id: Int){
        Log.i(TAG, "updateFilesAdapterInfo: ")
        mFileAdapter.setFile(settings, id )
    }

    private fun updateSettingsAdapterInfo(settings : VehicleSettingsInterface, model: VehicleModel){
        Log.i(TAG, "updateSettingsAdapterInfo Settings: $settings")
        mSettingsAdapter.updateSettings(settings, model)
    }

    /**
     * Sets up the horizontal file list with the adapter, the shared scroll listener, a horizontal
     * layout manager, the file decorator and an ItemTouchHelper. The helper's callback gets the
     * adapter and the left and right directions, matching the horizontal layout. The add icon is
     * tinted green, and tapping the add area asks the presenter to create a file.
     */
    private fun initFileList(){
        Log.i(TAG,"initFileList")
        val fileContainer = requireView().findViewById<View>(R.id.fileNavigator).findViewById<RecyclerView>(R.id.fileList)
        fileContainer.adapter = mFileAdapter
        fileContainer.addOnScrollListener(scrollListener)
        requireView().findViewById<View>(R.id.fileNavigator)?.findViewById<ImageView>(R.id.imgAdd)?.setColorFilter(Color.GREEN)
        fileContainer.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL,false)
        fileContainer.addItemDecoration(mFileListDecorator)
        val dragManager = VehicleSettingsFilesDragManagerAdapter(
            mFileAdapter,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        )
        val drag = ItemTouchHelper(dragManager)
        drag.attachToRecyclerView(fileContainer)


        requireView().findViewById<View>(R.id.fileNavigator).findViewById<ConstraintLayout>(R.id.add).
            setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    Log.i(TAG,"Add Settings Click")
                    if(mPresenter != null){
                        mPresenter!!.createVehicleSettingsFile()
                    }
                }
        })

    }

    /**
     * setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size, so
     * item updates need not trigger a full relayout of the table.
     */
    private fun initSettingsList(){
        Log.i(TAG,"initSettingsList")
        val tableContainer = requireView().findViewById<RecyclerView>(R.id.settingsRecyclerView)
        tableContainer.adapter = mSettingsAdapter
        tableContainer.addOnScrollListener(scrollListener)
        tableContainer.setHasFixedSize(true)
        tableContainer.layoutManager = LinearLayoutManager(requireContext())
        tableContainer.addItemDecoration(mTableListDecorator)

    }

    /**
     * All three file buttons share clickListener. The bar is moved up by its own height without
     * animation before being made visible, so it does not appear in its shown position at
     * start-up.
     */
    private fun initFileActionButtons(){
        Log.i(TAG,"initFileActionButtons")
        requireView().findViewById<Button>(R.id.btnRenameVSFile)?.setOnClickListener(clickListener)
        requireView().findViewById<Button>(R.id.btnCopyVSFile)?.setOnClickListener(clickListener)
        requireView().findViewById<Button>(R.id.btnDeleteVSFile)?.setOnClickListener(clickListener)
        hideActionButton(false)
        requireView().findViewById<View>(R.id.fileActionButtons)?.visibility = View.VISIBLE
    }

    /**
     * Both transfer buttons start disabled and dimmed until the presenter enables them through
     * onEnableVehicleSettingsUI or onUpdateTransmisionButtonsState.
     */
    private fun initActionButtons(){
        Log.i(TAG,"initActionButtons")
        requireView().findViewById<Button>(R.id.btnSendFile)?.setOnClickListener(clickListener)
        requireView().findViewById<Button>(R.id.btnDownloadFile)?.setOnClickListener(clickListener)
        enableSendButton(false)
        enableDownloadButton(false)
    }

    /**
     * Moves the bar up by its measured height: a 120 px bar goes to translationY −120, over 100 ms
     * when animated or at once otherwise. The height is read on every call, so a bar that has not
     * been laid out yet (height 0) stays where it is.
     */
    private fun hideActionButton(animate: Boolean){
        val finalHeight = requireView().findViewById<View>(R.id.fileActionButtons).
            height.toFloat()
        Log.i(TAG,"hideActionButton: animate= $animate, height: $finalHeight")
        if(animate){
            requireView().findViewById<View>(R.id.fileActionButtons).
                animate().translationY( ZERO_FLOAT  - finalHeight ).setDuration(100)
         }else{
            requireView().findViewById<View>(R.id.fileActionButtons).
                translationY = ZERO_FLOAT  - finalHeight
        }
    }

    /**
     * Sets the delete and rename alpha first, then slides the bar back to translationY 0. Alpha is
     * the only difference between active and inactive; the buttons remain clickable.
     */
    private fun showActionButton(animate : Boolean, deleteActive : Boolean, renameActive : Boolean){
        Log.i(TAG,"showActionButton: animated= $animate")
            if(deleteActive) {
                requireView().findViewById<Button>(R.id.btnDeleteVSFile)?.alpha = ACTIVE_ALPHA
            }else{
                requireView().findViewById<Button>(R.id.btnDeleteVSFile)?.alpha = UNACTIVE_ALPHA
            }
            if(renameActive) {
                requireView().findViewById<Button>(R.id.btnRenameVSFile)?.alpha = ACTIVE_ALPHA
            }else{
                requireView().findViewById<Button>(R.id.btnRenameVSFile)?.alpha = UNACTIVE_ALPHA
            }
            if(animate){
                requireView().findViewById<View>(R.id.fileActionButtons).
                animate().translationY(ZERO_FLOAT).setDuration(100)
            }else{
                (requireView().findViewById<View>(R.id.fileActionButtons)).translationY = ZERO_FLOAT
            }
    }

    /**
     * Shows a fresh dialog with the current name prefilled and the cursor at its end. OK sends
     * whatever text is in the field, including an empty string, to the presenter for that model
     * and ID; the text is null only if the field is missing from the layout. Cancel just closes
     * the dialog.
     */
    private fun showChangeNameDialog(model: VehicleModel, id: Int, currentName: String){
        val dialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.vehicle_settings_change_name_layout, null)
        val btnCancel: Button? = rootView?.findViewById(R.id.buttonCancel)
        val btnOk: Button? = rootView?.findViewById(R.id.buttonOk)
        val editTextName: EditText? = rootView?.findViewById(R.id.editTextName)

        btnCancel?.setOnClickListener { dialog.dismiss() }

        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                val newName = editTextName?.text?.toString()
                Log.i(TAG, "showChangeNameDialog : Change from $currentName to $newName")
                if (newName != null) {
                    mPresenter!!.updateNameFor(model, id, newName)
                }
                dialog.dismiss()
            }

        })

        editTextName?.setText(currentName)
        editTextName?.setSelection(currentName.length)
        dialog.setView(rootView)
        dialog.show()
    }

    /**
     * Asks for confirmation before sending: Yes calls sendSettings on the presenter and closes,
     * and No only closes. A new dialog is built on every tap.
     */
    private fun showSendSettingsDialog(){
        Log.i(TAG,"showSendSettingsDialog")
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.vehicle_settings_send_dialog_layout, null)
        val btnNo : Button? = rootView?.findViewById(R.id.buttonNo)
        val btnYes : Button? = rootView?.findViewById(R.id.buttonYes)
        btnNo?.setOnClickListener { alertDialog.dismiss() }
        btnYes?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                 if(mPresenter != null){
                     mPresenter!!.sendSettings()
                 }
                alertDialog.dismiss()
            }
        })

        alertDialog.setView(rootView)
        alertDialog.show()
    }

    //MARK: Download Settings Alert
    private fun showDownloadSettingsDialog(){
        // Same confirmation pattern as showSendSettingsDialog, calling downloadSettings on Yes.
        Log.i(TAG,"showSendSettingsDialog")
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.vehicle_settings_download_dialog_layout, null)
        val btnNo : Button? = rootView?.findViewById(R.id.buttonNo)
        val btnYes : Button? = rootView?.findViewById(R.id.buttonYes)
        btnNo?.setOnClickListener { alertDialog.dismiss() }
        btnYes?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(mPresenter != null){
                    mPresenter!!.downloadSettings()
                }
                alertDialog.dismiss()
            }
        })

        alertDialog.setView(rootView)
        alertDialog.show()
    }

    //Initialize the time out dialog
    private fun initTimeOutDialog(){
        // Builds the reusable timeout message from the shared alert layout; its OK calls hide, so
        // onShowTimeOutMessage can show the same instance again.
        Log.i(TAG,"initTimeOutDialog")
        mTimerOutDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.rider_settings_alert_dialog_layout, null)
        val message : TextView? = rootView?.findViewById(R.id.message)
        val subMessage : TextView? = rootView?.findViewById(R.id.subMessage)

        val btnOk : Button? = rootView?.findViewById(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mTimerOutDialog.hide()
            }
        })

        message?.text = context?.getText(R.string.failedToDetermineVehiclePosition)
        subMessage?.text = context?.getText(R.string.checkConnectionOrAppVersion)

        mTimerOutDialog.setView(rootView)

    }

    /**
     * Same shared alert layout with the stop-your-bike texts, shown again by each
     * onShowStopYourBike.
     */
    private fun initStopYourBikeDialog(){
        Log.i(TAG,"initStopYourBikeDialog")
        mStopYourBikeDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.rider_settings_alert_dialog_layout, null)
        val message : TextView? = rootView?.findViewById(R.id.message)
        val subMessage : TextView? = rootView?.findViewById(R.id.subMessage)

        val btnOk : Button? = rootView?.findViewById(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mStopYourBikeDialog.hide()
            }
        })

        message?.text = context?.getText(R.string.stopYourBike)
        subMessage?.text = context?.getText(R.string.beSureToHaveTheGearInNeutral)

        mStopYourBikeDialog.setView(rootView)

    }

    /**
     * Same shared alert layout with the rejection texts, reused by each
     * onShowSendSettingsRejected.
     */
    private fun initSendSettingsRejectedDialog(){
        Log.i(TAG,"initSendSettingsRejectedDialog")
        mSendSettingsRejectedDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.rider_settings_alert_dialog_layout, null)

        val message : TextView? = rootView?.findViewById(R.id.message)
        val subMessage : TextView? = rootView?.findViewById(R.id.subMessage)


        val btnOk : Button? = rootView?.findViewById(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mSendSettingsRejectedDialog.hide()
            }
        })

        message?.text = context?.getText(R.string.vehicleSettingsRejected)
        subMessage?.text = context?.getText(R.string.checkYourBike)

        mSendSettingsRejectedDialog.setView(rootView)
    }

    /**
     * Uses the loading layout and is not cancelable, so the back key cannot close it; only a
     * terminal response, onWaitingResponseTimeout or the end of the two-minute timer dismisses it.
     */
    private fun initWaitingResponseDialog(){
        Log.i(TAG,"initWaitingResponseDialog")
        mWaitingResponseDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.alert_dialog_with_loading_layout, null)

        val message : TextView? = rootView?.findViewById(R.id.messageLoading)

        message?.text = context?.getText(R.string.waitingResponse)

        mWaitingResponseDialog.setView(rootView)
        mWaitingResponseDialog.setCancelable(false)
    }

    /**
     * Same shared alert layout with the access-denied texts, shown by onShowAccessDenied after the
     * wait is stopped.
     */
    private fun initAccessDeniedDialog(){
        Log.i(TAG,"initAccessDeniedDialog")
        mAccessDeniedDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.rider_settings_alert_dialog_layout, null)
        val message : TextView? = rootView?.findViewById(R.id.message)
        val subMessage : TextView? = rootView?.findViewById(R.id.subMessage)

        val btnOk : Button? = rootView?.findViewById(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mAccessDeniedDialog.hide()
            }
        })

        message?.text = context?.getText(R.string.accessDenied)
        subMessage?.text = context?.getText(R.string.youRejectedNewSettings)

        mAccessDeniedDialog.setView(rootView)
    }

    /**
     * Same shared alert layout for the success message, shown by onShowSettingsComplete.
     */
    private fun initSettingsCompleteDialog(){
        Log.i(TAG,"initSettingsCompleteDialog")
        mSettingsCompleteDialog = AlertDialog.Builder(requireContext()).create()
        //Obtain layoutInflater from activity context
        val layoutInflater = this@VehicleSettingsFragment.activity?.layoutInflater
        //Initialize view, to associate layout
        val rootView =
            layoutInflater?.inflate(R.layout.rider_settings_alert_dialog_layout, null)
        val message : TextView? = rootView?.findViewById(R.id.message)
        val subMessage : TextView? = rootView?.findViewById(R.id.subMessage)

        val btnOk : Button? = rootView?.findViewById(R.id.btnOk)
        btnOk?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mSettingsCompleteDialog.hide()
            }
        })

        message?.text = context?.getText(R.string.settingsComplete)
        // The success dialog has no second line, so its subMessage is blanked.
        subMessage?.text = ""

        mSettingsCompleteDialog.setView(rootView)
    }

    //MARK: Highlight or disable Send button
    private fun enableSendButton(enable : Boolean){
        // Keeps the send button's enabled state and opacity in step; the ?. lookups skip a button
        // missing from the view.
        Log.i(TAG,"enableSendButton: enable= $enable")
        requireView().findViewById<Button>(R.id.btnSendFile)?.isEnabled = enable
        if(enable){
            requireView().findViewById<Button>(R.id.btnSendFile)?.alpha = ACTIVE_ALPHA
        }else{
            requireView().findViewById<Button>(R.id.btnSendFile)?.alpha = UNACTIVE_ALPHA
        }
    }

    //MARK: Highlight or disable Download button
    private fun enableDownloadButton(enable: Boolean){
        Log.i(TAG,"enableDownloadButton: enable= $enable")
        requireView().findViewById<Button>(R.id.btnDownloadFile)?.isEnabled  = enable
        if(enable){
            requireView().findViewById<Button>(R.id.btnDownloadFile)?.alpha = ACTIVE_ALPHA
        }else{
            requireView().findViewById<Button>(R.id.btnDownloadFile)?.alpha = UNACTIVE_ALPHA
        }
    }

    /**
     * Shows or hides the rename, copy and delete buttons, and dims and disables the add control
     * and the file list. Only the enable branch also sets the navigator container's alpha; the
     * disable branch leaves the container at whatever alpha it had.
     */
    private fun enableFileNavigationBar(enable: Boolean){
        Log.i(TAG,"enableFileNavigationBar: enable = $enable")
        val fileNavigator = requireView().findViewById<View>(R.id.fileNavigator)
        val fileAdd = fileNavigator?.findViewById<ImageView>(R.id.imgAdd)
        val fileAddButton = requireView().findViewById<View>(R.id.fileNavigator)?.findViewById<ConstraintLayout>(R.id.add)
        val tableContainer = requireView().findViewById<View>(R.id.fileNavigator)?.findViewById<RecyclerView>(R.id.fileList)

        //Showing/Hiding Buttons
        requireView().findViewById<Button>(R.id.btnRenameVSFile)?.visibility = if(enable) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<Button>(R.id.btnCopyVSFile)?.visibility = if(enable) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<Button>(R.id.btnDeleteVSFile)?.visibility = if(enable) View.VISIBLE else View.INVISIBLE

        if(!enable){
            fileAdd?.alpha = UNACTIVE_ALPHA
            fileAddButton?.isEnabled = false
            tableContainer?.alpha = UNACTIVE_ALPHA
            tableContainer?.isEnabled = false
        }else{
            fileNavigator?.alpha = ACTIVE_ALPHA
            fileAdd?.alpha = ACTIVE_ALPHA
            fileAddButton?.isEnabled = true
            tableContainer?.alpha = ACTIVE_ALPHA
            tableContainer?.isEnabled = true
        }
    }

    /**
     * Shows the blocking overlay with the not-available texts and freezes the settings table's
     * layout, which stops its layout updates and scrolling while blocked; it also turns file
     * navigation on.
     */
    private fun showPageNotAvailableBlockingDialog(){
        Log.i(TAG,"showPageNotAvailable: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.pageNotAvailable)
        requireView().findViewById<TextView>(R.id.subMessage)?.text = context?.getText(R.string.checkConnectionOrAppVersion)
        requireView().findViewById<RecyclerView>(R.id.settingsRecyclerView)?.isLayoutFrozen = true
        mIsBlockDialogHiddable = false
        enableFileNavigationBar(true)
    }

    /**
     * Hides the overlay and unfreezes the settings table; the file navigation state set while
     * blocking is left as it is.
     */
    private fun hideBlockingDialog(){
        Log.i(TAG,"hideBlockingDialog: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.settingsRecyclerView)?.isLayoutFrozen = false
        mIsBlockDialogHiddable = false
    }

    /** Listener for the file operation and transmission buttons*/
    private val clickListener : View.OnClickListener = object : View.OnClickListener{
        // Buttons are told apart by comparing the clicked view with a fresh lookup of each ID.
        // Rename and delete are skipped for file ID 0, copy runs for any ID, and each of the three
        // hides the bar afterwards. selectedFileID is dereferenced with !!, so these branches
        // expect onShowVehicleSettingsFileOptions to have run. Send and download only open their
        // confirmation dialogs.
        override fun onClick(v: View?) {
            if(v == requireView().findViewById<Button>(R.id.btnRenameVSFile)){
                Log.i(TAG,"clickListener.btnRenameVSFile")
                // With file 3 selected, the rename dialog opens prefilled with mSelectedName; with
                // file 0, only the bar is hidden.
                if(selectedFileID!! != 0) {
                    showChangeNameDialog(mModel!!, selectedFileID!!, mSelectedName)
                }
                hideActionButton(true)
            } else if(v == requireView().findViewById<Button>(R.id.btnCopyVSFile)){
                Log.i(TAG,"clickListener.btnCopyVSFile")
                mPresenter!!.copyFile(mModel!!, selectedFileID!!)
                hideActionButton(true)
            } else if(v == requireView().findViewById<Button>(R.id.btnDeleteVSFile)){
                Log.i(TAG, "clickListener.btnDeleteVSFile")
                if(selectedFileID!! != 0 && selectedFileID != null){
                    mPresenter!!.deleteVehicleSettingsFile(selectedFileID!!)
                }
                hideActionButton(true)
            }else if(v == requireView().findViewById<Button>(R.id.btnDownloadFile)){
                Log.i(TAG, "clickListener.btnDownloadFile")
                //Show DownloadDialog
                showDownloadSettingsDialog()
            }else if(v == requireView().findViewById<Button>(R.id.btnSendFile)){
                Log.i(TAG, "clickListener.btnSendFile")
                showSendSettingsDialog()
            }
        }
    }
}// class end
