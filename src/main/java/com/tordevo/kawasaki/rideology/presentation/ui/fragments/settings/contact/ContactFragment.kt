/*
 * Shows a contact form where the user picks a country, a vehicle model and a model year from
 * number-picker dialogs, ticks one of two mutually exclusive feedback types, and then sends an
 * email through an app chooser. The device model, OS level and app version are filled in
 * automatically. Every onStart rebuilds the listeners and clears the three validity flags. Each
 * confirmed picker dialog sets its flag and calls checkReadyToSend, which enables the send button
 * only when all three flags hold and one checkbox is ticked. Sending builds the body from the
 * labels on screen, shows a personal-data notice, and sets mMailSent so the next onStart shows a
 * confirmation and resets the picker labels.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.contact

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.model.settings.CountriesSupported
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.contact.ContactPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.contact.ContactPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener

/**
 * Serves as the toolbar's listener for back navigation and as the presenter's listener; all form
 * state lives in plain fields and is not written to savedInstanceState.
 */
class ContactFragment : Fragment(), ToolBarViewListener, ContactPresenterListener {
    /**
     * Holds the value taken from CountriesSupported.getSupportedCountries() when the country
     * dialog is confirmed; it is 0 before any choice and after resetPickers, and it also sets the
     * picker's starting position.
     */
    private var mCountrySelected = 0
    /**
     * Holds a position in VehicleModel.getYears(), not the year itself, so position 2 means the
     * third entry of that list.
     */
    private var mSelectedYear = 0
    /**
     * Holds the value taken from VehicleModel.getSupportedModels() when the model dialog is
     * confirmed; it also sets the picker's starting position.
     */
    private var mVehicleModelSelected = 0
    private var mPresenter: ContactPresenter? = null
    /**
     * Receives onBackFromContact; while it is null, the back button does nothing beyond logging.
     */
    private var mListener: ContactFragmentListener? = null
    /**
     * Each of the three validity flags is set only in its dialog's cancel listener and cleared by
     * initVariables on every onStart.
     */
    private var mCountryValid = false
    private var mModelValid = false
    private var mValidYear = false
    /**
     * Stays true from the moment sendMail shows its notice until checkForSentMail consumes it on a
     * later onStart.
     */
    private var mMailSent = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        Log.i(TAG, "onCreateView")
        // A new presenter is created every time the view is created, replacing any earlier one.
        mPresenter = ContactPresenter()
        mPresenter!!.setListener(this)
        // Clearing this here means a freshly created view never opens with the sent-mail
        // confirmation.
        mMailSent = false

