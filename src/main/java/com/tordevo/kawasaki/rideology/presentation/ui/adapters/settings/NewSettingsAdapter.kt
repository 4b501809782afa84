/*
 * Drives a fixed settings list in a RecyclerView. Row positions are hard-coded constants, and
 * getItemViewType maps each position to one of three row kinds. onCreateViewHolder inflates the
 * layout for that kind, and onBindViewHolder fills the row by matching the position again. Header
 * rows show a section title; item rows show a title and, on click, either start an activity or
 * report a SettingItem to the Listener. The single pairing row shows connection state from two
 * nullable fields, which updateConnection writes before it asks for that row to be rebound.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.settings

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
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.domain.model.settings.SettingItem
import com.tordevo.kawasaki.rideology.presentation.ui.activities.InfoFromTutorialsActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.RenameFromTutorialsActivity

class NewSettingsAdapter(
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Name of the connected device. When it is null, the next bind hides the name and clears the
     * row's selected state.
     */
    private var mConnectedTo: String? = null
    /**
     * Set to the pairing row's name view whenever that row is bound while connected; it is not
     * reset when the connection goes away.
     */
    private var mPairedDevice: TextView? = null
    /**
     * Last RSSI in dBm given to updateConnection. When it is null, the next bind hides the signal
     * icon.
     */
    private var mSignalLevel: Int? = null

    /**
     * Both values are stored before the rebind is requested, so the bind that follows reads the
     * new pair together.
     */
    fun updateConnection(rssi: Int?, connectedTo: String?) {
        Log.i(TAG, "updateConnection: rssi= $rssi, connectedTo= $connectedTo")
        mSignalLevel = rssi
        mConnectedTo = connectedTo
        // ITEM_VEHICLE_PAIRING is position 1, so only the pairing row is rebound and the header
        // and item rows are left as they are.
        notifyItemChanged(ITEM_VEHICLE_PAIRING)
    }

    var description: String = ""
        set(value) {
            field = value
            // Every assignment, even of the same text, rebinds all 11 rows.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value getItemViewType returned for the position being created.
        return when (viewType) {
            TYPE_HEADER -> {
                HeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.settings_header_cardview, parent, false)
                )
            }
            TYPE_PAIRING -> {
                ItemPairingHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.settings_item_pairing_cardview, parent, false)
                )
            }
            TYPE_ITEM -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.settings_item_cardview, parent, false)
                )
            }
            else -> {
                // Any other type falls back to the pairing layout, and onBindViewHolder then binds
                // it as the pairing row because it dispatches on holder class.
                ItemPairingHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.settings_item_pairing_cardview, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches first on holder class and then on the absolute position, since each position
        // has one fixed meaning.
        when (holder) {
            is HeaderViewHolder -> {
                // Only positions 0, 2, 5 and 8 are headers, which matches what getItemViewType
                // returns for TYPE_HEADER.
                when (position) {
                    HEADER_PAIRING -> {
                        holder.header.text = RideologyApp.instance.getText(R.string.pairing)
                    }
                    HEADER_TUTORIALS -> {
                        holder.header.text = RideologyApp.instance.getText(R.string.tutorials)
                    }
                    HEADER_LEGAL -> {
                        holder.header.text = RideologyApp.instance.getText(R.string.legal)
                    }
                    HEADER_ABOUT -> {
                        holder.header.text = RideologyApp.instance.getText(R.string.about)
                    }
                }
            }
            is ItemViewHolder -> {
                // The arrow is tinted gray on every bind because recycled holders keep their tint.
                holder.imgArrow.setColorFilter(Color.GRAY)
                when (position) {
                    ITEM_CLEAR -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.clearDevices)
                    }
                    ITEM_RENAME -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.renameDevice)
                    }
                    ITEM_MANUAL -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.manual)
                    }
                    ITEM_TERMS_AND_CONDITIONS -> {
                        holder.title.text =
                            RideologyApp.instance.getText(R.string.termsAndCondition)
                    }
                    ITEM_PRIVACY_POLICY -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.privacyPolicy)
                    }
                    ITEM_CONTACT -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.contact)
                    }
                    ITEM_ABOUT_APPLICATION -> {
                        holder.title.text = RideologyApp.instance.getText(R.string.aboutApplication)
                    }
                }
                // The lambda captures the position at bind time. It matches the row because this
                // adapter never inserts, removes or moves rows.
                holder.cardView.setOnClickListener {
                    when (position) {
                        ITEM_CLEAR -> {
                            // Clear and rename start activities directly from the clicked view's
                            // context and do not notify the Listener.
                            it.context.startActivity(
                                InfoFromTutorialsActivity.newIntent(
                                    it.context
                                )
                            )
                        }
                        ITEM_RENAME -> {
                            it.context.startActivity(
                                RenameFromTutorialsActivity.newIntent(
                                    it.context
                                )
                            )
                        }
                        ITEM_MANUAL -> {
                            holder.title.text = RideologyApp.instance.getText(R.string.manual)
                            // The remaining item rows map one-to-one to a SettingItem, and the
                            // listener decides what happens.
                            listener.onItemClicked(SettingItem.MANUAL)
                        }
                        //Legal
                        ITEM_TERMS_AND_CONDITIONS -> {
                            holder.title.text =
                                RideologyApp.instance.getText(R.string.termsAndCondition)
                            listener.onItemClicked(SettingItem.TERMS_CONDITIONS)
                        }
                        ITEM_PRIVACY_POLICY -> {
                            holder.title.text = RideologyApp.instance.getText(R.string.privacyPolicy)
                            listener.onItemClicked(SettingItem.PRIVACY_POLICY)
                        }
                        //About
                        ITEM_CONTACT -> {
                            holder.title.text = RideologyApp.instance.getText(R.string.contact)
                            listener.onItemClicked(SettingItem.CONTACT)
                        }
                        ITEM_ABOUT_APPLICATION -> {
                            holder.title.text =
                                RideologyApp.instance.getText(R.string.aboutApplication)
                            listener.onItemClicked(SettingItem.ABOUT)
                        }
                    }
                }
            }
            is ItemPairingHolder -> {
                holder.titlePairing.text = RideologyApp.instance.getText(R.string.vehiclePairing)
                // The click listener is replaced on each bind, so a recycled holder never keeps an
                // older handler.
                holder.cardViewPairing.setOnClickListener { listener.onItemClicked(SettingItem.VEHICLE_PAIRING) }
                holder.imgNext.setColorFilter(Color.GRAY)
                // INVISIBLE rather than GONE keeps the icon's space in the layout while no RSSI is
                // known.
                if (mSignalLevel != null) {
                    holder.signal.visibility = View.VISIBLE
                    // mSignalLevel is a mutable property, so Kotlin cannot smart-cast it after the
                    // null check, and !! is used instead.
                    holder.setSignal(mSignalLevel!!)
                } else {
                    holder.signal.visibility = View.INVISIBLE
                }
                if (mConnectedTo != null) {
                    holder.name.visibility = View.VISIBLE
                    holder.name.text = mConnectedTo
                    // Marks the whole row as selected while connected, so state-based drawables in
                    // the layout can reflect it; the else branch resets this for recycled views.
                    holder.itemView.isSelected = true
                    mPairedDevice = holder.name
                } else {
                    holder.name.visibility = View.INVISIBLE
                    holder.itemView.isSelected = false
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at 11, so the positions run from 0 to 10.
        return TOTAL_HOLDERS
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 5 maps to TYPE_HEADER, position 1 to TYPE_PAIRING, and positions 3
        // or 9 fall to TYPE_ITEM.
        return when (position) {
            HEADER_PAIRING -> {
                TYPE_HEADER
            }
            ITEM_VEHICLE_PAIRING -> {
                TYPE_PAIRING
            }
            HEADER_TUTORIALS -> {
                TYPE_HEADER
            }
            HEADER_LEGAL, HEADER_ABOUT -> {
                TYPE_HEADER
            }
            else -> {
                TYPE_ITEM
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list, to act on item clicks.
     */
    interface Listener {
        fun onItemClicked(item: SettingItem)
    }

    companion object {
        //Header
        private const val HEADER_PAIRING = 0
        /**
         * The row order is: header 0, pairing 1, header 2, clear 3, rename 4, header 5, terms 6,
         * privacy 7, header 8, contact 9, manual 10.
         */
        private const val HEADER_TUTORIALS = 2
        private const val HEADER_LEGAL = 5
        private const val HEADER_ABOUT = 8

        //Items
        private const val ITEM_VEHICLE_PAIRING = 1
        private const val ITEM_CLEAR = 3
        private const val ITEM_RENAME = 4

        private const val ITEM_TERMS_AND_CONDITIONS = 6
        private const val ITEM_PRIVACY_POLICY = 7
        private const val ITEM_CONTACT = 9
        private const val ITEM_MANUAL = 10
        private const val ITEM_ABOUT_APPLICATION = 255

        private const val TAG = "NewSettingsAdapter"

        /**
         * These are the view types returned by getItemViewType. Each one picks the layout in
         * onCreateViewHolder and the holder class in onBindViewHolder.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_PAIRING = 2
        private const val TYPE_ITEM = 3

        private const val TOTAL_HOLDERS = 11

        class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The layout must contain R.id.header; otherwise the non-null property type makes
             * holder creation throw.
             */
            val header: TextView = view.findViewById<TextView>(R.id.header)
        }

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cardView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.cardView)
            val title: TextView = view.findViewById<TextView>(R.id.title)
            val description: TextView = view.findViewById<TextView>(R.id.description)
            val imgArrow: ImageView = view.findViewById<ImageView>(R.id.imgArrow)
        }

        class ItemPairingHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Each !! makes holder creation throw at once if the pairing layout lacks one of these
             * ids, instead of failing later during binding.
             */
            val cardViewPairing = view.findViewById<ConstraintLayout>(R.id.cardViewPairing)!!
            val titlePairing = view.findViewById<TextView>(R.id.titlePairing)!!
            val signal = view.findViewById<ImageView>(R.id.signal)!!
            val name = view.findViewById<TextView>(R.id.name)!!
            val imgNext = view.findViewById<ImageView>(R.id.imageNext)!!

            // Picks the signal icon for the given RSSI in dBm
            fun setSignal(rssi: Int) {
                // Worked values: -25 and -30 give high; -50 gives medium; -67 and -80 give low,
                // because the medium range excludes -67 itself.
                signal.setImageResource(
                    when {
                        rssi >= -30 -> R.drawable.ic_signal_high
                        rssi < -30 && rssi > -67 -> R.drawable.ic_signal_medium
                        else -> R.drawable.ic_signal_low
                    }
                )
            }
        }
    }
}
