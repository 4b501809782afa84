/*
 * Saves a snapshot bitmap as a riding log's custom thumbnail. getScaledBitMap rotates it upright
 * and caps its width at 768 pixels. run writes it as a JPEG under
 * files/riding_log_thumbnails/model_<modelID> in the app data directory, and only then deletes the
 * previous custom thumbnail file recorded for that model and header. The directory getters chain
 * down from the app data directory, creating each missing level. The listener gets the new
 * absolute path on success, or a failure callback when compression returns false or an exception
 * is thrown.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class SaveRidingCustomThumbnailUseCase(
    private val mModel: VehicleModel,
    private val mHeaderID: Int, private val mSnapshot: Bitmap,
    private val mSource: Int, private val mOrientation: Int,
    private val mListener: SaveRidingCustomThumbnailUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    companion object {
        private const val TAG = "SaveRidingCmThumbnailUC"
        /**
         * This is a public file name prefix; the full name is prefix + headerID + _ + random UUID
         * + .jpg, for example riding_log_custom_thumbnail_12_<uuid>.jpg.
         */
        const val IMAGE_NAME = "riding_log_custom_thumbnail_"
        private const val POSITION_ZERO = 0
        private const val IMAGE_MAX_W = 768
        private const val ROTATION_0_DEGREES = 0f
        private const val ROTATION_90_DEGREES = 90f
        private const val ROTATION_180_DEGREES = 180f
        private const val ROTATION_270_DEGREES = 270f
        private const val QUALITY = 90
    }

    public override fun run() {
        val ridingLogImageFileDir = modelFileDir
        Log.i(TAG, "run: RidingLogImageFileDir= ${ridingLogImageFileDir.absolutePath}")

        val mutableBmp = getScaledBitMap(mSnapshot, mSource, mOrientation)

        try {
            // A random UUID keeps the file name unique
            val uniqueIdentifier = UUID.randomUUID().toString()
            var imgFile = File(
                ridingLogImageFileDir,
                "$IMAGE_NAME${mHeaderID}_$uniqueIdentifier.jpg"
            )

            // FileOutputStream would truncate an existing file, so a name that is already taken is
            // swapped for one built from a fresh UUID.
            if (imgFile.exists()) {
                Log.i(TAG, "file with UUID: $uniqueIdentifier already exist, create a new one.")
                val uuidExist = UUID.randomUUID().toString()
                imgFile = File(
                    ridingLogImageFileDir,
                    "$IMAGE_NAME${mHeaderID}_$uuidExist.jpg"
                )
            }

            val fileOutputStream = FileOutputStream(imgFile)

            val fd = fileOutputStream.fd
            fd.sync()

            // compress reports success as a Boolean; false leads to onCustomThumbnailSaveFails
            // without touching the old thumbnail.
            val saved =
                mutableBmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, fileOutputStream)


            if (saved) {


                // The previous thumbnail is looked up and removed only after the new file is
                // written, so a failed save leaves the old one in place.
                val oldThumbnail: String? = RidingLogRepository.getRidingLogCustomThumbnailFor(
                    this.mModel, this.mHeaderID
                )
                Log.i(TAG, "oldThumbnail: $oldThumbnail")
                // Null or empty means there is no earlier custom thumbnail, so nothing is deleted.
                if (oldThumbnail != null && oldThumbnail != "") {
                    val oldFile = File(oldThumbnail)
                    oldFile.delete()
                }


                // The listener receives the new absolute path; the repository is not updated in
                // this method.
                mListener.onCustomThumbnailSaveSuccess(mModel,mHeaderID, imgFile.absolutePath)

            } else {
                mListener.onCustomThumbnailSaveFails()
            }

            fileOutputStream.close()
        } catch (e: Exception) {
            // Any exception, whether from opening the stream, syncing, compressing or the
            // repository lookup, ends in the failure callback.
            Log.e(TAG, "ERROR : ${e.message}")
            mListener.onCustomThumbnailSaveFails()
        }
    }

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
            return File(appDataDir, "files")
        }

    /**
     * mkdir creates only one level, so files must exist before riding_log_thumbnails is created
     * inside it. A failed mkdir is only logged, and the File is still returned.
     */
    private val mapImageFileDir: File
        get() {
            Log.i(TAG, "getMapImageFileDir")
            var fileDir = filesDir


            if (!fileDir.exists()) {

                fileDir.mkdir()
            }
            //get riding_log_thumbnails
            fileDir = File(fileDir, "riding_log_thumbnails")

            if (!fileDir.exists()) {

                if (!fileDir.mkdir()) {
                    Log.e(TAG, "getMapImageFileDir: riding_log_thumbnails fail")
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
            var fileDir = File(mapImageFileDir, "model_" + mModel.modelID)

            if (!fileDir.exists()) {

                if (!fileDir.mkdir()) {
                    Log.e(TAG, fileDir.name + " fails")
                }
            }
            return fileDir
        }


    /**
     * Rotates bitMap by the angle that orientation selects, then scales it down when it is wider
     * than IMAGE_MAX_W, keeping the aspect ratio.
     */
    private fun getScaledBitMap(bitMap: Bitmap, source: Int, orientation: Int): Bitmap {
        Log.i(TAG, "getScaledBitMap; ${bitMap.width} x ${bitMap.height}")
        var mutableBmp = bitMap

        // Rotate the picture back to 0 degrees according to its orientation
        try {
            val matrix = Matrix()
            // Codes 6, 3 and 8 select 90°, 180° and 270°; any other code leaves the image
            // unrotated.
            when (orientation) {
                6 -> {
                    Log.i(TAG, "Photo rotated 90º")
                    matrix.postRotate(ROTATION_90_DEGREES)
                }
                3 -> {
                    Log.i(TAG, "Photo rotated 180º")
                    matrix.postRotate(ROTATION_180_DEGREES)
                }
                8 -> {
                    Log.i(TAG, "Photo rotated 270º")
                    matrix.postRotate(ROTATION_270_DEGREES)
                }
                else -> {
                    Log.i(TAG, "Photo rotated 0º")
                    matrix.postRotate(ROTATION_0_DEGREES)
                }
            }
            // createBitmap with a rotation matrix swaps width and height for 90° and 270°, so the
            // width check below sees the rotated size.
            mutableBmp = Bitmap.createBitmap(
                mutableBmp, POSITION_ZERO, POSITION_ZERO, mutableBmp.width,
                mutableBmp.height, matrix, true
            )
        } catch (e: Exception) {
            // If rotation fails, the original bitmap is kept and only scaling is applied.
            Log.e(TAG, "${e.message}")
        }

        // Example: 1536x1024 gives a ratio of 1.5 and a result of 768x512; images 768 wide or
        // narrower keep their size.
        if (mutableBmp.width > IMAGE_MAX_W) {
            val imageRatio = mutableBmp.width.toFloat() / mutableBmp.height
            mutableBmp = Bitmap.createScaledBitmap(
                mutableBmp,
                IMAGE_MAX_W,
                (IMAGE_MAX_W / imageRatio).toInt(),
                true
            )
        }

        return mutableBmp
    }

    override fun className(): String {
        return "SaveRidingCmThumbnailUC"
    }

}
