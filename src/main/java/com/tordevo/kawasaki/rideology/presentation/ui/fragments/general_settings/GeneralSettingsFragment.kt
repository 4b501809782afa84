/*
 * Shows the general settings screen as a list and turns the user's edits into presenter calls;
 * presenter callbacks in turn refresh the list rows and show or clear a blocking overlay drawn
 * over the list. Most multi-value settings open a number picker dialog whose choices come from
 * GeneralSettings for the last paired vehicle model held in mModel. Closing that dialog commits
 * the choice, and unit changes first pass through a second confirmation dialog. Settings are
 * requested when the fragment is constructed while BLE is connected, and again on each
 * pull-to-refresh. Each onResume wires the list, the swipe layout and the overlay, and reloads the
 * vehicle model. The mIsBlockDialogHiddable flag, shared by all overlay methods, decides whether
 * tapping the overlay closes it.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.GeneralSettingsPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.GeneralSettingsPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings.GeneralSettingsAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings.GeneralSettingsAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.ble_connection.MarginItemDecorator

class GeneralSettingsFragment:Fragment(),GeneralSettingsAdapterListener,GeneralSettingsPresenterListener{
    /**
     * True only while an overlay is up that a tap may close. The stop-your-bike, timeout,
     * position-failure and success overlays set it to true. The page-not-available overlay and
     * hideBlockingDialog set it to false.
     */
    private var mIsBlockDialogHiddable = false
    /**
     * The presenter gets this fragment as its listener, so its results come back through the on...
     * callbacks below. It is built as a property initializer, so it already exists when the init
     * block runs.
     */
    val mPresenter = GeneralSettingsPresenter(this)
    private val mAdapter= GeneralSettingsAdapter(this)
    /**
     * Placeholder model until updateVehicleModel replaces it. Every picker dialog asks
     * GeneralSettings for supported values based on this model, so the options shown depend on the
     * last refresh.
     */
    private var mModel =  VehicleModel(0)
    /**
     * One decorator instance is kept for the fragment's lifetime so initRecycleView can remove
     * exactly this object before adding it again.
     */
    private val mDecorator = MarginItemDecorator(16)
    companion object{
        private const val TAG = "GeneralSettingsFragment"
    }
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so mPresenter and
     * mModel are already set here. No view exists yet, so only data work happens: settings and the
     * model are loaded only when the BLE state is CONNECTED. A null state skips the block through
     * ?.let.
     */
    init {
        Log.i(TAG,"init")
        BLEManager.state.get()?.let {
            Log.i(TAG,"get connection state: $it")
            if(it == BLEConnectionState.CONNECTED){
                updateSettings()
                updateVehicleModel()
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG,"onCreateView")
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.general_settings_fragment,container,false)
    }
    override fun onStart() {
        Log.i(TAG,"onStart")
        super.onStart()
    }
    /**
     * The UI is wired on every resume, not once. The adapter, layout manager and listeners are
     * therefore rebound each time the fragment comes back, and mModel is reloaded so the next
     * picker reflects the most recently paired vehicle.
     */
    override fun onResume() {
        Log.i(TAG,"onResume")
        super.onResume()
        initUserInterface()
        updateVehicleModel()
    }
    override fun onDestroy() {
        Log.i(TAG,"onDestroy")
        // The presenter is released before the fragment's own teardown runs.
        mPresenter.onDestroy()
        super.onDestroy()
    }
    /**
     * Needs a created view, since requireView throws without one. The cast relies on the
     * LinearLayoutManager that initRecycleView installs. An offset of 0 puts the target row flush
     * with the top edge of the list.
     */
    override fun onScrollToPosition(position:Int){
        Log.i(TAG,"onScrollToPosition: position= $position")
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position,0)
    }
    /**
     * Builds a picker dialog from the shift lamp codes the current model supports and preselects
     * the current code. The choice is tracked in a local variable and sent to the presenter when
     * the dialog is cancelled, which happens by back press or a tap outside.
     */
    override fun onShiftLampChangeFrom(shiftLamp:Int){
        Log.i(TAG,"onShiftLampChangeFrom: shiftLamp= $shiftLamp")
        // The dialog gets no buttons. Cancelling it is the only way a choice is committed.
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        // A null parent is passed because setView supplies the container. If the fragment has no
        // activity, dialogView is null and every ?. step that depends on it is skipped.
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.shiftLamp)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        // Stays 0 when shiftLamp is not among the supported codes, so the first entry is
        // preselected in that case.
        var selectedIndex = 0
        Log.i(TAG,"Model At Selecting shiftlamp: ${mModel.modelID}")
        // Picker index i always corresponds to supportedValues[i]. The same index is used to build
        // the labels, to find the preselection and to map the user's choice back to a code.
        val supportedValues = GeneralSettings.getSupportedShiftModeFor(mModel)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            // Code 1 shows OFF. Codes 2 to 46 show 3000 + (code - 2) * 250, for example code 10
            // gives 3000 + 8 * 250 = 5000. Any other code shows ---.
            pickerValues[i] = when (supportedValues[i]){
                1->{"OFF" }
                2->{"3000" }
                3->{"3250" }
                4-> {"3500" }
                5-> {"3750" }
                6-> {"4000" }
                7-> {"4250" }
                8-> {"4500" }
                9-> {"4750" }
                10-> {"5000" }
                11-> {"5250" }
                12-> {"5500" }
                13-> {"5750" }
                14-> {"6000" }
                15-> {"6250" }
                16->{"6500" }
                17-> {"6750" }
                18-> {"7000" }
                19-> {"7250" }
                20-> {"7500" }
                21-> {"7750" }
                22-> {"8000" }
                23-> {"8250" }
                24-> {"8500" }
                25-> {"8750" }
                26-> {"9000" }
                27-> {"9250" }
                28-> {"9500" }
                29-> {"9750" }
                30-> {"10000" }
                31-> {"10250" }
                32-> {"10500" }
                33-> {"10750" }
                34-> {"11000" }
                35-> {"11250" }
                36-> {"11500" }
                37-> {"11750" }
                38-> {"12000" }
                39-> {"12250" }
                40-> {"12500" }
                41-> {"12750" }
                42-> {"13000" }
                43-> {"13250" }
                44-> {"13500" }
                45-> {"13750" }
                46-> {"14000" }
                else-> {"---"}
            }
            // Worked example: if supportedValues is [1, 2, 3] and shiftLamp is 3, the match
            // happens at i = 2, so the picker opens on 3250.
            if(supportedValues[i]==shiftLamp){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        // minValue 0 and maxValue size - 1 give exactly one picker position per entry of
        // pickerValues.
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //SET SELECTED OPTION WITH SELECTABLE SHIFTLAMP
        var selectedOption = shiftLamp
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                // p2 is the picker's new value, which here is an index into supportedValues. It is
                // mapped back to the device code that the presenter expects.
                selectedOption = supportedValues[p2]!!
                Log.i(TAG,"ShiftLamp Selected = $selectedOption")
            }
        })
        // Set after the min and max values because those setters recompute wrapping, which would
        // otherwise override this setting.
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"ShiftLamp Confirmed = $selectedOption")
            // Sends the code when it differs from the starting code, or whenever it is 1. Example:
            // starting at 1 and closing without scrolling still calls updateShiftLamp(1). Starting
            // at 5 and closing without scrolling sends nothing.
            if(selectedOption != shiftLamp || selectedOption==1) {
                mPresenter.updateShiftLamp(selectedOption)
            }
        }
        // The view and listeners are attached before show, so the picker is already configured
        // when it first appears.
        dialog.setView(dialogView)
        dialog.show()
    }
    /**
     * Toggle rows need no dialog and forward the new flag straight to the presenter.
     */
    override fun onCallNotifyChangeFrom(enable:Boolean){
        Log.i(TAG,"onCallNotifyChangeFrom: enable= $enable")
        mPresenter.updateCallNotify(enable)
    }
    override fun onEmailNotifyChangeFrom(enable: Boolean) {
        Log.i(TAG,"onEmailNotifyChangeFrom: enable= $enable")
        mPresenter.updateEmailNotify(enable)
    }

    /**
     * Same picker flow as the shift lamp dialog. Code 0 is labelled km and code 1 is labelled
     * mile, using localized app resources. A changed value is applied only after the unit
     * confirmation dialog.
     */
    override fun onUnitEditChangeDistanceAndSpeedRequestFrom(distanceAndSpeedUnit:Int){
        Log.i(TAG,"onUnitEditChangeSpeedRequestFrom: distanceAndSpeedUnit= $distanceAndSpeedUnit")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.distance)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
        //PREPARE VALUES FOR NUMBERPICKER
        val supportedValues= GeneralSettings.getSupportedUnitDistanceAndSpeedFor(mModel)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            pickerValues[i] = when (supportedValues[i]){
                0->{RideologyApp.instance.resources.getText(R.string.km).toString() }
                1->{ RideologyApp.instance.resources.getText(R.string.mile).toString() }
                else-> {"---"}
            }
            if(supportedValues[i]==distanceAndSpeedUnit){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //TRACK THE OPTION SELECTED IN THE PICKER
        var selectedOption = distanceAndSpeedUnit
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                Log.i(TAG,"Distance Selected = ")
                selectedOption = supportedValues[p2]!!
            }
        })
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"Distance Confirmed = $selectedOption")
            // Runs only when the value changed. The presenter is called only if the user presses
            // OK in the confirmation dialog, and pressing Cancel there drops the choice.
            if(selectedOption != distanceAndSpeedUnit) {
                showEditUnitConfirmationDialog { mPresenter.updateUnitDistance(selectedOption) }
            }
        }
        dialog.setView(dialogView)
        dialog.show()
    }

    /**
     * Mileage unit picker with labels for codes 0 to 3. A changed value goes through the
     * confirmation dialog before updateUnitMileage is called.
     */
    override fun onUnitEditChangeMileageRequestFrom(mileageUnit:Int){
        Log.i(TAG,"onUnitEditChangeMileageRequestFrom: MileageUnit= $mileageUnit")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.mileageUnit)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
        //PREPARE VALUES FOR NUMBERPICKER
        val supportedValues= GeneralSettings.getSupportedUnitMileageFor(mModel,mileageUnit)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            pickerValues[i] = when (supportedValues[i]){
                0->{"km/L" }
                1->{"L/100km" }
                2->{"MPG US"}
                3->{"MPG UK"}
                else-> {"---"}
            }
            if(supportedValues[i]==mileageUnit){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //TRACK THE OPTION SELECTED IN THE PICKER
        var selectedOption = mileageUnit
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                Log.i(TAG,"Mileage Selected = ")
                selectedOption = supportedValues[p2]!!
            }
        })
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"Mileage Confirmed = $selectedOption")
            // Like the other unit pickers, an unchanged selection closes silently without a
            // confirmation dialog.
            if(selectedOption != mileageUnit) {
                showEditUnitConfirmationDialog { mPresenter.updateUnitMileage(selectedOption) }
            }
        }
        dialog.setView(dialogView)
        dialog.show()
    }
    /**
     * Temperature unit picker for codes 0 and 1. A changed value is applied through the
     * confirmation dialog.
     */
    override fun onUnitEditChangTemperatureRequestFrom(temperatureUnit:Int){
        Log.i(TAG,"onUnitEditChangTemperatureRequestFrom: TemperatureUnit= $temperatureUnit")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.temperatureUnit)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
        //PREPARE VALUES FOR NUMBERPICKER
        val supportedValues= GeneralSettings.getSupportedUnitTemperatureFor(mModel)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            pickerValues[i] = when (supportedValues[i]){
                0->{ "\u00baC" }
                1->{ "\u00baF" }
                else-> {"---"}
            }
            if(supportedValues[i]==temperatureUnit){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //TRACK THE OPTION SELECTED IN THE PICKER
        var selectedOption = temperatureUnit
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                Log.i(TAG,"Temperature Selected = ")
                selectedOption = supportedValues[p2]!!
            }
        })
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"Temperature Confirmed = $selectedOption")
            // The comparison is against the starting unit, so scrolling away and back to it sends
            // nothing.
            if(selectedOption != temperatureUnit) {
                showEditUnitConfirmationDialog { mPresenter.updateUnitTemperature(selectedOption) }
            }
        }
        dialog.setView(dialogView)
        dialog.show()
    }
    /**
     * Only logs at error level. No dialog opens and the presenter is not called.
     */
    override fun onUnitEditChangPressureRequestFrom(pressureUnit:Int){
        Log.e(TAG,"onUnitEditChangPressureRequestFrom: PressureUnit= $pressureUnit NOT YET SUPPORTED BY ANY MODEL")
    }

    /**
     * Date format picker for codes 0 to 2. A changed value goes straight to the presenter, with no
     * confirmation dialog.
     */
    override fun onDateFormatChangeRequestFrom(format:Int){
        Log.i(TAG,"onDateFormatChangeRequestFrom: format=$format")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.dateFormat)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
        //PREPARE VALUES FOR NUMBERPICKER
        val supportedValues = GeneralSettings.getSupportedDateFormatFor(mModel)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            pickerValues[i] = when (supportedValues[i]){
                0->{"YYYY/MM/DD" }
                1->{"DD/MM/YYYY" }
                2->{"MM/DD/YYYY" }
                else-> {"---"}
            }
            // Example: if the supported list is [0, 1, 2] and format is 1, the picker opens on
            // DD/MM/YYYY.
            if(supportedValues[i]==format){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //TRACK THE OPTION SELECTED IN THE PICKER
        var selectedOption = format
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                Log.i(TAG,"Date Format Selected = ")
                selectedOption = supportedValues[p2]!!
            }
        })
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"Date Format Confirmed = $selectedOption")
            if(selectedOption != format) {
                mPresenter.updateDateFormat(selectedOption)
            }
        }
        dialog.setView(dialogView)
        dialog.show()
    }
    /**
     * Clock format picker: code 0 is 12h and code 1 is 24h. A change is sent directly to the
     * presenter.
     */
    override fun onClockFormatChangeRequestFrom(format:Int){
        Log.i(TAG,"onClockFormatChangeRequestFrom: format=$format")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.clockFormat)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
        //PREPARE VALUES FOR NUMBERPICKER
        val supportedValues = GeneralSettings.getSupportedClockFormatFor(mModel)
        val pickerValues = arrayOfNulls<String>(supportedValues.size)
        for(i in supportedValues.indices){
            pickerValues[i] = when (supportedValues[i]){
                0->{"12h" }
                1->{"24h" }
                else-> {"---"}
            }
            if(supportedValues[i]==format){
                selectedIndex = i
            }
        }
        //SET DISPLAYED VALUES ON NUMBER PICKER
        picker?.displayedValues = pickerValues
        picker?.maxValue = supportedValues.size-1
        picker?.value = selectedIndex
        //TRACK THE OPTION SELECTED IN THE PICKER
        var selectedOption = format
        picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
            override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
                Log.i(TAG,"Clock Format Selected = ")
                selectedOption = supportedValues[p2]!!
            }
        })
        picker?.wrapSelectorWheel = false
        //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
        dialog.setOnCancelListener{
            Log.i(TAG,"Clock Format Confirmed = $selectedOption")
            // Closing without a change makes no presenter call.
            if(selectedOption != format) {
                mPresenter.updateClockFormat(selectedOption)
            }
        }
        dialog.setView(dialogView)
        dialog.show()
    }
    /**
     * Frequency picker. The list comes from GeneralSettings without any model argument, so the
     * choices don't depend on mModel. Codes 0, 2 and 4 get labels and other codes show ---.
     */
    override fun onFrequencyChangeRequestFrom(frequency:Int){
        Log.e(TAG,"onFrequencyChangeRequestFrom: frequency= $frequency NOT YET IMPLEMENTED")
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = this.activity?.layoutInflater
        val dialogView: View? = inflater?.inflate(R.layout.tunning_dialog_picker_layout,null)
        val dialogTitle = dialogView?.findViewById<TextView>(R.id.textTitle)
        dialogTitle?.text = requireContext().resources.getText(R.string.dataFrequency)
        val picker: NumberPicker? = dialogView?.findViewById(R.id.picker)
        picker?.minValue = 0
        var selectedIndex = 0
         //PREPARE VALUES FOR NUMBERPICKER
         val supportedValues = GeneralSettings.getSupportedFrequenciesFor()
         val pickerValues = arrayOfNulls<String>(supportedValues.size)
         for(i in supportedValues.indices){
         pickerValues[i] = when (supportedValues[i]){
         0->{"High" }
         2->{"Middle" }
         4->{"Low" }
         else-> {"---"}
         }
         // Example: with a list of [0, 2, 4] and a frequency of 2, the match is at index 1, so the
         // picker opens on Middle.
         if(supportedValues[i]==frequency){
         selectedIndex = i
         }
         }
         //SET DISPLAYED VALUES ON NUMBER PICKER
         picker?.displayedValues = pickerValues
         picker?.maxValue = supportedValues.size-1
         picker?.value = selectedIndex
         //TRACK THE OPTION SELECTED IN THE PICKER
         var selectedOption = frequency
         picker?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener{
         override fun onValueChange(p0: NumberPicker?, p1: Int, p2: Int) {
         Log.i(TAG,"Frequency Selected = ")
         selectedOption = supportedValues[p2]!!
         }
         })
         picker?.wrapSelectorWheel = false
         //DISMISSING THE DIALOG CONFIRMS THE SELECTED OPTION
         dialog.setOnCancelListener{
         Log.i(TAG,"Frequency Confirmed = $selectedOption")
         // A changed code is sent directly, with no confirmation step.
         if(selectedOption != frequency) {
         mPresenter.updateFrequency(selectedOption)
         }
         }
         dialog.setView(dialogView)
         dialog.show()
    }
    /**
     * Each chart switch forwards its new flag to the matching presenter update. The adapter row is
     * changed later, when the presenter calls the corresponding onUpdate...ActiveOnChart method.
     */
    override fun onSwitchGearChanged(enable:Boolean){
        Log.i(TAG,"onSwitchGearChanged: enable= $enable")
        mPresenter.updateGearActiveOnChart(enable)
    }
    override fun onSwitchMileageChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchMileageChanged: enable= $enable")
        mPresenter.updateMileageActiveOnChart(enable)
    }
    override fun onSwitchOdometerChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchOdometerChanged: enable= $enable")
        mPresenter.updateOdometerActiveOnChart(enable)
    }
    override fun onSwitchWaterTempChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchWaterTempChanged: enable= $enable")
        mPresenter.updateWaterTempActiveOnChart(enable)
    }
    override fun onSwitchBoostTempChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchBoostTempChanged: enable= $enable")
        mPresenter.updateBoostTempActiveOnChart(enable)
    }
    override fun onSwitchBatteryVoltageChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchBatteryVoltageChanged: enable= $enable")
        mPresenter.updateBatteryVoltageActiveOnChart(enable)
    }
    override fun onSwitchEngineRpmChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchEngineRpmChanged: enable= $enable")
        mPresenter.updateEngineRpmActiveOnChart(enable)
    }
    override fun onSwitchSpeedChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchSpeedChanged: enable= $enable")
        mPresenter.updateSpeedActiveOnChart(enable)
    }
    override fun onSwitchThrottlePositionChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchThrottlePositionChanged: enable= $enable")
        mPresenter.updateThrottlePositionActiveOnChart(enable)
    }
    override fun onSwitchBoostPressureChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchBoostPressureChanged: enable= $enable")
        mPresenter.updateBoostPressureActiveOnChart(enable)
    }
    override fun onSwitchBreakPressureChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchBreakPressureChanged: enable= $enable")
        mPresenter.updateBreakPressureActiveOnChart(enable)
    }
    override fun onSwitchAccelerationChanged(enable: Boolean) {
        Log.i(TAG,"onSwitchAccelerationChanged: enable= $enable")
        mPresenter.updateAccelerationActiveOnChart(enable)
    }
    /**
     * Receives a full settings snapshot and pushes each value into its adapter row, both the
     * app-side settings and the cluster settings.
     */
    override fun onUpdateGeneralSettings(settings:GeneralSettingsInterface,fromUpdate:Boolean) {
        Log.i(TAG,"onUpdateGeneralSettings: from Update $fromUpdate")
        // When fromUpdate is false the overlay is cleared, which also stops the refresh spinner
        // and re-enables swipe. When it is true, any overlay currently shown stays in place.
        if(!fromUpdate)hideBlockingDialog()
        //RIDEOLOGY SETTINGS
        mAdapter.updateNotify(settings.notifyCallAndMailValue)
        mAdapter.updateDateFormat(settings.dateFormatValue)
        mAdapter.updateClockFormat(settings.clockFormatValue)
        mAdapter.updateDistanceAndSpeedUnit(settings.unitDistanceAndSpeedValue)
        mAdapter.updateMileageUnit(settings.unitMilegeValue)
        mAdapter.updateTemperatureUnit(settings.unitTemperatureValue)
        mAdapter.updatePressureUnit(settings.unitPressureValue)
        //CLUSTER SETTINGS
        mAdapter.updateShiftLamp(settings.shiftLampValue)
        mAdapter.updateFrequency(settings.frequencyRidingLogValue)
    }
    /**
     * The onShow... callbacks only route presenter events to the matching overlay or dialog
     * helpers further down.
     */
    override fun onShowTimeOutMessage() {
        Log.i(TAG,"onShowTimeOutMessage: ")
        showTimeOutBlockingDialog()
    }
    override fun onShowStopYourBike() {
        Log.i(TAG,"onShowStopYourBike:")
        showStopYourBikeBlockingDialog()
    }
    override fun onShowPageNotAvailable() {
        Log.i(TAG,"onShowPageNotAvailable:")
        showPageNotAvailableBlockingDialog()
    }
    override fun onShowFailedToDetermineVehiclePosition() {
        Log.i(TAG,"onShowPageNotAvailable:")
        showFailedToDetermineVehiclePosition()
    }
    override fun onShowSettingsSucceeded() {
        Log.i(TAG,"onShowSettingsSucceeded:")
        onShowSettingsSucceededMessage()
    }
    /**
     * The presenter's callbacks pass through unchanged. Which one runs depends on the button the
     * user presses.
     */
    override fun onShowNotificationDialog(onConfirmed: () -> Unit, onCancel: () -> Unit) {
        Log.i(TAG,"onShowNotificationDialog:")
        showAllowNotificationsDialog(onConfirmed,onCancel)
    }
    override fun openNotificationSetting() {
        Log.i(TAG,"openNotificationSetting : open notification access page")
        // The action string opens the system screen for notification listener access.
        startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
    }
    /**
     * These presenter callbacks only mirror each confirmed flag into its list row.
     */
    override fun onUpdateGearActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateGearActiveOnChart: enable= $enable")
        mAdapter.updateGearActiveOnChart(enable)
    }
    override fun onUpdateMileageActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateMileageActiveOnChart: enable= $enable")
        mAdapter.updateMileageActiveOnChart(enable)
    }
    override fun onUpdateOdometerActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateOdometerActiveOnChart: enable= $enable")
        mAdapter.updateOdometerActiveOnChart(enable)
    }
    override fun onUpdateWaterTempActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateWaterTempActiveOnChart: enable= $enable")
        mAdapter.updateWaterTempActiveOnChart(enable)
    }
    override fun onUpdateBoostTempActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateBoostTempActiveOnChart: enable= $enable")
        mAdapter.updateBoostTempActiveOnChart(enable)
    }
    override fun onUpdateBatteryVoltageActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateBatteryVoltageActiveOnChart: enable= $enable")
        mAdapter.updateBatteryVoltageActiveOnChart(enable)
    }
    override fun onUpdateEngineRpmActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateEngineRpmActiveOnChart: enable= $enable")
        mAdapter.updateEngineRpmActiveOnChart(enable)
    }
    override fun onUpdateSpeedActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateSpeedActiveOnChart: enable= $enable")
        mAdapter.updateSpeedActiveOnChart(enable)
    }
    override fun onUpdateWheelieAngleActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateWheelieAngleActiveOnChart: enable= $enable")
        mAdapter.updateWheelieAngleActiveOnChart(enable)
    }
    override fun onUpdateRollRateActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateRollRateActiveOnChart: enable= $enable")
        mAdapter.updateRollRateActiveOnChart(enable)
    }
    override fun onUpdateThrottlePositionActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateThrottlePositionActiveOnChart: enable= $enable")
        mAdapter.updateThrottlePositionActiveOnChart(enable)
    }
    override fun onUpdateBoostPressureActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateBoostPressureActiveOnChart: enable= $enable")
        mAdapter.updateBoostPressureActiveOnChart(enable)
    }
    override fun onUpdateBreakPressureActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateBreakPressureActiveOnChart: enable= $enable")
        mAdapter.updateBreakPressureActiveOnChart(enable)
    }
    override fun onUpdateSuspensionStrokeActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onUpdateSuspensionStrokeActiveOnChart: enable= $enable")
        mAdapter.updateSuspensionStrokeActiveOnChart(enable)
    }
    override fun onUpdateAccelerationActiveOnChart(enable: Boolean) {
        Log.i(TAG,"onOnUpdateAccelerationActiveOnChart: enable = $enable")
        mAdapter.updateAccelerationOnChart(enable)
    }
    /**
     * Public entry point for asking the presenter to reload settings. The init block calls it when
     * BLE is connected.
     */
    fun updateSettings(){
        Log.i(TAG,"updateSettings:")
        mPresenter.requestSettings()
    }
    /**
     * Runs on every resume. It needs the inflated view, because each step uses requireView.
     */
    private fun initUserInterface(){
        Log.i(TAG,"initUserInterface")
        initRecycleView()
        initSwipeRefreshLayout()
        initBlockingDialogContainer()
    }
    private fun initRecycleView(){
        Log.i(TAG,"initRecycleView")
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        // Removing the decorator first keeps repeated resumes from stacking the same margin
        // decoration more than once.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.removeItemDecoration(mDecorator)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(mDecorator)
    }
    private fun initSwipeRefreshLayout(){
        Log.i(TAG,"initSwipeRefreshLayout")
        // A pull re-requests settings. The spinner keeps turning until hideBlockingDialog sets
        // isRefreshing to false, which happens on an onUpdateGeneralSettings call with fromUpdate
        // false.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            Log.i(TAG,"Refresh: ")
            mPresenter.requestSettings()
        }
    }
    private fun initBlockingDialogContainer(){
        Log.i(TAG,"initBlockingDialogContainer")
        // A tap on the overlay container closes it only while mIsBlockDialogHiddable is true.
        // Otherwise the tap is ignored.
        requireView().findViewById<View>(R.id.blockingDialogContainer)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(mIsBlockDialogHiddable)hideBlockingDialog()
            }
        })
    }
    /**
     * Shows the overlay with a message that cannot be dismissed by tapping. It stays until
     * hideBlockingDialog runs, for example after a fresh settings snapshot arrives.
     */
    private fun showPageNotAvailableBlockingDialog(){
        Log.i(TAG,"showPageNotAvailable: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.pageNotAvailable)
        requireView().findViewById<TextView>(R.id.subMessage)?.text =context?.getText(R.string.checkConnectionOrAppVersion)
        // Freezing stops the list from laying out and scrolling behind the overlay, and disabling
        // swipe blocks new refresh requests.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        mIsBlockDialogHiddable = false
    }
    /**
     * Same overlay steps as above, but with the stop-your-bike message and the flag set so a tap
     * can close it.
     */
    private fun showStopYourBikeBlockingDialog(){
        Log.i(TAG,"showStopYourBike: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.stopYourBike)
        requireView().findViewById<TextView>(R.id.subMessage)?.text =context?.getText(R.string.beSureToHaveTheGearInNeutral)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        mIsBlockDialogHiddable = true
    }

    /**
     * Timeout overlay. It freezes the list, disables swipe and can be dismissed with a tap.
     */
    private fun showTimeOutBlockingDialog(){
        Log.i(TAG,"timeOut: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.failedToDetermineVehiclePosition)
        requireView().findViewById<TextView>(R.id.subMessage)?.text =context?.getText(R.string.beSureClusterNotWaitingForConfirmation)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        mIsBlockDialogHiddable = true
    }
    /**
     * Position-failure overlay. It is built the same way as the timeout overlay, with a different
     * sub-message, and can be dismissed with a tap.
     */
    private fun showFailedToDetermineVehiclePosition(){
        Log.i(TAG,"showStopYourBike: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.failedToDetermineVehiclePosition)
        requireView().findViewById<TextView>(R.id.subMessage)?.text =context?.getText(R.string.checkConnectionOrAppVersion)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        mIsBlockDialogHiddable = true
    }
    /**
     * Each button runs its callback before dismissing. Closing the dialog with back runs neither
     * callback.
     */
    private fun showAllowNotificationsDialog(onConfirmed: () -> Unit,onCancel: () -> Unit) {
        Log.i(TAG,"showAllowNotificationsDialog ")
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.allowNotificationSettingsTitle)
        builder.setMessage(R.string.allowNotificationSettingsMessage)
        builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                onCancel()
                p0.dismiss()
            }
        })
        builder.setPositiveButton(R.string.settings_title, object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                onConfirmed()
                p0.dismiss()
            }
        })
        builder.create().show()
    }
    /**
     * Reverses every overlay step. INVISIBLE hides the overlay but keeps its layout space. The
     * list is unfrozen, the refresh spinner stops, swipe is re-enabled and the tap flag resets.
     */
    private fun hideBlockingDialog(){
        Log.i(TAG,"hideBlockingDialog: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = true
        mIsBlockDialogHiddable = false
    }
    /**
     * Success overlay with an empty sub-message string. It blocks the list like the others and can
     * be dismissed with a tap.
     */
    private fun onShowSettingsSucceededMessage(){
        Log.i(TAG,"showStopYourBike: ")
        requireView().findViewById<View>(R.id.blockingDialog)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.message)?.text = context?.getText(R.string.send_succeeded)
        requireView().findViewById<TextView>(R.id.subMessage)?.text =context?.getText(R.string.empty)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isLayoutFrozen = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        mIsBlockDialogHiddable = true
    }
    /**
     * Shared by the distance, mileage and temperature pickers. onConfirmed runs only when OK is
     * pressed, and Cancel or back leaves the setting unchanged.
     */
    fun showEditUnitConfirmationDialog(onConfirmed: () -> Unit) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.unitsWillBeChanged)
        builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                p0.dismiss()
            }
        })
        builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                onConfirmed()
                p0.dismiss()
            }
        })
        builder.create().show()
    }
    /**
     * Copies the last paired model into mModel for later picker dialogs. The !! requires the data
     * source to return a model, and a null return throws here before mModel is changed.
     */
    private fun updateVehicleModel(){
        val model = VehicleModelDataSource.getLastVehicleModelPaired()
        Log.i(TAG,"Update vehicle model to : ${model!!.modelID}")
        mModel = model
    }
}
