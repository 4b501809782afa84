/*
 * Shows a recorded trip as a custom line chart with many overlaid data channels, a horizontal row
 * of option cards, and a seek bar that marks the current time in milliseconds. The presenter
 * pushes one LineDataSet per channel through the onUpdate*Chart callbacks. The fragment styles
 * each set, hands it to lineChart, and marks the card with the same index as enabled in the
 * adapter. Moving the seek bar moves a limit line on the chart, centres the chart on that time,
 * updates the time label, and reads each channel's value at that time back from the chart into the
 * cards. Dragging the chart moves the seek bar to the middle of the visible range. updateDataFor
 * loads a trip, onStart starts the presenter, and onResume wires the views again each time.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripChartPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripChartPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripChartAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripChartAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripChartDragManagerAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log.TripChartOptionMarginDecorator
import com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log.TripChartSeekBar
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import kotlinx.android.synthetic.main.trip_chart_fragment.*
import java.util.concurrent.TimeUnit

class TripChartFragment : Fragment(), TripChartAdapterListener, TripChartPresenterListener, `MainActivity`.GeneralSettingsListener {

    /**
     * Holds a placeholder model until updateDataFor replaces it and passes it to the presenter and
     * the adapter.
     */
    private var mModel : VehicleModel = VehicleModel(255)
    private var mHeaderID = 0

    /**
     * The adapter and the presenter are created with the fragment, not with its view, so they keep
     * their state when the view is destroyed and rebuilt.
     */
    private val mOptionsAdapter = TripChartAdapter(this)
    private val mPresenter = TripChartPresenter(this)

    /**
     * Stays null until setListener is called; every use goes through a safe call, so gesture and
     * time events are dropped while it is null.
     */
    private var mListener : TripChartFragmentListener? = null

    /**
     * Called through the static MainActivity.gsListener hook when general settings change; it
     * rebinds every card so they show the new settings.
     */
    override fun updateSettings() {
        Log.i(TAG,"updateSettings:")
        mOptionsAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG,"onCreateView")
        // Registers through a static field, so only the most recently created view gets settings
        // updates.
        MainActivity.gsListener = this
        return inflater.inflate(R.layout.trip_chart_fragment, container, false)
    }

    override fun onDestroyView() {
        // Clears the hook only if it still points here, so a newer fragment that has since
        // registered keeps its registration.
        if (MainActivity.gsListener === this) MainActivity.gsListener = null
        super.onDestroyView()
    }

    override fun onStart() {
        Log.i(TAG,"onStart")
        super.onStart()
        // The presenter starts loading here, before onResume wires the views, so its callbacks can
        // arrive while lineChart or seekBar is still null; the null checks in those callbacks
        // cover that case.
        mPresenter.onStart()
    }

    override fun onResume() {
        Log.i(TAG,"onResume")
        super.onResume()
        // Runs on every resume, so each init step has to be safe to repeat on the same view.
        initUserInterface()
    }

    /**
     * The adapter calls this and the other on*ChangeState methods when a card is toggled; they
     * only switch the matching chart channel on or off and redraw it, and the data set stays
     * loaded.
     */
    override fun onGearPositionChangeState(isEnable: Boolean) {
        Log.i(TAG,"onGearPositionChangeState: isEnable= $isEnable")
        lineChart.setGearPositionEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onInstantFuelConspChangeState(isEnable: Boolean) {
        Log.i(TAG,"onInstantFuelConspChangeState: isEnable= $isEnable")
        lineChart.setInstantFuelEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onOdometerChangeState(isEnable: Boolean) {
        Log.i(TAG,"onOdometerChangeState: isEnable= $isEnable")
        lineChart.setOdometerEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onWaterTempChangeState(isEnable: Boolean) {
        Log.i(TAG,"onWaterTempChangeState: isEnable= $isEnable")
        lineChart.setWaterTempEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onBoostTempChangeState(isEnable: Boolean) {
        Log.i(TAG,"onBoostTempChangeState: isEnable= $isEnable")
        lineChart.setBoostTempEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onBatteryVoltageChangeState(isEnable: Boolean) {
        Log.i(TAG,"onBatteryVoltageChangeState: isEnable= $isEnable")
        lineChart.setBatteryVoltageEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onEngineRpmChangeState(isEnable: Boolean) {
        Log.i(TAG,"onEngineRpmChangeState: isEnable= $isEnable")
        lineChart.setEngineRpmEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onWheelSpeedChangeState(isEnable: Boolean) {
        Log.i(TAG,"onWheelSpeedChangeState: isEnable= $isEnable")
        lineChart.setWheelSpeedEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onAcceletaruibChangeState(isEnable: Boolean) {
        Log.i(TAG,"onAcceletaruibChangeState: isEnable= $isEnable")
        lineChart.setAccelerationEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onThrottlePosChangeState(isEnable: Boolean) {
        Log.i(TAG,"onThrottlePosChangeState: isEnable= $isEnable")
        lineChart.setThrottlePositioEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onBoostPressureChangeState(isEnable: Boolean) {
        Log.i(TAG,"onBoostPressureChangeState: isEnable= $isEnable")
        lineChart.setBoostPressureEnable(isEnable)
        lineChart.invalidate()
    }

    override fun onBreakPressureChangeState(isEnable: Boolean) {
        Log.i(TAG,"onBreakPressureChangeState: isEnable= $isEnable")
        lineChart.setBreakPressureEnable(isEnable)
        lineChart.invalidate()
    }

    /**
     * Forwards a card drag from the adapter's drag callback so the presenter can record the new
     * order.
     */
    override fun onUpdateOptionPosition(optionFrom: Int, optionTo: Int) {
        Log.i(TAG,"onUpdateOptionPosition: optionFrom= $optionFrom, optionTo: $optionTo")
        mPresenter.updateOptionPosition(optionFrom, optionTo)
    }

    /**
     * The main set is drawn as a light grey line with zero width; it shares the x axis with the
     * other channels but has no card, so no option is enabled for it.
     */
    override fun onUpdateMainLineChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateMainLineChart: dataSet= ${dataSet.label}")
        dataSet.color = ContextCompat.getColor(RideologyApp.getInstance(), R.color.colorGrayLight)
        dataSet.lineWidth = 0f
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = 0f
        dataSet.setCircleColor(R.color.colorGrayLight)

        // The synthetic view property is null when the fragment has no view, and the styled set is
        // then dropped.
        if(lineChart != null) {
            lineChart.setMainLineDataSet(dataSet)
            lineChart.setMainPositionEnable(true)
            lineChart.invalidate()
        }
    }

    /**
     * Each channel callback uses one index for both getColorForOption and setOptionEnable, so a
     * card's colour always matches its line; for example index 8 gives the engine rpm line and the
     * engine rpm card the same colour.
     */
    override fun onUpdateGearPositionChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateGearPositionChart: dataSet= ${dataSet.label}")
        dataSet.color = TripChartAdapter.getColorForOption(0)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(0))

        if(lineChart != null) {
            lineChart.setGearPositionDataSet(dataSet)
            lineChart.setGearPositionEnable(true)
            lineChart.invalidate()
        }

        // The card is enabled even when the chart was null and nothing was drawn.
        mOptionsAdapter.setOptionEnable(0)
    }

    override fun onUpdateInstantFuelChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateInstantFuelChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(1)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(1))

        if(lineChart != null) {
            lineChart.setInstantFuelDataSet(dataSet)
            lineChart.setInstantFuelEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(1)
    }

    override fun onUpdateOdometerChart(dataSet: LineDataSet){
        Log.i(TAG,"onUpdateOdometerChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(2)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(2))

        if(lineChart != null) {
            lineChart.setOdometerDataSet(dataSet)
            lineChart.setOdometerEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(2)
    }

    override fun onUpdateWaterTempChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateWaterTempChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(3)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(3))

        if(lineChart != null) {
            lineChart.setWaterTempDataSet(dataSet)
            lineChart.setWaterTempEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(3)
    }

    override fun onUpdateBoostTempChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateBoostTempChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(4)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(4))

        if(lineChart != null) {
            lineChart.setBoostTempDataSet(dataSet)
            lineChart.setBoostTempEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(4)
    }

    override fun onUpdateBatteryVoltageChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateBatteryVoltageChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(5)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(5))

        if(lineChart != null) {
            lineChart.setBatteryVoltageDataSet(dataSet)
            lineChart.setBatteryVoltageEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(5)
    }

    override fun onUpdateEngineRpmChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateEngineRpmChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(8)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(8))

        if(lineChart != null) {
            lineChart.setEngineRpmDataSet(dataSet)
            lineChart.setEngineRpmEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(8)
    }

    /**
     * The same index 9 colours the wheel speed line and enables its card.
     */
    override fun onUpdateWheelSpeedChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateEngineRpmChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(9)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(9))

        if(lineChart != null) {
            lineChart.setWheelSpeedDataSet(dataSet)
            lineChart.setWheelSpeedEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(9)
    }

    override fun onUpdateAccelerationChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateAccelerationChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(10)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(10))

        if(lineChart != null) {
            lineChart.setAccelerationDataSet(dataSet)
            lineChart.setAccelerationEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(10)
    }

    override fun onUpdateThrottlePositionChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateThrottlePositionChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(14)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(14))

        if(lineChart != null) {
            lineChart.setThrottlePositionDataSet(dataSet)
            lineChart.setThrottlePositioEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(14)
    }

    override fun onUpdateBoostPressureChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateBoostPressureChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(15)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(15))

        if(lineChart != null) {
            lineChart.setBoostPressureDataSet(dataSet)
            lineChart.setBoostPressureEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(15)
    }

    override fun onUpdateBreakPressureChart(dataSet: LineDataSet) {
        Log.i(TAG,"onUpdateBreakPressureChart: ${dataSet.values.size}")
        dataSet.color = TripChartAdapter.getColorForOption(16)
        dataSet.lineWidth = LINE_WIDTH
        dataSet.setDrawCircles(DRAW_CIRCLE)
        dataSet.circleHoleRadius = CIRCLE_SIZE
        dataSet.setCircleColor(TripChartAdapter.getColorForOption(16))

        if(lineChart != null) {
            lineChart.setBreakPressureDataSet(dataSet)
            lineChart.setBreakPressureEnable(true)
            lineChart.invalidate()
        }

        mOptionsAdapter.setOptionEnable(16)
    }

    /**
     * The seek bar maximum is set to the same value as the chart's x axis maximum, so one seek bar
     * step equals one x unit, a millisecond; any fractional part is cut off by toInt.
     */
    override fun onUpdateChartMaxXValue(xMaxValue: Float) {
        Log.i(TAG,"onUpdateChartMaxXValue: max= $xMaxValue")
        if(lineChart != null) {
            // Writes the axis field directly, not through a setter, and then redraws the chart.
            lineChart.xAxis.mAxisMaximum = xMaxValue
            lineChart.invalidate()
        }

        if(seekBar != null){
            seekBar.max = xMaxValue.toInt()
        }
    }

    /**
     * The presenter reports per channel whether it is active; each of these callbacks only
     * forwards the flag to the matching adapter setter and does not touch the chart.
     */
    override fun onUpdateGearActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateGearActiveOnChart: active= $active")
        mOptionsAdapter.setGearPositionActive(active)
    }

    override fun onUpdateMileageActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateMileageActiveOnChart: active= $active")
        mOptionsAdapter.setInstantFuelConsumptionActive(active)
    }

    override fun onUpdateOdometerActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateOdometerActiveOnChart: active= $active")
        mOptionsAdapter.setOdometerActive(active)
    }

    override fun onUpdateWaterTempActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateWaterTempActiveOnChart: active= $active")
        mOptionsAdapter.setWaterTempActive(active)
    }

    override fun onUpdateBoostTempActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateBoostTempActiveOnChart: active= $active")
        mOptionsAdapter.setBoostTempActive(active)
    }

    override fun onUpdateBatteryVoltageActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateBatteryVoltageActiveOnChart: active= $active")
        mOptionsAdapter.setBatteryVoltageActive(active)
    }

    override fun onUpdateEngineRpmActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateEngineRpmActiveOnChart: active= $active")
        mOptionsAdapter.setEngineRpmActive(active)
    }

    override fun onUpdateSpeedActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateSpeedActiveOnChart: active= $active")
        mOptionsAdapter.setWheelSpeedActive(active)
    }

    override fun onUpdateThrottlePositionActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateThrottlePositionActiveOnChart: active= $active")
        mOptionsAdapter.setThrottlePositionActive(active)
    }

    override fun onUpdateBoostPressureActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateBoostPressureActiveOnChart: active= $active")
        mOptionsAdapter.setBoostPressureActive(active)
    }

    override fun onUpdateBreakPressureActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateBreakPressureActiveOnChart: active= $active")
        mOptionsAdapter.setBreakPressureActive(active)
    }

    override fun onUpdateAccelerationActiveOnChart(active: Boolean) {
        Log.i(TAG, "onUpdateAccelerationActiveOnChart: active= $active")
        mOptionsAdapter.setAccelerationActive(active)
    }

    /**
     * Sets the progress from code, so the seek bar listener runs with fromUser false and does not
     * report the time back to mListener, which avoids a loop. toInt keeps only the low 32 bits, so
     * the value must stay below Int.MAX_VALUE milliseconds, about 24.8 days.
     */
    fun updateCurrentTime(currentMillis : Long){
        Log.i(TAG,"updateCurrentTime: currentMillis= $currentMillis")
        if(seekBar != null){
            seekBar.progress = currentMillis.toInt()
        }
    }

    /**
     * The model and header are stored before the presenter is asked to load, and the adapter gets
     * the model last. The presenter's chart callbacks then arrive through
     * TripChartPresenterListener.
     */
    fun updateDataFor(model: VehicleModel, headerID : Int){
        Log.i(TAG,"updateDataFor: model= ${model.commercialName}, headerID= $headerID")
        mModel = model
        mHeaderID = headerID
        mPresenter.updateDataFor(model, mHeaderID)
        mOptionsAdapter.setVehicleModel(mModel)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setListener(listener : TripChartFragmentListener){
        mListener = listener
    }

    /**
     * The order is cards first, then the chart gesture listener, then the seek bar listener; each
     * step reads its synthetic view, so this must only run while the view exists.
     */
    private fun initUserInterface(){
        Log.i(TAG,"initUserInterface")
        initOptionsRecyclerView()
        initLineChart()
        initSeekBar()
    }

    private fun initOptionsRecyclerView(){
        Log.i(TAG,"initOptionsRecyclerView")
        // A new layout manager is created and the adapter is set again on every resume, which
        // rebinds all cards.
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        // This runs on every resume: the margin and the drag helper are added once per view.
        val firstTime = recyclerView.itemDecorationCount == 0
        if (firstTime) recyclerView.addItemDecoration(TripChartOptionMarginDecorator(32))
        recyclerView.adapter = mOptionsAdapter
        // A new drag callback and ItemTouchHelper are built on every call, but only the first one
        // is attached, so later ones are discarded.
        val callback = TripChartDragManagerAdapter(
            mOptionsAdapter,
            12
        )
        val itemTouchHelper = ItemTouchHelper(callback)
        if (firstTime) itemTouchHelper.attachToRecyclerView(recyclerView)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun initLineChart(){
        Log.i(TAG,"initChartLine")
        // The gesture listener keeps the surrounding pager from swiping while the user pans the
        // chart: swiping is turned off when a gesture starts and on again when it ends with
        // ACTION_UP.
        lineChart.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                // The event is force-unwrapped, so a null event here throws. An end event with
                // ACTION_DOWN also turns swiping off, and any other action leaves it as it was.
                when (me!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mListener?.onDisablePageAdapteSwipe()
                    }

                    MotionEvent.ACTION_UP -> {
                        mListener?.onEnablePageAdapteSwipe()
                    }
                }
            }

            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                mListener?.onDisablePageAdapteSwipe()
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartLongPressed(me: MotionEvent?) {
            }

            // While panning, the seek bar follows the middle of the visible x range; for example a
            // visible range of 10000 to 30000 sets progress to 10000 + 20000 / 2 = 20000. Because
            // that progress is set from code, fromUser is false, so this method reports the time
            // to mListener itself.
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                if(seekBar != null) {
                    seekBar.progress = (lineChart.lowestVisibleX + (lineChart.highestVisibleX - lineChart.lowestVisibleX) / 2).toInt()
                    mListener?.onCurrentTimeChanged(seekBar.progress.toLong())
                }
            }
        }
    }

    private fun initSeekBar(){
        Log.i(TAG,"initSeekBar")
        // Setting the same listener object again on each resume replaces the earlier registration,
        // so it does not stack.
        seekBar.setOnSeekBarChangeListener(mSeekBarListener)
    }

    /**
     * Created with the fragment instance and reused for every view; it reads the synthetic views
     * each time it runs, so it expects the view to exist whenever progress changes.
     */
    private val mSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Log.i(TAG, "onStartTrackingTouch")
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            Log.i(TAG, "onStopTrackingTouch:")
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // marks the current position on the chart
            val line = LimitLine(progress.toFloat())
            line.lineColor = Color.WHITE
            line.lineWidth = 1f

            // Removing all limit lines before adding the new one keeps exactly one marker on the
            // axis.
            lineChart.xAxis.removeAllLimitLines()
            lineChart.xAxis.addLimitLine(line)

            // The rest runs only when the callback gets a seek bar. That seek bar must be a
            // TripChartSeekBar, or the cast throws.
            seekBar?.let {
                // The thumb's x position in pixels is used to place the vertical line and the time
                // label directly over the thumb.
                val x = (seekBar as TripChartSeekBar).getThumbXPosition()
                val time = 1 * progress.toLong()
                Log.i(TAG, "onProgressChanged: x= $x, progress= $progress, formUser= $fromUser")

                Log.i(TAG, "scale: ${lineChart.scaleX} -> ${progress.toFloat()}")
                // Centring the chart on the progress value keeps the marked time in the middle of
                // the view. A chart pan sets the progress to that same middle, so the two stay in
                // sync.
                lineChart.centerViewTo(progress.toFloat(), 0f, YAxis.AxisDependency.LEFT)
                verticalLine.translationX = x.toFloat()

                // Progress is in milliseconds. For example 3725000 gives 3725 s, so 1 hour, then
                // 125 s left, so 2 minutes and 5 seconds, shown as "01:02:05"; 125000 has no hours
                // and is shown as "02:05".
                val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(time)
                val hours = (totalSeconds / SECONDS_IN_HOUR).toInt()
                val remainingSeconds = totalSeconds - hours * SECONDS_IN_HOUR
                val minutes = remainingSeconds.toInt() / SECONDS_IN_MINUTE
                val seconds = (remainingSeconds - minutes * SECONDS_IN_MINUTE).toInt()
                // Hours appear only when at least one full hour has passed; otherwise the label is
                // minutes and seconds only, and minutes can then run up to 59.
                val hms = if (hours > 0) {
                    String.format("%02d:%02d:%02d", hours, minutes, seconds)
                } else {
                    String.format("%02d:%02d", minutes, seconds)
                }
                timeLabel.text = hms

                timeLabel.translationX = x.toFloat()

                // The cards always show the channel values at the time under the thumb, whether
                // the change came from the user, the chart or updateCurrentTime.
                updateOptionCards(time)

                // Only a drag by the user is reported here; changes made from code are either
                // already known to the caller or reported by onChartTranslate.
                if(fromUser) {
                    if(mListener != null){
                        mListener?.onCurrentTimeChanged(time)
                    }
                }
            }
        }
    }

    /**
     * Reads each channel's value at the given time back from the chart's own data, so a card shows
     * exactly what its line shows at the marker; the fragment keeps no copy of the series.
     */
    private fun updateOptionCards(milliseconds: Long){
        Log.i(TAG,"updateOptionCards")
        if(lineChart != null) {
            // Gear, odometer, temperatures, voltage, rpm, speed, throttle and pressures are cut to
            // whole numbers with toInt, so 12.9 volts shows as 12.
            mOptionsAdapter.setGearPosition(
                    lineChart.getGearPositionValueFor(milliseconds.toFloat()).toInt()
            )

            // Instant fuel consumption and acceleration are passed on without conversion, so they
            // keep their fractional part.
            mOptionsAdapter.setInstantFuelConsumption(
                    lineChart.getInstantFuelValueFor(milliseconds.toFloat())
            )

            mOptionsAdapter.setOdometer(
                    lineChart.getOdometerValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setWaterTemp(
                    lineChart.getWaterTempValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setBoostTemp(
                    lineChart.getBoostTempValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setBatteryVoltage(
                    lineChart.getBatteryVoltageValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setEngineRpm(
                    lineChart.getEngineRpmValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setWheelSpeed(
                    lineChart.getWheelSpeedValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setAcceleration(
                    lineChart.getAccelerationValueFor(milliseconds.toFloat())
            )

            mOptionsAdapter.setThrottlePosition(
                    lineChart.getThrottlePositionValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setBoostPressure(
                    lineChart.getBoostPressureValueFor(milliseconds.toFloat()).toInt()
            )

            mOptionsAdapter.setBreakPressure(
                    lineChart.getBreakPressureValueFor(milliseconds.toFloat()).toInt()
            )
        }
    }

    companion object {
        // minutes in hour amount
        private const val MINUTES_IN_HOUR = 60
        // seconds in minute amount
        private const val SECONDS_IN_MINUTE = 60
        // seconds in hour amount
        private const val SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR
        /**
         * TAG prefixes every log line in this fragment.
         */
        private const val TAG : String = "TripChartFragment"
        /**
         * LINE_WIDTH and CIRCLE_SIZE apply to every channel except the main line. With DRAW_CIRCLE
         * false no circles are drawn, so the hole radius only matters if that flag is turned on.
         */
        private const val LINE_WIDTH = 3f
        private const val CIRCLE_SIZE = 1f
        private const val DRAW_CIRCLE = false
    }
}
