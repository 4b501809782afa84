/*
 * Turns BLEManager connection state and device emissions into connected or disconnected calls on
 * the settings view. Both subscriptions are made in init, and each emission is posted as a Message
 * to mHandler, whose callback then calls the view. The view is therefore called on the thread of
 * the Looper that mHandler was created with. The subscriptions stay in mDisposables until
 * onDestroy disposes them.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings

import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.Presenter
import io.reactivex.disposables.CompositeDisposable

class NewSettingsPresenter : Presenter<NewSettingsPresenter.View>() {

    companion object {
        private const val TAG = "NewSettingsPresenter"

        private const val WHAT_CONNECTED = 1
        private const val WHAT_DISCONNECTED = 2
    }

    // interfaces
    interface View : Presenter.View {
        fun showDevice(device: BLEDevice)

        fun onConnectionLost()
        fun onConnectionStabilised()
    }

    private val mDisposables = CompositeDisposable()

    /**
     * Handler(Callback) without a Looper uses the Looper of the constructing thread, so the
     * presenter must be built on a thread that has one, such as the main thread.
     */
    private val mHandler = Handler(object: Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            var messageProcessed = true

            when (msg!!.what) {
                WHAT_CONNECTED -> {
                    getView()?.onConnectionStabilised()
                }
                WHAT_DISCONNECTED -> {
                    getView()?.onConnectionLost()
                }
                else -> {
                    // Returning false lets Handler fall back to its own handleMessage for unknown
                    // message codes.
                    messageProcessed = false
                }
            }

            return messageProcessed
        }
    })

    /**
     * Kotlin runs initializers in declaration order, so mDisposables and mHandler already exist
     * here even if a stream emits during subscribe.
     */
    init {
        Log.i(TAG, "init")
        subscribeToConnectionState()
    }

    private fun subscribeToConnectionState() {
        BLEManager.state.asObservable().subscribe {
            // any state other than CONNECTED (including null) is reported as disconnected
            when (it) {
                BLEConnectionState.CONNECTED -> {
                    val message = Message()
                    message.what = WHAT_CONNECTED
                    mHandler.sendMessage(message)
                    // Skips the disconnected message below. For example, CONNECTED posts one
                    // WHAT_CONNECTED message, while DISCONNECTED posts one WHAT_DISCONNECTED
                    // message.
                    return@subscribe
                }
                else -> {}
            }
            val message = Message()
            message.what = WHAT_DISCONNECTED
            mHandler.sendMessage(message)
        }.also { mDisposables.add(it) }

        // Any emitted device value is reported as connected; the device itself is not inspected.
        BLEManager.device.asObservable().subscribe {
            val message = Message()
            message.what = WHAT_CONNECTED
            mHandler.sendMessage(message)
        }.also { mDisposables.add(it) }
    }

    /**
     * Ends both subscriptions; the presenter sends nothing more to its view.
     */
    fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mDisposables.dispose()
    }

}
