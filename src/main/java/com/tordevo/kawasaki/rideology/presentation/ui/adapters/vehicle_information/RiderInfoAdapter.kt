/*
 * Fills a RecyclerView with one card per vehicle feature, such as odometer, trips, fuel, range,
 * mileage, speed, lean angle, battery, service, oil and rider, in an order the user can rearrange
 * and that is kept in SharedPreferences. Each list position maps to a feature ID through
 * featuresOrder. getItemViewType returns that ID, or a separate type for the text fuel layout;
 * onCreateViewHolder inflates the matching layout and holder; onBindViewHolder casts the holder
 * back and writes text built by the get...Text helpers. Those helpers read the latest vehicle
 * information, vehicle status, service indicator and unit and format codes, each set by an update
 * method that then rebinds every item, so updates may arrive in any order. swapItems reorders
 * featuresOrder in place, and updateFeaturesOrder(from, to) then writes the whole order back to
 * storage.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_information

import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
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
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.ServiceIndicator
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformation
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * This is an Adapter class for [RecyclerView]
 * Use to display information about vehicle. The order of vehicle's attribute can be changed by user
 */
class RiderInfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ViewHolders
    private class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holder for any view type that onCreateViewHolder does not match; it writes no text and
         * only dims or restores its whole card.
         */
        private val mView = view
        /**
         * Setting enable only changes the card's alpha, to ALPHA_ENABLE (1.0) when true or
         * ALPHA_DISABLE (0.3) when false. Touch handling and the displayed text are left as they
         * are. Every holder below repeats this same setter.
         */
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        /**
         * The property initializer stores true without running the setter, so this assignment is
         * what sets the freshly inflated view to full opacity.
         */
        init {
            enable = true
        }

    }

    private class OdometerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Odometer card; its text goes to tvOdometerValue.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        /**
         * Runs the setter once so the new card starts at full opacity.
         */
        init {
            enable = true
        }

        /**
         * Not stored: each get or set looks tvOdometerValue up in the card again, so the TextView
         * holds the only copy of the value.
         */
        var odometerValue: String
            get() {
                val textView = mView.findViewById(R.id.tvOdometerValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvOdometerValue) as TextView
                textView.text = value
            }
    }

    private class TotalTimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Total riding time card.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Backed by the tvTotalTimeValue text, which receives strings such as "12 h 34 m" from
         * getTotalTimeText.
         */
        var tvTotalTimeValue: String
            get() {
                val textView = mView.findViewById(R.id.tvTotalTimeValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvTotalTimeValue) as TextView
                textView.text = value
            }
    }

    private class FuelConsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Fuel consumption card.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Backed by tvFuelConsValue; receives getFuelConsText output such as "7.5 L" or the
         * model's empty text.
         */
        var tvFuelConsValue: String
            get() {
                val textView = mView.findViewById(R.id.tvFuelConsValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvFuelConsValue) as TextView
                textView.text = value
            }
    }

    private class TripsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Trip card holding two independent counters, A and B, each backed by its own TextView and
         * filled from its own helper.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        var tripAText: String
            get() {
                val textView = mView.findViewById(R.id.tvTripAValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvTripAValue) as TextView
                textView.text = value
            }

        var tripBText: String
            get() {
                val textView = mView.findViewById(R.id.tvTripBValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvTripBValue) as TextView
                textView.text = value
            }
    }

    private class FuelLevelTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Text fuel card, used in place of the segment gauge when the model ID is 2 or 7.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Backed by tvFuelLevel; shows the word chosen by getFuelLevelText, such as the low or
         * error text in upper case.
         */
        var levelText: String
            get() {
                val textView = mView.findViewById(R.id.tvFuelLevel) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvFuelLevel) as TextView
                textView.text = value

            }
    }

    private class FuelLevelSegmentsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Six-segment fuel gauge card. Besides the whole-card alpha from enable, it owns a blink
         * animation on the inner segments container, and the level setter switches between the
         * gauge and a "---" placeholder.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        // Define an animator just for the animation of Fuel Level Sections
        private var mBlinkAnim: ObjectAnimator = ObjectAnimator.ofFloat(mView.findViewById<ConstraintLayout>(R.id.fuelLevelSegmentsContainer), "alpha", ALPHA_ENABLE, 0.0f).apply {
            // Each fade from ALPHA_ENABLE to 0 lasts 500 ms. REVERSE with INFINITE makes the
            // container fade out and back every 1000 ms until it is paused. The card's own alpha
            // from enable combines with this one, so a disabled gauge blinks between 0.3 and 0 of
            // full opacity.
            duration = 500
            setEvaluator(FloatEvaluator())
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }

        /**
         * Applies full opacity to the card. Property initializers and init blocks run top to
         * bottom, so the animator above is already built at this point.
         */
        init {
            enable = true
        }

        /**
         * Only the setter updates the view, so the initial FEATURE_UNKNOWN is stored without
         * hiding anything, and the layout's own visibility shows until the first bind. Values 1 to
         * 6 light that many segments from imgGauge1 upward and pause blinking. Value 0 lights just
         * the first segment and 7 lights all six, and both of these blink. Any other value, 255
         * included, hides the gauge and shows "---". Example: level 3 makes segments 1-3 active
         * and 4-6 inactive, with no blinking.
         */
        var level = FEATURE_UNKNOWN
            set(value) {
                field = value
                when (value) {
                    // Same single lit segment as level 1, but blinking.
                    0 -> {
                        showSegments()
                        startBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    1 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    2 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    3 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    4 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    5 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_UNACTIVE)
                    }
                    6 -> {
                        showSegments()
                        stopBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                    }
                    // All six segments lit as for level 6, with blinking started.
                    7 -> {
                        showSegments()
                        startBlinking()

                        mView.findViewById<ImageView>(R.id.imgGauge1).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge2).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge3).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge4).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge5).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                        mView.findViewById<ImageView>(R.id.imgGauge6).setBackgroundResource(COLOR_GAUGE_ACTIVE)
                    }
                    else -> {
                        // Covers 255 and any out-of-range value, such as 8 or a negative number.
                        hideSegment()

                        val textView = mView.findViewById(R.id.tvNA) as TextView
                        textView.text = "---"
                    }
                }
            }

        // Hide the Fuel Level segments, and display the tvNA text
        private fun hideSegment() {
            // INVISIBLE, unlike GONE, keeps each view's space, so the card keeps its size when it
            // switches between the gauge and tvNA.
            mView.findViewById<ConstraintLayout>(R.id.levelContainer).visibility = View.INVISIBLE
            mView.findViewById<TextView>(R.id.tvE).visibility = View.INVISIBLE
            mView.findViewById<TextView>(R.id.tvF).visibility = View.INVISIBLE
            mView.findViewById<TextView>(R.id.tvNA).visibility = View.VISIBLE
        }

        // Hide the tvNA text, and display the Fuel Level segments
        private fun showSegments() {
            // Visibility only; the level setter sets the segment colors right after this call.
            mView.findViewById<ConstraintLayout>(R.id.levelContainer).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tvE).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tvF).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tvNA).visibility = View.INVISIBLE
        }

        // Start the blinking animation
        private fun startBlinking() {
            // An animator that has never started is started from full alpha. After stopBlinking
            // has paused it, the animator still counts as running, so the else branch resumes it
            // from where it stopped instead of starting over. A running, unpaused animator is left
            // alone, so repeated binds do not restart the blink.
            if (!mBlinkAnim.isRunning) {
                mBlinkAnim.start()
                mView.findViewById<ConstraintLayout>(R.id.fuelLevelSegmentsContainer).alpha = ALPHA_ENABLE
            } else if (mBlinkAnim.isPaused) {
                mBlinkAnim.resume()
            }
        }

        // Stop the blinking animation
        private fun stopBlinking() {
            // pause() rather than cancel() keeps the animator resumable by startBlinking. When
            // nothing is running, the call does nothing and the alpha is not touched.
            if (mBlinkAnim.isRunning) {
                mBlinkAnim.pause()
                // Pausing can leave the container at an intermediate alpha, so reset it to normal.
                mView.findViewById<ConstraintLayout>(R.id.fuelLevelSegmentsContainer).alpha = ALPHA_ENABLE
            }
        }
    }

    private class RangeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Range card, backed by tvRangeValue.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Receives getRangeText output, for example "250 km (+)" or "---".
         */
        var rangeText: String
            get() {
                val textView = mView.findViewById(R.id.tvRangeValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvRangeValue) as TextView
                textView.text = value
            }
    }

    private class MileageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Average fuel mileage card.
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Backed by tvAverageValue; getAvrMileageText supplies either a value with the selected
         * mileage unit or the model's empty text.
         */
        var avgText: String
            get() {
                val textView = mView.findViewById(R.id.tvAverageValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvAverageValue) as TextView
                textView.text = value
            }
    }

    private class SpeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Average speed card. Its avgText is backed by tvAvgValue, a different TextView from
         * MileageViewHolder's avgText.
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        var avgText: String
            get() {
                val textView = mView.findViewById(R.id.tvAvgValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvAvgValue) as TextView
                textView.text = value
            }
    }

    private class MaxLeanAngleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Maximum lean angle card with separate left and right values.
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * onBindViewHolder writes both angle texts before enable, and both depend on the same
         * supported-feature flag.
         */
        var leftAngleText: String
            get() {
                val textView = mView.findViewById(R.id.tvLeftValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvLeftValue) as TextView
                textView.text = value
            }

        var rightAngleText: String
            get() {
                val textView = mView.findViewById(R.id.tvRightValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvRightValue) as TextView
                textView.text = value
            }
    }

    private class BatteryLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Battery card, filled from vehicleStatus rather than vehicleInfo.
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Receives text such as "12.8 V" from getBatteryLevelText.
         */
        var batteryLevelText: String
            get() {
                val textView = mView.findViewById(R.id.tvBatteryValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvBatteryValue) as TextView
                textView.text = value
            }
    }

    private class KawasakiServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Service card showing a distance (atText) and a date (byText).
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        /**
         * Backed by tvAtValue; receives the distance from getServiceAtText, or "---" when the card
         * is turned off.
         */
        var atText: String
            get() {
                val textView = mView.findViewById(R.id.tvAtValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvAtValue) as TextView
                textView.text = value
            }

        /**
         * Backed by tvServiceByValue; receives the date built by getServiceByText.
         */
        var byText: String
            get() {
                val textView = mView.findViewById(R.id.tvServiceByValue) as TextView
                return textView.text.toString()
            }
            set(value) {
                val textView = mView.findViewById(R.id.tvServiceByValue) as TextView
                textView.text = value
            }
    }

    private class OilViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Oil change card. In onBindViewHolder, byText gets the date and inText gets the distance.
         */
        private val mView = view

        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        var inText: String
            get() {
                val tvIn = mView.findViewById(R.id.tvInValue) as TextView
                return tvIn.text.toString()
            }
            set(value) {
                val tvIn = mView.findViewById(R.id.tvInValue) as TextView
                tvIn.text = value
            }

        var byText: String
            get() {
                val tvBy = mView.findViewById(R.id.tvByValue) as TextView
                return tvBy.text.toString()
            }
            set(value) {
                val tvBy = mView.findViewById(R.id.tvByValue) as TextView
                tvBy.text = value
            }
    }

    private class RiderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Rider card with a single distance taken from the rider setting fields of the service
         * indicator.
         */
        private val mView = view
        var enable = true
            set(isEnable) {
                field = isEnable
                if (isEnable) {
                    mView.alpha = ALPHA_ENABLE
                } else {
                    mView.alpha = ALPHA_DISABLE
                }
            }

        init {
            enable = true
        }

        var riderText: String
            get() {
                val tvRider = mView.findViewById(R.id.tvRiderValue) as TextView
                return tvRider.text.toString()
            }
            set(value) {
                val tvRider = mView.findViewById(R.id.tvRiderValue) as TextView
                tvRider.text = value
            }
    }

    // Constants
    companion object {
        /**
         * Log tag for every message the adapter writes.
         */
        private const val TAG = "RiderInfoAdapter"

        /**
         * Alpha levels used by every holder's enable setter; 0.3 leaves an unsupported card
         * visible but dimmed.
         */
        const val ALPHA_ENABLE = 1.0f
        const val ALPHA_DISABLE = 0.3f

        // Marks an unknown value (missing saved position, unknown fuel level)
        private const val FEATURE_UNKNOWN = 255

        // View type of the text fuel layout, kept apart from the segment gauge's type 3
        private const val VIEW_TYPE_FUEL_LEVEL_TEXT = -3

        /* Converts km to miles */
        private const val MILES_PER_KM = 0.621371f

        // If Range value is this value: just show "---" on app
        private const val EMPTY_RANGE = 1023

        // If Average Mileage is this value: show the model's empty text instead of a value
        private const val EMPTY_AV_MILEAGE = 409.5f

        /**
         * Keys for SharedPreferences to save/load item position
         */
        private const val SHARED_PREFERENCES_VI = "VEHICLE_INFO_SHARED_PREFERENCES"
        /**
         * Key prefix. A full key is the prefix plus a list position, with the feature ID as the
         * value; for example, position 4 is stored as "KHI_VEHICLE_INFO_ITEM_POSITION_4".
         */
        private const val POSITION_KEY = "KHI_VEHICLE_INFO_ITEM_POSITION_"

        // Color for the Gas Level
        private val COLOR_GAUGE_ACTIVE = R.color.colorGaugeActive
        /**
         * These are color resource IDs for setBackgroundResource, not color values.
         */
        private val COLOR_GAUGE_UNACTIVE = R.color.colorGaugeUnactive

        /* Save the positions for all items */
        internal fun saveItemPosition(newOrder: HashMap<Int, Int>) {
            // Writes every entry of newOrder under POSITION_KEY plus its position, with the
            // feature ID as the stored int. apply() updates the in-memory preferences at once and
            // writes to disk in the background, so a later getItemPositions call in the same
            // process reads the new order. Entries are only added or overwritten, never removed.
            Log.i(TAG, "saveItemPosition: newOrder -> $newOrder")
            val hashSet = newOrder.keys
            val editor = RideologyApp.getInstance().baseContext.getSharedPreferences(SHARED_PREFERENCES_VI, Context.MODE_PRIVATE).edit()

            for (key in hashSet) {
                val keyString = String.format("%s%d", POSITION_KEY, key)
                Log.i(TAG, "Saved key: $keyString")
                // The key comes from newOrder's own key set, so the lookup finds a value unless
                // the map changes during the loop.
                editor.putInt(keyString, newOrder[key]!!)
                editor.apply()
            }

        }

        /* Set default positions for Vehicle Info. And load the saved SharedPreferences */
        internal fun getItemPositions(): HashMap<Int, Int> {
            // Builds the default order, then tries to replace it with the saved one key by key.
            // The map goes from position to feature ID. All thirteen positions 0-12 must be
            // present, and each value must be a type that onCreateViewHolder and onBindViewHolder
            // handle.
            Log.i(TAG, "getItemPositions")
            val defaultOrder = HashMap<Int, Int>().apply {
                // Default layout: position 0 odometer (0), 1 trips (4), 2 total time (1), 3 range
                // (2), 4 fuel level (3), 5 mileage (6), 6 fuel consumption (9), 7 speed (7), 8
                // lean angle (8), 9 service (17), 10 oil (18), 11 rider (19), 12 battery (10).
                put(0, 0)
                put(1, 4)
                put(2, 1)
                put(3, 2)
                put(4, 3)
                put(5, 6)
                put(6, 9)
                put(7, 7)
                put(8, 8)
                put(9, 17)
                put(10, 18)
                put(11, 19)
                put(12, 10)
            }

            val hashSet = defaultOrder.keys // Get all keys
            val prefs = RideologyApp.getInstance().baseContext.getSharedPreferences(SHARED_PREFERENCES_VI, Context.MODE_PRIVATE)
            val tmpHashMap = HashMap<Int, Int>()

            // All or nothing: reading stops at the first position whose key is absent, and the
            // default order is returned even if earlier keys loaded. A stored value equal to
            // FEATURE_UNKNOWN (255) counts as absent. Only positions 0-12 are read, so extra saved
            // keys never change the item count.
            for (key in hashSet) {
                val keyString = String.format("%s%d", POSITION_KEY, key)
                val value = prefs.getInt(keyString, FEATURE_UNKNOWN)

                if (value == FEATURE_UNKNOWN) {
                    Log.i(TAG, "FEATURE_UNKNOWN")
                    return defaultOrder // Return the default Order if some keys cannot be loaded
                } else {
                    Log.i(TAG, "Loaded sp: $key : $value")
                }
                tmpHashMap[key] = value
            }

            return tmpHashMap
        }
    }

    /**
     * Latest data pushed in by the update methods. Each stays null until its first update, and the
     * text helpers show "---" for a null source.
     */
    private var vehicleInfo: VehicleInformationInterface? = null
    private var vehicleStatus: VehicleStatusInterface? = null
    private var serviceIndicator: ServiceIndicatorInterface? = null

    // Track the current VehicleModel (to know about supported Features later)
    private var mModel: VehicleModel = VehicleModel(255)

    /**
     * Filled by updateVehicleModel from RidingLogRepository for the current model.
     */
    private var mBestMileage: Float? = null
    private var mSpeedMax: Float? = null

    // Feature ID shown at each list position
    // e.g:
    //     featuresOrder[1] = 6
    //     it means at position 1: FEATURE_MILEAGE will be displayed
    private val featuresOrder = getItemPositions()

    /**
     * featuresOrder is already loaded here, because its initializer runs before this block.
     */
    init {
        Log.i(TAG, "init: featuresSize= ${featuresOrder.size}")
    }

    /**
     * viewType is the feature ID from getItemViewType (or the text fuel view type), not a position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a feature ID, except for VIEW_TYPE_FUEL_LEVEL_TEXT. IDs 5 and 11-16, and any
        // other unlisted value, fall through to the model layout. Each inflate call passes
        // attachToRoot as false because RecyclerView adds the view itself.
        return when (viewType) {
            0 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_ODOMETER")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_odometer_layout, parent, false)
                OdometerViewHolder(view)
            }

            1 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_TOTAL_TIME")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_total_time_layout, parent, false)
                TotalTimeViewHolder(view)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_trips_layout, parent, false)
                TripsViewHolder(view)
            }

            3, VIEW_TYPE_FUEL_LEVEL_TEXT -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_GAS_LEVEL")
                // Models 2 and 7 get the text fuel layout, all others the segment gauge.
                // getItemViewType makes the same model test as onBindViewHolder, so both must agree
                // for the holder to cast.
                if (viewType == VIEW_TYPE_FUEL_LEVEL_TEXT) {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_fuel_level_text_layout, parent, false)
                    FuelLevelTextViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_fuel_level_segment_layout, parent, false)
                    FuelLevelSegmentsViewHolder(view)
                }
            }

            2 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_RANGE")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_range_layout, parent, false)
                RangeViewHolder(view)
            }

            6 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_MILEAGE")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_mileage_layout, parent, false)
                MileageViewHolder(view)
            }

            9 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_fuel_consumption_layout, parent, false)
                FuelConsViewHolder(view)
            }

            10 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_BATTERY_LEVEL")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_battery_layout, parent, false)
                BatteryLevelViewHolder(view)
            }

            7 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_SPEED")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_speed_layout, parent, false)
                SpeedViewHolder(view)
            }

            8 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_MAX_LEAN_ANGLE")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_max_lean_angle_layout, parent, false)
                MaxLeanAngleViewHolder(view)
            }

            17 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_SERVICE")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_kawasaki_service_layout, parent, false)
                KawasakiServiceViewHolder(view)
            }

            18 -> {
                Log.i(TAG, "onCreateViewHolder : FEATURE_OIL")
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_oil_change_layout, parent, false)
                OilViewHolder(view)
            }

            19 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_rider_layout, parent, false)
                RiderViewHolder(view)
            }

            else -> {
                // onBindViewHolder has no branch for ModelViewHolder, so this card keeps its
                // layout's own content.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.rider_info_model_layout, parent, false)
                ModelViewHolder(view)
            }
        }

    }

    /**
     * The view type is the feature ID (the text fuel layout has its own type), so RecyclerView
     * only reuses a holder for the same feature and layout and the casts in onBindViewHolder match.
     */
    override fun getItemViewType(position: Int): Int {
        // The type decides which holder RecyclerView reuses. Example: with model ID 7, a position
        // holding feature 3 returns -3 and gets the text fuel card; with model ID 0 it returns 3
        // and gets the segment gauge. Every other feature returns its own ID.
        val featureID = getFeatureID(position)
        return if (featureID == 3 && ((mModel.modelID == 2) || (mModel.modelID == 7))) VIEW_TYPE_FUEL_LEVEL_TEXT else featureID
    }

    override fun getItemCount(): Int {
        // One item per entry in featuresOrder, which is thirteen with the default order.
        return featuresOrder.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The feature ID is looked up again from the position. It matches the type getItemViewType
        // returned for that position as long as featuresOrder has not changed since without a
        // notify call.
        val type = getFeatureID(position)

        // Both supported sets are fetched on each bind for the current mModel. IDs 0-10 are
        // checked against supportedFeatures, and 17-19 against supportedIndicatorFeatures. An
        // unsupported feature still gets its text, but its card is dimmed.
        val supportedFeatures = VehicleInformation.getSupportedFeaturesFor(mModel)
        val supportedIndicatorFeatures = ServiceIndicator.getSupportedFeaturesFor(mModel)

        // No else branch: a feature ID outside this list is not bound and keeps its layout's
        // content.
        when (type) {
            0 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_ODOMETER")
                (holder as OdometerViewHolder).odometerValue = getOdometerText()
                // Every branch writes the text first and then enable, which only changes alpha.
                holder.enable = supportedFeatures.contains(0)
            }

            1 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_TOTAL_TIME")
                (holder as TotalTimeViewHolder).tvTotalTimeValue = getTotalTimeText()
                holder.enable = supportedFeatures.contains(1)
            }

            4 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_TRIP")
                (holder as TripsViewHolder).tripAText = getTripAText()
                holder.tripBText = getTripBText()
                holder.enable = supportedFeatures.contains(4)
            }

            3 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_GAS_LEVEL")
                if ((mModel.modelID == 2) || (mModel.modelID == 7)) {
                    (holder as FuelLevelTextViewHolder).levelText = getFuelLevelText()
                    // The text holder has no blink or segment state, so only the word and the
                    // alpha change here.
                    holder.enable = supportedFeatures.contains(3)
                } else {
                    (holder as FuelLevelSegmentsViewHolder).apply {
                        // With a gauge value the level setter drives the segments; enable follows
                        // the supported features in both cases.
                        if (vehicleInfo != null && vehicleInfo!!.fuelGaugeValue != null) {
                            enable = supportedFeatures.contains(3)
                            // fuelGaugeValue goes to the setter unchanged: 0-7 drive the segments
                            // and blinking, and any other value shows "---".
                            level = vehicleInfo!!.fuelGaugeValue!!
                        } else {
                            enable = supportedFeatures.contains(3)
                            // No gauge reading yet: FEATURE_UNKNOWN makes the setter hide the
                            // segments.
                            level = FEATURE_UNKNOWN
                        }
                    }
                }
            }

            2 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_RANGE")
                (holder as RangeViewHolder).rangeText = getRangeText()
                holder.enable = supportedFeatures.contains(2)
            }

            6 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_MILEAGE")
                (holder as MileageViewHolder).avgText = getAvrMileageText()
                holder.enable = supportedFeatures.contains(6)
            }

            9 -> {
                (holder as FuelConsViewHolder).tvFuelConsValue = getFuelConsText()
                holder.enable = supportedFeatures.contains(9)
            }

            10 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_BATTERY_LEVEL")
                (holder as BatteryLevelViewHolder).batteryLevelText = getBatteryLevelText()
                holder.enable = supportedFeatures.contains(10)
            }

            7 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_SPEED")
                (holder as SpeedViewHolder).avgText = getAvgSpeedText()
                holder.enable = supportedFeatures.contains(7)
            }

            8 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_MAX_LEAN_ANGLE")
                // Computed first because both angle helpers take it. An unsupported model gets
                // "N/A" on both sides, or "---" without vehicle information, and a dimmed card.
                val enable = supportedFeatures.contains(8)
                (holder as MaxLeanAngleViewHolder).apply {
                    leftAngleText = getLeftAngleText(enable)
                    rightAngleText = getRightAngleText(enable)
                    this.enable = enable
                }
            }

            17 -> {
                // Null while no service indicator has arrived. Null is not 1, so enable then
                // depends only on support, and the two service helpers fall back to "---" on their
                // own. A notify value of 1 turns the card off, with both texts "---" and the card
                // dimmed.
                val serviceNotifyValue = serviceIndicator?.serviceNotifyValue
                val enable = (supportedIndicatorFeatures.contains(17)) and (serviceNotifyValue != 1)
                (holder as KawasakiServiceViewHolder).apply {
                    atText = if (enable) getServiceAtText() else "---"
                    byText = if (enable) getServiceByText() else "---"
                    this.enable = enable
                }
            }

            18 -> {
                val oilChangeNotifyValue = serviceIndicator?.oilChangeNotifyValue // null if there is no service indicator yet
                // Same rule as the service card: off when unsupported or when oilChangeNotifyValue
                // is 1.
                val enable = (supportedIndicatorFeatures.contains(18)) and (oilChangeNotifyValue != 1)
                (holder as OilViewHolder).apply {
                    // byText gets the oil change date and inText the oil change distance, matching
                    // the two helpers.
                    byText = if (enable) getAtOilText() else "---"
                    inText = if (enable) getInOilText() else "---"
                    this.enable = enable
                }
            }

            19 -> {
                val riderSettingNotifyValue = serviceIndicator?.riderSettingNotifyValue
                // Same rule again, using riderSettingNotifyValue.
                val enable = (supportedIndicatorFeatures.contains(19)) and (riderSettingNotifyValue != 1)
                (holder as RiderViewHolder).apply {
                    this.riderText = if (enable) getRiderText() else "---"
                    this.enable = enable
                }
            }
        }

    }

    /* Update the vehicle information and refresh all items */
    fun updateVehicleInfo(vehicleInfo: VehicleInformationInterface) {
        // Rebinds every item because odometer, time, trips, fuel, range, mileage, consumption,
        // speed and lean angle all read vehicleInfo.
        Log.i(TAG, "updateVehicleInfo")
        this.vehicleInfo = vehicleInfo
        notifyDataSetChanged()
    }

    fun updateVehicleStatus(vehicleStatus: VehicleStatusInterface) {
        Log.i(TAG, "updateVehicleStatus")
        // Only the battery card reads vehicleStatus, but every item is still rebound.
        this.vehicleStatus = vehicleStatus
        notifyDataSetChanged()
    }

    fun updateServiceIndicator(serviceIndicator: ServiceIndicatorInterface) {
        Log.i(TAG, "updateServiceIndicator")
        // Feeds the service, oil and rider cards, whose enable state also depends on the notify
        // values inside it.
        this.serviceIndicator = serviceIndicator
        notifyDataSetChanged()
    }

    /* Update the connected Vehicle's Model */
    fun updateVehicleModel(model: VehicleModel) {
        Log.i(TAG, "updateVehicleModel: mModel= ${model.modelID}")
        // A new model can change the fuel view type (text for IDs 2 and 7, gauge otherwise), the
        // supported feature sets and the empty texts. notifyDataSetChanged makes RecyclerView ask
        // for the types again, so new holders are created where a type changed.
        mModel = model
        mBestMileage = RidingLogRepository.getBestGasMileageFor(mModel)
        mSpeedMax = RidingLogRepository.getMaxSpeedFor(mModel)
        notifyDataSetChanged()
    }

    /* Only logs the requested order; the current order is kept */
    fun updateFeaturesOrder(order: HashMap<Int, Int>) {
        Log.i(TAG, "updateFeaturesOrder: order: $order")
    }

    /* Save the current order after a feature was moved: from -> to */
    fun updateFeaturesOrder(from: Int, to: Int) {
        // The arguments are only logged and featuresOrder is saved as it stands, so call this
        // after swapItems has applied the move.
        Log.i(TAG, "updateFeaturesOrder: from -> $from to -> $to")
        saveItemPosition(featuresOrder)
    }

    /**
     * Returns the adapter's own map, so a caller that changes it changes the displayed order
     * without any notify call.
     */
    fun getFeaturesOrder() = featuresOrder

    /**
     * 0xFF means no setting has been received yet. The helpers then fall back to km and km/h, km/L
     * and litres, day/month/year and the 24-hour clock, because each of them only tests for
     * specific codes.
     */
    private var mDateFormat: Int = 0xFF
    private var mClockFormat: Int = 0xFF
    private var mMileageUnit: Int = 0xFF
    private var mDistanceAndSpeedUnit = 0xFF

    /* Update feature information's units and formats. E.g: mile/km, 24h, MDY... */
    fun updateUnitsAndFormats(distanceAndSpeedUnit: Int, mileageUnit: Int, dateFormat: Int, clockFormat: Int) {
        // Codes as the helpers read them: distanceAndSpeedUnit 1 is miles and anything else km;
        // mileageUnit 0 is km/L, 1 L/100km, 2 MPG US and 3 MPG UK; dateFormat 0 is year first, 1
        // day first and 2 month first; clockFormat 0 is 12-hour and anything else 24-hour.
        Log.i(TAG, "updateUnitsAndFormats: distanceAndSpeed= $distanceAndSpeedUnit, mileage= $mileageUnit, dateFormat= $dateFormat")

        mDistanceAndSpeedUnit = distanceAndSpeedUnit
        mMileageUnit = mileageUnit
        mDateFormat = dateFormat
        mClockFormat = clockFormat

        // Refresh all items
        notifyDataSetChanged()
    }

    /* Move a feature from one position to another in the features order */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        // Moves one feature by swapping neighbours step by step. This shifts everything between
        // the two positions by one, which is the change notifyItemMoved reports. Example:
        // positions 1, 2 and 3 hold features 4, 1 and 2; moving 1 to 3 gives 1, 4, 2 after the
        // first swap and 1, 2, 4 after the second. Feature 4 lands at position 3 and the others
        // move up one. Storage is untouched until updateFeaturesOrder(from, to).
        Log.i(TAG, "swapItems")
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                val tmp = featuresOrder[i]
                featuresOrder[i] = featuresOrder[i + 1]!!
                featuresOrder[i + 1] = tmp!!
            }
        } else if (fromPosition >= toPosition + 1) {
            for (i in fromPosition downTo toPosition + 1) {
                val tmp = featuresOrder[i]
                featuresOrder[i] = featuresOrder[i - 1]!!
                featuresOrder[i - 1] = tmp!!
            }
        }

        // Update position
        notifyItemMoved(fromPosition, toPosition)
    }

    /* Get the Feature ID corresponding to position in featuresOrder */
    private fun getFeatureID(position: Int): Int {
        // The !! holds for RecyclerView positions 0 until getItemCount(), because getItemPositions
        // only returns maps with every key from 0 to 12.
        return featuresOrder[position]!!
    }

    /* Format date and time based on user's configuration */
    fun getDateTimeFormat(date: Date): String {
        // Joins a date pattern and a time pattern with a space. Example: mDateFormat 2 with
        // mClockFormat 0 uses "MM/dd/yyyy hh:mm aa", and mDateFormat 0xFF with mClockFormat 1 uses
        // "dd/MM/yyyy HH:mm". SimpleDateFormat is created without a locale, so the default locale
        // supplies the AM/PM text, and the default time zone applies.
        var formattedDateTime = ""

        val dateFormat = when (mDateFormat) {
            1 -> "dd/MM/yyyy"
            2 -> "MM/dd/yyyy"
            0 -> "yyyy/MM/dd"
            else -> {
                "dd/MM/yyyy"
            }
        }
        // dd/MM/yyyy serves both code 1 and any unset or unknown code.
        formattedDateTime += SimpleDateFormat(dateFormat).format(date).toString()

        val timeFormat = if (mClockFormat == 0) {
            "hh:mm aa"
        } else {
            "HH:mm"
        }
        formattedDateTime += " " + SimpleDateFormat(timeFormat).format(date)

        return formattedDateTime
    }

    /* ======================= GET TEXT FOR EACH FEATURE ======================= */

    private fun getOdometerText(): String {
        // Three outcomes: no vehicleInfo gives "---", and a null odometer value gives "0 km" or "0
        // mile". Otherwise the value is rounded to a whole number with the unit label, so 1234.6
        // with km becomes "1235 km". The number is shown as received and only the label follows
        // mDistanceAndSpeedUnit. String.format uses the default locale.
        val odo = StringBuffer()
        if (vehicleInfo != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"

            if (vehicleInfo!!.odometerValue != null) {
                val odoValue = vehicleInfo!!.odometerValue!!.toFloat()
                val unitValue = if (odoValue == 1.0f && mDistanceAndSpeedUnit == 1) {
                    "mile"
                } else {
                    unit
                }
                odo.append(String.format("%.0f %s", odoValue, unitValue))
            } else {
                odo.append(String.format("%.0f %s", 0.0f, unit))
            }
        } else {
            odo.append("---")
        }

        return odo.toString()
    }

    private fun getTotalTimeText(): String {
        val totalTimeText = StringBuffer()
        if (vehicleInfo != null) {
            if (vehicleInfo!!.totalTimeValue != null) {
                // totalTimeValue is in minutes. Example: 754 gives 12 hours and 754 - 720 = 34
                // minutes, shown as "12 h 34 m", and 65 gives "01 h 05 m". Hours are padded to two
                // digits but never capped, so 6000 minutes show "100 h 00 m".
                val hours = TimeUnit.MINUTES.toHours(vehicleInfo!!.totalTimeValue!!.toLong())
                val tmpHours = if (hours < 10) {
                    "0$hours"
                } else {
                    hours.toString()
                }
                // Converting minutes to minutes returns the value unchanged, and subtracting the
                // whole hours leaves the 0-59 remainder.
                val minutes = TimeUnit.MINUTES.toMinutes(vehicleInfo!!.totalTimeValue!!.toLong()) - TimeUnit.HOURS.toMinutes(hours)
                val tmpMinutes = if (minutes < 10) {
                    "0$minutes"
                } else {
                    minutes.toString()
                }

                totalTimeText.append("$tmpHours h $tmpMinutes m")
            } else {
                totalTimeText.append("00 h 00 m")
            }
        } else {
            totalTimeText.append("---")
        }

        return totalTimeText.toString()
    }

    /**
     * Same three outcomes as the odometer. A present value keeps one decimal, so 12.34 becomes
     * "12.3 km", while a null value prints "0 km" with no decimal.
     */
    private fun getTripAText(): String {
        val tripAContent = StringBuffer()
        if (vehicleInfo != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"

            if (vehicleInfo!!.tripAValue != null) {
                val aValue = vehicleInfo!!.tripAValue!!.toFloat()
                val unitValue = if (aValue == 1.0f && mDistanceAndSpeedUnit == 1) {
                    "mile"
                } else {
                    unit
                }
                tripAContent.append(String.format("%.1f %s", aValue, unitValue))
            } else {
                tripAContent.append(String.format("%.0f %s", 0.0f, unit))
            }
        } else {
            tripAContent.append("---")
        }

        return tripAContent.toString()
    }

    /**
     * Mirror of getTripAText, reading tripBValue.
     */
    private fun getTripBText(): String {
        val tripBContent = StringBuffer()
        if (vehicleInfo != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"

            if (vehicleInfo!!.tripBValue != null) {
                val bValue = vehicleInfo!!.tripBValue!!.toFloat()
                val unitValue = if (bValue == 1.0f && mDistanceAndSpeedUnit == 1) {
                    "mile"
                } else {
                    unit
                }
                tripBContent.append(String.format("%.1f %s", bValue, unitValue))
            } else {
                tripBContent.append(String.format("%.0f %s", 0.0f, unit))
            }
        } else {
            tripBContent.append("---")
        }

        return tripBContent.toString()
    }

    /**
     * Range is shown as a whole number. The 1023 marker is tested after rounding, so 1022.6 also
     * shows "---". When rangeSymbolValue is true, " (+)" is appended; for example, 250 with km
     * gives "250 km (+)". rangeSymbolValue must be non-null whenever a range other than the marker
     * is present, or the !! throws.
     */
    private fun getRangeText(): String {
        val rangeContent = StringBuffer()
        if (vehicleInfo != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"

            if (vehicleInfo!!.rangeValue != null) {
                val value = vehicleInfo!!.rangeValue!!.toFloat()
                if (value.roundToInt() == EMPTY_RANGE) {
                    rangeContent.append("---")
                } else {
                    if (vehicleInfo!!.rangeSymbolValue!!) {
                        rangeContent.append(String.format("%.0f %s (+)", value, unit))
                    } else {
                        rangeContent.append(String.format("%.0f %s", value, unit))
                    }
                }
            } else {
                rangeContent.append("---")
            }
        } else {
            rangeContent.append("---")
        }

        return rangeContent.toString()
    }

    /**
     * The empty text depends on the model: IDs 0 and 1 give "---.-", 2 gives "--.-" and the others
     * "---". It is used only when the reading equals EMPTY_AV_MILEAGE exactly. A null reading
     * prints "0" with the unit, and no vehicleInfo prints "---". Otherwise the value keeps one
     * decimal, so 23.46 with code 0 gives "23.5 km/L".
     */
    private fun getAvrMileageText(): String {
        val avrMileageContent = StringBuffer()

        val emptyText = when (mModel.modelID) {
            0, 1 -> "---.-"
            2 -> "--.-"
            else -> "---"
        }

        if (vehicleInfo != null) {
            val unit = when (mMileageUnit) {
                0 -> "km/L"
                1 -> "L/100km"
                2 -> " MPG US"
                3 -> " MPG UK"
                else -> "km/L"
            }

            if (vehicleInfo!!.avgGasMileageValue != null) {
                val milValue = vehicleInfo!!.avgGasMileageValue!!.toFloat()
                if (milValue == EMPTY_AV_MILEAGE) {
                    avrMileageContent.append(emptyText)
                } else {
                    avrMileageContent.append(String.format("%.1f %s", milValue, unit))
                }
            } else {
                avrMileageContent.append(String.format("%.0f %s", 0.0f, unit))
            }
        } else {
            avrMileageContent.append("---")
        }

        return avrMileageContent.toString()
    }

    /**
     * Whole-number speed with "mph" or "km/h". A null reading prints "0 km/h" or "0 mph", and no
     * vehicleInfo prints "---".
     */
    private fun getAvgSpeedText(): String {
        val avgSpeedContent = StringBuffer()
        if (vehicleInfo != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mph" else "km/h"

            if (vehicleInfo!!.avgSpeedValue != null) {
                val avgValue = vehicleInfo!!.avgSpeedValue!!.toFloat()
                avgSpeedContent.append(String.format("%.0f %s", avgValue, unit))
            } else {
                avgSpeedContent.append("0 $unit")
            }
        } else {
            avgSpeedContent.append("---")
        }

        return avgSpeedContent.toString()
    }

    /**
     * Three outcomes: "---" without vehicleInfo, and "N/A" when the value is null or the feature
     * is unsupported. Otherwise the angle is rounded to a whole number and followed by the symbol
     * appended below, so 42.6 gives "43" plus that symbol.
     */
    private fun getLeftAngleText(isEnable: Boolean): String {
        val angleLeftContent = StringBuffer()
        if (vehicleInfo != null) {
            if ((vehicleInfo!!.maxLeanAngleLValue != null) && isEnable) {
                val angleLeftValue = vehicleInfo!!.maxLeanAngleLValue!!.toFloat()
                angleLeftContent.append(String.format("%.0f", angleLeftValue))
                angleLeftContent.append("\u00ba")
            } else {
                angleLeftContent.append("N/A")
            }
        } else {
            angleLeftContent.append("---")
        }
        return angleLeftContent.toString()
    }

    /**
     * Same rules as getLeftAngleText, for the right side.
     */
    private fun getRightAngleText(isEnable: Boolean): String {
        val angleRightContent = StringBuffer()
        if (vehicleInfo != null) {
            if (vehicleInfo!!.maxLeanAngleRValue != null && isEnable) {
                val angleRightValue = vehicleInfo!!.maxLeanAngleRValue!!.toFloat()
                angleRightContent.append(String.format("%.0f", angleRightValue))
                angleRightContent.append("\u00ba")
            } else {
                angleRightContent.append("N/A")
            }
        } else {
            angleRightContent.append("---")
        }
        return angleRightContent.toString()
    }

    /**
     * Reads vehicleStatus, not vehicleInfo. It gives the voltage with one decimal plus " V", so
     * 12.84 becomes "12.8 V", or "---" before any status arrives.
     */
    private fun getBatteryLevelText(): String {
        val batteryLevelContent = StringBuffer()
        if (vehicleStatus != null) {
            val levelValue = vehicleStatus!!.batteryVoltageValue
            batteryLevelContent.append(String.format("%.1f", vehicleStatus!!.batteryVoltageValue))
            batteryLevelContent.append(" V")
        } else {
            batteryLevelContent.append("---")
        }

        return batteryLevelContent.toString()
    }

    /**
     * Service distance as a whole number with the distance unit label, or "---" while there is no
     * service indicator. onBindViewHolder already substitutes "---" when the card is off.
     */
    private fun getServiceAtText(): String {
        val atContent = StringBuffer()
        if (serviceIndicator != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"
            val distanceValue = serviceIndicator!!.serviceDistanceValue.toFloat()
            atContent.append(String.format("%.0f %s", distanceValue, unit))
        } else {
            atContent.append("---")
        }

        return atContent.toString()
    }

    /**
     * Day and month are padded to two digits, and the year is printed as stored. mDateFormat 2
     * orders them month/day/year, 0 orders them year/month/day, and any other code, including 1
     * and the unset 0xFF, orders them day/month/year. Example: day 5 and month 3 with code 2 give
     * "03/05/" followed by the year.
     */
    private fun getServiceByText(): String {
        val serviceByContent = StringBuffer()
        if (serviceIndicator != null) {
            val day = serviceIndicator!!.serviceDayValue.let {
                if (it < 10) {
                    "0$it"
                } else {
                    "$it"
                }
            }
            val month = serviceIndicator!!.serviceMonthValue.let {
                if (it < 10) {
                    "0$it"
                } else {
                    "$it"
                }
            }
            val year = serviceIndicator!!.serviceYearValue.toString()
            val format = "%s/%s/%s"
            val serviceDate = when (mDateFormat) {
                2 -> String.format(format, month, day, year)
                0 -> String.format(format, year, month, day)
                else -> String.format(format, day, month, year)
            }
            serviceByContent.append(serviceDate)
        } else {
            serviceByContent.append("---")
        }

        return serviceByContent.toString()
    }

    /**
     * Shows the model's empty text, with the same choices as the mileage card, when there is no
     * vehicleInfo or no reading. Otherwise it prints one decimal plus a volume unit chosen by
     * mMileageUnit: litres for 0, 1 and unset, "GAL US" for 2 and "GAL UK" for 3. For example,
     * 7.46 with code 3 gives "7.5 GAL UK".
     */
    private fun getFuelConsText(): String {
        val fuelConsContent = StringBuffer()

        val emptyText = when (mModel.modelID) {
            0, 1 -> "---.-"
            2 -> "--.-"
            else -> "---"
        }

        if ((vehicleInfo == null) || (vehicleInfo!!.fuelConsumptionValue == null)) {
            fuelConsContent.append(emptyText)
        } else {
            val fuelString = when (mMileageUnit) {
                0 -> "L"
                1 -> "L"
                3 -> "GAL UK"
                2 -> "GAL US"
                else -> "L"
            }
            val fuel = vehicleInfo!!.fuelConsumptionValue
            fuelConsContent.append(String.format("%2.1f %s", fuel, fuelString))
        }

        return fuelConsContent.toString()
    }


    /**
     * Oil change date, built the same way as getServiceByText but from the oil change day, month
     * and year fields.
     */
    private fun getAtOilText(): String {
        val atOilContent = StringBuffer()
        if (serviceIndicator != null) {
            val day = serviceIndicator!!.oilChangeDayValue.let {
                if (it < 10) {
                    "0$it"
                } else {
                    "$it"
                }
            }
            val month = serviceIndicator!!.oilChangeMonthValue.let {
                if (it < 10) {
                    "0$it"
                } else {
                    "$it"
                }
            }
            val year = serviceIndicator!!.oilChangeYearValue.toString()
            val format = "%s/%s/%s"
            val oilChangeDate = when (mDateFormat) {
                2 -> String.format(format, month, day, year)
                0 -> String.format(format, year, month, day)
                else -> String.format(format, day, month, year)
            }
            atOilContent.append(oilChangeDate)
        } else {
            atOilContent.append("---")
        }
        return atOilContent.toString()
    }

    /**
     * Oil change distance as a whole number with the distance unit label, or "---" without a
     * service indicator.
     */
    private fun getInOilText(): String {
        val inOilContent = StringBuffer()
        if (serviceIndicator != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"
            val distanceValue = serviceIndicator!!.oilChangeDistanceValue.toFloat()
            val left = String.format("%.0f %s", distanceValue, unit)
            inOilContent.append(left)
        } else {
            inOilContent.append("---")
        }

        return inOilContent.toString()
    }

    /**
     * Rider setting distance, formatted like the oil and service distances.
     */
    private fun getRiderText(): String {
        val riderContent = StringBuffer()
        if (serviceIndicator != null) {
            val unit = if (mDistanceAndSpeedUnit == 1) "mile" else "km"
            val distanceValue = serviceIndicator!!.riderSettingNotifyDistanceValue.toFloat()
            riderContent.append(String.format("%.0f %s", distanceValue, unit))
        } else {
            riderContent.append("---")
        }

        return riderContent.toString()
    }

    /**
     * Turns the gauge codes the segment gauge uses into words from string resources. 0 gives the
     * low text and 7 the error text, both upper-cased in the default locale. 255 gives the NA
     * text, and every other value, 1-6 included, gives the ok text. Without vehicleInfo or a gauge
     * reading, it shows "---".
     */
    private fun getFuelLevelText(): String {
        val fuelLevelContent = StringBuffer()
        if (vehicleInfo != null) {
            if (vehicleInfo!!.fuelGaugeValue != null) {
                val value = vehicleInfo!!.fuelGaugeValue!!.toInt()
                when (value) {
                    0 -> {
                        RideologyApp.getInstance().getText(R.string.low).toString().toUpperCase().also { fuelLevelContent.append(it) }
                    }
                    7 -> {
                        RideologyApp.getInstance().getText(R.string.error).toString().toUpperCase().also { fuelLevelContent.append(it) }
                    }
                    255 -> {
                        fuelLevelContent.append(RideologyApp.getInstance().getText(R.string.NA))
                    }
                    else -> {
                        fuelLevelContent.append(RideologyApp.getInstance().getText(R.string.ok))
                    }
                }
            } else {
                fuelLevelContent.append("---")
            }
        } else {
            fuelLevelContent.append("---")
        }

        return fuelLevelContent.toString()
    }
}
