/*
 * Shows the rider's list of trip logs and lets each one be renamed, deleted, opened for stats, or
 * given a new thumbnail (the map, a gallery image or a camera photo). The toolbar and RecyclerView
 * are built on each start, and TripListPresenter then drives the screen. Actions from the adapter
 * and toolbar go to the presenter, and its callbacks push lists, formats and per-header changes
 * back into TripListAdapter. A thumbnail pick takes two steps: the target model and header ID are
 * saved to shared preferences before the gallery or camera opens, and onActivityResult reads and
 * clears them to match the returned bitmap to its header.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripListPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.riding_log.TripListPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripListAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log.TripListAdapterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log.RidingLogListMarginDecorator
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the listener for the toolbar, the presenter, the adapter and MainActivity, so every
 * event in this screen lands in one of the overrides below.
 */
class TripListFragment: Fragment(),
    ToolBarViewListener,
    TripListPresenterListener,
    TripListAdapterListener,
    MainActivity.TripListListener {
    /**
     * Receives navigation requests for a new trip or a trip's stats; while it is null those
     * requests are dropped without error.
     */
    private var mListener: TripListFragmentListener? = null
    /**
     * Starts empty and is filled by onUpdateTripList; the same instance is attached to the
     * RecyclerView on every start.
     */
    private var mAdapter = TripListAdapter(this, arrayListOf())
    private var mPresenter = TripListPresenter(this)
    /**
     * Set only by createImageFile, and read in onActivityResult as the EXIF source for a camera
     * photo on devices below API 24.
     */
    private lateinit var mCurrentPhotoPath: String
    /**
     * Assigned just before the camera is launched and read back in onActivityResult for CAMERA
     * results, so a camera result must follow a launch in the same fragment instance.
     */
    private lateinit var photoURI: Uri
    private var mMarginDecorator = RidingLogListMarginDecorator(32)

    /**
     * Picks which model's shared preferences getModelAndHeaderIdToUpdate reads; the edit, rename
     * and delete entry points set it, and the cleanup step puts 255 back.
     */
    private var currentModelSelected: VehicleModel = VehicleModel(255)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView")
        return inflater.inflate(R.layout.trip_list_fragment, container, false)
    }

    /**
     * The UI is set up before presenter.onStart so that any callback the presenter makes can
     * already find the toolbar and list views.
     */
    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        initUserInterface()
        mPresenter.onStart()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
        mPresenter.onResume()
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
        mPresenter.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Decodes the picked or captured image, reads its EXIF orientation and hands both to the
     * presenter together with the header saved before launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult: Validating result code")
        // A cancelled pick returns before the saved keys are read, so they stay in preferences
        // until a later result consumes them.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.e(TAG, "onActivityResult: Canceled")
            return
        }
        // For GALLERY the image comes from the returned content URI; for CAMERA it comes from
        // photoURI, where the camera app wrote its output. Any other request code leaves bitmap
        // null and returns.
        var bitmap: Bitmap? = null
        if (requestCode == GALLERY) {
            val contentURI = data?.data
            bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, contentURI)
        } else if (requestCode == CAMERA) {
            bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, photoURI)
        }
        if(bitmap==null) return

        // Reading the target also removes it from preferences, so each saved selection is used by
        // exactly one successful result.
        val info: Pair<VehicleModel, Int>? = getModelAndHeaderIdToUpdate()
        Log.i(TAG, "onActivityResult: Validating Vehicle Model ID and Header ID")
        if(info==null) return

        val (selectedModel, selectedId) = info
        // The same URI that produced the bitmap is reused to find the EXIF data.
        val contentURI = if(requestCode==CAMERA) { photoURI } else { data?.data }

        // ExifInterface(FileDescriptor) exists only from API 24. Older devices read the file path:
        // the gallery image's path from the media store, or the one stored by createImageFile.
        val exif: ExifInterface? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && contentURI != null) {
            val pfd = activity?.contentResolver?.openFileDescriptor(contentURI, "r")
            pfd!!.use { ExifInterface(it.fileDescriptor) }
        } else if (requestCode == GALLERY && contentURI != null) {
            queryImagePath(contentURI)?.let { ExifInterface(it) }
        } else {
            ExifInterface(mCurrentPhotoPath)
        }
        // ORIENTATION_UNDEFINED is used both when the tag is absent and when no ExifInterface
        // could be built, such as when queryImagePath finds no path.
        val orientation = exif?.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        ) ?: ExifInterface.ORIENTATION_UNDEFINED
        Log.i(TAG, "onActivityResult: Send bitmap to Presenter\u2755")
        // requestCode is forwarded so the presenter can tell a gallery image from a camera photo.
        mPresenter.updateCustomThumbnailFor(selectedModel, selectedId, bitmap, requestCode, orientation)
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")
    }

    /**
     * Before a new log is requested, the presenter checks the GPS state; the answer comes back
     * through onRequestEnableGPS or onRequestNewRidingLog.
     */
    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
        mPresenter.checkGPSEnabled()
    }

    override fun onUpdateTripList(list: ArrayList<RidingLogHeaderInterface>) {
        Log.i(TAG, "onUpdateTripList: listSize= ${list.size}")
        mAdapter.updateList(list)
    }

    override fun onNotTripListFound() {
        Log.i(TAG, "onNotTripListFound")
    }

    override fun onUpdateFormat(dateFormat: Int, clockFormat: Int, distanceFormat: Int) {
        Log.i(TAG, "onUpdateFormat:  dateFormat= $dateFormat, clockFormat= $clockFormat")
        mAdapter.apply {
            setFormat(dateFormat, clockFormat)
            setDistanceUnitFormat(distanceFormat)
        }
    }

    override fun onUpdateModel(model: VehicleModel) {
        Log.i(TAG, "onUpdateModel: model: ${model.commercialName}")
    }

    /**
     * The "+" button is enabled only while the presenter reports that a new recording may start.
     */
    override fun onChangeNewRecordingState(active: Boolean) {
        Log.i(TAG, "onChangeNewRecordingState: active= $active")
        if(active) {
            requireView().findViewById<ToolBarView>(R.id.tool_bar)?.enableRightButton()
        } else {
            requireView().findViewById<ToolBarView>(R.id.tool_bar)?.disableRightButton()
        }
    }

    /**
     * In each per-header callback, the adapter receives the model before the header-ID change, and
     * the change is then applied to that header.
     */
    override fun onRidingLogHeaderDeleted(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onRidingLogHeaderDeleted: model: ${model.commercialName}, headerID= $headerID")
        mAdapter.setModel(model)
        mAdapter.removeHeader(headerID)
    }

    override fun onRidingLogNameUpdatedFor(model: VehicleModel, headerID: Int, newName: String) {
        Log.i(TAG, "onRidingLogNameUpdatedFor: model: ${model.modelID}, headerID= $headerID, newName= $newName")
        mAdapter.setModel(model)
        mAdapter.updateNameFor(headerID, newName)
    }

    /**
     * The list first scrolls to the header's position and then swaps in the new thumbnail path;
     * the path may be null.
     */
    override fun onUpdateForThumbnailFromGalleryFor(model: VehicleModel, headerID: Int, path: String?) {
        Log.i(TAG, "onUpdateForThumbnailFromGalleryFor: \nmodel= ${model.commercialName}, \nheaderID= $headerID")
        mAdapter.setModel(model)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(mAdapter.getPositionFor(headerID))
        mAdapter.apply {
            updateThumbnailFor(headerID, path)
        }
    }

    override fun onUpdateThumbnailOption(model: VehicleModel, headerID: Int, option: Int) {
        Log.i(TAG, "onUpdateThumbnailOption: model= ${model.commercialName}, headerID= $headerID, option= $option")
        mAdapter.setModel(model)
        mAdapter.updateThumbnailOptionFor(headerID, option)
    }

    override fun onRequestEnableGPS() {
        Log.i(TAG, "onRequestEnableGPS")
        showEnableGPSDialog()
    }

    override fun onRequestNewRidingLog() {
        Log.i(TAG, "onRequestNewRidingLog")
        onNewTripClicked()
    }

    /**
     * Builds a three-choice dialog. The map choice goes straight to the presenter as option 1,
     * while the gallery and camera choices go through the permission checks below. Each choice
     * dismisses the dialog.
     */
    override fun onEditImageFor(model: VehicleModel, id: Int) {
        Log.i(TAG, "onEditImageFor: model= ${model.commercialName}, id= $id")
        this.currentModelSelected = model
        val alertD = AlertDialog.Builder(requireContext()).create()
        val view = activity?.layoutInflater?.inflate(R.layout.trip_info_change_thumbnail_layout, null)
        view?.findViewById<ConstraintLayout>(R.id.mapButton)?.setOnClickListener {
            mPresenter.updateThumbnailOptionFor(model, id, 1)
            alertD.dismiss()
        }
        view?.findViewById<ConstraintLayout>(R.id.galleryButton)?.setOnClickListener {
            choosePhotoFromGallery(model, id)
            alertD.dismiss()
        }
        view?.findViewById<ConstraintLayout>(R.id.cameraButton)?.setOnClickListener {
            takePhotoFromCamera(model, id)
            alertD.dismiss()
        }
        alertD.setView(view)
        alertD.show()
    }

    override fun onEditNameFor(model: VehicleModel, headerID: Int, name: String) {
        Log.i(TAG, "onEditNameFor: model= ${model.commercialName}, id= $headerID")
        this.currentModelSelected = model
        showChangeNameDialog(model, headerID, name)
    }

    override fun onShowStatstFor(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onShowStatstFor: model= ${model.modelID}, headerID= $headerID")
        onTripClicked(model, headerID)
    }

    override fun onDeleteFor(model: VehicleModel, headerId: Int) {
        Log.i(TAG, "onDeleteFor: model= ${model.commercialName}, headerID= $headerId")
        this.currentModelSelected = model
        showDeleteConfirmationDialog(model, headerId)
    }

    /**
     * Repeats the camera launch from takePhotoFromCamera without its permission check or the
     * saving of model and header. It relies on choices saved earlier, for example before
     * MainActivity relayed a permission grant. If the temporary file cannot be created, nothing is
     * launched.
     */
    override fun onCameraLaunch() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            null
        }

        photoFile?.also {
            photoURI = FileProvider.getUriForFile(
                RideologyApp.getInstance().applicationContext,
                "jp.co.khi.mce.fileprovider",
                photoFile
            )
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(cameraIntent, CAMERA)
        }
    }

    /**
     * Opens the gallery picker directly; the matching model and header must already be in
     * preferences for the result to be applied.
     */
    override fun onGallerySelectorLaunch() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    fun setListener(listener: TripListFragmentListener) {
        Log.i(TAG, "setListener")
        this.mListener = listener
    }

    fun reload() {
        Log.i(TAG, "reload")
        mPresenter.reload()
    }

    /**
     * Discarding a trip deletes its riding log through the presenter, the same call the delete
     * dialog makes.
     */
    fun discardChanges(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "discardChanges model=${model.modelID} headerID=$headerID")
        mPresenter.deleteRidingLog(model, headerID)
    }

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initToolBar()
        initRecyclerView()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setListener(this)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setTitle(FRAGMENT_TITLE)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setRightButton(R.drawable.ic_add)
    }

    /**
     * initRecyclerView runs on every onStart, so the decorator is added only when none is attached
     * yet; otherwise the margins would stack with each restart.
     */
    private fun initRecyclerView() {
        Log.i(TAG, "initRecyclerView")
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        if(requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount <= 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(mMarginDecorator)
        }
    }

    private fun onNewTripClicked() {
        Log.i(TAG, "onNewTripClicked")
        mListener?.onNewTripRequested()
    }

    private fun onTripClicked(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onTripSelected")
        mListener?.onTripSelected(model, headerID)
    }

    /**
     * The field is filled with the current name and the cursor is placed at its end. OK sends
     * whatever text is in the field, including an empty string; only a missing EditText skips the
     * update.
     */
    private fun showChangeNameDialog(model: VehicleModel, headerID: Int, currentName: String) {
        val alertD = AlertDialog.Builder(requireContext()).create()
        val view = activity?.layoutInflater?.inflate(R.layout.trip_info_change_name_layout, null)

        view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
            Log.e(TAG, "showChangeNameDialog : Canceled")
            alertD.dismiss()
        }
        val editText = view?.findViewById<EditText>(R.id.editTextName)
        view?.findViewById<Button>(R.id.buttonOk)?.setOnClickListener {
            val newName = editText?.text?.toString()
            Log.i(TAG, "showChangeNameDialog : Change from $currentName to $newName")
            newName?.let {
                mPresenter.updateNameFor(model, headerID, it)
            }
            alertD.dismiss()
        }
        editText?.setText(currentName)
        editText?.setSelection(currentName.length)

        alertD.setView(view)
        alertD.show()
    }

    /**
     * The model and header are saved before the permission check, so they are already stored
     * whether the picker opens now or after a grant. Without both permissions, camera, read and
     * write storage access are requested under code 1001. The fragment also registers itself on
     * MainActivity so the activity can call back once the user answers.
     */
    private fun choosePhotoFromGallery(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "choosePhotoFromGallery 🔎")
        saveModelAndHeaderIdToUpdate(model, headerID)
        val permissionCheckCamera = ContextCompat.checkSelfPermission(RideologyApp.getInstance(), Manifest.permission.CAMERA)
        val permissionCheckStorage = ContextCompat.checkSelfPermission(RideologyApp.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED &&
            permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(galleryIntent, GALLERY)
        } else {
            Log.i(TAG,  "Request storage and camera permission for Gallery.")
            val PERMISSIONS_STORAGE = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS_STORAGE,
                PERMISSION_REQUEST_GALLERY
            )
            MainActivity.tripListListener = this
        }
    }

    /**
     * Same flow as the gallery path, but the permission request uses code 1000. When permissions
     * are already granted, a temporary JPEG is created and its FileProvider URI is passed as
     * EXTRA_OUTPUT. The camera then writes the full image to that file rather than returning it in
     * the intent.
     */
    private fun takePhotoFromCamera(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "takePhotoFromCamera 📷")
        saveModelAndHeaderIdToUpdate(model, headerID)
        val permissionCheckCamera = ContextCompat.checkSelfPermission(RideologyApp.getInstance(), Manifest.permission.CAMERA)
        val permissionCheckStorage = ContextCompat.checkSelfPermission(RideologyApp.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED &&
            permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                null
            }

            photoFile?.also {
                photoURI = FileProvider.getUriForFile(
                    RideologyApp.getInstance().applicationContext,
                    "jp.co.khi.mce.fileprovider",
                    photoFile
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, CAMERA)
            }
        } else {
            Log.i(TAG, "Request storage and camera permission to use camera.")
            val PERMISSIONS_STORAGE = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS_STORAGE,
                PERMISSION_REQUEST_CAMERA
            )
            MainActivity.tripListListener = this
        }
    }

    /**
     * Stores the IDs in the preferences obtained for this model; getModelAndHeaderIdToUpdate can
     * only find them if currentModelSelected leads it to the same preferences.
     */
    private fun saveModelAndHeaderIdToUpdate(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "saveModelAndHeaderToUpdate: model= ${model.commercialName}, headerID= $headerID \uD83D\uDCE5")
        val sharedPref = RidingLogRepository.getSharedPreferencesFor(model)
        with(sharedPref.edit()) {
            putInt(KEY_MODEL_ID, model.modelID)
            putInt(KEY_HEADER_ID, headerID)
            apply()
        }
    }

    /**
     * A missing model ID reads as 255 and yields null; a missing header ID reads as 0. For
     * example, a stored model 3 and header 17 give Pair(VehicleModel(3), 17), after which both
     * keys are removed and currentModelSelected goes back to 255.
     */
    private fun getModelAndHeaderIdToUpdate(): Pair<VehicleModel, Int>? {
        val sharedPref = RidingLogRepository.getSharedPreferencesFor(currentModelSelected)
        val modelID = sharedPref.getInt(KEY_MODEL_ID, 255)
        val headerID = sharedPref.getInt(KEY_HEADER_ID, 0)
        Log.i(TAG, "getModelAndHeaderIdToUpdate: $modelID, $headerID \uD83D\uDCE4")
        if(modelID == 255) {
            Log.e(TAG, "getModelAndHeaderIdToUpdate: \uD83D\uDED1 ERROR, invalid model ID = $modelID")
            return null
        }
        val model = VehicleModel(modelID)
        cleanModelAndHeaderIdToUpdate(model)
        return Pair(model, headerID)
    }

    /**
     * Clears the preferences of the model rebuilt from the stored ID, then resets the selection so
     * a stray later result finds nothing.
     */
    private fun cleanModelAndHeaderIdToUpdate(model: VehicleModel) {
        Log.i(TAG, "cleanModelAndHeaderIdToUpdate: model= ${model.commercialName} \uD83D\uDDD1")
        val sharedPref = RidingLogRepository.getSharedPreferencesFor(model)
        with(sharedPref.edit()) {
            remove(KEY_MODEL_ID)
            remove(KEY_HEADER_ID)
            apply()
        }
        currentModelSelected = VehicleModel(255)
    }

    /**
     * The dialog is dismissed before the delete request is sent; the message text is taken from
     * the string resource when the activity is present.
     */
    private fun showDeleteConfirmationDialog(model: VehicleModel, headerId: Int) {
        val alertD = AlertDialog.Builder(requireContext()).create()
        val view = activity?.layoutInflater?.inflate(R.layout.delete_trip_log_confirmation_layout, null)

        view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
            Log.e(TAG, "showDeleteConfirmationDialog : Canceled")
            alertD.dismiss()
        }

        view?.findViewById<Button>(R.id.buttonOk)?.setOnClickListener {
            Log.i(TAG, "showDeleteConfirmationDialog : Confirmed")
            alertD.dismiss()
            mPresenter.deleteRidingLog(model, headerId)
        }
        view?.findViewById<TextView>(R.id.textMessage)?.text = activity?.getText(R.string.confirmationDeleteRidingLog)

        alertD.setView(view)
        alertD.show()
    }

    /**
     * The file name uses the yyyyMMdd_HHmmss pattern, and createTempFile adds unique digits before
     * the .jpg suffix. The file is placed in the app's external Pictures directory, which needs no
     * storage permission. Its absolute path is kept for the pre-API-24 EXIF read.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            mCurrentPhotoPath = absolutePath
        }
    }

    /**
     * Returns null when the resolver or cursor is unavailable, the DATA column is missing, or the
     * result is empty; the cursor is closed in every case.
     */
    private fun queryImagePath(uri: Uri): String? {
        val cursor = activity?.contentResolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null) ?: return null
        cursor.use {
            val index = it.getColumnIndex(MediaStore.Images.Media.DATA)
            return if (index >= 0 && it.moveToFirst()) it.getString(index) else null
        }
    }

    /**
     * Sends the user to the system location settings; without an attached activity only a log line
     * is written.
     */
    private fun showEnableGPSDialog() {
        Log.i(TAG, "onShowStopConfirmationMessage:")
        activity?.let { activity ->
            val alertD = AlertDialog.Builder(activity).create()
            val view = activity.layoutInflater?.inflate(R.layout.request_enable_gps_layout, null)

            view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
                Log.i(TAG, "Cancel enable location services")
                alertD.dismiss()
            }

            view?.findViewById<Button>(R.id.buttonEnable)?.setOnClickListener {
                Log.e(TAG, "Enable location services thru system settings")
                alertD.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startForResult.launch(intent)
            }

            alertD.setView(view)
            alertD.show()
            return
        }
        Log.i(TAG, "onShowStopConfirmationMessage: Activity is null")
    }

    /**
     * The launcher is registered while the fragment is being constructed, as
     * registerForActivityResult requires before the CREATED state. Its callback only logs the
     * result code, so returning from settings changes nothing here until the next GPS check.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Log.i(TAG, "registerForActivityResult resultCode: ${result.resultCode}")
    }

    /**
     * GALLERY and CAMERA are the activity-result request codes checked in onActivityResult; the
     * 1000 and 1001 codes belong to the permission requests. The two key strings name the
     * preference entries shared by the save, read and clear methods.
     */
    companion object {
        private const val TAG = "TripListFragment"
        private const val FRAGMENT_TITLE  = "Riding Log"
        private const val KEY_MODEL_ID = "model_id_for_update"
        private const val KEY_HEADER_ID = "header_id_for_update"
        private const val READING_MODE = "r"
        private const val PERMISSION_REQUEST_GALLERY = 1001
        private const val PERMISSION_REQUEST_CAMERA = 1000
        private const val GALLERY = 1
        private const val CAMERA = 2
    }
}
