/*
 * Lists scanned BLE devices as cards in a RecyclerView, showing each name, a signal icon chosen
 * from its RSSI and a bike image tinted and faded by connection state. Devices come in through
 * addItem, which skips any address already seen by checking the parallel addresses list, or by
 * assigning a whole new devices list; clear empties both lists. Tapping a card passes that device
 * to listener, which must be assigned before the first tap.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.ble_connection

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice

class PairingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * ViewHolder sits inside the companion object, so onCreateViewHolder builds this nested type
     * and onBindViewHolder casts back to it.
     */
    companion object{
        const val TAG = "PairingAdapter"
        const val SIGNAL_AMAZING = -30
        const val SIGNAL_VERY_GOOD = -67
        const val ALPHA_CONNECTED = 1.0F
        const val ALPHA_DISCONNECTED = 0.2F

        //创建一个绑定卡片内容的ViewHolder类
        class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val cardView: ConstraintLayout = view.findViewById(R.id.cardViewDevice)
            val name: TextView = view.findViewById(R.id.name)
            val signal: ImageView = view.findViewById(R.id.signal)
            val bikeImg: ImageView = view.findViewById(R.id.imageView2)
        }
    }

    /**
     * Addresses of devices added through addItem, used only to reject duplicates; assigning
     * devices does not update it.
     */
    private var addresses = mutableListOf<String>()
    /**
     * Being lateinit, a card tapped before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: PairingAdapter.Listener

    /**
     * Assigning a new list replaces the adapter's data and redraws every card.
     */
    var devices: MutableList<BLEDevice> = mutableListOf() // backing field
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val cardView = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_cardview, parent, false)
        return ViewHolder(cardView)
    }

    //需要知道有多少个Device，才能决定显示多少卡片
    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        Log.i(TAG, "onBindViewHolder")
        val viewHolder = holder as ViewHolder

        //设置Device名称，RSSI图标显示
        viewHolder.name.text = devices[position].name
        viewHolder.name.isSelected = true

        // The handler captures the position from this bind, so it reads devices at that index when
        // tapped.
        viewHolder.cardView.setOnClickListener {
            Log.i(TAG, "ClickListener: ${devices[position]}")
            listener.onDeviceSelected(devices[position])
        }

        //计算信号强度，并且显示图标
        val rssi = devices[position].rssi

        // For example rssi -25 gives high, -50 gives medium, and -67 gives low because the medium
        // test excludes SIGNAL_VERY_GOOD itself.
        val signalIcon = when {
            rssi >= SIGNAL_AMAZING -> R.drawable.ic_signal_high
            rssi < SIGNAL_AMAZING && rssi > SIGNAL_VERY_GOOD -> R.drawable.ic_signal_medium
            else -> R.drawable.ic_signal_low
        }

        if(devices[position].isConnected) {
            viewHolder.bikeImg.alpha = ALPHA_CONNECTED
            viewHolder.bikeImg.setColorFilter(Color.rgb(69, 176, 53))
        } else {
            viewHolder.bikeImg.alpha = ALPHA_DISCONNECTED
            viewHolder.bikeImg.setColorFilter(Color.rgb(255, 255, 255))
        }

        viewHolder.signal.setImageResource(signalIcon)
    }

    fun clear() {
        devices.clear()
        addresses.clear()
        notifyDataSetChanged()
    }


    fun addItem(device: BLEDevice) {
        Log.i(TAG, "addItem: ${device.address}")
        Log.i(TAG, "addItem: addresses list:$addresses")

        if(!addresses.contains(device.address)) { //用来判断重复添加的Device
            addresses.add(device.address)
            devices.add(device)

        }

        notifyDataSetChanged()
    }

    interface Listener {
        fun onDeviceSelected(device: BLEDevice)
    }
}
