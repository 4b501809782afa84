/*
 * Runs the splash-time setup of sample riding logs as a chain of asynchronous use cases, each of
 * which reports back to one of this presenter's callback methods. On the first run (no "created"
 * flag in shared preferences) it creates the default logs, saves a thumbnail for each one, and
 * updates that log's header with the thumbnail path. It then records the flag and the app version,
 * and deletes the template. On later runs it finds the sample log and compares its version with
 * the app version; on a mismatch it deletes the sample log and runs the creation chain again.
 * Every failure callback and every completed path ends with onFinishSplashScreen. The state shared
 * across callbacks is the two preference keys and the flag that guards the template delete.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.executors.riding_log.RidingLogExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.CreateDefaultRidingLogsUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.CreateDefaultRidingLogsUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteDefaultRidingLogTemplateUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteDefaultRidingLogTemplateUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteSampleRidingLogUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteSampleRidingLogUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetSampleRidingLogIDUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetSampleRidingLogIDUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetSampleRidingLogVersionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetSampleRidingLogVersionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.IdentifySampleRidingLogUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.IdentifySampleRidingLogUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingCustomThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

/**
 * Add Default vehicles and riding logs on the App start.
 */
class SplashPresenter(listener: SplashPresenterListener) : AbstractPresenter(),
        CreateDefaultRidingLogsUseCaseListener, SaveRidingCustomThumbnailUseCaseListener,
        UpdateRidingLogHeaderCustomThumbnailUseCaseListener, DeleteDefaultRidingLogTemplateUseCaseListener,
        IdentifySampleRidingLogUseCaseListener, GetSampleRidingLogVersionUseCaseListener, DeleteSampleRidingLogUseCaseListener,
        GetSampleRidingLogIDUseCaseListener {

    companion object {
        private const val TAG = "SplashPresenter"
        /**
         * Only the presence of this key is tested, with has(), never its stored boolean, so any
         * saved value counts as "created".
         */
        private const val SHARED_PREF_RIDINGLOG_TEMPLATE_CREATED = "shared_pref_rl_template"
        /**
         * Holds the app version in which the sample logs were last created; it is compared with
         * RidingLogDataSource.getRideologyAppVersion() when the sample log itself cannot be
         * identified.
         */
        private const val SHARED_PREF_LAST_SAMPLE_RIDING_LOG_VERSION = "shared_pref_rl_template_version"
    }

    /**
     * Set once in init; every call goes through ?., so a null listener just means no finish
     * notification.
     */
    private var mListener: SplashPresenterListener? = null

    /**
     * compareAndSet lets only the first successful header update start the template delete, even
     * if those callbacks arrive on different threads.
     */
    private val mTemplateDeleteStarted = AtomicBoolean(false)


    init {
        mListener = listener
    }


    /**
     * Single entry point of the whole chain; the branch on the preference flag chooses between
     * first-time creation and the version check of the existing sample.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")

        val isCreated: Boolean = SharedPreferencesManager.has(SHARED_PREF_RIDINGLOG_TEMPLATE_CREATED)

        // Check if the RidingLog Template was created
        if (isCreated){

            // Look up the existing sample riding log to check its version
            GetSampleRidingLogIDUseCase(this, RidingLogExecutor.getInstance()).execute()
        }
        else {

            // Add the Ridinglog Template
            CreateDefaultRidingLogsUseCase(this, RidingLogExecutor.getInstance()).execute()
        }
    }

    /**
     * The remaining lifecycle hooks only log; all work starts in onCreate and moves forward
     * through the use case callbacks.
     */
    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }


    // ----------------------------------------------------
    // DEFAULT VEHICLES CREATED
    // ----------------------------------------------------
    override fun onSuccessCreatedDefaultRidingLogs(logsCreated: java.util.HashMap<Int, VehicleModel>) {

        // logsCreated maps header ID to vehicle model; an empty map starts no saves, and this
        // method then does not call onFinishSplashScreen.
        Log.i(TAG, "onSuccessCreatedDefaultRidingLogs")

        // Thumnnail to be used from the riding log template
        val thumbnail: Bitmap = BitmapFactory.decodeResource(RideologyApp.getInstance().resources,
                R.drawable.riding_log_template)

        // For each Default log created go an update the thumbnail
        for (headerID in logsCreated.keys) {

            Log.i(TAG, "Save thumbnail for log: " + logsCreated[headerID]?.modelID)

            // One save per header, all sharing the same decoded bitmap; with two headers, two
            // saves and later two header updates run independently of each other.
            SaveRidingCustomThumbnailUseCase(logsCreated[headerID]!!, headerID, thumbnail, 0, 0,
                    this, RidingLogExecutor.getInstance()).execute()
        }
    }

    /**
     * The flag is not saved on this path, so the next onCreate tries creation again.
     */
    override fun onErrorCreateDefaultRidingLogs() {
        Log.i(TAG, "onErrorCreateDefaultRidingLogs")

        mListener?.onFinishSplashScreen()
    }

    // ----------------------------------------------------
    // DEFAULT VEHICLES THUMBNAIL SAVED
    // ----------------------------------------------------
    override fun onCustomThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String) {

        // The saved file path is passed on so that the header record points at the new thumbnail.
        Log.i(TAG, "onMapThumbnailSaveSuccess")

        // Update the header's thumbnail value
        UpdateRidingLogHeaderCustomThumbnailUseCase(model, headerID, path,
                this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * A failure for any single header finishes the splash, even while other headers' saves may
     * still be running.
     */
    override fun onCustomThumbnailSaveFails() {
        Log.i(TAG, "onCustomThumbnailSaveFails")

        mListener?.onFinishSplashScreen()
    }

    /**
     * The preferences are written only here, after a header update succeeds, so a failure earlier
     * in the chain leaves the flag absent and creation is retried on the next start.
     */
    override fun onUpdateCustomThumbnailSuccess(model: VehicleModel, headerID: Int, path: String?) {

        // Runs once per header, so with several default logs both keys are rewritten, but the
        // template delete starts only once.
        Log.i(TAG, "onUpdateMapThumbnailSuccess")

        // Save that the RidingLog Template was created.
        SharedPreferencesManager.save(SHARED_PREF_RIDINGLOG_TEMPLATE_CREATED, true)
        // Save in what version the sample riding logs exist.
        SharedPreferencesManager.save(SHARED_PREF_LAST_SAMPLE_RIDING_LOG_VERSION, RidingLogDataSource.getRideologyAppVersion())

        // We can now remove the Default Riding Log Template
        if (mTemplateDeleteStarted.compareAndSet(false, true)) {
            // Both outcomes of this delete finish the splash, so a failed template delete does not
            // hold up app start.
            DeleteDefaultRidingLogTemplateUseCase(this, RidingLogExecutor.getInstance()).execute()
        }
    }

    override fun onUpdateCustomThumbnailFails() {
        Log.i(TAG, "onUpdateCustomThumbnailFails")

        mListener?.onFinishSplashScreen()
    }


    // ----------------------------------------------------
    // DEFAULT RIDING LOG DELETED
    // ----------------------------------------------------
    override fun onSuccessDeletedDefaultRidingLogTemplate() {

        Log.i(TAG, "onSuccessDeletedDefaultRidingLogTemplate")

        mListener?.onFinishSplashScreen()
    }

    override fun onErrorDeleteDefaultRidingLogTemplate() {

        Log.i(TAG, "onErrorDeleteDefaultRidingLogTemplate")

        mListener?.onFinishSplashScreen()
    }

    // ----------------------------------------------------
    // IDENTIFY OLDEST SAMPLE RIDINGLOG
    // ----------------------------------------------------

    override fun onSuccessIdentifySampleRidinLog(sampleRidingLogID: Int) {
        // Reached only after the sample ID lookup failed; the identified log is deleted without a
        // version check, and a successful delete leads to recreation in
        // onSuccessDeleteDefaultRidingLog.
        Log.i(TAG, "onSuccessIdentifySampleRidinLog")

        DeleteSampleRidingLogUseCase(sampleRidingLogID, this, RidingLogExecutor.getInstance()).execute()
    }

    override fun onFailIdentifySampleRidingLog() {

        // Fallback when no sample log can be found: the stored preference version decides whether
        // to recreate.
        Log.i(TAG, "onFailIdentifySampleRidingLog")

        // We expect sample riding logs to still exist
        // We want to verify that their version are latest
        if (SharedPreferencesManager.has(SHARED_PREF_LAST_SAMPLE_RIDING_LOG_VERSION)){

            // The as Int cast throws ClassCastException if the stored value is not an Int; a
            // missing value cannot reach here because has() was checked first. Example: stored 3
            // and app version 4 leads to recreation, while equal values finish the splash.
            val lastVersion: Int = SharedPreferencesManager.get(SHARED_PREF_LAST_SAMPLE_RIDING_LOG_VERSION, 0) as Int

            if (lastVersion != RidingLogDataSource.getRideologyAppVersion()){

                CreateDefaultRidingLogsUseCase(this, RidingLogExecutor.getInstance()).execute()
            }
            else {
                mListener?.onFinishSplashScreen()
            }
        }
        else {

            // We are missing version details and clearly we need to create RidingLog templates.
            CreateDefaultRidingLogsUseCase(this, RidingLogExecutor.getInstance()).execute()
        }
    }

    override fun onSuccessGetSampleRidingLogVersion(sampleRidingLogVersion: Int, sampleRidingLogID: Int) {

        Log.i(TAG, "onSuccessGetSampleRidingLogVersion sampleRidingLogVersion: " + sampleRidingLogVersion + ", sampleRidingLogID: " + sampleRidingLogID)

        // Example: sample version 5 against app version 6 deletes the sample log by its ID, and
        // the delete's success callback then recreates the logs.
        if (sampleRidingLogVersion != RidingLogDataSource.getRideologyAppVersion()){

            // Sample Riding Logs need to be re-created
            DeleteSampleRidingLogUseCase(sampleRidingLogID, this, RidingLogExecutor.getInstance()).execute()
        }
        else {

            mListener?.onFinishSplashScreen()
        }
    }

    /**
     * A failed version lookup finishes without recreating, so the existing sample log is kept as
     * it is.
     */
    override fun onFailGetSampleRidingLogVersion() {

        Log.i(TAG, "onFailGetSampleRidingLogVersion")

        mListener?.onFinishSplashScreen()
    }


    // ----------------------------------------------------
    // DEFAULT RIDING LOG DELETED
    // ----------------------------------------------------
    override fun onSuccessDeleteDefaultRidingLog() {
        // Recreating runs the full creation chain again, which rewrites both preference keys and
        // starts the template delete through the still-unset guard.
        Log.i(TAG, "onSuccessDeleteDefaultRidingLog")

        CreateDefaultRidingLogsUseCase(this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * The old sample log stays in place, and no recreation is attempted until the next start.
     */
    override fun onErrorDeleteDefaultRidingLog() {
        Log.i(TAG, "onErrorDeleteDefaultRidingLog")

        mListener?.onFinishSplashScreen()
    }

    /**
     * Start of the version-check path: the ID found here is used to read that log's version.
     */
    override fun onSuccessGetSampleRidingLogIDUseCase(id: Int) {
        Log.i(TAG, "onSuccessGetSampleRidingLogIDUseCase")

        GetSampleRidingLogVersionUseCase(id, this, RidingLogExecutor.getInstance()).execute()
    }

    /**
     * When the ID lookup fails, the chain falls back to identifying the sample log by other means
     * through IdentifySampleRidingLogUseCase.
     */
    override fun onFailGetSampleRidingLogIDUseCase() {

        Log.i(TAG, "onFailGetSampleRidingLogIDUseCase")

        IdentifySampleRidingLogUseCase(this, RidingLogExecutor.getInstance()).execute()
    }


}
