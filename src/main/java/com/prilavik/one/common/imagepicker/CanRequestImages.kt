package com.prilavik.one.common.imagepicker

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Methods that can be added to any class that needs to provide
 * selecting an image from gallery/camera.
 */
interface CanRequestImages : CoroutineScope {

    /**
     * Request an image from camera or gallery.
     * @param context The activity that this should be linked to.
     * @param title Currently unused. Can be null.
     * @param onDismiss Called when gallery or camera is chosen. Can be null.
     */
    fun requestImage(context: Activity, title: String? = null, onDismiss: (() -> Unit)? = null) {
        // Any failure while building or showing the sheet is only logged; the caller then gets
        // neither the sheet nor a bitmap.
        try {
            val dialog = BottomSheetDialog(context, com.prilavik.one.mytemobile.R.style.SheetDialog)
            dialog.setContentView(com.prilavik.one.mytemobile.R.layout.bottom_image_select_layout)
            dialog.show()

            // The `?.` leaves a button without a handler if the layout lacks that id. onDismiss
            // runs before the picker starts, and only for gallery or camera, never for cancel.
            dialog.findViewById<Button>(com.prilavik.one.R.id.gallery)?.setOnClickListener {
                onDismiss?.invoke()
                // When the implementer is a Fragment, the result goes to that fragment's
                // onActivityResult; otherwise it goes to the activity's.
                startGalleryIntent(context, this@CanRequestImages as? Fragment)
                dialog.dismiss()
            }

            dialog.findViewById<Button>(com.prilavik.one.R.id.camera)?.setOnClickListener {
                onDismiss?.invoke()
                startCameraIntent(context, this@CanRequestImages as? Fragment)
                dialog.dismiss()
            }

            dialog.findViewById<Button>(com.prilavik.one.R.id.cancel)?.setOnClickListener {
                dialog.dismiss()
            }

        } catch (e: Exception) {
            AppLogger.logInfo("Something went wrong with displaying the picture chooser dialog.", e)
        }
    }

    /**
     * Implement this method to deliver the bitmap image to the caller.
     * @param bitmap The selected bitmap, or null if none was selected.
     */
    fun deliverBitmap(bitmap: Bitmap?)

    /**
     * Get a bitmap from a uri.
     * @param activity The activity that this should be linked to.
     * @param uri Uri to the image file.
     * @return Bitmap from the image.
     */
    suspend fun loadBitmap(activity: Activity, uri: Uri): Bitmap? {
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
            if (bitmap != null) {
                return ImageUtils.correctRotation(activity, bitmap, uri)
            }
        } catch (e: IOException) {
            AppLogger.logInfo("There was an error getting the bitmap. Path: $uri", e)
        }
        // This is reached on a null bitmap or an IOException; other exceptions propagate to the
        // caller.
        MessageQueue.showToast("Could not process image.")
        return null
    }

    /**
     * Gets the correct bitmap after onActivityResult.
     * Gallery request -> [RESULT_OK]: Bitmap from Uri. [RESULT_CANCELED]: null
     * Camera request -> [RESULT_OK]: Bitmap from Uri, [RESULT_CANCELED]: null
     * @param activity The activity that this should be linked to.
     * @param requestCode The requestCode from onActivityResult
     * @param resultCode The resultCode from onActivityResult
     * @param data The intent returned from onActivityResult.
     * @return true if the request code was recognized, false otherwise.
     */
    fun handleActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        activity?.let {
            // Unknown request codes return false, and so does a null activity, so the host can
            // pass the result on.
            when (requestCode) {
                IMAGE_PICK_CAMERA_REQUEST_CODE -> onCameraResult(it, resultCode)
                IMAGE_PICK_GALLERY_REQUEST_CODE -> onGalleryImageResult(it, data?.data, resultCode)
                else -> return false
            }
            true
        } ?: false

    /**
     * Delivers the picture taken with the camera, using the file path stored in [CameraFileViewModel].
     */
    fun onCameraResult(activity: Activity, resultCode: Int) {
        // The path is kept in a ViewModel because it survives a configuration change while the
        // camera app is open.
        val viewModel = getViewModel(activity)
        if (viewModel == null) {
            AppLogger.logEvent("Activity has been destroyed while trying to get a picture from camera.")
            return
        }
        val uri = viewModel.filePath
        // With no stored path, nothing is delivered, not even null.
        if (uri != null)
            onGalleryImageResult(activity, Uri.parse(uri), resultCode)
    }

    private fun createTempCameraFile(activity: Activity): File {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The fixed name means each capture overwrites the previous temp image.
        val imageFile = File(dir, "cam_temp")
        // The camera writes through a FileProvider URI, but the result is read back through this
        // file: URI.
        getViewModel(activity)?.filePath = "file:${imageFile.absolutePath}"
        return imageFile
    }

    fun onGalleryImageResult(activity: Activity, uri: Uri?, resultCode: Int): Job = launch {
        if (resultCode != RESULT_OK || uri == null) {
            withContext(Dispatchers.Main) {
                deliverBitmap(null)
            }
            return@launch
        }

        val bitmap = loadBitmap(activity, uri)

        // A failed load delivers nothing; loadBitmap has already shown a toast.
        if (bitmap != null) {
            withContext(Dispatchers.Main) {
                deliverBitmap(bitmap)
            }
        }
    }

    /**
     * Call this to take a picture with the camera.
     * Uses [Fragment.startActivityForResult] when called in fragment.
     */
    private fun startCameraIntent(activity: Activity, fragment: Fragment?): Job = launch {
        // If no app handles image capture, the request ends silently.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).takeIf {
            it.resolveActivity(activity.packageManager) != null
        } ?: return@launch

        var file: File? = null
        try {
            // Create the File where the photo should go
            file = createTempCameraFile(activity)
        } catch (ex: IOException) {
            // Error occurred while creating the File
            AppLogger.logInfo("Could not create file for image caching", ex)
        }

        // Continue only if the File was successfully created
        file ?: return@launch

        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            activity, activity.packageName +
                    ".provider", file
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        (activity as? BaseActivity)?.savePinLockTime()
        fragment?.startActivityForResult(intent, IMAGE_PICK_CAMERA_REQUEST_CODE)
            ?: activity.startActivityForResult(intent, IMAGE_PICK_CAMERA_REQUEST_CODE)
    }

    /**
     * Call this to show the action chooser to pick image from gallery.
     * Uses [Fragment.startActivityForResult] when called in fragment.
     */
    private fun startGalleryIntent(activity: Activity, fragment: Fragment?) {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.type = "image/*"
        (activity as? BaseActivity)?.savePinLockTime()
        fragment?.startActivityForResult(intent, IMAGE_PICK_GALLERY_REQUEST_CODE)
            ?: activity.startActivityForResult(intent, IMAGE_PICK_GALLERY_REQUEST_CODE)
    }

    fun getViewModel(activity: Activity): CameraFileViewModel? =
        if (!activity.isDestroyed)
            /**
             * The activity must be a FragmentActivity; any other type makes this cast throw.
             */
            ViewModelProvider(activity as FragmentActivity).get(CameraFileViewModel::class.java)
        else null

    class CameraFileViewModel : ViewModel() {

        var filePath: String? = null
    }

    companion object {
        /**
         * These two values must stay distinct, and unused by the host's other requests, so
         * handleActivityResult can route results.
         */
        private const val IMAGE_PICK_CAMERA_REQUEST_CODE = 17653
        private const val IMAGE_PICK_GALLERY_REQUEST_CODE = 17654
    }
}
