/*
 * Fills one card of a RecyclerView list with a riding-log trip header (model name, trip name,
 * distance, duration, date, start and end times and a thumbnail) and forwards the card's taps to a
 * TripListAdapterListener. bind stores the item, model, listener and three format codes, then runs
 * each bind step, which reads those fields. A swipe to the left or a long press on the thumbnail
 * slides it aside to uncover a delete button. The touch listener, the long-click handler and the
 * click handler share the readyForDelete and fromLongPress flags. bindDeleteButton clears these
 * flags and the slide offset on every bind, because a reused holder can still be left open from an
 * earlier item.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripListAdapterListener
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class RidingLogHeaderCardHolder (view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        private const val TAG = "RL_HeaderCardHolder"
        /**
         * Alpha values for the delete container and the edit-image button: the button fades out
         * while the delete container is shown, and the reverse.
         */
        private const val DELETE_ACTIVE_ALPHA=1f
        private const val DELETE_UNACTIVE_ALPHA=0f

        private const val ANIMATION_DURATION = 100L
        /**
         * Kilometre-to-mile factor: 10 km × 0.621371 = 6.21, which is shown as "6.2 mi".
         */
        private const val MILES_PER_KM = 0.621371F

        /**
         * Distance in pixels, in MotionEvent x coordinates, that a finger must travel to the left
         * before the delete button is revealed.
         */
        private const val SWIPE_THRESHOLD = 100

        private const val SECONDS_IN_HOUR = 3600
        private const val SECONDS_IN_MINUTE = 60
        private const val MINUTES_IN_HOUR = 60
    }

    private val tripName : TextView = view.findViewById<TextView>(R.id.tvTripName)
    private val editNameButton : ImageButton = view.findViewById(R.id.editButton)
    private val imageTrip : ImageView = view.findViewById(R.id.imgTrip)
    private val editImageButton : ImageButton = view.findViewById(R.id.editImageButton)

    private val textBikeModel : TextView = view.findViewById<TextView>(R.id.textBikeModel)
    private val textDate : TextView = view.findViewById<TextView>(R.id.textDate)
    private val textStartTime : TextView = view.findViewById<TextView>(R.id.textStartTime)
    private val textEndTime : TextView = view.findViewById<TextView>(R.id.textEndTime)
    private val textDuration : TextView = view.findViewById<TextView>(R.id.textDuration)
    private val textDistance : TextView = view.findViewById<TextView>(R.id.textDistance)

    private val deleteContainer : ConstraintLayout = view.findViewById(R.id.deleteContainer)
    private val buttonDelete : Button = view.findViewById(R.id.buttonDelete)
    /**
     * Set by the swipe listener. It stops a single drag from calling showDeleteButton again on
     * every move event. An image click, a finished delete or a rebind clears it.
     */
    private var readyForDelete:Boolean = false

    /**
     * 255 matches no when branch, so until bind runs, each formatter would fall back to its else
     * case.
     */
    private var mDateFormat = 255
    private var mClockFormat = 255
    private var mDistanceAndSpeedUnit = 255

    /**
     * Set when a long press reveals the delete button, so the next thumbnail click hides it rather
     * than opening the trip details.
     */
    private var fromLongPress : Boolean = false

    /**
     * bind must run before any click handler fires, or reading these properties throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItem : RidingLogHeaderInterface
    private lateinit var mModel : VehicleModel
    private lateinit var mListener : TripListAdapterListener

    /**
     * Fields are assigned before the bind steps are called because every step reads them instead
     * of taking parameters.
     */
    fun bind(item : RidingLogHeaderInterface, model : VehicleModel, listener : TripListAdapterListener, dateFormat : Int, clockFormat : Int, distanceAndSpeedUnit : Int){
        Log.i(TAG,"bind")
        mItem = item
        mModel = model
        mListener = listener

        mDateFormat = dateFormat
        mClockFormat = clockFormat
        mDistanceAndSpeedUnit = distanceAndSpeedUnit

        bindModel()
        bindTripName()
        bindDistance()
        bindDuration()
        bindDate()
        bindTime()
        bindThumbnailImage()
        bindEditImageButton()
        bindDeleteButton()
    }

    private fun bindModel() {
        Log.i(TAG,"bindModel")
        textBikeModel.setText(mModel.commercialName)
    }
    private fun bindTripName(){
        Log.i(TAG,"bindTripName")
        tripName.text = mItem.tripName
        // The selected state is what allows a TextView with marquee ellipsizing to scroll long
        // names.
        tripName.isSelected = true

        editNameButton.setOnClickListener {
            Log.i(TAG,"OnNditNameButton: Click")
            // The lambda reads mItem when the click happens, so it always reports the item most
            // recently bound to this holder.
            mListener.onEditNameFor(mModel, mItem.id, mItem.tripName )
        }
    }

    private fun bindDistance() {
        Log.i(TAG,"bindDistance")
        // 0, 1: kilometres; 2, 3: miles
        val distanceUnit = when (mDistanceAndSpeedUnit) {
            0, 1 -> "km"
            2, 3 -> "mi"
            else -> "km"
        }

        // Codes 0 and 1, and any unknown code, keep kilometres. Codes 2 and 3 convert to miles,
        // which matches the unit label chosen above.
        val distance = when (mDistanceAndSpeedUnit) {
            0,
            1 -> mItem.totalDistanceKm
            2,
            3 -> mItem.totalDistanceKm *
                    MILES_PER_KM

            else -> mItem.totalDistanceKm
        }

        // The value is rounded to one decimal. String.format with no locale uses the default
        // locale, so the decimal separator can be a comma.
        textDistance.text = String.format("%.1f %s", distance.toFloat(), distanceUnit)
    }

    private fun bindDuration() {
        val timeMsec = mItem.endDate.time - mItem.startDate.time
        // One second is added so that partial time rounds upward. For example, 3,725,000 ms gives
        // 3725 + 1 = 3726 s, which is 1 hour and (3726 − 3600) / 60 = 2 minutes.
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMsec)+1
        var hours = (totalSeconds / SECONDS_IN_HOUR).toInt()
        var minutes = ((totalSeconds - hours * SECONDS_IN_HOUR) / SECONDS_IN_MINUTE).toInt()
        // A trip shorter than a minute still shows 1 minute instead of 0.
        if (minutes == 0 && hours == 0) minutes = 1
        var textDur = ""
        if (hours > 0) {
            // Only the hours branch sets the text size, converting the TextSize12sp dimension to
            // pixels. The minutes-only branch leaves the size as it is.
            textDuration.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                RideologyApp.instance.resources.getDimension(R.dimen.TextSize12sp)
            )
            textDur = String.format(
                "%d %s %d %s",
                hours,
                RideologyApp.instance.resources.getText(R.string.hours).toString(),
                minutes,
                RideologyApp.instance.resources.getText(R.string.minutes).toString()
            )
        }
        else{
            textDur = String.format("%d %s",
                minutes,
                RideologyApp.instance.resources.getText(R.string.minutes).toString())
        }
        textDuration.text = textDur
    }

    private fun bindDate() {
        // Date pattern codes: 0 is year first, 1 is day first, 2 is month first, and any other
        // code falls back to day first. The default locale and time zone apply.
        val dateFormatString = when(mDateFormat){
            0 ->{"yyyy/MM/dd"}
            1 ->{"dd/MM/yyyy"}
            2 ->{"MM/dd/yyyy"}
            else ->{"dd/MM/yyyy"}
        }
        val sdf = SimpleDateFormat(dateFormatString)
        textDate.text = sdf.format(mItem.startDate)
    }


    private fun bindTime() {
        val timeFormatString = when(mClockFormat){
            // Code 0 gives a 12-hour clock with an AM/PM marker (14:05 becomes "02:05 PM"). Every
            // other code gives a 24-hour clock ("14:05").
            0 ->{"hh:mm aa"}
            else ->{"HH:mm"}
        }

        val sdf = SimpleDateFormat(timeFormatString)
        textStartTime.text = sdf.format(mItem.startDate)
        textEndTime.text = sdf.format(mItem.endDate)
    }

    private fun bindThumbnailImage() {
        Log.i(TAG,"bindThumbnailImage ID: ${mItem.id}")
        val imageUri = getImageUrl()
        if ( imageUri != null ) {
            Log.i(
                TAG,
                "onBindViewHolder: " +
                " \nimageUri= ${imageUri.path}" +
                "  \n imageName= ${imageUri.lastPathSegment}"
            )
            // The scale type depends on whether the file name carries the custom-thumbnail marker.
            // If the URI has no last segment, the scale type from the previous bind stays in
            // place.
            if (imageUri.lastPathSegment != null) {
                if (imageUri.lastPathSegment!!.contains("riding_log_custom_thumbnail_")) {
                    // Custom thumbnail image
                    imageTrip.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                } else {
                    // Map thumbnail image
                    imageTrip.scaleType = android.widget.ImageView.ScaleType.FIT_XY
                }
            }

            imageTrip.setImageURI(imageUri)

        } else {
            Log.e(
                TAG,
                "No image found, set default riding log map image"
            )

            imageTrip.setImageResource(R.drawable.riding_log_default_map)
        }

        // Returning true consumes the long press, so the click listener below does not also fire
        // for the same press.
        imageTrip.setOnLongClickListener(View.OnLongClickListener {
            fromLongPress = true
            showDeleteButton()
            true
        })


        imageTrip.setOnClickListener {
            // While the delete button is uncovered, a click only slides the image back and clears
            // both flags. Otherwise it opens the trip details.
            if(readyForDelete || fromLongPress) {
                Log.i(TAG,"image click : hide Delete Button")
                if(readyForDelete) {
                    readyForDelete = false
                }
                if(fromLongPress) {
                    fromLongPress = false
                }
                hideDeleteButton()
            }
            else {
                val modelID = mItem.modelID
                Log.i(TAG, "image click : Show details for $modelID")
                // The model passed to the listener is built from the item's own modelID, not taken
                // from the bound mModel.
                val model = VehicleModel(modelID)
                mListener.onShowStatstFor(
                    model,
                    mItem.id
                )
            }
        }
    }

    private fun bindEditImageButton() {
        editImageButton.setOnClickListener {
            Log.i(TAG,"OnEditImageClicked")
            mListener.onEditImageFor(mModel, mItem.id )
        }
    }

    /**
     * thumbnailOption 1 selects the map path and 2 selects the custom path. Any other option, or a
     * null path, returns null, and the caller then shows the default map drawable.
     */
    private fun getImageUrl() : Uri?{
        var imageUri :Uri? = null
        // 1: map thumbnail, 2: custom thumbnail
        when(mItem.thumbnailOption){

            1 -> {
                imageUri = if(mItem.mapThumbnailPath != null){
                    Uri.parse(mItem.mapThumbnailPath)
                }
                else{
                    null
                }
            }

            2 -> {
                imageUri = if(mItem.customThumbnailPath != null){
                    Uri.parse(mItem.customThumbnailPath)
                }
                else{
                    null
                }
            }
        }
        return imageUri
    }

    /**
     * Records x on ACTION_DOWN and measures leftward travel on ACTION_MOVE. It returns false, so
     * the view still receives the events and its long-click and click handling keeps working.
     */
    private val mSwipeListener = object : View.OnTouchListener {

        private var startX:Float = 0f

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            Log.i(TAG,
                "onTouch: event= ${event?.x}")

            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val diffX = startX - event.x
                    // For example, a press at x = 400 that moves to x = 290 gives diffX = 110,
                    // which reaches the threshold and reveals the delete button once.
                    if ((diffX > 0) && (diffX >= SWIPE_THRESHOLD) && !readyForDelete) {
                        readyForDelete = true
                        showDeleteButton()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    setDeleteDisableAction()
                    // Resetting startX means a move event that arrives without a fresh ACTION_DOWN
                    // measures from 0.
                    startX = 0f
                }
            }
            return false
        }
    }

    /**
     * Restores the closed state on each bind: the image is not shifted, the delete container is
     * invisible, and the edit button is visible and clickable.
     */
    private fun bindDeleteButton() {

        setDeleteEnableAction()
        deleteContainer.alpha = DELETE_UNACTIVE_ALPHA
        readyForDelete = false
        fromLongPress = false
        imageTrip.translationX = 0f
        // Cancels any fade still running on the edit button, so it cannot change the alpha after
        // the reset below.
        editImageButton.animate().cancel()
        editImageButton.alpha = DELETE_ACTIVE_ALPHA
        editImageButton.isClickable = true

        buttonDelete.setOnClickListener {
            // Slides the image back to 0 first. onAnimationEnd then notifies the listener and
            // restores the closed state.
            ObjectAnimator.ofFloat(imageTrip, "translationX", 0f).apply {
                duration = ANIMATION_DURATION
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        mListener.onDeleteFor(mModel, mItem.id )
                        readyForDelete = false
                        fromLongPress = false
                        deleteContainer.alpha = DELETE_UNACTIVE_ALPHA
                        editImageButton.alpha = DELETE_ACTIVE_ALPHA
                        editImageButton.isClickable = true
                    }
                    override fun onAnimationCancel(animation: Animator?) {}
                })
                start()
            }
        }

    }

    private fun setDeleteEnableAction() {
        // The swipe listener is attached again on every bind. It is a single object, and the
        // holder's flags are its only per-item state.
        imageTrip.setOnTouchListener(mSwipeListener)
    }

    private fun setDeleteDisableAction() {
    }

    private fun showDeleteButton() {
        deleteContainer.alpha =
            DELETE_ACTIVE_ALPHA

        ObjectAnimator.ofFloat(
            imageTrip,
            "translationX",
            -deleteContainer.width.toFloat()
        ).apply {
            duration = ANIMATION_DURATION
            start()
        }

        editImageButton.isClickable = false
        // A ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
        editImageButton.animate().apply {
            alpha(DELETE_UNACTIVE_ALPHA)
            duration = ANIMATION_DURATION
        }

    }

    /**
     * Reverses showDeleteButton: hides the container, slides the image back to 0, and fades the
     * edit button in and makes it clickable again.
     */
    private fun hideDeleteButton(){
        deleteContainer.alpha =
            DELETE_UNACTIVE_ALPHA

        ObjectAnimator.ofFloat(imageTrip, "translationX", 0f).apply {
            duration = ANIMATION_DURATION
            start()
        }

        editImageButton.isClickable = true
        editImageButton.animate().apply {
            alpha(DELETE_ACTIVE_ALPHA)
            duration = ANIMATION_DURATION
        }

    }

}
