package com.tordevo.kawasaki.rideology.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tordevo.kawasaki.rideology.presentation.model.RecordingStatus
import com.tordevo.kawasaki.rideology.presentation.utils.Event

/**
 * State of the trip recording screen. The layout's buttons post view events that RecordingFragment
 * handles: 0 start, 1 stop, 2 back, 3 pause, 4 resume. The fragment sets status from the
 * recording service; the binding shows the buttons that fit it.
 */
class RecordingViewModel : ViewModel() {
    companion object {
        const val START = 0
        const val STOP = 1
        const val BACK = 2
        const val PAUSE = 3
        const val RESUME = 4
    }

    private val _viewEvents = MutableLiveData<Event<Int>>()
    val viewEvents: LiveData<Event<Int>>
        get() = _viewEvents

    private val _statusData = MutableLiveData<RecordingStatus>(RecordingStatus.NotStarted())
    val statusData: LiveData<RecordingStatus>
        get() = _statusData

    var status: RecordingStatus = RecordingStatus.NotStarted()
        set(value) {
            field = value
            _statusData.value = value
        }

    fun onStartClick() = setEvent(START)
    fun onStopClick() = setEvent(STOP)
    fun onBackClick() = setEvent(BACK)
    fun onPauseClick() = setEvent(PAUSE)
    fun onResumeClick() = setEvent(RESUME)

    private fun setEvent(id: Int) {
        _viewEvents.value = Event(id)
    }
}
