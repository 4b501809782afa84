/*
 * Writes a map snapshot bitmap as a JPEG at
 * files/riding_log_thumbnails/model_<modelID>/riding_log_<headerID>.jpg under the app data
 * directory and reports the absolute path to the listener. The file name depends only on the
 * header ID, so saving again for the same log and model replaces the earlier image. The directory
 * getters build the path level by level, creating missing folders. Any exception during writing
 * ends in the failure callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

import java.io.File
import java.io.FileOutputStream

class SaveRidingMapThumbnailUseCase(
    private val mModel: VehicleModel,
    private val mHeaderID: Int,
    private val mSnapshot: Bitmap,
    private val mListener: SaveRidingMapThumbnailUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "SaveRidingLogSnapsht_UC"
        private const val IMAGE_NAME = "riding_log_"
        /**
         * The folder names are public constants with the same values
         * SaveRidingCustomThumbnailUseCase uses, so both kinds of thumbnail land in the same model
         * folder.
         */
        const val FILES_DIR_NAME = "files"
        const val RIDING_LOG_MAP_IMAGE_DIR = "riding_log_thumbnails"
        const val MODEL_DIR = "model_"
    }

    public override fun run() {
        // Reading modelFileDir creates the directory chain before the file is opened.
        val ridingLogImageFileDir = modelFileDir
        Log.i(TAG, "run: RidingLogImageFileDir= ${ridingLogImageFileDir.absolutePath}")

        try {

            val imgFile = File(ridingLogImageFileDir, "$IMAGE_NAME$mHeaderID.jpg")

            // FileOutputStream truncates an existing file, which is how a repeated save for the
            // same header replaces the old snapshot.
            val fileOutputStream = FileOutputStream(imgFile)


            // use closes the stream even when compress throws; the quality is fixed at 90.
            fileOutputStream.use {
                mSnapshot.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            mListener.onMapThumbnailSaveSuccess(mModel,mHeaderID ,imgFile.absolutePath)

        } catch (e: Exception) {
            Log.e(TAG, "ERROR : ${e.message}")
            mListener.onMapThumbnailSaveFails()
        }
    }

    /**
     * Data directory of the app, taken from its package info.
     */
    private val appDataDir: File
        get() {
            Log.i(TAG, "getAppDataDir")
            val pm: PackageManager = RideologyApp.instance.baseContext.packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(
                RideologyApp.instance.baseContext.packageName, 0
            )
            return File(packageInfo.applicationInfo.dataDir)
        }

    private val filesDir: File
        get() {
            Log.i(TAG, "getFilesDir")
            return File(
                appDataDir,
                FILES_DIR_NAME
            )
        }

    /**
     * mkdir makes only one level, so files must exist before riding_log_thumbnails can be made
     * inside it. A failed mkdir is only logged, and the File is returned anyway, so opening the
     * file later fails.
     */
    private val mapImageFileDir: File
        get() {
            Log.i(TAG, "getMapImageFileDir")
            var fileDir = filesDir


            if (!fileDir.exists()) {
                Log.i(TAG, "getMapImageFileDir: creating $FILES_DIR_NAME directory")
                fileDir.mkdir()
            }
            //get riding_log_thumbnails
            fileDir = File(fileDir, RIDING_LOG_MAP_IMAGE_DIR)

            if (!fileDir.exists()) {
                Log.i(TAG, "getMapImageFileDir: creating $RIDING_LOG_MAP_IMAGE_DIR")
                if (fileDir.mkdir()) {
                    Log.i(TAG, "getMapImageFileDir: $RIDING_LOG_MAP_IMAGE_DIR created")
                } else {
                    Log.e(TAG, "getMapImageFileDir: $RIDING_LOG_MAP_IMAGE_DIR fail")
                }
            }

            return fileDir
        }

    /**
     * This is the per-model folder, named model_ plus modelID and created if absent.
     */
    private val modelFileDir: File
        get() {
            val mapImageFileDir = mapImageFileDir
            //get model_
            var fileDir = File(mapImageFileDir, MODEL_DIR + mModel.modelID)

            if (!fileDir.exists()) {
                Log.i(TAG, "getModelFileDir: creating model file ${fileDir.name}")
                if (fileDir.mkdir()) {
                    Log.i(TAG, "${fileDir.name} created")
                } else {
                    Log.e(TAG, "${fileDir.name} fails")
                }
            }
            return fileDir
        }

    override fun className(): String {
        return "SaveRidingLogSnapsht_UC"
    }

}
