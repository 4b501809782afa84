/*
 * Shows one riding-log trip as a RecyclerView list of seven cards (motorcycle name, date, time,
 * distance, mileage, speed and lean angle) whose order can be rearranged. featuresOrder maps each
 * list position to a feature id. getItemViewType and onBindViewHolder both read it through
 * getFeatureID, so the holder type created for a row and the cast done when binding it stay
 * matched. The update methods store raw trip values and unit or format codes in fields and call
 * notifyDataSetChanged; binding then converts kilometre-based values to the chosen units and
 * formats them as text. swapItems reorders the map and moves the row, updateFeaturesOrder hands
 * the resulting map to the listener, and updateRidingLogInfoListOrder replaces it with a given
 * map.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The listener is used only by updateFeaturesOrder, which gives it the current position-to-feature
 * map.
 */
class TripInfoListAdapter(private val listener: TripInfoListAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        private const val TAG = "TripInfoListAdapter"

        /**
         * Unit factors are applied to kilometre-based values at bind time: distance and speed
         * multiply by MILES_PER_KM, km/L multiplies by the MPG factors, and L100KM_PER_KML is
         * divided by km/L, e.g. 20 km/L gives 100 / 20 = 5.0 L/100km.
         */
        private const val MILES_PER_KM = 0.621371f
        private const val MPG_UK_PER_KML = 2.8248f
        private const val MPG_US_PER_KML = 2.3521f
        private const val L100KM_PER_KML = 100f
        /**
         * Used to split the trip duration in seconds into whole hours and leftover minutes in the
         * time card.
         */
        private const val MINUTES_IN_HOUR = 60
        private const val SECONDS_IN_HOUR = 3600
        /**
         * Alpha levels for the lean-angle card's two values, its image and the image caption.
         */
        private const val ALPHA_ENABLE = 1.0f
        private const val ALPHA_DISABLE = 0.3f


        /**
         * Builds the default order, an identity map from positions 0 to 6 onto feature ids 0 to 6,
         * so each card starts at the position equal to its id; its seven entries also set
         * getItemCount.
         */
        internal fun getItemPositions(): HashMap<Int, Int> {
            Log.i(TAG, "getItemPositions")
            val itemPositions = HashMap<Int, Int>()
            itemPositions[0] = 0
            itemPositions[1] = 1
            itemPositions[2] = 2
            itemPositions[3] = 3
            itemPositions[4] = 4
            itemPositions[5] = 5
            itemPositions[6] = 6
            return itemPositions
        }


        /**
         * Each holder looks its views up with findViewById on every property get and set, so the
         * properties only read or write TextView text and keep no value of their own.
         */
        private class MotorcycleViewHolder internal constructor(internal val mView: View) :
                RecyclerView.ViewHolder(mView) {

            internal var commercialNameValue: String
                get() {
                    val commercialName = mView.findViewById<TextView>(R.id.tvCommercialName)
                    return commercialName.text.toString()
                }
                set(value) {
                    val view = mView.findViewById<TextView>(R.id.tvCommercialName)
                    view.text = value
                }

            internal var advertiseValue: String
                get() {
                    val view = mView.findViewById<TextView>(R.id.tvClusterName)
                    return view.text.toString()
                }
                set(value) {
                    val view = mView.findViewById<TextView>(R.id.tvClusterName)
                    view.text = value
                }

        }


        private class DateViewHolder internal constructor(internal val mView: View) : RecyclerView.ViewHolder(mView) {

            internal var dateValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvDateValue)
                    return value.text.toString()
                }
                set(dateVal) {
                    val dateTextView = mView.findViewById<TextView>(R.id.tvDateValue)
                    dateTextView.text = dateVal
                }
        }


        /**
         * Holds the three time texts: the total duration and the formatted start and end clock
         * times.
         */
        private class TimeViewHolder internal constructor(internal val mView: View) : RecyclerView.ViewHolder(mView) {

            internal var totalTimeValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.textTotalMinutes)
                    return value.text.toString()
                }
                set(totalTime) {
                    val tvTotalTime = mView.findViewById<TextView>(R.id.textTotalMinutes)
                    tvTotalTime.text = totalTime
                }

            internal var startTimeValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.textStartTime)
                    return value.text.toString()
                }
                set(startTime) {
                    val tvStartTime = mView.findViewById<TextView>(R.id.textStartTime)
                    tvStartTime.text = startTime
                }

            internal var endTimeValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.textEndTime)
                    return value.text.toString()
                }
                set(value) {
                    val tvEndTime = mView.findViewById<TextView>(R.id.textEndTime)
                    tvEndTime.text = value
                }
        }


        private class DistanceViewHolder(internal val mView: View) : RecyclerView.ViewHolder(mView) {

            internal var distanceValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvDistanceValue)
                    return value.text.toString()
                }
                set(value) {
                    val tvDistance = mView.findViewById<TextView>(R.id.tvDistanceValue)
                    tvDistance.text = value
                }
        }


        /**
         * Shows best and average mileage, filled from mMileageMax and mMileageAvg in the mileage
         * branch.
         */
        private class MileageViewHolder(
                val mView: View) : RecyclerView.ViewHolder(mView) {

            internal var bestMileageValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvBestValue)
                    return value.text.toString()
                }
                set(value) {
                    val tvBest = mView.findViewById<TextView>(R.id.tvBestValue)
                    tvBest.text = value
                }

            internal var avgMileageValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvAverageValue)
                    return value.text.toString()
                }
                set(value) {
                    val value1 = mView.findViewById<TextView>(R.id.tvAverageValue)
                    value1.text = value
                }
        }


        private class SpeedViewHolder internal constructor(internal val mView: View) : RecyclerView.ViewHolder(mView) {

            internal var maxSpeedValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvMaxValue)
                    return value.text.toString()
                }
                set(value) {
                    val value1 = mView.findViewById<TextView>(R.id.tvMaxValue)
                    value1.text = value
                }

            internal var avgSpeedValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvAvgValue)
                    return value.text.toString()
                }
                set(value) {
                    val value1 = mView.findViewById<TextView>(R.id.tvAvgValue)
                    value1.text = value
                }
        }

        /**
         * Caches the four views whose alpha the angle branch changes, while the text properties
         * still look their views up again on each access.
         */
        private class AngleViewHolder internal constructor(internal val mView: View) : RecyclerView.ViewHolder(mView) {

            internal val tvLeftValue: TextView = mView.findViewById(R.id.tvLeftValue)
            internal val tvRightValue: TextView = mView.findViewById(R.id.tvRightValue)
            internal val bikeImg: ImageView = mView.findViewById(R.id.imageMaxLeanAngle)
            internal val txtImage: TextView = mView.findViewById(R.id.txtImageMaxLeanAngle)

            internal var rightAngleValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvRightValue)
                    return value.text.toString()
                }
                set(value) {
                    val tvMax = mView.findViewById<TextView>(R.id.tvRightValue)
                    tvMax.text = value
                }

            internal var leftAngleValue: String
                get() {
                    val value = mView.findViewById<TextView>(R.id.tvLeftValue)
                    return value.text.toString()
                }
                set(value) {
                    val tvMax = mView.findViewById<TextView>(R.id.tvLeftValue)
                    tvMax.text = value
                }
        }

    }

    /**
     * Maps list position to feature id; keys must run without gaps from 0 to size minus 1, since
     * getFeatureID throws for a missing key and getItemCount returns the map size.
     */
    private var featuresOrder: HashMap<Int, Int> = getItemPositions()

    private var mCommercialName = ""
    private var mClusterName = ""
    /**
     * Starts at -1, which is neither 3 nor 4, so the lean-angle card is shown at full alpha until
     * updateCommercialName sets a model.
     */
    private var mModelId = -1
    private var mDate = Date()
    private var mStartDate = Date()
    private var mEndDate = Date()
    /**
     * Distance, mileage (km/L) and speed are kept in kilometre-based units and converted only when
     * bound.
     */
    private var mDistanceKm = 0f
    private var mMileageMin = 0f
    private var mMileageMax = 0f
    private var mMileageAvg = 0f
    private var mSpeedMax = 0f
    private var mSpeedAvg = 0f
    private var mLeanAngleLeft = 0f
    private var mLeanAngleRight = 0f
    /**
     * These codes start at 255, which matches no case, so each branch takes its else path:
     * dd/MM/yyyy dates, 24-hour HH:mm times, km, km/L and km/h.
     */
    private var mDateFormat = 255
    private var mClockFormat = 255
    private var mMileageUnit = 255
    private var mDistanceAndSpeedUnit = 255


    /**
     * viewType is a feature id from getItemViewType, not a position, so the holder type follows
     * the feature wherever it has been moved; ids 0 to 6 pick their own layout and any other id
     * gets the lean-angle layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder?

        when (viewType) {

            0 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val motoView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_moto_layout, parent, false)
                viewHolder = MotorcycleViewHolder(motoView)
            }

            1 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val dateView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_date_layout, parent, false)
                viewHolder = DateViewHolder(dateView)
            }

            2 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val timeView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_time_layout, parent, false)
                viewHolder = TimeViewHolder(timeView)
            }

            3 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val distanceView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_distance_layout, parent, false)
                viewHolder = DistanceViewHolder(distanceView)
            }

            4 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val mileageView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_mileage_layout, parent, false)
                viewHolder = MileageViewHolder(mileageView)
            }

            5 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val speedView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_speed_layout, parent, false)
                viewHolder = SpeedViewHolder(speedView)
            }

            6 -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val angleView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_max_lean_angle_layout, parent, false)
                viewHolder = AngleViewHolder(angleView)
            }

            else -> {
                Log.i(TAG, "onCreateViewHolder : ")

                val angleView = LayoutInflater.from(parent.context).inflate(R.layout.trip_info_max_lean_angle_layout, parent, false)
                viewHolder = AngleViewHolder(angleView)
            }
        }
        return viewHolder
    }

    /**
     * Looks up the feature id at this position the same way getItemViewType does, so each cast
     * below matches the holder built for that row; an id outside 0 to 6 binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feature = getFeatureID(position)

        when (feature) {

            0 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_MOTORCYCLE")

                val motoHolder = holder as MotorcycleViewHolder
                motoHolder.advertiseValue = mClusterName
                motoHolder.commercialNameValue = mCommercialName
            }

            1 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_DATE")

                val dateHolder = holder as DateViewHolder
                val dateFormat: String
                // Codes 0, 1 and 2 choose year-first, day-first or month-first order; any other
                // code, including the starting 255, falls back to day-first.
                when (mDateFormat) {
                    0 -> dateFormat = "yyyy/MM/dd"
                    1 -> dateFormat = "dd/MM/yyyy"
                    2 -> dateFormat = "MM/dd/yyyy"
                    else -> dateFormat = "dd/MM/yyyy"
                }

                // SimpleDateFormat built this way uses the device's default locale and time zone.
                val sdf = SimpleDateFormat(dateFormat)
                dateHolder.dateValue = sdf.format(mDate)
            }

            2 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_TIME")

                val timeHolder = holder as TimeViewHolder
                val formatTime: String
                // Clock code 0 gives a 12-hour time with an AM/PM marker; any other code gives a
                // 24-hour time.
                if (mClockFormat == 0) {
                    formatTime = "hh:mm aa"
                } else {
                    formatTime = "HH:mm"
                }

                val sdf = SimpleDateFormat(formatTime)

                val duration = mEndDate.time - mStartDate.time
                var seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
                // One second is added before splitting into whole hours and minutes, both rounded
                // down: an end 59 minutes 30 seconds after the start gives 3570 + 1 = 3571
                // seconds, so 0 hours and 59 minutes.
                seconds += 1
                val hours = (seconds / SECONDS_IN_HOUR).toInt()
                var minutes = ((seconds - hours * SECONDS_IN_HOUR) / MINUTES_IN_HOUR).toInt()

                // A zero-length trip gives 1 second, 0 hours and 0 minutes, so it is shown as 1
                // minute instead.
                if (minutes == 0 && hours == 0) {
                    minutes = 1
                }

                val time: String
                // Hours appear only when at least one whole hour passed: 7261 seconds gives 2
                // hours and (7261 - 7200) / 60 = 1 minute, joined with the hours and minutes
                // string resources read through RideologyApp.
                if (hours > 0) {
                    time = String.format("%d %s %d %s", hours, RideologyApp.instance.resources
                            .getText(R.string.hours).toString(), minutes, RideologyApp.instance.resources.getText(R.string.minutes).toString())
                } else {
                    time = String.format("%d %s", minutes, RideologyApp.instance.resources.getText(R.string.minutes).toString())
                }

                timeHolder.totalTimeValue= time

                timeHolder.startTimeValue = sdf.format(mStartDate)

                timeHolder.endTimeValue = sdf.format(mEndDate)
            }

            3 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_DISTANCE")

                val distanceHolder = holder as DistanceViewHolder

                val distance: Float
                // Only code 1 converts to miles; every other code, including 255, keeps km, e.g.
                // 10 km with code 1 becomes 6.21371 and shows as "6.2 mile".
                if (mDistanceAndSpeedUnit != 1) {
                    distance = mDistanceKm
                } else {
                    distance = mDistanceKm * MILES_PER_KM
                }

                val unit: String
                if (mDistanceAndSpeedUnit != 1) {
                    unit = "km"
                } else {
                    unit = "mile"
                }

                distanceHolder.distanceValue = String.format("%.1f %s", distance, unit)
            }

            4 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_MILEAGE")
                val mileageHolder = holder as MileageViewHolder

                val maxMileage: Float
                // Code 0 keeps km/L, 1 turns it into litres per 100 km, 2 and 3 scale it by the US
                // and UK MPG factors, and anything else keeps km/L, e.g. 20 km/L under code 2
                // gives 47.042, shown as "47.0 MPG US".
                when (mMileageUnit) {
                    0 -> maxMileage = mMileageMax
                    // Divides only for a positive value; 0 or below shows 0.0 L/100km rather than
                    // dividing by zero.
                    1 -> if (mMileageMax > 0) maxMileage = L100KM_PER_KML / mMileageMax else maxMileage = 0f
                    2 -> maxMileage = mMileageMax * MPG_US_PER_KML
                    3 -> maxMileage = mMileageMax * MPG_UK_PER_KML
                    else -> maxMileage = mMileageMax
                }

                // The average goes through the same unit rules as the best value, so both lines
                // always share one unit label.
                val avgMileage: Float
                when (mMileageUnit) {
                    0 -> avgMileage = mMileageAvg
                    1 -> if (mMileageAvg > 0) avgMileage = L100KM_PER_KML / mMileageAvg else avgMileage = 0f
                    2 -> avgMileage = mMileageAvg * MPG_US_PER_KML
                    3 -> avgMileage = mMileageAvg * MPG_UK_PER_KML
                    else -> avgMileage = mMileageAvg
                }

                val unit: String
                when (mMileageUnit) {
                    0 -> unit = "km/L"
                    1 -> unit = "L/100km"
                    2 -> unit = "MPG US"
                    3 -> unit = "MPG UK"
                    else -> unit = "km/L"
                }

                mileageHolder.bestMileageValue = String.format("%.1f %s", maxMileage, unit)
                mileageHolder.avgMileageValue = String.format("%.1f %s", avgMileage, unit)
            }

            5 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_SPEED")

                val speedHolder = holder as SpeedViewHolder

                val maxSpeed: Float
                // Speed follows the same code as distance: code 1 multiplies by MILES_PER_KM, so
                // 100 km/h shows as "62.1 mph", and any other code shows km/h.
                when (mDistanceAndSpeedUnit) {
                    0 -> maxSpeed = mSpeedMax
                    1 -> maxSpeed = mSpeedMax * MILES_PER_KM
                    else -> maxSpeed = mSpeedMax
                }

                val avgSpeed: Float
                when (mDistanceAndSpeedUnit) {
                    0 -> avgSpeed = mSpeedAvg
                    1 -> avgSpeed = mSpeedAvg * MILES_PER_KM
                    else -> avgSpeed = mSpeedAvg
                }

                val unit: String
                when (mDistanceAndSpeedUnit) {
                    0 -> unit = "km/h"
                    1 -> unit = "mph"
                    else -> unit = "km/h"
                }

                speedHolder.maxSpeedValue = String.format("%.1f %s", maxSpeed, unit)
                speedHolder.avgSpeedValue = String.format("%.1f %s", avgSpeed, unit)
            }

            6 -> {
                Log.i(TAG, "onBindViewHolder : FEATURE_ANGLE")

                val angleHolder = holder as AngleViewHolder

                // Both angles are formatted to one decimal place before the model check may
                // replace them.
                var leftAngleText = String.format("%.1f \u00ba", mLeanAngleLeft)
                var rightAngleText = String.format("%.1f \u00ba", mLeanAngleRight)
                // Model ids 3 and 4 show "N/A" with the lean angle views dimmed
                    if (mModelId == 3 || mModelId == 4) {
                        leftAngleText = "N/A"
                        rightAngleText = "N/A"

                        angleHolder.tvLeftValue.alpha= ALPHA_DISABLE
                        angleHolder.tvRightValue.alpha= ALPHA_DISABLE
                        angleHolder.bikeImg.alpha= ALPHA_DISABLE
                        angleHolder.txtImage.alpha= ALPHA_DISABLE
                    }else{
                        // Alpha is set in both branches because holders are reused; setting it
                        // only when dimming would leave a recycled card dimmed for other models.
                        angleHolder.tvLeftValue.alpha= ALPHA_ENABLE
                        angleHolder.tvRightValue.alpha= ALPHA_ENABLE
                        angleHolder.bikeImg.alpha= ALPHA_ENABLE
                        angleHolder.txtImage.alpha= ALPHA_ENABLE
                    }

                angleHolder.leftAngleValue = leftAngleText
                angleHolder.rightAngleValue = rightAngleText
            }
        }
    }

    /**
     * Returns the feature id, not the position, so onCreateViewHolder picks the layout by feature.
     */
    override fun getItemViewType(position: Int): Int {
        return getFeatureID(position)
    }

    //Calcular automáticamente la cantidad de elementos que tiene la lista
    override fun getItemCount(): Int {
        // The count is the map size, seven with the default order.
        return featuresOrder.size
    }

    /**
     * Besides the name, the model id decides whether the lean-angle card shows values or dimmed
     * N/A.
     */
    fun updateCommercialName(commercialName: String, modelId: Int) {
        Log.i(TAG, "updateCommercialName: commercialName= $commercialName ModelId= $modelId")
        mCommercialName = commercialName
        mModelId = modelId
        // Every update method rebinds all rows with notifyDataSetChanged, so a change to any one
        // value or unit code redraws every card.
        notifyDataSetChanged()
    }

    fun updateClusterName(clusterName: String) {
        Log.i(TAG, "updateClusterName: clusterName= $clusterName")
        mClusterName = clusterName
        notifyDataSetChanged()
    }

    fun updateDate(date: Date)   {
        Log.i(TAG, "updateDate: date= $date")
        mDate = date
        notifyDataSetChanged()
    }

    /**
     * Both dates feed the time card: their difference gives the duration and each is formatted as
     * a clock time.
     */
    fun updateTime(startDate: Date, endDate: Date) {
        Log.i(TAG, "updateTime: startDate= $startDate, endDate= $endDate")
        mStartDate = startDate
        mEndDate = endDate
        notifyDataSetChanged()
    }

    /**
     * Expects kilometres; the distance branch converts for display.
     */
    fun updateDistance(distance: Float) {
        Log.i(TAG, "updateDistance: distance= $distance")
        mDistanceKm = distance
        notifyDataSetChanged()
    }

    /**
     * max and avg are read when binding the mileage card, as best and average.
     */
    fun updateMileage(min: Float, max: Float, avg: Float) {
        Log.i(TAG, "updateMileage: min= $min, max= $max, avg= $avg")
        mMileageMin = min
        mMileageMax = max
        mMileageAvg = avg
        notifyDataSetChanged()
    }

    fun updateSpeed(max: Float, avg: Float) {
        Log.i(TAG, "updateSpeed: max= $max, avg= $avg")
        mSpeedMax = max
        mSpeedAvg = avg
        notifyDataSetChanged()
    }

    fun updateMaxLeanAngle(left: Float, right: Float) {
        Log.i(TAG, "updateSpeed: left= $left, right= $right")

        mLeanAngleLeft = left
        mLeanAngleRight = right
        notifyDataSetChanged()
    }

    /**
     * One code drives both the distance and speed cards: 1 means miles, anything else kilometres.
     */
    fun updateDistanceAndSpeedUnit(unit: Int) {
        Log.i(TAG, "updateDistanceAndSpeedUnit: $unit")
        mDistanceAndSpeedUnit = unit
        notifyDataSetChanged()
    }

    /**
     * Codes 0 to 3 select km/L, L/100km, MPG US or MPG UK; any other code shows km/L.
     */
    fun updateMileageUnit(unit: Int) {
        Log.i(TAG, "updateMileageUnit: $unit")
        mMileageUnit = unit
        notifyDataSetChanged()
    }

    fun updateDateFormat(format: Int) {
        Log.i(TAG, "updateDateFormat: $format")
        mDateFormat = format
        notifyDataSetChanged()
    }

    fun updateClockFormat(format: Int) {
        Log.i(TAG, "updateClockFormat: $format")
        mClockFormat = format
        notifyDataSetChanged()
    }


    /**
     * Moves the feature at fromPosition to toPosition by swapping neighbouring entries one step at
     * a time, shifting those in between by one. From 1 to 3 on the default map: i = 1 swaps
     * entries 1 and 2, then i = 2 swaps 2 and 3, leaving positions 1, 2, 3 holding ids 2, 3, 1.
     * Every position touched must be a key of the map or the !! calls throw.
     */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        Log.i(TAG, "swapItems from:$fromPosition To:$toPosition")

        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                val temp = featuresOrder[i]
                featuresOrder[i] = featuresOrder[i + 1]!!
                featuresOrder[i + 1] = temp!!
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                val temp = featuresOrder[i]
                featuresOrder[i] = featuresOrder[i - 1]!!
                featuresOrder[i - 1] = temp!!
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }


    /**
     * from and to are only logged; the listener gets the adapter's own map instance as it stands
     * after all earlier swapItems calls.
     */
    fun updateFeaturesOrder(from: Int, to: Int) {
        Log.i(TAG, "updateFeaturesOrder: from -> $from to -> $to")
        listener.onUpdateRidingLogInfoListToDB(featuresOrder)
    }

    /**
     * The adapter keeps the given map itself, so later swapItems calls change the caller's map
     * too; its size becomes the item count and its keys must run from 0 to size minus 1.
     */
    fun updateRidingLogInfoListOrder(list: HashMap<Int, Int>) {
        this.featuresOrder = list
        notifyDataSetChanged()
    }


    /**
     * The !! throws NullPointerException when no entry exists for the position.
     */
    private fun getFeatureID(position: Int): Int {
        return featuresOrder[position]!!.toInt()
    }

}
