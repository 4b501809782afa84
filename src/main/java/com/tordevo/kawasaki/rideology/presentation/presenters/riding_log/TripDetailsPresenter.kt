/*
 * Drives a trip-details screen: it loads a riding log header, then its latitude and longitude
 * waypoints, and replays the trip on a timer. updateDataFor must come first, since it sets the
 * model and header ID that every use case here reads. The header callback posts the trip name,
 * stores the trip duration, requests the waypoints and records whether a map snapshot still needs
 * saving. Playback runs a CountDownTimer whose ticks turn remaining time into trip time and look
 * up the nearest coordinates. Name and route updates reach the listener through mHandler, and each
 * thumbnail save success starts the matching header update.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.domain.executors.riding_log.RidingLogExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetRidingLogHeaderUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingMapThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingMapThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderMapThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderMapThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogNameUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogNameUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.GetRidingLogWayPointsUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing.GetRidingLogWayPointsUseCaseListener
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

import java.util.Date

class TripDetailsPresenter(private val mListener: TripDetailsPresenterListener) :
		AbstractPresenter(),
		GetRidingLogHeaderUseCaseListener,
		GetRidingLogWayPointsUseCaseListener,
		UpdateRidingLogNameUseCaseListener,
		SaveRidingMapThumbnailUseCaseListener,
		UpdateRidingLogHeaderMapThumbnailUseCaseListener,
		SaveRidingCustomThumbnailUseCaseListener,
		UpdateRidingLogHeaderCustomThumbnailUseCaseListener
{

	companion object
	{
		private const val TAG = "TripDetailsPresenter"

		// Tick period in milliseconds, so onTick fires about every 10 ms while playing.
		private const val COUNT_DOWN_INTERVAL = 10L

		// Speed multipliers for speedClick; the timer runs remaining trip time divided by speed,
		// so 60000 ms left at 2.0 plays in 30000 ms.
		const val PLAY_SPEED_X1: Float = 1.0F
		const val PLAY_SPEED_X0_8: Float = 0.8F
		const val PLAY_SPEED_X1_2: Float = 1.2F
		const val PLAY_SPEED_X1_5: Float = 1.5F
		const val PLAY_SPEED_X2: Float = 2.0F
		const val PLAY_SPEED_X5: Float = 5.0F
		const val PLAY_SPEED_X10: Float = 10.0F
		const val PLAY_SPEED_X50: Float = 50.0F
		const val PLAY_SPEED_X100: Float = 100.0F

		// Message codes that mHandler's callback switches on.
		private val WHAT_SET_RIDING_LOG_NAME: Int = 1
		private val WHAT_SET_POLYLINE_OPTIONS: Int = 2

	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		Log.i(TAG, "onCreate")
	}

	override fun onStart()
	{
		Log.i(TAG, "onStart")
	}

	override fun onResume()
	{
		Log.i(TAG, "onResume")
	}

	override fun onPause()
	{
		Log.i(TAG, "onPause")
	}

	override fun onStop()
	{
		Log.i(TAG, "onStop")
		// Stops any running playback timer so no more ticks reach the listener after the screen
		// stops.
		mCountDownCounter?.cancel()
	}

	override fun onDestroy()
	{
		Log.i(TAG, "onDestroy")
	}

	// Replaced by updateDataFor; passed as the model to every use case started here.
	private var mModel = VehicleModel(255)
	private var mHeaderID = 0
	// Series whose x is milliseconds from trip start and y is the coordinate, as updatePosition
	// and updateTime read them; null until onRidingLogWayPointsFound.
	private var mLatitudeDataSet: LineDataSet? = null
	private var mLongitudeDataSet: LineDataSet? = null
	// Header end minus start in milliseconds; the full playback length at speed 1.0.
	private var mTripDurationTime: Long = 0
	// Playback position in milliseconds from trip start, set by ticks, seeks and coordinate
	// matches.
	private var mCurrentTripTime: Long = 0
	private var mIsPlaying: Boolean = false
	private var mCountDownCounter: CountDownTimer? = null
	private var mPendingTripTime: Long = 0
	// True only when the loaded header had no map thumbnail path; updateSnapshot saves nothing
	// unless it is set.
	private var mRequireSaveSnapShot: Boolean = false
	// Messages run on the looper of the thread that built the presenter; the callback returns true
	// for the two known codes and false otherwise.
	private val mHandler = Handler(Handler.Callback { msg ->
		when (msg.what)
		{
			WHAT_SET_RIDING_LOG_NAME   -> {
				val name = msg.obj as String
				mListener.onSetRidingLogName(name)
				true
			}
			WHAT_SET_POLYLINE_OPTIONS  -> {
				// Generic types are erased at runtime, so both elements are cast back
				// individually.
				val pair = msg.obj as Pair<*, *>
				mListener.onUpdateGoogleMapWith(pair.first as PolylineOptions, pair.second as LatLngBounds)
				true
			}
			else                       -> {
				false
			}
		}
	})

	override fun onRidingLogHeaderFound(header: RidingLogHeaderInterface, model: VehicleModel)
	{
		Log.i(TAG, "onRidingLogHeaderFound: \nheaderID= ${header.id}, \nmapThumbNail")
		val msg = Message()
		msg.what = WHAT_SET_RIDING_LOG_NAME
		msg.obj = header.tripName
		mHandler.sendMessage(msg)

		// For a trip from 10:00:00 to 10:30:00 this gives 1,800,000 ms.
		mTripDurationTime = header.endDate.time - header.startDate.time

		loadRidingLogWayPointsFor(header.startDate)

		//ask if snapshot not exist
		if (header.mapThumbnailPath == null)
		{
			mRequireSaveSnapShot = true
		}
	}

	override fun onRidingLogHeaderNotFound()
	{
		Log.e(TAG, "onRidingLogHeaderNotFound")
	}

	// Only stores the series; nothing is sent to the view, so no Handler hop is needed.
	override fun onRidingLogWayPointsFound(latitudeDataSet: LineDataSet, longitudeDataSet: LineDataSet)
	{
		Log.i(TAG, "onRidingLogWayPointsFound: latitudeSize: ${latitudeDataSet.values.size}, longitudeSize: ${longitudeDataSet.values.size}")
		mLatitudeDataSet = latitudeDataSet
		mLongitudeDataSet = longitudeDataSet
	}

	override fun onRidingLogWayPointsNotFound()
	{
		Log.e(TAG, "onRidingLogWayPointsNotFound:")
	}

	// Route and its bounds go through mHandler, like the name, before the listener draws them on
	// the map.
	override fun onPolylineOptionsReady(polylineOptions: PolylineOptions, bounds: LatLngBounds)
	{
		Log.i(TAG, "onPolylineOptionsReady: polylineOption Size: ${polylineOptions.points.size}")

		val msg = Message()
		msg.what = WHAT_SET_POLYLINE_OPTIONS
		msg.obj = Pair<PolylineOptions, LatLngBounds>(polylineOptions, bounds)
		mHandler.sendMessage(msg)
	}

	override fun onRidingLogNameUpdatedFor(model: VehicleModel, headerID: Int, nameUpdated: String)
	{
		Log.i(TAG, "onRidingLogNameUpdatedFor: model: ${model.commercialName}, headerID= ${headerID}, nameUpdated= ${nameUpdated}")
		val msg = Message()
		msg.what = WHAT_SET_RIDING_LOG_NAME
		msg.obj = nameUpdated
		mHandler.sendMessage(msg)
	}

	override fun onRidingLogNameUpdatedFail()
	{
		Log.e(TAG, "onRidingLogNameUpdatedFail")
	}

	override fun onMapThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String)
	{
		Log.i(TAG, "onMapThumbnailSaveSuccess: path = $path")
		// Uses the stored mModel and mHeaderID rather than the callback's arguments to record the
		// saved path on the header.
		UpdateRidingLogHeaderMapThumbnailUseCase(mModel, mHeaderID, path, this, RidingLogExecutor.instance).execute()
	}

	override fun onMapThumbnailSaveFails()
	{
		Log.e(TAG, "onMapThumbnailSaveFails")
	}

	override fun onUpdateMapThumbnailSuccess(model: VehicleModel, headerID: Int)
	{
		Log.i(TAG, "onUpdateMapThumbnailSuccess: model: ${model.commercialName}, headerID= ${headerID}")
	}

	override fun onUpdateMapThumbnailFails()
	{
		Log.e(TAG, "onUpdateMapThumbnailFails")
	}

	override fun onCustomThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String)
	{
		Log.i(TAG, "onCustomThumbnailSaveSuccess: model ${model.commercialName}, headerID= ${headerID}, path= ${path}")
		// Unlike the map thumbnail path, this passes the callback's own model and header ID to the
		// header update.
		UpdateRidingLogHeaderCustomThumbnailUseCase(model, headerID, path, this, RidingLogExecutor.instance).execute()
	}

	override fun onCustomThumbnailSaveFails()
	{
		Log.e(TAG, "onCustomThumbnailSaveFails")
	}

	override fun onUpdateCustomThumbnailSuccess(model: VehicleModel, headerID: Int, path: String?)
	{
		Log.i(TAG, "onUpdateCustomThumbnailSuccess: model= ${model.commercialName}, headerID= ${headerID}")
	}

	override fun onUpdateCustomThumbnailFails()
	{
		Log.e(TAG, "onUpdateCustomThumbnailFails")
	}

	// Entry point that sets the target log; header loading, then waypoint loading, follow from it.
	fun updateDataFor(model: VehicleModel, headerID: Int)
	{
		Log.i(TAG, "updateDataFor: model= ${model.modelID}, headerID= ${headerID}")
		mModel = model
		mHeaderID = headerID
		loadRidingLogHeader()
	}

	private fun loadRidingLogHeader()
	{
		Log.i(TAG, "loadRidingLogHeaderFor: model= ${mModel.commercialName}, headerID= ${mHeaderID}")
		GetRidingLogHeaderUseCase(mModel, mHeaderID, this, RidingLogExecutor.instance).execute()
	}

	private fun loadRidingLogWayPointsFor(startDate: Date)
	{
		Log.i(TAG, "loadRidingLogWayPointsFor: model= ${mModel.commercialName}, headerID= ${mHeaderID}")
		GetRidingLogWayPointsUseCase(mModel, mHeaderID, startDate, this, RidingLogExecutor.instance).execute()
	}


	private var mPlaySpeed: Float = PLAY_SPEED_X1

	// Flips the playing state, then starts or cancels the timer; position dragging is disabled
	// while playing.
	fun playAndPauseClick()
	{
		Log.i(TAG, "playAndPauseClick: isPlaying = ${mIsPlaying}")
		mIsPlaying = !mIsPlaying
		mListener.onUpdatePlayButtonIconFor(mIsPlaying)

		if (mIsPlaying)
		{
			playTimer()
			mListener.onDisableDragPosition()
		}
		else
		{
			pauseTimer()
			mListener.onEnableDragPosition()
		}
	}

	fun playAndPauseLongClick()
	{
		Log.i(TAG, "playAndPauseLongClick: ")
		mListener.onShowSpeedButton()
	}

	// Stores the speed and, if playing, restarts the timer so the new speed applies from the
	// current position.
	fun speedClick(speedVal: Float)
	{
		mPlaySpeed = speedVal
		Log.i(TAG, "speedClick: speed= ${mPlaySpeed}")
		notifyPlaySpeedChanged()
		mListener.onUpdateButtonSpeedIconFor(mPlaySpeed)
	}

	// Seek from outside; a running timer is rebuilt so its length matches the time left from the
	// new position.
	fun updateCurrentTime(millis: Long)
	{
		Log.i(TAG, "updateCurrentTime: ${millis}")
		mCurrentTripTime = millis
		if (mIsPlaying)
		{
			restartTimer()
		}
		updatePosition()
	}

	// Maps a map position back to a trip time through updateTime.
	fun updateCurrentPosition(lat: Double, lng: Double)
	{
		Log.i(TAG, "updateCurrentPosition: ${lat}, ${lng}")
		updateTime(lat, lng)
	}

	fun updateRidingLogNameFor(newName: String)
	{
		Log.i(TAG, "updateRidingLogNameFor: model: ${mModel.commercialName}, headerID= ${mHeaderID}, newName= ${newName}")
		UpdateRidingLogNameUseCase(newName, mModel, mHeaderID, this, RidingLogExecutor.instance).execute()
	}

	// Saves the bitmap as the map thumbnail only when the header lacked one.
	fun updateSnapshot(bitmap: Bitmap)
	{
		if(mRequireSaveSnapShot)
		{
			Log.i(TAG, "updateSnapshot: size= ${bitmap.width} x ${bitmap.height} ")
			SaveRidingMapThumbnailUseCase(mModel, mHeaderID, bitmap, this, RidingLogExecutor.instance).execute()
		}
		else
		{
			Log.e(TAG, "updateSnapshot: Snapshot already exist ")
		}
	}

	fun isPlayingRidingLog(): Boolean
	{
		return mIsPlaying
	}

	private fun notifyPlaySpeedChanged()
	{
		Log.i(TAG, "notifyPlaySpeedChanged: ${mPlaySpeed}")
		if (mIsPlaying)
		{
			restartTimer()
		}
	}


	private fun playTimer()
	{
		// With a 600000 ms trip at 200000 ms, 400000 ms remain; at speed 2.0 the timer runs 200000
		// ms.
		mPendingTripTime = mTripDurationTime - mCurrentTripTime
		val duration = (mPendingTripTime / mPlaySpeed).toLong()
		Log.i(TAG, "playTimer: for $duration millis ")
		// A new timer is created on each play, so speed and position changes take effect by
		// rebuilding it.
		mCountDownCounter = PlayTimer(duration, duration, COUNT_DOWN_INTERVAL)
		mCountDownCounter?.start()
	}

	private fun pauseTimer()
	{
		Log.i(TAG, "pauseTimer : onMillis= ${mCurrentTripTime}")
		mCountDownCounter?.cancel()
	}

	private fun restartTimer()
	{
		Log.i(TAG, "restartTimer")
		// Cancels the old timer first; otherwise two timers would tick and move the position
		// together.
		pauseTimer()
		playTimer()
	}

	private inner class PlayTimer(private val countDownDuration: Long, millisInFuture: Long, countDownInterval: Long) :
			CountDownTimer(millisInFuture, countDownInterval)
	{

		override fun onFinish()
		{
			// playAndPauseClick toggles this back to false, so playback stops at the end
			mIsPlaying = true
			playAndPauseClick()
			// Rewinds to the start so the next play covers the whole trip.
			mCurrentTripTime = 0
			mPendingTripTime = mTripDurationTime
		}

		override fun onTick(millisUntilFinished: Long)
		{
			// Scales wall-clock time back to trip time: 100000 ms left at speed 2.0 means 200000
			// ms of trip remain, so in a 600000 ms trip the position is 400000.
			mPendingTripTime = (millisUntilFinished * mPlaySpeed).toLong()
			mCurrentTripTime = mTripDurationTime - mPendingTripTime
			updatePosition()
		}

	}

	private fun updatePosition()
	{
		// Takes the entry with the closest x; yields null if the series is not loaded or has no
		// entry there.
		val lat = mLatitudeDataSet?.getEntryForXValue(mCurrentTripTime.toFloat(), 0F, DataSet.Rounding.CLOSEST)?.y?.toDouble()
		val lng = mLongitudeDataSet?.getEntryForXValue(mCurrentTripTime.toFloat(), 0F, DataSet.Rounding.CLOSEST)?.y?.toDouble()

		// A missing coordinate only logs, so the view keeps its last position.
		if (lat == null || lng == null)
		{
			Log.e(TAG, "ERROR : Playing on millis: $mCurrentTripTime: Not Position Found")
		}
		else
		{
			mListener.onUpdateViewFor(mCurrentTripTime, lat, lng)
		}

	}

	private fun updateTime(lat: Double, lng: Double)
	{
		// Unloaded series count as zero, so the scan below runs no iterations.
		val count = mLatitudeDataSet?.entryCount ?: 0
		val countLong = mLongitudeDataSet?.entryCount ?: 0

		if (count == countLong)
		{
			// Linear scan with exact Double equality; the first matching index wins, and with no
			// match the time and chart stay unchanged.
			for (index in 0..(count - 1))
			{
				val millis = mLatitudeDataSet?.getEntryForIndex(index)?.x?.toLong() ?: 0
				if (mLatitudeDataSet?.getEntryForIndex(index)?.y?.toDouble() == lat &&
						mLongitudeDataSet?.getEntryForIndex(index)?.y?.toDouble() == lng)
				{
					mCurrentTripTime = millis
					mListener.onUpdateChartFor(millis)
					break
				}
			}
		}
	}

}
