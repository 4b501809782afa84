/*
 * Wires the five buttons of fragment_recording to a RecordingViewModel and shows or hides them by
 * recording status. Setting viewModel attaches click listeners that call the model's click
 * methods. When a lifecycle owner is already set, it also observes statusData, so each status
 * change calls invalidateAll. That call requests a rebind, and executeBindings then reads the
 * model's status and sets each button's visibility. The pending flag tracks whether such a rebind
 * is still due.
 */
package com.tordevo.kawasaki.rideology.databinding

import android.view.View
import android.widget.Button
import android.widget.Chronometer
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.model.RecordingStatus
import com.tordevo.kawasaki.rideology.presentation.viewmodel.RecordingViewModel

/**
 * Binding of fragment_recording, written by hand in place of the data-binding compiler's output
 * (which needs the Android Gradle plugin): its buttons post the view model's events, and they show
 * as the recording status allows.
 */
class FragmentRecordingBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val chronometer: Chronometer = root.findViewById(R.id.chronometer)
    private val buttonStart: Button = root.findViewById(R.id.buttonStart)
    private val buttonPause: Button = root.findViewById(R.id.buttonPause)
    private val buttonResume: Button = root.findViewById(R.id.buttonResume)
    private val buttonStop: Button = root.findViewById(R.id.buttonStop)
    private val buttonBack: Button = root.findViewById(R.id.buttonBack)

    /**
     * Starts true, so hasPendingBindings reports work until the first executeBindings runs.
     */
    private var pending = true

    var viewModel: RecordingViewModel? = null
        set(value) {
            field = value
            // Each listener captures the model being set, so assigning another model replaces all
            // five listeners; a null model leaves every button doing nothing.
            buttonStart.setOnClickListener { value?.onStartClick() }
            buttonPause.setOnClickListener { value?.onPauseClick() }
            buttonResume.setOnClickListener { value?.onResumeClick() }
            buttonStop.setOnClickListener { value?.onStopClick() }
            buttonBack.setOnClickListener { value?.onBackClick() }
            // Observes only if lifecycleOwner was set before the model; in the other order,
            // statusData changes do not rebind the view. Each model assigned adds its own
            // observer.
            lifecycleOwner?.let { owner -> value?.statusData?.observe(owner, { invalidateAll() }) }
            invalidateAll()
        }

    override fun executeBindings() {
        pending = false
        // With no model, the buttons show as for NotStarted. Example: ManualPaused shows Resume
        // and Stop only, and Recording or PlayAfterManualPaused shows Pause and Stop.
        val status = viewModel?.status ?: RecordingStatus.NotStarted()
        val notStarted = status is RecordingStatus.NotStarted
        val recording = status is RecordingStatus.Recording || status is RecordingStatus.PlayAfterManualPaused
        buttonStart.visibility = if (notStarted) View.VISIBLE else View.GONE
        buttonBack.visibility = if (notStarted) View.VISIBLE else View.GONE
        buttonPause.visibility = if (recording) View.VISIBLE else View.GONE
        buttonResume.visibility = if (status is RecordingStatus.ManualPaused) View.VISIBLE else View.GONE
        buttonStop.visibility = if (notStarted) View.GONE else View.VISIBLE
    }

    /**
     * No observable fields or layout variables are used, so both this and setVariable report
     * nothing handled.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {
        pending = true
        requestRebind()
    }

    override fun hasPendingBindings() = pending
}