        return inflater.inflate(R.layout.contact_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appVersion: TextView = requireView().findViewById(R.id.appVersion)
        // getMessage reads the app version back from this TextView, so the label is also the value
        // sent in the email.
        appVersion.text = "10.13"
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // Setup runs in onStart rather than onViewCreated, so returning from the email app runs it
        // again, and that lets checkForSentMail show the confirmation.
        initUserInterface()
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")
        // The left toolbar button is the back arrow installed by initToolBar.
        onBackClicked()
    }

    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
    }

    fun setListener(listener: ContactFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        // Order matters: flags are cleared before initSendButton evaluates readiness, the
        // checkboxes are wired before anything reads them, and checkForSentMail runs last on a
        // fully wired view.
        initVariables()
        initToolBar()
        initCheckBoxes()
        initSelectYourCountry()
        initPhoneModel()
        initOSVersion()
        initModelYear()
        initBikeModel()
        initSendButton()
        checkForSentMail()
    }

    /**
     * Only the flags are cleared; stored selections and labels stay. After a restart the labels
     * can still show earlier choices while Send stays disabled until each dialog is confirmed
     * again.
     */
    private fun initVariables() {
        mCountryValid = false
        mModelValid = false
        mValidYear = false
    }

    private fun checkForSentMail() {
        Log.i(TAG, "checkForSentMail: sent = $mMailSent")
        // The flag is consumed before the dialog is shown, so a later onStart does not show the
        // confirmation a second time.
        if(mMailSent) {
            mMailSent = false
            // Pickers reset only when OK is tapped; cancelling the dialog with back leaves the
            // selections in place.
            showContactConfirmationDialog { resetPickers() }
        }
    }

    /**
     * Shows the contactMessage text with a single OK button; onConfirmed runs before the dialog is
     * dismissed.
     */
    private fun showContactConfirmationDialog(onConfirmed: () -> Unit) {

        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.contactMessage)
        builder.setPositiveButton(R.string.ok) { di, _ ->
            onConfirmed()
            di.dismiss()
        }
        builder.create().show()
    }

    /**
     * Does not touch the validity flags, because initVariables already cleared them earlier in the
     * same onStart.
     */
    private fun resetPickers() {
        mCountrySelected = 0
        mVehicleModelSelected = 0
        mSelectedYear = 0
        val selectCountry: TextView = requireView().findViewById(R.id.selectCountry)
        selectCountry.text = requireContext().resources.getText(R.string.selectYourCountry)
        val vehicleModel: TextView = requireView().findViewById(R.id.vehicleModel)
        vehicleModel.text = requireContext().resources.getText(R.string.selectModel)
        val bikeYear: TextView = requireView().findViewById(R.id.bikeYear)
        bikeYear.text = requireContext().resources.getText(R.string.selectYear)
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        val toolbar: ToolBarView = requireView().findViewById(R.id.tool_bar)
        // Registering here makes a press on the left button reach onLeftClicked.
        toolbar.setListener(this@ContactFragment)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setTitle("Contact")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setLeftButton(R.drawable.ic_back)
    }

    /**
     * The two checkboxes behave like a radio pair. Checking one unchecks the other, and each box's
     * tint shows whether it is checked.
     */
    private fun initCheckBoxes() {
        Log.i(TAG, "initCheckBoxes")
        val checkBoxRequestImprove: AppCompatCheckBox? = requireView().findViewById(R.id.checkboxRequestImprove)
        if (checkBoxRequestImprove != null) {
            checkBoxRequestImprove.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    // Unchecking the other box fires that box's own listener, which restores its
                    // dim tint and calls checkReadyToSend again before this listener finishes.
                    if (requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).isChecked) {
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).isChecked = false
                    }
                } else {
                    requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorWhite50Percent))
                }
                // Readiness is checked again on every change, whether the box was checked or
                // unchecked.
                checkReadyToSend()
            }
        }
        val checkBoxSuggestion: AppCompatCheckBox? = requireView().findViewById(R.id.checkboxSuggestion)
        if (checkBoxSuggestion != null) {
            checkBoxSuggestion.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    if (requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove).isChecked) {
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove).isChecked = false
                    }
                } else {
                    requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).buttonTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorWhite50Percent))
                }
                checkReadyToSend()
            }
        }
        // The listeners are attached before this reset. If a box was still checked from an earlier
        // start, its listener fires, dims it and checks readiness again; an already unchecked box
        // gets no callback, because setChecked only notifies on a change.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove)?.isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion)?.isChecked = false
    }

    private fun initSelectYourCountry() {
        Log.i(TAG, "initSelectYourCountry")
        val selectCountry: TextView? = requireView().findViewById(R.id.selectCountry)
        if (selectCountry != null) {
            selectCountry.setOnClickListener(View.OnClickListener { showSelectCountryPicker() })
        }
    }

    private fun initPhoneModel() {
        Log.i(TAG, "initPhoneModel")
        val phoneModel: TextView? = requireView().findViewById(R.id.phoneModel)
        if (phoneModel != null) {
            // Build.MODEL is the device model string reported by the system; getMessage copies
            // this label into the email body.
            phoneModel.text = Build.MODEL
        }
    }

    private fun initOSVersion() {
        Log.i(TAG, "initOSVersion")
        val osInfo: TextView? = requireView().findViewById(R.id.osVersion)
        if (osInfo != null) {
            // Shows the numeric API level, such as 30, rather than a release name; getMessage
            // prefixes it with "Android-".
            osInfo.text = Build.VERSION.SDK_INT.toString()
        }
    }

    private fun initBikeModel() {
        Log.i(TAG, "initBikeModel")
        val vehicleModel: TextView? = requireView().findViewById(R.id.vehicleModel)
        if (vehicleModel != null) {
            vehicleModel.setOnClickListener(View.OnClickListener { showSelectModelPicker() })
        }
    }

    private fun initModelYear() {
        Log.i(TAG, "initModelYear")
        val bikeYear: TextView? = requireView().findViewById(R.id.bikeYear)
        if (bikeYear != null) {
            bikeYear.setOnClickListener(View.OnClickListener { showSelectYearPicker() })
        }
    }

    private fun initSendButton() {
        Log.i(TAG, "initSendButton")
        // This runs before the click listener is attached, so the button starts each onStart
        // disabled and dimmed, because the flags were just cleared.
        checkReadyToSend()
        val sendButton: Button? = requireView().findViewById(R.id.sendButton)
        if (sendButton != null) {
            sendButton.setOnClickListener(View.OnClickListener { sendMail() })
        }
    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")
        if (mListener != null) {
            // Nothing happens if setListener was never called.
            mListener!!.onBackFromContact()
        }
    }

    /**
     * Builds a buttonless dialog around a NumberPicker. Turning the wheel only updates a local
     * variable; the choice is committed in the cancel listener, which runs when the user presses
     * back or taps outside.
     */
    private fun showSelectCountryPicker() {
        Log.i(TAG, "showSelectCountryPicker")

        // Let's build the dialog
        val mDialogBuilder = AlertDialog.Builder(requireContext()).create()

        // Add a layout to the dialog
        val v = activity?.layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        v?.findViewById<TextView?>(R.id.textTitle)?.text =
            requireContext().resources.getText(R.string.country)
        val picker = v?.findViewById<NumberPicker?>(R.id.picker)
        // With a minimum of 0, picker positions line up one-to-one with positions in
        // supportedOptions and supportedOptionsStrings.
        picker?.minValue = 0

        val supportedOptions = CountriesSupported.getSupportedCountries()
        // Labels follow the order of getSupportedCountries(). Each code is mapped to a country
        // name, and any code outside the table shows "Unknown".
        val supportedOptionsStrings : Array<String> = Array(supportedOptions.size) { i ->
            when (supportedOptions[i]) {
                0 -> "Algeria"
                1 -> "Angola"
                2 -> "Argentina"
                3 -> "Australia"
                4 -> "Austria"
                5 -> "Bahrain"
                6 -> "Bangladesh"
                7 -> "Belarus"
                8 -> "Belgium"
                9 -> "Bermuda"
                10 -> "Bolivia"
                11 -> "Botswana"
                12 -> "Brazil"
                13 -> "Brunei"
                14 -> "Bulgaria"
                15 -> "Canada"
                16 -> "Cambodia"
                17 -> "Chile"
                18 -> "China"
                19 -> "Colombia"
                20 -> "Cook Island"
                21 -> "Costa Rica"
                22 -> "Cyprus"
                23 -> "Czech Republic"
                24 -> "Denmark"
                25 -> "Ecuador"
                26 -> "Egypt"
                27 -> "El Salvador"
                28 -> "Estonia"
                29 -> "Finland"
                30 -> "France"
                31 -> "French Guyana"
                32 -> "Germany"
                33 -> "Guam"
                34 -> "Guatemala"
                35 -> "Greece"
                36 -> "Honduras"
                37 -> "Hong Kong"
                38 -> "Hungary"
                39 -> "Iceland"
                40 -> "India"
                41 -> "Indonesia"
                42 -> "Iran"
                43 -> "Ireland"
                44 -> "Israel"
                45 -> "Italy"
                46 -> "Japan"
                47 -> "Jordan"
                48 -> "Kuwait"
                49 -> "Laos"
                50 -> "Latvia"
                51 -> "Lebanon"
                52 -> "Luxembourg"
                53 -> "Macao"
                54 -> "Madagascar"
                55 -> "Malaysia"
                56 -> "Malawi"
                57 -> "Malta"
                58 -> "Mauritius"
                59 -> "Mexico"
                60 -> "Morocco"
                61 -> "Myanmar"
                62 -> "Namibia"
                63 -> "Netherlands"
                64 -> "New Caledonia"
                65 -> "New Zealand"
                66 -> "Nicaragua"
                67 -> "Norway"
                68 -> "Oman"
                69 -> "Panama"
                70 -> "Palestinian Territory"
                71 -> "Paraguay"
                72 -> "Peru"
                73 -> "Philippines"
                74 -> "Poland"
                75 -> "Portugal"
                76 -> "Puerto Rico"
                77 -> "Qatar"
                78 -> "Republic of Korea"
                79 -> "Republica Dominicana"
                80 -> "Romania"
                81 -> "Russia"
                82 -> "Saudi Arabia"
                83 -> "Singapore"
                84 -> "Slovakia"
                85 -> "Slovenia"
                86 -> "South Africa"
                87 -> "Spain"
                88 -> "Sweden"
                89 -> "Switzerland"
                90 -> "Swaziland"
                91 -> "Tahiti"
                92 -> "Taiwan"
                93 -> "Thailand"
                94 -> "Turkey"
                95 -> "U.K"
                96 -> "Ukraine"
                97 -> "Uruguay"
                98 -> "U.S.A"
                99 -> "Venezuela"
                100 -> "Vietnam"
                101 -> "Zimbabwe"
                else -> {"Unknown"}
            }
        }

        // displayedValues is set before maxValue, so the label array already covers the whole
        // range when it widens; NumberPicker reads labels by position.
        picker?.displayedValues = supportedOptionsStrings
        picker?.maxValue = supportedOptions.size - 1
        // Starts from the stored value, so cancelling without touching the wheel confirms the
        // previous choice, which is 0 on first open, and still marks the country valid.
        var selectedOption = mCountrySelected
        picker?.setOnValueChangedListener {
                // Stores the country code at the new position, not the position itself.
                numberPicker, i, i2 -> selectedOption = supportedOptions[i2]
            Log.i(TAG, "Country Selected = $selectedOption")
        }
        // Setting the value in code does not call the OnValueChangeListener, so selectedOption
        // keeps its initial value until the user scrolls.
        picker?.value = mCountrySelected

        // Add setting to dialog
        mDialogBuilder.setOnCancelListener {
            // No buttons are set, so this cancel path is the only one that stores a result.
            Log.i(TAG, "Country Confirmed =  $selectedOption")
            mCountrySelected = selectedOption
            // The view? lookup means a cancel after the view is gone skips the label update, but
            // the fields are still written.
            val selectCountry: TextView? = view?.findViewById(R.id.selectCountry)
            selectCountry?.text = supportedOptionsStrings[selectedOption]
            mCountryValid = true
            checkReadyToSend()
        }

        // Set view to dialog
        mDialogBuilder.setView(v)

        // Show the dialog
        mDialogBuilder.show()
    }

    /**
     * Follows the same buttonless-dialog pattern as the country picker, using the model values
     * supplied by VehicleModel.
     */
    private fun showSelectModelPicker() {
        Log.i(TAG, "showSelectModelPicker")

        // Let's build the dialog
        val mDialogBuilder = AlertDialog.Builder(requireContext()).create()

        // Add a layout to the dialog
        val v = activity?.layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        v?.findViewById<TextView>(R.id.textTitle)?.text =
            requireContext().resources.getText(R.string.model)
        val picker = v?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val supportedOptions = VehicleModel.getSupportedModels()
        // Values 0 to 9 get their names from getCommercialNameByModel; any other value shows
        // "Unknown".
        val supportedOptionsStrings : Array<String> = Array(supportedOptions.size) { i ->
            when (supportedOptions[i]) {
                0 -> VehicleModel.getCommercialNameByModel(0)
                1 -> VehicleModel.getCommercialNameByModel(1)
                2 -> VehicleModel.getCommercialNameByModel(2)
                3 -> VehicleModel.getCommercialNameByModel(3)
                4 -> VehicleModel.getCommercialNameByModel(4)
                5 -> VehicleModel.getCommercialNameByModel(5)
                6 -> VehicleModel.getCommercialNameByModel(6)
                7 -> VehicleModel.getCommercialNameByModel(7)
                8 -> VehicleModel.getCommercialNameByModel(8)
                9 -> VehicleModel.getCommercialNameByModel(9)
                else -> {"Unknown"}
            }
        }

        picker?.displayedValues = supportedOptionsStrings
        picker?.maxValue = supportedOptions.size - 1
        var selectedOption = mVehicleModelSelected
        picker?.setOnValueChangedListener {
                // Stores the model value found at the new position.
                _, _, newVal -> selectedOption = supportedOptions[newVal]
            Log.i(TAG, "Model Selected = $selectedOption")
        }
        picker?.value = mVehicleModelSelected

        // Add setting to dialog
        mDialogBuilder.setOnCancelListener {
            Log.i(TAG, "Model Confirmed =  $selectedOption")
            mVehicleModelSelected = selectedOption
            requireView().findViewById<TextView>(R.id.vehicleModel).text = supportedOptionsStrings[selectedOption]
            // Marks the model valid even when the user cancelled without scrolling, which keeps
            // the earlier value.
            mModelValid = true
            checkReadyToSend()
        }

        // Set view to dialog
        mDialogBuilder.setView(v)

        // Show the dialog
        mDialogBuilder.show()
    }

    /**
     * Same dialog pattern again, except the stored selection is the picker position itself.
     */
    private fun showSelectYearPicker() {
        Log.i(TAG, "showSelectYearPicker")

        // Let's build the dialog
        val mDialogBuilder = AlertDialog.Builder(requireContext()).create()

        // Add a layout to the dialog
        val v = activity?.layoutInflater?.inflate(R.layout.tunning_dialog_picker_layout, null)
        v?.findViewById<TextView>(R.id.textTitle)?.text =
            requireContext().resources.getText(R.string.modelYear)
        val picker = v?.findViewById<NumberPicker>(R.id.picker)
        picker?.minValue = 0

        val supportedOptions = VehicleModel.getYears()
        val supportedOptionsStrings : Array<String> = Array(supportedOptions.size) {
                // Each entry is passed through toInt, so whatever numeric type getYears returns is
                // shown as a whole number.
                i -> supportedOptions[i].toInt().toString()
        }
        picker?.displayedValues = supportedOptionsStrings
        picker?.maxValue = supportedOptions.size - 1
        var selectedOption = mSelectedYear
        picker?.setOnValueChangedListener {
                // newVal is the picker position and is stored unchanged.
                _, _, newVal -> selectedOption = newVal
        }
        picker?.value = mSelectedYear

        // Add setting to dialog
        mDialogBuilder.setOnCancelListener {
            mSelectedYear = selectedOption
            // The label is rebuilt from the list entry at the stored position rather than read
            // from displayedValues.
            requireView().findViewById<TextView>(R.id.bikeYear).text =
                supportedOptions[mSelectedYear].toInt().toString()
            Log.i(TAG, "Year Selected = ${Integer(supportedOptions[mSelectedYear].toInt())}")
            mValidYear = true
            checkReadyToSend()
        }

        // Set view to dialog
        mDialogBuilder.setView(v)

        // Show the dialog
        mDialogBuilder.show()
    }

    private fun checkReadyToSend() {
        Log.i(TAG, "checkReadyToSend")
        // Send is enabled only when all three dialogs were confirmed since the last onStart and at
        // least one checkbox is checked; every other case falls through to disableSendButton.
        if ( mModelValid && mValidYear && mCountryValid &&
             requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion) != null &&
             requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion) != null) {

            // Either checkbox on its own is enough; the early return skips the disable call below.
            if (requireView().findViewById<AppCompatCheckBox>(R.id.checkboxRequestImprove).isChecked) {
                enableSendButton()
                return
            }

            if (requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).isChecked) {
                enableSendButton()
                return
            }
        }

        disableSendButton()
    }

    private fun disableSendButton() {
        Log.i(TAG, "disableSendButton")
        val sendButton: Button? = requireView().findViewById(R.id.sendButton)
        if (sendButton != null) {
            sendButton.setEnabled(false)
        }
        val skipButton: Button? = requireView().findViewById(R.id.sendButton)
        if (skipButton != null) {
            // Dropping the opacity to 20% makes the disabled state visible as well as unclickable.
            skipButton.setAlpha(0.2f)
        }
    }

    private fun enableSendButton() {
        Log.i(TAG, "enableSendButton")
        val sendButton: Button? = requireView().findViewById(R.id.sendButton)
        if (sendButton != null) {
            sendButton.setEnabled(true)
        }
        val skipButton: Button? = requireView().findViewById(R.id.sendButton)
        if (skipButton != null) {
            // Restores full opacity to match the enabled state.
            skipButton.setAlpha(1f)
        }
    }

    private fun sendMail() {
        Log.i(TAG, "sendMail")

        val intent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL expects an array of recipients, even when there is only one.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL))
        intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT)
        intent.putExtra(Intent.EXTRA_TEXT, getMessage())
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.type = "message/rfc822"
        val chooserIntent = Intent.createChooser(intent, "Select Email Sending App")

        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.personalDataContactMessage)
        // The chooser opens only after the user taps OK on the personal-data notice.
        builder.setPositiveButton(R.string.ok) { di, _ ->
            di.dismiss()
            startActivity(chooserIntent)
        }
        builder.create().show()
        // checkForSentMail reads this flag when the fragment starts again after the email app
        // returns.
        mMailSent = true
    }

    /**
     * Builds the body from the TextViews currently on screen, so it carries exactly the labels the
     * user saw.
     */
    private fun getMessage(): String {
        val buffer = StringBuffer()

        // Any state other than Suggestion being checked is reported as a request; while Send is
        // enabled, that means the request box is ticked.
        if (requireView().findViewById<AppCompatCheckBox>(R.id.checkboxSuggestion).isChecked) {
            buffer.append(String.format("Type: Suggestion to improve\n"));
        } else {
            buffer.append(String.format("Type: Request to improve\n"));
        }
        buffer.append(String.format("Country: %s\n\n", requireView().findViewById<TextView>(R.id.selectCountry).text));

        buffer.append(String.format("OS: Android-%s\n", requireView().findViewById<TextView>(R.id.osVersion).text));
        buffer.append(String.format("Phone model: %s\n\n", requireView().findViewById<TextView>(R.id.phoneModel).text));

        buffer.append(String.format("App name: %s\n", requireView().findViewById<TextView>(R.id.appName).text));
        buffer.append(String.format("App version: %s\n\n", requireView().findViewById<TextView>(R.id.appVersion).text));

        buffer.append(String.format("Bike model: %s\n",  requireView().findViewById<TextView>(R.id.vehicleModel).text));
        buffer.append(String.format("Bike year: %s\n\n", requireView().findViewById<TextView>(R.id.bikeYear).text));

        // The body ends with an open "Comments: " line for the user to finish in the email app.
        buffer.append(String.format("Comments: "));

        return buffer.toString()
    }

    companion object {
        /**
         * Log tag used by every Log.i call in the fragment.
         */
        private const val TAG = "ContactFragment"
        /**
         * The single recipient placed in EXTRA_EMAIL by sendMail.
         */
        private const val EMAIL = "feedback@support-desk.example"
        /**
         * Subject line passed to the email app unchanged.
         */
        private const val SUBJECT = "Contact-Rideology"
    }
}
